package com.tuya.smart.androiddefaultpanelbase.common.utils;

import android.view.View;

/**
 * Slides a bottom sheet in from below and out again.
 */
public class AnimationUtil {
    private static final long DURATION = 200;

    public static void slideToUp(View view) {
        view.post(() -> {
            view.setTranslationY(view.getHeight());
            view.animate().translationY(0).setDuration(DURATION).start();
        });
    }

    /** Runs onEnd once the view is out of sight. */
    public static void slideToDown(View view, Runnable onEnd) {
        view.animate().translationY(view.getHeight()).setDuration(DURATION).withEndAction(onEnd).start();
    }
}
