// Stand-in for ShareSDK (not served by any registry): a platform's saved account, kept in
// SharedPreferences as the SDK keeps it, so an authorization lasts until removeAccount.
package cn.sharesdk.framework;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("cn_sharesdk_" + platformName,
				Context.MODE_PRIVATE);
	}

	/** The account id on this platform, null until authorized. */
	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	boolean isValid() {
		return prefs.contains("userId");
	}

	/**
	 * The stand-in's account: the platform name and an id made once per install, e.g.
	 * "SinaWeibo_3f2a1c0d9e8b7a65", named "user3f2a1c".
	 */
	void saveAccount(Context context, String platformName) {
		String installId = installId(context);
		prefs.edit().putString("userId", platformName + "_" + installId)
				.putString("userName", "user" + installId.substring(0, 6)).commit();
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}

	private static synchronized String installId(Context context) {
		SharedPreferences sdkPrefs = context.getSharedPreferences("cn_sharesdk",
				Context.MODE_PRIVATE);
		String id = sdkPrefs.getString("installId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sdkPrefs.edit().putString("installId", id).commit();
		}
		return id;
	}
}
