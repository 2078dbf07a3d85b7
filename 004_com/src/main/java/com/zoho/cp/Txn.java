package com.zoho.cp;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A transaction of the connection pool (see TxMgr): the resources enlisted in it commit or roll
 * back together, in one phase when there is one, in two phases when there are more. A transaction
 * that has outlived its timeout rolls back instead of committing.
 */
public class Txn implements Transaction {

	private static final Logger LOGGER = Logger.getLogger(Txn.class.getName());
	private static final int FORMAT_ID = 0x5458; //No I18N
	private static long lastId = 0;

	private final int timeout;
	private final long started = System.currentTimeMillis();
	private final long id;
	private final List<XAResource> resources = new ArrayList<XAResource>();
	private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
	private int status = Status.STATUS_ACTIVE;

	/**
	 * A transaction that may run for the given number of seconds (none, when 0).
	 */
	public Txn(int transactionTimeout) {
		this.timeout = transactionTimeout;
		synchronized (Txn.class) {
			this.id = ++lastId;
		}
	}

	/**
	 * Called once the transaction has run longer than its timeout: from then on it can only roll
	 * back. Returns whether it has run that long.
	 */
	public boolean timedOut() {
		if (status == Status.STATUS_ACTIVE) {
			status = Status.STATUS_MARKED_ROLLBACK;
		}
		return expired();
	}

	private boolean expired() {
		return timeout > 0 && System.currentTimeMillis() - started > timeout * 1000L;
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, SystemException {
		checkActive();
		beforeCompletion();
		boolean expired = expired();
		if (expired) {
			timedOut();
		}
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			rollback();
			throw new RollbackException("Transaction " + id + (expired ? " timed out" : " was marked for rollback")); //No I18N
		}
		try {
			end(XAResource.TMSUCCESS);
			if (resources.size() == 1) {
				status = Status.STATUS_COMMITTING;
				resources.get(0).commit(xid(0), true);
			} else {
				status = Status.STATUS_PREPARING;
				boolean[] voted = new boolean[resources.size()];
				for (int i = 0; i < resources.size(); i++) {
					voted[i] = resources.get(i).prepare(xid(i)) == XAResource.XA_OK;
				}
				status = Status.STATUS_COMMITTING;
				for (int i = 0; i < resources.size(); i++) {
					if (voted[i]) {
						resources.get(i).commit(xid(i), false);
					}
				}
			}
			status = Status.STATUS_COMMITTED;
		} catch (XAException e) {
			LOGGER.log(Level.SEVERE, "Commit of transaction " + id + " failed; rolling it back", e); //No I18N
			rollbackResources();
			status = Status.STATUS_ROLLEDBACK;
			afterCompletion();
			throw (RollbackException) new RollbackException("Commit of transaction " + id + " failed").initCause(e); //No I18N
		}
		afterCompletion();
	}

	public void rollback() throws IllegalStateException, SystemException {
		checkActive();
		status = Status.STATUS_ROLLING_BACK;
		try {
			end(XAResource.TMFAIL);
		} catch (XAException e) {
			LOGGER.log(Level.WARNING, "Ending the resources of transaction " + id + " failed", e); //No I18N
		}
		rollbackResources();
		status = Status.STATUS_ROLLEDBACK;
		afterCompletion();
	}

	public boolean enlistResource(XAResource resource) throws RollbackException, IllegalStateException, SystemException {
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			throw new RollbackException("Transaction " + id + " is marked for rollback"); //No I18N
		}
		checkActive();
		if (resources.contains(resource)) {
			return true;
		}
		try {
			resource.start(xid(resources.size()), XAResource.TMNOFLAGS);
		} catch (XAException e) {
			throw (SystemException) new SystemException("Cannot enlist a resource in transaction " + id).initCause(e); //No I18N
		}
		resources.add(resource);
		return true;
	}

	public boolean delistResource(XAResource resource, int flag) throws IllegalStateException, SystemException {
		int i = resources.indexOf(resource);
		if (i < 0) {
			return false;
		}
		try {
			resource.end(xid(i), flag);
		} catch (XAException e) {
			throw (SystemException) new SystemException("Cannot delist a resource of transaction " + id).initCause(e); //No I18N
		}
		return true;
	}

	public int getStatus() throws SystemException {
		return status;
	}

	public void registerSynchronization(Synchronization sync) throws RollbackException, IllegalStateException, SystemException {
		checkActive();
		synchronizations.add(sync);
	}

	public void setRollbackOnly() throws IllegalStateException, SystemException {
		checkActive();
		status = Status.STATUS_MARKED_ROLLBACK;
	}

	@Override
	public String toString() {
		return "Txn[" + id + "]"; //No I18N
	}

	private void checkActive() {
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("Transaction " + id + " has ended"); //No I18N
		}
	}

	private void end(int flag) throws XAException {
		for (int i = 0; i < resources.size(); i++) {
			resources.get(i).end(xid(i), flag);
		}
	}

	private void rollbackResources() {
		for (int i = 0; i < resources.size(); i++) {
			try {
				resources.get(i).rollback(xid(i));
			} catch (XAException e) {
				LOGGER.log(Level.SEVERE, "Rollback of a resource of transaction " + id + " failed", e); //No I18N
			}
		}
	}

	private void beforeCompletion() {
		for (Synchronization sync : new ArrayList<Synchronization>(synchronizations)) {
			sync.beforeCompletion();
		}
	}

	private void afterCompletion() {
		for (Synchronization sync : synchronizations) {
			sync.afterCompletion(status);
		}
	}

	/**
	 * The branch of this transaction that the resource of the given position works in.
	 */
	private Xid xid(final int branch) {
		return new Xid() {
			public int getFormatId() {
				return FORMAT_ID;
			}

			public byte[] getGlobalTransactionId() {
				return Long.toString(id).getBytes();
			}

			public byte[] getBranchQualifier() {
				return Integer.toString(branch).getBytes();
			}
		};
	}
}
