/*
 * Serves bitmaps from the memory cache, then the file cache, and otherwise starts an asynchronous
 * download through ImageGetFromHttp. One shared instance comes from getInstance. setContext must
 * be called before getBitmap, because it creates the memory cache that getBitmap reads first.
 */
package com.zaltatro.fm.internalplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片下载
 * 
 */
public class ImageLoadPlayer {
    private static ImageLoadPlayer imageLoadPlayer;
    private Context context;
    private ImageFileCache imageFileCache = new ImageFileCache();
    private ImageMemoryCache memoryCache;
    
    private ImageLoadPlayer() {
        
    }
    
    public void setContext(Context context) {
        this.context = context;
        memoryCache = new ImageMemoryCache(context);
    }
    
    /**
     * 获取图片,内存、文件缓存都获取不到才使用网络下载，网络下载完成后通过displayer回调显示。
     * 
     * @param url
     * @param view
     * @param displayer
     */
    @SuppressLint("NewApi")
    public Bitmap getBitmap(final String url, final View view,
            final Displayer displayer) {
        // Returns null when both caches miss; the downloaded bitmap then reaches the caller only
        // through displayer.
        Bitmap bm = memoryCache.getBitmapFromCache(url);
        if (bm == null) {
            bm = imageFileCache.getImage(url);
            if (bm == null) {
                final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                // Each miss creates its own pool and shuts it down right after queuing the task,
                // so the download still runs and the pool's threads end once it finishes.
                ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 10, 1,
                        TimeUnit.DAYS, queue);
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        ImageGetFromHttp.downloadBitmap(context, url,
                                displayer, memoryCache, imageFileCache, view);
                    }
                });
                executor.shutdown();
            }
        }
        return bm;
    }

    public static ImageLoadPlayer getInstance() {
        // Created lazily on the first call; the null check is not synchronized.
        if (imageLoadPlayer == null) {
            imageLoadPlayer = new ImageLoadPlayer();
        }
        return imageLoadPlayer;
    }
}
