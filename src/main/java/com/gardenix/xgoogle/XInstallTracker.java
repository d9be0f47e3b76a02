/*
 * Reads the Play Store install referrer and forwards it to Unity. Launch opens a connection held
 * in a static field, and when setup reports OK, FetchInstallInfo reads the referrer, sends it as
 * JSON to the object named by UnityGameObjectName and closes the connection. Any other setup
 * result sends nothing to Unity.
 */
package com.gardenix.xgoogle;

import android.app.Activity;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class XInstallTracker {
    public static String UnityGameObjectName;
    private static final String UnityCallbackName = "UnityXInstallTrackerCallback";
    /**
     * Launch and FetchInstallInfo share this field, and each call to Launch replaces it.
     */
    static InstallReferrerClient referrerClient;

    /**
     * Connection setup is asynchronous, and the listener picks the next step from the response
     * code. Codes other than the three handled cases are skipped without logging.
     */
    public static void Launch(Activity activity) {
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        FetchInstallInfo();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.d("Unity", "xinstall not supported ");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection could not be established
                        Log.d("Unity", "xinstall connect failed ");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Must run only after setup has reported OK, because it reads through the static client. The
     * JSON holds referer, install_time and click_time, both times in seconds, with error set to
     * ok. Any exception is only logged, so Unity gets nothing on failure. The finally block closes
     * the connection whether or not the read succeeded.
     */
    static void FetchInstallInfo() {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referer = response.getInstallReferrer();
            long click_time = response.getReferrerClickTimestampSeconds();
            long install_time = response.getInstallBeginTimestampSeconds();

            JSONObject obj = new JSONObject();
            obj.put("referer", referer);
            obj.put("install_time", install_time);
            obj.put("click_time", click_time);
            obj.put("error", "ok");
            String result = obj.toString();
            Log.d("Unity", "xinstall " + result);

            UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityCallbackName, result);
        } catch (Exception e) {
            Log.d("Unity", "xinstall " + e.getMessage());
        }finally {
            referrerClient.endConnection();
        }
    }
}
