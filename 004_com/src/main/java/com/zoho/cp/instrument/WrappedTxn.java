/*
 * Transaction that keeps the instrumentation request current when it was built, plus an id copied
 * from that request. It reports timeout checks to that request. Commit and rollback clear the
 * request's current id in finally blocks, so the id is reset even when the underlying call throws.
 */
package com.zoho.cp.instrument;

import com.zoho.cp.Txn;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

public class WrappedTxn extends Txn {

	private Request req;
	private long txnId;

    public WrappedTxn(int transactionTimeout) {
		super(transactionTimeout);
		// The request is captured once here, and every later call reports to this same request.
		req = InstrumentManager.getCurrentRequest();
	}

	public boolean timedOut() {
		boolean txnTimedout = super.timedOut();
		if(req != null) {
			req.setTxnTimedOut(1);
		}
		return txnTimedout;
	}

	public long getTxnId() {
		return txnId;
	}

	public void setTxnId(long txnId) {
		this.txnId = txnId;
	}
	
	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, SystemException {
		try {
			super.commit();
		}
		finally {
			if(req != null) {
				req.setCurrentTxnId(null);
			}
		}
	}
	
	public void rollback() throws IllegalStateException, SystemException {
		try {
			super.rollback();
		}
		finally {
			if(req != null) {
				req.setCurrentTxnId(null);
			}
		}
	}

}
