package com.ralvenia.sdk;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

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

    /** A preview surface of the given size. */
    public static SurfaceHolder surface(final int width, final int height) {
        return new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, width, height);
            }
        };
    }
}
