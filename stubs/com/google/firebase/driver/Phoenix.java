package com.google.firebase.driver;

import android.content.Context;

/**
 * Stand-in for the ad service: starting it does nothing here.
 */
public class Phoenix {

    public static void Init(Context context) {
    }
}
