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

/**
 * Handlers that keep members of a closed central org's ServiceOrgs inside that one org, adding a
 * ServiceOrg to the org when it is not yet part of it.
 */
public class CentralOrgHandler {

	private static final Logger LOGGER = Logger.getLogger(CentralOrgHandler.class.getName());
	
	/**
	 * Request attributes on the URI that carry state from validateClosedOrgUserInOtherSOrgs to
	 * migrateServiceOrgToOrg within one request.
	 */
	private static final String ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG = "closedorg_handled_for_create_sorg";
	private static final String ATTR_CLOSEDORG_MIGRATE_TO_ORG = "closedorg_migrate_to_org";
	
	/**
	 * - User is added in ServiceOrg.
	 * - It is ensured that the ServiceOrg is already belongs to the same OU or if ServiceOrg is not associated, 
	 * 		then it will be associated to the OU after the ServiceOrg transaction is completed.
	 * 
	 * Forbidden updates in IAMServiceOrgMember
	 * ----------------------------------------
	 * - Users cannot be added in two different ServiceOrg where the ServiceOrg belongs to a different OU.
	 * 
	 * Steps
	 * -----
	 * 1. get the OrgPolicy for the orggroup of the member added
	 * 2. if supported org
	 * 		- if ORG is open one, then do nothing
	 * 		- if ORG is closed one and supported for the subservice, then
	 *  		1. if it is not migrated, then migrate it
	 *  		2. if it is migrated, then throw exception if member do not belongs to the OU
	 * 		- if ORG is closed one and not supported for the subservice, then exit. Do nothing
	 */
	public static Row validateClosedOrgUserInOtherSOrgs(HandlerInfo pparam) throws Exception
	{
		Row memberRow = pparam.getRow();
		
		// This part of code is not needed when migrating
		if( (URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) || HandlerUtil.isDCMigration(pparam.getURI()) || ServiceOrgHandler.isTempUser(pparam.getURI()) )
		{
			// Migration, DC migration and temp-user requests skip every check and return the row
			// unchanged.
			return memberRow;
		}
		
		// When a new ServiceOrg is checked, all its member rows are checked at once and the create
		// flag is set, so later member rows of the same request return here.
		URI uri = pparam.getURI();
		
		// This code should be executed only once for the REST API
		if (uri != null && uri.getAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG) instanceof Boolean && (boolean) uri.getAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG)) {
			// Already handled. Do not handle twice
			return memberRow ;
		}
		
		AccountsDataObject.IAMServiceOrgMember serviceOrgMember = new AccountsDataObject.IAMServiceOrgMember(memberRow);
		long zuid = IAMUtil.getLong(serviceOrgMember.getZuid());
		
		User user = Util.USERAPI.getUser(zuid);
		// A missing user throws only while "zsoid.nouser.throwerror" is true, which is the
		// default. Otherwise the row is returned unchanged.
		if (user == null && (boolean) AccountsConfiguration.getConfigurationTyped("zsoid.nouser.throwerror", true)) {
			throw new IAMException(IAMException.IAMErrorCode.U101, "user "+zuid+"does not exist in IAM");
		}
		
		if( user != null && user.isCentralOrgUser() )
		{
			OrgPolicy op = Util.ORGAPI.getOrgPolicy(user.getZOID());
			if( op != null && op.isClosedCentralOrg() )
			{
				AccountsDataObject ado = new AccountsDataObject(pparam.getDataObject());
				AccountsDataObject.IAMServiceOrgSubService subsorg = new AccountsDataObject.IAMServiceOrgSubService(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), memberRow));
				AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(ado.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), subsorg.getRow()));
				
				AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(ado.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sorg.getRow()));
				int orgType = sorgType.getOrgType();
				
				AccountsConstants.OrgType orgTypeConstant = AccountsConstants.OrgType.valueOf(orgType, false, false);
				
				// A null migrated flag counts as not migrated.
				boolean isMigratedToOrg = (subsorg.getMigratedToOrg() != null && subsorg.getMigratedToOrg());
				
				if( !isMigratedToOrg ) 
				{
					// This may be the add_user flow or create_service_org flow
					
					boolean isSupportedSerivice = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), zuid, orgTypeConstant.getServiceName());
					
					// If it is a supported subService
					if( isSupportedSerivice )
					{
						long zsoid = IAMUtil.getLong(sorg.getZsoid());
						
						ServiceOrg sorgVO = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
						
						ServiceOrgData sod = null;

						// No stored ServiceOrg means it is being created in this transaction, so
						// members come from the data object's rows instead of the store.
						boolean serviceOrgBeingCreated = sorgVO == null;

						if( serviceOrgBeingCreated )
						{
							sorgVO = new ServiceOrg(IAMUtil.getLong(sorg.getZsoid()), sorg.getOrgName(), orgType, true);
							sod = new ServiceOrgData(sorgVO);
							CentralOrgUtil.loadMembersZOIDsFromMemberRows(sod, ado.getRows(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), sorg.getRow()));
							
							// Marks the whole ServiceOrg as checked so the remaining member rows
							// of this request skip validation.
							uri.addAttribute(ATTR_CLOSEDORG_HANDLED_FOR_CREATE_SORG, true);
						}
						else 
						{
							// For an existing ServiceOrg, load the stored members and then add the
							// new user, so the conflict check covers the new user's ZOID too.
							sod = new ServiceOrgData(sorgVO);
							
							// Load members in ServiceOrg
							CentralOrgUtil.loadMembersZOIDs(sod, null);
							
							// Add new user
							sod.addMember(zuid, user.getZOID());
						}
						
						// 1. Do not allow conflict users or differnt central organizations
						// 2. If the ServiceOrg is not migrated, migrate it and associate to org (CLOSED ORG)
						// 3. If the ServiceOrg is aready migrated, just ensure that the currently being added user belongs to the same ORG
						
						if( sod.hasConflictUsers(user.getZOID(), true) ) {
							throw new IAMException(IAMException.IAMErrorCode.SORG115);
						}
						else
						{
							if( serviceOrgBeingCreated )
							{
								// The ServiceOrg is not stored yet, so migrateToOrg cannot run
								// here. The ZOID is left on the URI for migrateServiceOrgToOrg to
								// use once the row exists.
								uri.addAttribute(ATTR_CLOSEDORG_MIGRATE_TO_ORG, user.getZOID());
								
								LOGGER.log(Level.INFO, "ServiceOrg has been SCHEDULED to automatically associate with ZOID. ZSOID : {0}, ZOID : {1}, memberZuid : {2}", new Object[]{zsoid, user.getZOID(), zuid});
							}
							else 
							{
								// Great. This ServiceOrg can be associated with this Org. Add the ServiceOrg to the Org.
								Util.serviceOrgAPI.migrateToOrg(orgType, zsoid, zuid);
								
								LOGGER.log(Level.INFO, "ServiceOrg has been automatically associated with ZOID. ZSOID : {0}, ZOID : {1}, memberZuid : {2}", new Object[]{zsoid, user.getZOID(), zuid});
							}
						}
					}
				}
				else 
				{
					// After creating serviceOrg, if user is added later, then ensure that the sub-service related unique user belongs to the same ORG 
					
					// Already migrated
					
					long sorgZoid = IAMProxy._getIAMInstance().getServiceOrgAPI().getZAID(orgType, zuid);
					
					// Rejects the member when the value getZAID gives for this org type and member
					// differs from the user's ZOID.
					if( user.getZOID() != sorgZoid )
					{
						// The user belongs to a different OU. Do not allow to add user in this ServiceOrg
						
						LOGGER.log(Level.WARNING, "User not allowed to add in ServiceOrg which is associated with different Org. ZSOID : {0}, ZUID : {1}, ServiceOrg ZOID : {2}, User ZOID : {3}"
								, new Object[] {sorg.getZsoid(), zuid, sorgZoid, user.getZOID()});
						
						throw new IAMException(IAMException.IAMErrorCode.SORG114);
					}
				}
			}
		}
		
		return memberRow;
	}
	
	/**
	 * Migrate ServiceOrg to Org
	 */
	public static void migrateServiceOrgToOrg(HandlerInfo pparam) throws Exception 
	{
		URI uri = pparam.getURI();
		
		// Set only by the create path of validateClosedOrgUserInOtherSOrgs. Absent or -1 means no
		// migration was scheduled.
		Long zoid = (Long) uri.getAttribute(ATTR_CLOSEDORG_MIGRATE_TO_ORG);
		
		if (zoid != null && zoid != -1) 
		{
			// zoid, zsoid, orgType available. Call migrate API
			
			DataObject dataObject = pparam.getDataObject();
			
			AccountsDataObject.IAMServiceOrg sorg = new AccountsDataObject.IAMServiceOrg(pparam.getRow());
			AccountsDataObject.IAMServiceOrgType sorgType = new AccountsDataObject.IAMServiceOrgType(dataObject.getRow(AccountsInternal.RESOURCE.SERVICEORGTYPE.sqlname(), sorg.getRow()));
			// getRow gives a single member row, and its zuid is passed as the member for the
			// migration.
			AccountsDataObject.IAMServiceOrgMember sorgMem = new AccountsDataObject.IAMServiceOrgMember(dataObject.getRow(AccountsInternal.RESOURCE.SERVICEORGMEMBER.sqlname(), sorg.getRow()));
			
			// Great. This ServiceOrg can be associated with this Org. Add the ServiceOrg to the Org.
			Util.serviceOrgAPI.migrateToOrg(sorgType.getOrgType(), Long.parseLong(sorg.getZsoid()), Long.parseLong(sorgMem.getZuid()));
		}
	}
}
