/*
 * Scheduled job that rotates the system secret keys whose validity period has run out. execute
 * only logs start and end around updatingSecretKey, which fetches every key under the "system"
 * secret-key URI and checks each key's age. For each expired key it PUTs a request that carries
 * the key label and the current secret as the previous secret. A failure for one key is logged and
 * the loop goes on. A failure to fetch the list is logged and ends the run without an exception.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.SecretKey;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountSecretKeyRotation extends SchedulerSetUp{
    private static final Logger LOGGER = Logger.getLogger(AccountSecretKeyRotation.class.getName());
    public void execute(long duartionID) throws Exception
    {
        
        LOGGER.log(Level.INFO, "@@AccountSecretKeyRotation:: Rotating Account secret Key started time :: scheduleId - {0},  CurrentTime - {1}",new Object[]{duartionID,System.currentTimeMillis()});
        updatingSecretKey();
        LOGGER.log(Level.INFO, "@@AccountSecretKeyRotation:: Rotating Account secret Key ended time :: scheduleId - {0},  CurrentTime - {1}",new Object[]{duartionID,System.currentTimeMillis()});
    }
    public static void updatingSecretKey()
    {
        try
        {
             SecretKey[] sk = (SecretKey[]) RestProtoUtil.getAllMessages(Accounts.getSecretKeyURI("system"));
             if(sk!=null)
             {
                for(SecretKey secretKey: sk){
                    // Validity is in days and is turned into milliseconds at 86,400,000 per day,
                    // with the L suffix keeping the product in long arithmetic; with validity 30,
                    // a key last modified 31 days ago (2,678,400,000 ms) passes the 2,592,000,000
                    // ms limit and is rotated.
                    if(System.currentTimeMillis()-secretKey.getModifiedTime()>(secretKey.getValidityPeriod()*86400000L)){
                        try
                        {
                            // The request sets only the label and previous secret; no new secret
                            // value is set here.
                            SecretKey nsk= SecretKey.newBuilder().setKeyLabel(secretKey.getKeyLabel()).setPreviousSecretKey(secretKey.getSecretKey()).build();
                            RestProtoUtil.PUT(Accounts.getSecretKeyURI("system",secretKey.getKeyLabel()).addAttribute("ignore.rac", "true"),nsk);
                        }
                        catch(IAMException e1)
                        {
                            // Caught per key so one failed PUT does not stop the remaining keys
                            // from being checked.
                            LOGGER.log(Level.WARNING,"@@AccountSecretKeyRotation: Error while reseting the secretkey with label - {0}, exception - {1}",new Object[]{secretKey.getKeyLabel(),e1});
                        }
                            
                    }
                }     
             }
        }
        catch(IAMException e)
        {
            LOGGER.log(Level.WARNING,"@@AccountSecretKeyRotation: Exception occured",e);
        }
    }
}
