/*
 * Holds the package's GCM C2D_MESSAGE permission name as a string constant.
 */
package com.obratix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obratix.gcm.permission.C2D_MESSAGE";
    }
}
