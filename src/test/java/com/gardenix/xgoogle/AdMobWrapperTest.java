/*
 * Checks the Unity-facing AdMob entry points by calling them on a Robolectric activity and
 * comparing the tab-separated messages that UnityHost.messages() collects, oldest first. An ad
 * fills only when this device's ad id is among the test device ids, and UnityHost.start() clears
 * that list. So tests that need a filled ad first call becomeTestDevice, whose failed load leaves
 * a No fill message at index 0 that later indexes skip.
 */
package com.gardenix.xgoogle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMobWrapperTest {
    private static final String UNIT = "{\"ad_unit_id\":\"unit-1\"}";
    private static final String PLAY = "{\"ad_unit_id\":\"unit-1\",\"ad_type\":\"diamond\"}";
    /**
     * The body each play callback is expected to carry for PLAY: the request's two fields plus
     * type admob and error ok.
     */
    private static final String SHOWN = "{\"type\":\"admob\",\"error\":\"ok\",\"ad_unit_id\":\"unit-1\",\"ad_type\":\"diamond\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
    }

    /** Loads once as an unlisted device, then lists this device's id as the SDK logged it. */
    private void becomeTestDevice() {
        // This load must come first, because loggedAdDeviceId only finds the id in the log line a
        // failed load writes; called before it, SetTestDevices would list null.
        AdMobWrapper.LoadAd(activity, UNIT);
        AdMobWrapper.SetTestDevices(activity, "{\"test_devices\":[\"" + UnityHost.loggedAdDeviceId() + "\"]}");
    }

    @Test
    public void startReportsInitialized() {
        AdMobWrapper.Start(activity, "app-id");
        assertEquals(List.of("/Root/AdSdk\tOnInitialized\t{\"type\":\"admob\",\"error\":\"ok\"}"), UnityHost.messages());
    }

    @Test
    public void loadAdFailsWithNoFillUntilThisDeviceIsATestDevice() {
        becomeTestDevice();
        AdMobWrapper.LoadAd(activity, UNIT);
        // The first message is becomeTestDevice's own failed load, so both outcomes appear in
        // order.
        assertEquals(List.of("/Root/AdSdk\tOnAdLoadOver\t{\"type\":\"admob\",\"error\":\"No fill.\"}",
                "/Root/AdSdk\tOnAdLoadOver\t{\"type\":\"admob\",\"error\":\"ok\"}"), UnityHost.messages());
    }

    @Test
    public void loadAdWithoutAdUnitIdSendsNothing() {
        AdMobWrapper.LoadAd(activity, "{\"ad_type\":\"diamond\"}");
        assertEquals(List.of(), UnityHost.messages());
    }

    @Test
    public void malformedTestDevicesLeaveTheConfigurationAsItWas() {
        becomeTestDevice();
        // Cut-off JSON and JSON without a test_devices key must both be ignored, so the next load
        // still finds this device listed; index 1 is that load, after the No fill.
        AdMobWrapper.SetTestDevices(activity, "{\"test_devices\":");
        AdMobWrapper.SetTestDevices(activity, "{\"devices\":[]}");
        AdMobWrapper.LoadAd(activity, UNIT);
        assertEquals("/Root/AdSdk\tOnAdLoadOver\t{\"type\":\"admob\",\"error\":\"ok\"}", UnityHost.messages().get(1));
    }

    @Test
    public void playAdShowsEachLoadedAdOnce() {
        becomeTestDevice();
        AdMobWrapper.LoadAd(activity, UNIT);
        AdMobWrapper.PlayAd(activity, PLAY);
        AdMobWrapper.PlayAd(activity, PLAY);
        AdMobWrapper.LoadAd(activity, UNIT);
        AdMobWrapper.PlayAd(activity, PLAY);
        List<String> played = List.of("/Root/AdSdk\tOnPlayAdStart\t" + SHOWN, "/Root/AdSdk\tOnPlayAdOver\t" + SHOWN,
                "/Root/AdSdk\tOnPlayAdClose\t" + SHOWN);
        List<String> messages = UnityHost.messages();
        // Index 0 is the No fill and index 1 the ok load, so 2 to 4 are the first PlayAd's start,
        // over and close.
        assertEquals(played, messages.subList(2, 5));
        // The second PlayAd on the same loaded ad sends only an OnPlayAdOver whose error is the
        // already-shown text in place of ok.
        assertEquals("/Root/AdSdk\tOnPlayAdOver\t" + SHOWN.replace("\"ok\"", "\"The ad has already been shown.\""),
                messages.get(5));
        // Index 6 is the reload's ok, so the third PlayAd shows the new ad in full.
        assertEquals(played, messages.subList(7, messages.size()));
    }
}
