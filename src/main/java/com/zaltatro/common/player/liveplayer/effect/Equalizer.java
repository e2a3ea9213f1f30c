/*
 * Equalizer effect whose constructors choose among the music, vocal and third-type native
 * equalizers. One setter sends a whole array of values.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class Equalizer extends AudioEffect {
    public enum EqualizerType {
        EqualizerType_music,
        EqualizerType_vocal,
        EqualizerType_third
    }

    public Equalizer(PlayController controller) {
        super(controller, EFFECT_EQUALIZER);
    }

    public Equalizer(PlayController controller, boolean isVocal) {
        if (isVocal) {
            init(controller, EFFECT_EQUALIZER_VOCAL);
        } else {
            init(controller, EFFECT_EQUALIZER);
        }
    }

    /**
     * Null or EqualizerType_third falls through to the third-type equalizer.
     */
    public Equalizer(PlayController controller, EqualizerType type) {
        if (type == EqualizerType.EqualizerType_music) {
            init(controller, EFFECT_EQUALIZER);
        } else if (type == EqualizerType.EqualizerType_vocal) {
            init(controller, EFFECT_EQUALIZER_VOCAL);
        } else {
            init(controller, EFFECT_EQUALIZER_THIRD);
        }
    }

    private static final int PARAM_EQUALIZER_PRESET_ID = 0;

    /**
     * Sends all values under id 0, four bytes each, so ten values become 40 bytes.
     */
    public int set(int[] presets) {
        return setParameter(PARAM_EQUALIZER_PRESET_ID, presets);
    }
}
