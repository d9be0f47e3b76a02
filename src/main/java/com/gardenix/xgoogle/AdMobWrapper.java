/*
 * Bridges Google Mobile Ads rewarded ads to a Unity game object. Each public entry point takes an
 * Activity and a JSON string, and each SDK event is reported back through UnitySendMessage to
 * UnityGameObjectName as a JSON object with "type" set to "admob" and an "error" field that is
 * "ok" on success. Start initializes the SDK. LoadAd and PlayAd meet through the static map
 * s_rewardedAds, keyed by ad unit id, so PlayAd shows the instance the last LoadAd for that id
 * created. The expected order is Start, then LoadAd, then PlayAd once OnAdLoadOver arrives with
 * "ok". Malformed input JSON is caught and logged, and Unity gets no message.
 */
package com.gardenix.xgoogle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMobWrapper {

    /**
     * Name of the Unity game object that receives every callback sent from this class.
     */
    public static final String UnityGameObjectName = "/Root/AdSdk";
    static final String TAG = "Unity";
    static final String diamond_ad_unit_id = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Holds at most one RewardedAd per ad unit id. It is static, so it outlives any single
     * Activity passed in, and LoadAd replaces an entry while PlayAd only reads it.
     */
    private static Map<String, RewardedAd> s_rewardedAds = new HashMap<String, RewardedAd>();

    /**
     * gmsApplicationId is only logged; initialization uses the context alone. Unity learns the SDK
     * is ready only through the OnInitialized message sent from the listener.
     */
    public static void Start(Activity context, String gmsApplicationId) {
        Log.d(TAG, gmsApplicationId + "/" + context.getLocalClassName());

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "MobileAds onInitializationComplete");
                // Logs each mediation adapter as "name*description" before reporting, so adapter
                // problems show up in logcat even though Unity only receives "ok".
                Map<String, AdapterStatus> map = initializationStatus.getAdapterStatusMap();
                for (Map.Entry<String, AdapterStatus> entry : map.entrySet()) {
                    Log.d(TAG, entry.getKey() + "*" + entry.getValue().getDescription());
                }
                // A JSONException from building the payload is caught here, and Unity then gets no
                // OnInitialized call.
                try {
                    JSONObject js = new JSONObject();
                    js.put("type", "admob");
                    js.put("error", "ok");
                    UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnInitialized", js.toString());
                } catch (Exception err) {
                    Log.e(TAG, err.getMessage());
                }
            }
        });
    }

    /**
     * Always returns the map's instance for adUnitId. On a miss it stores a new ad and returns it.
     */
    static RewardedAd getOrCreateRewardAd(Context context, String adUnitId) {
        RewardedAd ad = s_rewardedAds.get(adUnitId);
        if (ad == null) {
            RewardedAd rewardedAd = new RewardedAd(context, adUnitId);
            s_rewardedAds.put(adUnitId, rewardedAd);
            return rewardedAd;
        } else
            return ad;
    }

    /**
     * jsonData must hold "ad_unit_id", for example {"ad_unit_id":"abc"}. If the key is missing,
     * getString throws, the outer catch logs it, and no OnAdLoadOver is sent.
     */
    public static void LoadAd(Activity context, String jsonData) {
        try {
            Log.d(TAG, "MobileAds LoadAd" + jsonData);
            JSONObject params = new JSONObject(jsonData);
            final String adUnitId = params.getString("ad_unit_id");
            // A RewardedAd can be shown only once, so each load starts from a new one.
            s_rewardedAds.remove(adUnitId);
            // Because the entry was just removed, this call always builds a new RewardedAd and
            // stores it under adUnitId.
            RewardedAd rewardedAd = getOrCreateRewardAd(context, adUnitId);


            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    try {
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        js.put("error", "ok");
                        String data = js.toString();
                        Log.d(TAG, "onRewardedAdLoaded: " + data);
                        // Success and failure both use OnAdLoadOver. The receiver tells them apart
                        // only by "error": "ok" here, and the SDK's message in the failure
                        // callback.
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnAdLoadOver", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // Ad failed to load.
                    try {
                        Log.e(TAG, adError.toString());
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        // The SDK's error text replaces "ok", so an "error" value other than "ok"
                        // marks a failed load.
                        js.put("error", adError.getMessage());
                        String data = js.toString();
                        Log.d(TAG, "onRewardedAdFailedToLoad: " + data);
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnAdLoadOver", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }
            };
            // Loading is asynchronous, and exactly one of the two callbacks above reports the
            // result later. LoadAd itself returns at once.
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
        }
    }

    /**
     * jsonData needs "ad_unit_id" and also "ad_type". ad_type is read only inside each callback,
     * so if it is missing the ad still shows, but every callback throws before UnitySendMessage
     * and Unity hears nothing. For example, {"ad_unit_id":"abc","ad_type":"diamond"} echoes both
     * fields in each event.
     */
    public static void PlayAd(Activity context, String jsonData) {
        try {
            final JSONObject params = new JSONObject(jsonData);
            final String adUnitId = params.getString("ad_unit_id");
            // Event mapping: opened sends OnPlayAdStart, closed sends OnPlayAdClose, and both
            // reward earned and failure to show send OnPlayAdOver.
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    try {
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        js.put("error", "ok");
                        js.put("ad_unit_id", adUnitId);
                        js.put("ad_type", params.getString("ad_type"));
                        String data = js.toString();
                        Log.d(TAG, "onRewardedAdOpened: " + data);
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnPlayAdStart", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad Closed.
                    try {
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        js.put("error", "ok");
                        js.put("ad_unit_id", adUnitId);
                        js.put("ad_type", params.getString("ad_type"));
                        String data = js.toString();
                        Log.d(TAG, "onRewardedAdClosed: " + data);
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnPlayAdClose", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    try {
                        Log.e(TAG, reward.toString());
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        js.put("error", "ok");
                        js.put("ad_unit_id", adUnitId);
                        js.put("ad_type", params.getString("ad_type"));
                        String data = js.toString();
                        Log.d(TAG, "onUserEarnedReward: " + data);
                        // Reward and show failure share OnPlayAdOver, so a receiver must check
                        // "error" equals "ok" before granting anything.
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnPlayAdOver", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display
                    try {
                        Log.e(TAG, adError.toString());
                        JSONObject js = new JSONObject();
                        js.put("type", "admob");
                        js.put("error", adError.getMessage());
                        js.put("ad_unit_id", adUnitId);
                        js.put("ad_type", params.getString("ad_type"));
                        String data = js.toString();
                        Log.d(TAG, "onRewardedAdFailedToShow: " + data);
                        UnityPlayer.UnitySendMessage(AdMobWrapper.UnityGameObjectName, "OnPlayAdOver", data);
                    } catch (Exception err) {
                        Log.e(TAG, err.getMessage());
                    }
                }
            };
            // If LoadAd never ran for this id, getOrCreateRewardAd stores a new, unloaded ad and
            // that instance is the one shown.
            RewardedAd rewardedAd = getOrCreateRewardAd(context, adUnitId);
            rewardedAd.show(context, adCallback);
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
        }
    }

    /**
     * Expects {"test_devices":["id1","id2"]}. If the array key is missing, getJSONArray throws,
     * the error is only logged, and the SDK configuration stays as it was.
     */
    public static void SetTestDevices(Activity unity, String test_device_ids) {

        try {
            JSONObject params = new JSONObject(test_device_ids);
            JSONArray jstest_devices = params.getJSONArray("test_devices");
            List<String> test_devices = new ArrayList<String>();
            for (int i = 0; i < jstest_devices.length(); i++) {
                // Each element is taken with optString, which converts non-string entries to text
                // instead of throwing.
                String test = jstest_devices.optString(i);
                if (test != null)
                    test_devices.add(test);
            }
            __set_test_devices(test_devices);
        } catch (Exception err) {
            Log.e(TAG, err.getMessage());
        }

    }

    /**
     * Builds the configuration from a fresh builder, so only the test device ids are set in it.
     * MobileAds applies it to the ad requests that follow, so call this before LoadAd.
     */
    static void __set_test_devices(List<String> test_devices) {
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(test_devices).build();
        MobileAds.setRequestConfiguration(configuration);
    }
}
