/*
 * Hands out per-account string IDs of the form zaid-number, reserving numbers from a shared stored
 * counter in batches so that most calls only bump an in-memory counter. The outer getNextID gets
 * an AccountGenerator from InternalJVMDataFactory and asks it for the next ID. The generator's
 * constructor reserves its first batch. When the local counter reaches the reserved ceiling,
 * updateSequenceGenerator runs under the generator's lock: it suspends any caller transaction,
 * reads the stored ceiling over REST, raises it by the batch size with a conditional update or
 * creates the row if absent, retries up to MAX_TRIES, then commits and resumes the caller's
 * transaction.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMException;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

/**
 * Class used for getting the sequence for Specific Account
 */
public class AccountUniqueIDGenerator
{
    private static final Logger LOGGER = Logger.getLogger(AccountUniqueIDGenerator.class.getName()); //NO I18N

    /**
     * Enum for representing the various IDs
     */
    public static enum UniqueIDs
    {
        ZID;
    }

    private AccountUniqueIDGenerator()
    {

    }

    /**
     * Passes batchsize both to the factory lookup and to the generator, where it sets the width of
     * any reservation made during this call.
     */
    public String getNextID(String zaid, String uniqueIDName,int batchsize) throws IAMException
    {
        return InternalJVMDataFactory.getAccountGenerator(zaid, uniqueIDName, batchsize).getNextID(batchsize);
    }

    public static class AccountGenerator
    {
        /**
         * Next number to hand out; each reservation replaces it with a fresh AtomicLong rather
         * than resetting it.
         */
        private AtomicLong sequenceNumber;
        /**
         * Local copy of the stored row; its reserved-up-to value is the inclusive top of the
         * current batch and the ceiling that getNextID compares against.
         */
        private AccountsProto.Account.AccountUniqueId accountUniqueId;
        private final String zaid;
        /**
         * Bounds the read-then-conditional-update loop; once it is reached the refresh fails with
         * a RuntimeException.
         */
        private static final int MAX_TRIES = 10;

        public AccountGenerator(String zaid, AccountsProto.Account.AccountUniqueId uniqueId, int batchsize)
        {
            this.zaid = zaid;
            this.accountUniqueId = uniqueId;
            // The first batch is reserved here, so sequenceNumber is set before any getNextID
            // call; a failed reservation makes construction throw.
            updateSequenceGenerator(batchsize);
        }

        public String getNextID(int batchsize)
        {
            // The number is claimed before the ceiling check, so the value equal to the ceiling is
            // still returned. Example: ceiling 100, batch 10, counter started at 91; calls return
            // 91 to 100, and the call that draws 100 triggers the refresh.
            long nextID = sequenceNumber.getAndIncrement();
            if(nextID >= accountUniqueId.getReservedUpto())
            {
                synchronized (this)
                {
                    // Re-checked under the lock so that threads queued behind a refresh see the
                    // new counter and ceiling and do not reserve again.
                    if(sequenceNumber.get() >= accountUniqueId.getReservedUpto())
                    {
                        updateSequenceGenerator(batchsize);
                    }
                }
            }
            // Returns the number drawn before any refresh, not one from the new batch.
            return zaid + "-" + nextID;
        }

        public void updateSequenceGenerator(int batchsize)
        {
            int tries = 0;
            Transaction oldTransaction = null;
            boolean isUpdated=false;
            try
            {
                // Sets the caller's transaction aside so the reservation commits or rolls back in
                // its own transaction; the finally block restores it.
                oldTransaction = suspendTransaction();
                DataAccess.getTransactionManager().begin();
                // Base for the insert branch; because the variable outlives each iteration, it
                // grows by batchsize on every failed insert.
                long reservedUpto = accountUniqueId.getReservedUpto();
                Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", zaid);

                while(tries < MAX_TRIES)
                {
                    // Re-read on each attempt so that a ceiling raised by a competing writer
                    // becomes the base of the next try.
                    AccountsProto.Account.AccountUniqueId accountUniqueIdObj = (AccountsProto.Account.AccountUniqueId) RestProtoUtil.GET(Accounts.getAccountUniqueIdURI(zaid,accountUniqueId.getName()));

                    if(accountUniqueIdObj != null)
                    {
                        Long currrentReserveUpto=accountUniqueIdObj.getReservedUpto();
                        // Example: a stored ceiling of 100 with batch 10 gives a new ceiling of
                        // 110.
                        reservedUpto = currrentReserveUpto+batchsize;
                        UpdateQuery query = new UpdateQueryImpl(Accounts.RESOURCE.ACCOUNTUNIQUEID.sqlname());
                        // Joining to the account table lets the criteria match the row by zaid.
                        Join join = new Join(Accounts.RESOURCE.ACCOUNTUNIQUEID.sqlname(),Accounts.RESOURCE.ACCOUNT.sqlname(),new String[]{"ACCOUNT_AUTO_ID"},new String[]{"ACCOUNT_AUTO_ID"},2);
                        query.addJoin(join);
                        // Update only if RESERVED_UPTO is still the value read above
                        Criteria criteria=new Criteria(new Column(Accounts.RESOURCE.ACCOUNT.sqlname(),Accounts.RESOURCE.ACCOUNT.ZAID.column()),zaid,0);
                        criteria=criteria.and(new Column(Accounts.RESOURCE.ACCOUNTUNIQUEID.sqlname(),Accounts.RESOURCE.ACCOUNTUNIQUEID.NAME.column()),accountUniqueId.getName(),0);
                        criteria=criteria.and(new Criteria(new Column(Accounts.RESOURCE.ACCOUNTUNIQUEID.sqlname(),Accounts.RESOURCE.ACCOUNTUNIQUEID.RESERVED_UPTO.column()),currrentReserveUpto,0));
                        query.setCriteria(criteria);
                        query.setUpdateColumn(Accounts.RESOURCE.ACCOUNTUNIQUEID.RESERVED_UPTO.column(),reservedUpto);
                        int rows= 0;
                        try
                        {
                            rows = persistence.update(query);
                        }
                        catch (DataAccessException e)
                        {
                            LOGGER.log(Level.WARNING,"Unable to update column through mickey interface at AccountUniqueId Table : {0}",e);
                        }
                        // Zero rows means the stored ceiling changed since the read, or the update
                        // failed and was logged, so the loop re-reads and tries again.
                        if(rows >0)
                        {
                            isUpdated = true;
                            break;
                        }
                        tries++;
                    }
                    else
                    {
                        LOGGER.log(Level.INFO,"No Entry present for sequence : ZAID : {0}, UNIQUE_ID_NAME : {1}",new Object[]{zaid,accountUniqueId.getName()});

                        // No row exists yet, so the new ceiling is built from the local value and
                        // the row is created with a POST.
                        reservedUpto=reservedUpto+batchsize;
                        AccountsProto.Account.AccountUniqueId.Builder builder = AccountsProto.Account.AccountUniqueId.newBuilder();
                        Accounts.AccountUniqueIdURI uri = Accounts.getAccountUniqueIdURI(zaid);

                        try
                        {
                            RestProtoUtil.POST(uri,builder.setName(accountUniqueId.getName()).setReservedUpto(reservedUpto).build());
                            isUpdated = true;
                            break;
                        }
                        catch(IAMException e)
                        {
                            LOGGER.log(Level.WARNING,"Unable to insert Data in Account UniqueId table : {0}",e);
                        }
                        // A failed POST uses up an attempt; the next iteration re-reads, so a row
                        // created meanwhile by another writer goes through the update branch.
                        tries++;
                    }
                }
                if(isUpdated){
                    //Getting the Updated accountUniqueID.
                    accountUniqueId =AccountsProto.Account.AccountUniqueId.newBuilder().mergeFrom(accountUniqueId).setReservedUpto(reservedUpto).build();
                    // The new batch runs from ceiling minus batchsize plus one up to the ceiling:
                    // with ceiling 110 and batch 10 the counter restarts at 101.
                    sequenceNumber = new AtomicLong(reservedUpto-batchsize+1);
                    DataAccess.getTransactionManager().commit();
                    return;
                }
                else
                {
                    // Caught by the handler below, which rolls back and wraps it again.
                    throw new RuntimeException("Max number of retry attempts exceeded in sequence generation of : {0}" + accountUniqueId.getName());
                }
            }
            catch (Exception e)
            {
                try
                {
                    // Guarded because the failure may have come before begin succeeded, leaving no
                    // transaction to roll back.
                    if (DataAccess.getTransactionManager().getTransaction() != null) {
                        DataAccess.getTransactionManager().rollback();
                    }
                }
                catch (Exception exc)
                {
                    LOGGER.log(Level.INFO,"Exception occured while AccountUniqueID Transaction rollback: ",exc);
                }
                LOGGER.log(Level.SEVERE,"@@@AccountUniqueIDGenerator : Exception while generating Sequence : {0}",e);
                // Callers of getNextID get an unchecked exception and no ID.
                throw new RuntimeException(e);
            }
            finally
            {
                try
                {
                    // Runs on success and failure alike; a failed resume is logged, not thrown.
                    resumeTransaction(oldTransaction);
                }
                catch (PersistenceException ex)
                {
                    LOGGER.log(Level.SEVERE,"Error while resuming the old transaction after updaing the AccountUniqueID generator : {0}",ex);
                }
            }
        }
    }

    /**
     * Returns null when no transaction is active, which resumeTransaction treats as nothing to
     * restore; any other failure becomes a PersistenceException carrying only the message.
     */
    private static Transaction suspendTransaction() throws PersistenceException
    {
        try
        {
            Transaction transaction = DataAccess.getTransactionManager().getTransaction();
            if (transaction == null)
            {
                return null;
            }
            return DataAccess.getTransactionManager().suspend();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING,e.getMessage(),e);
            throw new PersistenceException(e.getMessage());
        }

    }

    /**
     * Counterpart of suspendTransaction; a null argument is a no-op.
     */
    private static void resumeTransaction(Transaction oldTransaction) throws PersistenceException
    {
        if (oldTransaction == null)
        {
            return;
        }
        try
        {
            DataAccess.getTransactionManager().resume(oldTransaction);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING,e.getMessage(),e);
            throw new PersistenceException(e.getMessage());
        }
    }

}
