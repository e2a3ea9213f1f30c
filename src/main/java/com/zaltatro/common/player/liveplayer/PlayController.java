/*
 * Wraps a native media engine that plays files or streams, records audio (optionally over an
 * accompaniment), converts and merges files, and records camera video; most public methods go
 * straight to native code. The native side reports progress through postEventFromNative, which
 * queues a message on the EventHandler created in the constructor. The handler then calls
 * whichever listener is registered, and for prepared and playback-complete events it falls back to
 * a default action (start or stop playback) when no listener is set. When a supported
 * KaraokeMediaHelper exists, the record, pause, resume and stop paths open, configure and close it
 * around the native calls. The room methods take an RTMP URL from a RoomInfo and feed it to the
 * same play and record calls.
 */
package com.zaltatro.common.player.liveplayer;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.karaoke.media.KaraokeMediaHelper;
import com.zaltatro.fm.entry.chat.RoomInfo;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayController {

    public final static int KPLAYER_CMD_RECEIVE_AUDIO_ONLY = 0;
    public final static int KPLAYER_CMD_RECEIVE_AUDIO_VIDEO = 1;
    public final static int KPLAYER_CMD_PLAY_MUTE = 2;
    public final static int KPLAYER_CMD_PLAY_UNMUTE = 3;

    public final static int KPLAYER_STATUS_IDLE = 0;
    public final static int KPLAYER_STATUS_PREPARING = 1;
    public final static int KPLAYER_STATUS_PREPARED = 2;
    public final static int KPLAYER_STATUS_PLAYING = 3;
    public final static int KPLAYER_STATUS_PAUSE = 4;
    public final static int KPLAYER_STATUS_ERROR = 5;

    public final static int KPLAYER_STATUS_STOP = 6;

    public final static int KPLAYER_R_STATUS_IDLE = 0;
    public final static int KPLAYER_R_STATUS_PREPARING = 1;
    public final static int KPLAYER_R_STATUS_RECORDING = 2;
    public final static int KPLAYER_R_STATUS_PAUSE = 3;
    public final static int KPLAYER_R_STATUS_STOP = 4;

    public final static int KPLAYER_ERROR_NONE = 0;
    public final static int KPLAYER_ERROR_NO_SUCH_FILE = 1;
    public final static int KPLAYER_ERROR_BROKEN_FILE = 2;
    public final static int KPLAYER_ERROR_CONNECT_FAILED = 3;
    public final static int KPLAYER_ERROR_NOSTREAM = 4;
    public final static int KPLAYER_ERROR_UNKNOWN = 5;
    public final static int KPLAYER_ERROR_WRITEFRAME_FAILED = 6;

    public final static int KPLAYER_INFO_BUFFERING_START = 0;
    public final static int KPLAYER_INFO_BUFFERING_END = 1;
    public final static int KPLAYER_INFO_RECORD_HAS_STARTED = 2;

    public final static int KPLAYER_FORMAT_AUTO = 0;
    public final static int KPLAYER_FORMAT_M4A = 1;
    public final static int KPLAYER_FORMAT_FLV = 2;
    public final static int KPLAYER_FORMAT_WAV = 3;
    public final static int KPLAYER_FORMAT_AMR = 4;
    public final static int KPLAYER_FORMAT_MP4 = 5;
    public final static int KPLAYER_FORMAT_WAV_NORMAL = 6;
    public final static int KPLAYER_FORMAT_M4A_1TRACK = 7;
    public final static int KPLAYER_FORMAT_PCM = 8;

    public final static int SPEED_NORMAL = 0;
    public final static int SPEED_QUARTER = 1;
    public final static int SPEED_HALF = 2;
    public final static int SPEED_DOUBLE = 3;
    public final static int SPEED_FOUR_TIMES = 4;

    public final static int V_PROFILE_BASELINE = 0;
    public final static int V_PROFILE_NONE = 1;
    public final static int V_PROFILE_MAIN = 2;
    public final static int V_PROFILE_HIGH = 3;
    public final static int KPLAYER_VIDEO_UNKNOWN = 0;
    public final static int KPLAYER_VIDEO_AVC = 1;
    public final static int KPLAYER_VIDEO_MPEG = 2;


    private static final String TAG = "PlayController";
    /**
     * Message codes that arrive as msg.what from postEventFromNative and drive the switch in
     * EventHandler.handleMessage; KPLAYER_NOP has no case there, so it falls to the default branch
     * and is logged as unknown.
     */
    private static final int KPLAYER_NOP = 0;
    private static final int KPLAYER_PREPARED = 1;
    private static final int KPLAYER_STARTRECORD = 2;
    private static final int KPLAYER_PLAYBACK_COMPLETE = 3;
    private static final int KPLAYER_SEEKCOMPLETION = 4;
    private static final int KPLAYER_ERROR = 5;
    private static final int KPLAYER_INFO = 6;
    private static final int KPLAYER_STARTCONVERT = 7;
    private static final int KPLAYER_CONVERT_COMPLETE = 8;
    private static final int KPLAYER_MERGE_COMPLETE = 9;
    private static final int KPLAYER_MERGE_SEGMENT_COMPLETE = 10;
    private static final int KPLAYER_MERGESEGMENT_UPDATE = 11;

    @SuppressWarnings("unused")
    private long mNativeContext;

    /**
     * Stays null only when neither the calling thread's looper nor the main looper is found, and
     * then postEventFromNative discards every event.
     */
    private EventHandler mEventHandler = null;

    private VideoView mVideoView = null;
    private KaraokeMediaHelper mKaraokeMediaHelper = null;
    private OnLivePreparedListener mOnPreparedListener;
    private OnLiveStartRecordListener mOnStartRecordListener;
    private OnLiveCompletionListener mOnCompletionListener;
    private OnLiveErrorListener mOnErrorListener;
    private OnLiveInfoListener mOnInfoListener;
    private OnStartConvertListener mOnStartConvertListener;
    private OnConvertCompletionListener mOnConvertCompletionListener;
    private OnMergeCompletionListener mOnMergeCompletionListener;
    private OnMergeSegmentCompletionListener mOnMergeSegmentCompletionListener;
    private OnMergeSegmentUpdateListener mOnMergeSegmentUpdateListener;
    /**
     * Duration in whole seconds, cached when the prepared event arrives and reset to 0 by
     * stopPlay; getPlayPosition treats 0 as no upper limit.
     */
    private int mDuration = 0;
    /**
     * Mirrors whichever of forbidMic or resumeMic ran last; it is set after the native call
     * returns.
     */
    private boolean IsMicForbid = false;

    private CameraView mCameraView = null;
    private CameraHelper mCameraHelper = null;
    private CameraLoader mCameraLoader = null;
    /**
     * Preview size as passed to the latest initRecordVideo call.
     */
    private int mPriviewWidth = 0;
    private int mPriviewHeight = 0;
    private RoomInfo mRoomInfo;
    /**
     * Index into mRoomInfo.rtmp_url used by startRoomPlay and startRoomRecord; SetRoomSource
     * resets it to 0.
     */
    private int mRTMPIndex = 0;

    static {
        System.loadLibrary("fdk-aac");
        System.loadLibrary("rtmp");
        System.loadLibrary("ffmpeg");
        System.loadLibrary("liveplayer");
        // Runs once when the class loads, after all four libraries are loaded, because native_init
        // is itself native and cannot link before they are.
        native_init();
    }

    public PlayController() {
        Looper looper;
        // Events are delivered on the constructing thread's looper when it has one, otherwise on
        // the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }

        // each set bit marks a recording configuration the device does not support
        int audioFlags = 0;
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x1;
        }
        if (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x2;
        }
        if (AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x4;
        }
        if (AudioRecord.getMinBufferSize(22050, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x8;
        }
        if (AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x10;
        }
        if (AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT) < 0) {
            audioFlags |= 0x20;
        }

        // Runs last so that the native side receives the complete set of flags along with this
        // instance.
        native_setup(this, audioFlags);
    }

    public PlayController(Context context) {
        // Runs the full default setup first, then keeps the helper only if its constructor does
        // not throw and isSupported is true. A null helper makes every record method use the plain
        // native path.
        this();

        try {
            mKaraokeMediaHelper = new KaraokeMediaHelper(context);
            if (!mKaraokeMediaHelper.isSupported()) {
                mKaraokeMediaHelper = null;
            }
        } catch (Exception e) {
            mKaraokeMediaHelper = null;
            e.printStackTrace();
        }
    }

    public interface OnLivePreparedListener {
        void onPrepared(PlayController pc);
    }

    public interface OnLiveCompletionListener {
        void onCompletion(PlayController pc);
    }

    public interface OnLiveStartRecordListener {
        void onStartRecord(PlayController pc);
    }

    public interface OnLiveErrorListener {
        void onError(PlayController pc, int categroy, int detail);
    }

    public interface OnLiveInfoListener {
        void onInfo(PlayController pc, int info, int arg2);
    }

    public interface OnStartConvertListener {
        public void onStartConvert(PlayController pc);
    }

    public interface OnConvertCompletionListener {
        public void onCompletion(PlayController pc);
    }

    public interface OnMergeCompletionListener {
        public void onCompletion(PlayController pc);
    }

    public interface OnMergeSegmentCompletionListener {
        public void onCompletion(PlayController pc);
    }

    public interface OnMergeSegmentUpdateListener {
        public void onUpdate(PlayController pc, int pro);
    }

    /**
     * Millisecond range; RecordParam uses lists of these for accompany2MuteIntervals and
     * recordMuteIntervals.
     */
    public static class Interval {
        public long startMs;
        public long endMs;
    }

    /**
     * Passed whole to the native _startRecord(Object); the defaults are format 2
     * (KPLAYER_FORMAT_FLV), 64000 bit/s, and a 0..0 time range.
     */
    public static class RecordParam {
        public String destpath;
        public int formattype = 2;
        public String accompany = null;
        public long startMs = 0;
        public long endMs = 0;
        public String accompany2 = null;
        public int bitrate = 64000;
        public List<Interval> accompany2MuteIntervals;
        public List<Interval> recordMuteIntervals;
    }

    /**
     * Handed as the last argument to the native startRecordVideo overload through
     * startRecordVideo2.
     */
    public static class VideoRecordParam {
        public int v_bit_rate = 0;
        public boolean v_cut_pic_to_fill_target = true;
        public boolean v_use_open_gl = false;
        public int v_profile = V_PROFILE_BASELINE;
        public int v_fps = 0;
        public int v_crf = -1;

        public boolean r_record_audio = true;

        public String accompany = null;
        public long startMs = 0;
        public long endMs = 0;
    }

    public native byte[] getVideoExtradata();

    public native void setVideoHardware(int mode);

    public native void setUnicomProxy(String proxy);

    public void setUnicomProxy(Map<String, String> headers) {
        // Builds one "Key: Value\r\n" line per entry in the map's iteration order, so
        // {"A":"1","B":"2"} gives "A: 1\r\nB: 2\r\n" and an empty map gives an empty string.
        StringBuffer bf = new StringBuffer();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            bf.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
        }
        setUnicomProxy(bf.toString());
    }

    public void setPlaySource(String path) {
        // Playback starts at 0 ms.
        _setPlaySource(path, 0);
    }

    public void setPlaySource(String path, long startMs) {
        _setPlaySource(path, startMs);
    }

    public int getPlayPosition() {
        // Rounds to the nearest second by adding 500 ms first: 12499 ms gives 12 and 12500 ms
        // gives 13. If mDuration is 180 and the position is 180600 ms, the result 181 is capped to
        // 180.
        int sec = (int) ((getPlayPositionMs() + 500) / 1000);
        if (mDuration != 0 && sec > mDuration) {
            sec = mDuration;
        }
        return sec;
    }

    public int getPlayRealPosition() {
        // Truncates instead of rounding, and has no duration cap: 12999 ms gives 12.
        return (int) (getPlayRealPositionMs() / 1000);
    }

    public int getPlayDuration() {
        return (int) (getPlayDurationMs() / 1000);
    }

    // set display...
    public void setDisplay(VideoView videoView) {
        // Stores the view so the prepared, seek-complete and stopPlay paths drive it, and selects
        // video mode 1.
        mVideoView = videoView;
        setVideoHardware(1);
    }

    public void setDisplay(GLSurfaceView glView) {
        // The GL view is not stored here; clearing mVideoView stops events from driving a
        // previously set VideoView, and mode 0 is selected.
        mVideoView = null;
        setVideoHardware(0);
    }

    public native void setDisplay(Object display);

    private native void _setPlaySource(String path, long startMs);

    public native void startPlay();

    public native void seekTo(int time);

    public native void pausePlay();

    private native void _stopPlay();

    native long masterClock();

    public native void setVolumeRatio(double volume);

    public native double getVolumeRatio();

    public void stopPlay() {
        // Clearing the cached duration removes the cap in getPlayPosition until the next prepared
        // event; the VideoView is stopped before the native playback stops.
        mDuration = 0;
        if (mVideoView != null) {
            mVideoView.stop();
        }

        _stopPlay();
    }

    public native void mergeFile(String neigeFileName, ArrayList<FileSegment> fileSegments);

    public native void mergeSegmentFile(String neigeFileName, ArrayList<FileSegment> fileSegments);

    public native int getPlayStatus();

    public void startRecord(String destpath, int formattype) {
        // Records with no accompaniment and a 0..0 range, through the same helper setup as the
        // full overload.
        startRecord(null, destpath, formattype);
    }

    public void startRecord(String accompany, String destpath, int formattype) {
        startRecord(accompany, 0, 0, destpath, formattype);
    }

    public void startRecord(String accompany, long startMs, long endMs, String destpath, int formattype) {

        // The helper is opened and configured (mode 1, effect 0, volume 6, monitor on) before
        // native recording starts; 6 is the same base that the volume setters add to their
        // argument.
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.open();
            mKaraokeMediaHelper.setMode(1);
            mKaraokeMediaHelper.setEffect(0);
            mKaraokeMediaHelper.setVolume(6);
            mKaraokeMediaHelper.setMonitor(1);
        }

        _startRecord(accompany, startMs, endMs, destpath, formattype);
    }

    /**
     * Same helper preparation as the string overload, but the native call receives the RecordParam
     * object.
     */
    public void startRecord(RecordParam param) {
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.open();
            mKaraokeMediaHelper.setMode(1);
            mKaraokeMediaHelper.setEffect(0);
            mKaraokeMediaHelper.setVolume(6);
            mKaraokeMediaHelper.setMonitor(1);
        }

        _startRecord(param);
    }

    public void pauseRecord() {

        // With a helper present and the engine actually recording, the calling thread blocks for
        // 200 ms between the native pause and switching the monitor off and closing the helper. An
        // interrupt is only printed and the close still happens. In every other case only the
        // native pause runs.
        if (mKaraokeMediaHelper != null && getRecordStatus() == KPLAYER_R_STATUS_RECORDING) {
            _pauseRecord();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mKaraokeMediaHelper.setMonitor(0);
            mKaraokeMediaHelper.close();
        } else {
            _pauseRecord();
        }

    }

    public void forbidMic() {
        _forbidMic();
        IsMicForbid = true;
    }

    public void resumeMic() {
        _resumeMic();
        IsMicForbid = false;
    }

    public void resumeRecord() {

        // Reopens the helper only when the engine reports a paused state, matching the close done
        // in pauseRecord; the native resume is told whether a helper exists.
        if (mKaraokeMediaHelper != null && getRecordStatus() == KPLAYER_R_STATUS_PAUSE) {
            mKaraokeMediaHelper.open();
            mKaraokeMediaHelper.setMonitor(1);
        }

        _resumeRecord(mKaraokeMediaHelper != null);
    }

    public void setRecordVolume(int volume) {

        // The helper gets the value shifted by 6, so 0 maps to the default level 6 set in
        // startRecord and -2 maps to 4; the native call receives the unshifted value.
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.setVolume(volume + 6);
        }

        _setRecordVolume(volume);
    }

    public void setPlayVolumeForMixer(int volume) {

        // Same +6 helper offset as setRecordVolume, followed by the native mixer playback volume.
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.setVolume(volume + 6);
        }

        _setPlayVolumeForMixer(volume);
    }

    public void setRecordVolumeForMixer(int volume) {

        // Same +6 helper offset, followed by the native mixer record volume.
        if (mKaraokeMediaHelper != null) {
            mKaraokeMediaHelper.setVolume(volume + 6);
        }

        _setRecordVolumeForMixer(volume);
    }

    public boolean getIsMicForbid() {
        return IsMicForbid;
    }

    public native void setVoiceMoveStep(int step);

    public native void setPlaySpeed(int level);

    public native void setComment(String comment);

    public native void _startRecord(Object rawdata);

    public native void _startRecord(String accompany, long startMs, long endMs, String destpath, int formattype);

    public native void _forbidMic();

    public native void _resumeMic();

    public native void setProxyServer(String proxyServer, int port);

    public native void setRTMPTimeout(int timeout);

    public native void render();

    public native void render(byte[] data, int width, int height);

    private native void _pauseRecord();

    private native void _resumeRecord(boolean useExtendAudioBuf);

    public void stopRecord() {
        Log.w("PlayController", "call stop record haha\n");
        // Delegates with stopPlayback set to false.
        stopRecord(false);
    }

    public void stopRecord(boolean stopPlayback) {

        // With a helper present, the native stop always receives true whatever the argument is,
        // and the monitor is switched off and the helper closed afterwards. Without a helper, the
        // argument is passed through unchanged.
        if (mKaraokeMediaHelper != null) {
            _stopRecord(true);
            mKaraokeMediaHelper.setMonitor(0);
            mKaraokeMediaHelper.close();
        } else {
            _stopRecord(stopPlayback);
        }

    }

    public native void _stopRecord(boolean stopPlayback);

    public native void pausePartRecord();

    public native void resumePartRecord(long startMs, String destpath, int formattype, boolean isinsert);

    public native int getRecordStatus();

    public native void setPlayVolume(int volume);

    private native void _setRecordVolume(int volume);

    private native void _setPlayVolumeForMixer(int volume);

    private native void _setRecordVolumeForMixer(int volume);

    public native void setRecordVolumeRate(float accompanyVolumeRate, float micVolumeRate);

    public native float getPlayVolumeRate();

    public native float getRecordVolumeRate();

    public native void setDisplayRecordVideo(boolean display);

    public native void setArea(int frame_top, int frame_bottom, int plane_width, int plane_height);

    public native void enableExtendAudioTrack(boolean enable);

    public native boolean isExtendAudioTrackEnabled();

    public native int getAudioTrackCount();

    public native int getRecordPitch();

    public native int getRecordEnergy();

    public native long getPlayDurationMs();

    public native long getPlayPositionMs();

    public native long getPlayRealPositionMs();

    public native long getConvertDurationMs();

    public native long getConvertPositionMs();

    public native int getConvertStatus();

    public native void sendCommand(int cmd);

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native int getVideoType();

    public native byte[] getVideoFrame();

    public native long getVideoFramePts();

    public native void release();

    public native void setRotation(int type, int width, int height);

    public native void setHeadsetMode(int mode);

    public native void setRecodeDisplayArea(int top, int bottom, int left, int right);

    public native void changeFilterType(int filterType, int micFilterType);

    @Override
    protected void finalize() {
        // Runs the native release when the garbage collector finalizes this object.
        release();
    }

    /**
     * Runs on the looper chosen in the constructor, so listeners are called on that thread and not
     * on the thread that posted the event.
     */
    private class EventHandler extends Handler {
        private PlayController mPlayController;

        public EventHandler(PlayController pc, Looper looper) {
            super(looper);
            mPlayController = pc;
        }

        @Override
        public void handleMessage(Message msg) {
            // Events still queued after the native context is zero are dropped here before any
            // listener runs.
            if (mPlayController.mNativeContext == 0) {
                Log.w(TAG, "player went away with unhandled events");
                return;
            }
            Log.w("LiveDebug", "player controll msg.what:" + msg.what);
            switch (msg.what) {
                case KPLAYER_PREPARED:
                    // The duration is cached before the listener runs, so position calls made
                    // inside onPrepared are already capped. With no listener, playback starts
                    // automatically, and a stored VideoView is started in either case.
                    mDuration = mPlayController.getPlayDuration();
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(mPlayController);
                    } else {
                        startPlay();
                    }

                    if (mVideoView != null) {
                        mVideoView.start(mPlayController);
                    }

                    break;

                case KPLAYER_STARTRECORD:
                    // The listener runs first, then the native recording starts regardless of
                    // whether a listener is set, using the extended audio buffer only when a
                    // helper exists.
                    if (mOnStartRecordListener != null) {
                        mOnStartRecordListener.onStartRecord(mPlayController);

                    }

                    startRecording(mKaraokeMediaHelper != null);

                    break;

                case KPLAYER_PLAYBACK_COMPLETE:
                    // A registered listener replaces the default stopPlay, so it is responsible
                    // for stopping playback.
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mPlayController);
                    } else {
                        stopPlay();
                    }

                    break;

                case KPLAYER_SEEKCOMPLETION:
                    Log.d(TAG, "seek completion");
                    // The stored VideoView is flushed after a seek completes.
                    if (mVideoView != null) {
                        mVideoView.flush();
                    }

                    break;

                case KPLAYER_ERROR:
                    // arg1 is logged in decimal and arg2 in hex; the listener receives them as
                    // category and detail.
                    VoiceLog.error(TAG, "Error (" + msg.arg1 + "," + Integer.toHexString(msg.arg2) + ")");
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(mPlayController, msg.arg1, msg.arg2);
                    }

                    break;

                case KPLAYER_INFO:
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(mPlayController, msg.arg1, msg.arg2);
                    }

                    break;

                case KPLAYER_STARTCONVERT:
                    if (mOnStartConvertListener != null) {
                        mOnStartConvertListener.onStartConvert(mPlayController);
                    }

                    break;

                case KPLAYER_CONVERT_COMPLETE:
                    // stopConvert runs after the listener on every conversion-complete event,
                    // whether or not a listener is set.
                    if (mOnConvertCompletionListener != null) {
                        mOnConvertCompletionListener.onCompletion(mPlayController);
                    }

                    stopConvert();
                    break;

                case KPLAYER_MERGE_COMPLETE:
                    if (mOnMergeCompletionListener != null) {
                        mOnMergeCompletionListener.onCompletion(mPlayController);
                    }

                    break;

                case KPLAYER_MERGE_SEGMENT_COMPLETE:
                    if (mOnMergeSegmentCompletionListener != null) {
                        mOnMergeSegmentCompletionListener.onCompletion(mPlayController);
                    }

                    break;
                case KPLAYER_MERGESEGMENT_UPDATE:
                    if (mOnMergeSegmentUpdateListener != null) {
                        // arg1 is passed to the listener as the progress value.
                        mOnMergeSegmentUpdateListener.onUpdate(mPlayController, msg.arg1);
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    private static void postEventFromNative(Object controlWeak, int what, int arg1, int arg2) {
        // The object is cast back to this class, and a null object is ignored. obtainMessage packs
        // what, arg1 and arg2, and sendMessage queues the message, so handling happens later on
        // the handler's looper thread.
        PlayController pc = (PlayController) controlWeak;

        if (pc == null) {
            return;
        }
        if (pc.mEventHandler != null) {
            Message m = pc.mEventHandler.obtainMessage(what, arg1, arg2);
            pc.mEventHandler.sendMessage(m);
        }
    }

    private static final native void native_init();

    private native void native_setup(Object controlThis, int audioFlags);

    public void setOnPreparedListener(OnLivePreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnStartRecordListener(OnLiveStartRecordListener listener) {
        mOnStartRecordListener = listener;
    }

    public void setOnCompletionListener(OnLiveCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnLiveErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnLiveInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void startConvert(String srcFileName, String destFileName) {
        startConvert(srcFileName, destFileName, KPLAYER_FORMAT_AUTO);
    }

    public void startConvert(String srcFileName, String destFileName, String comment) {
        startConvert(srcFileName, destFileName, KPLAYER_FORMAT_AUTO, comment);
    }

    public native void startConvert(String srcFileName, String destFileName, int format);

    public native void startConvert(String srcFileName, String destFileName, int format, String comment);

    public native void stopConvert();

    public void setOnStartConvertListener(OnStartConvertListener listener) {
        mOnStartConvertListener = listener;
    }

    public void setOnConvertCompletionListener(OnConvertCompletionListener listener) {
        mOnConvertCompletionListener = listener;
    }

    public void setOnMergeCompletionListener(OnMergeCompletionListener listener) {
        mOnMergeCompletionListener = listener;
    }

    public void setOnMergeSegmentCompletionListener(OnMergeSegmentCompletionListener listener) {
        mOnMergeSegmentCompletionListener = listener;
    }

    public void setOnMergeSegmentUpdateListener(OnMergeSegmentUpdateListener listener) {
        mOnMergeSegmentUpdateListener = listener;
    }

    public List<Camera.Size> getSupportPrevideSizes() {
        // Returns null until an initRecordVideo overload has created the camera loader.
        return mCameraLoader != null ? mCameraLoader.getSupportPrevideSizes() : null;
    }

    private native void startRecording(boolean useExtendAudioBuf);

    public void initRecordVideo(Activity activity, GLSurfaceView nowView, int width, int height) {

        // The CameraView is created with flag true here and bound to the GL view. hasFrontCamera
        // returning -1 falls back to the back camera, and the preview size is set before
        // setUpCamera runs.
        mCameraView = new CameraView(activity, this, true);
        mCameraView.setGLSurfaceView(nowView);
        mCameraHelper = new CameraHelper(activity);
        int cameraID = mCameraHelper.hasFrontCamera();
        if (cameraID == -1) {
            cameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        mPriviewWidth = width;
        mPriviewHeight = height;
        mCameraLoader = new CameraLoader(cameraID, activity, mCameraHelper, mCameraView);
        mCameraLoader.setPreviewSize(width, height);
        mCameraLoader.setUpCamera();
    }

    public void initRecordVideo(Activity activity, SurfaceView nowView, int width, int height) {
        // Same sequence as the GL overload, except the CameraView is created with flag false and
        // bound to a plain SurfaceView.
        mCameraView = new CameraView(activity, this, false);
        mCameraView.setSurfaceView(nowView);
        mCameraHelper = new CameraHelper(activity);
        int cameraID = mCameraHelper.hasFrontCamera();
        if (cameraID == -1) {
            cameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        mPriviewWidth = width;
        mPriviewHeight = height;
        mCameraLoader = new CameraLoader(cameraID, activity, mCameraHelper, mCameraView);
        mCameraLoader.setPreviewSize(width, height);
        mCameraLoader.setUpCamera();
    }


    public void switchCamera() {
        // Does nothing until an initRecordVideo overload has run.
        if (mCameraLoader != null) {
            mCameraLoader.switchCamera();
        }
    }

    private native void startRecordVideo(int videoFrameWidth, int videoFrameHeight, String destName, int v_bitrate);

    // width limits the 16:9 frame when the area is narrower than 16:9
    public static int get16x9Width(int width, int height) {
        int ret;
        // The area is narrower than 16:9 when width*9 < height*16, and then the width is kept, so
        // 1080x1920 returns 1080. Otherwise the height sets the width, rounded down to a multiple
        // of 4: 1920x1000 gives 1777, which becomes 1776.
        if (width * 9 < height * 16) {
            int fitHeight = width * 9 / 16;
            fitHeight -= fitHeight % 4;
            ret = width;
        } else {
            ret = height * 16 / 9;
            ret -= ret % 4;
        }
        return ret;
    }

    public static int get16x9Height(int width, int height) {
        int ret;
        // For a narrower area the height is width*9/16 rounded down to a multiple of 4, so
        // 1080x1920 gives 607, which becomes 604. Otherwise the height is returned unchanged, so
        // 1920x1000 stays 1000; paired with get16x9Width this gives 1080x604 and 1776x1000.
        if (width * 9 < height * 16) {
            ret = width * 9 / 16;
            ret -= ret % 4;
        } else {
            int fitWidth = height * 16 / 9;
            fitWidth -= fitWidth % 4;
            ret = height;
        }
        return ret;
    }

    public void startRecordVideo2(int videoFrameWidth, int videoFrameHeight, String destName, int v_bitrate) {

        // Forwards to the native video recorder without a VideoRecordParam.
        startRecordVideo(videoFrameWidth, videoFrameHeight, destName, v_bitrate);

    }

    private native void startRecordVideo(int videoFrameWidth, int videoFrameHeight, String destName, int v_bitrate,
                                         Object param);

    public void startRecordVideo2(int videoFrameWidth, int videoFrameHeight, String destName, int v_bitrate,
                                  VideoRecordParam param) {

        // Forwards to the native overload, which receives the VideoRecordParam object as-is.
        startRecordVideo(videoFrameWidth, videoFrameHeight, destName, v_bitrate, param);

    }

    public void stopRecordVideo() {
        // Goes through stopRecord(), so with a helper present the native stop receives true, and
        // without one it receives false.
        stopRecord();
    }

    public void releaseCameraResources() {
        if (mCameraView != null) {
            // Rendering is paused before the camera is released.
            mCameraView.pauseRender();
        }
        if (mCameraLoader != null) {
            mCameraLoader.releaseCamera();
        }
    }

    public void startPreview() {
        // Does nothing unless both objects exist, that is, after an initRecordVideo call; a render
        // is requested before the camera preview starts.
        if (mCameraView != null && mCameraLoader != null) {
            mCameraView.requestRender();
            mCameraLoader.startPreview();
        }
    }

    public void SetRoomSource(RoomInfo roomInfo) {
        // Assigning a new room always restarts from the first RTMP URL.
        mRoomInfo = roomInfo;
        mRTMPIndex = 0;
    }

    public void startRoomRecord(int formatType) {
        // Uses the current URL as the recording destination with no accompaniment. It silently
        // does nothing when there is no room, the URL array is null, or the index is past its end,
        // which includes an empty array.
        if (mRoomInfo != null && mRoomInfo.rtmp_url != null && mRTMPIndex < mRoomInfo.rtmp_url.length) {
            startRecord(null, mRoomInfo.rtmp_url[mRTMPIndex], formatType);
        }
    }

    public void startRoomPlay() {
        // Same guards as startRoomRecord; it then sets the current URL as the play source at 0 ms
        // and starts playback.
        if (mRoomInfo != null && mRoomInfo.rtmp_url != null && mRTMPIndex < mRoomInfo.rtmp_url.length) {
            setPlaySource(mRoomInfo.rtmp_url[mRTMPIndex]);
            startPlay();
        }
    }

    public boolean IsAnchor() {
        // False when no room or no anchor is set; otherwise it compares the anchor's user_id with
        // the current session user's id using equals.
        return (mRoomInfo != null && mRoomInfo.anchor != null && mRoomInfo.anchor.user_id.equals(UserSession.getCurrentUser().getUserId()));
    }
}
