/*
 * Holds a single permission name as a constant inside a nested class.
 */
package com.velsavio.prime;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.alterix.bowlingking.permission.C2D_MESSAGE";
    }
}
