// Stand-in for the AdMob SDK's RewardedAd. There is no live inventory here: an ad loads only on a test
// device (one whose id is among the current test device ids), and an ad object is shown at most once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.math.BigInteger;
import java.security.MessageDigest;

public class RewardedAd {
    static final String TAG = "Ads";
    static final String DOMAIN = "com.google.android.gms.ads";

    private final Context context;
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /**
     * Answers within this call, filling only listed test devices; the SDK loads over the network
     * and answers later.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        String deviceId = deviceId(context);
        loaded = MobileAds.getRequestConfiguration().getTestDeviceIds().contains(deviceId);
        if (loaded) {
            callback.onRewardedAdLoaded();
        } else {
            Log.i(TAG, "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"" + deviceId
                    + "\")) to get test ads on this device.");
            callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN));
        }
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (shown) {
            callback.onRewardedAdFailedToShow(new AdError(1, "The ad has already been shown.", DOMAIN));
            return;
        }
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError(2, "The ad is not ready.", DOMAIN));
            return;
        }
        shown = true;
        callback.onRewardedAdOpened();
        // The reward is always type adUnitId, amount 1; the SDK grants the reward set for the ad
        // unit.
        callback.onUserEarnedReward(new RewardItem(adUnitId, 1));
        callback.onRewardedAdClosed();
    }

    /** The device's ad id: the upper-case MD5 hex of its ANDROID_ID. */
    static String deviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
