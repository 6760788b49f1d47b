package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime's ThrowableExtension (left in the code by the Android toolchain).
 */
public class ThrowableExtension {
    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
