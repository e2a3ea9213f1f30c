/*
 * Denoiser effect: an AudioEffect made with the denoiser type code and no parameters of its own.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class Denoiser extends AudioEffect {
    public Denoiser(PlayController controller) {
        super(controller, EFFECT_DENOISER);
    }
}
