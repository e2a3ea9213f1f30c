/*
 * Blurs a bitmap on its own thread with BlurCache, using the decimal string of key as the cache
 * key and passing 22, then sends the resulting Drawable to the handler as a message whose what is
 * 18. The bitmap is recycled in the finally block whether the blur succeeded or threw, and
 * release() lets an owner that no longer wants the result drop the handler and recycle the bitmap
 * early.
 */
package com.zaltatro.fm.programinfo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.debug.VoiceLog;
import com.dalvotix.client.util.BlurCache;

public class BlurTask extends Thread {

    private Handler handler;
    private Bitmap bitmap;
    private int key;
    
    public BlurTask(Handler handler, Bitmap bitmap, int key) {
        this.handler = handler;
        this.bitmap = bitmap;
        this.key = key;
    }

    public void release() {
        handler = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void run() {
        super.run();

        try {
            // A bitmap already recycled through release() is skipped, so no message is sent.
            if (bitmap != null && !bitmap.isRecycled()) {

                BlurCache cache = new BlurCache(bitmap);
                Drawable drawable = cache.loadBlurredDrawable(new StringBuilder(String.valueOf(key)).toString(), 22);

                Message message = new Message();
                message.obj = drawable;
                message.what = 18;
                handler.sendMessage(message);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            VoiceLog.error("ProgramInfoFragment", "高斯模糊时内存溢出");
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
