/*
 * Stand-in for the persistence framework's Counter, which no registry serves: named counters kept
 * in the database table SASCounter (created when first used), each value taken in a transaction
 * of its own so that no two callers get the same value.
 */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Counter {

    public static synchronized long nextValue(String context) throws DataAccessException {
        try (Connection con = RelationalAPI.newConnection()) {
            con.setAutoCommit(false);
            try (Statement st = con.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS SASCounter (CONTEXT VARCHAR(255) PRIMARY KEY, VAL BIGINT NOT NULL)"); //No I18N
            }
            try (PreparedStatement up = con.prepareStatement("UPDATE SASCounter SET VAL = VAL + 1 WHERE CONTEXT = ?")) { //No I18N
                up.setString(1, context);
                if (up.executeUpdate() == 0) {
                    try (PreparedStatement in = con.prepareStatement("INSERT INTO SASCounter (CONTEXT, VAL) VALUES (?, 1)")) { //No I18N
                        in.setString(1, context);
                        in.executeUpdate();
                    }
                }
            }
            long value;
            try (PreparedStatement sel = con.prepareStatement("SELECT VAL FROM SASCounter WHERE CONTEXT = ?")) { //No I18N
                sel.setString(1, context);
                try (ResultSet rs = sel.executeQuery()) {
                    rs.next();
                    value = rs.getLong(1);
                }
            }
            con.commit();
            return value;
        } catch (SQLException e) {
            throw new DataAccessException("Exception while taking the next value of " + context, e); //No I18N
        }
    }
}
