/* Robolectric host fix (shadow): see the class comment. Named in src/test/resources/robolectric.properties. */
package host;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

/** Replaces ShadowActivityGroup, whose getCurrentActivity() ignores the LocalActivityManager. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ActivityRealParent {}
