// Stand-in for Play Games' RealTimeMessageReceivedListener: gets the messages the in-process relay
// (RealTimeMultiplayer) delivers to its participant.
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
