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
    public static void setThreadLocalForSQId(Long userId) {
        USER.set(userId);
        CUSTOMER.set(DSParams.MAIN_CUSTOMER_ID);
        SCOPING.set(Boolean.TRUE);
    }

    public static void setThreadLocal(Long customerId) {
        if (customerId == null) {
            throw new IllegalArgumentException("customer ID is null"); //No I18N
        }
        CUSTOMER.set(customerId);
        USER.remove();
        SCOPING.set(Boolean.TRUE);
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
