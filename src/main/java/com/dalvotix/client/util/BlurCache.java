/*
 * Returns a blurred Drawable for a key, first from the in-memory BlurDrawableCache and otherwise
 * by blurring the held bitmap, writing it as a JPEG file and decoding that file back. The blur
 * runs on the static thread pool declared here, which NativeBlurProcess also uses to split each
 * blur into one slice per processor.
 */
package com.dalvotix.client.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zaltatro.fm.util.BlurDrawableCache;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模糊图片
 */
public class BlurCache {

	static final int coreCount = Runtime.getRuntime().availableProcessors();
	/**
	 * This pool is shared by every instance, and its size equals the number of slices each blur
	 * round creates, so one round's tasks can all run at once.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(coreCount);
	private final String tag = BlurCache.class.getSimpleName() ;
	private final BlurProcess blurProcess ;
	private Bitmap bitmap;
	private Bitmap blurBitmap;
	
	/**
	 * @param bitmap 待模糊的图片
	 */
	public BlurCache(Bitmap bitmap) {
		if(this.bitmap !=null && !this.bitmap.isRecycled()){
			this.bitmap.recycle() ;
			this.bitmap = null ;
		}
		if(blurBitmap !=null && ! blurBitmap.isRecycled()){
			blurBitmap.recycle() ;
			blurBitmap = null ;
		}
		System.gc();
		this.bitmap = bitmap ;
		blurProcess = new DefaultBlurProcess() ;
	}
	
	
	/**
	 * 根据key从缓存中加载drawable，没有则生成模糊图片写入文件后再加载
	 * @param key 作为模糊图片在内存或者文件的key
	 * @param radius 模糊半径
	 * @return 模糊后的drawable，无法生成时为null
	 */
	public Drawable loadBlurredDrawable(String key, int radius){
		Drawable d = BlurDrawableCache.loadBlurCache(key);
		if(d == null){
			String pathname = StoragePaths.BLUR_CACHE_DIR ;
			// The path is built by plain concatenation, so for key "a" the file is BLUR_CACHE_DIR
			// followed directly by temp_a.blur, with no separator added.
			String fileName = pathname + "temp_" + key + ".blur";
			File dir = new File(pathname) ;
			File file = new File(fileName);
			blurBitmap  = new NativeBlurProcess().blur(bitmap , radius);
			// The blur returns null when the held bitmap is null or the blurring thread was
			// interrupted.
			if(blurBitmap == null){
				return null;
			}
			if(!dir.exists()){
				dir.mkdirs() ;
			}
			//compress bitmap to file
			try {
				if(!file.exists()){
					file.createNewFile() ;
				}
				FileOutputStream ostream = new FileOutputStream(fileName);
				blurBitmap.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
				ostream.close();
				VoiceLog.info(tag, "创建缓存--->" + fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The pixels are freed once written, and the returned Drawable is decoded from the
			// file rather than from this bitmap.
			blurBitmap.recycle();
			d = Drawable.createFromPath(fileName);
		}
		return d ;
	}
}
