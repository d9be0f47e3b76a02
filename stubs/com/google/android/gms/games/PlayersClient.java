// Stand-in for Play Games' PlayersClient: the current player of the given account while that account is signed in
// and has granted the games scope.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final Activity activity;
    private final GoogleSignInAccount account;

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        // Matches the remembered account by reference, so an equal account built elsewhere fails
        // with SIGN_IN_REQUIRED.
        if (account != GoogleSignIn.getLastSignedInAccount(activity)
                || !account.hasGrantedScope(GoogleSignInOptions.SCOPE_GAMES_LITE)) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED,
                    "The account is not signed in to Play Games")));
        }
        return Tasks.forResult(new Player(account));
    }
}
