// Stand-in for the Dropbox API v1 SDK's sign-in screen, whose sign-in needs Dropbox's servers: a
// plain stand-in that completes the sign-in with a new local token and finishes at once, leaving
// the token for the session that started it.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {
    /** The token of the last finished sign-in, until a session takes it; null when there is none. */
    static String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads nothing from its Intent, though the real screen takes the app key from it.
        result = "local-" + UUID.randomUUID();
        finish();
    }
}
