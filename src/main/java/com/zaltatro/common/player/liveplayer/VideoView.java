/*
 * Shows hardware-decoded video on a SurfaceView. Once the surface exists, start() creates a
 * RenderThread that sets up a MediaCodec for the controller's stream, rendering onto that surface.
 * The thread pulls frames from PlayController and converts them with CodecParser. It feeds them to
 * the decoder and releases each decoded buffer to the surface once the controller's master clock
 * reaches its timestamp. stop() and flush() reach the thread only through its volatile abort and
 * flush flags. surfaceCreated() must have run before start() can succeed.
 */
package com.zaltatro.common.player.liveplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "VideoView";
    private RenderThread mRenderThread = null;
    private Surface mSurface = null;

    public VideoView(Context context) {
        super(context);
        // Registering for surface callbacks is what fills mSurface, so every constructor does it.
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder.getSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The decoder renders into this surface, so the thread is stopped before the reference is
        // dropped.
        stop();
        mSurface = null;
    }

    /**
     * Returns true only when the surface exists and a decoder for the controller's video type was
     * created, configured and its thread started. Any previous thread is stopped first, so at most
     * one decodes at a time. On false, mRenderThread may hold a thread that never started, which
     * stop() skips because it is not alive.
     */
    public boolean start(PlayController controller) {
        boolean ret = false;
        if (mSurface == null) {
            Log.i(TAG, "surface has not create, or may be destroyed");
        } else {
            stop();
            mRenderThread = new RenderThread(mSurface);
            if (mRenderThread != null) {
                ret = mRenderThread.createDecoder(controller);
            }
        }
        return ret;
    }

    /**
     * Only sets a flag: the render thread calls MediaCodec.flush() itself at the top of its next
     * pass, so the codec is used from that thread. The flag also ends any wait for the master
     * clock.
     */
    public void flush() {
        if(mRenderThread != null)
            mRenderThread.flush();
    }

    /**
     * Blocks until the render thread ends. It sets the abort flag, interrupts the thread, then
     * polls every 10 ms until the thread's finally block clears mAbortRequest after releasing the
     * decoder. wait() gives up the view's monitor while polling.
     */
    public void stop() {
        if (mRenderThread != null && mRenderThread.isAlive()) {
            synchronized (this) {
                mRenderThread.mAbortRequest = true;
                mRenderThread.interrupt();
                while (mRenderThread.mAbortRequest) {
                    try {
                        wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mRenderThread = null;
    }

    /**
     * Owns the MediaCodec for one playback. createDecoder() starts the thread only after the codec
     * is configured, because run() uses mDecoder without a null check.
     */
    private class RenderThread extends Thread {
        private PlayController mController = null;
        private MediaCodec mDecoder = null;
        private CodecParser mParser = null;
        private Surface mSurface = null;
        /**
         * Set from the caller's thread and read in run(), hence volatile; the render thread clears
         * each flag after acting on it.
         */
        private volatile boolean mFlushRequest = false;
        public volatile boolean mAbortRequest = false;

        public RenderThread(Surface surface) {
            mSurface = surface;
        }

        /**
         * Video type 1 maps to video/avc and 2 to video/mp4v-es; any other value returns false
         * without creating a codec. A failure in configure or start releases the codec and returns
         * false. A creation failure leaves mDecoder null and also returns false.
         */
        public boolean createDecoder(PlayController controller) {
            boolean ret = false;
            String mime = null;
            int videoType = controller.getVideoType();
            if (videoType == 1) {
                mime = "video/avc";
            } else if (videoType == 2) {
                mime = "video/mp4v-es";
            }
            if (mime != null) {
                try {
                    mDecoder = MediaCodec.createDecoderByType(mime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mParser = new CodecParser();
                mController = controller;
                if (mDecoder != null) {
                    // The format is built before any frame is parsed, so the parser learns the AVC
                    // length-prefix width from the extradata first.
                    MediaFormat format = mParser.getVideoFormat(mime, controller.getVideoWidth(), controller.getVideoHeight(), controller.getVideoExtradata());
                    try {
                        mDecoder.configure(format, mSurface, null, 0);
                        mDecoder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mDecoder.release();
                        mDecoder = null;
                        return false;
                    }
                    this.start();
                    ret = true;
                }
            }
            return ret;
        }

        public void flush() {
            mFlushRequest = true;
        }
        @Override
        public void run() {
            ByteBuffer[] codecInputBuffers = mDecoder.getInputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long mCurrentPTS = 0;
            try {
            // Each pass feeds at most one frame and drains at most one output buffer, each wait
            // bounded by 10 ms, so the flags are seen promptly.
            while (!Thread.interrupted()) {
                if (mFlushRequest) {
                    mDecoder.flush();
                    mFlushRequest = false;
                }
                byte[] data = mController.getVideoFrame();
                if (data != null && data.length > 0) {
                    int index;
                    int length = 0;
                    // If no input buffer frees up within 10 ms, the frame just pulled is dropped.
                    if ((index = mDecoder.dequeueInputBuffer(10000)) >= 0) {
                        ByteBuffer inputBuffer = codecInputBuffers[index];
                        length = mParser.fillToBuffer(inputBuffer, data);
                        if (length > 0) {
                            // The PTS is multiplied by 1000 here and divided by 1000 on output, so
                            // masterClock() is compared in the controller's own unit. For example,
                            // PTS 40 becomes 40000 µs and waits until masterClock() reaches 40.
                            mCurrentPTS = mController.getVideoFramePts();
                            Log.e("abc", "length:" + length + " mCurrentPTS:" + mCurrentPTS);
                            mDecoder.queueInputBuffer(index, 0, length, mCurrentPTS * 1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        } else {
                            // A zero-length queue hands the buffer back to the codec when the
                            // parser produced nothing.
                            mDecoder.queueInputBuffer(index, 0, 0, 0, 0);
                        }
                    }
                }
                int index = 0;
                switch (index = mDecoder.dequeueOutputBuffer(info, 10000)) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // output format changed
                        Log.d(TAG, "New format " + mDecoder.getOutputFormat());
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        // dequeueOutputBuffer timed out
                        break;
                    default:
                        // Holds the output until the master clock reaches the PTS of this output
                        // buffer. An interrupt or a flush request ends the wait,
                        // and the buffer is still rendered.
                        while (info.presentationTimeUs / 1000 > mController.masterClock()) {
                            try {
                                sleep(10);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "sleep out");
                                e.printStackTrace();
                                break;
                            }
                            if (mFlushRequest)
                                break;
                        }
                        mDecoder.releaseOutputBuffer(index, true);
                        break;
                }
                // Checked as well as the loop condition because sleep() may have consumed stop()'s
                // interrupt, which clears the interrupted status.
                if (mAbortRequest)
                    break;
            }
            } finally {
                // Runs on normal exit and on any exception. mAbortRequest is cleared last because
                // stop() waits for exactly that signal.
                Log.d(TAG, "stop hard ware decoder");
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
                mAbortRequest = false;
            }
        }
    }

    /**
     * Turns extradata into codec-specific data. For AVC it rewrites each frame from
     * length-prefixed NAL units into start-code form; other data passes through unchanged.
     */
    private class CodecParser {
        private boolean mIsAVC = false;
        /**
         * Width of each NAL length prefix, read from the extradata. It stays 0 if none was parsed,
         * and then fillToBuffer writes nothing for AVC frames.
         */
        private int mNALLengthSize = 0;
        private byte[] mNALStartCode = new byte[]{0, 0, 0, 1};

        public MediaFormat getVideoFormat(String mime, int width, int height, byte[] extradata) {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            if (mime.compareTo(MediaFormat.MIMETYPE_VIDEO_AVC) == 0)
                mIsAVC = true;
            if (extradata != null && extradata.length > 0) {
                if (mIsAVC)
                    addCodecSpecificDataAVC(format, extradata);
                else
                    addCodecSpecificDataDefault(format, extradata);
            }
            return format;
        }

        /**
         * Returns the bytes written from position 0, or 0 for null or empty data. With 4-byte
         * prefixes, the frame 00 00 00 05 plus 5 bytes becomes 00 00 00 01 plus those 5 bytes,
         * returning 9. A prefix or unit that runs past the frame stops the loop but keeps the
         * units already written.
         */
        public int fillToBuffer(ByteBuffer buffer, byte[] data) {
            int packetLen = 0;
            int frameLen = data != null ? data.length : 0;
            if (frameLen != 0) {
                buffer.clear();
                if (mIsAVC) {
                    int index = 0;
                    while (index < frameLen) {
                        boolean error = false;
                        int NALSize = 0;
                        int NALLen = mNALLengthSize;
                        if (NALLen == 0 || NALLen + index > frameLen) {
                            error = true;
                        }
                        if (!error) {
                            NALSize = parseNALSize(data, index);
                            index += NALLen;
                            if (NALSize + index > frameLen)
                                error = true;
                        }
                        if (error) {
                            Log.e("AVC", "Video is malformed");
                            break;
                        }
                        if (NALSize != 0) {
                            buffer.put(mNALStartCode);
                            buffer.put(data, index, NALSize);
                            index += NALSize;
                            packetLen = packetLen + NALSize + 4;
                        }
                    }
                } else {
                    buffer.put(data);
                    packetLen = packetLen + frameLen;
                }
            }
            return packetLen;
        }

        /**
         * The whole extradata becomes csd-0; rewinding to 0 lets the codec read it from the start.
         */
        private void addCodecSpecificDataDefault(MediaFormat format, byte[] data) {
            ByteBuffer buffer = ByteBuffer.allocate(data.length);
            buffer.put(data);
            buffer.position(0);
            format.setByteBuffer("csd-0", buffer);
        }

        private void addCodecSpecificDataAndNAL(MediaFormat format, int index, byte[] bytes, int position, int length) {
            ByteBuffer buffer = ByteBuffer.allocate(length + 4);
            buffer.put(mNALStartCode);
            buffer.put(bytes, position, length);
            buffer.position(0);
            format.setByteBuffer("csd-" + index, buffer);
        }

        /**
         * Requires at least 7 bytes with byte 0 equal to 1; otherwise nothing is added. The low
         * two bits of byte 4 plus one give the prefix width, and the low five bits of byte 5 give
         * the SPS count. Each SPS, and after a count byte each PPS, is a 2-byte big-endian size
         * followed by its bytes. SPS take csd-0 upward and PPS continue the numbering, so one of
         * each gives csd-0 and csd-1. A size larger than the bytes left ends that list.
         */
        private void addCodecSpecificDataAVC(MediaFormat format, byte[] data) {
            int len = data.length;
            if (len < 7 || data[0] != 0x01) {
                return;
            }
            mNALLengthSize = (data[4] & 0x03) + 1;
            int spsIndex = 0;
            int ppsIndex = 0;
            int dataSize = len - 6;
            int dataIndex = 6;
            int spsSize = 0;
            int spsCount = data[5] & 0x1f;
            int index = spsIndex;
            int count = 0;
            for (count = 0; count < spsCount && dataSize >= 2; ++count) {
                spsSize = (byte2Int(data[dataIndex]) << 8) | byte2Int(data[dataIndex + 1]);
                dataIndex += 2;
                dataSize -= 2;
                if (spsSize > dataSize)
                    break;
                addCodecSpecificDataAndNAL(format, index++, data, dataIndex, spsSize);
                dataIndex += spsSize;
                dataSize -= spsSize;
            }
            if (dataSize < 1)
                return;
            int ppsSize = 0;
            int ppsCount = data[dataIndex];
            dataIndex += 1;
            dataSize -= 1;
            while (ppsIndex < ppsCount && dataSize >= 2) {
                ppsSize = (byte2Int(data[dataIndex]) << 8) | byte2Int(data[dataIndex + 1]);
                dataIndex += 2;
                dataSize -= 2;
                if (ppsSize > dataSize)
                    return;
                addCodecSpecificDataAndNAL(format, index++, data, dataIndex, ppsSize);
                ppsIndex++;
                dataIndex += ppsSize;
                dataSize -= ppsSize;
            }
        }

        /**
         * Big-endian unsigned size of mNALLengthSize bytes; width 2 with bytes 01 02 gives 258.
         * Any other width returns 0.
         */
        private int parseNALSize(byte[] data, int index) {
            int result = 0;
            switch (mNALLengthSize) {
                case 1:
                    result = byte2Int(data[index]);
                    break;
                case 2:
                    result = (byte2Int(data[index]) << 8) | byte2Int(data[index + 1]);
                    break;
                case 3:
                    result = (byte2Int(data[index]) << 16) |
                            (byte2Int(data[index + 1]) << 8) | (byte2Int(data[index + 2]));
                    break;
                case 4:
                    result = (byte2Int(data[index]) << 24) |
                            (byte2Int(data[index + 1]) << 16) |
                            (byte2Int(data[index + 2]) << 8) |
                            (byte2Int(data[index + 3]));
                    break;
            }
            return result;
        }

        /**
         * Masking keeps bytes 0x80 and above from sign-extending when shifted.
         */
        private int byte2Int(byte b) {
            return b & 0xFF;
        }
    }

}
