package com.ralvenia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Camera frames for the tests: a QR code drawn with zxing's writer, 5 pixels a module, on white. */
public final class Codes {

    /** An NV21 frame: the luma plane holding the code in its top left corner, then neutral chroma. */
    public static byte[] qrFrame(String text, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
            for (int y = 0; y < m.getHeight() * 5; y++) {
                for (int x = 0; x < m.getWidth() * 5; x++) {
                    if (m.get(x / 5, y / 5)) {
                        frame[y * width + x] = 0;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return frame;
    }

    /** A preview surface of the given size (Robolectric's own holder has no frame). */
    public static SurfaceHolder surface(final int width, final int height) {
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }
        };
    }

    /**
     * Behind the licence check: the camera hands 320x240 preview frames holding the code to a standard decoder,
     * whose results go to the screen, until one decodes; its tag is returned.
     */
    public static Tag scan(Context context, String text, Decoder.DecodeResultCallback screen) throws InterruptedException {
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
        StandardDecoder decoder = new StandardDecoder();
        decoder.initialize();
        decoder.setDecodeResultCallback((result, tag) -> {
            screen.onDecodeComplete(result, tag);
            results.add(new Object[] {result, tag});
        });
        CameraManager.Instance().prepareCamera(context, surface(320, 240), decoder);
        CameraManager.Instance().startPreview();
        byte[] frame = qrFrame(text, 320, 240);
        // The decoder thread takes frames once it runs; its first frame only probes the native decoder.
        try {
            for (int i = 0; i < 20; i++) {
                CameraManager.Instance().decodeNextVideoFrame();
                shadowOf(CameraManager.Instance().getCamera()).invokePreviewCallback(frame);
                Object[] result = results.poll(1, TimeUnit.SECONDS);
                if (result != null && result[0] == Decoder.DecodeResult.SUCCESSFUL) {
                    return (Tag) result[1];
                }
            }
            return null;
        } finally {
            decoder.shutdown();
        }
    }
}
