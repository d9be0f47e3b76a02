/*
 * Bridges Google Play Games sign-in and sign-out to Unity through a headless fragment. The static
 * entry points add a fresh instance under a shared tag with an action argument, and onCreateView
 * dispatches on that action and returns no view. Sign-in reuses the last signed-in account or
 * starts the sign-in activity, whose result returns through onActivityResult. Either way,
 * onConnected loads the current player and sends it as JSON through UnitySendMessage. After a
 * reply is sent, the tagged fragment is removed, and every message sent to Unity targets the
 * object named by UnityGameObjectName.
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
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class XGameServiceFragment extends Fragment {

    /**
     * onActivityResult uses this request code to recognise the sign-in activity's result and
     * ignores all other codes.
     */
    private static final int RC_SIGN_IN = 200;
    /**
     * Request code given to the Play services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Every instance is added under this tag, and hideFragment uses it to find the one to remove.
     */
    private static final String Tag = "XPlayGameService";

    private PlayersClient mPlayersClient;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Name of the Unity GameObject that receives every message sent by this class; it is set from
     * outside.
     */
    public static String UnityGameObjectName;
    /**
     * The success callback gets the player as JSON, while the error callback gets a plain message
     * string.
     */
    private static final String UnitySigninSuccessCallbackName = "XPlayGameServiceSigninSuccessCallback";
    private static final String UnitySigninErrorCallbackName = "XPlayGameServiceSigninErrorCallback";
    private static final String UnitySignOutCallbackName = "XPlayGameServiceSignOutCallback";

    /**
     * Adds a new headless fragment with the action sign_in, and the work starts when the fragment
     * manager reaches onCreateView. commitAllowingStateLoss lets the add go through even after the
     * activity has saved its state.
     */
    public static void SignIn(Activity activity) {
        Log.d("Unity", "XPlayGameService sign ");
        FragmentManager fmr = activity.getFragmentManager();
        FragmentTransaction transaction = fmr.beginTransaction();
        XGameServiceFragment f = new XGameServiceFragment();
        Bundle b = new Bundle();
        b.putString("action", "sign_in");
        f.setArguments(b);
        transaction.add(f, Tag);
        transaction.commitAllowingStateLoss();


    }

    /**
     * Works the same way as SignIn but with the action sign_out, and each call adds another
     * instance under the same tag.
     */
    public static void SignOut(Activity activity) {
        Log.d("Unity", "XPlayGameService sign out ");
        FragmentManager fmr = activity.getFragmentManager();
        FragmentTransaction transaction = fmr.beginTransaction();
        XGameServiceFragment f = new XGameServiceFragment();
        Bundle b = new Bundle();
        b.putString("action", "sign_out");
        f.setArguments(b);
        transaction.add(f, Tag);
        transaction.commitAllowingStateLoss();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Unity", "onCreateView ");
        if (container == null) {
            Log.d("Unity", "null ");
        }
        Bundle args = getArguments();
        String action = args.getString("action");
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
     * Returns without signing in when Play services are unusable, because checkPlayServices has
     * already shown a dialog or removed the fragment. A cached account skips the UI and goes
     * straight to onConnected. Otherwise a games-scope client is built and stored so that
     * startSignInIntent can use it.
     */
    public void __SignIn() {
        Log.d("Unity", "XPlayGameService onStart");
        super.onStart();
        if (!checkPlayServices()) {
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
        if (account != null) {
            Log.d("Unity", "XPlayGameService sign  already");
            // The removal is committed asynchronously, so getActivity inside onConnected still
            // returns the activity.
            hideFragment();
            onConnected(account);
            return;
        }
        GoogleSignInOptions signInOption =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), signInOption);
        startSignInIntent();
    }

    /**
     * Needs mGoogleSignInClient to be set first, as __SignIn does, and the result comes back to
     * this fragment's onActivityResult with RC_SIGN_IN.
     */
    public void startSignInIntent() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the error branch.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                // A null or empty exception message is replaced with a localized fallback, so
                // Unity always receives some text.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                Log.d("Unity", "XPlayGameService error" + message + "," + apiException.getStatusCode());
                onDisconnected();

                sendSigninErrorToUnity(message);
            }
        }


    }

    /**
     * Builds a default games client when this instance has none, which is always the case for a
     * fragment created by SignOut, since only __SignIn sets the field. On success Unity gets a
     * JSON object with error set to ok; on failure error holds the exception message. This
     * fragment is then removed.
     */
    public void __signOut() {
        Log.d("Unity", "signOut()");

        if (mGoogleSignInClient == null) {
            Log.d("Unity", " client null");
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        }
        mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(),
            new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    try {
                        if (task.isSuccessful()) {
                            Log.d("Unity", "signOut(): success");
                            JSONObject obj = new JSONObject();
                            obj.put("error", "ok");
                            UnityPlayer.UnitySendMessage(UnityGameObjectName, "XPlayGameServiceSignOutCallback", obj.toString());

                        } else {
                            Log.d("Unity", task.getException().getMessage());
                            JSONObject obj = new JSONObject();
                            obj.put("error", task.getException().getMessage());
                            UnityPlayer.UnitySendMessage(UnityGameObjectName, "XPlayGameServiceSignOutCallback", obj.toString());
                        }

                        onDisconnected();
                        // This instance is removed, not the newest under Tag, which may be a later sign-in.
                        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().remove(XGameServiceFragment.this).commit();
                    } catch (Exception e) {
                        // An exception here, such as a JSONException from put, is only logged.
                        Log.d("Unity", e.getMessage());
                    }
                }
            });
    }


    /**
     * Looks up the fragment by tag through the Unity activity rather than getActivity. If nothing
     * is found under the tag, nothing is removed.
     */
    private void hideFragment() {

        FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
        if (fm == null) {
            Log.d("Unity", "hideFragment fm null ");
            return;
        }
        Fragment f = fm.findFragmentByTag(Tag);
        if (f != null) {
            fm.beginTransaction().remove(f).commit();
        } else {
            Log.d("Unity", "hideFragment null ");
        }
    }

    /**
     * Creates a PlayersClient for the account and fetches the current player asynchronously. On
     * success the player goes to sendAccountToUnity; on failure an error dialog is shown and no
     * message is sent to Unity.
     */
    public void onConnected(GoogleSignInAccount googleSignInAccount) {

        mPlayersClient = Games.getPlayersClient(getActivity(), googleSignInAccount);
        Task<Player> task = mPlayersClient.getCurrentPlayer();
        task.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Player player = task.getResult();
                    sendAccountToUnity(player);
                } else {
                    Exception e = task.getException();
                    handleException(e, UnityPlayer.currentActivity.getString(R.string.players_exception));

                }
            }
        });
    }

    private void onDisconnected() {
        Log.d("Unity", "onDisconnected()");
    }

    /**
     * status stays 0 unless the exception is an ApiException. The details, the status and the
     * exception are formatted into status_exception_error and shown in a dialog whose only button
     * just dismisses it.
     */
    private void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        // The fragment may be removed by now, so the strings and the dialog come from the activity.
        String message = UnityPlayer.currentActivity.getString(
            R.string.status_exception_error, details, status, e);

        new AlertDialog.Builder(UnityPlayer.currentActivity)
            .setMessage(message)
            .setNeutralButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Tries to sign in without UI through mGoogleSignInClient, so the client must already be set.
     * Success continues at onConnected, and failure is only logged.
     */
    private void signInSilently() {
        Log.d("Unity", "signInSilently()");

        mGoogleSignInClient.silentSignIn().addOnCompleteListener(getActivity(),
            new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        Log.d("Unity", "signInSilently(): success");
                        onConnected(task.getResult());
                    } else {
                        Log.d("Unity", "signInSilently(): failure", task.getException());
                        onDisconnected();
                    }
                }
            });
    }

    /**
     * Serializes the player, sends it to the success callback and then removes the tagged
     * fragment.
     */
    private void sendAccountToUnity(Player account) {
        String ret = serializeSignInAccount(account);
        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnitySigninSuccessCallbackName, ret);
        hideFragment();
    }

    private void sendSigninErrorToUnity(String errorMessage) {

        UnityPlayer.UnitySendMessage(UnityGameObjectName, UnitySigninErrorCallbackName, errorMessage);
        hideFragment();
    }

    /**
     * Returns {} for a null player or on a JSON error; otherwise it returns an object with Id,
     * DisplayName and PhotoUrl. PhotoUrl is an empty string when the player has no icon image.
     */
    private static String serializeSignInAccount(Player account) {

        try {

            Log.d("Unity", "XPlayGameService sign ret " + account);
            if (account == null) {
                return "{}";
            }
            JSONObject obj = new JSONObject();
            obj.put("Id", account.getPlayerId());
            obj.put("DisplayName", account.getDisplayName());
            obj.put("PhotoUrl", account.hasIconImage() ? account.getIconImageUri().toString() : "");
            return obj.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the Play
     * services fix dialog and leaves the fragment attached, while any other error removes the
     * fragment. In both failure cases Unity receives no message.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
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
