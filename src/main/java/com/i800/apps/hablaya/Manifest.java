/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant for code that
 * refers to it.
 */
package com.i800.apps.hablaya;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.i800.apps.hablaya.permission.C2D_MESSAGE";
    }
}
