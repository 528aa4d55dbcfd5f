// Stand-in for the maker's native clone stamp com.selfie.fix.engine.FilterEngine.CloneEngine (not available):
// plain Java on packed 3-byte-per-pixel buffers.
package com.selfie.fix.engine.FilterEngine;

public class CloneEngine {
    private byte[] image;
    private int width, height;

    public void init() {
    }

    // The picture clones are taken from (packed, 3 bytes a pixel, rows of w pixels).
    public void setImage(byte[] pixels, int w, int h) {
        image = pixels;
        width = w;
        height = h;
    }

    // Copies the disc of the given radius around (sx, sy) of the image onto (tx, ty) of out; feather softens its rim.
    public void cloneArea(byte[] out, int sx, int sy, int tx, int ty, int radius, boolean feather) {
        for (int dy = -radius; dy <= radius; dy++)
            for (int dx = -radius; dx <= radius; dx++) {
                int x = tx + dx, y = ty + dy, u = sx + dx, v = sy + dy;
                if (dx * dx + dy * dy > radius * radius || x < 0 || y < 0 || x >= width || y >= height
                        || u < 0 || v < 0 || u >= width || v >= height) continue;
                double a = feather ? Math.min(1, (1 - Math.hypot(dx, dy) / (radius + 1)) / 0.3) : 1;
                for (int c = 0; c < 3; c++) {
                    int o = (y * width + x) * 3 + c, s = (v * width + u) * 3 + c;
                    out[o] = (byte) Math.round((out[o] & 255) * (1 - a) + (image[s] & 255) * a);
                }
            }
    }
}
