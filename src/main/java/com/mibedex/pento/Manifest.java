package com.mibedex.pento;

/**
 * Wrapper class for the application's manifest.
 */
public final class Manifest {
    /**
     * Custom permission name declared by the application.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.mibedex.pento.permission.JPUSH_MESSAGE";
    }

}
