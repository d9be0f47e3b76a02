// Stand-in for Play Games' Player: the signed-in account's player, its photo as the icon.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final GoogleSignInAccount account;

    Player(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Returns the account's id here, whereas Play Games gives each player a separate id.
     */
    public String getPlayerId() {
        return account.getId();
    }

    public String getDisplayName() {
        return account.getDisplayName();
    }

    public boolean hasIconImage() {
        return account.getPhotoUrl() != null;
    }

    public Uri getIconImageUri() {
        return account.getPhotoUrl();
    }

    @Override
    public String toString() {
        return "Player{" + getPlayerId() + ", " + getDisplayName() + "}";
    }
}
