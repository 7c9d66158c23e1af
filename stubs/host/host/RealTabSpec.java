/* Robolectric host fix (shadow): see the class comment. Named in src/test/resources/robolectric.properties. */
package host;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Replaces ShadowTabHost.ShadowTabSpec, whose setContent/setIndicator never reach the real TabSpec. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {}
