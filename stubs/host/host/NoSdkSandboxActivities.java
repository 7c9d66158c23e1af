/* Robolectric host fix (shadow): see the class comment. Named in src/test/resources/robolectric.properties. */
package host;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ActivityThread.performLaunchActivity (reached by LocalActivityManager via startActivityNow) asks
 * whether the intent targets an SDK-sandbox activity; Robolectric's IPackageManager proxy cannot answer.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivities {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Always false here, so no launched activity is treated as a sandbox one, unlike the
        // platform method.
        return false;
    }
}
