// Stand-in for Play Games' Players: the signed-in player of a client of the local sign-in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getPlayer();
    }
}
