/*
 * The three easing directions, in, out and both, as a nested enum.
 */
package com.selnenia.iktissadevents.composites.animation;

public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	}
}
