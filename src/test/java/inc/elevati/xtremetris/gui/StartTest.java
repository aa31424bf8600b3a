/*
 * Launches the app from a clean start and checks its first screen. It checks that every main-menu
 * button is visible and that the sign-out button is hidden. It also checks that the mode-selection
 * fragment fills the container and that automatic sign-in has already fired its intent. Last, it
 * renders the whole window into a PNG under target/ so the menu can be inspected by eye.
 */
package inc.elevati.xtremetris.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import inc.elevati.xtremetris.AppTest;
import inc.elevati.xtremetris.R;

/**
 * Native graphics mode is what lets root.draw below paint real pixels into the bitmap, so the
 * saved PNG shows the actual layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** The launcher shows the main menu and, with auto sign-in on, starts the sign-in. */
    @Test
    public void startShowsMainMenu() throws Exception {
        // launch() returns the controller of a fully set-up MainActivity; get() takes the activity
        // itself.
        MainActivity main = launch().get();

        // Each id must be on screen; the resource entry name is the assertion message, so a
        // failure names the missing button.
        int[] menu = {R.id.bn_1g, R.id.bn_2g, R.id.bn_on, R.id.fake_bn_instr, R.id.fake_bn_achi, R.id.bn_opt, R.id.sign_in_button};
        for (int id : menu) {
            View v = main.findViewById(id);
            assertTrue(main.getResources().getResourceEntryName(id), v.isShown());
            System.out.println("main menu: " + main.getResources().getResourceEntryName(id));
        }
        // Sign-in has been requested but not answered yet, so only the sign-in button may show and
        // sign-out must be GONE.
        assertEquals(View.GONE, main.findViewById(R.id.sign_out_button).getVisibility());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container_fragment) instanceof ModeSelection);
        // The first activity started for a result is the sign-in screen; if auto sign-in had not
        // fired, this would be null and the test would fail here.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.getAction());

        View root = main.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, which the window has given it by
        // the time launch() returns.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // mkdirs first, because FileOutputStream fails when the target directory is absent.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
