/*
 * Sets up and runs one game on a 7x7 board of image buttons, picking a two-player Controller or a
 * CpuController based on the inherited diff value. onCreate creates the layout and the controller;
 * when a CpuController is used, its control logic is started on a background thread. endGame gets
 * the final scores and the side that started, shows the outcome, and wires the dialog buttons. A
 * new game keeps the same starting player; the other choices lead back to the main menu or out of
 * the app.
 */
package inc.elevati.xtremetris.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.engine.CpuController;

public class Game7x7 extends GameScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game7x7);

        // The 7x7 array exists before setButtons(7) assigns the buttons; every size argument below
        // repeats 7 and must match it.
        buttons = new ImageButton[7][7];
        setButtons(7); //Assign variables of buttons
        poinTable();
        resizeScreenViews(7); //Resize Layouts and buttons

        // diff of zero gives a local Controller with player one (true) moving first and a turn
        // image for that player; other values create a CpuController.
        if(diff == 0){
            controller = new Controller(7, true, Game7x7.this);
            setListeners(7);
            createTurnImage();
            setTurnImage(true);
        }else{
            controller = new CpuController(7, diff, true, Game7x7.this);
            setListeners(7);
            // startControlLogic is run on its own thread because it can throw InterruptedException
            // while waiting; onCreate finishes immediately, and an interrupt only prints a trace.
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

        // Precedes every use of winner and the dialog buttons below.
        endGameDialog();
        endGameAchievements(false);

        //Set the TextView with the results
        if(p1>p2)
            winner.setText(pla1+" "+getResources().getString(R.string.end_wins)+" "+p1+"-"+p2);
        else if(p2>p1)
            winner.setText(pla2+" "+getResources().getString(R.string.end_wins)+" "+p2+"-"+p1);
        else
            winner.setText(getResources().getString(R.string.end_draw)+" "+p2+"-"+p1);

        // mode must be final to be read inside these anonymous listeners, and Game7x7.this refers
        // to the activity, not the listener.
        bn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cleanButtons();
                // Both branches pass mode as it was, so the same side starts again.
                if(diff == 0){
                    /**
                     * Creates a new local controller with the same player starting
                     */
                    controller = new Controller(7, mode, Game7x7.this);
                    setActiveScreen(7, true);
                    setTurnImage(mode);
                }else{
                    /**
                     * Create a new cpu controller with the same player starting
                     */
                    controller = new CpuController(7, diff, mode,  Game7x7.this);
                    // The restarted CpuController's logic runs on a separate thread, just as in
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
                // Starts MainActivity with "first" as false, then finish() takes this game off the
                // back stack.
                Intent i = new Intent(Game7x7.this, MainActivity.class);
                i.putExtra("first", false);
                startActivity(i);
                finish();
            }
        });
        bn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Game7x7.this.finish(); //Free the resources and close the app
                // After finishing, the CATEGORY_HOME intent brings up the home screen and
                // System.exit(0) ends the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
        });
    }
}
