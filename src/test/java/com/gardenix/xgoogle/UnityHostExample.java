/*
 * Runs the game's whole sequence once on a prepared device with Play services and a Play Store
 * whose referrer service holds one install record. After each call, step prints the Unity messages
 * that arrived since the previous step, so the output reads as calls and their answers. It asserts
 * nothing. State carries forward between steps: the test device id listed before the second
 * LoadAd, and the sign-in kept until SignOut.
 */
package com.gardenix.xgoogle;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Plays Unity's part: calls every entry point as the game does and prints each message that UnitySendMessage
 * delivers. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * How many messages have been printed; since UnityHost.messages() returns everything logged so
     * far, this is where the next printing starts.
     */
    private int printed;

    @Test
    public void playUnity() {
        Activity activity = UnityHost.start();
        UnityHost.installPlayServices(activity);
        // Click and install-begin times are seconds, passed to the referrer service as given.
        UnityHost.installPlayStore(activity, "utm_source=example&utm_medium=banner", 1765800000L, 1765800042L);

        step("AdMobWrapper.Start");
        AdMobWrapper.Start(activity, "ca-app-pub-0000000000000000~0000000000");
        step("AdMobWrapper.LoadAd on a device that is not a test device");
        // Fails with No fill and makes the ads SDK log this device's id, which the next step
        // reads.
        AdMobWrapper.LoadAd(activity, "{\"ad_unit_id\":\"" + AdMobWrapper.diamond_ad_unit_id + "\"}");
        step("AdMobWrapper.SetTestDevices with this device's id, then LoadAd and PlayAd");
        AdMobWrapper.SetTestDevices(activity, "{\"test_devices\":[\"" + UnityHost.loggedAdDeviceId() + "\"]}");
        AdMobWrapper.LoadAd(activity, "{\"ad_unit_id\":\"" + AdMobWrapper.diamond_ad_unit_id + "\"}");
        AdMobWrapper.PlayAd(activity, "{\"ad_unit_id\":\"" + AdMobWrapper.diamond_ad_unit_id + "\",\"ad_type\":\"diamond\"}");

        step("FirebaseUnity.Init, LogAnalyticsEvent, GetFirebaseToken, saveUidToLocal, savePushTokenServerUrl");
        FirebaseUnity.Init(activity);
        FirebaseUnity.LogAnalyticsEvent("level_1", "Level 1", "level");
        // The analytics event is printed from the FA log tag, where it is recorded.
        System.out.println("  analytics: " + UnityHost.logs("FA"));
        FirebaseUnity.GetFirebaseToken();
        FirebaseUnity.saveUidToLocal("player-42");
        FirebaseUnity.savePushTokenServerUrl("https://example.com/push");
        // Idled so pending main-thread work has run before the preferences are printed.
        ShadowLooper.idleMainLooper();
        System.out.println("  xgoogle.xml: "
                + activity.getSharedPreferences("xgoogle.xml", Context.MODE_PRIVATE).getAll());

        step("GoogleSignInFragment.SignIn with a web client id, the user picks an account");
        GoogleSignInFragment.SignIn(activity, "web-client-7.apps.example.com");
        // Idled first, as in the tests, so the started sign-in screen can be found.
        ShadowLooper.idleMainLooper();
        UnityHost.answerSignIn(activity, true);
        step("GoogleSignInFragment.Silient");
        // Runs while still signed in, so the tests expect the same account again.
        GoogleSignInFragment.Silient(activity);
        step("GoogleSignInFragment.SignOut");
        GoogleSignInFragment.SignOut(activity);

        step("XGameServiceFragment.SignIn, the user picks an account");
        XGameServiceFragment.SignIn(activity);
        ShadowLooper.idleMainLooper();
        // The same answer serves the game services sign-in; granted scopes let the player lookup
        // succeed.
        UnityHost.answerSignIn(activity, true);
        step("XGameServiceFragment.SignOut");
        XGameServiceFragment.SignOut(activity);

        step("XInstallTracker.Launch");
        // Runs last, with the Play Store installed at the start, so the referrer record is there
        // to send.
        XInstallTracker.Launch(activity);
        step("done");
    }

    /** Prints the messages that arrived since the last step, then names the next one. */
    private void step(String next) {
        List<String> messages = UnityHost.messages();
        // Prints only past the count already printed; tabs become spaces for reading.
        for (String message : messages.subList(printed, messages.size())) {
            System.out.println("  UnitySendMessage " + message.replace('\t', ' '));
        }
        printed = messages.size();
        System.out.println(next);
    }
}
