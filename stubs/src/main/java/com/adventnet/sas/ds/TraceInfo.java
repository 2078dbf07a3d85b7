/*
 * Stand-in for the application-server framework's connection trace (com.adventnet.sas.ds), which
 * no registry serves: the base of the pool's traces, with the line separator their reports use.
 */
package com.adventnet.sas.ds;

public class TraceInfo {

    public static final String NEWLINE = System.lineSeparator();
}
