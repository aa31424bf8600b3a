/*
 * Runs one online match on an n-by-n grid of image buttons, with the referee held in the
 * application's UtilityData. onCreate picks a layout from the "diff" extra and builds the board,
 * the waiting dialog, the points table and the countdown views. It then registers itself with the
 * referee and starts the first turn and the connection timer. The referee drives the screen
 * through the package-private methods: countdowns, progress dialogs, the opponent name, layout
 * replacement and the end-of-stage, end-of-game and disconnect dialogs. Each dialog builder
 * reassigns the shared dialog and button fields from GameScreen, so listeners must be attached
 * after the builder that creates those buttons.
 */
package inc.elevati.xtremetris.online;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.engine.OnlineController;
import inc.elevati.xtremetris.gui.GameScreen;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.utilities.UtilityData;

public class OnlineScreen extends GameScreen {

	/**
	 * Grid side length, taken from the intent or from replaceLayout; it sizes the button matrix
	 * and is passed to setActiveScreen.
	 */
	private int n;
	private Dialog exitDialog;
	private OnlineReferee ref;
	/**
	 * Per-player countdown labels: count1 is used on this player's turn and count2 on the
	 * opponent's.
	 */
	private TextView count1, count2;
	/**
	 * A single reusable progress dialog; only its message changes between uses.
	 */
	private ProgressDialog waiting;
	private TextView left_points, right_points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Defaults to 4 when the extra is absent.
		n = intent.getIntExtra("diff", 4);

		// Only the values 4 through 8 have a layout; any other value sets none.
		switch (n) {
		case 4:
			setContentView(R.layout.activity_game4x4);
			break;
		case 5:
			setContentView(R.layout.activity_game5x5);
			break;
		case 6:
			setContentView(R.layout.activity_game6x6);
			break;
		case 7:
			setContentView(R.layout.activity_game7x7);
			break;
		case 8:
			setContentView(R.layout.activity_game8x8);
			break;
		}

		createTurnImage();
		// The referee must already be stored in UtilityData, because it is used immediately below.
		ref = ((UtilityData) this.getApplication()).ref;
		// create buttons matrix
		buttons = new ImageButton[n][n];
		setButtons(n);

		// Not cancelable, so the user cannot close it; only dismissWaiting hides it.
		waiting = new ProgressDialog(OnlineScreen.this);
		waiting.setCancelable(false);
		waiting.setIndeterminate(true);
		
		// set up points table here, so the opponent name set later by the referee is kept
		poinTable();
		// set up countdown views and view sizes before the turn and timers read them
		createCountdown();
		resizeScreenViews(n);

		// The referee receives this screen and the grid size before listeners are attached and
		// before playTurn and startConnectionTimer run.
		ref.setScreen(OnlineScreen.this, n);
		setListeners(n);
		ref.playTurn();
		ref.startConnectionTimer();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        
		// The static friend flag is checked on every start, so the unlock call can run more than
		// once.
		if (OnlineMenu.friend) {
			unlockFriendAchievement();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are forwarded so the referee knows whether the screen is in the
		// foreground.
		ref.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ref.activityPaused();
	}

	/**
	 * Rebuilds the whole board for a new grid size. setContentView discards the old views, so the
	 * buttons, countdowns and points table are all looked up again. Unlike onCreate, it also loads
	 * an ad and restores the score from the referee.
	 */
	void replaceLayout(int num) {
		n = num;

		switch (n) {
		case 4:
			setContentView(R.layout.activity_game4x4);
			break;
		case 5:
			setContentView(R.layout.activity_game5x5);
			break;
		case 6:
			setContentView(R.layout.activity_game6x6);
			break;
		case 7:
			setContentView(R.layout.activity_game7x7);
			break;
		case 8:
			setContentView(R.layout.activity_game8x8);
			break;
		}

		loadAd();
		buttons = new ImageButton[n][n];
		setButtons(n);
		setListeners(n);
		createTurnImage();
		createCountdown();
		poinTable2();
		createPoints();
		resizeScreenViews(n);
	}
	/**
	 * Refills the names from pla1 and pla2 and the total from the referee; totals of 2 and 1
	 * display as "2 - 1".
	 */
	protected void poinTable2() {
		TextView nome1 = (TextView) findViewById(R.id.name1);
		TextView nome2 = (TextView) findViewById(R.id.name2);
		tot = (TextView) findViewById(R.id.score_tot);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/outrun.otf");

		tot.setText(ref.tot1 + " - " + ref.tot2);
		tot.setTypeface(font);
		nome1.setText(pla1);
		nome2.setText(pla2);
	}
	
	public void setController(OnlineController ctr) {
		this.controller = ctr;
	}

	private void createCountdown() {
		count1 = (TextView) findViewById(R.id.count_1);
		count2 = (TextView) findViewById(R.id.count_2);
	}

	/**
	 * Does the same as the new-stage button: it closes the end-stage dialog, clears the board and
	 * starts the next stage. It assumes the dialog was built by endStageDialog.
	 */
	void automaticGoOn() {
		dialog.dismiss();
		cleanButtons();
		ref.newStage();
	}
	
	/**
	 * The same dialog instance is reused, and only its message is chosen here.
	 */
	void showProgessDialog(boolean newStage){
		
		if(newStage){
			waiting.setMessage(getResources().getString(R.string.online_newstage));
		}else{
			waiting.setMessage(getResources().getString(R.string.online_waiting));
		}
		
		waiting.show();
	}
	
	/**
	 * Safe to call when the dialog is missing or already hidden.
	 */
	void dismissWaiting(){
		if(waiting != null){
			if(waiting.isShowing()){
				waiting.dismiss();
			}
		}
	}
	
	/**
	 * A null name keeps the previous pla2, but the label is still refreshed.
	 */
	void setOpponentName(String name){
		
		if(name != null){
			pla2 = name;
		}
		
		TextView nome2 = (TextView) findViewById(R.id.name2);
		nome2.setText(pla2);
	}

	void showCountDown(int sec, boolean myTurn,boolean newStage) {
		
		
		// newStage takes priority over myTurn. The seconds are appended to the new-stage button on
		// a new line, e.g. "(5)". Otherwise myTurn true uses count1 and false uses count2.
		if(newStage){
			bn_new.setText(getString(R.string.end_new)+"\n("+Integer.toString(sec)+")");
		}else if (myTurn) {
			// Countdown labels become visible only here; hideCountDown hides both of them again.
			count1.setVisibility(View.VISIBLE);
			count1.setText(Integer.toString(sec));
		} else {
			count2.setVisibility(View.VISIBLE);
			count2.setText(Integer.toString(sec));
		}
	}

	public void hideCountDown() {
		// GONE removes the labels from the layout instead of only hiding them.
		count1.setVisibility(View.GONE);
		count2.setVisibility(View.GONE);
	}
	
	/**
	 * Sets if the screen is active or not
	 */
	public void setActiveScreen(boolean active) {
		// Adds the current grid size, which the parent method needs.
		super.setActiveScreen(n,active );
	}

	@Override
	public void onBackPressed() {
		// A fresh confirmation dialog is built on every press, so its listeners are attached again
		// below.
		sureExitDialog();
		
		exitDialog.findViewById(R.id.bn_yes).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						exitDialog.dismiss();
						
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						
						// The referee's timers are reset before leaving the room, and then the
						// screen moves to the main activity.
						ref.resetTimers();
						ref.leaveRoom(true, false);
						goToMainScreen();

					}
				});

		exitDialog.findViewById(R.id.bn_no).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						exitDialog.dismiss();
					}
				});
		exitDialog.show();		
	}

	private void sureExitDialog() {
		// Replaces any earlier exitDialog. Callers attach the yes and no listeners and then call
		// show.
		exitDialog = new Dialog(OnlineScreen.this);// your current Activity
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.back_pressed_dialog);
		TextView tv = (TextView) exitDialog.findViewById(R.id.tv_exit);
		tv.setText(getString(R.string.play_exit_online));
		exitDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * reason selects the title. 0 means connection lost, 1 means the opponent left (also counted
	 * for end-game achievements), and 2 uses end_cpu. Any other value shows no dialog.
	 */
	void exitGame(int reason) {

		switch (reason) {
		case 0:
			disconnectedDialog(R.string.end_conn_lost);
			break;
		case 1:
			disconnectedDialog(R.string.end_opp_left);
			endGameAchievements(true);
			break;
		case 2:
			disconnectedDialog(R.string.end_cpu);
			break;
		}

		// These listeners go onto the buttons that disconnectedDialog has just assigned.
		bn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				goToMainScreen();
			}
		});

		bn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Sends the user to the home screen, then System.exit ends the whole process.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				System.exit(0);
			}
		});
	}

	@Override
	public void endGame(int score1, int score2, boolean fin) {

		// fin selects the final dialog with its end-game achievements; otherwise the stage dialog
		// is shown and its new-stage button is wired up.
		if (fin) {
			endGameDialog();
			endGameAchievements(true);
		} else {
			endStageDialog();
			bn_new.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//clear timer
					ref.newStageTimer.cancel();
					dialog.dismiss();
					cleanButtons();
					ref.newStage();
				}
			});
		}

		// The higher score is always listed first. For example, a score1 of 3 and a score2 of 5
		// gives "pla2 wins 5-3". A draw lists score2 before score1.
		if (score1 > score2) {
			winner.setText(pla1 + " "
					+ getResources().getString(R.string.end_wins) + " "
					+ score1 + "-" + score2);
		} else if (score2 > score1) {
			winner.setText(pla2 + " "
					+ getResources().getString(R.string.end_wins) + " "
					+ score2 + "-" + score1);
		} else
			winner.setText(getResources().getString(R.string.end_draw) + " "
					+ score2 + "-" + score1);

		bn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// During a match the menu button goes through the exit confirmation in
				// onBackPressed; after the final stage it goes straight to the main screen.
				if (!fin)
					onBackPressed();
				else
					goToMainScreen();
			}
		});

		bn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mid-match, exiting asks for confirmation and leaves the room first; after the
				// final stage it exits at once.
				if (!fin) {
					sureExitDialog();
					exitDialog.findViewById(R.id.bn_yes).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									exitDialog.dismiss();
									dialog.dismiss();
									ref.resetTimers();
									ref.leaveRoom(true, false);
									Intent i = new Intent(
											Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									System.exit(0);
								}
							});

					exitDialog.findViewById(R.id.bn_no).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									exitDialog.dismiss();
								}
							});
					exitDialog.show();
				} else {
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					System.exit(0);
				}
			}
		});

	}

	/**
	 * Builds the end-of-stage summary from the referee's state: the stage progress, who leads, the
	 * points and the count of automatic moves.
	 */
	private void endStageDialog() {
		dialog = new Dialog(OnlineScreen.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.end_online_dialog);
		dialog.setCancelable(false);

		bn_new = (Button) dialog.findViewById(R.id.bn_new);
		bn_menu = (Button) dialog.findViewById(R.id.bn_menu);
		bn_exit = (Button) dialog.findViewById(R.id.bn_exit);

		winner = (TextView) dialog.findViewById(R.id.TV_winner);
		leader = (TextView) dialog.findViewById(R.id.TV_leader);
		leader_tot = (TextView) dialog.findViewById(R.id.TV_leader_tot);
		left_points = (TextView) dialog.findViewById(R.id.TV_left_points);
		right_points = (TextView) dialog.findViewById(R.id.TV_rigt_points);
		title = (TextView) dialog.findViewById(R.id.TV_title);
		TextView aut_moves = (TextView) dialog.findViewById(R.id.TV_aut_moves);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/outrun.otf");

		// The match option sets the stage total shown in the title: option 2 gives /6, options 1
		// and 3 give /4, and any other gives /2. For example, option 2 at stage 3 shows "(3/6)".
		int matchOption = UtilityData.getMatchOption();
		String prgMatchString = "";
		if(matchOption ==2){
			prgMatchString = "("+ref.progressiveMatchNumber+"/6)";
		}else if(matchOption ==3||matchOption ==1){
			prgMatchString = "("+ref.progressiveMatchNumber+"/4)";
		}else{
			prgMatchString = "("+ref.progressiveMatchNumber+"/2)";
		}
		
		title.setText(getResources().getString(R.string.end_stage)+" "+prgMatchString);
		title.setTypeface(font);
		leader_tot.setTypeface(font);

		// The dialog is shown before its texts are filled in. Its views already exist once the
		// content view is set.
		dialog.show();
		
		// Totals come from static Controller fields and points from the referee.
		int tt1 = Controller.tot1, tt2 = Controller.tot2, p1 = ref.pt1, p2 = ref.pt2;

		// Totals decide the leader first and points break a tie. For example, totals of 1-1 with
		// points of 12 and 9 make pla1 the leader.
		if (tt1 > tt2) {
			leader.setText(pla1 + " "
					+ getResources().getString(R.string.end_leads));
		} else if (tt1 < tt2) {
			leader.setText(pla2 + " "
					+ getResources().getString(R.string.end_leads));
		} else {
			if (p1 > p2) {
				leader.setText(pla1 + " "
						+ getResources().getString(R.string.end_leads));
			} else if (p1 < p2) {
				leader.setText(pla2 + " "
						+ getResources().getString(R.string.end_leads));
			} else {
				leader.setText(getResources().getString(R.string.end_draw));
			}
		}

		left_points.setText("(" + p1 + ")");
		leader_tot.setText(tt1 + "-" + tt2);
		right_points.setText("(" + p2 + ")");
		// The automatic-move count is shown against 5, for example "2/5".
		aut_moves.setText(getString(R.string.end_aut_moves)+"\n"+ref.cpuCount+"/5");
	}

	@Override
	protected void endGameDialog() {
		dialog = new Dialog(OnlineScreen.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.end_online_dialog);
		dialog.setCancelable(false);

		bn_new = (Button) dialog.findViewById(R.id.bn_new);
		bn_menu = (Button) dialog.findViewById(R.id.bn_menu);
		bn_exit = (Button) dialog.findViewById(R.id.bn_exit);

		winner = (TextView) dialog.findViewById(R.id.TV_winner);
		leader = (TextView) dialog.findViewById(R.id.TV_leader);
		leader_tot = (TextView) dialog.findViewById(R.id.TV_leader_tot);
		left_points = (TextView) dialog.findViewById(R.id.TV_left_points);
		right_points = (TextView) dialog.findViewById(R.id.TV_rigt_points);
		title = (TextView) dialog.findViewById(R.id.TV_title);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/outrun.otf");
		title.setTypeface(font);
		title.setText(getResources().getString(R.string.end_game));
		title.setTextColor(Color.RED);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		
		leader_tot.setTypeface(font);
		bn_new.setVisibility(View.GONE);
		
		
		View rl = dialog.findViewById(R.id.final_points_container);
		rl.setVisibility(View.VISIBLE);

		dialog.show();
		
		TextView tv_end_score = (TextView) dialog.findViewById(R.id.tv_end_score);
		int points = ref.points;

		int tt1 = Controller.tot1, tt2 = Controller.tot2, p1 = ref.pt1, p2 = ref.pt2;

		// A negative result is shown in red as-is, for example "-3". Zero or more is shown in cyan
		// with a plus sign, for example "+0".
		if(points<0){
			tv_end_score.setTextColor(Color.RED);
			tv_end_score.setText(Integer.toString(points));
		}else{
			tv_end_score.setTextColor(Color.CYAN);
			tv_end_score.setText("+"+Integer.toString(points));
		}
		
		if (tt1 > tt2) {
			leader.setText(pla1 + " "
					+ getResources().getString(R.string.end_won));
		} else if (tt1 < tt2) {
			leader.setText(pla2 + " "
					+ getResources().getString(R.string.end_won));
		} else {
			if (p1 > p2) {
				leader.setText(pla1 + " "
						+ getResources().getString(R.string.end_won));
			} else if (p1 < p2) {
				leader.setText(pla2 + " "
						+ getResources().getString(R.string.end_won));
			} else {
				leader.setText(getResources().getString(R.string.end_draw));
			}
		}

		left_points.setText("(" + p1 + ")");
		leader_tot.setText(tt1 + "-" + tt2);
		right_points.setText("(" + p2 + ")");
	}

	/**
	 * titleId is a string resource id used as the dialog title.
	 */
	private void disconnectedDialog(int titleId) {
		dialog = new Dialog(OnlineScreen.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connection_lost_dialog);
		dialog.setCancelable(false);

		bn_menu = (Button) dialog.findViewById(R.id.bn_menu);
		bn_exit = (Button) dialog.findViewById(R.id.bn_exit);

		leader = (TextView) dialog.findViewById(R.id.TV_leader);
		leader_tot = (TextView) dialog.findViewById(R.id.TV_leader_tot);
		left_points = (TextView) dialog.findViewById(R.id.TV_left_points);
		right_points = (TextView) dialog.findViewById(R.id.TV_rigt_points);
		title = (TextView) dialog.findViewById(R.id.TV_title);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/outrun.otf");

		title.setText(getResources().getString(titleId));
		leader_tot.setTypeface(font);
		leader.setText(getString(R.string.end_score));
		left_points.setText("(" + ref.pt1+ ")");
		leader_tot.setText(Controller.tot1 + "-" + Controller.tot2);
		right_points.setText("(" + ref.pt2 + ")");
		
		TextView tv_end_score = (TextView) dialog.findViewById(R.id.tv_end_score);
		int score = ref.points;
		if(score<0){
			tv_end_score.setTextColor(Color.RED);
			tv_end_score.setText(Integer.toString(score));
		}else{
			tv_end_score.setTextColor(Color.CYAN);
			tv_end_score.setText("+"+Integer.toString(score));
		}
		dialog.show();
	}

	/**
	 * Starts MainActivity with "first" set to false. finish runs on a separate thread after a 500
	 * ms sleep, so this activity remains briefly after the new one is started.
	 */
	private void goToMainScreen() {
		Intent i = new Intent(OnlineScreen.this, MainActivity.class);
		i.putExtra("first", false);
		startActivity(i);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				OnlineScreen.this.finish();
			}
		}).start();
	}
}
