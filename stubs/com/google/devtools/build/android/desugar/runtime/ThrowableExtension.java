/*
 * Prints the throwable's stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for desugar's runtime, which no registry serves: prints the trace.
 */
public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
