/*
 * Pitch, rate and tempo effect that selects a plain, vocal or third-type native transposer. Each
 * setter sends one int under its own parameter id.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class Transposer extends AudioEffect {
    public enum TransposerType {
        Transposer,
        Transposer_vocal,
        Transposer_third
    }

    public Transposer(PlayController controller) {
        super(controller, EFFECT_TRANSPOSER);
    }

    public Transposer(PlayController controller, boolean isVocal) {
        if (isVocal) {
            init(controller, EFFECT_TRANSPOSER_VOCAL);
        } else {
            init(controller, EFFECT_TRANSPOSER);
        }
    }

    /**
     * Null or Transposer_third selects the third-type transposer.
     */
    public Transposer(PlayController controller, TransposerType type) {
        if (type == TransposerType.Transposer) {
            init(controller, EFFECT_TRANSPOSER);
        } else if (type == TransposerType.Transposer_vocal) {
            init(controller, EFFECT_TRANSPOSER_VOCAL);
        } else {
            init(controller, EFFECT_TRANSPOSER_THIRD);
        }
    }

    private static final int PARAM_TRANSPOSER_ID = 0;
    private static final int PARAM_RATE_ID = 1;
    private static final int PARAM_TEMPO_ID = 2;

    /**
     * Sent unscaled under id 0.
     */
    public int setPitchSemiTones(int pitchShifts) {
        return setParameter(PARAM_TRANSPOSER_ID, pitchShifts);
    }

    /**
     * Scales by 100 and truncates toward zero, so 1.25 is sent as 125 and 0.5 as 50; setTempo
     * scales the same way.
     */
    public int setRate(float rate) {
        return setParameter(PARAM_RATE_ID, (int) (rate * 100));
    }

    public int setTempo(float tempo) {
        return setParameter(PARAM_TEMPO_ID, (int) (tempo * 100));
    }
}
