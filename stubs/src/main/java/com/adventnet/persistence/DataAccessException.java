/*
 * Stand-in for the persistence framework's DataAccessException, which no registry serves: the
 * failure of a database operation of the stand-ins in this package.
 */
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
