/*
 * Shared handler for reflection failures: it logs a warning and swallows the exception.
 */
package common;

import android.util.Log;

public class ReflectionErrors {
    /**
     * Logs the failure and returns, so the caller goes on with null.
     */
    public static void handle(ReflectiveOperationException e) {
        Log.w("ReflectionErrors", "reflection failed: " + e);
    }
}
