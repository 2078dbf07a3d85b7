/*
 * Stand-in for the application server container's ThreadInformation (com.zoho.sas.container),
 * which no registry serves: writes a dump of every thread of the JVM to the log.
 */
package com.zoho.sas.container;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.logging.Logger;

public class ThreadInformation {

    private static final Logger LOGGER = Logger.getLogger(ThreadInformation.class.getName());

    public static void takeThreadDump() {
        StringBuilder dump = new StringBuilder("Thread dump").append(System.lineSeparator()); //No I18N
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            dump.append(info);
        }
        LOGGER.info(dump.toString());
    }
}
