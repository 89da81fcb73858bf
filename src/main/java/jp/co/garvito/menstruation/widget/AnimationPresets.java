/*
 * Builds 300 ms horizontal slides measured in parent widths: next content leaves to the left and
 * enters from the right, previous content the reverse, and the day variants reuse the month ones.
 */
package jp.co.garvito.menstruation.widget;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for the month and day flips: "previous" content comes in from the left.
 */
public final class AnimationPresets {
    /**
     * Milliseconds, as TranslateAnimation.setDuration takes them.
     */
    private static final long DURATION = 300;

    /**
     * X values are fractions of the parent's width, so -1 starts one full width to the left and 0
     * is the resting place; both Y values are 0 for a purely horizontal move. Each call returns a
     * new instance.
     */
    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation previousIn() {
        return slide(-1.0f, 0.0f);
    }

    /**
     * The outgoing view moves one full width to the right, pairing with previousIn entering from
     * the left.
     */
    public static Animation previousOut() {
        return slide(0.0f, 1.0f);
    }

    public static Animation nextIn() {
        return slide(1.0f, 0.0f);
    }

    public static Animation nextOut() {
        return slide(0.0f, -1.0f);
    }

    public static Animation previousDayIn() {
        return previousIn();
    }

    public static Animation previousDayOut() {
        return previousOut();
    }

    public static Animation nextDayIn() {
        return nextIn();
    }

    public static Animation nextDayOut() {
        return nextOut();
    }
}
