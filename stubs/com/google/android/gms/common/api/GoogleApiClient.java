// Stand-in for Play services' GoogleApiClient: a plain local sign-in. The client's player is the
// account its Builder names (id and name alike), else the device's default player. Until that player
// has gone through the sign-in resolution on this device, connect() fails with a resolvable
// ConnectionResult; then it connects, with the player's first pending invitation in the connection
// hint. Callbacks come on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final String DEFAULT_PLAYER_ID = "player1", DEFAULT_PLAYER_NAME = "Player One";

    // Ids of the players signed in on this device.
    private static final Set<String> signedIn = Collections.synchronizedSet(new HashSet<String>());

    private final Player player;
    private final Set<ConnectionCallbacks> connectionCallbacks = new LinkedHashSet<>();
    private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<>();
    private volatile boolean connected;

    private GoogleApiClient(Player player) {
        this.player = player;
    }

    // Signs a player in on (or out of) this device, as the sign-in resolution and Games.signOut do.
    public static void setSignedIn(String playerId, boolean signIn) {
        if (signIn)
            signedIn.add(playerId);
        else
            signedIn.remove(playerId);
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected)
                return;
            final String id = player.getPlayerId();
            if (!signedIn.contains(id)) {
                ConnectionResult result = new ConnectionResult(() -> setSignedIn(id, true));
                for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners))
                    listener.onConnectionFailed(result);
                return;
            }
            connected = true;
            Bundle hint = null;
            List<Invitation> invitations = Games.RealTimeMultiplayer.invitationsFor(id);
            if (!invitations.isEmpty()) {
                hint = new Bundle();
                hint.putParcelable(Multiplayer.EXTRA_INVITATION, invitations.get(0));
            }
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks))
                callbacks.onConnected(hint);
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // As with the real client, a listener registered while connected is told so at once.
    public void registerConnectionCallbacks(final ConnectionCallbacks callbacks) {
        connectionCallbacks.add(callbacks);
        if (connected)
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onConnected(null));
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    // The signed-in player, for the Games stand-ins; like the real client, it refuses when not connected.
    public Player getPlayer() {
        if (!connected)
            throw new IllegalStateException("GoogleApiClient is not connected");
        return player;
    }

    public static class Builder {
        private String accountName;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(accountName == null
                    ? new Player(DEFAULT_PLAYER_ID, DEFAULT_PLAYER_NAME) : new Player(accountName, accountName));
            client.connectionCallbacks.addAll(connectionCallbacks);
            client.failedListeners.addAll(failedListeners);
            return client;
        }
    }
}
