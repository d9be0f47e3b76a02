/*
 * Gives Unity static entry points for Firebase Analytics and for saving values into the private
 * shared preferences file "xgoogle.xml". Init must run first: it sets the static activity and
 * analytics instance that LogAnalyticsEvent and both save methods dereference. The save methods
 * post their work to the activity's UI thread, skip null or empty input with only a log entry, and
 * write synchronously with commit.
 */
package com.gardenix.xgoogle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

public class FirebaseUnity {
    private static String TAG = "Firebase";
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    private static Activity mContext = null;

    public static void Init(Activity activity) {
        mContext = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Log.d(TAG, "firebase analytics init ");
    }

    // Always reports an empty token to Unity.
    public static void GetFirebaseToken() {
        String token = "";
        Log.d(TAG, "token: " + token);
        UnityPlayer.UnitySendMessage("/Root/Sdk", "onGetFirebaseToken", token);
    }

    /**
     * Every call is logged as the SELECT_CONTENT event, with the three arguments placed in the
     * item id, item name and content type parameters.
     */
    public static void LogAnalyticsEvent(String event_id, String event_name, String content_type) {
        Log.d(TAG, "LogAnalyticsEvent: " + event_id + " name:" + event_name + " content:" + content_type);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event_id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event_name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    /**
     * The write runs later on the UI thread, so it has not happened yet when this method returns.
     * A null or empty uid stores nothing.
     */
    public static void saveUidToLocal(final String uid) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (uid == null || uid.equals("")) {
                    Log.e(TAG, "error uid is null or nil");
                } else {
                    SharedPreferences config = mContext.getSharedPreferences("xgoogle.xml", Context.MODE_PRIVATE);
                    config.edit().putString("uid", uid).commit();
                }
            }
        });
    }

    /**
     * Stored under the key "firebase_refresh_url" in the same file as the uid, with the same
     * null-or-empty rule.
     */
    public static void savePushTokenServerUrl(final String url) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.equals("")) {
                    Log.e(TAG, "error url is null or nil");
                } else {
                    SharedPreferences config = mContext.getSharedPreferences("xgoogle.xml", Context.MODE_PRIVATE);
                    config.edit().putString("firebase_refresh_url", url).commit();
                }
            }
        });
    }
}
