/*
 * Tests the menu: the instructions dialog, options kept in preferences, Play Games sign-in
 * answered through activity results, the player's name and points in the database, sign-in errors
 * and the achievements button. A launch with auto sign-in on leaves a sign-in request pending;
 * answerSignIn returns its result, signedIn does so with RESULT_OK, and stored reads a value back
 * from the database. These helpers are public so other tests can use them.
 */
package inc.elevati.xtremetris.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Achievements;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.utilities.UtilityData;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

    /** Returns the pending sign-in screen's result, as the player would. */
    public static void answerSignIn(MainActivity main, int resultCode) {
        // Pops the request the launch left pending; it must carry the Play Games sign-in action.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.getAction());
        // The result goes back with no data Intent, and idling runs what it posts.
        shadowOf(main).receiveResult(signIn, resultCode, null);
        idle();
    }

    /** The app started from the launcher, its auto sign-in accepted. */
    public static MainActivity signedIn() {
        MainActivity main = launch().get();
        answerSignIn(main, Activity.RESULT_OK);
        return main;
    }

    /** The value stored in the database under playerId/path. */
    public static Object stored(String path) {
        // An array, so the anonymous listener can write the value out.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("playerId").child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling runs the single-value callback; if it never fires, null comes back.
        idle();
        return value[0];
    }

    private static String shownName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.userName)).getText().toString();
    }

    /** The instructions dialog shows the rules text and OK closes it. */
    @Test
    public void instructionsShowAndClose() {
        MainActivity main = launch().get();
        main.findViewById(R.id.fake_bn_instr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.inst), ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The toggles show the current options; OK stores them and a new MainActivity reads them back. */
    @Test
    public void optionsAreStoredAndReadBack() {
        MainActivity main = launch().get();
        main.findViewById(R.id.bn_opt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] toggles = {R.id.bn_opt_1, R.id.bn_opt_2, R.id.bn_opt_3};
        // Expected defaults of the three toggles; flipping each gives auto sign-in off, fast CPU
        // on and animation off, as the asserts on the next launch show.
        boolean[] defaults = {true, false, true};
        for (int i = 0; i < 3; i++) {
            ToggleButton toggle = dialog.findViewById(toggles[i]);
            assertEquals(defaults[i], toggle.isChecked());
            toggle.performClick();
        }
        dialog.findViewById(R.id.bn_opt_ok).performClick();
        assertFalse(dialog.isShowing());
        // The options may be saved off the main thread, so the test waits until opt_2 is in the
        // preferences.
        waitUntil(() -> main.getPreferences(0).contains("opt_2"));

        // Pops the first launch's sign-in request so it cannot be taken for one from the next
        // launch.
        shadowOf(main).getNextStartedActivityForResult();
        MainActivity next = launch().get();
        assertNull("no sign-in with auto sign-in off", shadowOf(next).getNextStartedActivityForResult());
        assertTrue(UtilityData.isFastCpu());
        assertFalse(UtilityData.isAnimation());
        next.findViewById(R.id.bn_opt).performClick();
        dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 3; i++)
            assertEquals(!defaults[i], ((ToggleButton) dialog.findViewById(toggles[i])).isChecked());
    }

    /**
     * A new player signs in (name shown, account signed in, name and 1000 points written), signs
     * out (name cleared, signed out of both), and signing in again reads the stored points back.
     */
    @Test
    public void signInWritesNewPlayerAndSignInAgainReadsPoints() {
        MainActivity main = signedIn();
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, shownName(main));
        // Signed in, the sign-out button replaces the sign-in button.
        assertTrue(main.findViewById(R.id.sign_out_button).isShown());
        assertFalse(main.findViewById(R.id.sign_in_button).isShown());
        assertEquals("player1@player.example", FirebaseAuth.getInstance().getSignedInEmail());
        // A first sign-in writes the player's name and a starting 1000 points under player1.
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, stored("player1/name"));
        assertEquals(1000L, stored("player1/points"));

        // Changing the stored points shows that a later sign-in reads them instead of writing 1000
        // again.
        FirebaseDatabase.getInstance().getReference("playerId").child("player1/points").setValue(1234);
        main.findViewById(R.id.sign_out_button).performClick();
        idle();
        assertEquals("", shownName(main));
        assertTrue(main.findViewById(R.id.sign_in_button).isShown());
        assertFalse(main.findViewById(R.id.sign_out_button).isShown());
        // Signing out also signs out of Firebase.
        assertNull(FirebaseAuth.getInstance().getSignedInEmail());

        // Sign-in by the button leaves a request pending, answered like the automatic one.
        main.findViewById(R.id.sign_in_button).performClick();
        idle();
        answerSignIn(main, Activity.RESULT_OK);
        assertEquals(GoogleApiClient.DEFAULT_PLAYER_NAME, shownName(main));
        assertEquals(1234L, MainActivity.points);
        // Reading the points back leaves the stored value unchanged.
        assertEquals(1234L, stored("player1/points"));
    }

    /** A cancelled sign-in turns auto sign-in off and keeps the other options. */
    @Test
    public void cancelledSignInTurnsAutoSignInOff() {
        MainActivity main = launch().get();
        main.findViewById(R.id.bn_opt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fast CPU is turned on first, to check that the cancellation keeps it.
        dialog.findViewById(R.id.bn_opt_2).performClick();
        dialog.findViewById(R.id.bn_opt_ok).performClick();
        waitUntil(() -> main.getPreferences(0).getBoolean("opt_2", false));

        // Cancels the sign-in the launch started while auto sign-in was still on.
        answerSignIn(main, Activity.RESULT_CANCELED);
        // opt_1 is stored false, which the next launch reads as auto sign-in off.
        waitUntil(() -> !main.getPreferences(0).getBoolean("opt_1", true));
        MainActivity next = launch().get();
        assertNull(shadowOf(next).getNextStartedActivityForResult());
        assertTrue(next.findViewById(R.id.sign_in_button).isShown());
        assertEquals("", shownName(next));
        assertTrue("fast CPU kept", UtilityData.isFastCpu());
    }

    /** Any other sign-in result shows the message that fits its code. */
    @Test
    public void failedSignInShowsItsError() {
        // Each case pairs a sign-in result code with the message expected; a code outside the
        // three Play Games ones gets err_signin.
        int[][] cases = {
                {GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, R.string.gamehelper_sign_in_failed},
                {GamesActivityResultCodes.RESULT_LICENSE_FAILED, R.string.gamehelper_license_failed},
                {GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, R.string.gamehelper_app_misconfigured},
                {Activity.RESULT_FIRST_USER, R.string.err_signin}};
        for (int[] c : cases) {
            // Marks the account signed out again, so each launch asks for sign-in anew.
            GoogleApiClient.setSignedIn(GoogleApiClient.DEFAULT_PLAYER_ID, false);
            MainActivity main = launch().get();
            answerSignIn(main, c[0]);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals(main.getString(c[1]), shadowOf(alert).getMessage().toString());
            // After any of these failures the sign-in button stays shown.
            assertTrue(main.findViewById(R.id.sign_in_button).isShown());
        }
    }

    /** Achievements signed out show err_notsigned2; signed in they start the achievements screen. */
    @Test
    public void achievementsNeedSignIn() {
        MainActivity main = launch().get();
        View achievements = main.findViewById(R.id.fake_bn_achi);
        achievements.performClick();
        // Signed out, the button only shows a toast.
        assertEquals(main.getString(R.string.err_notsigned2), ShadowToast.getTextOfLatestToast());

        // Accepts the sign-in the launch left pending, after which the button opens the
        // achievements screen.
        answerSignIn(main, Activity.RESULT_OK);
        achievements.performClick();
        assertEquals(Achievements.ACTION_ACHIEVEMENTS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
