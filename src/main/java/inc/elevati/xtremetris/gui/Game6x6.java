/*
 * Sets up and runs one game on a 6x6 board of image buttons, using a local two-player Controller
 * or a CpuController depending on the inherited diff value. onCreate prepares the views and
 * controller, moving the CPU logic onto a separate thread. endGame writes the winner and score
 * into the end dialog and wires its buttons for a new game, the main menu or leaving the app. Each
 * new game hands the first move to the side that did not start the previous one.
 */
package inc.elevati.xtremetris.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.engine.CpuController;

public class Game6x6 extends GameScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game6x6);

        // Allocated as 6x6 before setButtons(6) assigns the buttons; the 6 passed to each helper
        // must match this size.
        buttons = new ImageButton[6][6];
        setButtons(6); //Assign variables of buttons
        poinTable();
        resizeScreenViews(6); //Resize Layouts and buttons

        // Zero diff means a local Controller with player one (true) first; any other diff creates
        // a CpuController with it.
        if(diff == 0){
            controller = new Controller(6, true, Game6x6.this);
            setListeners(6);
            createTurnImage();
            setTurnImage(true);
        }else{
            controller = new CpuController(6, diff, true, Game6x6.this);
            setListeners(6);
            // The possibly blocking startControlLogic runs on its own thread so onCreate is not
            // held up; an InterruptedException is printed and ends the thread.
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
     * Builds the end dialog from the final scores p1 and p2; mode is the side that started, final
     * so the listeners below can capture it.
     */
    @Override
    public void endGame(int p1, int p2, final boolean mode){

        // Called before winner and the dialog buttons are used.
        endGameDialog();
        endGameAchievements(false);

        //Set the TextView with the results
        if(p1>p2)
            winner.setText(pla1+" "+getResources().getString(R.string.end_wins)+" "+p1+"-"+p2);
        else if(p2>p1)
            winner.setText(pla2+" "+getResources().getString(R.string.end_wins)+" "+p2+"-"+p1);
        else
            winner.setText(getResources().getString(R.string.end_draw)+" "+p2+"-"+p1);

        bn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanButtons();
                // !mode in both branches makes the starting player alternate from game to game.
                if(diff == 0){
                    /**
                     * Start a new game with the opposite player
                     */
                    controller = new Controller(6, !mode, Game6x6.this);
                    setTurnImage(!mode);
                    setActiveScreen(6, true);
                }else{
                    /**
                     * Create a new cpu controller with the opposite player starting
                     */
                    controller = new CpuController(6, diff, !mode,  Game6x6.this);
                    // As in onCreate, the new CpuController's logic runs off the calling thread.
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
                // MainActivity is opened with "first" set to false, and finish() removes this game
                // activity.
                Intent i = new Intent(Game6x6.this, MainActivity.class);
                i.putExtra("first", false);
                startActivity(i);
                finish();
            }
        });
        bn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Game6x6.this.finish(); //Free the resources and close the app
                // The home-screen intent (ACTION_MAIN with CATEGORY_HOME) is started, then
                // System.exit(0) terminates the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
        });
    }
}
