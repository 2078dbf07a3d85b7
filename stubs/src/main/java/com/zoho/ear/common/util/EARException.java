/*
 * Stand-in for the encryption-at-rest library's exception (com.zoho.ear), which no registry
 * serves.
 */
package com.zoho.ear.common.util;

public class EARException extends Exception {

    public EARException(String message) {
        super(message);
    }

    public EARException(String message, Throwable cause) {
        super(message, cause);
    }
}
