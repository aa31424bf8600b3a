/*
 * Runs the main menu screen and its sign-in state. On first launch it builds a Google Play Games
 * client and stores it in the application object; later instances reuse that client. Once
 * connected, it signs the player into Firebase Auth and loads or creates their points record. The
 * flags below decide when sign-in starts on its own: onStart, onConnectionFailed and
 * onActivityResult together make one automatic attempt. Invitation callbacks keep a count and turn
 * the notification animation on or off in the mode fragment and the online fragment. Player id,
 * name and points are kept in public static fields.
 */
package inc.elevati.xtremetris.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.online.OnlineMenu;
import inc.elevati.xtremetris.online.SignInHelper;
import inc.elevati.xtremetris.utilities.ActivitySwitcher;
import inc.elevati.xtremetris.utilities.UtilityData;

public class MainActivity extends Activity implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, View.OnClickListener, OnInvitationReceivedListener,
        ResultCallback<Invitations.LoadInvitationsResult> {
    /**
     * Request code used to start the sign-in resolution from onConnectionFailed; onActivityResult
     * checks it to recognise that result.
     */
    private static int RC_SIGN_IN = 9001;
    /**
     * Static, so the value outlives this activity instance; set in onConnected from the current
     * player.
     */
    public static String uid;
    public static String uname;
    /**
     * Set to 1000 when the player has no stored record or signs out; otherwise read from the
     * database in getPlayerPoints.
     */
    public static long points;
    private GoogleApiClient mGoogleApiClient;
    private FirebaseAuth mAuth;
    /**
     * True while a resolution screen is open, so further connection failures do not start a second
     * one.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first failure resolve without a button press; onConnectionFailed clears it, so
     * later failures need mSignInClicked.
     */
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;
    /**
     * Set by the sign-out button; from then on onStart no longer connects automatically for this
     * instance.
     */
    private boolean mExplicitSignOut = false;
    /**
     * Read from the intent extra "first", which defaults to true; decides between building a new
     * client and reusing app.client.
     */
    private boolean firstLaunch;
    /**
     * Gates the automatic connect in onStart; the first options toggle changes it, and cancelling
     * sign-in turns it off.
     */
    private boolean opt_1;
    private SignInButton signIn;
    private Button signOut;
    private TextView usernameTv;
    private ImageView userImg;
    private UtilityData app;
    private ModeSelection firstScreen;
    /**
     * Number of pending invitations; set by onResult, raised by onInvitationReceived and lowered
     * by onInvitationRemoved.
     */
    private int invitations;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Controller.reset();

        app = (UtilityData) getApplication();
        signIn = (SignInButton)findViewById(R.id.sign_in_button);
        signOut = (Button)findViewById(R.id.sign_out_button);
        usernameTv = (TextView)findViewById(R.id.userName);
        userImg = (ImageView)findViewById(R.id.userImg);

        mAuth = FirebaseAuth.getInstance();
        firstLaunch = getIntent().getBooleanExtra("first", true);

        // getPreferences gives a preference file private to this activity. The defaults are opt_1
        // true, opt_2 false and opt_3 true.
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        opt_1 = settings.getBoolean("opt_1", true);
        UtilityData.setFastCpu(settings.getBoolean("opt_2", false));
        UtilityData.setAnimation(settings.getBoolean("opt_3", true));

        // Only the first instance creates and publishes the client. Later instances must register
        // again, because onDestroy unregisters this activity's callbacks.
        if(firstLaunch) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            app.client = mGoogleApiClient;
        } else {
            mGoogleApiClient = app.client;
            mGoogleApiClient.registerConnectionCallbacks(this);
            mGoogleApiClient.registerConnectionFailedListener(this);
        }
        signIn.setOnClickListener(this);
        signOut.setOnClickListener(this);

        firstScreen = new ModeSelection();
        // On a fresh start the mode fragment is added, and the "online" extra pushes the online
        // menu on top of it. On recreation the framework restores the fragment, so the restored
        // one is looked up by tag instead of the new unattached instance being used.
        if(savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container_fragment, firstScreen, "mode").commit();
            if(getIntent().getBooleanExtra("online", false))
                firstScreen.replaceFragment(new OnlineMenu(), "online");
        } else
            firstScreen = (ModeSelection) getFragmentManager().findFragmentByTag("mode");
    }

    /**
     * Called once the client connects: swaps the buttons, fills in player name and icon, and
     * starts invitation tracking and the Firebase sign-in.
     */
    public void onConnected(@Nullable Bundle connectionHint) {
        signIn.setVisibility(View.GONE);
        signOut.setVisibility(View.VISIBLE);
        Games.setViewForPopups(mGoogleApiClient, findViewById(R.id.gps_popup));

        Player me = Games.Players.getCurrentPlayer(mGoogleApiClient);
        uid = me.getPlayerId();
        uname = me.getDisplayName();
        usernameTv.setText(uname);
        ImageManager.create(this).loadImage(userImg, Games.Players.getCurrentPlayer(mGoogleApiClient).getIconImageUri());

        // The connection hint can carry an invitation; the whole bundle goes to the online menu as
        // its arguments.
        if (connectionHint != null) {
            Invitation inv = connectionHint.getParcelable("invitation");
            if (inv != null) {
                OnlineMenu frag = new OnlineMenu();
                frag.setArguments(connectionHint);
                firstScreen.replaceFragment(frag, "online");
            }
        }
        // Registers for live invitation events, then loads the current list so onResult sets the
        // starting count.
        Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
        Games.Invitations.loadInvitations(mGoogleApiClient).setResultCallback(this);

        // Create the account (fails if it already exists), then sign in either way
        mAuth.createUserWithEmailAndPassword(uid+"@player.example", "PASSWORD_PLACEHOLDER")
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Sign-in runs whether account creation succeeded or failed; only a successful
                // sign-in goes on to the database.
                mAuth.signInWithEmailAndPassword(uid+"@player.example", "PASSWORD_PLACEHOLDER")
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()) {
                            DatabaseReference dbRef = app.dbRef;
                            // The database reference is cached in the application object. Firebase
                            // requires setPersistenceEnabled before any other use of the database
                            // instance, and caching keeps it from being called again by a later
                            // activity.
                            if(dbRef == null) {
                                FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
                                mDatabase.setPersistenceEnabled(true);
                                dbRef = mDatabase.getReference("playerId");
                                dbRef.keepSynced(true);
                                getPlayerPoints(dbRef, uid);
                                app.dbRef = dbRef;
                            } else
                                getPlayerPoints(dbRef, uid);
                        }
                    }
                });
            }
        });
    }
    /**
     * Reads the whole "playerId" node once and scans its children for the key equal to uid.
     * Example: a child uid with points 1350 sets points to 1350. If no child matches, points stays
     * 1000 and a new record with the player name and 1000 points is written.
     */
    private void getPlayerPoints(final DatabaseReference dbRef, final String uid) {
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                points = 1000;
                boolean found = false;
                for(DataSnapshot postSnapshot: dataSnapshot.getChildren()) {
                    if(postSnapshot.getKey().equals(uid)) {
                        points = (long) postSnapshot.child("points").getValue();
                        found = true;
                    }
                }
                if(!found) {
                    dbRef.child(uid).child("name").setValue(uname);
                    dbRef.child(uid).child("points").setValue(1000);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed read only a toast is shown; points keeps whatever value it had
                // before.
                Toast.makeText(MainActivity.this, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onDestroy() {
        // The client outlives this activity, so this activity stops listening to it
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
        super.onDestroy();
    }
    /**
     * Stops invitation events while the activity is not visible; onStart registers the listener
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
            Games.Invitations.unregisterInvitationListener(mGoogleApiClient);
    }
    @Override
    public void onStart() {
        super.onStart();

        // With an already-connected client, the buttons, invitation count, listener and popup view
        // are refreshed here.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            signIn.setVisibility(View.GONE);
            signOut.setVisibility(View.VISIBLE);
            Games.Invitations.loadInvitations(mGoogleApiClient).setResultCallback(this);
            Games.Invitations.registerInvitationListener(mGoogleApiClient, this);
            Games.setViewForPopups(mGoogleApiClient, findViewById(R.id.gps_popup));
        } else {
            signOut.setVisibility(View.GONE);
            signIn.setVisibility(View.VISIBLE);
        }

        // Automatic connection only on first launch, when the user has not signed out, opt_1 is on
        // and the client is not yet connected.
        if(mGoogleApiClient != null && firstLaunch && !mExplicitSignOut && opt_1 && !mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Resolves only if no resolution is in progress and the attempt came from a click or is
        // the first automatic one. Both triggers are cleared, so a later failure without a click
        // is ignored.
        if(!mResolvingConnectionFailure && (mSignInClicked || mAutoStartSignInFlow)) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // When the helper returns false, no resolution is running, so the flag is cleared to
            // let a later click retry.
            if(!SignInHelper.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN,
                    getString(R.string.err_signin)))
                mResolvingConnectionFailure = false;
        }
    }
    /**
     * Shows the sign-out button and reconnects at once.
     */
    public void onConnectionSuspended(int cause) {
        signIn.setVisibility(View.GONE);
        signOut.setVisibility(View.VISIBLE);
        mGoogleApiClient.connect();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == RC_SIGN_IN) {
            mResolvingConnectionFailure = false;
            mSignInClicked = false;

            // RESULT_OK reconnects. Cancelling turns off automatic sign-in, both in memory and in
            // preferences. Any other code shows an error.
            if(resultCode == Activity.RESULT_OK)
                mGoogleApiClient.connect();
            else if(resultCode == Activity.RESULT_CANCELED) {
                opt_1 = false;
                disableAutoSignIn();
            } else
                SignInHelper.showActivityResultError(this, requestCode, resultCode, R.string.err_signin);
        }
    }
    /**
     * Persists opt_1 = false on a separate thread; apply() itself writes to disk asynchronously.
     */
    private void disableAutoSignIn() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("opt_1", false);
                editor.apply();
            }
        })).start();
    }
    /**
     * Dispatches by view id: sign-in, sign-out, the options dialog and achievements.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.sign_in_button) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
        } else if(view.getId() == R.id.sign_out_button) {
            // The signed-out flag and the UI reset always happen. Games sign-out, disconnect,
            // Firebase sign-out and the points reset happen only when the client is connected.
            mExplicitSignOut = true;
            mSignInClicked = false;
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mAuth.signOut();
                points = 1000;
            }
            usernameTv.setText("");
            signIn.setVisibility(View.VISIBLE);
            signOut.setVisibility(View.GONE);
        } else if(view.getId() == R.id.bn_opt) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.options_layout);
            dialog.setTitle(getResources().getString(R.string.opt_title));
            dialog.setCanceledOnTouchOutside(false);

            final ToggleButton bn1 = (ToggleButton)dialog.findViewById(R.id.bn_opt_1);
            final ToggleButton bn2 = (ToggleButton)dialog.findViewById(R.id.bn_opt_2);
            final ToggleButton bn3 = (ToggleButton)dialog.findViewById(R.id.bn_opt_3);
            bn1.setChecked(opt_1);
            bn2.setChecked(UtilityData.isFastCpu());
            bn3.setChecked(UtilityData.isAnimation());

            dialog.findViewById(R.id.bn_opt_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the toggles into opt_1 and UtilityData at once, then saves all three
                    // on a background thread. That thread reads opt_1 from the field when it runs.
                    opt_1 = bn1.isChecked();
                    final boolean opt_2 = bn2.isChecked(), opt_3 = bn3.isChecked();
                    UtilityData.setFastCpu(opt_2);
                    UtilityData.setAnimation(opt_3);
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences settings = getPreferences(MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("opt_1", opt_1);
                            editor.putBoolean("opt_2", opt_2);
                            editor.putBoolean("opt_3", opt_3);
                            editor.clear().apply();
                        }
                    })).start();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if(view.getId() == R.id.fake_bn_achi) {
            // Achievements need a connected client; otherwise a toast explains that the user is
            // not signed in.
            if(mGoogleApiClient == null || !mGoogleApiClient.isConnected())
                Toast.makeText(this, getString(R.string.err_notsigned2), Toast.LENGTH_SHORT).show();
            else
                startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 0);
        }
    }
    /**
     * Starts cl with the extras "diff", "pla1" and "pla2" once the container's exit animation
     * ends. finish() runs on a separate thread after a 500 ms pause, so this activity stays alive
     * briefly after the new one starts.
     */
    public void animatedStartActivity(final Class<?> cl, final int diff, final String pla1, final String pla2) {
        final Intent intent = new Intent(this, cl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("diff", diff);
        intent.putExtra("pla1", pla1);
        intent.putExtra("pla2", pla2);

        ActivitySwitcher.animationOut(findViewById(R.id.container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            public void onAnimationFinished() {
                startActivity(intent);
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) { e.printStackTrace(); }
                        finish();
                    }
                })).start();
            }
        });
    }
    /**
     * Both static flags are set so that fragments created later show the indicator; fragments
     * visible now start blinking immediately.
     */
    public void onInvitationReceived(Invitation inv) {
        invitations++;
        ModeSelection.invitation = true;
        OnlineMenu.invitation = true;
        if(firstScreen.isVisible())
            firstScreen.startAnimation();
        OnlineMenu fragment = (OnlineMenu)(getFragmentManager().findFragmentByTag("online"));
        if(fragment != null && fragment.isVisible())
            fragment.startAnimation();
    }
    public void onInvitationRemoved(String invitationId) {
        // Only the removal that brings the count to exactly zero clears the flags. Example: two
        // invitations give a count of 2; the first removal leaves 1 and changes nothing; the
        // second reaches 0 and stops the animations.
        if(--invitations == 0) {
            ModeSelection.invitation = false;
            OnlineMenu.invitation = false;
            if(firstScreen.isVisible())
                firstScreen.stopAnimation();
            OnlineMenu fragment = (OnlineMenu)(getFragmentManager().findFragmentByTag("online"));
            if(fragment != null && fragment.isVisible())
                fragment.stopAnimation();
        }
    }
    /**
     * Replaces the running count with the server's total, then sets or clears the flags and
     * animations to match.
     */
    public void onResult(@NonNull Invitations.LoadInvitationsResult loadInvitationsResult) {
        invitations = loadInvitationsResult.getInvitations().getCount();
        if(invitations != 0) {
            ModeSelection.invitation = true;
            OnlineMenu.invitation = true;
            if(firstScreen.isVisible())
                firstScreen.startAnimation();
            OnlineMenu fragment = (OnlineMenu)(getFragmentManager().findFragmentByTag("online"));
            if(fragment != null && fragment.isVisible())
                fragment.startAnimation();
        } else {
            ModeSelection.invitation = false;
            OnlineMenu.invitation = false;
            if(firstScreen.isVisible())
                firstScreen.stopAnimation();
            OnlineMenu fragment = (OnlineMenu)(getFragmentManager().findFragmentByTag("online"));
            if(fragment != null && fragment.isVisible())
                fragment.stopAnimation();
        }
    }
}
