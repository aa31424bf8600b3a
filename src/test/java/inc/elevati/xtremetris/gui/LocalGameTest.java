/*
 * Drives one- and two-player games from the menu to the game screens under Robolectric, with
 * native graphics so marker and line images have real pixels to read. Each test launches a fresh
 * menu and picks options with click; start turns the Intent the menu fires into a built game
 * screen. The board is read only through what the cells show: an empty drawable is a free cell,
 * the centre pixel tells X from O, and three digit images give each score. checkEnd ties the end
 * dialog to those digits and to a win tally the caller keeps across rounds.
 */
package inc.elevati.xtremetris.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalGameTest extends AppTest {
    /** Colours of the X marker's centre and of the blue (X) and red (O) line images. */
    private static final int X = 0xFF1E5AE6, BLUE = 0xFF6EAAFF, RED = 0xFFFF826E;
    /**
     * Ordered by size, so SIZES[n - 4] is the toggle for an n x n board.
     */
    private static final int[] SIZES = {R.id.bn_4x4, R.id.bn_5x5, R.id.bn_6x6, R.id.bn_7x7, R.id.bn_8x8};
    /**
     * Ordered low, medium, hard, so LEVELS[level - 1] is the toggle for levels 1 to 3.
     */
    private static final int[] LEVELS = {R.id.bn_low, R.id.bn_med, R.id.bn_har};

    /** Start names what is missing, difficulty first, on both setup screens. */
    @Test
    public void setupScreensAskForWhatIsMissing() {
        MainActivity main = launch().get();
        // Clears what the launch started, so only Intents from the clicks below could be taken for
        // a game start.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.bn_1g);
        click(main, R.id.bn_start);
        assertEquals("Choose a difficulty", ShadowToast.getTextOfLatestToast());
        // With a difficulty but no size, the size is asked for.
        click(main, R.id.bn_low);
        click(main, R.id.bn_start);
        assertEquals("Choose a board size", ShadowToast.getTextOfLatestToast());
        // Tapping 4x4 twice leaves it unchecked, and the next tap on low unchecks low, so both are
        // missing again and difficulty is named first.
        click(main, R.id.bn_4x4);
        click(main, R.id.bn_4x4);
        click(main, R.id.bn_low);
        click(main, R.id.bn_start);
        assertEquals("Choose a difficulty", ShadowToast.getTextOfLatestToast());
        click(main, R.id.bn_low);
        click(main, R.id.bn_start);
        assertEquals("Choose a board size", ShadowToast.getTextOfLatestToast());

        // The two-player screen asks for no difficulty; 5x5 tapped twice leaves no size chosen.
        main = launch().get();
        click(main, R.id.bn_2g);
        click(main, R.id.bn_5x5);
        click(main, R.id.bn_5x5);
        click(main, R.id.bn_start);
        // The toast count runs across both launches: four from the one-player screen plus this
        // one.
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("Choose a board size", ShadowToast.getTextOfLatestToast());
        // Time passes on the looper so that a delayed start would have happened; none did.
        idleFor(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * On every board (each its own class) and each difficulty, with fast CPU from the
     * options: taps place X, the CPU answers O, the end dialog shows the result the digits show;
     * New game clears the board and the CPU plays on; Menu goes back to the menu.
     */
    @Test
    public void gamesAgainstTheCpu() throws Exception {
        // Each pair is board side and difficulty; together they cover every size and every level.
        for (int[] play : new int[][]{{4, 1}, {5, 2}, {6, 3}, {7, 1}, {8, 2}}) {
            int n = play[0], level = play[1];
            MainActivity main = launch().get();
            click(main, R.id.bn_opt);
            Dialog options = ShadowDialog.getLatestDialog();
            ToggleButton fast = options.findViewById(R.id.bn_opt_2);
            // Earlier iterations leave fast CPU stored on, so it is clicked only while unchecked.
            if (!fast.isChecked())
                fast.performClick();
            options.findViewById(R.id.bn_opt_ok).performClick();
            click(main, R.id.bn_1g);
            // These pick a different size and level first, e.g. n = 4 and level 1 give 5x5 and
            // medium; choosing the wanted ones must then uncheck them.
            ToggleButton otherSize = main.findViewById(SIZES[(n - 3) % 5]);
            ToggleButton otherLevel = main.findViewById(LEVELS[level % 3]);
            otherSize.performClick();
            otherLevel.performClick();
            click(main, SIZES[n - 4]);
            click(main, LEVELS[level - 1]);
            assertFalse(otherSize.isChecked() || otherLevel.isChecked());
            ((EditText) main.findViewById(R.id.name1)).setText("Ann");
            GameScreen game = start(main);
            // Each size opens its own screen class, from Game4x4 up to Game8x8.
            assertEquals("Game" + n + "x" + n, game.getClass().getSimpleName());
            assertEquals(level, game.getIntent().getIntExtra("diff", 0));
            assertEquals("Ann", text(game, R.id.name1));
            assertEquals("CPU", text(game, R.id.name2));
            assertEquals(1, ((AdView) game.findViewById(R.id.adView)).getRequestCount());

            // Wins per side over both rounds, which checkEnd updates and compares with the totals.
            int[] wins = new int[2];
            for (int round = 0; round < 2; round++) {
                // The CPU answers on its own, so each step waits until the first empty cell is
                // open to a tap or the board is full.
                while (marks(game) < n * n) {
                    waitUntil(() -> marks(game) == n * n || free(game).isClickable());
                    ImageButton cell = free(game);
                    if (cell == null)
                        break;
                    tap(cell);
                    // A tapped cell shows the X marker at once.
                    assertEquals(X, centre(cell));
                }
                // Turns alternate, so the side with fewer cells holds n * n / 2 of them, e.g. 12
                // of 25 on 5x5, whoever opened.
                assertEquals(n * n / 2, Math.min(xs(game), n * n - xs(game)));
                Dialog end = checkEnd(game, "Ann", "CPU", wins);
                if (round == 0) {
                    // New game clears the digits; the CPU opens round two, so one mark shows and
                    // it is not an X.
                    end.findViewById(R.id.bn_new).performClick();
                    assertEquals(0, score(game, 1) + score(game, 2));
                    waitUntil(() -> marks(game) == 1);
                    assertEquals(0, xs(game));
                }
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.bn_menu).performClick();
            backToMenu(game);
        }
    }

    /**
     * Two players on every board: default names, the ball shows whose turn it is and turns
     * alternate, completed lines are drawn in the player's colour, the end dialog, New game.
     */
    @Test
    public void twoPlayerGames() throws Exception {
        for (int n = 4; n <= 8; n++) {
            GameScreen game = twoPlayers(n);
            assertEquals(0, game.getIntent().getIntExtra("diff", -1));
            assertEquals("Player 1", text(game, R.id.name1));
            assertEquals("Player 2", text(game, R.id.name2));
            // Cells are filled row by row, cell k at row k / n and column k % n, with X on even k.
            for (int k = 0; k < n * n; k++) {
                assertEquals(k % 2 == 0, xToPlay(game));
                ImageButton cell = game.buttons[k / n][k % n];
                tap(cell);
                assertEquals(k % 2 == 0, centre(cell) == X);
            }
            // Row-by-row filling completes a line through both cells: for even n column 0 is all X
            // and column 1 all O; for odd n the diagonals from them are.
            assertTrue(has(game.buttons[0][0], BLUE) && has(game.buttons[0][1], RED));
            assertNotNull(game.buttons[0][0].getAnimation());
            // A fresh tally, so the totals must show this game's result alone.
            Dialog end = checkEnd(game, "Player 1", "Player 2", new int[2]);
            end.findViewById(R.id.bn_new).performClick();
            assertEquals(0, marks(game) + score(game, 1) + score(game, 2));
            // Who opens the new game is read from the ball; the tap must place that player's
            // marker and pass the turn.
            boolean x = xToPlay(game);
            tap(game.buttons[n - 1][0]);
            assertEquals(x, centre(game.buttons[n - 1][0]) == X);
            assertEquals(!x, xToPlay(game));
        }
    }

    /** Back asks first; no stays in the game, yes drops the totals and goes to the menu. */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // Filled row by row, this 5x5 game ends with Player 1 ahead, as the total below shows.
        GameScreen game = twoPlayers(5);
        for (int k = 0; k < 25; k++)
            tap(game.buttons[k / 5][k % 5]);
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_new).performClick();
        assertEquals("1 - 0", text(game, R.id.score_tot));

        game.onBackPressed();
        Dialog back = ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        back.findViewById(R.id.bn_no).performClick();
        assertFalse(back.isShowing() || game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());

        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_yes).performClick();
        // Confirming also drops the running totals kept in Controller.
        assertEquals(0, Controller.tot1 + Controller.tot2);
        backToMenu(game);
    }

    /**
     * Idles after the click so work it posts to the main looper has run.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A tap reaches only a cell that is open to it, and closes the cell. */
    private static void tap(ImageButton cell) {
        assertTrue(cell.isClickable());
        cell.performClick();
        assertFalse(cell.isClickable());
    }

    private static GameScreen twoPlayers(int n) throws Exception {
        MainActivity main = launch().get();
        click(main, R.id.bn_2g);
        click(main, SIZES[n - 4]);
        return start(main);
    }

    /** Presses Start, lets the menu animate out and builds the game from the Intent the app started. */
    private static GameScreen start(MainActivity main) throws Exception {
        click(main, R.id.bn_start);
        idleFor(400);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Drops any other queued Intent, so later reads see only what the game starts.
        shadowOf(main).clearNextStartedActivities();
        // The screen class comes from the Intent, since each board size has its own.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        waitUntil(main::isFinishing);
        GameScreen game = (GameScreen) Robolectric.buildActivity(screen, intent).setup().get();
        // The second name is filled in after setup, so the wait ends once it shows.
        waitUntil(() -> text(game, R.id.name2).length() > 0);
        idle();
        return game;
    }

    private static void backToMenu(GameScreen game) {
        // Leaving must start the menu with first set to false and finish the game; a missing extra
        // reads as true and fails.
        Intent menu = shadowOf(game).getNextStartedActivity();
        assertTrue(game.isFinishing());
        assertFalse(menu.getBooleanExtra("first", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        assertTrue(main.findViewById(R.id.bn_1g).isShown());
    }

    /** The end dialog shows the result the digits show, and both show the updated totals. */
    private static Dialog checkEnd(GameScreen game, String name1, String name2, int[] wins) {
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        int p1 = score(game, 1), p2 = score(game, 2);
        wins[0] += p1 > p2 ? 1 : 0;
        wins[1] += p2 > p1 ? 1 : 0;
        // The winner's score comes first; a draw writes p2-p1, the same number twice.
        String result = p1 > p2 ? name1 + " wins " + p1 + "-" + p2 : p2 > p1 ? name2 + " wins " + p2 + "-" + p1 : "Draw " + p2 + "-" + p1;
        assertEquals(result, ((TextView) end.findViewById(R.id.TV_winner)).getText().toString());
        // The tally appears as w1 - w2 both in the dialog and on the screen.
        assertEquals(wins[0] + " - " + wins[1], ((TextView) end.findViewById(R.id.TV_leader_tot)).getText().toString());
        assertEquals(wins[0] + " - " + wins[1], text(game, R.id.score_tot));
        return end;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A player's score as its three digit images show it. */
    private static int score(Activity game, int player) {
        int[] ids = player == 1 ? new int[]{R.id.score1_1, R.id.score1_2, R.id.score1_3} : new int[]{R.id.score2_1, R.id.score2_2, R.id.score2_3};
        int value = 0;
        for (int id : ids)
            value = value * 10 + shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId() - R.drawable.n0;
        return value;
    }

    private static boolean xToPlay(Activity game) {
        // Exactly one of the two balls shows; ball1 means X is to play.
        boolean x = game.findViewById(R.id.ball1).getVisibility() == View.VISIBLE;
        assertEquals(x, game.findViewById(R.id.ball2).getVisibility() != View.VISIBLE);
        return x;
    }

    private static ImageButton free(GameScreen game) {
        for (ImageButton[] row : game.buttons)
            for (ImageButton cell : row)
                if (cell.getDrawable() == null)
                    return cell;
        return null;
    }

    private static int marks(GameScreen game) {
        int count = 0;
        for (ImageButton[] row : game.buttons)
            for (ImageButton cell : row)
                count += cell.getDrawable() == null ? 0 : 1;
        return count;
    }

    private static int xs(GameScreen game) {
        int count = 0;
        for (ImageButton[] row : game.buttons)
            for (ImageButton cell : row)
                count += cell.getDrawable() != null && centre(cell) == X ? 1 : 0;
        return count;
    }

    /**
     * Native graphics gives the bitmap real pixels; the drawable must be a BitmapDrawable or the
     * cast fails.
     */
    private static int centre(ImageButton cell) {
        Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Scans every pixel for an exact match, so any single pixel of the line colour counts.
     */
    private static boolean has(ImageButton cell, int colour) {
        Bitmap bitmap = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels)
            if (pixel == colour)
                return true;
        return false;
    }
}
