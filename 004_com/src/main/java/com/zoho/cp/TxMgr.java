package com.zoho.cp;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The transaction manager of the connection pool: each thread has at most one transaction (a
 * Txn), which it begins, suspends, resumes, commits or rolls back here.
 */
public class TxMgr implements TransactionManager {

	private static final TxMgr INSTANCE = new TxMgr();

	/**
	 * Seconds that a transaction may run, unless the thread sets its own timeout.
	 */
	private static int defaultTxnTimeout = 300;

	private final ThreadLocal<Txn> current = new ThreadLocal<Txn>();
	private final ThreadLocal<Integer> threadTimeout = new ThreadLocal<Integer>();

	public static TransactionManager getInstance() {
		return INSTANCE;
	}

	public void setDefaultTxnTimeout(int seconds) {
		defaultTxnTimeout = seconds;
	}

	/**
	 * The timeout, in seconds, that a transaction begun now by this thread gets.
	 */
	public int getCurrentTxnTimeout() {
		Integer seconds = threadTimeout.get();
		return seconds == null ? defaultTxnTimeout : seconds;
	}

	public void begin() throws NotSupportedException, SystemException {
		if (current.get() != null) {
			throw new NotSupportedException("The thread already has a transaction"); //No I18N
		}
		current.set(new Txn(getCurrentTxnTimeout()));
	}

	/**
	 * Puts the given transaction, which wraps the one this thread has just begun, in its place.
	 */
	protected void setWrappedTxn(Txn txn) {
		current.set(txn);
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
		end().commit();
	}

	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		end().rollback();
	}

	public int getStatus() throws SystemException {
		Txn txn = current.get();
		return txn == null ? Status.STATUS_NO_TRANSACTION : txn.getStatus();
	}

	public Transaction getTransaction() throws SystemException {
		return current.get();
	}

	public void resume(Transaction txn) throws InvalidTransactionException, IllegalStateException, SystemException {
		if (!(txn instanceof Txn)) {
			throw new InvalidTransactionException("Not a transaction of this manager: " + txn); //No I18N
		}
		if (current.get() != null) {
			throw new IllegalStateException("The thread already has a transaction"); //No I18N
		}
		current.set((Txn) txn);
	}

	public Transaction suspend() throws SystemException {
		Txn txn = current.get();
		current.remove();
		return txn;
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		Txn txn = current.get();
		if (txn == null) {
			throw new IllegalStateException("The thread has no transaction"); //No I18N
		}
		txn.setRollbackOnly();
	}

	/**
	 * Seconds that the transactions this thread begins from now may run; 0 restores the default.
	 */
	public void setTransactionTimeout(int seconds) throws SystemException {
		if (seconds == 0) {
			threadTimeout.remove();
		} else {
			threadTimeout.set(seconds);
		}
	}

	/**
	 * Takes the thread's transaction away from it, to end it.
	 */
	private Txn end() {
		Txn txn = current.get();
		if (txn == null) {
			throw new IllegalStateException("The thread has no transaction"); //No I18N
		}
		current.remove();
		return txn;
	}
}
