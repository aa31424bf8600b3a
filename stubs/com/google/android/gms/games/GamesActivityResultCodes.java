// Stand-in for Play Games' activity result codes: results the stand-in's screens (returned by tests)
// may give besides Activity's own.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_SIGN_IN_FAILED = 10001;
    public static final int RESULT_LICENSE_FAILED = 10002;
    public static final int RESULT_APP_MISCONFIGURED = 10003;
    public static final int RESULT_LEFT_ROOM = 10004;
}
