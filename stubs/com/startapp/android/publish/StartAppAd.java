// Stand-in for the StartApp SDK's StartAppAd: there is no ad network here, so a load fails at
// once and nothing is shown.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String appId) {
	}

	public boolean showAd() {
		return false;
	}

	public void loadAd() {
	}

	public void loadAd(AdEventListener listener) {
		listener.onFailedToReceiveAd(new Ad());
	}

	public void onBackPressed() {
	}
}
