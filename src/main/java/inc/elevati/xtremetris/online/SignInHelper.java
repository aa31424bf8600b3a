package inc.elevati.xtremetris.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

import inc.elevati.xtremetris.R;

/**
 * Resolves failed Play Games connections and reports failed sign-in results.
 */
public class SignInHelper {

    /**
     * Starts the resolution of a failed connection, for a result with requestCode.
     * @return true when the resolution was started
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not start: try to connect again.
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the error that fits the result code of a sign-in activity.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int errorDescription) {
        int message;
        switch (resultCode) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                message = R.string.gamehelper_sign_in_failed;
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                message = R.string.gamehelper_license_failed;
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                message = R.string.gamehelper_app_misconfigured;
                break;
            default:
                message = errorDescription;
        }
        showAlert(activity, activity.getString(message));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
