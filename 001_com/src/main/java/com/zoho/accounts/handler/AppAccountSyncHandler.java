/*
 * Keeps an app account row and its app account service record in step, in both directions. Each
 * handler gets a HandlerInfo that carries the changed row, a data object holding the owning
 * ACCOUNT row, and the request URI. Most methods read the service record by zaid, zaaid and
 * service type, merge the changed fields, and PUT it back. The create paths build the service
 * record from app account fields and fill in defaults when a value is missing, 0 or -1: status 1,
 * normal-org exposure and the production environment. The parent and directory sync methods tag
 * their PUT with ATTR_SYNC_PARENTAPPACCOUNT and return early when that tag is present, so a write
 * made in one direction is not echoed back by the other.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAppAccount;
import com.zoho.data.AccountsDataObject.IAMAppAccountService;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ExtendedDBFunctionsHandler;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountSyncHandler {

	private static final Logger LOGGER = Logger.getLogger(AppAccountSyncHandler.class.getName());

    /**
     * URI attribute that marks a parent or directory sync write. Both parent/directory sync
     * handlers return at once when it is "true".
     */
    public static final String ATTR_SYNC_PARENTAPPACCOUNT = "aa.sync.parentappaccount";
    /**
     * URI attribute that must be "true" for syncIsExposed, syncEnvironment and syncZuid to copy
     * their field. Without it they do nothing.
     */
    public static final String ATTR_SYNC_APPACCOUNT = "aa.sync.appaccount";

    /**
     * Sync ADD appaccount row into appaccservice
     */
    public static Row syncAddAppAccountToAppAccService(HandlerInfo handlerInfo) throws Exception {
        Row row= handlerInfo.getRow();
        IAMAppAccount aa = new IAMAppAccount(row);
        // If a service row is already present in the data object, the request carries its own
        // service record and no service row is built here.
        Row accountServiceRow = handlerInfo.getDataObject().getRow(RESOURCE.APPACCOUNTSERVICE.sqlname());
        if (aa != null && accountServiceRow == null) {
            applyAppAccountServiveHandlerForSyncAppAccount(aa, handlerInfo);
        }
        // The app account row is returned unchanged. The service row is written through the
        // extended DB functions, not through this return value.
        return aa.getRow();
    }

    /**
     * Sync UPDATE appaccount row into appaccservice
     */
    public static void syncUpdateAppAccountToAppAccService(HandlerInfo handlerInfo) {
    	try {
	        Row row= handlerInfo.getRow();
	        IAMAppAccount aa = new IAMAppAccount(row);
	        // The owning account row supplies the zaid used in every service URI below.
	        IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
	       
	        AppAccountService aps= Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(),aa.getServiceType()).GET();
	        // A service record is created only when none exists for this type, the URI is not
	        // null, and x-appaccount-type-missmatch is not "true". An absent attribute becomes
	        // "null" through String.valueOf, so creation goes ahead.
	        if(aps==null && handlerInfo.getURI()!=null && (!"true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI().getAttribute("x-appaccount-type-missmatch"))))) {
	        	AppAccountService.Builder build = copyAppAccountTOAppAccountService(aa);
	            // Posted on the two-part URI without a service type. The type travels in the body
	            // as SubServiceType.
	            Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid()).POST(build.build());
	        }
    	}catch(Exception e)
    	{
    		// Failures are logged and swallowed, so the app account update still completes when
    		// the service sync fails.
    		LOGGER.log(Level.INFO,"excepttion while syncing account member",e);
    	}
    }

    /**
     * Builds a service record from the app account using the same defaults as the add path. A
     * directory zaaid of "-1" is left unset.
     */
    private static AppAccountService.Builder copyAppAccountTOAppAccountService(IAMAppAccount aa) {
    	 AppAccountService.Builder accountService=  AppAccountService.newBuilder();
        accountService.setAppName(aa.getAppName());
        if (aa.getResourceHierarchyId() != null) {
        	accountService.setResourceHierarchyId(aa.getResourceHierarchyId());
        }
        if (aa.getRoleHierarchyId() != null) {
        	accountService.setRoleHierarchyId(aa.getRoleHierarchyId());
        }
        if (aa.getDescription() != null) {
        	accountService.setDescription(aa.getDescription());
        }
        if (aa.getAccountStatus() != null) {
        	accountService.setAccountStatus(aa.getAccountStatus());
        }
        else{
        	accountService.setAccountStatus(1);
        }
        // Parent type and parent zaaid are copied together. This happens only when the type is
        // neither 0 nor -1 and the parent zaaid passes IAMUtil.isValid.
        if(IAMUtil.isValid(aa.getParentOrgType()) && isNotDefault(aa.getParentOrgType()) && IAMUtil.isValid(aa.getParentZaaid())){

        	accountService.setParentOrgType(aa.getParentOrgType());
        	accountService.setParentZaaid(aa.getParentZaaid());
        }
        if(IAMUtil.isValid(aa.getDirectoryZaaid()) && !"-1".equalsIgnoreCase(aa.getDirectoryZaaid())) {
        	accountService.setDirectoryZaaid(aa.getDirectoryZaaid());
        }
        // Exposure falls back to NORMAL_ORG's type when it is missing, 0 or -1. For example, 0
        // yields NORMAL_ORG and 2 is kept as is.
        if(IAMUtil.isValid(aa.getIsExposed()) && isNotDefault(aa.getIsExposed())){
        	accountService.setIsExposed(aa.getIsExposed());
        }
        else{
        	accountService.setIsExposed(OrgExposedTypes.NORMAL_ORG.getType());
        }
        if(IAMUtil.isValid(aa.getEnvironment()) && isNotDefault(aa.getEnvironment())) {
        	accountService.setEnvironment(aa.getEnvironment());	
        }
        else {
        	accountService.setEnvironment(Environment.PRODUCTION.getasInt());	
        }
        accountService.setSubServiceType(aa.getServiceType());
		return accountService;
    }

    /**
     * Builds the new service record in lockstep as a row (accountService) and as a protobuf
     * (accountServiceBuilder). Both are passed to the extended DB functions, so every field set on
     * one must also be set on the other.
     */
    public static void applyAppAccountServiveHandlerForSyncAppAccount(IAMAppAccount aa, HandlerInfo handlerInfo) throws Exception {
        IAMAppAccountService accountService = new IAMAppAccountService();
        AppAccountService.Builder accountServiceBuilder = AppAccountService.newBuilder();
        accountService.setAppName(aa.getAppName());
        accountServiceBuilder.setAppName(aa.getAppName());

        if (aa.getResourceHierarchyId() != null) {
            accountService.setResourceHierarchyId(aa.getResourceHierarchyId());
            accountServiceBuilder.setResourceHierarchyId(aa.getResourceHierarchyId());
        }

        if (aa.getRoleHierarchyId() != null) {
            accountService.setRoleHierarchyId(aa.getRoleHierarchyId());
            accountServiceBuilder.setRoleHierarchyId(aa.getRoleHierarchyId());
        }

        if (aa.getDescription() != null) {
            accountService.setDescription(aa.getDescription());
            accountServiceBuilder.setDescription(aa.getDescription());
        }

        if (aa.getAccountStatus() != null) {
            accountService.setAccountStatus(aa.getAccountStatus());
            accountServiceBuilder.setAccountStatus(aa.getAccountStatus());
        }
        else{
        	accountService.setAccountStatus(1);
            accountServiceBuilder.setAccountStatus(1);
        }
        if(IAMUtil.isValid(aa.getParentOrgType()) && isNotDefault(aa.getParentOrgType()) && IAMUtil.isValid(aa.getParentZaaid())){
        	accountService.setParentOrgType(aa.getParentOrgType());
        	accountServiceBuilder.setParentOrgType(aa.getParentOrgType());
        	
        	accountService.setParentZaaid(aa.getParentZaaid());
        	accountServiceBuilder.setParentZaaid(aa.getParentZaaid());
        }
        if(IAMUtil.isValid(aa.getDirectoryZaaid())){
        	accountService.setDirectoryZaaid(aa.getDirectoryZaaid());
        	accountServiceBuilder.setDirectoryZaaid(aa.getDirectoryZaaid());
        }
        if(IAMUtil.isValid(aa.getIsExposed()) && isNotDefault(aa.getIsExposed())){
        	accountService.setIsExposed(aa.getIsExposed());
        	accountServiceBuilder.setIsExposed(aa.getIsExposed());
        }
        else{
        	accountService.setIsExposed(OrgExposedTypes.NORMAL_ORG.getType());
        	accountServiceBuilder.setIsExposed(OrgExposedTypes.NORMAL_ORG.getType());
        }
        if(IAMUtil.isValid(aa.getEnvironment()) && isNotDefault(aa.getEnvironment())) {
        	accountService.setEnvironment(aa.getEnvironment());
        	accountServiceBuilder.setEnvironment(aa.getEnvironment());
        }else {
        	accountService.setEnvironment(Environment.PRODUCTION.getasInt());
        	accountServiceBuilder.setEnvironment(Environment.PRODUCTION.getasInt());
        }
        IAMAccount acc = new IAMAccount(handlerInfo.getDataObject()
        		.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
        // Client accounts accept only service types valid for a client portal, and other accounts
        // are checked against the general list. An invalid type throws AA119 before anything is
        // written.
        if (acc.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
            if (!CSUtil.isValidAppAccountTypeForClientPortal(aa.getServiceType())) {
                throw new IAMException(IAMErrorCode.AA119);
            } else {
            	accountService.setSubServiceType(aa.getServiceType());
            	accountServiceBuilder.setSubServiceType(aa.getServiceType());
            }
        } else {
            if (!CSUtil.isValidAppAccountType(aa.getServiceType())) {
                throw new IAMException(IAMErrorCode.AA119);
            } else {
            	accountService.setSubServiceType(aa.getServiceType());
            	accountServiceBuilder.setSubServiceType(aa.getServiceType());
            }
        }

        // Works on a clone so the handler's own data object does not receive the new service row.
        WritableDataObject orgdO = (WritableDataObject) handlerInfo.getDataObject().clone();
        AccountsDataObject dowrab = new AccountsDataObject(orgdO);
        // Links the service row to its app account through the APP_ACCOUNT_AUTO_ID taken from the
        // APPACCOUNT row in the data object.
        accountService.getRow().set("APP_ACCOUNT_AUTO_ID",orgdO.getRow(RESOURCE.APPACCOUNT.sqlname()).get("APP_ACCOUNT_AUTO_ID"));
        dowrab.addRow(accountService.getRow());
        // Runs the extended DB functions for the service row with the same operation type and URI
        // as the triggering request.
        ExtendedDBFunctionsHandler.applyExtendedDBFunctions(handlerInfo.getOperationType(), handlerInfo.getURI(), accountService.getRow(), dowrab, accountServiceBuilder.build());
    }
    
    public static void syncParentAppAccounttoService(HandlerInfo handlerInfo) throws Exception {
    	syncAssociatedParentAppAccounttoService(handlerInfo, false);
    }
    
    public static void syncDirectoryAppAccounttoService(HandlerInfo handlerInfo) throws Exception {
    	syncAssociatedParentAppAccounttoService(handlerInfo, true);
    }

       
   
    /**
     * Pushes the app account's parent or directory link to its service record, with isDirectory
     * choosing which one. It returns at once when the URI is already tagged as a parent sync,
     * which keeps a write made by syncAssociatedParentAppAccount from coming back here.
     */
    public static void syncAssociatedParentAppAccounttoService(HandlerInfo handlerInfo,boolean isDirectory) throws Exception {
        
    	Row row= handlerInfo.getRow();
    	URI uri =handlerInfo.getURI();

    	if("true".equals(uri.getAttribute(ATTR_SYNC_PARENTAPPACCOUNT)))
    	{
    		return;
    	}
        IAMAppAccount aa = new IAMAppAccount(row);
       
        IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
        
        AppAccountService aas= Accounts.getAppAccountServiceURI(account.getZaid(),aa.getZaaid(),aa.getServiceType()).GET();
        AppAccountService.Builder aasbr= AppAccountService.newBuilder().mergeFrom(aas);
        if(isDirectory) {
        	
        	// Only a non-null value that differs, ignoring case, overwrites the service's
        	// directory zaaid. Otherwise the PUT sends the record as it was read.
        	if(aa.getDirectoryZaaid()!=null && !aa.getDirectoryZaaid().equalsIgnoreCase(aas.getDirectoryZaaid()))
        	{
        		aasbr.setDirectoryZaaid(aa.getDirectoryZaaid());
        	}
        }
        else
        {
        	 if(aa.getParentZaaid()!=null && !aa.getParentZaaid().equalsIgnoreCase(aas.getParentZaaid()))
        	{
        		// The parent type is copied along with the parent zaaid, although only the zaaid
        		// is compared.
        		aasbr.setParentOrgType(aa.getParentOrgType());
        		aasbr.setParentZaaid(aa.getParentZaaid());
        	}
        }
        	
        // Uses the sub service type read from the stored record, and tags the PUT so the reverse
        // handler skips it.
        Accounts.getAppAccountServiceURI(account.getZaid(),aa.getZaaid(), aas.getSubServiceType()).addAttribute(ATTR_SYNC_PARENTAPPACCOUNT, "true")
        		.PUT(aasbr.build());
        
    }
    
    /**
     * Copies isExposed onto the service record, but only for requests tagged with
     * ATTR_SYNC_APPACCOUNT. The value is copied as is, without the NORMAL_ORG default used on
     * create.
     */
    public static void syncIsExposed(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();

		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT))) {
			return;
		}
		Row row = handlerInfo.getRow();

		IAMAppAccount aa = new IAMAppAccount(row);
		
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));

		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType())
				.GET();
		// mergeFrom keeps every other field of the stored record, so only isExposed changes.
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().mergeFrom(aas);
		aasbr.setIsExposed(aa.getIsExposed());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}
    
	/**
	 * Same read-merge-PUT pattern as syncIsExposed, applied to the environment value, again with
	 * no production default.
	 */
	public static void syncEnvironment(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT))) {
			return;
		}
		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);
		
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));

		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType())
				.GET();
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().mergeFrom(aas);
		aasbr.setEnvironment(aa.getEnvironment());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}

	/**
	 * Same tagged read-merge-PUT pattern, applied to the zuid.
	 */
	public static void syncZuid(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT))) {
			return;
		}
		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).GET();
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().mergeFrom(aas);
		aasbr.setZuid(aa.getZuid());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}
	

    
    public static void syncParentAppAccount(HandlerInfo handlerInfo) throws Exception {
    	syncAssociatedParentAppAccount(handlerInfo, false);
    	
    }
    
    public static void syncDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception {
    	syncAssociatedParentAppAccount(handlerInfo, true);
    }

       
   
    /**
     * Reverse of syncAssociatedParentAppAccounttoService. Here the changed row is the service
     * record, and the app account found in the data object is updated from it.
     */
    public static void syncAssociatedParentAppAccount(HandlerInfo handlerInfo,boolean isDirectory) throws Exception {
        
    	Row row= handlerInfo.getRow();
    	URI uri =handlerInfo.getURI();

    	if("true".equals(uri.getAttribute(ATTR_SYNC_PARENTAPPACCOUNT)))
    	{
    		return;
    	}
        IAMAppAccountService aas = new IAMAppAccountService(row);
        IAMAppAccount aa = new IAMAppAccount(handlerInfo.getDataObject().getRow(RESOURCE.APPACCOUNT.sqlname()));
       
        IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
        
        
        // Starts from an empty builder, so the PUT carries only the changed parent or directory
        // fields, or no fields when nothing differs.
        AppAccount.Builder aabr= AppAccount.newBuilder();
        if(isDirectory) {
        	
        	if(aas.getDirectoryZaaid()!=null && !aas.getDirectoryZaaid().equalsIgnoreCase(aa.getDirectoryZaaid()))
        	{
        		aabr.setDirectoryZaaid(aas.getDirectoryZaaid());
        	}
        }
        else
        {
        	 if(aas.getParentZaaid()!=null && !aas.getParentZaaid().equalsIgnoreCase(aa.getParentZaaid()))
        	{
        		aabr.setParentOrgType(aas.getParentOrgType());
        		aabr.setParentZaaid(aas.getParentZaaid());
        	}
        }
        	
        // Tagged so that syncAssociatedParentAppAccounttoService returns early for this write.
        Accounts.getAppAccountURI(account.getZaid(),aa.getZaaid()).addAttribute(ATTR_SYNC_PARENTAPPACCOUNT, "true")
        		.PUT(aabr.build());
        
    }
    

    /**
     * Treats 0 and -1 as unset, so 0 and -1 give false and 3 gives true. The Integer is unboxed
     * here, and every caller in this class checks the value with IAMUtil.isValid first.
     */
    private static boolean isNotDefault(Integer value){
    	return  value != 0 && value != -1;
    }



}
