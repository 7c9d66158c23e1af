/* Robolectric host fix (shadow): see the class comment. Named in src/test/resources/robolectric.properties. */
package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowTabHost (a fake that never adds indicators to the TabWidget and
 * never starts Intent content) by a shadow with no @Implementation: the real TabHost code runs.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {}
