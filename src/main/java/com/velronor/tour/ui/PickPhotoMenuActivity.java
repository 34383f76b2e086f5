/*
 * A menu that closes with result code 17 for taking a photo or 18 for picking one, while the
 * backdrop and the cancel button close it without setting a result.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.velronor.tour.R;

@SuppressLint("Recycle")
@Deprecated
public class PickPhotoMenuActivity extends BaseActivity {
public static final int PICK_TYPE_TAKE = 17;
public static final int PICK_TYPE_PICK = 18;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickphoto_menu);
		initView();
	}
	
	private void initView() {
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_layout_box:
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_takePhoto:
			setResult(PICK_TYPE_TAKE);
			finish();
			break;
		case R.id.btn_pickPhoto:
			setResult(PICK_TYPE_PICK);
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		// The exit animation is applied after every close, whichever button caused it.
		super.finish();
		overridePendingTransition(R.anim.activity_out, R.anim.activity_down);
	}
	
}
