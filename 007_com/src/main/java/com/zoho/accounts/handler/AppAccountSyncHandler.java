/*
 * Keeps app-account records and their app-account-service records in step, in both directions,
 * from persistence handler callbacks. When an app-account row comes in without a service row in
 * the same data object, a persistence row and a protobuf builder are filled with the same fields
 * and defaults, then handed to the extended DB functions. On update, the service is fetched and
 * POSTed from a copy of the app account if none exists. Parent and directory changes go from app
 * account to service through one group of methods and from service back to app account through
 * another. Each outgoing PUT is tagged with aa.sync.parentappaccount, and both groups return early
 * when they see that tag, so one change does not bounce back and forth. The isExposed, environment
 * and zuid syncs act only when the caller sets aa.sync.appaccount to "true".
 */
package com.zoho.accounts.handler;

import static com.zoho.accounts.Accounts.RESOURCE;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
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
	 * URI attribute that marks a parent or directory write made by this class; the sync methods
	 * return early when it is "true", so a PUT in one direction does not start the reverse sync
	 * again.
	 */
	public static final String ATTR_SYNC_PARENTAPPACCOUNT = "aa.sync.parentappaccount";
	/**
	 * Opt-in flag: syncIsExposed, syncEnvironment and syncZuid do nothing unless the incoming URI
	 * carries this attribute as "true".
	 */
	public static final String ATTR_SYNC_APPACCOUNT = "aa.sync.appaccount";
	
	
	/**
	 * This method is responsible to sync the existing appaccounts to account service.
	 * 
	 * @param handlerInfo
	 * @return
	 * @throws Exception
	 */
	public static Row syncAddAppAccountToAppAccService(HandlerInfo handlerInfo) throws Exception {
		
		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);  // appaccount row update, then  appservice row will be added

		// During a portal org merge the app account row is returned unchanged and no service row
		// is created.
		if (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
			return aa.getRow();
		}
		
		// A service row already present in the same data object means the caller is adding one
		// itself, so creation is skipped to avoid a second row.
		Row accountServiceRow = handlerInfo.getDataObject().getRow(RESOURCE.APPACCOUNTSERVICE.sqlname());
		
		if(aa != null && accountServiceRow == null) {
			applyAppAccountServiveHandlerForSyncAppAccount(aa,handlerInfo);
		}
		
		return aa.getRow();
	}
	
	/**
	 * This method used to call for sync update appaccountservice data from appaccount
	 * 
	 * @param handlerInfo
	 */
	public static void syncUpdateAppAccountToAppAccService(HandlerInfo handlerInfo) {

		try {
			Row row = handlerInfo.getRow();
			IAMAppAccount aa = new IAMAppAccount(row);
			// The account row from the handler's data object supplies the zaid used in every
			// service URI below.
			IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
			
			// Looks up by zaid, zaaid and service type; null means no service record exists yet
			// for this service type.
			AppAccountService aps = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(),
					aa.getServiceType()).GET();
			
			
			// A record is created only when none exists, the request URI is known, this is not an
			// org merge, and the caller has not set x-appaccount-type-missmatch to "true".
			// String.valueOf turns a missing attribute into "null", which fails the "true" check.
			if (aps == null && handlerInfo.getURI() != null && !HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())
					
					&& !"true".equalsIgnoreCase(String.valueOf(handlerInfo.getURI()
							
							.getAttribute("x-appaccount-type-missmatch")))) {
				
				AppAccountService.Builder build = copyAppAccountTOAppAccountService(aa);
				
				// POSTs to the app account's service collection URI, without a service type in the
				// path; the type travels in the body as subServiceType.
				Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid()).POST(build.build());
				
			}
		} catch (Exception e) {
			// Any failure, including a failed GET or POST, is logged at INFO and swallowed, so the
			// app-account update itself is not failed by this sync.
			LOGGER.log(Level.INFO, "excepttion while syncing account member", e);
		}
	}
	
/**
 * Builds a fresh service from an app account and applies defaults: status 1 when null, NORMAL_ORG
 * exposure and PRODUCTION environment when the value is invalid or 0/-1. Parent org type and
 * parent zaaid are copied together or not at all, and only when the type is not 0/-1 and the zaaid
 * is valid.
 */
private static AppAccountService.Builder copyAppAccountTOAppAccountService(IAMAppAccount aa) {
	
	AppAccountService.Builder accountService = AppAccountService.newBuilder();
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
	} else {
		accountService.setAccountStatus(1);
	}
	if (IAMUtil.isValid(aa.getParentOrgType()) && isNotDefault(aa.getParentOrgType()) && IAMUtil.isValid(aa.getParentZaaid())) {
		accountService.setParentOrgType(aa.getParentOrgType());
		accountService.setParentZaaid(aa.getParentZaaid());
	}
	// A directory zaaid of "-1" is treated as unset and left off the builder.
	if (IAMUtil.isValid(aa.getDirectoryZaaid()) && !"-1".equalsIgnoreCase(aa.getDirectoryZaaid())) {
		accountService.setDirectoryZaaid(aa.getDirectoryZaaid());
	}
	if (IAMUtil.isValid(aa.getIsExposed()) && isNotDefault(aa.getIsExposed())) {
		accountService.setIsExposed(aa.getIsExposed());
	} else {
		accountService.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
	}
	if (IAMUtil.isValid(aa.getEnvironment()) && isNotDefault(aa.getEnvironment())) {
		accountService.setEnvironment(aa.getEnvironment());
	}
	else {
		accountService.setEnvironment(Environment.PRODUCTION.getasInt());
	}
	
	// The app account's service type is stored as the service's sub service type.
	accountService.setSubServiceType(aa.getServiceType());
	
	return accountService;
}

	/**
	 * Apply appaccountservice handler for sync the existing appaccount
	 * @param aa
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void applyAppAccountServiveHandlerForSyncAppAccount(IAMAppAccount aa, HandlerInfo handlerInfo) throws Exception {

		// ADD new row in AppAccountService
		IAMAppAccountService accountService = new IAMAppAccountService();
		// Two targets get the same values side by side: the IAMAppAccountService row that is
		// persisted and the protobuf builder passed with it to the extended DB functions. A field
		// changed in one must be changed in the other.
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
		} else {
			accountService.setAccountStatus(1);
			accountServiceBuilder.setAccountStatus(1);
		}

		if (IAMUtil.isValid(aa.getParentOrgType()) && isNotDefault(aa.getParentOrgType()) && IAMUtil.isValid(aa.getParentZaaid())) {
			accountService.setParentOrgType(aa.getParentOrgType());
			accountServiceBuilder.setParentOrgType(aa.getParentOrgType());
			accountService.setParentZaaid(aa.getParentZaaid());
			accountServiceBuilder.setParentZaaid(aa.getParentZaaid());
		}

		// Here any valid directory zaaid is copied, with no "-1" check.
		if (IAMUtil.isValid(aa.getDirectoryZaaid())) {
			accountService.setDirectoryZaaid(aa.getDirectoryZaaid());
			accountServiceBuilder.setDirectoryZaaid(aa.getDirectoryZaaid());
		}

		if (IAMUtil.isValid(aa.getIsExposed()) && isNotDefault(aa.getIsExposed())) {
			accountService.setIsExposed(aa.getIsExposed());
			accountServiceBuilder.setIsExposed(aa.getIsExposed());
		} else {
			accountService.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
			accountServiceBuilder.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
		}
		if (IAMUtil.isValid(aa.getEnvironment()) && isNotDefault(aa.getEnvironment())) {
			accountService.setEnvironment(aa.getEnvironment());
			accountServiceBuilder.setEnvironment(aa.getEnvironment());
		}
		else {
			accountService.setEnvironment(Environment.PRODUCTION.getasInt());
			accountServiceBuilder.setEnvironment(Environment.PRODUCTION.getasInt());
		}
			
		IAMAccount acc = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		// Client accounts are checked against the client-portal list of service types and other
		// accounts against the general list. An invalid type throws AA119 before any row is added.
		if (acc.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
			if (!CSUtil.isValidAppAccountTypeForClientPortal(aa.getServiceType())) {
				throw new IAMException(IAMErrorCode.AA119);
			}

			accountService.setSubServiceType(aa.getServiceType());
			accountServiceBuilder.setSubServiceType(aa.getServiceType());
		}
		else {
			if (!CSUtil.isValidAppAccountType(aa.getServiceType())) {
				throw new IAMException(IAMErrorCode.AA119);
			}

			accountService.setSubServiceType(aa.getServiceType());
			accountServiceBuilder.setSubServiceType(aa.getServiceType());
		}
		
		// The new row is added to a clone of the handler's data object, wrapped as an
		// AccountsDataObject, not to the original object; the cast requires a WritableDataObject.
		WritableDataObject orgdO = (WritableDataObject) handlerInfo.getDataObject().clone();
		AccountsDataObject dowrab = new AccountsDataObject(orgdO);

		// Links the service row to its app account by copying APP_ACCOUNT_AUTO_ID from the app
		// account row in the cloned object.
		accountService.getRow().set("APP_ACCOUNT_AUTO_ID", orgdO.getRow(RESOURCE.APPACCOUNT.sqlname()).get("APP_ACCOUNT_AUTO_ID"));
		
		dowrab.addRow(accountService.getRow());

		// Runs the extended DB functions with the handler's own operation type and URI, passing
		// the new row, the cloned data object and the built proto.
		ExtendedDBFunctionsHandler.applyExtendedDBFunctions(handlerInfo.getOperationType(), handlerInfo.getURI(), accountService.getRow(), dowrab, accountServiceBuilder.build());
	}
	/**
	 * This handler is responsible for syncing the parent org changes to corresponding service.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void syncParentAppAccounttoService(HandlerInfo handlerInfo) throws Exception
	{
		syncAssociatedParentAppAccounttoService(handlerInfo, false);
	}

	/**
	 * This handler is responsible for syncing the directory org changes to corresponding service.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void syncDirectoryAppAccounttoService(HandlerInfo handlerInfo) throws Exception
	{
		syncAssociatedParentAppAccounttoService(handlerInfo, true);
	}

	/**
	 * This method is responsible for syncing the parent org (Directory) changes to
	 * corresponding service.
	 * 
	 * @param handlerInfo
	 * @param isDirectory true - Sync Directory, false - Sync Parent org
	 * @throws Exception
	 */
	public static void syncAssociatedParentAppAccounttoService(HandlerInfo handlerInfo, boolean isDirectory) throws Exception {

		// The handler row here is the app account row.
		Row row = handlerInfo.getRow();
		URI uri = handlerInfo.getURI();

		// A request already tagged by the reverse sync stops here, which breaks the loop between
		// the app account and the service.
		if ("true".equals(uri.getAttribute(ATTR_SYNC_PARENTAPPACCOUNT))) {
			return;
		}

		IAMAppAccount aa = new IAMAppAccount(row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType())
				.GET();
		// The builder starts empty, so the PUT carries only changed fields. For example, app
		// account parent zaaid "X" against service parent zaaid "Y" sets the parent type and "X";
		// values equal ignoring case leave the builder empty.
		AppAccountService.Builder aasbr = AppAccountService.newBuilder();
		if (isDirectory) {
			if (aa.getDirectoryZaaid() != null && !aa.getDirectoryZaaid().equalsIgnoreCase(aas.getDirectoryZaaid())) {
				aasbr.setDirectoryZaaid(aa.getDirectoryZaaid());
			}
		} 
		else if (aa.getParentZaaid() != null && !aa.getParentZaaid().equalsIgnoreCase(aas.getParentZaaid())) {
            aasbr.setParentOrgType(aa.getParentOrgType());
			aasbr.setParentZaaid(aa.getParentZaaid());
		}
		    // The PUT is sent even with an empty builder. It addresses the service by its own
		    // subServiceType and is tagged, so the service-side handler returns early.
		    Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aas.getSubServiceType())
					.addAttribute(ATTR_SYNC_PARENTAPPACCOUNT, "true").PUT(aasbr.build());
	}
	
	
	// 0 and -1 mark an unset value
	private static boolean isNotDefault(Integer value) {
		// Unboxes the value, so a null Integer throws NullPointerException; every caller places
		// IAMUtil.isValid before it in the same && chain.
		return value != 0 && value != -1;
	}

	/**
	 * Acts only when aa.sync.appaccount is "true". It fetches the current service, copies it whole
	 * with mergeFrom and overrides only isExposed, so the PUT keeps every other field.
	 */
	public static void syncIsExposed(HandlerInfo handlerInfo) throws Exception
	{
		URI uri = handlerInfo.getURI();

		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT)))
		{
			return;
		}

		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).GET();
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().mergeFrom(aas);
		aasbr.setIsExposed(aa.getIsExposed());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}

	/**
	 * Same pattern as syncIsExposed, with environment as the only overridden field.
	 */
	public static void syncEnvironment(HandlerInfo handlerInfo) throws Exception
	{
		URI uri = handlerInfo.getURI();

		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT)))
		{
			return;
		}

		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		AppAccountService aas = Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).GET();
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().mergeFrom(aas);
		aasbr.setEnvironment(aa.getEnvironment());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}

	public static void syncZuid(HandlerInfo handlerInfo) throws Exception
	{
		URI uri = handlerInfo.getURI();

		if (!"true".equals(uri.getAttribute(ATTR_SYNC_APPACCOUNT)))
		{
			return;
		}

		Row row = handlerInfo.getRow();
		IAMAppAccount aa = new IAMAppAccount(row);
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		// Unlike the two methods above, the builder holds only zuid and not a merged copy of the
		// current service.
		AppAccountService.Builder aasbr = AppAccountService.newBuilder().setZuid(aa.getZuid());
		Accounts.getAppAccountServiceURI(account.getZaid(), aa.getZaaid(), aa.getServiceType()).PUT(aasbr.build());
	}
	
	/**
	 * Runs AppAccountHandler's bundle-app sync first, then copies the service's parent fields back
	 * onto the app account.
	 */
	public static void syncParentAppAccount(HandlerInfo handlerInfo) throws Exception
	{
		AppAccountHandler.syncBunldeApp(handlerInfo, false);
		syncAssociatedParentAppAccount(handlerInfo, false);
	}
	
	public static void syncDirectoryAppAccount(HandlerInfo handlerInfo) throws Exception
	{
		AppAccountHandler.syncBunldeApp(handlerInfo, true);
		syncAssociatedParentAppAccount(handlerInfo, true);
	}
	
	/**
	 * Works in the reverse direction: the handler row is the service row, which is compared with
	 * the app account row in the same data object. Changed parent or directory fields are PUT to
	 * the app account URI with the tag set, so the app-account-side handler returns early.
	 */
	public static void syncAssociatedParentAppAccount(HandlerInfo handlerInfo, boolean isDirectory) throws Exception {

		Row row = handlerInfo.getRow();
		URI uri = handlerInfo.getURI();

		if ("true".equals(uri.getAttribute(ATTR_SYNC_PARENTAPPACCOUNT))) {
			return;
		}

		IAMAppAccountService aas = new IAMAppAccountService(row);
		IAMAppAccount aa = new IAMAppAccount(handlerInfo.getDataObject().getRow(RESOURCE.APPACCOUNT.sqlname()));
		IAMAccount account = new IAMAccount(handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname()));
		AppAccount.Builder aabr = AppAccount.newBuilder();
		if (isDirectory) {
			if (aas.getDirectoryZaaid() != null && !aas.getDirectoryZaaid().equalsIgnoreCase(aa.getDirectoryZaaid())) {
				aabr.setDirectoryZaaid(aas.getDirectoryZaaid());
			}
		} else {
			if (aas.getParentZaaid() != null && !aas.getParentZaaid().equalsIgnoreCase(aa.getParentZaaid())) {
			aabr.setParentOrgType(aas.getParentOrgType());
				aabr.setParentZaaid(aas.getParentZaaid());
			}
		}

		// The PUT is sent even when nothing changed and the builder is empty.
		Accounts.getAppAccountURI(account.getZaid(), aa.getZaaid()).addAttribute(ATTR_SYNC_PARENTAPPACCOUNT, "true")
				.PUT(aabr.build());
	}
	

}
