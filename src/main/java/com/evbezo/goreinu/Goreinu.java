/*
 * Declares a static install method that receives an Android Context.
 */
package com.evbezo.goreinu;

import android.content.Context;

public class Goreinu {
    public static void install(Context context) {

    }
}
