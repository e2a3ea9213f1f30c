/*
 * Downloads one image over HTTP, decodes it at reduced size, stores it in the memory and file
 * caches and reports the outcome to a Displayer. downloadBitmap blocks until the download ends,
 * and ImageLoadPlayer.getBitmap runs it on a worker thread. When a displayer is given, every
 * failure path calls loadFailDisplay: a non-200 status, a missing entity or an exception.
 * FlushedInputStream wraps the response body so that the decoder's skip requests advance the full
 * amount.
 */
package com.zaltatro.fm.internalplayer.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片下载
 * 
 */
public class ImageGetFromHttp {

    private static final String LOG_TAG = "ImageGetFromHttp";

    /**
     * Callers may pass null caches; fresh ones are built so the download is still stored, but the
     * new instances are not handed back to the caller.
     */
    public static void downloadBitmap(Context context, String url,
            Displayer display, ImageMemoryCache memoryCache,
            ImageFileCache imageFileCache, View view) {
        if (memoryCache == null) {
             memoryCache = new ImageMemoryCache(context);
        }
        if (imageFileCache == null) {
            imageFileCache = new ImageFileCache();
        }
        
        // A new client is made per call, and its connection manager is shut down in the finally
        // block, so each call releases its own connections.
        final DefaultHttpClient client = new DefaultHttpClient();
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // A status other than 200 is reported as a failure and the body is not decoded.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w(LOG_TAG, "Error " + statusCode
                        + " while retrieving bitmap from " + url);
                if (display != null) {
                    display.loadFailDisplay(null, url, view);
                }
                return;
            }
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    FlushedInputStream fis = new FlushedInputStream(inputStream);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves width and height: an 800x600 image becomes a
                    // 400x300 bitmap, a quarter of the memory.
                    options.inSampleSize = 2;
                    Bitmap bmp = BitmapFactory.decodeStream(fis, null, options);
                    // The bitmap is cached before the displayer is told, so a later lookup for the
                    // same url can find it.
                    memoryCache.addBitmapToCache(url, bmp);
                    imageFileCache.saveBitmap(bmp, url);
                    if (display != null) {
                        display.loadCompletedisplay(bmp, url, view);
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // consumeContent runs even when decoding throws, finishing the entity before
                    // the client is shut down.
                    entity.consumeContent();
                }
            } else if (display != null) {
                display.loadFailDisplay(null, url, view);
            }
        } catch (IOException e) {
            // Aborting the request drops the connection after a failed exchange.
            getRequest.abort();
            if (display != null) {
                display.loadFailDisplay(null, url, view);
            }
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            if (display != null) {
                display.loadFailDisplay(null, url, view);
            }
            Log.w(LOG_TAG, "Incorrect URL: " + url);
        } catch (Exception e) {
            // Other exceptions are reported as a failure as well.
            getRequest.abort();
            if (display != null) {
                display.loadFailDisplay(null, url, view);
            }
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /*
     * An InputStream that skips the exact number of bytes provided, unless it
     * reaches EOF.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Keeps calling the wrapped stream's skip until n bytes are skipped. When that returns 0,
         * one byte is read instead, and if the read hits EOF the loop stops with the smaller
         * total. For example, skip(10) on a stream with 4 bytes left returns 4.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int by = read();
                    if (by < 0) {
                        break; // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
