/*
 * Application subclass that holds app-wide state. Instance fields keep the database reference, API
 * client and online referee, reached through the application object. Static getters and setters
 * keep the match option and the CPU and animation flags.
 */
package inc.elevati.xtremetris.utilities;

import android.app.Application;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.database.DatabaseReference;

import inc.elevati.xtremetris.online.OnlineReferee;

public class UtilityData extends Application{
    public DatabaseReference dbRef;
    public GoogleApiClient client;

    /**
     * Static, so the value is shared across the whole process and starts at 0 each time the
     * process starts.
     */
    private static int matchOption;

    private static boolean fastCpu;
    private static boolean animation;

    public OnlineReferee ref;



    public static int getMatchOption() {
        return matchOption;
    }

    public static void setMatchOption(int matchOption) {
        UtilityData.matchOption = matchOption;
    }

    public static boolean isFastCpu() {
        return fastCpu;
    }

    public static void setFastCpu(boolean fastCpu) {
        UtilityData.fastCpu = fastCpu;
    }

    public static boolean isAnimation() {
        return animation;
    }

    public static void setAnimation(boolean animation) {
        UtilityData.animation = animation;
    }
}
