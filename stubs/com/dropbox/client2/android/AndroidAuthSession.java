// Stand-in for the Dropbox API v1 SDK's Android session, whose sign-in needs Dropbox's servers:
// a plain stand-in whose sign-in opens the stand-in sign-in screen, AuthActivity, and takes the
// token that it leaves.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;

import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
    private String token;

    /**
     * The keys are ignored here, while the real session keeps them to sign its requests and start
     * sign-in.
     */
    public AndroidAuthSession(AppKeyPair keys) {
    }

    public AndroidAuthSession(AppKeyPair keys, String token) {
        this.token = token;
    }

    public void startOAuth2Authentication(Activity activity) {
        AuthActivity.result = null;
        activity.startActivity(new Intent(activity, AuthActivity.class));
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null;
    }

    public void finishAuthentication() {
        if (AuthActivity.result == null) {
            throw new IllegalStateException("sign-in not finished");
        }
        token = AuthActivity.result;
        AuthActivity.result = null;
    }

    public String getOAuth2AccessToken() {
        return token;
    }
}
