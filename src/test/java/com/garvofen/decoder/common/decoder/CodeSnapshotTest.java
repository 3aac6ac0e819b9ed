package com.garvofen.decoder.common.decoder;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeSnapshotTest {

    @Test
    public void blockLevelsCoverEverySample() throws Exception {
        // Luma rising down and across: each sample of a block (every fourth pixel) is a new
        // maximum, and must still count for the minimum.
        int w = 64, h = 64;
        byte[] frame = new byte[w * h];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (20 + 3 * (i / w) + i % w / 2);
        }
        CodeSnapshot snapshot = new CodeSnapshot();
        snapshot.prepare(frame, w, h, CodeSnapshot.IMAGE_TYPE_8);
        for (int block = 0; block < 16; block++) {
            assertTrue("block " + block, snapshot.MinLevelHistogram[block] <= snapshot.MiddleLevelHistogram[block]);
        }
    }
}
