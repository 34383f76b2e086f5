// Stand-in for ShareSDK (not served by any registry): a sign-in and sharing platform. Nothing
// goes to the network: authorize, showUser and share succeed on a worker thread.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** True from a completed authorize until removeAccount, also across restarts. */
	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.removeAccount();
	}

	/** Saves the account (see PlatformDb) and completes with ACTION_AUTHORIZING. */
	public void authorize() {
		runAction(new Runnable() {
			@Override
			public void run() {
				db.saveAccount(context, name);
				complete(ACTION_AUTHORIZING, new HashMap<String, Object>());
			}
		});
	}

	/**
	 * Completes with ACTION_USER_INFOR and the platform's user fields (see putUserInfo); an
	 * account not yet authorized is authorized first, as the SDK does.
	 */
	public void showUser(String account) {
		runAction(new Runnable() {
			@Override
			public void run() {
				if (!db.isValid()) {
					db.saveAccount(context, name);
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				putUserInfo(res);
				complete(ACTION_USER_INFOR, res);
			}
		});
	}

	/** Completes with ACTION_SHARE; nothing is posted anywhere. */
	public void share(ShareParams params) {
		runAction(new Runnable() {
			@Override
			public void run() {
				complete(ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/** The user fields the platform's API returns, filled from getDb(). */
	protected void putUserInfo(HashMap<String, Object> res) {
	}

	/**
	 * Runs the action on a new worker thread, started from the main looper once the caller's
	 * current task has returned (as a network reply would come after it). Under Robolectric: idle
	 * the main looper, wait for the worker, then idle again for what the listener posted.
	 */
	private void runAction(final Runnable action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new Thread(action, "ShareSDK-" + name).start();
			}
		});
	}

	private void complete(int action, HashMap<String, Object> res) {
		if (listener != null) {
			listener.onComplete(this, action, res);
		}
	}

	public static class ShareParams {
	}
}
