package com.selfie.fix.engine.FilterEngine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CloneEngineTest {
    static final int W = 40, H = 30;

    static int at(byte[] b, int x, int y, int c) {
        return b[(y * W + x) * 3 + c] & 255;
    }

    @Test
    public void cloneStampCopiesTheSourceCircleOntoTheTarget() {
        byte[] image = new byte[W * H * 3];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                image[(y * W + x) * 3] = (byte) (x * 6);
                image[(y * W + x) * 3 + 1] = (byte) (y * 8);
            }
        byte[] out = image.clone();
        CloneEngine engine = new CloneEngine();
        engine.init();
        engine.setImage(image, W, H);
        engine.cloneArea(out, 8, 10, 28, 18, 5, false);
        for (int dy = -5; dy <= 5; dy++)
            for (int dx = -5; dx <= 5; dx++)
                for (int c = 0; c < 3; c++) {
                    boolean in = dx * dx + dy * dy <= 25;
                    assertEquals(at(image, in ? 8 + dx : 28 + dx, in ? 10 + dy : 18 + dy, c), at(out, 28 + dx, 18 + dy, c));
                }
        assertEquals(at(image, 0, 0, 0), at(out, 0, 0, 0));
    }
}
