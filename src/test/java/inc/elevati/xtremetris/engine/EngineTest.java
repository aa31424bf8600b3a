package inc.elevati.xtremetris.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.ais.AI;
import inc.elevati.xtremetris.ais.HardAI;
import inc.elevati.xtremetris.ais.LowAI;
import inc.elevati.xtremetris.ais.MediumAI;
import inc.elevati.xtremetris.gui.Game8x8;
import inc.elevati.xtremetris.gui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest extends AppTest {

    /**
     * Scoring in a two-player 8x8 game (cells as row * 10 + column, X and O taking turns): row 0
     * grows from 3 to 8 and each new length scores its own points; row 4's five made at once
     * scores 5 only; X X O scores nothing for either side; O's own three scores for O.
     */
    @Test
    public void linesScoreByLength() {
        int[] x = {0, 1, 2, 3, 4, 5, 6, 7, 20, 21, 40, 41, 43, 44, 42};
        int[] xPoints = {0, 0, 1, 3, 5, 8, 10, 13, 0, 0, 0, 0, 0, 0, 5};
        int[] o = {60, 61, 63, 64, 70, 71, 73, 74, 15, 16, 22, 57, 67, 77};
        MainActivity main = launch().get();
        main.findViewById(R.id.bn_2g).performClick();
        idle();
        main.findViewById(R.id.bn_8x8).performClick();
        main.findViewById(R.id.bn_start).performClick();
        idleFor(400);
        Game8x8 game = Robolectric.buildActivity(Game8x8.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> ((TextView) game.findViewById(R.id.name2)).length() > 0);
        int p1 = 0;
        for (int k = 0; k < x.length; k++) {
            tap(game, x[k]);
            assertEquals("X at " + x[k], p1 += xPoints[k], score(game, R.id.score1_1, R.id.score1_2, R.id.score1_3));
            if (k < o.length) {
                tap(game, o[k]);
                assertEquals("O at " + o[k], k == o.length - 1 ? 1 : 0, score(game, R.id.score2_1, R.id.score2_2, R.id.score2_3));
            }
        }
    }

    /** LowAI completes its own near-full line, a 6-line before a 5-line found earlier. */
    @Test
    public void lowAiCompletesItsLongestLine() {
        Grid grid = board(6, "OOOO.X", "......", "......", "OO.OOO");
        assertArrayEquals(new int[]{3, 2}, new LowAI(grid, 6, -1).doMove());
    }

    /** MediumAI blocks the other side's near-full 3-line at each edge of the board, in each direction. */
    @Test
    public void mediumAiBlocksThreesAtTheEdges() {
        String[][] boards = {{"...XX"}, {"", "", "", "X", "X"}, {"", "", "", "...X", "....X"}, {"", "", "", ".X", "X"}};
        int[][] blocks = {{0, 2}, {2, 0}, {2, 2}, {2, 2}};
        for (int b = 0; b < boards.length; b++)
            assertArrayEquals(blocks[b], new MediumAI(board(5, boards[b]), 5).doMove());
    }

    /** Each AI, on each board size, picks a free cell inside the board until the board is full. */
    @Test
    public void aisPickFreeCells() {
        Random random = new Random(7);
        for (int n = 4; n <= 8; n++)
            for (int level = 1; level <= 3; level++) {
                Grid grid = new Grid(n);
                AI ai = level == 1 ? new LowAI(grid, n, -1) : level == 2 ? new MediumAI(grid, n) : new HardAI(grid, n);
                for (int moves = 0; moves < n * n; moves++) {
                    int[] cell;
                    if (moves % 2 == 1)
                        cell = ai.doMove();
                    else
                        do cell = new int[]{random.nextInt(n), random.nextInt(n)};
                        while (grid.alreadyClicked(cell[0], cell[1]));
                    assertFalse(n + "x" + n + " level " + level, grid.alreadyClicked(cell[0], cell[1]));
                    grid.insertValue(cell[0], cell[1], moves % 2 == 1 ? -1 : 1);
                }
            }
    }

    /** A grid of side n from rows of X (1), O (-1) and anything else for free. */
    private static Grid board(int n, String... rows) {
        Grid grid = new Grid(n);
        for (int i = 0; i < rows.length; i++)
            for (int j = 0; j < rows[i].length(); j++)
                grid.insertValue(i, j, rows[i].charAt(j) == 'X' ? 1 : rows[i].charAt(j) == 'O' ? -1 : 0);
        return grid;
    }

    private static void tap(Activity game, int cell) {
        String name = (char) ('a' + cell / 10) + "_" + cell % 10;
        game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName())).performClick();
    }

    private static int score(Activity game, int... digits) {
        int value = 0;
        for (int id : digits)
            value = value * 10 + shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId() - R.drawable.n0;
        return value;
    }
}
