/*
 * Checks that AccountsDDChangeListener fills HASHED_PUBLIC_KEY for existing IAMAppKeyStore rows
 * when that column is added under an INSTALL migration, and leaves it null under REVERT.
 * addHashColumn replays a migration by hand: preInvokeForAlterTable on the alter query, then the
 * real ALTER TABLE, then postInvokeForAlterTable.
 */
package com.zoho.accounts.onprem.patch.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.persistence.migration.DDChangeListener.MigrationType;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class AccountsDDChangeListenerTest {

	/**
	 * The value expected in HASHED_PUBLIC_KEY for the row whose PUBLIC_KEY is 'abc'.
	 */
	private static final String ABC_SHA512 = "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
			+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f";

	/** Plays the migration: asks the listener, adds the column, tells the listener. */
	private static void addHashColumn(MigrationType type, Connection con) throws Exception {
		// Rebuilding the table on each call leaves exactly one row, (1, 'abc'), so a second call
		// starts without the column or any earlier hash.
		con.createStatement().execute("DROP TABLE IF EXISTS IAMAppKeyStore");
		con.createStatement().execute("CREATE TABLE IAMAppKeyStore (APP_ID INT, PUBLIC_KEY VARCHAR(200))");
		con.createStatement().execute("INSERT INTO IAMAppKeyStore VALUES (1, 'abc')");
		ColumnDefinition cd = new ColumnDefinition();
		cd.setColumnName("HASHED_PUBLIC_KEY");
		AlterTableQuery atq = new AlterTableQuery("IAMAppKeyStore");
		atq.addAlterOperation(new AlterOperation("IAMAppKeyStore", AlterOperation.ADD_COLUMN, cd));
		AccountsDDChangeListener listener = new AccountsDDChangeListener();
		listener.setMigrationType(type);
		// The listener must allow the alter before it runs.
		assertTrue(listener.preInvokeForAlterTable(atq));
		con.createStatement().execute("ALTER TABLE IAMAppKeyStore ADD COLUMN HASHED_PUBLIC_KEY VARCHAR(200)");
		// Called only once the column exists, since only then can values be written into it.
		listener.postInvokeForAlterTable(atq);
	}

	private static String hash(Connection con) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT HASHED_PUBLIC_KEY FROM IAMAppKeyStore");
		// Reads the single row the table holds.
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void installFillsTheHashOfEachPublicKey() throws Exception {
		try (Connection con = RelationalAPI.newConnection()) {
			addHashColumn(MigrationType.INSTALL, con);
			assertEquals(ABC_SHA512, hash(con));
			// only an install migrates the keys
			addHashColumn(MigrationType.REVERT, con);
			assertNull(hash(con));
			// The table of this shape is not left to the tests that read the key store.
			con.createStatement().execute("DROP TABLE IF EXISTS IAMAppKeyStore");
		}
	}
}
