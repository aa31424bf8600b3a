/*
 * Drives whole online matches, with the test itself acting as the opponent "rival" on a second API
 * client. The class registers as the rival's room and message listener, so oppRoom holds the room
 * the rival is in and oppGot collects every message the app sends it. randomMatch signs in,
 * chooses a mode, makes the rival wait in an auto-match room, and opens the game screen through
 * enterGame. Moves then alternate between taps on the app's board and reliable messages from the
 * rival. Stored points are read by the stored helper and cleared with forget, so the pushed helper
 * can wait for the value the app writes when it leaves the match.
 */
package inc.elevati.xtremetris.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.gui.MenuTest;
import inc.elevati.xtremetris.utilities.UtilityData;

/** Online menu and matches; the test plays the opponent "rival" through the relay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest extends AppTest implements RoomUpdateListener, RealTimeMessageReceivedListener {
    /**
     * The app's activity and its controller; signIn sets both, and some tests recreate or destroy
     * through mainLife.
     */
    private MainActivity main;
    private ActivityController<MainActivity> mainLife;
    /**
     * The rival's client; it exists only after rival() has been called.
     */
    private GoogleApiClient opp;
    /**
     * Set by onRoomCreated or onJoinedRoom; move, ready and the leave call need it to address the
     * rival's room.
     */
    private Room oppRoom;
    /**
     * The game screen's controller, kept so tests can pause and resume the running match.
     */
    private ActivityController<OnlineScreen> screenLife;
    /**
     * Every payload the app has sent to the rival, in arrival order; the last element is the most
     * recent move or ready byte.
     */
    private final List<byte[]> oppGot = new ArrayList<>();
    /** A 4x4 stage: the app's player "p_player1" (X) moves first; lines: X 3+1 and 3+1 points, O 3+1 and 3. */
    private static final int[][] X_MOVES = {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {0, 1}, {1, 1}, {2, 1}, {3, 1}};
    /**
     * O fills rows 3 and 2, ending with {3, 2} and then {2, 2}. Together with X_MOVES this covers
     * all 16 cells, so eight moves each fill the 4x4 board.
     */
    private static final int[][] O_MOVES = {{0, 3}, {1, 3}, {2, 3}, {3, 3}, {0, 2}, {1, 2}, {3, 2}, {2, 2}};

    /**
     * Both room callbacks record the room, so the rival's room is known whether it created the
     * room or joined by invitation.
     */
    public void onRoomCreated(int status, Room room) { oppRoom = room; }
    public void onJoinedRoom(int status, Room room) { oppRoom = room; }
    public void onLeftRoom(int status, String roomId) { }
    public void onRoomConnected(int status, Room room) { }
    /**
     * Only the payload bytes are kept; the sender is not recorded.
     */
    public void onRealTimeMessageReceived(RealTimeMessage message) { oppGot.add(message.getMessageData()); }

    /** Starts the app and, if asked, answers the sign-in screen with OK. */
    private void signIn() {
        mainLife = launch();
        main = mainLife.get();
        // Without a pending sign-in screen there is nothing to answer, and the app is left as it
        // is.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        if (signIn != null)
            shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
    }

    private void openMenu(int mode) {
        main.findViewById(R.id.bn_on).performClick();
        // The 100 ms pauses let the online fragment appear and the spinner's selection reach the
        // app.
        idleFor(100);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(mode - 1);
        idleFor(100);
    }

    private void rival() {
        opp = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).setAccountName("rival").build();
        // The rival account is marked as signed in before connect, so its client connects without
        // a sign-in screen.
        GoogleApiClient.setSignedIn("rival", true);
        opp.connect();
        idle();
    }

    private RoomConfig.Builder oppConfig(int mode) {
        // The mode is the room variant, and matching uses it: the rival and the app must use the
        // same mode to meet. The test object is both the room listener and the message listener.
        return RoomConfig.builder(this).setVariant(mode).setMessageReceivedListener(this);
    }

    /** Answers the waiting room with OK and starts the game screen from the Intent the app started. */
    private OnlineScreen enterGame() {
        // The app first starts the waiting room for a result. Answering RESULT_OK lets it start
        // the game screen, which appears after 400 ms of scheduled work.
        Intent waiting = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RealTimeMultiplayer.ACTION_WAITING_ROOM, waiting.getAction());
        shadowOf(main).receiveResult(waiting, Activity.RESULT_OK, null);
        idleFor(400);
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(OnlineScreen.class.getName(), game.getComponent().getClassName());
        // setup() runs the screen through create, start and resume. The method then waits until
        // the opponent's name reads "rival", which shows that the room data has reached the
        // screen.
        screenLife = Robolectric.buildActivity(OnlineScreen.class, game).setup();
        OnlineScreen screen = screenLife.get();
        waitUntil(() -> "rival".equals(text(screen.findViewById(R.id.name2))));
        return screen;
    }

    private OnlineScreen randomMatch(int mode) {
        signIn();
        openMenu(mode);
        rival();
        // The rival creates its auto-match room before the app presses the random button, so the
        // app finds it waiting in the same mode.
        Games.RealTimeMultiplayer.create(opp, oppConfig(mode).build());
        main.findViewById(R.id.bn_rnd).performClick();
        idle();
        return enterGame();
    }

    private static View cell(Activity screen, int[] rc) {
        // rc[0] picks the letter a..h and rc[1] the number, giving ids such as b_3. getIdentifier
        // returns 0 for a name that does not exist, and findViewById then returns null.
        return screen.findViewById(screen.getResources().getIdentifier("abcdefgh".charAt(rc[0]) + "_" + rc[1], "id", screen.getPackageName()));
    }

    private static int boardSize(Activity screen) {
        int n = 0;
        // Counts a_0, a_1, and so on until a cell is missing, with at most 8; a 5x5 board stops at
        // a_5, giving 5.
        while (n < 8 && cell(screen, new int[]{0, n}) != null)
            n++;
        return n;
    }

    /** One move: the app's player taps its board (the rival gets it), or the rival sends one. */
    private void move(OnlineScreen screen, boolean mine, int[] rc) {
        // The move goes on the wire as two bytes, row then column; the values 0..7 fit in a byte
        // unchanged.
        byte[] message = {(byte) rc[0], (byte) rc[1]};
        if (mine) {
            // Only the player whose turn it is can tap. After the tap, the newest payload the
            // rival got must be exactly these two bytes.
            assertTrue(cell(screen, rc).isClickable());
            cell(screen, rc).performClick();
            idle();
            assertArrayEquals(message, oppGot.get(oppGot.size() - 1));
        } else {
            // The rival sends to the participant id "p_player1", which the app's player has in the
            // room.
            Games.RealTimeMultiplayer.sendReliableMessage(opp, null, message, oppRoom.getRoomId(), "p_player1");
            idle();
        }
        // Either way, the cell must now show a mark.
        assertNotNull(((ImageButton) cell(screen, rc)).getDrawable());
    }

    private void play(OnlineScreen screen, boolean mineFirst, int[][] mine, int[][] theirs) {
        for (int i = 0; i < mine.length * 2; i++) {
            // The app's player moves on even turns when it moves first, otherwise on odd turns.
            // i/2 picks the next entry of that side's array; for example, with mineFirst false,
            // turn 0 plays theirs[0] and turn 1 plays mine[0]. theirs must be at least as long as
            // mine.
            boolean me = (i % 2 == 0) == mineFirst;
            move(screen, me, (me ? mine : theirs)[i / 2]);
        }
    }

    private void ready() {
        // Sends the one byte 99, the same payload the app sends after bn_new, so the app sees that
        // the rival is ready for the next stage.
        Games.RealTimeMultiplayer.sendUnreliableMessage(opp, new byte[]{99}, oppRoom.getRoomId(), "p_player1");
        idle();
    }

    private static String text(View view) {
        // Returns null for a missing view, so waits that compare text do not throw before the view
        // exists.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** The app's player's points in the database. */
    private static Object stored() {
        // The array lets the anonymous listener hand the snapshot back. idle() lets the single
        // read finish, and an absent entry leaves null.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("playerId").child("player1").child("points")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
                    public void onCancelled(DatabaseError error) { }
                });
        idle();
        return value[0];
    }

    /** Clears the app's player's entry, so that pushed() can wait for the next push. */
    private static void forget() {
        FirebaseDatabase.getInstance().getReference("playerId").child("player1").setValue(null);
    }

    /** Waits for the points the app pushes after leaving a match (500 ms after, on its own thread). */
    private static long pushed() {
        // Waits until a value exists again after forget(), then reads it once more, since
        // waitUntil does not return the value it saw.
        waitUntil(() -> stored() != null);
        return (Long) stored();
    }

    private static void assertBlinking(View notif) {
        assertEquals(View.VISIBLE, notif.getVisibility());
        // A view set to VISIBLE with an animation attached counts as blinking.
        assertNotNull(notif.getAnimation());
    }

    /** The online menu's mode choice, rules, match-up help, and its signed-out and no-network errors. */
    @Test
    public void onlineMenu() {
        main = launch().get();
        // The sign-in Intent is kept but not answered yet, so the first part of the test runs
        // signed out.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        main.findViewById(R.id.bn_on).performClick();
        idleFor(100);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container_fragment) instanceof OnlineMenu);
        Spinner spinner = main.findViewById(R.id.spinner);
        assertEquals(8, spinner.getCount());
        // Goes from position 7 down to 0, so each selection differs from the previous one; mode
        // pos+1 must become the match option.
        for (int pos = 7; pos >= 0; pos--) {
            spinner.setSelection(pos);
            idleFor(100);
            assertEquals(pos + 1, UtilityData.getMatchOption());
        }
        main.findViewById(R.id.fake_bn_rules).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_rules_1));
        main.findViewById(R.id.online_instr_matchup).performClick();
        assertEquals(main.getString(R.string.inst_online_matchup), dialogText(R.id.dialog_info));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        int[] signedOnly = {R.id.bn_rnd, R.id.bn_friend, R.id.bn_inv};
        // Each of the three buttons adds exactly one toast, with the not-signed-in text, and none
        // of them starts an activity.
        for (int i = 0; i < 3; i++) {
            main.findViewById(signedOnly[i]).performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(main.getString(R.string.err_notsigned), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        idle();
        // Once signed in, removing the active network makes the random button report a network
        // error instead of starting the waiting room.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.findViewById(R.id.bn_rnd).performClick();
        idle();
        assertEquals(main.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** A random match in mode 4 (4x4, two stages) played to the end, its points stored. */
    @Test
    public void randomMatchPlayedToTheEnd() {
        OnlineScreen screen = randomMatch(4);
        assertEquals(4, boardSize(screen));
        int[][] x = X_MOVES, o = O_MOVES;
        // Stage 1: the app's X moves first. The full board scores 8 to 7, so the app leads by one
        // stage.
        play(screen, true, x, o);
        assertEquals(screen.getString(R.string.end_stage) + " (1/2)", dialogText(R.id.TV_title));
        assertEquals("Player One " + screen.getString(R.string.end_wins) + " 8-7", dialogText(R.id.TV_winner));
        assertEquals("1-0", dialogText(R.id.TV_leader_tot));

        // After bn_new, the app's ready byte reaches the rival, but the dialog stays open until
        // the rival answers with ready().
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_new).performClick();
        idle();
        assertArrayEquals(new byte[]{99}, oppGot.get(oppGot.size() - 1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ready();
        // Stage 2 starts with the rival's turn, so the app's cells stop being clickable. Clearing
        // the stored points now lets pushed() catch the final push.
        waitUntil(() -> !cell(screen, x[0]).isClickable());
        forget();
        play(screen, false, x, o);

        assertEquals(screen.getString(R.string.end_game), dialogText(R.id.TV_title));
        assertEquals("Player One " + screen.getString(R.string.end_won), dialogText(R.id.TV_leader));
        // The totals are both stages added together, 8+8 against 7+7. The match is worth +11, so
        // 1000 becomes 1011.
        assertEquals("(16)", dialogText(R.id.TV_left_points));
        assertEquals("(14)", dialogText(R.id.TV_rigt_points));
        assertEquals("+11", dialogText(R.id.tv_end_score));
        assertEquals(1011L, pushed());
    }

    /** Leaving the app mid-match and coming back: the match points stay, the stored points come back once. */
    @Test
    public void pauseAndResumeMidMatch() {
        OnlineScreen screen = randomMatch(4);
        int[][] x = X_MOVES, o = O_MOVES;
        // Four moves each, then a pause and resume of the screen; the remaining four each must
        // still finish stage 1.
        play(screen, true, Arrays.copyOf(x, 4), Arrays.copyOf(o, 4));
        screenLife.pause().resume();
        idle();
        play(screen, true, Arrays.copyOfRange(x, 4, 8), Arrays.copyOfRange(o, 4, 8));
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_new).performClick();
        idle();
        ready();
        waitUntil(() -> !cell(screen, x[0]).isClickable());
        play(screen, false, Arrays.copyOf(x, 3), Arrays.copyOf(o, 3));
        // The rival's fourth O completes row 3, which puts the app behind in the middle of stage 2
        // when the screen is paused.
        move(screen, false, o[3]);
        screenLife.pause(); // 9 to 11 behind: -6, but the floor keeps 1000
        assertEquals(1000L, stored());
        screenLife.resume();
        idle();
        assertEquals(1000L, stored());
        // After the stored value has been checked twice, it is cleared so the final push can be
        // seen.
        forget();
        move(screen, true, x[3]);
        play(screen, false, Arrays.copyOfRange(x, 4, 8), Arrays.copyOfRange(o, 4, 8));
        assertEquals("(16)", dialogText(R.id.TV_left_points));
        assertEquals("(14)", dialogText(R.id.TV_rigt_points));
        assertEquals("+11", dialogText(R.id.tv_end_score));
        assertEquals(1011L, pushed());
        // Once the match has ended, another pause and resume must leave the stored 1011 unchanged.
        screenLife.pause().resume();
        idle();
        assertEquals(1011L, stored());
    }

    /** The turn timer counts down and moves for the player on time-out; a lost network ends the match. */
    @Test
    public void timeOutAndLostConnection() {
        OnlineScreen screen = randomMatch(5);
        assertEquals(5, boardSize(screen));
        // After 6 s without a move, the app's countdown is showing, with 1 to 4 seconds left, and
        // nothing has been sent yet.
        idleFor(6000);
        TextView count = screen.findViewById(R.id.count_1);
        assertEquals(View.VISIBLE, count.getVisibility());
        int seconds = Integer.parseInt(text(count));
        assertTrue(seconds > 0 && seconds <= 4);
        assertTrue(oppGot.isEmpty());
        // By 10 s the app has moved once for its player; the cell named in that payload must now
        // hold a mark.
        idleFor(4000);
        assertEquals(1, oppGot.size());
        byte[] auto = oppGot.get(0);
        assertNotNull(((ImageButton) cell(screen, new int[]{auto[0], auto[1]})).getDrawable());

        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        forget();
        // With the network gone, 25 s of scheduled work end the match as connection lost, and the
        // stored points stay at 1000.
        idleFor(25000);
        assertEquals(screen.getString(R.string.end_conn_lost), dialogText(R.id.TV_title));
        assertEquals(1000L, pushed());
    }

    /** The opponent leaving during the player's turn ends the match once the player has moved. */
    @Test
    public void opponentLeaving() {
        OnlineScreen screen = randomMatch(6);
        forget();
        // The rival leaves while it is the app's turn; the end dialog appears only after the app's
        // player taps a cell.
        Games.RealTimeMultiplayer.leave(opp, this, oppRoom.getRoomId());
        idle();
        cell(screen, new int[]{2, 2}).performClick();
        waitUntil(() -> screen.getString(R.string.end_opp_left).equals(dialogText(R.id.TV_title)));
        // Winning because the opponent left is worth +10, so the stored points become 1010.
        assertEquals("+10", dialogText(R.id.tv_end_score));
        assertEquals(1010L, pushed());
    }

    /** A friend chosen in the picker gets the invitation to the inviter's mode and plays. */
    @Test
    public void friendMatch() {
        signIn();
        openMenu(6);
        main.findViewById(R.id.bn_friend).performClick();
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RealTimeMultiplayer.ACTION_SELECT_OPPONENTS, pick.getAction());
        rival();
        // The rival must already be connected when the picker answers, so the invitation can reach
        // it.
        ArrayList<String> ids = new ArrayList<>(List.of("rival"));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids));
        idle();
        List<Invitation> invitations = new ArrayList<>();
        // The rival reads its invitations; the first one must carry the inviter's mode, 6.
        Games.Invitations.loadInvitations(opp).setResultCallback(result -> invitations.addAll(result.getInvitations()));
        idle();
        Invitation invitation = invitations.get(0);
        assertEquals(6, invitation.getVariant());
        Games.RealTimeMultiplayer.join(opp, oppConfig(6).setInvitationIdToAccept(invitation.getInvitationId()).build());
        idle();
        OnlineScreen screen = enterGame();
        assertEquals(6, boardSize(screen));
        // One move each on the 6x6 board is enough; the friend-match achievement is unlocked for
        // player1.
        play(screen, true, new int[][]{{0, 0}}, new int[][]{{5, 5}});
        assertTrue(Games.Achievements.isUnlocked("player1", screen.getString(R.string.achievement_friend)));
    }

    /** An invitation blinks in the menus, stays counted when the inbox is closed, and is accepted there. */
    @Test
    public void invitationAcceptedFromInbox() {
        signIn();
        rival();
        // The rival creates a mode-7 room that invites player1, which reaches the signed-in app as
        // an invitation.
        Games.RealTimeMultiplayer.create(opp, oppConfig(7).addPlayersToInvite(new ArrayList<>(List.of("player1"))).build());
        idle();
        assertBlinking(main.findViewById(R.id.iv_notif));
        main.findViewById(R.id.bn_on).performClick();
        idleFor(100);
        assertBlinking(main.findViewById(R.id.iv_notif));

        main.findViewById(R.id.bn_inv).performClick();
        Intent inbox = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Invitations.ACTION_INBOX, inbox.getAction());
        // A cancelled inbox must leave the notification blinking.
        shadowOf(main).receiveResult(inbox, Activity.RESULT_CANCELED, null);
        idle();
        assertBlinking(main.findViewById(R.id.iv_notif));

        main.findViewById(R.id.bn_inv).performClick();
        inbox = shadowOf(main).getNextStartedActivityForResult().intent;
        // The inbox Intent carries the pending invitations; returning one of them as the result
        // makes the app join its room.
        Invitation invitation = inbox.<Invitation>getParcelableArrayListExtra(Invitations.EXTRA_INVITATIONS).get(0);
        shadowOf(main).receiveResult(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        idle();
        assertEquals(7, boardSize(enterGame()));
    }

    /** The menu recreated from its saved state (as on rotation) still shows an invitation. */
    @Test
    public void recreatedMenuShowsInvitations() {
        signIn();
        // recreate() replaces the activity as on rotation, so the invitation is sent only after
        // the new instance exists.
        main = mainLife.recreate().get();
        idle();
        rival();
        Games.RealTimeMultiplayer.create(opp, oppConfig(7).addPlayersToInvite(new ArrayList<>(List.of("player1"))).build());
        idle();
        assertBlinking(main.findViewById(R.id.iv_notif));
    }

    /** Back from the leaderboard, only the new menu hears the client; it takes the invitation found at sign-in. */
    @Test
    public void menuBackFromLeaderboardTakesInvitationAtSignIn() {
        signIn();
        main.findViewById(R.id.bn_on).performClick();
        idle();
        ActivityController<Leaderboard> board = Robolectric.buildActivity(Leaderboard.class, LeaderboardTest.clickLeaderboard(main)).setup();
        // Opening the leaderboard finishes the menu, which is then destroyed, so only the
        // MainActivity started by back can still react to the client.
        waitUntil(main::isFinishing);
        mainLife.pause().stop().destroy();
        board.get().onBackPressed();
        main = Robolectric.buildActivity(MainActivity.class, LeaderboardTest.started(main, MainActivity.class)).setup().get();
        idle();
        // Signing out before the rival invites in mode 8 means the invitation can only reach the
        // app at the next sign-in.
        main.findViewById(R.id.sign_out_button).performClick();
        rival();
        Games.RealTimeMultiplayer.create(opp, oppConfig(8).addPlayersToInvite(new ArrayList<>(List.of("player1"))).build());
        idle();
        main.findViewById(R.id.sign_in_button).performClick();
        idle();
        // Answering the sign-in screen hands over the waiting invitation, and the app goes
        // straight to its waiting room.
        MenuTest.answerSignIn(main, Activity.RESULT_OK);
        assertEquals(8, boardSize(enterGame()));
    }

    /** An invitation waiting at sign-in comes in the connection hint and is accepted. */
    @Test
    public void invitationAcceptedFromConnectionHint() {
        rival();
        // The invitation exists before the app is even launched, so sign-in already delivers it.
        Games.RealTimeMultiplayer.create(opp, oppConfig(8).addPlayersToInvite(new ArrayList<>(List.of("player1"))).build());
        signIn();
        // The app opens the online menu by itself because an invitation came with sign-in.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container_fragment) instanceof OnlineMenu);
        assertEquals(8, boardSize(enterGame()));
    }

    /** OnlineReferee: stages and their board sizes in modes 1, 2 and 3 (modes 4..8: randomMatchPlayedToTheEnd). */
    @Test
    public void stagesPerMode() {
        // Board sizes per stage for modes 1 to 3; mode 2, for example, has six stages: 4, 4, 6, 6,
        // 8 and 8.
        int[][] sizes = {{5, 5, 6, 6}, {4, 4, 6, 6, 8, 8}, {5, 5, 7, 7}};
        for (int mode = 1; mode <= 3; mode++) {
            OnlineScreen screen = randomMatch(mode);
            OnlineReferee ref = ((UtilityData) screen.getApplication()).ref;
            int stages = sizes[mode - 1].length;
            forget();
            for (int stage = 1; stage <= stages; stage++) {
                assertEquals(sizes[mode - 1][stage - 1], boardSize(screen));
                // The next move then ends the stage. When ball1 is visible it is the app's player
                // who moves, otherwise the rival does.
                ref.endStage = true; // as when the board is full
                move(screen, screen.findViewById(R.id.ball1).getVisibility() == View.VISIBLE, new int[]{0, 0});
                // After the last stage the end-game dialog appears instead, so there is no ready
                // or new step.
                if (stage == stages)
                    break;
                assertEquals(screen.getString(R.string.end_stage) + " (" + stage + "/" + stages + ")", dialogText(R.id.TV_title));
                // The rival's ready is sent before bn_new here; both orders lead to the next
                // stage.
                ready();
                ShadowDialog.getLatestDialog().findViewById(R.id.bn_new).performClick();
                idleFor(100);
            }
            assertEquals(screen.getString(R.string.end_game), dialogText(R.id.TV_title));
            // Stages decided by force like this leave the points at 1000 in every mode.
            assertEquals(1000L, pushed());
        }
    }

    /** OnlineReferee.calculateScore: points won or lost as the match is left, pushed to the database. */
    @Test
    public void pointsWonOrLost() {
        OnlineScreen screen = randomMatch(4);
        OnlineReferee ref = ((UtilityData) screen.getApplication()).ref;
        // The timers are stopped, so no turn time-out interferes with the direct calls to
        // leaveRoom.
        ref.resetTimers();
        int[][] cases = { // me and opponent disconnected (1), totals, points, expected
                {0, 0, 2, 1, 35, 40, 13}, {0, 0, 1, 2, 10, 30, -14}, {0, 0, 1, 2, 30, 10, -5},
                {0, 0, 1, 1, 25, 20, 12}, {0, 0, 1, 1, 20, 25, -8}, {0, 0, 1, 1, 20, 20, 0},
                {1, 0, 2, 0, 10, 21, -11}, {1, 0, 0, 2, 21, 10, 0},
                {0, 1, 0, 2, 21, 10, 12}, {0, 1, 2, 0, 10, 21, 0}};
        // Each case sets the stage totals, the match points and a starting 2000, then leaves. For
        // example, {0, 0, 2, 1, 35, 40, 13}: nobody disconnected, stages 2-1, points 35 to 40,
        // which gives +13 and 2013 stored. {1, 0, 2, 0, 10, 21, -11}: the app's player
        // disconnected, which gives -11 and 1989.
        for (int[] c : cases) {
            Controller.tot1 = c[2];
            Controller.tot2 = c[3];
            ref.pt1 = c[4];
            ref.pt2 = c[5];
            MainActivity.points = 2000;
            // Clearing the entry before every case makes pushed() wait for that case's own push,
            // not the previous one.
            forget();
            ref.leaveRoom(c[0] == 1, c[1] == 1);
            assertEquals(c[6], ref.points);
            assertEquals(2000L + c[6], pushed());
        }
    }
}
