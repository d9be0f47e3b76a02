/*
 * Checks XGameServiceFragment's game services sign-in and sign-out. Every test starts with SignIn
 * already called and the main looper idled, so a sign-in screen is pending, and each test answers
 * it, cancels it or leaves it. The success message carries only the player's id, display name and
 * photo URL, with the URL's slashes escaped as in the message's JSON.
 */
package com.gardenix.xgoogle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XGameServiceFragmentTest {
    private static final String PLAYER = "/Root/Sdk\tXPlayGameServiceSigninSuccessCallback\t"
            + "{\"Id\":\"1045\",\"DisplayName\":\"Ada Lovelace\",\"PhotoUrl\":\"https:\\/\\/example.com\\/ada.png\"}";

    private Activity activity;

    @Before
    public void setUp() {
        activity = UnityHost.start();
        UnityHost.installPlayServices(activity);
        // Started here so each test finds the pending screen request without repeating these two
        // calls.
        XGameServiceFragment.SignIn(activity);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signInSendsThePlayerAndAtOnceWhileSignedIn() {
        UnityHost.answerSignIn(activity, true);
        // The second SignIn runs while signed in and must send PLAYER again without starting
        // another screen.
        XGameServiceFragment.SignIn(activity);
        assertEquals(List.of(PLAYER, PLAYER), UnityHost.messages());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledSignInSendsTheError() {
        UnityHost.cancelSignIn(activity);
        assertEquals(List.of("/Root/Sdk\tXPlayGameServiceSigninErrorCallback\t12501: Sign-in cancelled"), UnityHost.messages());
    }

    @Test
    public void failedPlayerLookupShowsTheStatusDialogAndSendsNothingAlsoWhenSignedIn() {
        // With no scopes granted the player lookup fails with SIGN_IN_REQUIRED, status 4, in both
        // SignIn calls.
        UnityHost.answerSignIn(activity, false);
        XGameServiceFragment.SignIn(activity);
        assertEquals(List.of(), UnityHost.messages());
        // One status dialog per SignIn, the second one while signed in.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // The expected text is status_exception_error filled with the players_exception text, the
        // status code and the exception's string.
        assertEquals(activity.getString(R.string.status_exception_error, activity.getString(R.string.players_exception),
                CommonStatusCodes.SIGN_IN_REQUIRED,
                "com.google.android.gms.common.api.ApiException: 4: The account is not signed in to Play Games"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signOutSendsOk() {
        // Sign-out is expected to answer ok even with the screen from setUp still unanswered.
        XGameServiceFragment.SignOut(activity);
        assertEquals(List.of("/Root/Sdk\tXPlayGameServiceSignOutCallback\t{\"error\":\"ok\"}"), UnityHost.messages());
    }
}
