// Stand-in for Play services' ConnectionResult: a failed connection of the local sign-in
// (GoogleApiClient), resolved by the stand-in's sign-in screen.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final String ACTION_SIGN_IN = "standin.games.SIGN_IN";

    private final Runnable resolution;

    // resolution signs the player in on this device.
    public ConnectionResult(Runnable resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    // Signs the player in on this device and starts the sign-in screen's Intent for a result. Declares
    // the exception the real one declares, which callers catch.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        resolution.run();
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
    }
}
