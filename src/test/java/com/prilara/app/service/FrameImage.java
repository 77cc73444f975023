package com.prilara.app.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/** A screen frame as ImageReader hands it on (one RGBA_8888 plane), drawn by the test. */
final class FrameImage extends Image {
    final Bitmap bitmap;
    private final Plane plane;

    FrameImage(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 60, 30));
        plane = new Plane() {
            @Override public int getRowStride() { return w * 4; }
            @Override public int getPixelStride() { return 4; }
            @Override public ByteBuffer getBuffer() {
                int[] px = new int[w * h];
                bitmap.getPixels(px, 0, w, 0, 0, w, h);
                ByteBuffer b = ByteBuffer.allocate(w * h * 4);
                for (int p : px) b.put((byte) Color.red(p)).put((byte) Color.green(p)).put((byte) Color.blue(p)).put((byte) 255);
                b.rewind();
                return b;
            }
        };
    }

    /** Fills a box given as fractions of the frame. */
    FrameImage fill(float x0, float y0, float x1, float y1, int color) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        for (int y = (int) (y0 * h); y < (int) (y1 * h); y++) {
            for (int x = (int) (x0 * w); x < (int) (x1 * w); x++) bitmap.setPixel(x, y, color);
        }
        return this;
    }

    @Override public int getFormat() { return PixelFormat.RGBA_8888; }
    @Override public int getWidth() { return bitmap.getWidth(); }
    @Override public int getHeight() { return bitmap.getHeight(); }
    @Override public long getTimestamp() { return 0; }
    @Override public int getTransform() { return 0; }
    @Override public int getScalingMode() { return 0; }
    @Override public Plane[] getPlanes() { return new Plane[]{plane}; }
    @Override public void close() {}
}
