package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Static helpers that forward organization changes (phone, name, exposure) to the CRM through the
 * audit API. Every push method catches all exceptions and only logs them, so a failed push never
 * fails the caller's handler.
 */
public class Util
{
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	/**
	 * Sends a changed app account address phone number to CRM. It walks from the address row to
	 * its app account row and then to the account row. A push goes out only when the service
	 * allows org-info updates and every gate in the inner condition passes.
	 */
	public static void pushPhoneNumberToCRM(HandlerInfo handlerInfo){
		AccountsDataObject.IAMAppAccount appAccount =null;
	      try {
	        Row row = handlerInfo.getRow();
	        AccountsDataObject.IAMAppAccountAddress appAccountAddresss = new AccountsDataObject.IAMAppAccountAddress(row);
	        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
	        Row appRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), row);
	        appAccount = new AccountsDataObject.IAMAppAccount(appRow);
	        Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appRow);
	        AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(accRow);
	        if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO, appAccount.getAppName()))
	        {
	          // Only PUT is compared against the old message. Other operations, and a PUT with no
	          // old message, go ahead and push the current phone.
	          if( handlerInfo.getOperationType() == Transferer.Method.PUT){
	            AccountsProto.Account.AppAccount.AppAccountAddress oldAppAccountAddress=    (AccountsProto.Account.AppAccount.AppAccountAddress) handlerInfo.getOldMessage();
	            if(oldAppAccountAddress != null && appAccountAddresss.getPhone().equals(oldAppAccountAddress.getPhone()))
	            {
	              String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+appAccount.getAppName();
	              LOGGER.log(Level.WARNING,msg);
	              return;
	            }
	          }
	          // The exposure type and sub service type come from the app account service, not from
	          // the address row. If this returns null, nothing is sent.
	          AccountsProto.Account.AppAccount.AppAccountService appAccountService= (AccountsProto.Account.AppAccount.AppAccountService) Accounts.getAppAccountServiceURI(iamAccount.getZaid(), appAccount.getZaaid()).GET();
	          if(appAccountService!= null)
	          {
	            AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccountService.getIsExposed());
	            // All gates must hold: the exposure type enables CRM push, push is enabled for
	            // this account, app account and sub service, there is no parent (getInt gives -1),
	            // the environment is production or developer account, and the app's config flag is
	            // "true". An unset flag defaults to "false", so an unconfigured app never pushes.
	            if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(iamAccount.getZaid(), appAccount.getZaaid(),  appAccountService.getSubServiceType()) && IAMUtil.getInt(appAccount.getParentZaaid()) == -1 && (appAccount.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||appAccount.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && "true".equals(AppConfiguration.getConfiguration(appAccount.getAppName(), "push.signup.data.to.crm.services", "false"))){
	              String serviceName= appAccount.getAppName();
	              // The pushed name can differ from the app name. An invalid result means the org
	              // belongs to a bundle and the push is skipped.
	              serviceName = getAppNameFromAppAccountForCRMPush(iamAccount.getZaid(), appAccount.getZaaid(),  appAccountService.getSubServiceType(), appAccount.getAppName());
	              if(IAMUtil.isValid(serviceName)) {	                  
	                // The org name argument is null, so only the phone is updated.
	                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(appAccount.getZaaid(), serviceName, null, appAccountAddresss.getPhone(), appAccount.getZuid(),getRemoteIpAddress(appAccount.getZaaid()));
	                String msg = "@@@@CRM PUSH : Phone number update data sent to ARM zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.FINE,msg);
	              }
	              else{	                 
	                 LOGGER.log(Level.FINE,getLogMessage("@@@@CRM PUSH : Skipped due to bundle type", "zaaid",appAccount.getZaaid(),"orgName",appAccount.getDisplayName(),"serviceName",serviceName));
	              }
	            }
	          }
	        }
	      }
	      catch (Exception e) {
	        LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating app account address phone no name to crm sales account zaaid : "+appAccount.getZaaid()+" orgName : "+appAccount.getDisplayName() +" serviceName : "+appAccount.getAppName(),e);
	      }
	  }
    /**
     * Service org variant of the phone push. The org type comes from the data object, unless the
     * URI carries an ORG_TYPE attribute.
     */
    public static void pushPhoneNumberToCRMServiceOrg(HandlerInfo handlerInfo){
        
        AccountsDataObject.IAMServiceOrg serviceOrg =null;
        String serviceName = null;
        try {
        	 Row row = handlerInfo.getRow();
        	 AccountsDataObject.IAMServiceOrgAddress serviceOrgAddresss = new AccountsDataObject.IAMServiceOrgAddress(row);
             AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
             Row appRow = adO.getRow(AccountsInternal.RESOURCE.SERVICEORG.sqlname(), row);
             serviceOrg = new AccountsDataObject.IAMServiceOrg(appRow);
             Integer orgType = adO.getIAMServiceOrgType().getOrgType();
             if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
             {
               try
               {
                 // If the attribute does not parse as an integer, the warning is logged and the
                 // data object's org type is kept.
                 orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
               }
               catch (Exception e) {
                 LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
               }
             }
             // The service name is resolved from the raw org type. The converted value below is
             // what the sub service lookup and the push check use.
             AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(orgType,false,false);
             serviceName = sot.getServiceName();
             int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
             if(isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO,serviceName))
             {
               if( handlerInfo.getOperationType() == Transferer.Method.PUT){
            	   AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress oldAddress=    (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress) handlerInfo.getOldMessage();
                 if(oldAddress != null && serviceOrgAddresss.getPhone().equals(oldAddress.getPhone()))
                 {
                    String msg = "@@@@CRM PUSH : Phone number not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                    LOGGER.log(Level.WARNING,msg);
                    return;
                 }
               }
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()).GET();
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.getIsExposed());
               // Unlike the app account variant, the flag can also come from the accounts-wide key
               // with the service name appended. For a service name S that key is
               // "push.signup.data.to.crm.services.for.S", and either source set to "true" is
               // enough.
               if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() || serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false")))){
            	   serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
            	   if(IAMUtil.isValid(serviceName)) {
	                AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName, null, serviceOrgAddresss.getPhone(),serviceOrg.getCreatedBy(),getRemoteIpAddress(serviceOrg.getZsoid()));
	                String msg = "@@@@CRM PUSH : Service org address phone no, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.FINE,msg);
            	   }
            	   else {
            		   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                       LOGGER.log(Level.FINE,msg);
            	   }
               }
             }
           }
           catch (Exception e) {
             LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org address phone no name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
           }
      
    }
    
    /**
     * Pushes a changed service org name. There is no operation type check here: the old message is
     * always compared. When the name is unchanged, only a warning is logged.
     */
    public static void pushOrgNameToCRMServiceOrg(HandlerInfo handlerInfo){
        
        AccountsDataObject.IAMServiceOrg serviceOrg =null;
        String serviceName = null;
        try {
        	 Row row = handlerInfo.getRow();
        	 serviceOrg = new AccountsDataObject.IAMServiceOrg(row);
             AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
             Integer orgType = adO.getIAMServiceOrgType().getOrgType();
             if(handlerInfo.getURI().hasAttribute("ORG_TYPE"))
             {
               try
               {
                 orgType = Integer.parseInt((String) handlerInfo.getURI().getAttribute("ORG_TYPE"));
               }
               catch (Exception e) {
                 LOGGER.log(Level.WARNING,"Exception while fetching sub serviceType for CRM update Push {0} : {1} ",new Object[]{serviceOrg.getZsoid(),e});
               }
             }
             // The conversion happens before the service lookup because the sub service URI
             // expects the converted type.
             int orgOrgType= ServiceOrgUtil.getconvertedOrgType(orgType);
             AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(orgType,false,false);
             serviceName = sot.getServiceName();
             if(!isServiceAllowedForCRMUseCase(AccountsConstants.CRMDataPushType.UPDATE_ORG_INFO,serviceName))
             {
               return;
             }
             AccountsInternalProto.ServiceOrgType.ServiceOrg sorg =  (AccountsInternalProto.ServiceOrgType.ServiceOrg) handlerInfo.getOldMessage();
             if(!(sorg.getOrgName().equals(serviceOrg.getOrgName())))
             {
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serOrgService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()).GET();
               // Exposure is read from the sub service here, while the phone variant reads it from
               // the service org row.
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
               if(com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||  serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false"))))
               {
            	   serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
            	   if(IAMUtil.isValid(serviceName)) {
	                 // The phone argument is null, so only the org name is updated.
	                 AuditProxy.getAuditAPI().sendOrgInfoUpdateNotification(serviceOrg.getZsoid(), serviceName ,serviceOrg.getOrgName(),  null , serviceOrg.getCreatedBy(),getRemoteIpAddress(serviceOrg.getZsoid()));
	                 String msg = "@@@@CRM PUSH : Service org name, data sent to ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                 LOGGER.log(Level.FINE,msg);
            	   }
            	   else {
            		   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                       LOGGER.log(Level.FINE,msg);
            	   }
               }
             }
             else {
	                String msg = "@@@@CRM PUSH : Org name not changed data push skipped zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
	                LOGGER.log(Level.WARNING,msg);
             }
           }
           catch (Exception e) {
             LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating service org name to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
           }
      
    }
    
    /**
     * Returns the client IP of the current request only if it is valid and not private. Otherwise
     * it logs at INFO and returns null, and callers pass that null straight into the notification.
     */
    public static String getRemoteIpAddress(String zaaidOrZsoid) {
    	if(IAMUtil.getCurrentRequest() != null) {
	    	String remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
	    	if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
	    		return remoteIP;
	    	}
	    	LOGGER.log(Level.INFO, "Current IP invalid or private for zaaid/zsoid {0} ip {1}", new Object[] {zaaidOrZsoid,remoteIP});
    	}
    	else {
    		LOGGER.log(Level.INFO, "Current request not found while creating zaaid/zsoid {0}", zaaidOrZsoid);
    	}
    	return null;
    }
    
    /**
     * Sends a service creation notification when a sub service row changes exposure. It fires only
     * on the transition from a push-disabled to a push-enabled exposure type. An update that
     * leaves an already-enabled type in place sends nothing, which avoids repeated creation
     * pushes.
     */
    public static void pushServiceOrgDataToCRM(HandlerInfo handlerInfo){
        
      AccountsDataObject.IAMServiceOrg serviceOrg =null;
      String serviceName = null;
      try {
        Row row = handlerInfo.getRow();
       AccountsDataObject.IAMServiceOrgSubService serOrgService =new AccountsDataObject.IAMServiceOrgSubService(row);
        AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
        serviceOrg = adO.getIAMServiceOrg();
        // The org type is used as stored, with no ORG_TYPE override and no conversion, unlike the
        // other service org methods.
        Integer orgOrgType = adO.getIAMServiceOrgType().getOrgType();
        // The service name comes from the sub service's own sub org type rather than from the org
        // type.
        AccountsConstants.OrgType sot=AccountsConstants.OrgType.valueOf(serOrgService.getSubOrgType(),false,false);
               serviceName = sot.getServiceName();
               AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService oldSubService = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService) handlerInfo.getOldMessage();
               AccountsConstants.OrgExposedTypes newExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serOrgService.getIsExposed());
               // The old message is read unconditionally. The old exposure type is what
               // distinguishes a newly exposed service from one that was already exposed.
               AccountsConstants.OrgExposedTypes oldExposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(oldSubService.getIsExposed());
               if(!com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(oldExposedType.getType()) && com.adventnet.iam.internal.Util.isCRMPushEnabledForOrg(newExposedType.getType()) && isCRMPushEnabled(orgOrgType,serviceOrg.getZsoid(),serOrgService.getSubOrgType()) && IAMUtil.getInt(serviceOrg.getParentZaaid()) == -1 && (serviceOrg.getEnvironment() == AccountsConstants.Environment.PRODUCTION.getasInt() ||  serviceOrg.getEnvironment() == AccountsConstants.Environment.DEVELOPERACCOUNT.getasInt()) && ("true".equals(AppConfiguration.getConfiguration(serviceName, "push.signup.data.to.crm.services", "false")) || "true".equals(AccountsConfiguration.getConfiguration("push.signup.data.to.crm.services.for."+serviceName,"false")))){
                serviceName = getServiceNameFromSorgForCRMPush(orgOrgType, serviceOrg.getZsoid(), serOrgService.getSubOrgType(), serviceName);
                if(IAMUtil.isValid(serviceName)) {
                 // Extra data is sent as an empty JSON object, and the first identifier argument
                 // is null because only a zsoid exists here.
                 AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,null,serviceName,serviceOrg.getOrgName(),serviceOrg.getZsoid(),serviceOrg.getCreatedBy(),(new JSONObject()),getRemoteIpAddress(serviceOrg.getZsoid()));
                 String msg = "@@@@CRM PUSH : Updating exposed type,Data sent ARM account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                 LOGGER.log(Level.FINE,msg);
                }
                else {
                   String msg = "@@@@CRM PUSH : Data push skipped due to bundle org zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName;
                   LOGGER.log(Level.FINE,msg);
            	  }
              }
      }
      catch (Exception e) {
        LOGGER.log(Level.WARNING, "@@@@CRM PUSH : Exception while updating exposed type to crm sales account zsoid : "+serviceOrg.getZsoid()+" orgName : "+serviceOrg.getOrgName() +" serviceName : "+serviceName,e);
      }
      
    }
    

}
