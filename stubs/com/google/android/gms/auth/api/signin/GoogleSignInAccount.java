// Stand-in for Google sign-in's GoogleSignInAccount: the account that the sign-in screen returned, kept as the
// Bundle it came in (keys "id", "idToken", "displayName", "email", "familyName", "photoUrl", "grantedScopes").
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getIdToken() {
        return fields.getString("idToken");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getFamilyName() {
        return fields.getString("familyName");
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString("photoUrl");
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** Whether the user granted this scope when signing in. */
    public boolean hasGrantedScope(String scope) {
        ArrayList<String> granted = fields.getStringArrayList("grantedScopes");
        return granted != null && granted.contains(scope);
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + getId() + ", " + getEmail() + "}";
    }
}
