/*
 * Drives the camera managers on one prepared, previewing camera. The flash switches to torch and
 * back, and zoom moves in fixed steps within the camera's maximum. A picture then arrives while
 * the preview keeps running.
 */
package com.ralvenia.sdk.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import com.ralvenia.sdk.Codes;
import com.ralvenia.sdk.decoder.SecurityDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void flashZoomAndPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The flash feature is declared so that hasFlashLight can report true.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        CameraManager cameraManager = CameraManager.Instance();
        assertTrue(cameraManager.prepareCamera(context, Codes.surface(320, 240), new SecurityDecoder()));
        cameraManager.startPreview();
        Camera camera = cameraManager.getCamera();

        assertTrue(CameraManager.hasFlashLight(context));
        assertTrue(FlashManager.Instance().setFlash(FlashManager.FlashStatus.ON));
        assertEquals(FlashManager.FlashStatus.ON, FlashManager.Instance().getFlashStatus());
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertTrue(FlashManager.Instance().setFlash(FlashManager.FlashStatus.OFF));
        assertEquals(FlashManager.FlashStatus.OFF, FlashManager.Instance().getFlashStatus());

        // A camera that zooms in 31 steps.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        camera.setParameters(parameters);
        ZoomManager zoom = ZoomManager.Instance();
        zoom.zoom(ZoomManager.ZoomCode.ZOOM_IN);
        zoom.zoom(ZoomManager.ZoomCode.ZOOM_IN);
        assertEquals(6, zoom.getCurrentZoom());
        zoom.zoom(ZoomManager.ZoomCode.ZOOM_OUT);
        assertEquals(3, zoom.getCurrentZoom());
        zoom.setZoomToMax();
        // Already at the maximum, a further ZOOM_IN leaves the camera's zoom at 30 rather than
        // passing max-zoom.
        zoom.zoom(ZoomManager.ZoomCode.ZOOM_IN);
        assertEquals(30, camera.getParameters().getZoom());
        zoom.resetZoom();
        assertEquals(0, zoom.getCurrentZoom());

        // Capacity 1 holds the first picture's bytes, and poll waits up to 5 seconds for the
        // callback.
        BlockingQueue<byte[]> pictures = new ArrayBlockingQueue<>(1);
        assertTrue(cameraManager.takePicture(pictures::add));
        assertNotNull(pictures.poll(5, TimeUnit.SECONDS));
        // takePicture leaves the camera previewing.
        assertTrue(shadowOf(camera).isPreviewing());
    }
}
