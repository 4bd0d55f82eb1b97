// Stand-in for the ad network's full-screen ad (not served here): it never loads, so it is never shown.
package com.google.android.gms.ads;

public class InterstitialAd {
	private AdListener listener;

	/**
	 * Always false, where the real ad answers true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}
}
