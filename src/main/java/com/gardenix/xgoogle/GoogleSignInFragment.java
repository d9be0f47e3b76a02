/*
 * Runs Google Sign-In for Unity through a headless Fragment. Each static entry point (SignIn,
 * SignOut, Silient) adds a new instance under Tag with an "action" argument. onCreateView
 * dispatches on that argument and returns null, so nothing is drawn. Results reach Unity through
 * UnitySendMessage on UnityGameObjectName: the success callback gets account JSON, the error
 * callback a plain message, and the sign-out callback JSON with "error". mGoogleSignInClient is
 * static and shared across instances. Interactive sign-in launches an activity and finishes in
 * onActivityResult, and each path then removes a fragment from the manager.
 */
package com.gardenix.xgoogle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInFragment extends Fragment {

    /**
     * Every instance is added under this one tag, and hideFragment looks fragments up by it.
     */
    private static final String Tag = "GoogleSingInTag";

    private static final String UnityErrorCallbackName = "UnityGoogleSignInErrorCallback";
    private static final String UnitySignOutCallbackName = "UnityGoogleSignOutCallback";
    private static final String UnitySuccessCallbackName = "UnityGoogleSignInSuccessCallback";

    /**
     * Shared by all instances. __SignIn rebuilds it with its own options on the interactive path,
     * while __signOut and signInSilently build a default one only when it is still null.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * Must be set before any action runs, since every UnitySendMessage call in this class targets
     * it.
     */
    public static String UnityGameObjectName;

    /**
     * When non-empty, __SignIn requests an ID token for this client id, and the token is returned
     * to Unity as "Token".
     */
    public static String WebClientId;

    /**
     * Request code that onActivityResult matches to recognize the sign-in result.
     * PLAY_SERVICES_RESOLUTION_REQUEST is only passed to the Play Services error dialog.
     */
    private static final int RC_SIGN_IN = 100;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Stores the id statically, so later calls to SignIn(Activity) without an id reuse it.
     */
    public static void SignIn(Activity context, String webClientId) {
        WebClientId = webClientId;
        SignIn(context);
    }

    /**
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     * In that case the fragment is not kept if the state is later restored.
     */
    public static void SignOut(Activity context) {
        Log.d("Unity", "SignOut");
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        Bundle args = new Bundle();
        args.putString("action", "sign_out");
        fragment.setArguments(args);
        transaction.add(fragment, Tag);
        transaction.commitAllowingStateLoss();
    }

    public static void SignIn(Activity context) {
        Log.d("Unity", "sign in" + WebClientId);
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        Bundle args = new Bundle();
        args.putString("action", "sign_in");
        fragment.setArguments(args);
        transaction.add(fragment, Tag);
        transaction.commitAllowingStateLoss();

    }


    public static void Silient(Activity context) {
        Log.d("Unity", "sign Silient");
        FragmentManager fm = context.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        Bundle args = new Bundle();
        args.putString("action", "silient");
        fragment.setArguments(args);
        transaction.add(fragment, Tag);
        transaction.commitAllowingStateLoss();

    }

    /**
     * The action runs when the fragment is first created. Returning null keeps the fragment
     * headless. An unknown action does nothing, and that instance is never removed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Unity", "onCreateView ");
        if (container == null) {
            Log.d("Unity", "null ");
        }
        String action = getArguments().getString("action");
        Log.d("Unity", "action " + action);
        if ("sign_in".equals(action)) {
            __SignIn();
        } else if ("sign_out".equals(action)) {
            __signOut();
        } else if ("silient".equals(action)) {
            signInSilently();
        }

        return null;
    }

    /**
     * If Play Services is unavailable, this returns without any Unity message. checkPlayServices
     * has already shown a dialog or hidden the fragment.
     */
    void __SignIn() {
        Log.d("Unity", "Gsign __SignIn");
        if (!checkPlayServices()) {
            return;
        }
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(this.getActivity());
        // A cached account is reported at once without building mGoogleSignInClient.
        if (lastSignedInAccount != null) {
            Log.d("Unity", "GoogleSign sign  already");
            hideFragment();
            onConnected(lastSignedInAccount);
            return;
        }
        // Asks for the account id, email and basic profile on top of the default sign-in scopes.
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId()
                .requestEmail()
                .requestProfile();

        if (WebClientId != null && WebClientId.length() > 0)
            builder.requestIdToken(WebClientId);

        GoogleSignInOptions gso = builder.build();
        mGoogleSignInClient = GoogleSignIn.getClient(this.getActivity(), gso);
        startSignInIntent();
    }


    /**
     * Reached from the cached-account path, the activity result and silent sign-in.
     * sendAccountToUnity also hides the fragment.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d("Unity", "GoogleSign onConnected " + googleSignInAccount.getId() + "," + googleSignInAccount.getDisplayName() + "," + googleSignInAccount.getEmail());
        sendAccountToUnity(googleSignInAccount);
    }

    private void onDisconnected() {
        Log.d("Unity", "onDisconnected()");
    }

    /**
     * status stays 0 unless the exception is an ApiException. The formatted message is shown in a
     * dialog with a single OK button.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = getString(R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .show();
    }


    public void startSignInIntent() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Other request codes are ignored. getResult(ApiException.class) rethrows a failed or
     * cancelled sign-in as ApiException, and an empty message is replaced by the
     * signin_other_error string before it goes to Unity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == RC_SIGN_IN) {
            Log.d("Unity", "GoogleSign onActivityResult" + requestCode + "," + resultCode);
            Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                onConnected(result.getResult(ApiException.class));
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                Log.d("Unity", "GoogleSign error" + message + "," + apiException.getStatusCode());
                onDisconnected();

                sendErrorToUnity(message);
            }
        }
    }

    /**
     * Looks up Unity's current activity rather than getActivity() and removes whatever fragment
     * the manager returns for Tag. It uses plain commit, unlike the entry points.
     */
    private void hideFragment() {
        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        if (fm == null) {
            Log.d("Unity", "hideFragment fm null ");
            return;
        }
        Fragment frag = fm.findFragmentByTag(Tag);
        if (frag != null) {
            fm.beginTransaction().remove(frag).commit();
        } else {
            Log.d("Unity", " hideFragment null ");
        }
    }

    private void sendAccountToUnity(GoogleSignInAccount googleSignInAccount) {
        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnitySuccessCallbackName, serializeSignInAccount(googleSignInAccount));
        hideFragment();
    }

    private void sendErrorToUnity(String message) {
        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnityErrorCallbackName, message);
        hideFragment();
    }

    /**
     * Keys sent are Id, Token, DisplayName, Email, FamilyName and PhotoUrl. A null account yields
     * "{}", and a null photo URL becomes "". Any other null value, such as the id token when none
     * was requested, leaves its key out, because JSONObject.put with null removes the mapping.
     */
    private static String serializeSignInAccount(GoogleSignInAccount googleSignInAccount) {
        try {
            Log.d("Unity", "Gsign sign ret " + googleSignInAccount);
            if (googleSignInAccount == null) return "{}";
            JSONObject data = new JSONObject();
            data.put("Id", googleSignInAccount.getId());
            data.put("Token", googleSignInAccount.getIdToken());
            data.put("DisplayName", googleSignInAccount.getDisplayName());
            data.put("Email", googleSignInAccount.getEmail());
            data.put("FamilyName", googleSignInAccount.getFamilyName());
            data.put("PhotoUrl", googleSignInAccount.getPhotoUrl() != null ? googleSignInAccount.getPhotoUrl().toString() : "");
            return data.toString();
        } catch (JSONException ignored) {
            return "{}";
        }
    }

    /**
     * Needs no prior sign-in: a default client is built if none exists. The outcome always goes to
     * the sign-out callback, with "ok" or the task's exception message.
     */
    private void __signOut() {
        Log.d("Unity", "signOut()");

        if (mGoogleSignInClient == null) {
            Log.d("Unity", " client null");

            mGoogleSignInClient = GoogleSignIn.getClient(this.getActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(this.getActivity(),
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        try {
                            if (task.isSuccessful()) {
                                Log.d("Unity", "signOut(): success");
                                JSONObject data = new JSONObject();
                                data.put("error", "ok");
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnitySignOutCallbackName, data.toString());
                            } else {
                                Log.d("Unity", task.getException().getMessage());
                                JSONObject data = new JSONObject();
                                data.put("error", task.getException().getMessage());
                                UnityPlayer.UnitySendMessage(UnityGameObjectName, UnitySignOutCallbackName, data.toString());
                            }
                            // This instance is removed, not the newest under Tag, which may be a later sign-in.
                            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(GoogleSignInFragment.this).commit();
                        } catch (Exception err) {
                            Log.d("Unity", err.getMessage());
                        }
                    }
                });
    }

    /**
     * Without a client from __SignIn's interactive path or __signOut, one is built with the default
     * options. On failure only a log entry is made and Unity gets no message.
     */
    private void signInSilently() {
        Log.d("Unity", "signInSilently()");

        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = GoogleSignIn.getClient(this.getActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        }
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this.getActivity(),
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        // Success goes through onConnected, which messages Unity and hides.
                        // Failure only logs and removes this instance, so Unity is not notified.
                        if (task.isSuccessful()) {
                            Log.d("Unity", "signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Log.d("Unity", "signInSilently(): failure", task.getException());
                            onDisconnected();
                            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(GoogleSignInFragment.this).commit();
                        }
                    }
                });
    }

    /**
     * Returns true only when availability is SUCCESS. For a user-resolvable status a dialog is
     * shown and the fragment stays. Otherwise the fragment is hidden. In both failing cases the
     * caller stops.
     */
    private boolean checkPlayServices() {
        int status = 0;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if ((status = apiAvailability.isGooglePlayServicesAvailable(this.getActivity())) != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(status)) {
                apiAvailability.getErrorDialog(this.getActivity(), status,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Unity", "This device is not supported.");
                hideFragment();
            }
            return false;
        }
        return true;
    }
}
