// Stand-in for Google Play services' PendingResult (see README): the answer is produced when
// await is called, on the caller's (worker) thread.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R> {
    /**
     * Only this timed await exists here, without the real setResultCallback or cancel.
     */
    public abstract R await(long time, TimeUnit unit);
}
