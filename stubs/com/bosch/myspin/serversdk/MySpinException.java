// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk;

/**
 * Thrown when an SDK call cannot be served, e.g. while no head unit is connected.
 */
public class MySpinException extends Exception {
    public MySpinException(String message) {
        super(message);
    }

    public MySpinException(String message, Throwable cause) {
        super(message, cause);
    }
}
