/*
 * Supplies values for ID columns as rows are added: each handler reads the column's existing value
 * from HandlerInfo and either keeps it or takes a fresh number from UniqueIDGenerator. A value is
 * kept under migration, merge or skip flags read from the URI, or when the current thread has been
 * suspended through setSuspension. The private generators and generateZID check that per-thread
 * flag first. generateZUID also works out the user's auth type and primary ZUID from an email
 * lookup, registers the ZUID under its ZAID and stores its URI on the HandlerInfo. generateZAAID
 * likewise registers the app account's ZAAID under the account's ZAID.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZIDGenerationHandler
{
	

    /**
     * Per-thread switch that makes the generators return a supplied non-null value instead of a
     * new ID. It starts false, so threads that never call setSuspension always get fresh IDs. A
     * value set here stays on that thread until it is set again, which matters where threads are
     * reused.
     */
    private static ThreadLocal<Boolean> suspend = new ThreadLocal<Boolean>() {
        @Override
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    /**
     * Affects only the calling thread; other threads keep their own flag.
     */
    public static void setSuspension(Boolean suspended) {
        suspend.set(suspended);
    }
    
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static String handleStringIdWithMigCheck(HandlerInfo handlerInfo) throws Exception
    {
    	String exValue = (String) handlerInfo.getColumnValue();
    	
    	// The existing value is kept only when the handler's URI is in migration mode. Otherwise
    	// generateStringId decides, and it can still keep the value if this thread is suspended.
    	if (exValue != null && HandlerUtil.isMigrationMode(handlerInfo.getURI()))
        {
            return exValue;
        }
    	
    	return generateStringId(exValue);
    }
   
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static Long handleLongIdWithMigCheck(HandlerInfo handlerInfo) throws Exception
    {
    	String exValue = String.valueOf(handlerInfo.getColumnValue());
    	
    	if (exValue != null && HandlerUtil.isMigrationMode(handlerInfo.getURI()))
        {
            // A non-numeric existing value makes Long.parseLong throw NumberFormatException here.
            return Long.parseLong(exValue);
        }

    	return generateLongId(exValue);
    }    
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static String generateZIDWithMigCheck(HandlerInfo handlerInfo) throws Exception
    {
        String exValue = (String) handlerInfo.getColumnValue();

        // Any one of three conditions keeps the value. The first is migration mode on the current
        // request with a non-null value. The others are close-account or service migration on the
        // handler's URI, and in those two cases the value is returned even when it is null.
        if ((URI.getCurrentURI() != null && exValue != null && URI.getCurrentURI().isMigrationMode())
        		|| HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())
        		|| HandlerUtil.isServiceMigration(handlerInfo.getURI()))
        {
            return exValue;
        }
    	
    	// Passing handlerInfo lets generateZID choose the client or the normal ID sequence from
    	// the account type.
    	return generateZID(exValue, handlerInfo);
    }
    
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static String handleStringId(HandlerInfo handlerInfo) throws Exception
    {
       // Has no migration check, so only thread suspension can keep the supplied value.
       return generateStringId((String) handlerInfo.getColumnValue());
    }
    
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static Long handleLongId(HandlerInfo handlerInfo) throws Exception
    {
    	return generateLongId(String.valueOf(handlerInfo.getColumnValue()));
    }
    
    /**
     * @param handlerInfo the handlerDetail associated with current event
     */
    public static Long handleNextGeoLocationID(HandlerInfo handlerInfo) throws Exception
    {
    	// Draws from the default long sequence rather than getNextLongID.
    	return generateGeoLocationID(String.valueOf(handlerInfo.getColumnValue()));
    }
    
    public static String handleGenerateZID(HandlerInfo handlerInfo) throws Exception
    {
    	return generateZID((String) handlerInfo.getColumnValue(), handlerInfo);
    }
    
    /**
     * Needs the data object to hold an account row related to the user row, since that account's
     * ZAID owns the new ZUID. The method settles the ZUID, the auth type and the primary ZUID,
     * then POSTs the ZUID record.
     */
    public static String generateZUID(HandlerInfo handlerInfo) throws Exception
    {
        String exValue = (String) handlerInfo.getColumnValue();
        Row row = handlerInfo.getRow();
        DataObject dataObject = handlerInfo.getDataObject();
        Row accountRow = dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        String zaid = account.getZaid();
        String zuid = null;
        String primaryZuid = null;
        URI uri = handlerInfo.getURI();

        // Portal-org merge and user migration return the passed value at once, so they skip
        // auth-type handling and the POST. Close-account migration and request migration mode keep
        // it and go on. Any other passed value is accepted only if it resolves to a service org,
        // an existing ZGID or an existing ZAAID. Otherwise zuid stays null and a new ID is
        // generated further down.
        if (exValue != null)
        {
            if(HandlerUtil.isPortalOrgMerge(uri)) {
                return exValue;
            } else if(HandlerUtil.isUserMigration(uri)) { // While migration we using passed ZUID
                return exValue;
            } else if(HandlerUtil.isCloseAccountMigration(uri) || (URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())) {
            	zuid = exValue;
			} else {
                AccountsConstants.OrgType serviceOrgType;
                // When the account's ZAID is a service-org type, a value that is not an existing
                // service org fails with Z101 instead of falling through to generation.
                if((serviceOrgType = AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(zaid)) != null) {
                    if(AccountsInternal.getServiceOrgURI(serviceOrgType.getType(), exValue).GET() == null) {
                        throw new IAMException(IAMException.IAMErrorCode.Z101,
                                                "Non ZSOID passed to add as User");
                    }
                    zuid = exValue;
                }
                else if(AgentResource.getZGIDURI("_@DOUBLE_SLASH@", exValue).GET() != null) {
                    zuid = exValue;
                }
                else if(AgentResource.getZAAIDURI("_@DOUBLE_SLASH@", exValue).GET() != null) {
                    zuid = exValue;
                }
			}
        }

        // Close-account migration leaves the auth type as it is and skips the primary-account
        // lookup.
        if (!HandlerUtil.isCloseAccountMigration(uri))
        {
        	// CLIENT accounts are forced to PORTAL first, so the ZOHO branch below never runs for
        	// them.
        	if (AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
        		row.set(Accounts.RESOURCE.USER.AUTH_TYPE.column(), "PORTAL");
        	}
        	
        	// For ZOHO-auth users, finds existing ZOHO-auth ZUIDs that own any of this user's
        	// emails, so the new user can be linked to their primary account.
        	if ("ZOHO".equalsIgnoreCase((String) row.get(Accounts.RESOURCE.USER.AUTH_TYPE.column()))) {
        		Iterator<Row> rows = dataObject.getRows(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
        		if (rows != null)
                {
                    AgentResource.ZUIDURI zuidURI = AgentResource.getZUIDURI("_@DOUBLE_SLASH@");
                    zuidURI.addSubResource(AgentResource.RESOURCE.EMAIL.table());
                    List<String> list = new ArrayList<String>(5);
                    while (rows.hasNext()) {
                        Row emailRow = rows.next();
                        list.add((String) emailRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column()));
                    }
                    Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, list.toArray());
                    c = c.and(AgentResource.RESOURCE.ZUID.AUTH_TYPE, "ZOHO");
                    
                    AgentResourceProto.ZAID.ZUID[] zuids = zuidURI.getQueryString().setCriteria(c).build().GETS();
                    if (zuids != null)
                    {
                    	List<AgentResourceProto.ZAID.ZUID> zuidList = new ArrayList<AgentResourceProto.ZAID.ZUID>(zuids.length);
                    	for (AgentResourceProto.ZAID.ZUID zuidItem : zuids) {
                    		// Keeps only entries that are their own primary, meaning the primary
                    		// is empty or equals the entry's own ZUID. Example: emails owned by A
                    		// (primary A) and B (primary A) leave just A, so the primary becomes
                    		// A.
                    		if (zuidItem.getPrimaryZuid() == null || zuidItem.getPrimaryZuid().isEmpty() || zuidItem.getPrimaryZuid().equals(zuidItem.getZuid())) {
                    			zuidList.add(zuidItem);
                    		}
                    	}
                    	
                    	// Zero or several primaries throw. For example, A and C both being
                    	// primaries gives size 2. When the query returns null, nothing is checked
                    	// and the user becomes their own primary.
                    	if (zuidList.size() != 1) {
                    		throw new UnsupportedOperationException("Conflicting account. User is added with different set of primary accounts !");
                    	}
		    			primaryZuid = zuidList.get(0).getZuid();
					}
                }
        	}
        	else {
        		// Every auth type other than ZOHO is rewritten to PORTAL.
        		row.set(Accounts.RESOURCE.USER.AUTH_TYPE.column(), "PORTAL");
        	}
        }

        if (zuid == null) {
            zuid = generateZID(exValue, handlerInfo);
        }
        
        if (primaryZuid == null) {
        	// With no existing primary found, the user is their own primary.
        	primaryZuid = zuid;
        }

        // Auth type is read after the rewrites above, so the registered record matches the row.
        AgentResourceProto.ZAID.ZUID.Builder builder = AgentResourceProto.ZAID.ZUID.newBuilder().setZuid(zuid).setZaid(zaid).setPrimaryZuid(primaryZuid).setAuthType((String) row.get(Accounts.RESOURCE.USER.AUTH_TYPE.column()));

		if (HandlerUtil.isCloseAccountMigration(uri)) {
			// Users added during close-account migration are recorded as deleted at the current
			// time.
			builder.setUserDeletedTime(System.currentTimeMillis());
		}

        AgentResource.getZUIDURI(zaid).POST(builder.build());
        // Exposes the new ZUID's URI to later handlers through the HandlerInfo.
        handlerInfo.setURIAttribute(AgentResource.getZUIDURI(zaid, zuid));
        return zuid;
    }
    
    public static Row generateZAAID(HandlerInfo handlerInfo) throws Exception
    {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(handlerInfo.getRow());
        // For an app account whose app name matches the APP table, the ZAAID is simply the
        // account's ZAID.
        if (ado.containsIAMAccount() && AppResource.RESOURCE.APP.table().equalsIgnoreCase(appAccount.getAppName()))
        {
        	appAccount.setZaaid(ado.getIAMAccount().getZaid());
        }
        else
        {
        	// A ZAAID that is already set is left alone only when the current request is in
        	// migration mode.
        	if (appAccount.getZaaid() == null || (URI.getCurrentURI() == null || !URI.getCurrentURI().isMigrationMode()))
            {
                String zaaid = appAccount.getZaaid();
                
                // A set ZAAID is also kept for portal-org merge, user migration and close-account
                // migration. In every other case generateZID runs, and it may still keep the value
                // if this thread is suspended.
                if (zaaid != null && (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI()) 
	                    || HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())))
                {
                	zaaid = appAccount.getZaaid();
                }
                else
                {
                	zaaid = generateZID(appAccount.getZaaid(), handlerInfo);
                }
                appAccount.setZaaid(zaaid);
            }
        }
        // Registers the ZAAID under the account's ZAID, so the data object must hold the IAM
        // account on every path.
        AgentResource.getZAAIDURI(ado.getIAMAccount().getZaid()).POST(AgentResourceProto.ZAID.ZAAID.newBuilder().setZaaid(appAccount.getZaaid()).setZaid(ado.getIAMAccount().getZaid()).build());
        return appAccount.getRow();
    }
    
    public static String generateZGID(HandlerInfo handlerInfo) throws Exception
    {
    	AccountsDataObject.IAMGroup group = new AccountsDataObject.IAMGroup(handlerInfo.getRow());
    	String zgid = null;
    	// A set ZGID is kept when the current request is in migration mode.
    	if(group.getZgid() != null && URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode())
        {
            zgid=group.getZgid();
        }
    	else
    	{
    		zgid = (group.getZgid() != null && HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) ? group.getZgid() : generateZID(group.getZgid(), handlerInfo);
    	}
    	return zgid;
    }

    /**
     * The data object must be an AccountsDataObject because of the cast below. When the account is
     * missing or has no row, the normal ZID sequence is used.
     */
    public static String generateZID(String exValue, HandlerInfo handlerInfo) throws  InterruptedException,DataAccessException
    {
        
        if(suspend.get())
        {
        	if(exValue != null)
        	{
        		return exValue;
        	}
        }

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount account = ado.getIAMAccount();
        if (account != null && account.getRow() != null) {
            String type = account.getAccountType();
            // Client accounts draw from their own ID sequence. Every other type, including a null
            // type, draws from the ZID sequence.
            if(type != null && type.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.toString())) {
                return String.valueOf(UniqueIDGenerator.getNextClientID());
            } else {
                return String.valueOf(UniqueIDGenerator.getNextZID());
            }
        }
        return String.valueOf(UniqueIDGenerator.getNextZID());
    }
    
    private static String generateStringId(String exValue) throws InterruptedException
    {
        
        if(suspend.get())
        {
        	if(exValue != null)
        	{
        		return exValue;
        	}
        }
        
        // Returns a fresh long ID in string form.
        return String.valueOf(UniqueIDGenerator.getNextLongID());
    }
    
    private static Long generateLongId(String exValue) throws InterruptedException
    {
        
        if(suspend.get())
        {
        	if(exValue != null)
        	{
        		return Long.parseLong(exValue);
        	}
            
        }
        return UniqueIDGenerator.getNextLongID();
    }
    
    private static Long generateGeoLocationID(String exValue) throws InterruptedException
    {

        if (suspend.get())
        {
            if (exValue != null)
            {
                return Long.parseLong(exValue);
            }

        }
        return UniqueIDGenerator.getNextDefaultLongID();
    }

	/**
	 * Keeps the column value when the URI says ZGSFID generation is skipped. Otherwise
	 * generateLongId decides, so a suspended thread also keeps it.
	 */
	public static Object skipZGSFIDGeneration(HandlerInfo handlerInfo) throws InterruptedException, DataAccessException {
		Long exValue = (Long) handlerInfo.getColumnValue();
		if (HandlerUtil.isZGSFIDGenerationSkipped(handlerInfo.getURI())) {
			return exValue;
		}
		return generateLongId(String.valueOf(exValue));
	}
}
