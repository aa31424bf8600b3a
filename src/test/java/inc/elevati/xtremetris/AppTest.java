package inc.elevati.xtremetris;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.gui.MainActivity;

/**
 * Shared set-up for the app's tests: the stand-ins keep their state in statics, which outlive a
 * test, so each test starts from a device where nobody has signed in and nothing is stored.
 */
public abstract class AppTest {

    @Before
    public void resetDevice() {
        Controller.reset();
        GoogleApiClient.setSignedIn(GoogleApiClient.DEFAULT_PLAYER_ID, false);
        Games.RealTimeMultiplayer.reset();
        Games.Achievements.reset();
        FirebaseDatabase.getInstance().getReference("playerId").setValue(null);
        MainActivity.uid = null;
        MainActivity.uname = null;
        MainActivity.points = 0;
    }

    /** The app as its launcher starts it. */
    public static ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("inc.elevati.xtremetris");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idleFor(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
