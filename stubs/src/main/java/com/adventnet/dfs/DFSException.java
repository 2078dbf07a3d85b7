/*
 * Stand-in for the file store client's exception (com.adventnet.dfs), which no registry serves.
 */
package com.adventnet.dfs;

public class DFSException extends Exception {

    public DFSException(String message) {
        super(message);
    }

    public DFSException(String message, Throwable cause) {
        super(message, cause);
    }
}
