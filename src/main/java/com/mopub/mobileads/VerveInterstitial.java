/*
 * Adapts an interstitial ad from the ad SDK to MoPub's custom-event interface. loadInterstitial
 * checks the configuration, builds an InterstitialAd and registers this object as its ad listener
 * and leave-application listener. showInterstitial then displays the ad, and onInvalidate tears it
 * down. SDK callbacks are relayed to the MoPub listener saved during loading, and each relay
 * checks that listener for null first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdSdkLogger;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.Utils;
import com.garrotor.advert.mediation.VerveExtras;

import java.util.Map;

public class VerveInterstitial extends CustomEventInterstitial implements InterstitialAdListener,
	OnLeaveApplicationListener
{
	private static final String logTag = "VerveInterstitial";
	
	private InterstitialAd interstitialAd;
	/**
	 * Assigned only after every load check passes, and cleared in onInvalidate.
	 */
	private CustomEventInterstitialListener listener;

	@Override
	protected void loadInterstitial(final Context context, final CustomEventInterstitialListener listener,
		final Map<String, Object> localExtras, Map<String, String> serverExtras) {
		// Each early exit reports to the passed-in listener directly, because the field is still
		// unset and any relayed callback would be dropped.
		if (!VerveAdSDK.isOn(context)) {
			listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		if (serverExtras == null) {
			AdSdkLogger.logError(logTag+" - server extras are null!");
			listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		// make sure that the server extras keys are properly lowercased
		serverExtras = Utils.makeServerExtrasKeysLowercase(serverExtras);

		VerveExtras verveExtras = Utils.getMoPubExtras(logTag, localExtras);
		
		// The keyword is resolved from the lowercased server extras together with the local
		// extras, and a null or empty result aborts the load.
		String partnerApiKeyword = Utils.getMopubPartnerKeyword(context, logTag, serverExtras, verveExtras);
		
		AdSdkLogger.logInfo(logTag+" - Partner Keyword: " + partnerApiKeyword);
		
		if (TextUtils.isEmpty(partnerApiKeyword)) {
			listener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		FullscreenAdSize interstitialAdSize = Utils.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

		// Stored before requestAd so that SDK callbacks triggered by the request find a listener
		// to relay to.
		this.listener = listener;
		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdKeyword(partnerApiKeyword);
		interstitialAd.setInterstitialAdSize(interstitialAdSize);
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.setOnLeaveAppListener(this);		
		interstitialAd.requestAd(verveExtras.createAdRequest());
	}

	@Override
	protected void showInterstitial() {
		// If no ad was loaded or it is not ready, nothing is displayed and MoPub is not told the
		// ad was shown.
		if (interstitialAd != null && interstitialAd.isAdReady()) {
			interstitialAd.display();
			if (listener != null) {
				listener.onInterstitialShown();
			}
		}
	}

	@Override
	protected void onInvalidate() {
		AdSdkLogger.logDebug(logTag+", MoPub mediation: destroy interstitial ad");
		if (interstitialAd != null) {
			// Clearing the ad and listener makes later showInterstitial calls and late SDK
			// callbacks do nothing.
			interstitialAd.cleanUp();
			interstitialAd = null;
		}
		listener = null;
	}

	@Override
	public void onAdReady() {
		if (listener != null) {
			AdSdkLogger.logInfo(logTag+", MoPub mediation: ad ready");
			listener.onInterstitialLoaded();
		}
	}

	@Override
	public void onAdFailed(AdError e) {
		// Every SDK failure is reported as NETWORK_NO_FILL, the same code onNoAdReturned uses.
		if (listener != null) {
			AdSdkLogger.logError(logTag+", MoPub mediation: ad failed");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onNoAdReturned() {
		if (listener != null) {
			AdSdkLogger.logInfo(logTag+", MoPub mediation: No Fill");
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdClosed() {
		if (listener != null) {
			AdSdkLogger.logInfo(logTag+", MoPub mediation: interstitial onInterstitialDismissed()");
			listener.onInterstitialDismissed();
		}
	}

	@Override
	public void onLeaveApplication() {
		if (listener != null) {
			AdSdkLogger.logInfo(logTag+", MoPub mediation: interstitial onLeaveApplication()");
			listener.onLeaveApplication();
		}
	}
}
