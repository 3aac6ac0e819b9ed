package com.garvofen.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import org.junit.Test;

/**
 * Drives Decoder as StandardDecoder does: one instance with all three scanners, fed camera frames
 * (NV21, luma plane first) with their width and height. Codes are drawn by zxing.
 */
public class DecoderTest {

    private final Decoder decoder = new Decoder();

    {
        decoder.setDecodersToUse(7);
    }

    /** Draws the code at scale pixels a module, turned by degrees around the frame centre. */
    private static byte[] frame(BitMatrix code, int scale, double degrees, boolean inverted, int w, int h) {
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        double cos = StrictMath.cos(StrictMath.toRadians(degrees)), sin = StrictMath.sin(StrictMath.toRadians(degrees));
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - w / 2.0, dy = y + 0.5 - h / 2.0;
                double u = (cos * dx + sin * dy) / scale + code.getWidth() / 2.0;
                double v = (-sin * dx + cos * dy) / scale + code.getHeight() / 2.0;
                boolean dark = u >= 0 && v >= 0 && u < code.getWidth() && v < code.getHeight() && code.get((int) u, (int) v);
                frame[y * w + x] = (byte) (dark != inverted ? 30 : 220);
            }
        }
        return frame;
    }

    private static BitMatrix qr(String text, int version, String level) throws Exception {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.QR_VERSION, version);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(level));
        hints.put(EncodeHintType.MARGIN, 0);
        return new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    private void assertDecodes(String expected, int codeType, byte[] frame, int w, int h, String what) {
        assertTrue(what, decoder.decode(frame, w, h));
        assertEquals(what, expected, decoder.getDecodedString());
        assertEquals(what, codeType, decoder.getCodeType());
    }

    @Test
    public void qrCodeVersionsLevelsAndModes() throws Exception {
        // Numeric, alphanumeric and 8-bit (ISO-8859-1) data, longer with the version.
        String[] modes = {"31415926535897", "AB-12 $%:", "A\u00f1o 7"};
        String[] levels = {"L", "M", "Q", "H"};
        for (int version : new int[] {1, 2, 6, 8, 11, 16, 20}) {
            for (int level = 0; level < 4; level++) {
                String text = modes[(version + level) % 3].repeat(version);
                String what = "v" + version + "-" + levels[level];
                assertDecodes(text, 1, frame(qr(text, version, levels[level]), 6, 0, false, 640, 640), 640, 640, what);
            }
        }
    }

    @Test
    public void qrCodeRotatedOrInverted() throws Exception {
        int[] versions = {1, 3, 5, 7};
        int[] degrees = {30, 90, 165, 200, 285, 345};
        for (int i = 0; i < degrees.length; i++) {
            int version = versions[i % versions.length];
            String text = "ROTATED " + degrees[i];
            BitMatrix code = qr(text, version, "M");
            assertDecodes(text, 1, frame(code, 6, degrees[i], i % 2 == 1, 640, 480), 640, 480, "v" + version + " " + degrees[i]);
        }
    }

    @Test
    public void qrCodeDamagedCodewordsAreCorrectedUpToTheLevel() throws Exception {
        // Version 2-M has 16 error correction codewords; the decoder corrects up to 7 errors.
        // Codewords 0 to 3 fill columns 23-24 from row 24 up to row 9, codewords 4 to 7 columns
        // 21-22 from row 9 down, codeword 8 rows 21-24 of columns 19-20.
        String text = "DAMAGE 0123456789";
        BitMatrix code = qr(text, 2, "M");
        flip(code, 23, 9, 2, 16);
        flip(code, 21, 9, 2, 12);
        assertDecodes(text, 1, frame(code, 6, 0, false, 640, 480), 640, 480, "7 damaged codewords");

        flip(code, 21, 21, 2, 4);
        flip(code, 19, 21, 2, 4);
        assertFalse("9 damaged codewords", decoder.decode(frame(code, 6, 0, false, 640, 480), 640, 480));
    }

    private static void flip(BitMatrix code, int left, int top, int width, int height) {
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                code.flip(x, y);
            }
        }
    }

    @Test
    public void dataMatrixSizesAndEncodations() throws Exception {
        String long200 = "";
        for (int i = 0; i < 200; i++) {
            long200 += (char) ('a' + i * 7 % 26);
        }
        // zxing picks: ASCII with digit pairs, ASCII then Text, C40, Text, X12, EDIFACT, Base256,
        // ASCII with upper shift; then larger symbols up to 52x52 (two interleaved blocks); C40 and Text
        // triples whose codeword pair is a multiple of 1600.
        String[] texts = {"1234567890", "Hello 123", "ABCDEFGHIJKLMNOPQRSTUV", "abcdefghijklmnopqrstuv",
                "ABC*DEF>GHI*JKL>MNO*PQR", "A.B,C:D;E/F(G)H-I.J,K:L;", "\u00ab\u00e4\u00f6\u00fc\u00e9\u00e0\u00e1\u00e7\u00ea\u00eb\u00ee\u00ef",
                "caf\u00e9", "a", long200.substring(0, 60), long200, "0123456789".repeat(38), "AZZBZZCZZDZZ", "azzbzzczzdzz"};
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
        for (int i = 0; i < texts.length; i++) {
            BitMatrix code = new MultiFormatWriter().encode(texts[i], BarcodeFormat.DATA_MATRIX, 0, 0, hints);
            int degrees = i % 3 == 2 ? 90 * (i % 4) + 17 : 0;
            assertDecodes(texts[i], 2, frame(code, 5, degrees, i % 2 == 1, 640, 480), 640, 480, code.getWidth() + ": " + texts[i]);
        }
    }

    @Test
    public void eanAndUpc() throws Exception {
        Object[][] cases = {
                {BarcodeFormat.EAN_13, "5901234123457", "5901234123457"},
                {BarcodeFormat.EAN_8, "96385074", "96385074"},
                {BarcodeFormat.UPC_A, "036000291452", "036000291452"},
                // UPC-E comes back as the UPC-A number it stands for
                {BarcodeFormat.UPC_E, "05489855", "054898000055"},
                {BarcodeFormat.UPC_E, "07740329", "077200004039"}};
        for (Object[] c : cases) {
            BitMatrix code = new MultiFormatWriter().encode((String) c[1], (BarcodeFormat) c[0], 0, 30, null);
            // along the rows, along the columns, read backwards, light on dark
            for (int degrees : new int[] {0, 90, 180, 360}) {
                assertDecodes((String) c[2], 4, frame(code, 3, degrees % 360, degrees == 360, 640, 480), 640, 480, c[1] + " " + degrees);
            }
        }
    }

    @Test
    public void imageWithoutCodeGivesNoResult() throws Exception {
        byte[] code = frame(qr("FIRST", 1, "L"), 6, 0, false, 320, 240);
        assertTrue(decoder.decode(code, 320, 240));

        byte[] noise = new byte[640 * 480 * 3 / 2];
        Random random = new Random(7);
        for (int i = 0; i < 640 * 480; i++) {
            noise[i] = (byte) (i % 640 / 3 + random.nextInt(40));
        }
        assertFalse(decoder.decode(noise, 640, 480));
        assertNull(decoder.getDecodedString());
        assertEquals(0, decoder.getCodeType());
    }
}
