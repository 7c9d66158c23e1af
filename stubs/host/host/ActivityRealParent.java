/* Robolectric host fix (shadow): see the class comment. Named in src/test/resources/robolectric.properties. */
package host;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * ShadowActivity.getParent() returns a shadow-only field (null unless a test calls setParent);
 * answer with the real Activity.mParent that attach() set, so embedded (tab) activities see their
 * ActivityGroup.
 */
@Implements(Activity.class)
public class ActivityRealParent extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity real = ReflectionHelpers.getField(realActivity, "mParent");
        return real != null ? real : super.getParent();
    }
}
