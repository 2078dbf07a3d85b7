/*
 * Stand-in for the application-server framework's SASDataSource (com.adventnet.sas.ds), which no
 * registry serves. This host's data source (com.adventnet.db.api.RelationalAPI) needs no starting,
 * so the service counts as started from the beginning.
 */
package com.adventnet.sas.ds;

public class SASDataSource {

    public static boolean SAS_SERVICE_STARTED = true;
}
