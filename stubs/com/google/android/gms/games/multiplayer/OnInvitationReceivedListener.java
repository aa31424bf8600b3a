// Stand-in for Play Games' invitation listener: told by the in-process relay (RealTimeMultiplayer)
// when the player gets an invitation and when it goes (accepted or withdrawn).
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
