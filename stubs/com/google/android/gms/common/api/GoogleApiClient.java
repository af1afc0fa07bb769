// Stand-in for Google Play services' GoogleApiClient, whose sign-in needs the Play services host
// app: a plain stand-in that connects whenever an account name is given, and fails otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final String accountName;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        accountName = builder.accountName;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    public String getAccountName() {
        return accountName;
    }

    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        // The timeout is ignored; only a set, non-empty account name decides success here.
        connected = accountName != null && !accountName.isEmpty();
        return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED);
    }

    /**
     * Reports the result on the main thread, as Play services does.
     */
    public void connect() {
        final ConnectionResult result = blockingConnect(0, TimeUnit.SECONDS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.isSuccess() && callbacks != null) {
                    callbacks.onConnected(null);
                } else if (!result.isSuccess() && failedListener != null) {
                    failedListener.onConnectionFailed(result);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private String accountName;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        /**
         * The API and its options are ignored, so build never fails here, while the real builder
         * needs at least one API.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Keeps only the last callbacks given, while the real builder registers every one
            // added.
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
