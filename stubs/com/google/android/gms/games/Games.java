// Stand-in for Play Games' Games entry point: local sign-out and the local Players, Achievements,
// Invitations and RealTimeMultiplayer stand-ins (the last two an in-process relay).
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";
    public static final String EXTRA_PLAYER_IDS = "player_ids";

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Invitations Invitations = new Invitations();
    public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

    public static void setViewForPopups(GoogleApiClient client, View view) {
        // No popups are shown.
    }

    // The client's player must sign in again (through the resolution) on its next connect.
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.setSignedIn(client.getPlayer().getPlayerId(), false);
    }
}
