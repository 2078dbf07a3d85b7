package com.zoho.resource.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

import com.adventnet.persistence.DataAccess;

/**
 * Runs the resource requests of a thread in one database transaction (the persistence's
 * transaction manager binds its connection to the thread, and every request of a URI then reads
 * and writes through it). Nested calls keep a counter of their depth: the outermost one begins,
 * and commits once the counter is back at its start.
 */
public class AccountsTransactionManager {

	private static final Logger LOGGER = Logger.getLogger(AccountsTransactionManager.class.getName());

	private static final ThreadLocal<Boolean> INITED = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Integer> COUNTER = new ThreadLocal<Integer>();

	private static TransactionManager manager() {
		return DataAccess.getTransactionManager();
	}

	public static void beginNewTransaction() throws Exception {
		beginNewTransaction(0);
	}

	/**
	 * Begins a transaction on this thread that ends, rolled back, after timeoutSeconds (none for 0).
	 */
	public static void beginNewTransaction(int timeoutSeconds) throws Exception {
		manager().setTransactionTimeout(timeoutSeconds);
		manager().begin();
		INITED.set(Boolean.TRUE);
	}

	public static void commitTransaction() throws Exception {
		try {
			manager().commit();
		} finally {
			INITED.remove();
		}
	}

	/**
	 * Rolls back the thread's transaction, if it has one. A failure is logged, never thrown.
	 */
	public static void rollbackTransaction() {
		try {
			if (isTransactionAssociatedToTheCurrentThread()) {
				manager().rollback();
			}
		} catch (SystemException e) {
			LOGGER.log(Level.WARNING, "Unable to roll back the transaction", e); //No I18N
		} finally {
			INITED.remove();
		}
	}

	/**
	 * Whether this manager began the transaction the thread runs in.
	 */
	public static boolean isTransactionInited() {
		return Boolean.TRUE.equals(INITED.get()) && isTransactionAssociatedToTheCurrentThread();
	}

	public static boolean isTransactionAssociatedToTheCurrentThread() {
		try {
			return manager().getStatus() != Status.STATUS_NO_TRANSACTION;
		} catch (SystemException e) {
			LOGGER.log(Level.WARNING, "Unable to read the transaction status", e); //No I18N
			return false;
		}
	}

	public static void incrementCounter() {
		COUNTER.set(counter() + 1);
	}

	public static void decrementCounter() {
		COUNTER.set(counter() - 1);
	}

	/**
	 * Whether the depth counter is back at its start (no nested call is open).
	 */
	public static boolean isCounterReinited() {
		return counter() == 0;
	}

	public static void reinitCounter() {
		COUNTER.remove();
	}

	private static int counter() {
		Integer counter = COUNTER.get();
		return counter == null ? 0 : counter;
	}

	/**
	 * Clears what an earlier call left on this thread: its counter and its transaction, rolled back.
	 */
	public static void forceClearTransactionThreadLocals() {
		COUNTER.remove();
		if (Boolean.TRUE.equals(INITED.get())) {
			try {
				rollbackTransaction();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Unable to roll back the transaction left on the thread", e); //No I18N
			}
		}
		INITED.remove();
	}
}
