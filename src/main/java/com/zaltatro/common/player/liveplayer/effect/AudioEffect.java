/*
 * Base for native audio effects bound to a PlayController. A subclass picks an effect type code
 * and passes it to init(), either through the protected constructor or by calling init() after the
 * no-argument one. init() stores the controller and type, then calls native_setup(). Every
 * setParameter overload packs its ints into native-order byte arrays and funnels into the
 * byte-array form. That form reaches native code only while the controller status check passes.
 */
package com.zaltatro.common.player.liveplayer.effect;

import android.util.Log;

import com.zaltatro.common.player.liveplayer.PlayController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AudioEffect {
    protected native void native_setup(PlayController controller, int effectType);

    protected static final int EFFECT_ENVIRONMENTALREVERB = 0;
    protected static final int EFFECT_EQUALIZER = 1;
    protected static final int EFFECT_EQUALIZER_VOCAL = 2;
    protected static final int EFFECT_TRANSPOSER = 3;
    protected static final int EFFECT_TRANSPOSER_VOCAL = 4;
    protected static final int EFFECT_TRANSPOSER_MIX = 5;

    protected static final int EFFECT_DENOISER = 7;
    protected static final int EFFECT_ENVIRONMENTALREVERB_THIRD = 9;
    protected static final int EFFECT_EQUALIZER_THIRD = 10;
    protected static final int EFFECT_TRANSPOSER_THIRD = 11;

    public AudioEffect() {
    }

    protected AudioEffect(PlayController controller, int effectType) {
        init(controller, effectType);
    }

    private long mNativeContext = 0;
    private PlayController mController = null;
    private int mEffectType = -1;

    /**
     * native_setup() runs even when the status check fails; only a log line warns.
     */
    protected void init(PlayController controller, int effectType) {
        mController = controller;
        mEffectType = effectType;
        if (!checkControllerStatus()) {
            Log.e("AudioEffect", "You'd better instantiation audio effect object in onPrepared()!!!");
        }
        native_setup(controller, effectType);
    }

    /**
     * True for play status 2, 3 or 4, or convert status 2; false when there is no controller.
     */
    private boolean checkControllerStatus() {
        boolean ret = false;
        if (mController != null) {
            int status = mController.getPlayStatus();
            if (status == 2 || status == 3 || status == 4) {
                ret = true;
            } else if (mController.getConvertStatus() == 2) {
                ret = true;
            }
        }
        return ret;
    }

    protected int setEnabled(boolean enabled) {
        return native_setEnabled(enabled);
    }

    /**
     * Returns the native result, or 0 without calling native code when the check fails, so 0 alone
     * does not show whether the value was applied.
     */
    protected int setParameter(byte[] key, byte[] value) {
        int ret = 0;
        if (checkControllerStatus()) {
            ret = native_setParameter(key.length, key, value.length, value);
        } else {
            Log.e("AudioEffect", "the player or recorder is not work, set parameter failed!");
        }
        return ret;
    }

    protected int setParameter(int parameter, int value) {
        return setParameter(intToByteArray(parameter), intToByteArray(value));
    }

    protected int setParameter(int parameter, byte[] value) {
        return setParameter(intToByteArray(parameter), value);
    }

    protected int setParameter(int parameter, int[] values) {
        return setParameter(intToByteArray(parameter), intArrayToByteArray(values));
    }

    protected int setParameter(int[] parameters, int[] values) {
        return setParameter(intArrayToByteArray(parameters), intArrayToByteArray(values));
    }

    /**
     * Four bytes in the device's native order; on a little-endian device 1 becomes 01 00 00 00.
     */
    private byte[] intToByteArray(int value) {
        ByteBuffer conv_buf = ByteBuffer.allocate(4);
        conv_buf.order(ByteOrder.nativeOrder());
        conv_buf.putInt(value);
        return conv_buf.array();
    }

    /**
     * Four bytes per element in order, so five ints give 20 bytes.
     */
    private byte[] intArrayToByteArray(int[] values) {
        ByteBuffer conv_buf = ByteBuffer.allocate(values.length * 4);
        conv_buf.order(ByteOrder.nativeOrder());
        for (int i : values) {
            conv_buf.putInt(i);
        }
        return conv_buf.array();
    }

    private native int native_setEnabled(boolean enabled);

    private final native int native_setParameter(int key_length, byte[] key,
                                                 int value_length, byte[] value);

    private final native int native_getParameter(int key_length, byte[] key,
                                                 int value_length, byte[] value);
}
