/*
 * Feeds preview frames straight to the shadow of the camera that the capture screen keeps in its
 * field camera. A blank frame must leave the screen open. A frame carrying a QR code must finish
 * the screen with RESULT_OK and the decoded text in the extra result.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.galrazo.zxing.activity.CaptureImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class CaptureImageActivityTest extends AppTest {
    @Test
    public void aPreviewFrameHoldingAQrCodeIsReturnedAsTheResult() throws Exception {
        CaptureImageActivity activity = Robolectric.buildActivity(CaptureImageActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A zeroed buffer sized as a YUV 4:2:0 frame of the preview, width × height × 3 / 2 bytes,
        // e.g. 460,800 for 640 × 480.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertTrue(!activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "AB12#9876"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AB12#9876", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
