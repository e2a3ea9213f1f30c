/*
 * Plays gift animations on a transparent surface drawn above other views: each queued
 * PresentAnimInfo slides its image along a fixed diagonal, pauses, then shows a fading, growing
 * "+count" before being dropped. init registers the holder callback whose surfaceCreated starts
 * DrawThread, and it precomputes the 30 frame rectangles. addAnimation and the draw thread share
 * animInfos under its own lock. The draw thread and image-loader callbacks share bitmapCache under
 * that cache's lock. Each animation's frame step lives in its position field and advances once per
 * drawn frame.
 */
package com.zaltatro.fm.chatroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.app.ScreenSize;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.chat.PresentAnimInfo;
import com.zaltatro.fm.util.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PresentSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    private DrawThread drawThread;
    private Path path;
    private PathMeasure pathMeasure = new PathMeasure();

    /**
     * Thirty 46dp-square targets are filled by init in reverse: index 0 sits at the path's end
     * near the bottom-right, and index 29 sits one-thirtieth along from the start near the centre.
     */
    private ArrayList<RectF> positions = new ArrayList<RectF>();
    /**
     * Holds pending and running animations; it is guarded by its own monitor because addAnimation,
     * the draw thread and the load-failure callback all change it.
     */
    private ArrayList<PresentAnimInfo> animInfos = new ArrayList<>();
    /**
     * Loaded images keyed by PresentAnimInfo.key, so animations sharing a key reuse one bitmap.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /** 是否显示动画 */
    public boolean animating;

    private SurfaceHolder holder;
    public PresentSurfaceView(Context context) {
        super(context);
    }
    public PresentSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PresentSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so the overlay takes no input.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawThread = new DrawThread(holder);
        drawThread.setRunning(true);
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only flags the loop, which stops after finishing its current iteration.
        drawThread.setRunning(false);
    }


    private DisplayImageOptions imageOptions;
    public void init() {
        animating = true;
        // Images are decoded as RGB_565 and kept out of the loader's own memory and disk caches;
        // bitmapCache holds them instead.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.danmaku_img_user)
                .showImageForEmptyUri(R.drawable.danmaku_img_user).showImageOnFail(R.drawable.danmaku_img_user).cacheOnDisk(false)
                .cacheInMemory(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        holder = getHolder();
        holder.addCallback(this);
        // Placing the surface on top with a transparent format lets the cleared areas show the UI
        // underneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        path = new Path();
        // Rectangles are anchored at their top-left corner, so offsetting by 23dp, half the 46dp
        // image, centres an image placed at the line's very start on the screen.
        float left = ScreenSize.width / 2 - DisplayUtil.dpToPx(23.0F);
        float top = ScreenSize.height / 2 - DisplayUtil.dpToPx(23.0F);
        float right = ScreenSize.width - DisplayUtil.dpToPx(15.0F);
        float bottom = ScreenSize.height - DisplayUtil.dpToPx(55.0F);
        path.moveTo(left, top);
        path.lineTo(right, bottom);
        pathMeasure.setPath(path, false);
        float length = pathMeasure.getLength();
        float currentPos[] = new float[2];
        // Counting i down from 30 to 1 samples points at length*30/30 down to length/30, so the
        // list runs from the far end back toward the start and never includes the start point; on
        // a 300px path the samples fall at 300, 290, ... 10 px.
        for(int i=30; i > 0; i--) {
            pathMeasure.getPosTan(length / 30 * i, currentPos, null);
            RectF rect = new RectF(currentPos[0], currentPos[1], currentPos[0] + DisplayUtil.dpToPx(46.0F), currentPos[1] + DisplayUtil.dpToPx(46.0F));
            positions.add(rect);
        }
    }

    public void addAnimation(PresentAnimInfo info) {
        synchronized (animInfos) {
            animInfos.add(info);
        }
    }

    private class DrawThread extends Thread {

        private Paint paint;
        private Paint textPaint;
        private PorterDuffXfermode xfermode;
        private PorterDuffXfermode modeSrc;
        private boolean running;
        private SurfaceHolder surfaceHolder;
        private ArrayList<PresentAnimInfo> temp = new ArrayList<>();
        /**
         * Counts waits where lockCanvas returned null; after more than three, the cached bitmaps
         * are recycled.
         */
        private int idleCount;
        public DrawThread(SurfaceHolder holder) {
            this.surfaceHolder = holder;
            paint = new Paint();
            textPaint = new Paint();
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor("#ff9001"));
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            modeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        }
        /** Recycles and drops every cached bitmap, under the lock the image callback also takes. */
        private void recycleBitmaps() {
            synchronized (bitmapCache) {
                int size = bitmapCache.size();
                for(int i=0;i<size;i++) {
                    Bitmap bitmap = bitmapCache.valueAt(i);
                    if(bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                bitmapCache.clear();
            }
        }
        @Override
        public void run() {
            // If the thread is already stopped before looping, it only releases the cached images.
            if(!running) {
                recycleBitmaps();
            }
            while (running) {
                // With nothing queued, the loop polls every 17 ms without touching the canvas.
                if(animInfos.size() == 0) {
                    SystemClock.sleep(17);
                    continue;
                }
                Canvas c = surfaceHolder.lockCanvas();
                // lockCanvas can return null while the surface is unavailable, so the loop backs
                // off 100 ms per attempt.
                if(c == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    idleCount++;
                    if(idleCount > 3) {
                        recycleBitmaps();
                    }
                    continue;
                }
                // CLEAR wipes the whole surface to transparent, then SRC_OVER is restored so
                // images and text blend normally; without the clear, earlier frames would stay
                // visible.
                paint.setXfermode(xfermode);
                c.drawPaint(paint);
                paint.setXfermode(modeSrc);
                // The loop iterates a copy, so the removals below and concurrent addAnimation
                // calls do not disturb it.
                temp = initTemp();
                for(final PresentAnimInfo anim:temp) {
                    Bitmap bitmap;
                    synchronized (bitmapCache) {
                        bitmap = bitmapCache.get(anim.key);
                    }
                    // An image not yet cached is requested, and that animation skips this frame
                    // without advancing; a failed load removes the animation entirely.
                    if(bitmap == null) {
                        ImageLoaderHelper.loadImage(anim.imgUrl, imageOptions, KugouFMApplication.getAppContext(), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                synchronized (bitmapCache) {
                                    bitmapCache.put(anim.key, loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                synchronized (animInfos) {
                                    animInfos.remove(anim);
                                }
                            }
                        });
                        continue;
                    }
                    // Frames 0-29 move the image through the 30 rectangles; frames 30-34 hold it
                    // at index 29 for five frames.
                    if(anim.position < 30) {
                        c.drawBitmap(bitmap, null, positions.get(anim.position), paint);
                        anim.position = anim.position + 1;
                    } else if(anim.position < 35){
                        c.drawBitmap(bitmap, null, positions.get(29), paint);
                        anim.position = anim.position + 1;
                    } else if(anim.position < 55){
                        // Frames 35-54 show the count text. For step p = position - 35, alpha is
                        // 255-12p and size is 25+p sp, so p = 0 gives 255 at 25sp and p = 19 gives
                        // 27 at 44sp. The text is lifted half its size above the final rectangle's
                        // centre.
                        int position = anim.position - 35;
                        RectF rect = positions.get(29);
                        textPaint.setAlpha(255 - 12 * position);
                        textPaint.setTextSize(DisplayUtil.spToPx(getContext(), position + 25));
                        c.drawText("+" + anim.count, rect.centerX(), rect.centerY() - DisplayUtil.spToPx(getContext(), position + 25) / 2, textPaint);
                        anim.position = anim.position + 1;
                    } else {
                        // From frame 55 the animation is dropped, so a full run spends at least 55
                        // × 17 ms ≈ 0.94 s in frame sleeps.
                        synchronized (animInfos) {
                            animInfos.remove(anim);
                        }
                    }
                }
                // 对画布内容进行更新
                surfaceHolder.unlockCanvasAndPost(c);
                try {
                    // The 17 ms pause paces frames near 60 per second, on top of drawing time.
                    Thread.sleep(17);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private ArrayList<PresentAnimInfo> initTemp() {
            // temp is reused each frame instead of allocating a new list.
            temp.clear();
            synchronized (animInfos) {
                temp.addAll(animInfos);
            }
            return temp;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

}
