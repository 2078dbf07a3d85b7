/*
 * Stand-in for the application-server framework's schema pre-processor (com.adventnet.sas.sqgen),
 * which no registry serves. isColdStart is true when the server starts on a database it has just
 * created (system property sas.coldstart), so every schema change is already in place.
 */
package com.adventnet.sas.sqgen;

public class SASPreProcessor {

    public static boolean isColdStart = Boolean.getBoolean("sas.coldstart"); //No I18N
}
