// Stand-in for the Dropbox API v1 SDK's Android session, whose sign-in needs Dropbox's servers:
// a plain stand-in where starting the sign-in completes it with a new local token.
package com.dropbox.client2.android;

import android.app.Activity;

import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

public class AndroidAuthSession {
    private String token;
    private boolean finished;

    public AndroidAuthSession(AppKeyPair keys) {
    }

    public AndroidAuthSession(AppKeyPair keys, String token) {
        this.token = token;
    }

    public void startOAuth2Authentication(Activity activity) {
        finished = true;
    }

    public boolean authenticationSuccessful() {
        return finished;
    }

    public void finishAuthentication() {
        if (!finished) {
            throw new IllegalStateException("sign-in not finished");
        }
        finished = false;
        token = "local-" + UUID.randomUUID();
    }

    public String getOAuth2AccessToken() {
        return token;
    }
}
