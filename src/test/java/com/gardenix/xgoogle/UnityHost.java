/*
 * Gives each Robolectric test a clean device and reads back what happened. start builds the
 * activity and clears process-wide state kept in static fields; installPlayServices and
 * installPlayStore add packages and the referrer service to the shadow package manager.
 * answerSignIn and cancelSignIn play the sign-in screen's result, and messages and logs read
 * Robolectric's captured log by tag. Tests call start first, since the other helpers act on its
 * activity and assume its reset state.
 */
package com.gardenix.xgoogle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.InstallReferrerService;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Plays Unity's part and the device's under Robolectric, for the tests and UnityHostExample. */
final class UnityHost {
    /**
     * The target object the three classes below are set to; AdMob messages go to /Root/AdSdk,
     * which start does not set.
     */
    static final String SDK_OBJECT = "/Root/Sdk";

    private UnityHost() {
    }

    /**
     * A fresh process on a fresh device: the player activity, nobody signed in, no sign-in client kept, no test
     * devices; each class's Unity object set.
     */
    static Activity start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // mGoogleSignInClient is a private static field, so it is cleared by reflection; otherwise
        // a client made in an earlier test would carry into this one.
        try {
            Field client = GoogleSignInFragment.class.getDeclaredField("mGoogleSignInClient");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field cannot be found or set, setup fails rather than running with an old
            // client.
            throw new IllegalStateException(e);
        }
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        // An empty configuration drops test device ids an earlier test set, so ad loads fail again
        // until SetTestDevices lists this device.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        UnityPlayer.currentActivity = activity;
        GoogleSignInFragment.UnityGameObjectName = SDK_OBJECT;
        XGameServiceFragment.UnityGameObjectName = SDK_OBJECT;
        XInstallTracker.UnityGameObjectName = SDK_OBJECT;
        return activity;
    }

    /**
     * Adds only a package record under the Play services name; GoogleSignInFragmentTest removes it
     * again to get the missing case.
     */
    static void installPlayServices(Context context) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
    }

    /** The Play Store, with its referrer service answering this app's install record. */
    static void installPlayStore(Context context, String referrer, long clickSeconds, long installSeconds) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        shadowOf(context.getPackageManager()).installPackage(store);
        // Registers both the resolution of the bind intent and the service bound for this
        // component, so a bind reaches InstallReferrerService in this process.
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = service.getPackageName();
        resolveInfo.serviceInfo.name = service.getClassName();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolveInfo);
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(service,
                new InstallReferrerService(context.getPackageName(), referrer, clickSeconds, installSeconds));
    }

    /**
     * Plays the sign-in screen that the activity started: the user picks Ada's account and grants the scopes asked
     * for, or none of them; an ID token is minted for the server client id when one was asked for.
     * Returns the screen's request.
     */
    static Intent answerSignIn(Activity activity, boolean grantScopes) {
        // Takes the next activity started for result; with none started, reading intent throws
        // NullPointerException and fails the test.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle account = new Bundle();
        account.putString("id", "1045");
        account.putString("displayName", "Ada Lovelace");
        account.putString("email", "ada@example.com");
        account.putString("familyName", "Lovelace");
        account.putString("photoUrl", "https://example.com/ada.png");
        // Client id web-7 gives idToken token-for-web-7-1045; with no client id the account has no
        // idToken, and the tests then expect no Token field.
        String clientId = request.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            account.putString("idToken", "token-for-" + clientId + "-1045");
        }
        // With grantScopes false the account has no granted scopes, which XGameServiceFragmentTest
        // uses to make the player lookup fail.
        account.putStringArrayList("grantedScopes",
                grantScopes ? request.getStringArrayListExtra(GoogleSignInClient.EXTRA_SCOPES) : new ArrayList<String>());
        // RESULT_OK with the account bundle under EXTRA_ACCOUNT, the extra
        // GoogleSignIn.getSignedInAccountFromIntent reads back.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        // Idled so callbacks posted by the result have run before the caller reads messages.
        ShadowLooper.idleMainLooper();
        return request;
    }

    static void cancelSignIn(Activity activity) {
        // A null result intent carries no account bundle, so getSignedInAccountFromIntent fails
        // with 12501 Sign-in cancelled.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
    }

    /** The ad id that the ads SDK logged for this device when it was not a test device. */
    static String loggedAdDeviceId() {
        // The hint line quotes the id as 32 upper-case hex digits; the first match over all Ads
        // log lines is returned, or null when no load has failed yet.
        Pattern id = Pattern.compile("\"([0-9A-F]{32})\"");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            Matcher m = id.matcher(item.msg);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** Every message UnitySendMessage delivered, as "object<TAB>method<TAB>message", oldest first. */
    static List<String> messages() {
        // Idles first so messages posted to the main thread are in the log before it is read.
        ShadowLooper.idleMainLooper();
        return logs(UnityPlayer.TAG);
    }

    /**
     * Returns the text of every entry under the tag, oldest first; the list only grows during a
     * test, which is why callers index into it.
     */
    static List<String> logs(String tag) {
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }
}
