/*
 * Maps animation progress through a sine-based easing curve, chosen by the EasingType.Type given
 * at construction.
 */
package com.selnenia.iktissadevents.composites.animation;

import android.view.animation.Interpolator;

public class SineInterpolator implements Interpolator {

	private EasingType.Type type;

	public SineInterpolator(EasingType.Type type) {
		this.type = type;
	}

	@Override
	public float getInterpolation(float input) {
		// An unknown or null type gives 0 for every input, so the animation never moves.
		return
				type == EasingType.Type.IN ? in(input) :
						type == EasingType.Type.OUT ? out(input) :
								type == EasingType.Type.INOUT ? inout(input) : 0;
	}

	/**
	 * For example, t = 0.5 gives 1 - cos(π/4), about 0.293, so the motion starts slowly and
	 * reaches 1 at t = 1.
	 */
	private float in(float t) {
		return (float) (-Math.cos(t * (Math.PI / 2)) + 1);
	}

	private float out(float t) {
		return (float) (Math.sin(t * (Math.PI / 2)));
	}

	private float inout(float t) {
		return (float) (-0.5 * (Math.cos(Math.PI * t) - 1));
	}
}
