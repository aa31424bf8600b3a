package inc.elevati.xtremetris.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has lost its network.
 */
public class ConnectivityChecker {

    /**
     * @return true when no network is connected
     */
    public static boolean problemOccurred(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }
}
