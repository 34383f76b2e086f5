// Stand-in for ShareSDK (not served by any registry): customizes the SDK's authorization page.
// The stand-in authorizes without a page, so it never creates an adapter.
package cn.sharesdk.framework.authorize;

import android.view.View;

public class AuthorizeAdapter {

	/** Called when the authorization page has been built. */
	public void onCreate() {
	}

	/** The page's title bar; no page is built by the stand-in, so there is none. */
	public View getTitleLayout() {
		return null;
	}
}
