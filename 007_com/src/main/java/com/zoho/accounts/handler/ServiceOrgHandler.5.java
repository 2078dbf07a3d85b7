package com.zoho.accounts.handler;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMServiceOrg;
import com.zoho.data.AccountsDataObject.IAMServiceOrgMember;
import com.zoho.data.AccountsDataObject.IAMServiceOrgSubService;
import com.zoho.data.AccountsDataObject.IAMServiceOrgType;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;

// Handlers that sync service org members into service orgs, app accounts and account members,
// and update their status.
public class ServiceOrgHandler
{
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgHandler.class.getName());	
	
	/**
	 * Handler that adds a service org member to the service org named by the sub service's
	 * AUTO_PROVISION_SERVICEORG_ID configuration. Every failure is logged and swallowed, so the
	 * caller never sees an exception from here.
	 */
	public static void syncMemberToServiceOrg(HandlerInfo handlerInfo)
	{		
		try
		{
			// Temp users are never synced. All three handlers return before any lookup for them.
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			
			// Only a PUT carries an old message to check. Other operations go straight to the
			// sync.
			if(handlerInfo.getOperationType() == Transferer.Method.PUT)
			{
				ServiceOrgMember member = (ServiceOrgMember) handlerInfo.getOldMessage();	
				// status 3: member is in deleted state
				if (member.getIsActive() == 3)
				{
					return;
				}
			}
			
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			Row row = handlerInfo.getRow();
			// The lookups must run in this order. Each parent row is found from the previous one:
			// member, then sub service, then service org, then org type.
			Row sosubRow = ado.getRow(RESOURCE.SERVICEORGSUBSERVICE.sqlname(), row);
	    	Row soRow = ado.getRow(RESOURCE.SERVICEORG.sqlname(), sosubRow);
	    	Row sotRow = ado.getRow(RESOURCE.SERVICEORGTYPE.sqlname(), soRow);
	    	
			IAMServiceOrgMember isom = new IAMServiceOrgMember(row);
			IAMServiceOrg iso = new IAMServiceOrg(soRow);
			IAMServiceOrgSubService sub = new IAMServiceOrgSubService(sosubRow);
			IAMServiceOrgType isot = new IAMServiceOrgType(sotRow);
			
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(isot.getOrgType(), iso.getZsoid(), sub.getSubOrgType(), AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));		
	      	   
      	   // A missing configuration means auto provisioning is off for this sub service, and
      	   // nothing is synced.
      	   if (conf != null)
      	   {
      		   CSUtil.addSorgMemberToSorg(sub.getSubOrgType().intValue(), conf.getConfigValue(), isom.getZuid(), isom.getIsActive().intValue(), isom.getUserRole().intValue());
      	   }
      		   
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.INFO,"Exception while Syncing sorgMember",e); //NO I18N
		}
		
	}
	
	/**
	 * Handler that adds the member to every app account listed in the sub service's
	 * AUTO_PROVISION_APPACCOUNT_ID configuration. A user from the app account's own ZAID becomes a
	 * direct account member. Anyone else becomes an external service org member under the parent
	 * org type.
	 */
	public static void addSorgMemberToAppAccount(HandlerInfo handlerInfo)
	{
		try
		{
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();	
			int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
			String zsoid = ado.getIAMServiceOrg().getZsoid();
			int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
			String zuid = ado.getIAMServiceOrgMember().getZuid();
			int userRole = ado.getIAMServiceOrgMember().getUserRole();
			int userStatus = ado.getIAMServiceOrgMember().getIsActive();
			int userType = ado.getIAMServiceOrgMember().getUserType();
			
			
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));		
	      	   
      	   if (conf != null)
      	   {
      		   String polVal = conf.getConfigValue();
      		   
      		   // config value holds entries of the form "orgType--zaaid", separated by commas
             	String[] apps = polVal.split(","); //NO I18N
             	// Entries that fail a check are skipped with a log, and the rest still run. A
             	// non-numeric org type or an entry without "--" throws instead, which ends the
             	// loop at the outer catch. For example, "5--1000,7--2000" yields org type 5 with
             	// zaaid "1000" and org type 7 with zaaid "2000".
             	for(String app : apps)
             	{
             		String[] appDetails = app.split("--"); //NO I18N
             		int orgType = Integer.parseInt(appDetails[0]);
             		String zaaid = appDetails[1];
             		OrgTypeDetail otd = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
             		
             		if (otd == null)
             		{
             			LOGGER.log(Level.INFO,"Invalid OrgType while Add sorgMember to synced AppAccount, OrgType:: {0}",new Object[]{orgType}); //NO I18N
             			continue;
             		}
					String appName = otd.getServiceOrgType().getServiceName();
             		
             		if (otd.isExternalUserSupportAdded() == false)
             		{
             			LOGGER.log(Level.INFO,"ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}",new Object[]{orgType, appName, zaaid}); //NO I18N 
             			continue;
             		}
             		// The parent org type is the first argument of the external member URIs and of
             		// the external app account check.
             		int orgOrgType = otd.getParentOrgType();
             		
             		boolean isExternalUser = false;
             		
             		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
             		if (zaid == null)
             		{
             			LOGGER.log(Level.INFO,"AppAccount ZAID is null while add sorgMember to synced AppAccount, ZAAID :: {0} , ServiceType :: {1}",new Object[]{zaaid, orgType}); //NO I18N
             			continue;
             		}
             		String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
             		if (userZAID == null)
             		{
             			LOGGER.log(Level.INFO,"User ZAID is null while add sorgMember to synced AppAccount, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
             		if (appAcc == null)
             		{
             			 LOGGER.log(Level.WARNING,"AppAccount Does not Exist while add sorg Member to Synced AppAccount, ZAID :: {0} , ZAAID :: {1}",new Object[]{zaid, zaaid}); //NO I18N
             			 continue;
             		}
             		
             		// The ZAIDs are compared ignoring case. Any mismatch makes the member
             		// external.
             		if(zaid.equalsIgnoreCase(userZAID) == false)
             		{
             			isExternalUser = true;
             		}
             		
             		// The default role is User.
             		String zarid = ProtoUtil.getZarid(appName, "User"); //NO I18N
             		
             		// roles 1 and 2 get the admin role in the app account
             		if (userRole == 1 || userRole == 2)
             		{
             			zarid = ProtoUtil.getZarid(appName, "Admin"); //NO I18N
             		}
             		
             		// If the service has no matching role, the member is skipped rather than added
             		// without one.
             		if(IAMUtil.isValid(zarid) == false)
             		{
             			LOGGER.log(Level.INFO,"User/Admin Role not Added to the Service, So skiping member addition ZUID :: {0} , ServiceType :: {1}, ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		URI memberURI = null;
             		Message memberObj = null;
             		
             		if(isExternalUser)
             		{
             			// The external app account must exist before an external member can be
             			// posted under it. If it cannot be created, this entry is skipped.
             			boolean isAdded = CSUtil.checkAndAddExternalAppAccount(orgOrgType, IAMUtil.getLong(zaaid), orgType, appAcc);
             			if(isAdded == false)
             			{
             				LOGGER.log(Level.INFO,"External Member addition failed, External AppAccount Creation Failed, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             				continue;
             			}
             			// An existing member is left untouched, so repeated events do not post
             			// duplicates.
             			ServiceOrgMember oldSorgMem = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid).GET();
             			if (oldSorgMem == null)
             			{
             				// user type 7 is kept, any other becomes 4
             				if(userType != 7)
                 			{
                 				// This reassignment persists across loop iterations. That gives
                 				// the same result, since 4 stays 4 and 7 is never changed.
                 				userType = 4;
                 			}
             				
             				memberObj = ServiceOrgMember.newBuilder()
        							.setZuid(zuid).setIsActive(userStatus).setUserType(userType)
        							.addServiceOrgMemberRole(ServiceOrgMemberRole.newBuilder().setZarid(zarid)).build();
             				
             				memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"Member already present in the AppAccount as an External Member, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             			}
             		}
             		else
             		{
             			AccountMember oldAppAccMem = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid).GET();
             			if (oldAppAccMem == null)
             			{
             				memberObj = AccountMember.newBuilder()
            							.setZid(zuid).setIsActive(userStatus)
            							.addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)).build();
             				
             				memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"Member already present in the AppAccount as a Direct Member, ZUID :: {0} , ZAAID :: {1}",new Object[]{zuid, zaaid}); //NO I18N
             			}
             		}
             		
             		// Both values are set only when no member existed, so the POST only creates
             		// new members.
             		if(memberURI != null && memberObj != null)
             		{
             			RestProtoUtil.POST(memberURI, memberObj);
             		}
             	}
             }
   		   
		}
		catch (Exception e) 
		{
			// The exception ends all remaining entries, not just the current one.
			LOGGER.log(Level.INFO,"Exception while Syncing sorgMember to AppAccount",e); //NO I18N
		}
		
	}

	/**
	 * Handler that copies the service org member's status onto the matching direct account member
	 * or external member in each configured app account. It only changes members that already
	 * exist.
	 */
	public static void updateSorgMemStatusToAccountMember(HandlerInfo handlerInfo)
	{
		try
		{
			if(isTempUser(handlerInfo.getURI()))
			{
				return;
			}
			
			if(handlerInfo.getOperationType() == Transferer.Method.PUT)
			{
				ServiceOrgMember member = (ServiceOrgMember) handlerInfo.getOldMessage();	
				// status 3: member is in deleted state
				if (member.getIsActive() == 3)
				{
					LOGGER.log(Level.INFO,"ServiceOrg member status in Delete state, ZUID :: {0} , STATUS :: {1}",new Object[]{member.getZuid(), member.getIsActive()}); //NO I18N
					return;
				}
			}
			

			// Unlike the add handler, this one reads neither role nor user type, because only the
			// status is propagated.
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();	
			int sorgOrgType = ado.getIAMServiceOrgType().getOrgType();
			String zsoid = ado.getIAMServiceOrg().getZsoid();
			int subOrgType = ado.getIAMServiceOrgSubService().getSubOrgType();
			String zuid = ado.getIAMServiceOrgMember().getZuid();
			int userStatus = ado.getIAMServiceOrgMember().getIsActive();
			
			
        	 ServiceOrgConfiguration conf = (ServiceOrgConfiguration) RestProtoUtil.GET(AccountsInternal.getServiceOrgConfigurationURI(sorgOrgType, zsoid, subOrgType, AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));		
	      	   
      	   if (conf != null)
      	   {
      		   String polVal = conf.getConfigValue();
      		   
      		   // config value holds entries of the form "orgType--zaaid", separated by commas
             	String[] apps = polVal.split(","); //NO I18N
             	for(String app : apps)
             	{
             		String[] appDetails = app.split("--"); //NO I18N
             		int orgType = Integer.parseInt(appDetails[0]);
             		String zaaid = appDetails[1];
             		OrgTypeDetail otd = ServiceOrgUtil.getconvertedOrgTypeDetails(orgType);
             		
             		if (otd == null)
             		{
             			LOGGER.log(Level.INFO,"Invalid OrgType while update sorgMember status to synced AccountMember/External Member, OrgType:: {0}",new Object[]{orgType}); //NO I18N
             			continue;
             		}
					String appName = otd.getServiceOrgType().getServiceName();
             		
             		if (otd.isExternalUserSupportAdded() == false)
             		{
             			LOGGER.log(Level.INFO,"ServiceOrg Sync Not supported for the OrgType :: {0} , ServiceName :: {1} , ZAAID :: {2}",new Object[]{orgType, appName, zaaid}); //NO I18N 
             			continue;
             		}
             		int orgOrgType = otd.getParentOrgType();
             		
             		boolean isExternalUser = false;
             		
             		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
             		if (zaid == null)
             		{
             			LOGGER.log(Level.INFO,"AppAccount ZAID is null while Sync sorgMember status to synced AccountMember/External Member, ZAAID :: {0} , ServiceType :: {1}",new Object[]{zaaid, orgType}); //NO I18N
             			continue;
             		}
             		String userZAID = RestProtoUtil.getZAIDFromZUID(zuid);
             		if (userZAID == null)
             		{
             			LOGGER.log(Level.INFO,"User ZAID is null while Sync sorgMember status to synced AccountMember/External Member, ZUID :: {0} , ServiceType :: {1} , ServiceName :: {2}",new Object[]{zuid, orgType, appName}); //NO I18N
             			continue;
             		}
             		
             		// Apps that do not take service org status updates are skipped before any
             		// member lookup.
             		if(com.zoho.accounts.internal.util.Util.isServiceOrgStatusUpdateNeeded(appName) == false)
         			{
         				continue;
         			}
             		
             		if(zaid.equalsIgnoreCase(userZAID) == false)
             		{
             			isExternalUser = true;
             		}
             		
             		URI memberURI = null;
             		Message memberObj = null;
             		
             		if(isExternalUser)
             		{
             			memberURI = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaid, orgType, zuid);
             			ServiceOrgMember oldSorgMem = (ServiceOrgMember) memberURI.GET();
             			// The update is skipped when the member is missing, already has this
             			// status, or the new status is a closed one.
             			if (oldSorgMem != null && oldSorgMem.getIsActive() != userStatus && AppModelUtil.isClosedAppAccountMemberStatus(userStatus) == false)
	      	   			{
	      	   				// The PUT body carries only the status field.
	      	   				memberObj = ServiceOrgMember.newBuilder().setIsActive(userStatus).build();
	      	   			}
             		}
             		else
             		{
             			memberURI = Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid);
             			AccountMember oldAppAccMem = (AccountMember) memberURI.GET();
             			if (oldAppAccMem != null && oldAppAccMem.getIsActive() != userStatus && AppModelUtil.isClosedAppAccountMemberStatus(userStatus) == false)
	      	   			{
	      	   				memberObj = AccountMember.newBuilder().setIsActive(userStatus).build();
	      	   			}
             		}
             		
             		// memberURI is set in both branches, so this is always true here. memberObj is
             		// null when the member is absent, has the same status, or the new status is
             		// closed.
             		if(memberURI != null)
             		{
             			if(memberObj != null)
             			{
	      	   				RestProtoUtil.PUT(memberURI, memberObj);
             			}
             			else
             			{
             				LOGGER.log(Level.INFO,"member status update skip, Member status same/closed, ZUID :: {0}",new Object[]{zuid}); //NO I18N
             			}
             		}
             	}
             }
   		   
		}
		catch (Exception e) 
		{
			// This handler logs at WARNING, where the other two log at INFO.
			LOGGER.log(Level.WARNING,"Error While sync sorg member status to Account Member",e); //NO I18N
		}
		
	}
}
