/*
 * Checks XInstallTracker.Launch with and without a Play Store referrer service registered by
 * UnityHost.
 */
package com.gardenix.xgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XInstallTrackerTest {
    @Test
    public void launchSendsThePlayStoreInstallRecord() {
        Activity activity = UnityHost.start();
        // Referrer utm_source=ad with click 100 and install-begin 160 must come back as referer,
        // install_time 160 and click_time 100, in that JSON order.
        UnityHost.installPlayStore(activity, "utm_source=ad", 100L, 160L);
        XInstallTracker.Launch(activity);
        assertEquals(List.of("/Root/Sdk\tUnityXInstallTrackerCallback\t"
                + "{\"referer\":\"utm_source=ad\",\"install_time\":160,\"click_time\":100,\"error\":\"ok\"}"), UnityHost.messages());
    }

    @Test
    public void launchWithoutPlayStoreOnlyLogs() {
        Activity activity = UnityHost.start();
        XInstallTracker.Launch(activity);
        assertEquals(List.of(), UnityHost.messages());
        // Without the store the only trace is this Unity log line.
        assertTrue(UnityHost.logs("Unity").contains("xinstall not supported "));
    }
}
