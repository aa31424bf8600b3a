// Stand-in for Play Games' Invitations: the player's pending invitations, kept by the in-process
// relay (RealTimeMultiplayer). The inbox is the stand-in's own Intent listing them under
// EXTRA_INVITATIONS; a test returns the chosen one under Multiplayer.EXTRA_INVITATION.
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Collection;

/**
 * InvitationBuffer here is a plain copied list with no release method. Changes to it do not reach
 * the relay's pending invitations.
 */
public class Invitations {
    public static final String ACTION_INBOX = "standin.games.INVITATION_INBOX";
    public static final String EXTRA_INVITATIONS = "invitations";

    public static class LoadInvitationsResult {
        private final InvitationBuffer invitations;

        LoadInvitationsResult(InvitationBuffer invitations) {
            this.invitations = invitations;
        }

        public InvitationBuffer getInvitations() {
            return invitations;
        }
    }

    public static class InvitationBuffer extends ArrayList<Invitation> {
        InvitationBuffer(Collection<Invitation> invitations) {
            super(invitations);
        }

        public int getCount() {
            return size();
        }
    }

    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        Games.RealTimeMultiplayer.setInvitationListener(client.getPlayer().getPlayerId(), listener);
    }

    public void unregisterInvitationListener(GoogleApiClient client) {
        Games.RealTimeMultiplayer.setInvitationListener(client.getPlayer().getPlayerId(), null);
    }

    /**
     * The invitations are read when this is called, not when the callback runs.
     */
    public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
        return new PendingResult<>(new LoadInvitationsResult(
                new InvitationBuffer(Games.RealTimeMultiplayer.invitationsFor(client.getPlayer().getPlayerId()))));
    }

    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent(ACTION_INBOX).putParcelableArrayListExtra(EXTRA_INVITATIONS,
                Games.RealTimeMultiplayer.invitationsFor(client.getPlayer().getPlayerId()));
    }
}
