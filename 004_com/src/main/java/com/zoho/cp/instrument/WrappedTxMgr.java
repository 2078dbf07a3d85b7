/*
 * Extends the transaction manager so that begin, suspend and resume also keep the current
 * instrumentation request's transaction id in step. begin makes a WrappedTxn with the current
 * timeout, stamps it with the id taken from the request, and installs it with setWrappedTxn.
 * suspend clears the request's current id, and resume puts back the id held by the resumed
 * transaction.
 */
package com.zoho.cp.instrument;

import com.zoho.cp.TxMgr;
import com.zoho.cp.Txn;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class WrappedTxMgr extends TxMgr {

    private static WrappedTxMgr txnManager = new WrappedTxMgr();

    public static TransactionManager getInstance() {
        return txnManager;
    }
    
    public void begin() throws NotSupportedException, SystemException {
    	super.begin();
    	// The wrapper reads the current request in its constructor, so it must be built while that
    	// request is still current.
    	Txn txn = new WrappedTxn(getCurrentTxnTimeout());
    	Request req = InstrumentManager.getCurrentRequest();
    	// With no current request, the wrapper keeps the default id of zero.
    	if(req != null) {
    		long txnId = req.getTxnId();
    		req.setCurrentTxnId(txnId);
    		((WrappedTxn) txn).setTxnId(txnId);
    	}
    	setWrappedTxn(txn);
    }
    
    public Transaction suspend() throws SystemException {
    	Transaction txn = super.suspend();
        Request req = InstrumentManager.getCurrentRequest();
        if(req != null) {
        	req.setCurrentTxnId(null);
        }
    	return txn;
    }
    
    public void resume(Transaction trans) throws InvalidTransactionException, IllegalStateException, SystemException {
    	super.resume(trans);
        Request req = InstrumentManager.getCurrentRequest();
        if(req != null) {
        	// When a request is current, trans must be a WrappedTxn; any other Transaction type
        	// fails this cast.
        	req.setCurrentTxnId(((WrappedTxn)trans).getTxnId());
        }
    }

}
