/*
 * Checks GoogleSignInFragment's Unity entry points against a played sign-in screen. SignIn starts
 * an activity for result, UnityHost.answerSignIn or cancelSignIn answers it, and the outcome
 * arrives as a message to /Root/Sdk. Each test starts signed out with Play services installed and
 * WebClientId reset to null, so a web client id from an earlier test cannot reach the request.
 * ACCOUNT is a format string whose %s slot takes the Token field or nothing.
 */
package com.gardenix.xgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInFragmentTest {
    private static final String ACCOUNT = "{\"Id\":\"1045\",%s\"DisplayName\":\"Ada Lovelace\",\"Email\":\"ada@example.com\","
            + "\"FamilyName\":\"Lovelace\",\"PhotoUrl\":\"https:\\/\\/example.com\\/ada.png\"}";
    private static final String SUCCESS = "/Root/Sdk\tUnityGoogleSignInSuccessCallback\t";

    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        UnityHost.installPlayServices(activity);
        GoogleSignInFragment.WebClientId = null;
    }

    private void signIn(String webClientId) {
        GoogleSignInFragment.SignIn(activity, webClientId);
        // Idled before answering so that any work SignIn posted to the main thread has run and the
        // screen's request can be found.
        ShadowLooper.idleMainLooper();
        // Besides answering, checks that the request carried the server client id passed in.
        assertEquals(webClientId, UnityHost.answerSignIn(activity, true)
                .getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));
    }

    @Test
    public void signInWithWebClientIdSendsTheAccountWithItsToken() {
        signIn("web-7");
        // answerSignIn builds the token from the client id and account id, so web-7 and 1045 give
        // token-for-web-7-1045.
        assertEquals(List.of(SUCCESS + String.format(ACCOUNT, "\"Token\":\"token-for-web-7-1045\",")), UnityHost.messages());
    }

    @Test
    public void signInWithoutWebClientIdSendsNoToken() {
        GoogleSignInFragment.SignIn(activity);
        ShadowLooper.idleMainLooper();
        UnityHost.answerSignIn(activity, true);
        assertEquals(List.of(SUCCESS + String.format(ACCOUNT, "")), UnityHost.messages());
    }

    @Test
    public void cancelledSignInSendsTheError() {
        GoogleSignInFragment.SignIn(activity);
        ShadowLooper.idleMainLooper();
        UnityHost.cancelSignIn(activity);
        // 12501 is GoogleSignIn.SIGN_IN_CANCELLED, what a result without an account bundle yields.
        assertEquals(List.of("/Root/Sdk\tUnityGoogleSignInErrorCallback\t12501: Sign-in cancelled"), UnityHost.messages());
    }

    @Test
    public void signInWhileSignedInSucceedsAtOnce() {
        signIn("web-7");
        // While signed in, the repeat must start no new sign-in screen and send a success
        // identical to the first.
        GoogleSignInFragment.SignIn(activity);
        List<String> messages = UnityHost.messages();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, messages.size());
        assertEquals(messages.get(0), messages.get(1));
    }

    @Test
    public void signInWithoutPlayServicesShowsTheirDialogAndSendsNothing() {
        // Without the Play services package, a dialog is expected in place of the sign-in screen,
        // and no message.
        shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
        GoogleSignInFragment.SignIn(activity, "web-7");
        assertEquals(List.of(), UnityHost.messages());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void signOutSendsOkAndForgetsTheAccount() {
        signIn("web-7");
        GoogleSignInFragment.SignOut(activity);
        // Index 1 because index 0 is the success from signIn.
        assertEquals("/Root/Sdk\tUnityGoogleSignOutCallback\t{\"error\":\"ok\"}", UnityHost.messages().get(1));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void silientSendsTheSignedInAccountAndOnlyLogsFirstAndAfterSignOut() {
        // Nobody is signed in yet, so nothing may be sent.
        GoogleSignInFragment.Silient(activity);
        assertEquals(List.of(), UnityHost.messages());
        signIn("web-7");
        GoogleSignInFragment.Silient(activity);
        List<String> messages = UnityHost.messages();
        assertEquals(messages.get(0), messages.get(1));
        GoogleSignInFragment.SignOut(activity);
        // The messages are now the success, the signed-in Silient's repeat and the sign-out ok, so
        // three means this last Silient sent nothing.
        GoogleSignInFragment.Silient(activity);
        assertEquals(3, UnityHost.messages().size());
        // One failure line from the first Silient and one from the last; the signed-in call logs
        // none.
        assertEquals(2, Collections.frequency(UnityHost.logs("Unity"), "signInSilently(): failure"));
    }
}
