/*
 * Stand-in for the application-server framework's data-source parameters (com.adventnet.sas.ds),
 * which no registry serves. This host has one database, that of the main customer.
 */
package com.adventnet.sas.ds;

public class DSParams {

    public static final Long MAIN_CUSTOMER_ID = 1L;

    /**
     * How many sequence IDs each user owns: user n's IDs run from (n - 1) times this to n times
     * this, less one.
     */
    public static final long SQ_BLOCK_SIZE = 10000000000L;

    /**
     * The ID of the database cluster that holds the main database (setting sas.db.master.id, 1
     * when not set); this host has that one cluster.
     */
    public static final Long DBMASTERID = Long.getLong("sas.db.master.id", 1L); //No I18N
}
