/*
 * Turns row changes delivered through HandlerInfo into user-service audit records for app-account
 * and service-org bundle associations and memberships, handed to AuditProxy's audit API. Each
 * public entry point first checks ENABLE_USER_SERVICE_AUDIT and returns at once when it is off.
 * Otherwise it walks from the handled row up through related rows in the handler's data object
 * (member, then sub-service, then account or org) and gathers identifiers into a map. It then
 * passes the table name, an HTTP-style method, a JSONObject of those identifiers and the current
 * time to auditAction. Deletion handlers read the removed record's protobuf message instead of
 * rows. Exceptions raised inside the try blocks are logged at INFO and not rethrown, so a failed
 * audit does not fail the caller.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class UserServiceSyncHandler {
	
	public static final Logger LOGGER = Logger.getLogger(UserServiceSyncHandler.class.getName());
	
	/**
	 * Parent-bundle variant: the payload carries bundleid and bundletype but no directorybundleid.
	 */
	public static void auditAppAccountParentAssociation(HandlerInfo handlerInfo) {
		auditAppAccountBundleAssociation(handlerInfo, false);
	}
	
	/**
	 * Directory-bundle variant: the payload carries directorybundleid but no bundleid or
	 * bundletype.
	 */
	public static void auditAppAccountDirectoryAssociation(HandlerInfo handlerInfo) {
		auditAppAccountBundleAssociation(handlerInfo, true);
	}
	
	public static void auditServiceOrgParentAssociation(HandlerInfo handlerInfo) {
		auditServiceOrgBundleAssociation(handlerInfo, false);
	}
	
	public static void auditServiceOrgDirectoryAssociation(HandlerInfo handlerInfo) {
		auditServiceOrgBundleAssociation(handlerInfo, true);
	}

	/**
	 * Shared body of the two app-account association audits; isDirectory alone picks which bundle
	 * fields go into the payload, while zidtype and zid are always present.
	 */
	private static void auditAppAccountBundleAssociation(HandlerInfo handlerInfo, boolean isDirectory) {
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			// The lookups must run in this order because the APPACCOUNT row is resolved from the
			// APPACCOUNTSERVICE row, not from the handled row; if a lookup yields null, the later
			// get call throws and the catch below logs it.
			Row aasRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(),  row);
			Row aaRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),  aasRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE.column()));
		
			if (isDirectory) {
				Object directorybundleid = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.DIRECTORY_ZAAID.column());
				// When IAMUtil.isValid rejects the column value, the string "-1" is sent, so the
				// JSON reads "directorybundleid":"-1" rather than omitting the key.
				if(!IAMUtil.isValid(directorybundleid)) {
					directorybundleid = "-1";
				}
				serviceInfo.put("directorybundleid", directorybundleid);
			}
			else {
				Object bundleid = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.PARENT_ZAAID.column());
				if(!IAMUtil.isValid(bundleid)) {
					bundleid = "-1";
				}
				serviceInfo.put("bundleid", bundleid);
				
				Object bundletype = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.PARENT_ORG_TYPE.column());
				if(!IAMUtil.isValid(bundletype)) {
					// Unlike the id fallbacks, the type fallback is the integer -1, so the JSON
					// carries -1 as a number while ids fall back to the string "-1".
					bundletype = -1;
				}
				serviceInfo.put("bundletype", bundletype);
			}
			
			// zid is the owning app account's ZAAID, separate from the bundle ids read from the
			// service row.
			serviceInfo.put("zid", aaRow.get(Accounts.RESOURCE.APPACCOUNT.ZAAID.column()));
			
		// Association changes are always reported as PUT against the APPACCOUNTSERVICE table.
		auditAction(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), Transferer.Method.PUT, new JSONObject(serviceInfo), System.currentTimeMillis());
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing appaccount association with bundle in kafka", e);
		}
	}

	/**
	 * Service-org counterpart of auditAppAccountBundleAssociation: it resolves
	 * SERVICEORGSUBSERVICE and then SERVICEORG, takes zidtype from SUB_ORG_TYPE and zid from
	 * ZSOID, and applies the same "-1" and -1 fallbacks.
	 */
	private static void auditServiceOrgBundleAssociation(HandlerInfo handlerInfo, boolean isDirectory) {
		
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			Row sosRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),  row);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),  sosRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()));
			if(isDirectory) {
				Object directorybundleid = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.DIRECTORY_ZAAID.column());
				if(!IAMUtil.isValid(directorybundleid)) {
					directorybundleid = "-1";
				}
				serviceInfo.put("directorybundleid", directorybundleid);
			}
			else {
				
				Object bundleid = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.PARENT_ZAAID.column());
				if(!IAMUtil.isValid(bundleid)) {
					bundleid = "-1";
				}
				serviceInfo.put("bundleid", bundleid);
				
				Object bundletype = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.PARENT_ORG_TYPE.column());
				if(!IAMUtil.isValid(bundletype)) {
					bundletype = -1;
				}
				serviceInfo.put("bundletype", bundletype);
			}
			
			serviceInfo.put("zid", soRow.get(AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()));
		auditAction(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(), Transferer.Method.PUT, new JSONObject(serviceInfo), System.currentTimeMillis());	
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing service org association with bundle in kafka", e);
		}
	}
	
	/**
	 * Member additions resolve three levels (ACCOUNTMEMBER, APPACCOUNTSERVICE, APPACCOUNT) and
	 * send both the directory and parent bundle fields plus zuid and status, reported as POST on
	 * ACCOUNTMEMBER.
	 */
	public static void auditAccountMemberAddition(HandlerInfo handlerInfo) {
		
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			Row aamRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),  row);
			Row aasRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(),  aamRow);
			Row aaRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),  aasRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE.column()));
			Object directorybundleid = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.DIRECTORY_ZAAID.column());
			if(!IAMUtil.isValid(directorybundleid)) {
				directorybundleid = "-1";
			}
			serviceInfo.put("directorybundleid", directorybundleid);
			
			Object bundleid = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.PARENT_ZAAID.column());
			if(!IAMUtil.isValid(bundleid)) {
				bundleid = "-1";
			}
			serviceInfo.put("bundleid", bundleid);
			
			Object bundletype = aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.PARENT_ORG_TYPE.column());
			if(!IAMUtil.isValid(bundletype)) {
				bundletype = -1;
			}
			serviceInfo.put("bundletype", bundletype);
			serviceInfo.put("zid", aaRow.get(Accounts.RESOURCE.APPACCOUNT.ZAAID.column()));
			// For app-account members the user id comes from the ZID column; the service-org
			// variant reads a ZUID column instead.
			serviceInfo.put("zuid", aamRow.get(Accounts.RESOURCE.ACCOUNTMEMBER.ZID.column()));
		
			// status is the raw IS_ACTIVE value, passed through without any fallback.
			serviceInfo.put("status", aamRow.get(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE.column()));
		
		auditAction(Accounts.RESOURCE.ACCOUNTMEMBER.table(), Transferer.Method.POST, new JSONObject(serviceInfo), System.currentTimeMillis());
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing account member addition in kafka", e);
		}
	}
	
	/**
	 * Service-org counterpart of auditAccountMemberAddition, walking SERVICEORGMEMBER,
	 * SERVICEORGSUBSERVICE and SERVICEORG, with the same fields and fallbacks.
	 */
	public static void auditServiceOrgMemberAddition(HandlerInfo handlerInfo) {
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			Row somRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(),  row);
			Row sosRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),  somRow);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),  sosRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()));
			Object directorybundleid = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.DIRECTORY_ZAAID.column());
			if(!IAMUtil.isValid(directorybundleid)) {
				directorybundleid = "-1";
			}
			serviceInfo.put("directorybundleid", directorybundleid);
			
			Object bundleid = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.PARENT_ZAAID.column());
			if(!IAMUtil.isValid(bundleid)) {
				bundleid = "-1";
			}
			serviceInfo.put("bundleid", bundleid);
			
			Object bundletype = sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.PARENT_ORG_TYPE.column());
			if(!IAMUtil.isValid(bundletype)) {
				bundletype = -1;
			}
			serviceInfo.put("bundletype", bundletype);
			
			serviceInfo.put("zid", soRow.get(AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()));
			serviceInfo.put("zuid", somRow.get(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID.column()));
		
			serviceInfo.put("status", somRow.get(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE.column()));
		
		auditAction(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table(), Transferer.Method.POST, new JSONObject(serviceInfo), System.currentTimeMillis());
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing service org member addition in kafka", e);
		}
		
	}
	
	/**
	 * Deletion reads the protobuf message carried by handlerInfo instead of data-object rows; if
	 * the message is of another type, the cast throws and the exception is logged. The payload
	 * holds only zid, zidtype and zuid, with no bundle fields or status.
	 */
	public static void auditAccountMemberDeletion(HandlerInfo handlerInfo) {
		
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {

			AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMem = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) handlerInfo.getMessage();
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Parent accMemParent = accMem.getParent();
			
			JSONObject identifierInfo = new JSONObject();
			// zid and zidtype come from the member's parent message, and zuid comes from the
			// member itself.
			identifierInfo.put("zid", accMemParent.getZaaid());
			identifierInfo.put("zidtype", accMemParent.getSubServiceType());
			identifierInfo.put("zuid", accMem.getZid());
			
			auditAction(Accounts.RESOURCE.ACCOUNTMEMBER.table(), Transferer.Method.DELETE, identifierInfo, System.currentTimeMillis());
			
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing account member deletion in kafka", e);
		}
		
		
	}
	
	/**
	 * Service-org counterpart of auditAccountMemberDeletion: zid comes from the parent's zsoid and
	 * zidtype from its sub-org type.
	 */
	public static void auditServiceOrgMemberDeletion(HandlerInfo handlerInfo) {
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember sorgMem = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) handlerInfo.getMessage();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Parent sorgMemParent = sorgMem.getParent();
			
			JSONObject identifierInfo = new JSONObject();
			identifierInfo.put("zid", sorgMemParent.getZsoid());
			identifierInfo.put("zidtype", sorgMemParent.getSubOrgType());
			identifierInfo.put("zuid", sorgMem.getZuid());
			
			auditAction(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table(), Transferer.Method.DELETE, identifierInfo, System.currentTimeMillis());
			
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing service org member deletion in kafka", e);
		}
	}
	
	/**
	 * Status changes send only zid, zidtype, zuid and status, with no bundle fields, reported as
	 * PUT; an addition of the same member is reported as POST.
	 */
	public static void auditAccountMemberStatus(HandlerInfo handlerInfo) {
		
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}

		try {
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			Row aamRow = ado.getRow(Accounts.RESOURCE.ACCOUNTMEMBER.sqlname(),  row);
			
			Row aasRow = ado.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(),  aamRow);
			Row aaRow = ado.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(),  aasRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", aasRow.get(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE.column()));
			serviceInfo.put("zid", aaRow.get(Accounts.RESOURCE.APPACCOUNT.ZAAID.column()));
			serviceInfo.put("zuid", aamRow.get(Accounts.RESOURCE.ACCOUNTMEMBER.ZID.column()));
			serviceInfo.put("status", aamRow.get(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE.column()));
		
		auditAction(Accounts.RESOURCE.ACCOUNTMEMBER.table(), Transferer.Method.PUT, new JSONObject(serviceInfo), System.currentTimeMillis());
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing account member status in kafka", e);
		}
	}
	
	/**
	 * Service-org counterpart of auditAccountMemberStatus, with the same four fields and the PUT
	 * method.
	 */
	public static void auditServiceOrgMemberStatus(HandlerInfo handlerInfo) {
		if(!AccountsConfiguration.ENABLE_USER_SERVICE_AUDIT.toBooleanValue()) {
			return;
		}
		try {
			AccountsDataObject ado = (AccountsDataObject)handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			
			Row somRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(),  row);
			Row sosRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.sqlname(),  somRow);
			Row soRow = ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(),  sosRow);
			
			Map<String, Object> serviceInfo = new HashMap<>();
			serviceInfo.put("zidtype", sosRow.get(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE.column()));
			serviceInfo.put("zid", soRow.get(AccountsInternal.RESOURCE.SERVICEORG.ZSOID.column()));
			serviceInfo.put("zuid", somRow.get(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID.column()));
			serviceInfo.put("status", somRow.get(AccountsInternal.RESOURCE.SERVICEORGMEMBER.IS_ACTIVE.column()));
		
		auditAction(AccountsInternal.RESOURCE.SERVICEORGMEMBER.table(), Transferer.Method.PUT, new JSONObject(serviceInfo), System.currentTimeMillis());
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Exception while auditing service org member status in kafka", e);
		}
	}
	
	/**
	 * The catch rethrows the same exception unchanged, so failures reach each caller's own catch
	 * and its logging. auditedTime is the caller's System.currentTimeMillis() read just before
	 * this call.
	 */
	private static void auditAction(String tableName, Transferer.Method method, JSONObject identifierInfo,long auditedTime)  throws Exception{
		try
		{
			AuditProxy.getAuditAPI().doUserServiceAudit(tableName, method, identifierInfo, auditedTime);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

}
