/*
 * Tests the Leaderboard screen against the shared Firebase database. addPlayer seeds entries under
 * playerId, and clickLeaderboard opens the screen from the online menu. rows reads the list back
 * as plain strings, and childListeners counts the database's live listeners so a test can show
 * that a closed leaderboard has detached. The started and clickLeaderboard helpers are
 * package-visible because OnlineTest reuses them to move between MainActivity and Leaderboard.
 */
package inc.elevati.xtremetris.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.gui.MenuTest;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends AppTest {

    /**
     * Writes the name and the points as two separate children of playerId/<id>, the same shape the
     * leaderboard reads and MenuTest.stored looks up by path.
     */
    private static void addPlayer(String id, String name, long points) {
        DatabaseReference player = FirebaseDatabase.getInstance().getReference("playerId").child(id);
        player.child("name").setValue(name);
        player.child("points").setValue(points);
    }

    /** The next activity the app started for the class, skipping others. */
    static Intent started(MainActivity from, Class<?> cl) {
        // Each call to getNextStartedActivity removes that Intent from the shadow's queue. Intents
        // for other classes are therefore skipped and lost, and null is returned once the queue is
        // empty.
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cl.getName()))
                return intent;
        return null;
    }

    static Intent clickLeaderboard(MainActivity main) {
        main.findViewById(R.id.fake_bn_leader).performClick();
        // Runs 400 ms of scheduled work so the click's handling can start the activity. The result
        // is null when no Leaderboard was started, which is what the no-database test expects.
        idleFor(400);
        return started(main, Leaderboard.class);
    }

    /** How many child listeners the database has. */
    private static int childListeners() throws Exception {
        // The static watchers list on Query is reached by reflection; get(null) works only because
        // the field is static, and its size is compared before and after the screen's life.
        Field watchers = Query.class.getDeclaredField("watchers");
        watchers.setAccessible(true);
        return ((List<?>) watchers.get(null)).size();
    }

    /** The rows as shown: "index name points", with " *" on the highlighted one. */
    private static List<String> rows(Leaderboard board) {
        ListView list = board.findViewById(R.id.list_leaderboard);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // The previous row is passed back as convertView, as ListView recycling does, so the
        // adapter's reuse path is exercised too.
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, list);
            rows.add(((TextView) row.findViewById(R.id.tv_row_index)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_row_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_row_points)).getText()
                    + (((ColorDrawable) row.getBackground()).getAlpha() != 0 ? " *" : ""));
        }
        return rows;
    }

    /**
     * From the online menu the leaderboard lists the players highest first, numbered, the own
     * row highlighted; back returns to the online page, and the closed screen no longer listens to
     * the database; a player outside the top 100 gets the last row.
     */
    @Test
    public void leaderboardRanksPlayers() throws Exception {
        // signedIn() leaves the app's own player at 1000 points; it is listed between Ann at 1200
        // and Bob at 800 and is the only row with a star.
        MainActivity main = MenuTest.signedIn();
        addPlayer("p2", "Ann", 1200);
        addPlayer("p3", "Bob", 800);
        main.findViewById(R.id.bn_on).performClick();
        idle();

        // The listener count is taken before the leaderboard opens, so the equality after destroy
        // shows its query was removed.
        int listeners = childListeners();
        ActivityController<Leaderboard> boardLife = Robolectric.buildActivity(Leaderboard.class, clickLeaderboard(main)).setup();
        Leaderboard board = boardLife.get();
        idle();
        // A loading dialog is shown while the data loads; after idle it must be closed.
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("1) Ann 1200", "2) Player One 1000 *", "3) Bob 800"), rows(board));
        // The separate last row stays GONE while the own player is already inside the list.
        assertEquals(View.GONE, board.findViewById(R.id.row_container_last).getVisibility());

        board.onBackPressed();
        // Back starts a fresh MainActivity through an Intent; it is built from that Intent,
        // because Robolectric does not start activities by itself.
        MainActivity back = Robolectric.buildActivity(MainActivity.class, started(main, MainActivity.class)).setup().get();
        idle();
        // The board must have finished before its lifecycle is run down; destroy is the step that
        // must drop the database listener.
        waitUntil(board::isFinishing);
        boardLife.pause().stop().destroy();
        assertEquals(listeners, childListeners());
        assertTrue(back.getFragmentManager().findFragmentByTag("online").isVisible());
        assertTrue(back.findViewById(R.id.sign_out_button).isShown());
        // The restored menu shows the signed-in user's name, which is the default player name on
        // this client.
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, ((TextView) back.findViewById(R.id.userName)).getText().toString());

        // Adds 100 players with 2000 to 2099 points, so the own 1000 and also Ann and Bob fall out
        // of a top 100 made only of Q0..Q99.
        for (int i = 0; i < 100; i++)
            addPlayer("q" + i, "Q" + i, 2000 + i);
        board = Robolectric.buildActivity(Leaderboard.class, clickLeaderboard(back)).setup().get();
        idle();
        List<String> rows = rows(board);
        assertEquals(100, rows.size());
        assertEquals("1) Q99 2099", rows.get(0));
        // The list stops at 100 rows: Q99 with 2099 is first and Q0 with 2000 is row 100.
        assertEquals("100) Q0 2000", rows.get(99));
        // Being outside the top 100, the own player moves to the last-row container with its name
        // and its 1000 points.
        assertTrue(board.findViewById(R.id.row_container_last).isShown());
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, ((TextView) board.findViewById(R.id.tv_row_name_last)).getText().toString());
        assertEquals("1000", ((TextView) board.findViewById(R.id.tv_row_points_last)).getText().toString());
    }

    /** With no database reference (not signed in) the leaderboard shows err_network instead. */
    @Test
    public void leaderboardWithoutDatabaseShowsNetworkError() {
        // Launching without answering sign-in leaves the app signed out, so the leaderboard has no
        // database reference to use.
        MainActivity main = launch().get();
        main.findViewById(R.id.bn_on).performClick();
        idle();
        // No Leaderboard activity is started at all; only the network-error toast appears.
        assertNull(clickLeaderboard(main));
        assertEquals(main.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
    }

    /** pushValue adds the points and stores them, but never below 1000; the total unlocks its achievement. */
    @Test
    public void pushedPointsHaveFloorOf1000() {
        MainActivity main = MenuTest.signedIn();
        // Starting from 1000: +40 gives 1040, -80 would give 960 and is raised to 1000, then +60
        // gives 1060.
        Leaderboard.pushValue(40, main.getApplication());
        assertEquals(1040L, MenuTest.stored("player1/points"));
        Leaderboard.pushValue(-80, main.getApplication());
        assertEquals(1000L, MenuTest.stored("player1/points"));
        // The static MainActivity.points follows the stored value, floor included.
        assertEquals(1000L, MainActivity.points);
        Leaderboard.pushValue(60, main.getApplication());
        assertEquals(1060L, MenuTest.stored("player1/points"));
        // Each push also stores the player's display name beside the points.
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, MenuTest.stored("player1/name"));
        assertTrue(Games.Achievements.isUnlocked(GoogleApiClient.DEFAULT_PLAYER_ID, "CgkI4e_bn7IIEAIQCA"));
    }
}
