/*
 * Blurs a bitmap on a background thread with BlurCache under the key "program_list_" plus key,
 * passing 30, and sends the Drawable to the handler as message 18. Any exception or
 * OutOfMemoryError sends an empty message 131081 instead. Every send first checks the handler for
 * null, and the bitmap is recycled when run() ends.
 */
package com.zaltatro.fm.programinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.dalvotix.client.util.BlurCache;

public class ProgramCacheTask extends Thread {

    private Bitmap bitmap;
    private Handler handler;
    private int key;

    private final int whatLoaded = 18;
    private final int whatError = 131081;

    public ProgramCacheTask(Bitmap bitmap, Handler handler, int key) {
        this.bitmap = bitmap;
        this.handler = handler;
        this.key = key;
    }

    /**
     * Removes messages 18 and 131081 already queued on the handler, then drops both references;
     * the bitmap is nulled without being recycled, so a run() that has not yet started skips the
     * blur.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeMessages(whatLoaded);
            handler.removeMessages(whatError);
        }

        handler = null;
        bitmap = null;
    }

    @Override
    public void run() {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {

                BlurCache cache = new BlurCache(bitmap);
                Message message = new Message();
                message.what = whatLoaded;
                message.obj = cache.loadBlurredDrawable("program_list_" + key, 30);
                if (handler != null)
                handler.sendMessage(message);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(whatError);
            }
        } catch (OutOfMemoryError er) {
            if (handler != null) {
                handler.sendEmptyMessage(whatError);
            }
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

        }
    }

}
