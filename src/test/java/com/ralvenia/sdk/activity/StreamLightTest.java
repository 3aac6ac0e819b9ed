package com.ralvenia.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.ralvenia.sdk.Codes;
import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.SecurityDecoder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreamLightTest {

    /** A light scan screen as an app writes it: it plays the effects on a code and asks for the next frame otherwise. */
    public static class Light extends StreamLight {
        final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

        @Override
        public void onCameraInitialized() {
        }

        @Override
        public void onDecodeComplete(Decoder.DecodeResult result, Tag tag) {
            if (result == Decoder.DecodeResult.SUCCESSFUL) {
                if (getSDKVibrator()) {
                    vibrate();
                }
                playSound();
            } else {
                setDecodingStatus(Decoding_Status.UNLOCKED);
                setDecodingStatus(Decoding_Status.ENABLED);
            }
            results.add(new Object[] {result, tag});
        }
    }

    private static void frame(byte[] nv21) {
        shadowOf(CameraManager.Instance().getCamera()).invokePreviewCallback(nv21);
    }

    @Test
    public void withoutKeyFramesAreIgnoredAndBehindTheCheckAQrFrameGivesItsTag() throws Exception {
        Light light = Robolectric.buildActivity(Light.class).setup().get();
        // The preview surface is there (Robolectric's own holder has no frame).
        CameraManager.Instance().prepareCamera(light, Codes.surface(320, 240), light.getDecoder());
        CameraManager.Instance().startPreview();
        light.onWindowFocusChanged(true);
        assertTrue(light.getDecoder() instanceof SecurityDecoder);
        byte[] qr = Codes.qrFrame("http://www.example.com/a", 320, 240);
        frame(qr);
        assertNull(light.results.poll(300, TimeUnit.MILLISECONDS));

        // Behind the check: the standard decoder takes the camera frames.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        light.setSDKVibrator(true);
        light.setSDKAudioEnabled(true);
        StandardDecoder decoder = new StandardDecoder();
        decoder.initialize();
        decoder.setDecodeResultCallback(light);
        CameraManager.Instance().prepareCamera(light, Codes.surface(320, 240), decoder);
        CameraManager.Instance().startPreview();
        // The decoder thread takes frames once it runs; its first frame only probes the native decoder.
        Object[] result = null;
        for (int i = 0; i < 20 && (result == null || result[0] != Decoder.DecodeResult.SUCCESSFUL); i++) {
            light.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
            frame(qr);
            result = light.results.poll(1, TimeUnit.SECONDS);
        }
        Tag tag = (Tag) result[1];
        assertEquals(Tag.ContentType.WEB, tag.getContentType());
        assertEquals("http://www.example.com/a", tag.getFields().get(0).fieldData);
        assertEquals(Tag.BarcodeType.QRCODE, tag.getBarcodeType());

        assertEquals(100, shadowOf((Vibrator) light.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        for (int i = 0; i < 100 && (StreamCapptainLight.mMediaPlayer == null
                || shadowOf(StreamCapptainLight.mMediaPlayer).getState() != ShadowMediaPlayer.State.STARTED); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(StreamCapptainLight.mMediaPlayer).getState());
    }
}
