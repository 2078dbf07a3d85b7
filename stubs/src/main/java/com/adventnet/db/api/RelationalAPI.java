/*
 * Stand-in for the persistence framework's RelationalAPI, which no registry serves. Written from its
 * callers: it hands out JDBC connections to the program's database, whose URL, user and password
 * are the system properties com.adventnet.db.url, com.adventnet.db.user and
 * com.adventnet.db.password (by default an in-memory H2 database). Inside a transaction of
 * DataAccess.getTransactionManager() it hands out that transaction's connection, which close()
 * leaves open until the transaction ends.
 */
package com.adventnet.db.api;

import com.adventnet.persistence.DataAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public Connection getConnection() throws SQLException {
        Connection txn = DataAccess.getTransactionConnection();
        if (txn == null) {
            return newConnection();
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if ("close".equals(method.getName())) { //No I18N
                return null;
            }
            try {
                return method.invoke(txn, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /**
     * A connection of its own, outside any transaction.
     */
    public static Connection newConnection() throws SQLException {
        String url = System.getProperty("com.adventnet.db.url", "jdbc:h2:mem:accounts;DB_CLOSE_DELAY=-1;MODE=MySQL;NON_KEYWORDS=VALUE"); //No I18N
        return DriverManager.getConnection(url, System.getProperty("com.adventnet.db.user", "sa"), System.getProperty("com.adventnet.db.password", "")); //No I18N
    }
}
