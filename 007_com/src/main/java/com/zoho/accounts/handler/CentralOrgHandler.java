/*
 * Enforces closed central organization rules when a user joins a service org, and ties the service
 * org to that user's organization (ZOID). validateClosedOrgUserInOtherSOrgs runs once per member
 * row. It rejects conflicting members, then either migrates an existing service org at once or,
 * when the service org is created in the same request, stores the ZOID in a URI attribute.
 * migrateServiceOrgToOrg must run later in that request, once the service org row exists, and
 * performs the scheduled migration. The two URI attribute keys are the only state shared between
 * the methods and across the member rows of one request.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.CentralOrgUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CentralOrgHandler {
	
	private static final Logger LOGGER = Logger.getLogger(CentralOrgHandler.class.getName());
	
	/**
	 * Set to true once all request member rows of a newly created service org have been checked
	 * together, so the later member rows of the same request skip the check.
	 */
	private static final String ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG = "closedorg_handled_for_create_sorg";
	
	/**
	 * Holds the user's ZOID for migrateServiceOrgToOrg. It is set only when the service org did
	 * not exist yet during validation.
	 */
	private static final String ATTR_CLOSEDORG_MIGRATE_TO_ORG = "closedorg_migrate_to_org";
	
	/**
	 * This handler is used to validate the user's previlage to join the service org
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 *
	 * @return Row {@link Row}
	 * @throws Exception
	 */
	public static Row validateClosedOrgUserInOtherSOrgs(HandlerInfo handlerInfo) throws Exception {
		Row memberRow = handlerInfo.getRow();
		// Migration mode, DC migration and temp users bypass every closed org check and get the
		// row back unchanged.
		if((URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isDCMigration(handlerInfo.getURI()) || ServiceOrgHandler.isTempUser(handlerInfo.getURI())) {
			return memberRow;
		}
		
		URI uri = handlerInfo.getURI();
		// The instanceof test makes a missing or non-Boolean attribute count as not handled.
		if (uri != null && uri.getAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG) instanceof Boolean && (Boolean) uri.getAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG)) {
			return memberRow;
		}
		
		AccountsDataObject.IAMServiceOrgMember som = new AccountsDataObject.IAMServiceOrgMember(memberRow);
		long zuid = IAMUtil.getLong(som.getZuid());
		
		User user = Util.USERAPI.getUser(zuid);
		// A missing user fails by default. When the config is false, the user falls through to the
		// next check and the row is accepted.
		if(user == null && (boolean) AccountsConfiguration.getConfigurationTyped("zsoid.nouser.throwerror", true)){
			throw new IAMException(IAMException.IAMErrorCode.U101, "user " + zuid + "does not exist in IAM");
		}
		
		if(user == null || !user.isCentralOrgUser()) {
			return memberRow;
		}
		
		OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
		// Only members of a closed central org are restricted. A null policy or an open org
		// returns the row unchanged.
		if(op != null && op.isClosedCentralOrg()) {
			AccountsDataObject ado = new AccountsDataObject(handlerInfo.getDataObject());
		
			AccountsDataObject.IAMServiceOrgSubService subsorg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), memberRow));
			AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subsorg.getRow()));
			AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sorg.getRow()));
			int orgType = sorgType.getOrgType();
			
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
			
			// A null flag counts as not migrated.
			boolean isMigratedToOrg =  subsorg.getMigratedToOrg()!=null && (boolean)subsorg.getMigratedToOrg() ;
			if(!isMigratedToOrg){
				boolean isSupportedSerivice = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(),zuid,sot.getServiceName());
				
				// Services not supported in central org are accepted without any association.
				if(!isSupportedSerivice) {
					return memberRow;
				}
				
				long zsoid = IAMUtil.getLong(sorg.getZsoid());
				ServiceOrg sorgVO = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
				ServiceOrgData sod = null;
				
				// A null lookup is taken to mean the service org is being created in this request.
				boolean serviceOrgBeingCreated = sorgVO == null;
				
				if(serviceOrgBeingCreated) {
					/* The ServiceOrg doesn't exist yet, so it is being created in this request.
					 * 
					 * 1. Members are loaded from the member rows of this request and the conflict check is done here.
					 * 2. The migrate operation is scheduled through a URI attribute and run after the ServiceOrg is created.
					 * 	See {@link CentralOrgHandler#migrateServiceOrgToOrg}
					 */
					sorgVO = new ServiceOrg(IAMUtil.getLong(sorg.getZsoid()), sorg.getOrgName(), orgType, true);
					sod = new ServiceOrgData(sorgVO);
					// All member rows attached to the service org in this request are loaded at
					// once, so one check covers every new member.
					CentralOrgUtil.loadMembersZOIDsFromMemberRows(sod, ado.getRows(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), sorg.getRow()));
					uri.addAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG, true);
				}
				else {
					sod = new ServiceOrgData(sorgVO);
					CentralOrgUtil.loadMembersZOIDs(sod, null);
					
					// Add the new member so the conflict check below includes it
					sod.addMember(zuid, user.getZOID());
				}

				
				// A conflict throws SORG115 before any association or scheduling, so a rejected
				// member never triggers migration.
				if(sod.hasConflictUsers(user.getZOID(), true)) {
					throw new IAMException(IAMException.IAMErrorCode.SORG115);
				}
				
				// A new service org cannot be migrated yet, so the ZOID is left for
				// migrateServiceOrgToOrg. An existing one is migrated immediately using this
				// member's zuid.
				if(serviceOrgBeingCreated) {
					uri.addAttribute(ATTR_CLOSEDORG_MIGRATE_TO_ORG, (Long) user.getZOID());
					LOGGER.log(Level.INFO, "ServiceOrg has been SCHEDULED to automatically associate with ZOID. ZSOID : {0}, ZOID : {1}, memberZuid : {2}", new Object[] {zsoid, user.getZOID(), zuid});
				}
				else {
					Util.serviceOrgAPI.migrateToOrg(orgType, zsoid, zuid);
					LOGGER.log(Level.INFO, "ServiceOrg has been automatically associated with ZOID. ZSOID : {0}, ZOID : {1}, memberZuid : {2}", new Object[] {zsoid, user.getZOID(), zuid});
				}
			}
			else {
				IAMProxy iamProxy = IAMProxy._getIAMInstance();
				
				// For an already migrated service org, the owning ZOID is looked up by org type
				// and member zuid and must equal the user's ZOID, or SORG114 is thrown.
				long sorgZoid = iamProxy.getServiceOrgAPI().getZAID(orgType, zuid);
				if(user.getZOID() != sorgZoid) {
					LOGGER.log(Level.WARNING, "User not allowed to add in ServiceOrg which is associated with different Org. ZSOID : {0}, ZUID : {1}, ServiceOrg ZOID : {2}, User ZOID : {3}", new Object[] {sorg.getZsoid(), zuid, sorgZoid,  user.getZOID()});
					throw new IAMException(IAMException.IAMErrorCode.SORG114);
				}
			}
		}
		
		return memberRow;
		
	}
	
	/**
	 * Associates a newly created ServiceOrg with the closed organization (ZOID)
	 * scheduled by {@link #validateClosedOrgUserInOtherSOrgs} while the ServiceOrg
	 * was being created.
	 * 
	 * @param handlerInfo see {@link HandlerInfo} 
	 * @throws Exception Any error 
	 */
	public static void migrateServiceOrgToOrg(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		Long zoid = (Long) uri.getAttribute(ATTR_CLOSEDORG_MIGRATE_TO_ORG);
		// A missing attribute or -1 means nothing was scheduled. The ZOID only acts as a trigger,
		// because migrateToOrg receives the org type, zsoid and a member zuid.
		if(zoid != null && zoid != -1) {
			DataObject dO = handlerInfo.getDataObject();
			
			AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(handlerInfo.getRow());
			AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(dO.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sorg.getRow()));
			// The zuid comes from a member row linked to the service org in this request's data
			// object.
			AccountsDataObject.IAMServiceOrgMember sorgMem = new AccountsDataObject.IAMServiceOrgMember(dO.getRow(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), sorg.getRow()));
			Util.serviceOrgAPI.migrateToOrg(sorgType.getOrgType(), Long.parseLong(sorg.getZsoid()), Long.parseLong(sorgMem.getZuid()));
		}
		
	}
}
