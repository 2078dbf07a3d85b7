package com.zoho.accounts.handler;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.CRMASalesAccountModule;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgProductionZSOID;
import com.zoho.accounts.internal.cdp.CRMPushEventNotifier;
import com.zoho.accounts.internal.cdp.CRMPushUtil.CRMPushConfiguration;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil.Generator;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMemberRole;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubServiceInfo;
import com.zoho.data.AccountsDataObject.IAMServiceOrgType;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceOrgHandler
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());

	/**
	 * Sets or clears the payload encryption hash on the sub-service info row. A flag of 1
	 * generates a new hash, 0 clears it, and any other value leaves it as is. Errors are logged
	 * and the row is returned unchanged.
	 */
	public static Row generatePayLoadHash(HandlerInfo handlerInfo) {
	IAMServiceOrgSubServiceInfo subServiceInfo = new IAMServiceOrgSubServiceInfo(handlerInfo.getRow());
	try {
		// Only runs when IS_PAYLOAD_ENCRYPTED was changed in this request, so other updates keep
		// the existing hash.
		if (!handlerInfo.isColumnModifiedInRowObject(RESOURCE.SERVICEORGSUBSERVICEINFO.IS_PAYLOAD_ENCRYPTED.name())) {
			return subServiceInfo.getRow();
		}
		if(subServiceInfo.getIsPayloadEncrypted() == 1) {
	        // Callers can set this URI attribute to keep the current hash while the flag is set to
	        // 1.
	        if ("true".equals(handlerInfo.getURI().getAttribute("skip.payload.hash.generation"))) {
	            return subServiceInfo.getRow();
	        }
			AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
			Row serviceOrgRow = dataObject.getRow(RESOURCE.SERVICEORG.sqlname());
			IAMServiceOrg serviceOrg = new IAMServiceOrg(serviceOrgRow);
			String timeStamp = String.valueOf(System.currentTimeMillis());
			// The timestamp and random code make each hash different, even when the same zsoid is
			// encrypted again.
			String[] inputs = new String[] {
					serviceOrg.getZsoid(),
					timeStamp,
					Generator.RandomCode.generate()
			};
			String shaHash = CodecUtil.sha512UsingBase64(inputs);
			// Strips every character that is not a letter or digit, so Base64 padding and symbols
			// never reach the stored hash.
			shaHash = shaHash.replaceAll("[^a-zA-Z0-9]", "");
			// Caps the stored hash at 100 characters.
			int maxLength = 100;
			if(maxLength < shaHash.length()) {
				shaHash = shaHash.substring(0, maxLength);
			}
			subServiceInfo.setPayloadEncryptionHash(shaHash);
		} else if (subServiceInfo.getIsPayloadEncrypted() == 0) {
			subServiceInfo.setPayloadEncryptionHash(null);
		}
	}
	catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while updating payLoad encryption ", e);
	}
	return subServiceInfo.getRow();
	}

	public static void handleParentAccountPostHandler(HandlerInfo handlerInfo) {
		syncBunldeApp(handlerInfo, false);
	}

	public static void handleDirectoryAccountPostHandler(HandlerInfo handlerInfo) {
		syncBunldeApp(handlerInfo, true);
	}

	/**
	 * Adds the sub-service's zsoid to the bundle it now points to, or removes it when the link is
	 * cleared. Nothing happens when the link is unchanged. Errors are logged only.
	 */
	public static void syncBunldeApp(HandlerInfo handlerInfo, boolean isDirectory) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			Row row = handlerInfo.getRow();
			try {
				ServiceOrgSubService oldSorgSub = (ServiceOrgSubService) handlerInfo.getOldMessage();
				IAMServiceOrgSubService sOrgSub = new IAMServiceOrgSubService(row);
				if (isDirectory && sOrgSub.getDirectoryZaaid().equals(oldSorgSub.getDirectoryZaaid())) {
					return;
				}
				// A parent link counts as unchanged only if both the zaaid and the parent org type
				// match the old values.
				if (!isDirectory && sOrgSub.getParentZaaid().equals(oldSorgSub.getParentZaaid()) && sOrgSub.getParentOrgType() == oldSorgSub.getParentOrgType()) {
					return;
				}
				AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
				IAMServiceOrg serviceOrg = new IAMServiceOrg(adO.getRow(RESOURCE.SERVICEORG.sqlname(), row));
				boolean isAssociating = true;
				int orgType;
				String bundleZid = null;
				String childZid = serviceOrg.getZsoid();
				int childOrgType = sOrgSub.getSubOrgType();
				orgType = -1;
				if (isDirectory) {
					orgType = OrgType.DIRECTORY.getType();
					bundleZid = sOrgSub.getDirectoryZaaid();
					// An invalid new zaaid means the link was cleared. The old message supplies
					// the bundle to detach from.
					if (!IAMUtil.isValidZid(bundleZid)) {
						bundleZid = ((ServiceOrgSubService) handlerInfo.getOldMessage()).getDirectoryZaaid();
						isAssociating = false;
					}
				} else {
					bundleZid = sOrgSub.getParentZaaid();
					if (!IAMUtil.isValidZid(bundleZid)) {
						ServiceOrgSubService msg = (ServiceOrgSubService) handlerInfo.getOldMessage();
						bundleZid = msg.getParentZaaid();
						// The parent org type is also taken from the old message, because the
						// cleared row has no meaningful type.
						orgType = msg.getParentOrgType();
						isAssociating = false;
					} else {
						orgType = sOrgSub.getParentOrgType();
					}
					// Only the parent path converts the org type. Directory bundles always use
					// OrgType.DIRECTORY.
					orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
				}
				AppModelUtil.addChildZIDToBundle(orgType, bundleZid, childOrgType, childZid, isAssociating);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing bundle child list", e);
			}
		}
	}

	/**
	 * Mirrors a member's user role as a member-role ZARID. Members with user type 4 and migration
	 * requests are skipped, and all failures are logged, not thrown.
	 */
	public static void syncMemberRoleToZarid(HandlerInfo handlerInfo) throws Exception {
		try {
			if (HandlerUtil.isUserMigration(handlerInfo.getURI()) || "true".equals(handlerInfo.getURI().getAttribute("skip.sync.memberrole.to.zarid"))) {
				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row somRow = handlerInfo.getRow();
			IAMServiceOrgMember member = new IAMServiceOrgMember(somRow);
			if(member.getUserType() == 4) {
				return;
			}
			IAMServiceOrgSubService subService = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), somRow));
			IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(RESOURCE.SERVICEORG.sqlname(), subService.getRow()));
			IAMServiceOrgType serviceorgType = new IAMServiceOrgType(ado.getRow(RESOURCE.SERVICEORGTYPE.sqlname(), serviceOrg.getRow()));
			int orgOrgType = serviceorgType.getOrgType();
			int subOrgType = subService.getSubOrgType();
			String zsoid = serviceOrg.getZsoid();
			String zuid = member.getZuid();
			int role = member.getUserRole();
			String zarid = ServiceOrgUtil.getEquivalentZARID(subOrgType, role);
			if (!IAMUtil.isValid(zarid)) {
				LOGGER.log(Level.WARNING, "@@@SO-CROLES Invalid ZARID for user_role::{0}, orgtype::{1}, zsoid::{2}, zuid::{3}", new Object[] { role, subOrgType, zsoid, zuid });
				return;
			}
			Method method = handlerInfo.getOperationType();
			ServiceOrgMemberRole somRole = ServiceOrgMemberRole.newBuilder()
					.setZarid(zarid)
					.build();
			// The new role is added before the old one is removed. If the add fails, the exception
			// is caught and the delete never runs, so the old role stays.
			RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, subOrgType, zuid, zarid), somRole);
			// Only an update has an old role to remove. A create stops after the add.
			if (method != Method.PUT) {
				return;
			}
			ServiceOrgMember oldMember = (ServiceOrgMember) handlerInfo.getOldMessage();
			int oldRole = oldMember.getUserRole();
			String oldZarid = ServiceOrgUtil.getEquivalentZARID(subOrgType, oldRole);
			if (IAMUtil.isValid(oldZarid)) {
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberRoleURI(orgOrgType, zsoid, subOrgType, zuid, oldZarid));
				return;
			}
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Invalid ZARID for user_role::{0}, orgtype::{1}, zsoid::{2}, zuid::{3}", new Object[] { role, subOrgType, zsoid, zuid });
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Exception while sync member role to ZARID. ", e);
		}
	}

	/**
	 * Rejects a ZARID that is not valid for the member's sub org type. Members with user type 4
	 * and migration requests are not checked.
	 */
	public static void checkZARID(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			return;
		}
		String zarid = null;
		int subOrgType = -1;
		try {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			IAMServiceOrgMemberRole memberRoleRow = new IAMServiceOrgMemberRole(handlerInfo.getRow());
			IAMServiceOrgMember memberRow = new IAMServiceOrgMember(ado.getRow(RESOURCE.SERVICEORGMEMBER.sqlname(), memberRoleRow.getRow()));
			if(memberRow.getUserType() == 4) {
				return;
			}
			IAMServiceOrgSubService subservice = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), memberRow.getRow()));
			subOrgType = subservice.getSubOrgType();
			zarid = (String) handlerInfo.getColumnValue();
			if (!ServiceOrgUtil.isValidRoleForSorg(subOrgType, zarid)) {
				throw new IAMException(IAMException.IAMErrorCode.AA105);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@SO-CROLES Exception while validating ZARID::{0}, org_type::{1}, ex::{2}", new Object[] { zarid, subOrgType, e });
			// An invalid-role error is swallowed unless throw.ex.on.invalid.sorg.zarid is true
			// (default false). Every other exception is rethrown.
			if (e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.AA105) {
				if (!(Boolean) AccountsConfiguration.getConfigurationTyped("throw.ex.on.invalid.sorg.zarid", false)) {
					return;
				}
			}
			throw e;
		}
	}

	public static void handleAccountStatus(HandlerInfo handlerInfo) throws Exception {
	try {
	int newStatus = (int)handlerInfo.getColumnValue();
		ServiceOrgSubService serviceOrgSubService = (ServiceOrgSubService)handlerInfo.getOldMessage();
		String zsoid = serviceOrgSubService.getParent().getZsoid();
		// Pushes to CRM only when the status actually differs from the stored one.
		if(IAMUtil.isValid(zsoid) && IAMUtil.isValid(serviceOrgSubService) && serviceOrgSubService.getAccountStatus() != newStatus)
			{
				syncStatusToCRM(serviceOrgSubService.getSubOrgType(), Long.valueOf(zsoid),newStatus);
			}
		}
		catch(Exception e){
		LOGGER.log(Level.SEVERE, "Exception in handleAccountStatus", e);
		}
	}
	
	private static void syncStatusToCRM(int orgType, long zsoid , int newStatus) throws Exception{
	
	try
	{
		String status=null;
		// Status 2 and 4 both map to "Closed". Any unlisted value, such as 3, leaves status null,
		// and nothing is sent to CRM.
		switch (newStatus) 
		{
			case 0:
				 status = "In Active";
			break;
			case 1:
				 status = "Active";
			break;
			case 2:
			case 4:
				status = "Closed";
			break;
			case 5:
				status = "Paused";
			break;
			default:
		}
		
		if(IAMUtil.isValid(status)){
		
			JSONObject dealData = new JSONObject(); 
			dealData.put("Account_Status", status);
			Util.serviceOrgAPI.updateFieldsToCRMsalesAccount(orgType,zsoid,CRMASalesAccountModule.POTENTIALS.dbValue(),dealData);
		
		}
	}catch(Exception e)
	{
		LOGGER.log(Level.SEVERE, "Exception when updating ServiceOrg status to CRM", e);
	}
	}

	public static void handlePartnerZid(HandlerInfo handlerInfo) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			String parentZid = (String) handlerInfo.getColumnValue();
			// Only a value of "-1" unlinks the partner; then the old partner's entries are deleted
			if(!IAMUtil.isValid(parentZid) || !"-1".equals(parentZid)) {
				return;
			}
			int orgType = -1;
			String zsoid = null;
			try {
				ServiceOrgSubServiceInfo subServiceInfo = (ServiceOrgSubServiceInfo) handlerInfo.getOldMessage();
				zsoid = subServiceInfo.getParent().getZsoid();
				orgType = subServiceInfo.getParent().getOrgType();
				// Deletes the entries of the partner being unlinked, read from the old message,
				// since the new value is just "-1".
				Criteria criteria = new Criteria(RESOURCE.PARTNERZAAID.PARENT_ZID, subServiceInfo.getPartnerZid());
				AccountsInternal.getPartnerZAAIDURI(orgType, zsoid).getQueryString().setCriteria(criteria).build().DELETE();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing partner zid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}",
						new Object[] { orgType, zsoid, parentZid, e.getMessage() });
			}
		}
	}
	
	public static void handleProductionZid(HandlerInfo handlerInfo) {
		if (!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			String productionZid = (String) handlerInfo.getColumnValue();
			if(!IAMUtil.isValid(productionZid)) {
				return;
			}
			
			int orgType = -1;
			String zsoid = null;
			
			try {
				AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
				IAMServiceOrgSubService serviceOrgSubService = new IAMServiceOrgSubService(ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname()));
				IAMServiceOrg serviceOrg = new IAMServiceOrg(ado.getRow(RESOURCE.SERVICEORG.sqlname()));
				
				// The sub org type is converted before it is used in the production ZSOID URIs.
				orgType = ServiceOrgUtil.getconvertedOrgType(serviceOrgSubService.getSubOrgType());
				zsoid = serviceOrg.getZsoid();
				
				// "-1" removes the production mapping. Any other valid value links this sub zsoid
				// to the given production zsoid.
				if("-1".equals(productionZid)) {
					AccountsInternal.getServiceOrgProductionZSOIDURI(orgType, zsoid).DELETE();
				} else {
					ServiceOrgProductionZSOID prodZID = ServiceOrgProductionZSOID.newBuilder()
							.setProductionZsoid(productionZid)
							.setSubZsoid(zsoid)
							.build();
					AccountsInternal.getServiceOrgProductionZSOIDURI(orgType).POST(prodZID);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception when syncing ProductionZid :: type - {0}, zsoid - {1}, partnerZid - {2}, ex - {3}",
						new Object[] { orgType, zsoid, productionZid, e.getMessage() });
			}
		}
	}

	public static void handleOwnerChange(HandlerInfo handlerInfo) throws Exception {
		try {
			String newOwnerZuid = (String) handlerInfo.getColumnValue();
			if(!IAMUtil.isValid(newOwnerZuid)) {
					return;
			}
			ServiceOrgSubService serviceOrgSubService = (ServiceOrgSubService) handlerInfo.getOldMessage();
			if(!IAMUtil.isValid(serviceOrgSubService)) {
				LOGGER.log(Level.WARNING, "Invalid ServiceOrgSubService");
					return;
			}
			String zsoid= serviceOrgSubService.getParent().getZsoid();
			// Pushes to CRM only when the owner really changes. The old owner comes from the
			// stored sub-service.
			if(IAMUtil.isValid(zsoid) && !newOwnerZuid.equals(serviceOrgSubService.getZuid()) ) {
                syncOwnerChangeToCRM(serviceOrgSubService.getSubOrgType(),Long.valueOf(zsoid),serviceOrgSubService.getZuid(),newOwnerZuid);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in handleOwnerChange", e);
		}
	}
	
	private static void syncOwnerChangeToCRM(int orgType, long zsoid,String oldOwnerZuid, String newOwnerZuid) throws IAMException {
		// The owner change push is on by default and can be turned off with SYNC_OWNER_CHANGE.
		if (!CRMPushConfiguration.SYNC_OWNER_CHANGE.isEnabled(true)) {
			return;
		}
		ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType,zsoid);
		CRMPushEventNotifier.getInstance().notifyOwnerChange(serviceOrg,oldOwnerZuid,newOwnerZuid) ;
	}
}
