/*
 * Checks whether an id lies in the client zid or zid range fetched from the IAM service API and
 * cached in static fields. The first call to isPortalId or isZid creates the singleton, whose
 * constructor fetches both ranges; clearUniqueIdSequences drops the instance so the next call
 * fetches again. When a range was not loaded, its check accepts every id.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VOMap;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ZIDValidator {

    private static final Logger LOGGER = Logger.getLogger(ZIDValidator.class.getName());
    
    private static volatile ZIDValidator instance = null;
    
    private static boolean isInited = false;
    
    private static boolean isCZidInited = false;
    private static boolean isZidInited = false; 
    
    private static ZIDRange clientZidRange = null;
    private static ZIDRange zidRange = null;
   
    private ZIDValidator(){
        // The fetch is skipped when ranges are already loaded.
        if(isInited){
            return;
        }
       initUniqueIdSequences();
    }
    
    /**
     * Double-checked locking on the volatile field, so concurrent first callers create one
     * instance and run one fetch.
     */
    private static ZIDValidator getInstance() {
        if (instance == null) {
            synchronized (ZIDValidator.class) {
                if (instance == null) {
                    instance = new ZIDValidator();
                }
            }
        }
        return instance;
    }
    
    private void initUniqueIdSequences(){
        try{
            // A failed or empty fetch leaves isInited false, but the instance is still stored, so
            // no new fetch happens until clearUniqueIdSequences is called.
            VOMap<ZIDRange> uniqueIds = IAMProxy._getIAMInstance().getServiceAPI().getUniqueIdRanges();
            if(uniqueIds != null && uniqueIds.size() > 0){
                if(uniqueIds.containsKey(ZIDRange.CLIENTZID)){
                    clientZidRange = uniqueIds.get(ZIDRange.CLIENTZID);
                    isCZidInited = true;
                }
                else{
                    LOGGER.log(Level.WARNING, "getUniqueIdRanges() method doesn't return clientId range.");
                }                
                if(uniqueIds.containsKey(ZIDRange.ZID)){
                    zidRange = uniqueIds.get(ZIDRange.ZID);
                    isZidInited = true;
                }
                else{
                    LOGGER.log(Level.WARNING, "getUniqueIdRanges() method doesn't return zid range.");
                }
                // Set whenever the response has any entries, even if one or both named ranges are
                // absent.
                isInited = true;
            }
            else{
                LOGGER.log(Level.WARNING, "Unable to fetch UniqueId Range resource from IAM space");
            }
        }
        catch(Exception ex){
            LOGGER.log(Level.WARNING,"Exception occured during fetching the UniqueId Range resource from the system space",ex);
        }
    }
    
    /**
     * Resets the cached UniqueId range state so it is fetched again on next use.
     */
    public static void clearUniqueIdSequences(){
        isInited = false;        
        isCZidInited = false;
        isZidInited = false;    
        instance = null;
    }
    
    private static boolean isInRange(ZIDRange range,String zid){
        return range.isInRange(IAMUtil.getLong(zid));
    }

    public static boolean isPortalId(String zid) throws IAMException{
        ZIDValidator.getInstance();
        // With no client zid range loaded, every id counts as a portal id.
        if(!isCZidInited){
            return true;
        }
        return isInRange(clientZidRange,zid);
    }
    
    public static boolean isZid(String zid) throws IAMException{
        ZIDValidator.getInstance();
        if(!isZidInited){
            return true;
        }
        return isInRange(zidRange,zid);
    }
}
