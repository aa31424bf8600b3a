package inc.elevati.xtremetris.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.utilities.ActivitySwitcher;
import inc.elevati.xtremetris.utilities.UtilityData;

/**
 * Abstract superclass which contains the methods shared by the game screens.
 */
public abstract class GameScreen extends Activity
{
	protected ImageButton			buttons[][];
	protected TextView				tot;
	protected Controller			controller;
	private boolean					animation;

	private ImageView				turn1;
	private ImageView				turn2;
	private ImageView				s1_1;
	private ImageView				s1_2;
	private ImageView				s1_3;
	private ImageView				s2_1;
	private ImageView				s2_2;
	private ImageView				s2_3;

	/**
	 * Entries come in blocks of four in the order v, o, d, s; addLine adds 0 to 3 to color, so
	 * color must be the start of a block, 0 or 4.
	 */
	private int						ids[]	= { R.drawable.line_b_v, R.drawable.line_b_o, R.drawable.line_b_d, R.drawable.line_b_s, R.drawable.line_r_v, R.drawable.line_r_o, R.drawable.line_r_d, R.drawable.line_r_s };
	/**
	 * Indexed by digit value, so nums[d] is the image for digit d.
	 */
	private int						nums[]	= { R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };

	protected Dialog				dialog;
	protected TextView				winner, leader, leader_tot, title;
	protected Button				bn_new, bn_menu, bn_exit;
	protected String				pla1, pla2;
	protected int					diff;

	protected AdView				adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the intent carries no "diff".
		diff = getIntent().getIntExtra("diff", 0);
		// Read once per screen, so a change to the setting applies from the next screen.
		animation = UtilityData.isAnimation();
	}

	/*****************************************************************************************************************
	 * loads an online advertisement in the game screen.
	 ****************************************************************************************************************/
	@Override
	protected void onStart()
	{
		super.onStart();
		loadAd();
	}

	/*****************************************************************************************************************
	 * requests an ad; when it is loaded, the ad view is refreshed so that it is shown on the screen.
	 ****************************************************************************************************************/
	protected void loadAd()
	{
		// Runs on every onStart, so the layout holding R.id.adView must be set in the subclass's
		// onCreate, and a new ad is requested each time the screen returns.
		adView = (AdView) findViewById(R.id.adView);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				// Toggling visibility requests a new layout pass, so the loaded ad gets measured
				// and drawn.
				adView.setVisibility(View.GONE);
				adView.setVisibility(View.VISIBLE);

			}
		});

		adView.loadAd(new AdRequest.Builder().build());

	}

	/*****************************************************************************************************************
	 * used to synchronize the turn fields with the two ImageView which represent them.
	 ****************************************************************************************************************/
	protected void createTurnImage()
	{
		turn1 = (ImageView) findViewById(R.id.ball1);
		turn2 = (ImageView) findViewById(R.id.ball2);
	}

	/*****************************************************************************************************************
	 * used to synchronize the names widget with the playes name and to assign the appearence of the TextView.
	 ****************************************************************************************************************/
	protected void poinTable()
	{
		final TextView p1 = (TextView) findViewById(R.id.name1);
		final TextView p2 = (TextView) findViewById(R.id.name2);
		tot = (TextView) findViewById(R.id.score_tot);
		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/outrun.otf");

		pla1 = getIntent().getStringExtra("pla1");
		String pla2Extra = getIntent().getStringExtra("pla2");

		// Binds the score views here, so changeScore and cleanButtons work only after poinTable
		// has run.
		createPoints();

		// pla1 must be present in the intent; an empty name is replaced by the default
		// first-player name.
		if (pla1.equals(""))
			pla1 = getResources().getString(R.string.play_pla1);

		// A missing pla2 means the opponent is the CPU; an empty one gets the default
		// second-player name.
		if (pla2Extra == null)
			pla2 = getResources().getString(R.string.play_cpu);
		else if (pla2Extra.equals(""))
			pla2 = getResources().getString(R.string.play_pla2);
		else
			pla2 = pla2Extra;

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				tot.setText(Controller.tot1 + " - " + Controller.tot2);
				tot.setTypeface(font);
				p1.setText(pla1);
				p2.setText(pla2);
			}
		});
	}

	protected void createPoints()
	{
		s1_1 = (ImageView) findViewById(R.id.score1_1);
		s1_2 = (ImageView) findViewById(R.id.score1_2);
		s1_3 = (ImageView) findViewById(R.id.score1_3);
		s2_1 = (ImageView) findViewById(R.id.score2_1);
		s2_2 = (ImageView) findViewById(R.id.score2_2);
		s2_3 = (ImageView) findViewById(R.id.score2_3);
	}

	/*****************************************************************************************************************
	 * according to the size of the screen of the device on which the app is running, it adjusts the size of the
	 * rows of buttons and of the points field.
	 ****************************************************************************************************************/
	protected void resizeScreenViews(int n)
	{
		// get the device data
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// initialize the variables which contain the height of the buttons and points
		float bnDimension = width / n;
		// The board takes a square of side width, and 50 dp plus 10 px are kept apart. For
		// example, 1080x1920 at density 3 gives 1920 - 1080 - 150 - 10 = 680 px, and a total text
		// size of 170 px.
		int pointsHeight = (height - width - (int) (50 * metrics.density) - 10);

		// set the size of the buttons
		findViewById(R.id.line1).getLayoutParams().height = (int) bnDimension;
		findViewById(R.id.line2).getLayoutParams().height = (int) bnDimension;
		findViewById(R.id.line3).getLayoutParams().height = (int) bnDimension;
		findViewById(R.id.line4).getLayoutParams().height = (int) bnDimension;
		// Rows 1 to 4 always exist; rows 5 to 8 are sized only when n reaches them, so n is taken
		// to be 4..8.
		if (n >= 5)
		{
			findViewById(R.id.line5).getLayoutParams().height = (int) bnDimension;
			if (n >= 6)
			{
				findViewById(R.id.line6).getLayoutParams().height = (int) bnDimension;
				if (n >= 7)
				{
					findViewById(R.id.line7).getLayoutParams().height = (int) bnDimension;
					if (n >= 8)
					{
						findViewById(R.id.line8).getLayoutParams().height = (int) bnDimension;
					}
				}
			}
		}
		// set the size of the points field
		findViewById(R.id.points).getLayoutParams().height = pointsHeight;
		tot.setTextSize(TypedValue.COMPLEX_UNIT_PX, pointsHeight / 4);

	}

	/*****************************************************************************************************************
	 * performs a click on the button with i and j coordinates on the UI thread.
	 ****************************************************************************************************************/
	public void doClick(final int i, final int j)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// callOnClick runs the cell's listener directly, so a programmatic move takes the
				// same path as a tap: the cell is disabled and the controller is told. Posting to
				// the UI thread lets this be called from any thread.
				buttons[i][j].callOnClick();
			}
		});
	}

	/*****************************************************************************************************************
	 * On the screen, according to the current turn, is shown one or the other of the two ImageView.
	 ****************************************************************************************************************/
	public void setTurnImage(boolean turn)
	{
		if (turn)
		{
			turn1.setVisibility(View.VISIBLE);
			turn2.setVisibility(View.GONE);
		}
		else
		{
			turn2.setVisibility(View.VISIBLE);
			turn1.setVisibility(View.GONE);
		}
	}

	/*****************************************************************************************************************
	 * on the button with i and j coordinates, is set a ball or an X according to the current marker.
	 ****************************************************************************************************************/
	public void setImage(int i, int j, boolean x)
	{
		Bitmap image;

		// a ball or an X according to the current marker
		if (x)
			image = BitmapFactory.decodeResource(getResources(), R.drawable.x);
		else
			image = BitmapFactory.decodeResource(getResources(), R.drawable.o);

		buttons[i][j].setImageBitmap(resize(image, true));
	}

	/*****************************************************************************************************************
	 * imports the first n x n buttons of the game screen in the two-dimensional array: buttons[][];
	 ****************************************************************************************************************/
	protected void setButtons(int n)
	{
		Integer bnIds[][] = { {R.id.a_0, R.id.a_1, R.id.a_2, R.id.a_3, R.id.a_4, R.id.a_5, R.id.a_6, R.id.a_7}, {R.id.b_0, R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4, R.id.b_5, R.id.b_6, R.id.b_7},
				{R.id.c_0, R.id.c_1, R.id.c_2, R.id.c_3, R.id.c_4, R.id.c_5, R.id.c_6, R.id.c_7}, {R.id.d_0, R.id.d_1, R.id.d_2, R.id.d_3, R.id.d_4, R.id.d_5, R.id.d_6, R.id.d_7},
				{R.id.e_0, R.id.e_1, R.id.e_2, R.id.e_3, R.id.e_4, R.id.e_5, R.id.e_6, R.id.e_7}, {R.id.f_0, R.id.f_1, R.id.f_2, R.id.f_3, R.id.f_4, R.id.f_5, R.id.f_6, R.id.f_7},
				{R.id.g_0, R.id.g_1, R.id.g_2, R.id.g_3, R.id.g_4, R.id.g_5, R.id.g_6, R.id.g_7}, {R.id.h_0, R.id.h_1, R.id.h_2, R.id.h_3, R.id.h_4, R.id.h_5, R.id.h_6, R.id.h_7}};

		// buttons must already be allocated with room for n x n entries, and n may not exceed 8,
		// the size of bnIds.
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				buttons[i][j] = (ImageButton) findViewById(bnIds[i][j]);
			}
		}
	}

	/*****************************************************************************************************************
	 * for each button, it sets a listener which disables the button and notifies the Controller.
	 ****************************************************************************************************************/
	public void setListeners(int n)
	{
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				// Final copies of the loop indices, because the anonymous listener can only
				// capture final locals.
				final int i2 = i;
				final int j2 = j;
				buttons[i][j].setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The cell is made unclickable before the controller is told, so the same
						// cell cannot be reported twice.
						buttons[i2][j2].setClickable(false);
						controller.listened(i2, j2);
					}
				});
			}
	}

	/*****************************************************************************************************************
	 * when x is true, the buttons not yet taken on the game screen are made active; otherwise all buttons are
	 * disabled.
	 ****************************************************************************************************************/
	public void setActiveScreen(int n, boolean x)
	{
		if (x)
		{
			boolean status[][] = controller.getStatusMatrix();
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
				{
					// Only cells whose status is false are re-enabled; taken cells stay
					// unclickable.
					if (!status[i][j])
						buttons[i][j].setClickable(true);
				}
		}
		else
		{
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
				{
					buttons[i][j].setClickable(false);
				}
		}
	}

	/*****************************************************************************************************************
	 * Change the score and the total point displying by assign to the ImageViews different numbers.
	 ****************************************************************************************************************/
	public void changeScore(int p1, int p2, int tot1, int tot2)
	{
		// set the images into the imageViews
		s1_1.setImageResource(nums[p1 / 100]);
		// Each score is drawn as three digits, so p1 and p2 must be in 0..999; for example 247
		// gives 2, 4, 7, while 1000 would index past nums.
		s1_2.setImageResource(nums[p1 / 10 % 10]);
		s1_3.setImageResource(nums[p1 % 10]);

		s2_1.setImageResource(nums[p2 / 100]);
		s2_2.setImageResource(nums[p2 / 10 % 10]);
		s2_3.setImageResource(nums[p2 % 10]);

		tot.setText(Integer.toString(tot1) + " - " + Integer.toString(tot2));
	}

	/*****************************************************************************************************************
	 * creates the line which identifies a victory; starting from a single points
	 * <p>
	 * criteria applied: invoke itself until the remainingPoints value is equal to 0;
	 * <p>
	 * criteria applied: check if the animation are enabled;
	 ****************************************************************************************************************/
	public void addLine(int i, int j, char direction, int color, int remainingPoints)
	{
		if (remainingPoints >= 1)
		{
			if (animation)
			{
				// Fades to 40% over 500 ms, then one reverse repeat brings it back to full opacity
				// after 1000 ms in all.
				AlphaAnimation blink = new AlphaAnimation(1.0f, 0.4f);
				blink.setDuration(500);
				blink.setInterpolator(new LinearInterpolator());
				blink.setRepeatCount(1);
				blink.setRepeatMode(Animation.REVERSE);
				buttons[i][j].startAnimation(blink);
			}

			Bitmap original;
			Bitmap icon;

			// according to the direction of the points, adds the corresponding image to the buttons and invokes
			// itself for the next point
			switch (direction)
			{
				case 'v': // vertical
					// The cast needs a bitmap already on the cell, so every cell along the line
					// must hold a marker; a cell cleared by cleanButtons has no drawable here.
					original = ((BitmapDrawable) buttons[i][j].getDrawable()).getBitmap();
					icon = BitmapFactory.decodeResource(getResources(), ids[color]);
					icon = CombinedImage(original, icon);
					buttons[i][j].setImageDrawable(new BitmapDrawable(getResources(), icon));
					// Each call paints one cell and steps once in the direction, so the caller
					// must make sure remainingPoints cells fit inside the grid from (i, j). An
					// unknown direction stops the line at once.
					addLine(i + 1, j, direction, color, remainingPoints - 1);
					break;
				case 'o': // horizontal
					original = ((BitmapDrawable) buttons[i][j].getDrawable()).getBitmap();
					icon = BitmapFactory.decodeResource(getResources(), ids[color + 1]);
					icon = CombinedImage(original, icon);
					buttons[i][j].setImageDrawable(new BitmapDrawable(getResources(), icon));
					addLine(i, j + 1, direction, color, remainingPoints - 1);
					break;
				case 'd': // diagonal, down and right
					original = ((BitmapDrawable) buttons[i][j].getDrawable()).getBitmap();
					icon = BitmapFactory.decodeResource(getResources(), ids[color + 2]);
					icon = CombinedImage(original, icon);
					buttons[i][j].setImageDrawable(new BitmapDrawable(getResources(), icon));
					addLine(i + 1, j + 1, direction, color, remainingPoints - 1);
					break;
				case 's': // diagonal, down and left
					original = ((BitmapDrawable) buttons[i][j].getDrawable()).getBitmap();
					icon = BitmapFactory.decodeResource(getResources(), ids[color + 3]);
					icon = CombinedImage(original, icon);
					buttons[i][j].setImageDrawable(new BitmapDrawable(getResources(), icon));
					addLine(i + 1, j - 1, direction, color, remainingPoints - 1);
					break;
				default:
					break;
			}
		}
	}

	/*****************************************************************************************************************
	 * Combine the new background and the old one.
	 ****************************************************************************************************************/
	private Bitmap CombinedImage(Bitmap bmp1, Bitmap bmp2)
	{
		// resize the new background
		bmp2 = resize(bmp2, false);

		// combine the two images
		Bitmap bmOverlay = Bitmap.createBitmap(bmp2.getWidth(), bmp2.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		// The line image goes first, so the marker is drawn on top of it.
		canvas.drawBitmap(bmp2, 0, 0, null);
		// The marker is 1.5 times the cell, so x and y are negative and it is drawn centered and
		// cropped to the cell. For example, a 100x120 cell with a 180x180 marker gives x = -40, y
		// = -30. The result is cell-sized, so a cell on two lines is centered with x = y = 0 the
		// second time.
		int x = (bmp2.getWidth() - bmp1.getWidth()) / 2;
		int y = (bmp2.getHeight() - bmp1.getHeight()) / 2;
		canvas.drawBitmap(bmp1, x, y, null);

		return bmOverlay;
	}

	/*****************************************************************************************************************
	 * According to the size of the button, change the new image to fit in it.
	 ****************************************************************************************************************/
	private Bitmap resize(Bitmap image, boolean deck)
	{
		// buttons[0][0] is the size reference, so all cells are taken to be the same size. This
		// must run after layout: a zero width or height makes createScaledBitmap throw.
		int h = buttons[0][0].getHeight();
		int w = buttons[0][0].getWidth();

		Bitmap new_image;
		// a marker image is made square and 1.5 times the larger side of the button
		if (deck)
		{
			int height = 0;
			// For example, a 100x120 cell gives a 180x180 marker.
			if (h <= w)
				height = (int) (w * 1.5);
			else if (w <= h)
				height = (int) (h * 1.5);

			new_image = Bitmap.createScaledBitmap(image, height, height, false);
		}
		else
			new_image = Bitmap.createScaledBitmap(image, w, h, false);

		return new_image;
	}

	@Override
	protected void onResume()
	{
		ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager());
		super.onResume();
	}

	/*****************************************************************************************************************
	 * Makes all the buttons clean, without image and clickable, and resets the score images.
	 ****************************************************************************************************************/
	protected void cleanButtons()
	{
		// This walks the whole array rather than n x n, so every entry of buttons must be filled
		// in.
		for (ImageButton[] element : buttons)
			for (ImageButton element2 : element)
			{
				element2.setImageDrawable(null);
				element2.setClickable(true);
			}

		s1_1.setImageResource(nums[0]);
		s1_2.setImageResource(nums[0]);
		s1_3.setImageResource(nums[0]);
		s2_1.setImageResource(nums[0]);
		s2_2.setImageResource(nums[0]);
		s2_3.setImageResource(nums[0]);
	}

	/*****************************************************************************************************************
	 * Ends the game; implemented by the concrete game screens.
	 ****************************************************************************************************************/
	public abstract void endGame(final int inc1, final int inc2, final boolean show);

	/*****************************************************************************************************************
	 * Creates a dialog where the players read the final score and the winner of the game.
	 ****************************************************************************************************************/
	protected void endGameDialog()
	{
		// set the layout
		dialog = new Dialog(this);
		// The window feature must be requested before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.end_game_dialog);
		// Not cancelable, so the back key cannot close the end-of-game dialog. No listeners for
		// bn_new, bn_menu and bn_exit are set here, and winner is not filled in.
		dialog.setCancelable(false);

		// get the views
		bn_new = (Button) dialog.findViewById(R.id.bn_new);
		bn_menu = (Button) dialog.findViewById(R.id.bn_menu);
		bn_exit = (Button) dialog.findViewById(R.id.bn_exit);
		winner = (TextView) dialog.findViewById(R.id.TV_winner);
		leader = (TextView) dialog.findViewById(R.id.TV_leader);
		leader_tot = (TextView) dialog.findViewById(R.id.TV_leader_tot);
		title = (TextView) dialog.findViewById(R.id.TV_title);

		final Typeface font = Typeface.createFromAsset(getAssets(), "fonts/outrun.otf");
		title.setTypeface(font);
		title.setTextColor(Color.RED);

		// get the points
		int p1 = Controller.tot1;
		int p2 = Controller.tot2;

		// assign the points to the correspondent textView
		leader_tot.setText(p1 + " - " + p2);
		leader_tot.setTypeface(font);

		if (p1 > p2)
			leader.setText(pla1 + " " + getResources().getString(R.string.end_leads));
		else if (p1 < p2)
			leader.setText(pla2 + " " + getResources().getString(R.string.end_leads));
		else
			leader.setText(getResources().getString(R.string.end_draw));

		dialog.show();

	}

	/*****************************************************************************************************************
	 * Override the action of the back bottom: when it is pressed a dialog is launched.
	 ****************************************************************************************************************/
	@Override
	public void onBackPressed()
	{
		// set the layout
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.back_pressed_dialog);
		// Only outside touches are blocked; the back key still dismisses this dialog.
		dialog.setCanceledOnTouchOutside(false);

		dialog.findViewById(R.id.bn_yes).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// The Controller is reset before MainActivity starts, and "first" is false.
				Controller.reset();
				Intent i = new Intent(GameScreen.this, MainActivity.class);
				i.putExtra("first", false);
				startActivity(i);
				finish();
			}
		});

		dialog.findViewById(R.id.bn_no).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/*****************************************************************************************************************
	 * Manage the achievements of the player.
	 ****************************************************************************************************************/
	protected void endGameAchievements(boolean show)
	{

		UtilityData app = (UtilityData) getApplication();
		GoogleApiClient client = app.client;
		// With no connected client, nothing is recorded and nothing is kept for later.
		if (client != null && client.isConnected())
		{
			// The popup view is set before unlocking, so achievement popups appear in gps_popup.
			Games.setViewForPopups(client, findViewById(R.id.gps_popup));

			Games.Achievements.increment(client, getString(R.string.achievement_matches1), 1);
			Games.Achievements.increment(client, getString(R.string.achievement_matches2), 1);
			Games.Achievements.increment(client, getString(R.string.achievement_matches3), 1);

			// The online achievements advance only when show is true; the three match achievements
			// advance by 1 every game.
			if (show)
			{
				Games.Achievements.unlock(client, getString(R.string.achievement_online1));
				Games.Achievements.increment(client, getString(R.string.achievement_online2), 1);
				Games.Achievements.increment(client, getString(R.string.achievement_online3), 1);
			}
		}

	}

	/*****************************************************************************************************************
	 * Manage the achievement of having played with a friend.
	 ****************************************************************************************************************/
	protected void unlockFriendAchievement()
	{
		UtilityData app = (UtilityData) getApplication();
		GoogleApiClient client = app.client;
		if (client != null && client.isConnected())
		{
			Games.setViewForPopups(client, findViewById(R.id.gps_popup));
			Games.Achievements.unlock(client, getString(R.string.achievement_friend));
		}
	}
}
