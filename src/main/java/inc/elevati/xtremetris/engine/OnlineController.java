package inc.elevati.xtremetris.engine;

import inc.elevati.xtremetris.ais.LowAI;
import inc.elevati.xtremetris.gui.GameScreen;
import inc.elevati.xtremetris.online.OnlineReferee;
import inc.elevati.xtremetris.online.OnlineScreen;

/**
 * Controller for an online stage. Local moves are stored as 1 and the other player's as -1, and
 * every local turn is handed to the referee.
 */
public class OnlineController extends Controller{

    private OnlineReferee ref;
    private LowAI count_cpu; //low level AI used to pick a move automatically

    /**
     * Create the internal model with the other player
     * @param n size of grid
     */
    public OnlineController(int n, GameScreen gs, OnlineReferee ref) {
        super(n, true, gs);
        this.ref = ref;
        // The AI reads the same grid as this controller, so its picks follow the current board.
        count_cpu = new LowAI(griglia, n, 1);
    }

    /**
     * Applies a move of player 1, updates the score and hands the turn to the referee
     */
    @Override
    public void listened(int r, int c) {
        // The move has been made, so the turn countdown stops before the board is touched.
        ref.turnTimer.cancel();
        screen.setActiveScreen(n, false); //disable the buttons, until turn is resolved
        ((OnlineScreen)screen).hideCountDown();
        screen.setImage(r, c, true);
        griglia.insertValue(r, c, 1);
        // pc is raised before the check, so scoring starts only from the fifth move of the stage.
        if(++pc > 4) {
            p1 = p1 + chkScore(1);
        }
        // With one cell left (15 on a 4x4 grid), the referee is told the next move is the stage's
        // last.
        if(pc == n*n-1)
            ref.notifyLastMove();
        if(pc == n*n){
            if(p1>p2) tot1++;
            if(p2>p1) tot2++;
            ref.endStage = true;
        }
        screen.changeScore(p1, p2, tot1, tot2);
        // This is called last so the referee sees the updated score and endStage.
        ref.turnDone(r, c);
    }

    /**
     * Applies the last move of player 2 and updates the score
     * @param r row position of the move
     * @param c column position of the move
     */
    public void doLastMove(int r, int c){
        ((OnlineScreen)screen).hideCountDown();
        screen.setImage(r, c, false);
        //update the model
        griglia.insertValue(r, c, -1);
        if(++pc > 4) {
            p2 = p2 + chkScore(-1);
        }
        if(pc == n*n){
            if(p1>p2) tot1++;
            if(p2>p1) tot2++;
            ref.endStage = true;
        }
        screen.changeScore(p1, p2, tot1, tot2);
    }

    /**
     * Picks a move with the low level AI and clicks it on the screen
     */
    public void doAutomaticMove(){
        int[] choose = count_cpu.doMove();
        // Clicking the button sends the AI move through listened, just like a tap.
        screen.doClick(choose[0], choose[1]);
    }

    @Override
    public boolean[][] getStatusMatrix() {
        return super.getStatusMatrix();
    }
}
