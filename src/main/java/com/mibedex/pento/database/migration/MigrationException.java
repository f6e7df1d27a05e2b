/*
 * A checked exception for migration errors whose four constructors pass the message and cause
 * straight to Exception, with a fixed serialVersionUID in place of a computed one.
 */
package com.mibedex.pento.database.migration;

public class MigrationException extends Exception {
    private static final long serialVersionUID = 123400001L;

    public MigrationException() {
        super();
    }

    public MigrationException(String detailMessage) {
        super(detailMessage);
    }

    public MigrationException(Throwable throwable) {
        super(throwable);
    }

    public MigrationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
