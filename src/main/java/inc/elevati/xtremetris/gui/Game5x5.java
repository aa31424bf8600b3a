/*
 * Sets up and runs one game on a 5x5 board of image buttons, choosing between a two-player
 * Controller and a CpuController from the inherited diff value. onCreate lays out the board and
 * starts the controller, with the CPU logic on a background thread. endGame shows the result from
 * the final scores and attaches the dialog actions. Unlike a flipped restart, a new game here
 * keeps the same player starting; the dialog can also return to the main menu or close the app.
 */
package inc.elevati.xtremetris.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.engine.CpuController;

public class Game5x5 extends GameScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game5x5);

        // The board is allocated as 5x5 before setButtons(5), so every size argument in this
        // method has to stay at 5 to match.
        buttons = new ImageButton[5][5];
        setButtons(5); //Assign variables of buttons
        poinTable();
        resizeScreenViews(5); //Resize Layouts and buttons

        // With diff at zero a local Controller starts with player one (true) and the turn image is
        // created and set to that player; otherwise diff goes to a CpuController.
        if(diff == 0){
            controller = new Controller(5, true, Game5x5.this);
            setListeners(5);
            createTurnImage();
            setTurnImage(true);
        }else{
            controller = new CpuController(5, diff, true, Game5x5.this);
            setListeners(5);
            // startControlLogic may block and can throw InterruptedException, so it runs on its
            // own thread; onCreate returns at once and an interrupt is just printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((CpuController) controller).startControlLogic();
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Show a alert dialog when the game finishes with the possibility to play again or exit the game
     */
    @Override
    public void endGame(int p1, int p2, final boolean mode){

        // Must run before winner and the dialog buttons are touched below.
        endGameDialog();
        endGameAchievements(false);

        //Set the TextView with the results
        if(p1>p2)
            winner.setText(pla1+" "+getResources().getString(R.string.end_wins)+" "+p1+"-"+p2);
        else if(p2>p1)
            winner.setText(pla2+" "+getResources().getString(R.string.end_wins)+" "+p2+"-"+p1);
        else
            winner.setText(getResources().getString(R.string.end_draw)+" "+p2+"-"+p1);

        // mode is final so these anonymous listeners can capture it, and Game5x5.this names the
        // activity rather than the listener.
        bn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanButtons();
                // Both branches reuse mode unchanged, so whoever started the finished game starts
                // the next one too.
                if(diff == 0){
                    /**
                     * Creates a new local controller, and set the variable mode to the previous state
                     */
                    controller = new Controller(5, mode, Game5x5.this);
                    setActiveScreen(5, true);
                    setTurnImage(mode);
                }else{
                    /**
                     * Create a new cpu controller with the same player starting
                     */
                    controller = new CpuController(5, diff, mode, Game5x5.this);
                    // The restarted CpuController's logic again runs on a separate thread, as in
                    // onCreate.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((CpuController) controller).startControlLogic();
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        bn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Passes "first" as false to MainActivity, then finish() drops this game from the
                // back stack.
                Intent i = new Intent(Game5x5.this, MainActivity.class);
                i.putExtra("first", false);
                startActivity(i);
                finish();
            }
        });
        bn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Game5x5.this.finish(); //Free the resources and close the app
                // An ACTION_MAIN and CATEGORY_HOME intent shows the home screen before
                // System.exit(0) stops the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
        });
    }
}
