package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.wdt.helpers;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place: three passes of a horizontal and a vertical running box average,
 * which together come close to a Gaussian blur.
 */
public class StackBlur {
    private static final int PASSES = 3;

    /**
     * Blurs the bitmap, which must be mutable, and returns it.
     *
     * @param radius the blur radius in pixels
     * @param in a mutable bitmap
     * @return the same bitmap, blurred
     */
    public static Bitmap blur(int radius, Bitmap in) {
        int width = in.getWidth();
        int height = in.getHeight();
        if (radius < 1 || width == 0 || height == 0) {
            return in;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[Math.max(width, height)];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < height; y++) {
                boxBlur(pixels, y * width, 1, width, radius, buffer);
            }
            for (int x = 0; x < width; x++) {
                boxBlur(pixels, x, width, height, radius, buffer);
            }
        }
        in.setPixels(pixels, 0, width, 0, 0, width, height);
        return in;
    }

    /**
     * Replaces each of the count pixels (start, start + step, ...) by the average of the pixels
     * within radius of it along the line; the edge pixels stand in beyond the ends.
     */
    private static void boxBlur(int[] pixels, int start, int step, int count, int radius, int[] line) {
        for (int i = 0; i < count; i++) {
            line[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = line[clamp(i, count)];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                    | (int) (g / window) << 8 | (int) (b / window);
            int out = line[clamp(i - radius, count)];
            int next = line[clamp(i + radius + 1, count)];
            a += (next >>> 24) - (out >>> 24);
            r += ((next >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((next >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (next & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int index, int count) {
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }
}
