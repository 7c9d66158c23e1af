/*
 * Checks that the R class kept in the source still matches the resources the build packs: every
 * field whose id resolves must resolve to exactly its own type and name.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.galrazo.mycar.activity.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyResourceThatExistsHasTheIdOfTheCommittedR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute index arrays and offsets, not resource ids, and its int[]
            // fields would fail getInt.
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals("com.galrazo.mycar.activity:" + type.getSimpleName() + "/" + field.getName(), name);
                checked++;
            }
        }
        // The floor keeps the test from passing when almost no id resolves at all.
        assertTrue("only " + checked, checked > 250);
    }
}
