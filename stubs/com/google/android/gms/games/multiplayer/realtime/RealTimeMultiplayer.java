// Stand-in for Play Games' real-time multiplayer: an in-process relay between the clients of this
// process, two players a room. Auto-match pairs two create calls without invitees for the same
// variant (the first waits); a create with invitees gives each an Invitation (OnInvitationReceivedListener,
// loadInvitations, the connection hint) and waits for a join with it. Once both are in, each side
// gets onRoomCreated (create) or onJoinedRoom (join), onConnectedToRoom, onPeersConnected and
// onRoomConnected. Messages go to the other participant's listener; a reliable one then answers the
// sender with status 0, 7001 when the recipient has left, or 7004 when the sender is not in the
// room. leave tells the peer onPeerLeft. All callbacks come on the main looper. Participant ids are
// "p_" + player id.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayer {

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    public static final String ACTION_SELECT_OPPONENTS = "standin.games.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "standin.games.WAITING_ROOM";
    public static final String EXTRA_ROOM_ID = "room_id";
    private static final int STATUS_MESSAGE_SEND_FAILED = 7001, STATUS_ROOM_NOT_JOINED = 7004;

    private final List<Room> rooms = new ArrayList<>();
    // Pending invitations and invitation listeners, by invited player id.
    private final Map<String, ArrayList<Invitation>> invitations = new HashMap<>();
    private final Map<String, OnInvitationReceivedListener> invitationListeners = new HashMap<>();
    private int lastRoom;
    private int lastToken;

    /**
     * Rooms here take two players at most, where the real service allows larger rooms. Auto-match
     * only joins a waiting room of the same variant held by another player.
     */
    public synchronized void create(GoogleApiClient client, RoomConfig config) {
        Player player = client.getPlayer();
        boolean autoMatch = config.invitees.isEmpty();
        if (autoMatch)
            for (Room room : rooms)
                if (room.autoMatch && room.participants.size() == 1 && room.variant == config.variant
                        && !room.participants.get(0).getPlayer().getPlayerId().equals(player.getPlayerId())) {
                    enter(room, player, config);
                    return;
                }
        Room room = new Room("room" + ++lastRoom, config.variant, autoMatch);
        rooms.add(room);
        enter(room, player, config);
        for (String invitee : config.invitees) {
            final Invitation invitation = new Invitation(room.getRoomId(), config.variant);
            invitationsOf(invitee).add(invitation);
            final OnInvitationReceivedListener listener = invitationListeners.get(invitee);
            if (listener != null)
                post(() -> listener.onInvitationReceived(invitation));
        }
    }

    public synchronized void join(GoogleApiClient client, final RoomConfig config) {
        Player player = client.getPlayer();
        withdraw(config.invitationId);
        Room room = find(config.invitationId);
        if (room == null || room.participants.size() != 1)
            post(() -> config.updateListener.onJoinedRoom(STATUS_ROOM_NOT_JOINED, null));
        else
            enter(room, player, config);
    }

    public synchronized void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        final String participantId = "p_" + client.getPlayer().getPlayerId();
        final Room room = find(roomId);
        int seat = room == null ? -1 : room.seatOf(participantId);
        if (seat >= 0 && room.configs.get(seat) != null) {
            room.configs.set(seat, null);
            if (room.participants.size() == 1)
                withdraw(roomId);
            boolean open = false;
            for (final RoomConfig peer : room.configs)
                if (peer != null) {
                    open = true;
                    if (peer.statusListener != null)
                        post(() -> peer.statusListener.onPeerLeft(room, Collections.singletonList(participantId)));
                }
            if (!open)
                rooms.remove(room);
        }
        post(() -> listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId));
    }

    /**
     * The status is decided at once from the relay's own rooms. The recipient's message is posted
     * before the sender's callback, so the recipient's listener runs first.
     */
    public synchronized int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback,
                                                byte[] messageData, String roomId, final String recipientParticipantId) {
        final int token = ++lastToken;
        Room room = find(roomId);
        int seat = room == null ? -1 : room.seatOf("p_" + client.getPlayer().getPlayerId());
        final int status = seat < 0 || room.configs.get(seat) == null ? STATUS_ROOM_NOT_JOINED
                : deliver(client, messageData, roomId, recipientParticipantId) ? GamesStatusCodes.STATUS_OK : STATUS_MESSAGE_SEND_FAILED;
        if (callback != null)
            post(() -> callback.onRealTimeMessageSent(status, token, recipientParticipantId));
        return token;
    }

    /**
     * Unlike the real method, this returns no status. A message is never dropped while the
     * recipient is still in the room.
     */
    public synchronized void sendUnreliableMessage(GoogleApiClient client, byte[] messageData, String roomId,
                                                   String recipientParticipantId) {
        deliver(client, messageData, roomId, recipientParticipantId);
    }

    /**
     * minPlayers, maxPlayers and allowAutomatch are ignored. The Intent carries only its action,
     * for a test to answer.
     */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch) {
        return new Intent(ACTION_SELECT_OPPONENTS);
    }

    /**
     * minParticipantsToStart is ignored, and the Intent carries only the room id.
     */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent(ACTION_WAITING_ROOM).putExtra(EXTRA_ROOM_ID, room.getRoomId());
    }

    // For Invitations and GoogleApiClient: the player's pending invitations, oldest first.
    public synchronized ArrayList<Invitation> invitationsFor(String playerId) {
        return new ArrayList<>(invitationsOf(playerId));
    }

    // For Invitations: the player's invitation listener (null: none).
    public synchronized void setInvitationListener(String playerId, OnInvitationReceivedListener listener) {
        if (listener == null)
            invitationListeners.remove(playerId);
        else
            invitationListeners.put(playerId, listener);
    }

    // For tests: forgets all rooms, invitations and invitation listeners.
    public synchronized void reset() {
        rooms.clear();
        invitations.clear();
        invitationListeners.clear();
    }

    /**
     * No room callback reaches the first player until the second enters, and then both sides get
     * theirs together. The real service tells the creator onRoomCreated as soon as the room
     * exists.
     */
    private void enter(final Room room, Player player, RoomConfig config) {
        room.participants.add(new Participant("p_" + player.getPlayerId(), player));
        room.configs.add(config);
        if (room.participants.size() < 2)
            return;
        for (int i = 0; i < 2; i++) {
            final RoomConfig side = room.configs.get(i);
            final List<String> peers = Collections.singletonList(room.participants.get(1 - i).getParticipantId());
            post(() -> {
                if (side.invitationId == null)
                    side.updateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
                else
                    side.updateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
                if (side.statusListener != null) {
                    side.statusListener.onConnectedToRoom(room);
                    side.statusListener.onPeersConnected(room, peers);
                }
                side.updateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
            });
        }
    }

    private boolean deliver(GoogleApiClient client, byte[] messageData, String roomId, String recipientParticipantId) {
        Room room = find(roomId);
        int seat = room == null ? -1 : room.seatOf(recipientParticipantId);
        final RoomConfig recipient = seat < 0 ? null : room.configs.get(seat);
        if (recipient == null)
            return false;
        final RealTimeMessage message = new RealTimeMessage("p_" + client.getPlayer().getPlayerId(), messageData.clone());
        if (recipient.messageListener != null)
            post(() -> recipient.messageListener.onRealTimeMessageReceived(message));
        return true;
    }

    // Removes the invitation from its invited players and tells their listeners.
    private void withdraw(final String invitationId) {
        for (Map.Entry<String, ArrayList<Invitation>> entry : invitations.entrySet())
            for (Invitation invitation : new ArrayList<>(entry.getValue()))
                if (invitation.getInvitationId().equals(invitationId)) {
                    entry.getValue().remove(invitation);
                    final OnInvitationReceivedListener listener = invitationListeners.get(entry.getKey());
                    if (listener != null)
                        post(() -> listener.onInvitationRemoved(invitationId));
                }
    }

    private ArrayList<Invitation> invitationsOf(String playerId) {
        return invitations.computeIfAbsent(playerId, id -> new ArrayList<>());
    }

    private Room find(String roomId) {
        for (Room room : rooms)
            if (room.getRoomId().equals(roomId))
                return room;
        return null;
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
