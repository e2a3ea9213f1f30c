/*
 * Blurs a copy of a bitmap by splitting the work into one slice per processor and running the
 * slices on BlurCache's shared executor. Each slice runs two rounds through functionToBlur, and
 * every round-one task finishes before any round-two task starts.
 */
package com.dalvotix.client.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 通过本地方法把模糊任务分给线程池中的多个线程执行
 */
class NativeBlurProcess implements BlurProcess {

	/**
	 * java调用本地方法
	 * @param bitmapOut
	 * @param radius
	 * @param threadCount
	 * @param threadIndex
	 * @param round
	 */
	private static void functionToBlur(Bitmap bitmapOut, int radius,int threadCount, int threadIndex, int round) {
		// The native "blur" library is not here: the stand-in NativeBlur (stubs/) does its work.
		NativeBlur.functionToBlur(bitmapOut, radius, threadCount, threadIndex, round);
	}
	
	public Bitmap blur(Bitmap original, float blurRadius) {
		if (original != null) {
			// The input bitmap is left untouched, and every task writes into this mutable
			// ARGB_8888 copy.
			Bitmap newBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
			int core = BlurCache.coreCount;
			List tasks = new ArrayList<NativeBlurProcess.BlurTask>(core);
			List tasks2 = new ArrayList<NativeBlurProcess.BlurTask>(core);
			// 每个分片先执行第 1 轮，全部完成后再执行第 2 轮
			for (int i = 0; i < core; i++) {
				// The radius is truncated, so 7.9 becomes 7, and with four processors each round
				// holds slices 0 to 3 of 4.
				tasks.add(new BlurTask(newBitmap, (int)blurRadius, core, i, 1));
				tasks2.add(new BlurTask(newBitmap, (int)blurRadius, core, i, 2));
			}
			try {
				BlurCache.executor.invokeAll(tasks);
				// invokeAll blocks until every task in its list completes, which keeps round two
				// from starting early.
				BlurCache.executor.invokeAll(tasks2);
			} catch (InterruptedException e1) {
				Thread.currentThread().interrupt();
				// This restores the interrupt flag and reports failure as null, the same result as
				// a null input.
				return null;
			}
			return newBitmap;
		}
		return null;
	}

	private static class BlurTask implements Callable {
		private final Bitmap bitmap;
		private final int radius;
		private final int sliceCount;
		private final int sliceIndex;
		private final int pass;
		
		public BlurTask(Bitmap bitmap, int radius, int sliceCount, int sliceIndex, int pass) {
			this.bitmap = bitmap;
			this.radius = radius;
			this.sliceCount = sliceCount;
			this.sliceIndex = sliceIndex;
			this.pass = pass;
		}
		
		public Void runBlur() {
			functionToBlur(this.bitmap, this.radius, this.sliceCount, this.sliceIndex, this.pass);
			return null;
		}

		@Override
		public Object call() {
			return runBlur();
		}
	}

}
