package com.mibedex.pento.eventbus;

import com.squareup.otto.Bus;

/**
 * Holds the one otto Bus of the process. Events are posted and handled on the main thread, which
 * the Bus's default thread enforcer checks.
 */
public final class BusProvider {

    /**
     * One Bus for every register, unregister and post in the process.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
