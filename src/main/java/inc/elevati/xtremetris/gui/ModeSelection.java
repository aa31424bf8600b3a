/*
 * Main mode menu fragment. Its buttons push the single-player, two-player or online fragment into
 * the activity's container through replaceFragment, or open an instructions dialog. The static
 * invitation flag, set by the activity, decides on each view creation whether the blinking
 * notification icon runs; the activity also calls startAnimation and stopAnimation directly while
 * the fragment is visible. A global layout listener fits the achievements label's text to its
 * width and is removed in onDestroyView.
 */
package inc.elevati.xtremetris.gui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.online.OnlineMenu;
import inc.elevati.xtremetris.utilities.FragChange;

public class ModeSelection extends Fragment implements FragChange {
    /**
     * Static and package-visible, so MainActivity can set it and the value survives this
     * fragment's view being recreated.
     */
    static boolean invitation;
    private ImageView notif;
    private ViewTreeObserver.OnGlobalLayoutListener fitAchs;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mode_selection, container, false);
        notif = (ImageView)v.findViewById(R.id.iv_notif);
        // notif must be assigned first, because both animation methods use it.
        if(invitation)
            startAnimation();
        else
            stopAnimation();

        v.findViewById(R.id.bn_1g).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replaceFragment(new PreGame1(), "single");
            }
        });

        v.findViewById(R.id.bn_2g).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                replaceFragment(new PreGame2(), "double");
            }
        });
        v.findViewById(R.id.bn_on).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                replaceFragment(new OnlineMenu(), "online");
            }
        });
        v.findViewById(R.id.fake_bn_instr).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Dialog dialog = new Dialog(view.getContext());
                dialog.setContentView(R.layout.instruction_dialog);
                dialog.setTitle(R.string.menu_inst);
                dialog.setCanceledOnTouchOutside(false);

                Button ok = (Button)dialog.findViewById(R.id.dialog_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                TextView inst = (TextView)dialog.findViewById(R.id.dialog_info);
                inst.setText(getText(R.string.inst));
                dialog.show();
            }
        });
        final TextView achs = (TextView)v.findViewById(R.id.tv_achs);
        // The listener is kept in fitAchs so onDestroyView can remove this same instance. It fires
        // on every layout pass and posts the measuring to run after layout.
        v.getViewTreeObserver().addOnGlobalLayoutListener(fitAchs = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                achs.post(new Runnable() {
                    public void run() {
                        // Shrink the label's text size until it fits the view width; a view 2 px
                        // wide or less keeps its size
                        Paint paint = new Paint();
                        Rect bounds = new Rect();
                        int desiredWidth = achs.getWidth();
                        paint.setTypeface(achs.getTypeface());
                        float textSize = achs.getTextSize();
                        paint.setTextSize(textSize);
                        String text = achs.getText().toString();
                        paint.getTextBounds(text, 0, text.length(), bounds);

                        // Text size drops 1 px at a time until the measured text is at most the
                        // width minus 2. Example: in a 200 px wide view the loop stops once the
                        // text measures 198 px or less. The size is then applied in pixel units,
                        // matching getTextSize.
                        while(desiredWidth > 2 && bounds.width() > desiredWidth-2) {
                            textSize -= 1;
                            paint.setTextSize(textSize);
                            paint.getTextBounds(text, 0, text.length(), bounds);
                        }
                        achs.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                });
            }
        });
        return v;
    }
    @Override
    public void onDestroyView() {
        // Removes the layout listener while the view still exists, before super tears it down.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(fitAchs);
        super.onDestroyView();
    }
    /**
     * Adds a back stack entry named by the tag, so Back returns to this menu. The same tag lets
     * MainActivity find the online fragment with findFragmentByTag.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container_fragment, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }
    void startAnimation() {
        notif.setVisibility(View.VISIBLE);
        // Fades from full opacity to 0.2 over 500 ms, then reverses, repeating without end: one
        // full blink every second.
        Animation notifAnimation = new AlphaAnimation(1, 0.2f);
        notifAnimation.setDuration(500);
        notifAnimation.setInterpolator(new LinearInterpolator());
        notifAnimation.setRepeatCount(Animation.INFINITE);
        notifAnimation.setRepeatMode(Animation.REVERSE);
        notif.startAnimation(notifAnimation);
    }
    void stopAnimation() {
        // Hides the icon and clears its running animation.
        notif.setVisibility(View.GONE);
        notif.clearAnimation();
    }
}
