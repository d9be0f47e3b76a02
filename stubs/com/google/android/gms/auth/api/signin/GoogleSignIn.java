// Stand-in for Google sign-in's GoogleSignIn: clients, the account in the sign-in screen's result, and the account
// signed in last, remembered in this process until a sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The result extra, a Bundle of the account's fields, that the sign-in screen answers with. */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Ignores the context and returns a field kept only in this process, unlike the SDK, which
     * stores the account so it outlives the process.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Bundle fields = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (fields == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        lastSignedInAccount = new GoogleSignInAccount(fields);
        return Tasks.forResult(lastSignedInAccount);
    }
}
