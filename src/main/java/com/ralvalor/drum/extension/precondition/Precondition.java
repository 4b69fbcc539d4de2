/*
 * Static null guard: checkNotNull throws NullPointerException with a fixed message when given
 * null, otherwise returns.
 */
package com.ralvalor.drum.extension.precondition;

public final class Precondition {

    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException("Object can not be null");
        }
    }

    private Precondition() {
        // Empty
    }

}
