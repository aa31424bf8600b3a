// Stand-in for Play Games' status codes: the one the code checks.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
}
