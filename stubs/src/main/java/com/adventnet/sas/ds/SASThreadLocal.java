/*
 * Stand-in for the application-server framework's tenant context (com.adventnet.sas.ds), which no
 * registry serves: which customer (schema) and user the current thread works for. This host keeps
 * every customer in its one database, so every ID lies in the main database's range, the schema
 * name is "db" followed by the customer ID, and a customer whose context is set is active.
 */
package com.adventnet.sas.ds;

public class SASThreadLocal {

    private static final ThreadLocal<Long> CUSTOMER = new ThreadLocal<Long>();
    private static final ThreadLocal<Long> USER = new ThreadLocal<Long>();
    private static final ThreadLocal<Boolean> SCOPING = new ThreadLocal<Boolean>();

    /**
     * Works for the customer of the user (the main customer, in this one-database host).
     */
    public static Object setThreadLocalForSQId(Long userId) {
        Object previous = getThreadLocal();
        USER.set(userId);
        CUSTOMER.set(DSParams.MAIN_CUSTOMER_ID);
        SCOPING.set(Boolean.TRUE);
        return previous;
    }

    /**
     * Works for the user of the data space (its login name in SASAccounts); returns the thread's
     * previous context.
     */
    public static Object setThreadLocalForDomain(String dataspaceName) throws com.adventnet.persistence.DataAccessException {
        try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
                java.sql.PreparedStatement ps = con.prepareStatement("SELECT ID FROM SASAccounts WHERE LOGINNAME = ?")) { //No I18N
            ps.setString(1, dataspaceName);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new com.adventnet.persistence.DataAccessException("unknown data space " + dataspaceName); //No I18N
                }
                return setThreadLocalForSQId(rs.getLong(1));
            }
        } catch (java.sql.SQLException e) {
            throw new com.adventnet.persistence.DataAccessException("Cannot find the data space " + dataspaceName, e); //No I18N
        }
    }

    /**
     * Works for the customer; returns the thread's previous context.
     */
    public static Object setThreadLocal(Long customerId) {
        if (customerId == null) {
            throw new IllegalArgumentException("customer ID is null"); //No I18N
        }
        Object previous = getThreadLocal();
        CUSTOMER.set(customerId);
        USER.remove();
        SCOPING.set(Boolean.TRUE);
        return previous;
    }

    /**
     * Works on the schema of the given database cluster: in this host's one database, the schema
     * "db" followed by a customer ID is that customer's. Returns the previous context.
     */
    public static Object setThreadLocal(Long clusterId, String schema) {
        if (schema == null || !schema.matches("db[0-9]+")) { //No I18N
            throw new IllegalArgumentException("unknown schema " + schema); //No I18N
        }
        return setThreadLocal(Long.valueOf(schema.substring(2)));
    }

    /**
     * Works on the main database, for no customer; returns the previous context.
     */
    public static Object setToMainDatabase() {
        Object previous = getThreadLocal();
        CUSTOMER.remove();
        USER.remove();
        SCOPING.set(Boolean.FALSE);
        return previous;
    }

    /**
     * The table definitions live in the main database.
     */
    public static Object setThreadLocalForMetaDataAccess() {
        return setToMainDatabase();
    }

    /**
     * Works on the administration database of the given database cluster (this host's one
     * database), for no customer.
     */
    public static void setToAdminDatabase(Long clusterId) {
        CUSTOMER.remove();
        USER.remove();
        SCOPING.set(Boolean.FALSE);
    }

    /**
     * The thread's context, for setThreadLocal(Object) to put back.
     */
    public static Object getThreadLocal() {
        return new Object[] {CUSTOMER.get(), USER.get(), SCOPING.get()};
    }

    public static void setThreadLocal(Object context) {
        if (context instanceof Long) {
            setThreadLocal((Long) context);
            return;
        }
        Object[] saved = (Object[]) context;
        set(CUSTOMER, (Long) saved[0]);
        set(USER, (Long) saved[1]);
        set(SCOPING, (Boolean) saved[2]);
    }

    private static <T> void set(ThreadLocal<T> local, T value) {
        if (value == null) {
            local.remove();
        } else {
            local.set(value);
        }
    }

    /**
     * True when the thread's database is PostgreSQL.
     */
    public static boolean isPostgresDBThread() {
        return System.getProperty("com.adventnet.db.url", "").startsWith("jdbc:postgresql:"); //No I18N
    }

    public static void disableScoping() {
        SCOPING.set(Boolean.FALSE);
    }

    /**
     * The database cluster of the thread's database: this host's one cluster.
     */
    public static Long getDBMasterId() {
        return DSParams.DBMASTERID;
    }

    public static Long getUserId() {
        return USER.get();
    }

    public static String getSchemaName() {
        Long customerId = CUSTOMER.get();
        return customerId == null ? null : "db" + customerId; //No I18N
    }

    public static boolean isAccountActive() {
        return CUSTOMER.get() != null;
    }

    public static boolean isIdInMainDBRange(Long id) {
        return id != null;
    }
}
