/*
 * Gives the app one shared Universal Image Loader singleton and configures it lazily the first
 * time any helper method runs. initImageLoader builds the configuration once, guarded by isInited.
 * Every display and load method checks the same flag first, so callers never have to initialise
 * the loader themselves before asking for an image.
 */
package com.zaltatro.fm.discover.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.fm.util.StoragePaths;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class ImageLoaderHelper {
	/**
	 * Does nothing once the singleton is initialised, so repeated calls are cheap. The defaults
	 * decode to RGB_565 and subsample by whole powers, which keeps bitmaps small, and they cache
	 * both in memory and on disk.
	 */
	public final static void initImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.resetViewBeforeLoading(true).build();
			
			// The configuration is built from the application context, so the global singleton
			// does not hold on to the Activity that triggered initialisation.
			Context appContext = context.getApplicationContext();
			File cacheDir = new File(StoragePaths.IMAGE_LOADER_DIR);
			DiskCache diskCache;
			try {
				// An LRU disk cache capped at 250 files, with 0 passed as the byte limit. If
				// opening it throws IOException, the code falls back to an unbounded cache in the
				// same directory, so loading still works.
				diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 0, 250);
			} catch (IOException e) {
				diskCache = new UnlimitedDiskCache(cacheDir);
			}
			// Uses three threads at reduced priority and LIFO order, so the most recently
			// requested images are fetched first. Only one decoded size per URI is kept in memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.threadPoolSize(3)
					.diskCacheFileCount(250)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.defaultDisplayImageOptions(displayOptions)
					.diskCache(diskCache)
					.build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
		}
	}
	
	/***
	 * display image through UIL, initializing UIL first if needed.
	 * @param context used for initialization; the view's context is used when it is 'null'.
	 */
	public final static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// When no context is given, the view's own context is used for initialisation.
			context = (context == null? imageView.getContext() : context);
			initImageLoader(context);
		}

		imageLoader.displayImage(uri, imageView, options);
	}
	
	/***
	 * display image through UIL, initializing UIL first if needed.
	 * @param context used for initialization; the view's context is used when it is 'null'.
	 * @param listener may be 'null'.
	 */
	public final static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, Context context, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			context = (context == null? imageView.getContext() : context);
			initImageLoader(context);
		}

		// A null listener goes to the listener-free overload instead of being passed through.
		if (listener != null) {
			imageLoader.displayImage(uri, imageView, options, listener);
		} else {
			imageLoader.displayImage(uri, imageView, options);
		}
	}
	
	/**
	 * Has no view to fall back on, so context must be non-null when the loader has not been
	 * initialised yet.
	 */
	public final static void loadImage(String uri, DisplayImageOptions options, Context context, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		if (!imageLoader.isInited()) {
			initImageLoader(context);
		}
		
		imageLoader.loadImage(uri, options, listener);
	}
	
	/**
	 * Returns the initialised singleton, so callers can use the full ImageLoader API directly.
	 */
	public static ImageLoader getImageLoader(Context context){
		if (!ImageLoader.getInstance().isInited()) {
			initImageLoader(context);
		}
		 return ImageLoader.getInstance();
	}
	
	/**
	 * Same as the other loadImage, but decodes to the given target size instead of the default.
	 */
	public static void loadImage(String uri, ImageSize targetImageSize, DisplayImageOptions options, Context context, ImageLoadingListener listener) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			initImageLoader(context);
		}
		
		imageLoader.loadImage(uri, targetImageSize, options, listener);
	}
}
