package com.dalvotix.client.util;

import android.graphics.Bitmap;

/**
 * Stand-in for the native library "blur" that NativeBlurProcess loaded and that is not to be had.
 * The one change to NativeBlurProcess: it no longer loads the library, and its native
 * functionToBlur calls this class. Same contract: the bitmap is cut into threadCount slices;
 * round 1 blurs the rows of slice threadIndex horizontally, round 2 its columns vertically, with a
 * box of 2 * radius + 1 pixels (a running sum over each channel, edges clamped).
 */
final class NativeBlur {

	private NativeBlur() {
	}

	static void functionToBlur(Bitmap bitmap, int radius, int threadCount, int threadIndex, int round) {
		if (radius < 1) {
			return;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		boolean rows = round == 1;
		int lines = rows ? h : w;
		int length = rows ? w : h;
		int from = lines * threadIndex / threadCount;
		int to = lines * (threadIndex + 1) / threadCount;
		int[] line = new int[length];
		int[] out = new int[length];
		for (int i = from; i < to; i++) {
			if (rows) {
				bitmap.getPixels(line, 0, w, 0, i, w, 1);
			} else {
				bitmap.getPixels(line, 0, 1, i, 0, 1, h);
			}
			blurLine(line, out, radius);
			if (rows) {
				bitmap.setPixels(out, 0, w, 0, i, w, 1);
			} else {
				bitmap.setPixels(out, 0, 1, i, 0, 1, h);
			}
		}
	}

	private static void blurLine(int[] in, int[] out, int radius) {
		int n = in.length;
		int window = 2 * radius + 1;
		int a = 0, r = 0, g = 0, b = 0;
		for (int k = -radius; k <= radius; k++) {
			int p = in[clamp(k, n)];
			a += p >>> 24;
			r += (p >> 16) & 0xff;
			g += (p >> 8) & 0xff;
			b += p & 0xff;
		}
		for (int x = 0; x < n; x++) {
			out[x] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
			int leaving = in[clamp(x - radius, n)];
			int entering = in[clamp(x + radius + 1, n)];
			a += (entering >>> 24) - (leaving >>> 24);
			r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
			g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
			b += (entering & 0xff) - (leaving & 0xff);
		}
	}

	private static int clamp(int i, int n) {
		return i < 0 ? 0 : (i >= n ? n - 1 : i);
	}
}
