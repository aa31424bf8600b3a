/*
 * Callback contract for swapping in a new Fragment under a given name.
 */
package inc.elevati.xtremetris.utilities;

import android.app.Fragment;

public interface FragChange {
    void replaceFragment(Fragment frag, String name);
}
