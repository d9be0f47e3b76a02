/*
 * Checks FirebaseUnity after Init against what it leaves in the Robolectric log and in the
 * xgoogle.xml shared preferences. Analytics events are read under the FA log tag, Unity messages
 * through UnityHost.messages(), and Firebase log lines under the Firebase tag.
 */
package com.gardenix.xgoogle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseUnityTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        FirebaseUnity.Init(activity);
    }

    @Test
    public void logAnalyticsEventRecordsSelectContent() {
        FirebaseUnity.LogAnalyticsEvent("level_1", "Level 1", "level");
        // The three arguments become item_id, item_name and content_type of one select_content
        // event.
        assertEquals(List.of("Logging event: name=select_content, params={content_type=level, item_id=level_1, item_name=Level 1}"),
                UnityHost.logs("FA"));
    }

    @Test
    public void getFirebaseTokenSendsTheEmptyToken() {
        FirebaseUnity.GetFirebaseToken();
        assertEquals(List.of("/Root/Sdk\tonGetFirebaseToken\t"), UnityHost.messages());
    }

    @Test
    public void savesStoreValuesAndSkipEmptyOnes() {
        FirebaseUnity.saveUidToLocal("player-42");
        FirebaseUnity.savePushTokenServerUrl("https://example.com/push");
        FirebaseUnity.saveUidToLocal("");
        FirebaseUnity.saveUidToLocal(null);
        FirebaseUnity.savePushTokenServerUrl("");
        // Called only for its looper idling, so that work posted to the main thread has run before
        // the preferences and logs are read.
        UnityHost.messages();
        assertEquals(Map.of("uid", "player-42", "firebase_refresh_url", "https://example.com/push"),
                activity.getSharedPreferences("xgoogle.xml", Context.MODE_PRIVATE).getAll());
        // Empty and null uids and an empty url each log one error and leave the stored value as it
        // was; the first line precedes all the saves.
        assertEquals(List.of("firebase analytics init ", "error uid is null or nil", "error uid is null or nil",
                "error url is null or nil"), UnityHost.logs("Firebase"));
    }
}
