/*
 * Checks that each plain int id in R's nested classes that the app's resources resolve carries its
 * class and field name, and fixes how many of them resolve.
 */
package inc.elevati.xtremetris;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Every resource the app defines stands at the id the hand-written R gives it. */
    @Test
    public void definedResourcesKeepTheirIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int defined = 0;
        for (Class<?> type : R.class.getClasses())
            for (Field field : type.getFields()) {
                // Non-int fields and styleable entries are skipped; styleable ints index attribute
                // arrays rather than name resources.
                if (field.getType() != int.class || type == R.styleable.class)
                    continue;
                int id = field.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    // Ids that resolve to nothing are neither checked nor counted.
                    continue;
                }
                defined++;
                // Both sides turn underscores into dots, so a field a_b matches a resource named
                // a.b.
                assertEquals("inc.elevati.xtremetris:" + type.getSimpleName() + "/" + field.getName().replace('_', '.'),
                        name.replace('_', '.'));
            }
        assertEquals(298, defined);
    }
}
