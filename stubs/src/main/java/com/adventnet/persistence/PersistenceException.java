/*
 * Stand-in for the persistence framework's PersistenceException, which no registry serves: the
 * failure of a persistence service such as a sequence generator.
 */
package com.adventnet.persistence;

public class PersistenceException extends Exception {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
