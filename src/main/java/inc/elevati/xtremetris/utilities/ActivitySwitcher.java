package inc.elevati.xtremetris.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.WindowManager;

/**
 * Plays the screen changes: the leaving screen slides out to the left and fades, the new one
 * slides in from the right. The distance is the display width.
 */
public class ActivitySwitcher {
    private static final int DURATION = 300;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationOut(View container, WindowManager wm, final AnimationFinishedListener listener) {
        container.animate().translationX(-wm.getDefaultDisplay().getWidth()).alpha(0).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationFinished();
                    }
                });
    }

    public static void animationIn(View container, WindowManager wm) {
        container.setTranslationX(wm.getDefaultDisplay().getWidth());
        container.setAlpha(0);
        container.animate().translationX(0).alpha(1).setDuration(DURATION).setListener(null);
    }
}
