/*
 * Tracks per-thread nesting of transactional methods and runs each new JTA transaction apart from
 * any outer one. beginNewTransaction suspends a transaction already bound to the thread, pushing
 * it onto a thread-local stack, then begins a fresh one. commitTransaction and rollbackTransaction
 * end the current transaction, then pop and resume the previous one. Calls must pair up in that
 * order, since the stack resumes the last suspended first. A separate thread-local counter, moved
 * by incrementCounter and decrementCounter at method entry and exit, tells callers whether they
 * are inside a managed transaction or back at depth zero.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataAccess;

import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class AccountsTransaction
{
	private static final Logger LOGGER = Logger.getLogger(AccountsTransaction.class.getName());
	/**
	 * Per-thread nesting depth, null until the first increment on that thread.
	 */
	private static ThreadLocal<Integer> methods_counter = new ThreadLocal<>();
	/**
	 * Per-thread stack of suspended outer transactions, with the most recently suspended on top.
	 */
	private static ThreadLocal<Stack<Transaction>> suspended_txns_stack = new ThreadLocal<>();
	
	public static void incrementCounter() //METHOD ENTRY
	{
		Integer counter = methods_counter.get();
		if (counter == null) 
		{
			counter = 1;
		} 
		else 
		{
			counter++;
		}
		methods_counter.set(counter);
	}

	/**
	 * An unset counter is left null rather than started at zero.
	 */
	public static void decrementCounter() //METHOD EXIT
	{
		Integer counter = methods_counter.get();
		if (counter != null) 
		{
			counter--;
		}
		methods_counter.set(counter);
	}

	/**
	 * True once increments and decrements have balanced back to zero, e.g. two entries followed by
	 * two exits.
	 */
	public static boolean isCounterReinited()
	{
		Integer counter = methods_counter.get();
		if (counter == 0) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True at depth one or more, so a thread that never entered or has unwound to zero reports
	 * false.
	 */
	public static boolean isTransactionInited()
	{
		if(IAMUtil.isValid(methods_counter.get()) && methods_counter.get() >= 1) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Acts only when the thread has a transaction: suspend detaches it from the thread, and the
	 * stack is created on first use. Any failure is rethrown as ATXN02.
	 */
	private static void suspendCurrentTransaction() throws IAMException 
	{
		if(isTransactionAssociatedToTheCurrentThread())
		{	
			try
			{
				TransactionManager txnManager = DataAccess.getTransactionManager();
				Stack<Transaction> suspendedTransactions = suspended_txns_stack.get();
				if(!IAMUtil.isValidCollection(suspendedTransactions))
				{
					suspendedTransactions = new Stack<>();
				}
				
				// Stack.add pushes onto the top, which matches the pop in resumeOldTransaction.
				suspendedTransactions.add(txnManager.suspend());
				suspended_txns_stack.set(suspendedTransactions);
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while Suspending Current Transaction", e);
				throw new IAMException(IAMException.IAMErrorCode.ATXN02, e.getMessage());
			}
		}
	}

	/**
	 * With nothing suspended this does nothing, so ending the outermost transaction leaves the
	 * thread with none. Failures become ATXN03.
	 */
	private static void resumeOldTransaction() throws IAMException
	{
		Stack<Transaction> suspendedTransactions = suspended_txns_stack.get();
		try 
		{
			if(IAMUtil.isValidCollection(suspendedTransactions))
			{
				DataAccess.getTransactionManager().resume(suspendedTransactions.pop());
				suspended_txns_stack.set(suspendedTransactions);
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while Resuming Old Transaction", e);
			throw new IAMException(IAMException.IAMErrorCode.ATXN03, e.getMessage());
		}
	}

	/**
	 * True only when a transaction manager exists and has a transaction bound to this thread;
	 * lookup errors become ATXN01.
	 */
	private static boolean isTransactionAssociatedToTheCurrentThread() throws IAMException
	{
		TransactionManager txnManager = DataAccess.getTransactionManager();
		try
		{
			if(IAMUtil.isValid(txnManager) && IAMUtil.isValid(txnManager.getTransaction()))
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception in Transaction validation.", e);
			throw new IAMException(IAMException.IAMErrorCode.ATXN01, e.getMessage());
		}
		return false;
	}
	
	@SuppressWarnings("unused")
	private static boolean isTransactionActive() throws Exception
	{
		if(isTransactionAssociatedToTheCurrentThread())
		{
			TransactionManager txnManager = DataAccess.getTransactionManager();
			try
			{
				int status = txnManager.getStatus();
				return status == Status.STATUS_ACTIVE;
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while getting Transaction Status.", e);
				throw e;
			}
		}
		return false;
	}
	
	/**
	 * Any existing transaction is suspended first so that the new one runs independently, e.g.
	 * nesting twice leaves two transactions on the stack. Every failure, including an IAMException
	 * from the suspend step, is rethrown as ATXN04.
	 */
	public static void beginNewTransaction() throws IAMException
	{
		TransactionManager txnManager = DataAccess.getTransactionManager();
		try
		{
			if (isTransactionAssociatedToTheCurrentThread())
			{
				suspendCurrentTransaction();
			}
			txnManager.begin();
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception in Beginning Transaction.", e);
			throw new IAMException(IAMException.IAMErrorCode.ATXN04, e.getMessage());
		}
	}
	
	public static void beginNewTransaction(int timeOut) throws IAMException
	{
		TransactionManager txnManager = DataAccess.getTransactionManager();
		try
		{
			if (isTransactionAssociatedToTheCurrentThread())
			{
				suspendCurrentTransaction();
			}
			// The timeout is set before begin so that it applies to the new transaction; JTA takes
			// it in seconds.
			txnManager.setTransactionTimeout(timeOut);
			txnManager.begin();
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception in Beginning Transaction.", e);
			throw new IAMException(IAMException.IAMErrorCode.ATXN04, e.getMessage());
		}
	}
	
	public static void commitTransaction() throws IAMException
	{
		if (isTransactionAssociatedToTheCurrentThread())
		{
			TransactionManager txnManager = DataAccess.getTransactionManager();
			
			try
			{
				int status = txnManager.getStatus();
				// The commit runs only in the active state, while resumeOldTransaction runs either
				// way.
				if( status == Status.STATUS_ACTIVE)
				{
					txnManager.getTransaction().commit();
				}
				resumeOldTransaction();
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while committing Transaction.", e);
				throw new IAMException(IAMException.IAMErrorCode.ATXN05, e.getMessage());
			}
		}
	}
	
	/**
	 * Never throws: every error, including one from resuming the outer transaction, is only
	 * logged, so the caller gets no signal of failure.
	 */
	public static void rollbackTransaction()
	{
		try
		{
			if(isTransactionAssociatedToTheCurrentThread())
			{
				TransactionManager txnManager = DataAccess.getTransactionManager();
				int status = txnManager.getStatus();
				// Rollback is tried in the active, marked-rollback, rolling-back and preparing
				// states; any other state, such as committed, skips it.
				if(status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK || status ==  Status.STATUS_ROLLING_BACK || status ==  Status.STATUS_PREPARING )
				{
					txnManager.getTransaction().rollback();
				}
				resumeOldTransaction();
			}
		} 
		catch (Exception e1)
		{
			LOGGER.log(Level.SEVERE, "Exception while Rollingback Transaction.", e1);
		}
	}
}
