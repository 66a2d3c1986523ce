package com.google.firebase.driver;

import android.app.Activity;

/**
 * Stand-in for the store rating prompt: it never shows, so back is never held.
 */
public class RateDialog {

    public static RateDialog build(Activity activity) {
        return new RateDialog();
    }

    public boolean showRate() {
        return false;
    }
}
