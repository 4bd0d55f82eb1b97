/*
 * Shows, hides and drives the banner ad and the default footer of an activity according to
 * WordManager's ad-removal flag. resume, pause and destroy pass the activity lifecycle on to the
 * AdView found under R.id.ad, while the two setup methods decide what is visible; the popup
 * variant also requests and loads an ad.
 */
package com.belvatix.koreandictionary.misc;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatix.koreandictionary.R;
import com.belvatix.koreandictionary.WordManager;

public class AdUtils {

	@SuppressWarnings("deprecation")
	public static AdView getAdView(Activity activity) {
		return (AdView) activity.findViewById(R.id.ad);
	}

	/**
	 * Does nothing when ad removal was bought or the layout has no R.id.ad view; pause and destroy
	 * use the same two guards.
	 */
	public static void resume(Activity activity) {
		if (WordManager.instance().adRemovalPurchased) {
			return;
		}
		AdView ad = getAdView(activity);
		if (ad == null) {
			return;
		}
		ad.resume();
	}

	public static void pause(Activity activity) {
		if (WordManager.instance().adRemovalPurchased) {
			return;
		}
		AdView ad = getAdView(activity);
		if (ad == null) {
			return;
		}
		ad.pause();
	}

	public static void destroy(Activity activity) {
		if (WordManager.instance().adRemovalPurchased) {
			return;
		}
		AdView ad = getAdView(activity);
		if (ad == null) {
			return;
		}
		ad.destroy();
	}

	/**
	 * With ad removal bought, both the ad container and the default footer are hidden; otherwise
	 * only the container is made visible and the footer is left as it is.
	 */
	public static void setupAdmob(final Activity activity) {
		View adCon = activity.findViewById(R.id.adcon);
		if (WordManager.instance().adRemovalPurchased) {
			adCon.setVisibility(View.GONE);
			activity.findViewById(R.id.footer_default).setVisibility(View.GONE);
			return;
		} else {
			adCon.setVisibility(View.VISIBLE);
		}
		AdView admob = (AdView) activity.findViewById(R.id.ad);
	}

	public static void setupAdmobForPopup(final Activity context) {
		AdView admob = (AdView) context.findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		admob.loadAd(adRequest);
		admob.setAdListener(new AdListener() {
			public void onAdLoaded() {
				context.findViewById(R.id.footer_default).setVisibility(
						View.GONE);
			};

			public void onAdFailedToLoad(int errorCode) {
				Log.d("DJ", "onAdFailedToLoad = " + errorCode);
			};
		});
		if (WordManager.instance().adRemovalPurchased) {
			context.findViewById(R.id.footer_default).setVisibility(View.GONE);
		} else {
			context.findViewById(R.id.footer_default)
					.setVisibility(View.VISIBLE);
		}
	}

}
