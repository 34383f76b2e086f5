/*
 * Finishes the screen on any click routed to it as a listener.
 */
package com.velronor.tour.ui;

import android.view.View;

public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		finish();
	}

}
