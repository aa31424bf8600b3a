// Stand-in for Play Games' Room: a two-player room of the in-process relay (RealTimeMultiplayer).
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String roomId;
    final int variant;
    final boolean autoMatch;
    // In order of entry; configs holds each participant's RoomConfig, null once it has left.
    final ArrayList<Participant> participants = new ArrayList<>();
    final ArrayList<RoomConfig> configs = new ArrayList<>();

    Room(String roomId, int variant, boolean autoMatch) {
        this.roomId = roomId;
        this.variant = variant;
        this.autoMatch = autoMatch;
    }

    public String getRoomId() {
        return roomId;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public String getParticipantId(String playerId) {
        for (Participant participant : participants)
            if (participant.getPlayer().getPlayerId().equals(playerId))
                return participant.getParticipantId();
        return null;
    }

    // The participant's index, or -1.
    int seatOf(String participantId) {
        for (int i = 0; i < participants.size(); i++)
            if (participants.get(i).getParticipantId().equals(participantId))
                return i;
        return -1;
    }
}
