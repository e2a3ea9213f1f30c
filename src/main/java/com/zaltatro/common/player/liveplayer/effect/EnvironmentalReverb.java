/*
 * Reverb effect on a PlayController that chooses one of two native reverb types and sends a preset
 * id or a fixed parameter set through AudioEffect.setParameter.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class EnvironmentalReverb extends AudioEffect {
    public enum ReverbType {
        ReverbType_vocal,
        ReverbType_third
    }

    public EnvironmentalReverb(PlayController controller) {
        super(controller, EFFECT_ENVIRONMENTALREVERB);
    }

    /**
     * Any type other than ReverbType_vocal, including null, selects the third-type reverb.
     */
    public EnvironmentalReverb(PlayController controller, ReverbType type) {
        if (type == ReverbType.ReverbType_vocal) {
            init(controller, EFFECT_ENVIRONMENTALREVERB);
        } else {
            init(controller, EFFECT_ENVIRONMENTALREVERB_THIRD);
        }
    }

    private static final int PARAM_REVERB_PRESET_ID = 0;
    public static final int PRESET_DEFAULT = 0;
    public static final int PRESET_NATURAL = 1;
    public static final int PRESET_FRESH = 2;
    public static final int PRESET_CHIPPER = 3;
    public static final int PRESET_JAZZILY = 4;

    /**
     * Sends the preset as one native-order int under id 0. It returns the native result, or 0 when
     * the controller is not ready.
     */
    public int reverbPreset(int type) {
        return setParameter(PARAM_REVERB_PRESET_ID, type);
    }

    private static final int PARAM_HARMONIC_ID = 1;

    public int setArticulation() {
        // five parameter id / value pairs passed to the native effect at once
        int[] parms = new int[5];
        int[] values = new int[5];
        parms[0] = PARAM_HARMONIC_ID;
        values[0] = 4;

        parms[1] = 0;
        values[1] = 100;

        parms[2] = 2;
        values[2] = 7;

        parms[3] = 4;
        values[3] = 5;

        parms[4] = 6;
        values[4] = 1;

        // Both arrays are packed to 20 bytes each and sent in one call, so id i pairs with value
        // i.
        return setParameter(parms, values);
    }
}
