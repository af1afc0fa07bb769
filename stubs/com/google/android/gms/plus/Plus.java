// Stand-in for the Google+ client of Google Play services (see README): the API handles, the
// login scope and the People API stand-in.
package com.google.android.gms.plus;

public final class Plus {
    public static final Object API = new Object();
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();

    public static final class PlusOptions {
        public static final class Builder {
            /**
             * Types are ignored here; the real builder keeps them.
             */
            public Builder addActivityTypes(String... types) {
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
