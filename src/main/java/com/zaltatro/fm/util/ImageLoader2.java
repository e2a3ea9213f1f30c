/*
 * Loads bitmaps for URLs on a small thread pool and hands each result back on the handler's thread
 * to the listener stored under its key. A LoadTask first decodes the local file; only if that
 * fails does it download the URL to a .tmp file, scale and round the image, save it as PNG, rename
 * it into place and decode it. Results go into a soft-reference memory cache guarded by its own
 * lock. When the pool and its 30-slot queue are full, the oldest queued task is dropped and its
 * listener removed, so newer requests win.
 */
package com.zaltatro.fm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.BaseRequest;
import com.zaltatro.framework.device.RequestExecutor;
import com.zaltatro.framework.imagecrop.ImageCropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片按照url下载
 */
public class ImageLoader2
{
    
    public interface ImageLoadListener
    {
        void onBitmapLoaded(Bitmap bm, String url);
    }

    private static Context appContext = KugouFMApplication.getAppContext();
    /**
     * The map is access-ordered (third argument true), so lookups move entries to the end. Values
     * are soft references, which lets the garbage collector reclaim bitmaps under memory pressure.
     * Worker threads write to it, so every access here synchronizes on the map.
     */
    private HashMap<String, SoftReference<Bitmap>> memoryCache = new LinkedHashMap<String, SoftReference<Bitmap>>(4, 0.75f, true);
    /**
     * Maps a request key to its listener. It is read and trimmed from mainHandler's messages and
     * posted runnables, and cleared by release().
     */
    private LinkedHashMap<String, ImageLoadListener> pendingCallbacks = new LinkedHashMap<String, ImageLoader2.ImageLoadListener>(0);
    private RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler()
    {

        @Override
        public void rejectedExecution(final Runnable r, ThreadPoolExecutor executor)
        {
            // After shutdown a rejected task is simply dropped.
            if (executor.isShutdown())
                return;
            // Removes the head, that is the oldest, of the queue to make room and then resubmits
            // the new task. The evicted task's listener is removed on the handler thread, so that
            // listener is never called.
            final Runnable polled = (Runnable) executor.getQueue().poll();
            if (polled instanceof LoadTask)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pendingCallbacks.remove(((LoadTask) polled).key);
                    }
                });
            }
            executor.execute(r);
        }
    };

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates this
     * loader, so that thread must have one.
     */
    private Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bitmap bm = null;
            if (msg.obj != null)
            {
                bm = (Bitmap) msg.obj;
            }
            String key = msg.getData().getString("key");
            // The listener is removed before it is called, so it fires at most once. Keys whose
            // listener was evicted or cleared are ignored, and a null bitmap reports a failure.
            ImageLoadListener cb = pendingCallbacks.get(key);
            pendingCallbacks.remove(key);
            if (cb != null)
            {
                cb.onBitmapLoaded(bm, key);
            }
        }
    };
    /**
     * With 2 core threads, a third thread starts only once the 30-slot queue is full. Beyond that,
     * rejectedHandler runs, and an extra idle thread ends after 3 seconds.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(//
            2, // 核心线程池数量
            3, // 最大线程池数量
            3L, // 线程保活时间
            TimeUnit.SECONDS, //
            new ArrayBlockingQueue<Runnable>(30), rejectedHandler);

    public void release()
    {

        // shutdownNow interrupts running tasks and discards queued ones. Tasks still finishing can
        // still post results, but their listeners are gone by then.
        executor.shutdownNow();
        synchronized (memoryCache)
        {
            memoryCache.clear();
        }
        pendingCallbacks.clear();
    }

    private void deliverBitmap(final String key, Bitmap bm)
    {

        Message msg = Message.obtain();
        msg.obj = bm;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        msg.setData(bundle);
        mainHandler.sendMessage(msg);
    }

    private void putMemoryCache(final String url, Bitmap bm)
    {
        synchronized (memoryCache)
        {
            memoryCache.put(url, new SoftReference<Bitmap>(bm));
        }
    }


    /**
     * Fields are filled by whoever creates the task; owner is the loader whose cache and handler
     * receive the result, and key is the name used for both.
     */
    private class LoadTask implements Runnable
    {

        int width;
        int height;
        ImageLoader2 owner;

        String url;
        String key;
        String filePath;
        float radius;
        boolean circle;

        @Override
        public void run()
        {

            Bitmap bitmap = null;
            // 先尝试本地缓存
            File f = new File(filePath);
            if (f.exists() && f.length() > 0)
            {
                // A positive target size decodes a downsampled copy; otherwise the file is decoded
                // at full size.
                if (width > 0 && height > 0) {
                    bitmap = ImageCropUtil.decodeSampledFile(filePath, width, height);
                }else {
                    bitmap = loadBitmapFile(filePath);
                }
                if (bitmap != null)
                {
                    owner.putMemoryCache(key, bitmap);
                    owner.deliverBitmap(key, bitmap);
                    return;
                }
            }
            // 下载图片
            bitmap = fetchProcessedBitmap(url, filePath, width, height, radius, circle);
            if (bitmap != null)
            {
                owner.putMemoryCache(key, bitmap);
                owner.deliverBitmap(key, bitmap);
            }
            else
            {
                owner.deliverBitmap(key, null);
            }
        }

    }

    /**
     * Blocking download and post-processing for the worker thread. It returns null for an empty
     * url or filePath, a failed request, or data that does not decode, and it deletes the temp
     * file in each of those cases.
     */
    public static Bitmap fetchProcessedBitmap(String url, String filePath, int width, int height, float radius, boolean circle)
    {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath))
        {
            return bitmap;
        }

        // Downloading to filePath.tmp keeps a partial file out of filePath, which LoadTask's
        // exists-and-length check would otherwise take as a cached image.
        String tempFilePath = filePath + ".tmp";
        StringUrlSource us = new StringUrlSource(url);
        ImageFileSink fs = new ImageFileSink(tempFilePath);
        try
        {
            RequestExecutor.execute(us, fs, false);
        }
        catch (Exception e)
        {
            FileUtils.delete(tempFilePath);
            return bitmap;
        }
        bitmap = ImageCropUtil.decodeFile(tempFilePath);
        if (bitmap == null || bitmap.getRowBytes() <= 1) {//无效图片，不保存
        	FileUtils.delete(tempFilePath);
        	return null;
        }
        // If radius is below 0 and circle is set, the image is scaled to a channel_img_width
        // square and rounded by channel_img_round. If radius is below 0 without circle, it is
        // rounded by channel_img_round. If radius is 0 or more, that radius is used. In the last
        // two cases the image is first scaled to width×height only when both are positive and
        // differ from the bitmap's size. The PNG result overwrites the temp file.
        ImageUtil.saveBitmap(radius < 0 ? 
        		circle ?
        		ImageUtil.toRoundCorner(ImageUtil.scaleBitmap(bitmap, 
        					appContext.getResources().getDimensionPixelSize(R.dimen.channel_img_width), 
        					appContext.getResources().getDimensionPixelSize(R.dimen.channel_img_width)),
        					appContext.getResources().getDimensionPixelSize(R.dimen.channel_img_round))
        		 : 
        		ImageUtil.toRoundCorner((width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) 
        					? ImageUtil.scaleBitmap(bitmap, width, height) : bitmap, 
        				appContext.getResources().getDimensionPixelSize(R.dimen.channel_img_round)) 
        		: ImageUtil.toRoundCornerWithRadius((width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) 
        				? ImageUtil.scaleBitmap(bitmap, width, height) 
        				: bitmap, radius),
                tempFilePath, Bitmap.CompressFormat.PNG);
        FileUtils.renameFile(tempFilePath, filePath);
        // The bitmap is decoded again from the saved file, so the returned image carries the
        // rounding and scaling just applied.
        if (width > 0 && height > 0) {
        	bitmap = ImageCropUtil.decodeSampledFile(filePath, width, height);
        }else {
        	bitmap = ImageCropUtil.decodeFile(filePath);
        }
        return bitmap;
    }

    static class StringUrlSource extends BaseRequest
    {

        private String url;

        public StringUrlSource(String url)
        {
            this.url = url;
        }

        @Override
        public String buildPath()
        {
            return "";
        }

        @Override
        public String getUrl()
        {
            return this.url;
        }

        @Override
        public int getMethod()
        {
            return 1;
        }

        @Override
        public org.apache.commons.httpclient.methods.RequestEntity getBody()
        {
            return null;
        }
    }

    static class ImageFileSink implements RequestExecutor.Callback
    {

        private String path;
        private FileOutputStream fos;

        ImageFileSink(String path)
        {
            super();
            this.path = path;
        }

        @Override
        public void onData(byte[] buffer, int offset, int count, int total)
        {
            try
            {
                // The file and its stream are created on the first data chunk, so a response with
                // no data never creates the file, and decoding it later yields null.
                if (fos == null)
                {
                    File f = new File(path);
                    if (!f.exists())
                    {
                        File parentFile = f.getParentFile();
                        if (!parentFile.exists())
                        {
                            parentFile.mkdirs();
                        }
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                }

                fos.write(buffer, offset, count);
            }
            catch (Exception e)
            {
                // On a write failure the partial file is deleted, so the decode that follows gets
                // no image.
                closeStream();
                FileUtils.delete(path);
            }
        }

        private void closeStream()
        {
            if (fos == null)
                return;
            try
            {
                fos.close();
            }
            catch (Exception e)
            {
            }
        }

        @Override
        public void onStart(long size, String md5, String version, String sessionKey)
        {
        }

        @Override
        public void onComplete()
        {
            // Closes the file stream once the transfer finishes, before the file is decoded.
            closeStream();
        }

    }

    public static Bitmap loadBitmapFile(String filePath)
    {
        Bitmap bitmap = null;
        // An empty or null path returns null without touching the disk.
        if (TextUtils.isEmpty(filePath))
            return bitmap;
        bitmap = ImageCropUtil.decodeFile(filePath);
        return bitmap;
    }
}
