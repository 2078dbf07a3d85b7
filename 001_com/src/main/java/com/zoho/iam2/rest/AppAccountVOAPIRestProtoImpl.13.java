package com.zoho.iam2.rest;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.ZIDType;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

// REST-backed operations for app accounts: OIDC app lookup, SAML certificate regeneration,
// app account configuration and attributes, and invitation templates.
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException
	{
		if(IAMUtil.isValid(orgType, zaaid, zuid))
		{
			List<String> allOIDCApps = Util.appAccountVOAPI.getAllOIDCAppIDs(orgType,zaaid);
			if(allOIDCApps != null) {
				String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				List<String> oidcApps = new ArrayList<String>();
				for(String appId : allOIDCApps) {
					
					Criteria c1 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.IS_ENABLED,true);
	    			Criteria c2 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID,zuid).or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, ZIDType.GROUP.getOperationType());
	    			// Matches enabled SAML SP user entries for this app that are either the user's
	    			// own ZID or of group type. Group entries still need the membership check
	    			// below.
	    			SAMLSpUser[] samlUsers = (SAMLSpUser[]) RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(zaid, zaaid, appId).getQueryString().setCriteria(c1.and(c2)).build());
	    			if(samlUsers != null) {
		    			for(SAMLSpUser samlUser : samlUsers) {
		    				
		    				// Any non-group entry returned here matched on the user's ZID through
		    				// the criteria, so it grants access without further checks.
		    				if(samlUser.getZidType() != ZIDType.GROUP.getOperationType()) {
		    					oidcApps.add(appId);
		    					// Stops at the first match so each app ID is added at most once.
		    					break;
		    				}
		    				else {
		    					// A group entry counts only if the user belongs to that group.
		    					// Non-member groups are skipped and the loop goes on to the next
		    					// entry.
		    					if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(samlUser.getZid()), IAMUtil.getLong(zuid))) {
		    						oidcApps.add(appId);
		    						break;
		    					}
		    				}
		    			}
	    			}
				}
				
				// An empty result is reported as null, the same as invalid input or no OIDC apps,
				// so callers cannot tell these cases apart.
				if(oidcApps.size()>0) {
					return oidcApps;
				}
			}
		}
		return null;
	}	
	
	public boolean regenerateSAMLAppCertificate(String zaaid, String appid, String algorithm) throws IAMException
    {
        String zaid = AppAccountAPIRestProtoImpl.validateCurrentUser(zaaid);
        
        SAMLSpApp app = Util.appAccountAPI.getSamlApp(zaaid, appid);
        if(app == null) {
        	throw new IAMException(IAMErrorCode.SAML102);
        }
        
        SAMLSpApp.Builder samlAppBuildr = SAMLSpApp.newBuilder();
        
    	// The builder holds only what the certificate helper put into it. The PUT below sends just
    	// those fields for the existing app's ID.
    	if(SamlProviderUtil.generateAndAppendSpCertToBuilder(algorithm, samlAppBuildr)) {

    		RestProtoUtil.PUT(Accounts.getSAMLSpAppURI(zaid, zaaid, app.getAppId()), samlAppBuildr.build());
    		return true;
    	}
    	// If certificate generation fails, nothing is written and the caller gets false, not an
    	// exception.
    	return false;
    }
    
	public boolean setAppAccountConfiguration(int orgType, String zaaid , String configName , String configValue) throws IAMException
    {
        // Invalid input is logged and reported as false. Only reserved names and account status
        // problems throw.
        if(!IAMUtil.isValid(zaaid, configName, configValue)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}",new Object[]{zaaid,configName,configValue});
            return false;
        }
        
        // Internal service configuration names are rejected with AA127, so callers cannot
        // overwrite them through this API.
        if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
        	throw new IAMException(IAMErrorCode.AA127);
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        // Runs before the write so an account that fails the status check is never modified.
        validateAppAccountStatus(appAccount);
        
        AppAccountConfiguration appConfig =  AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
		try {
			
			// The URI is built from the account's ZOID, not from a ZAID derived from the zaaid.
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
			return true;
		}
		catch(Exception e) 
		{
			// Errors from the REST layer are swallowed and reported as false, unlike the
			// validation failures above.
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration",e);
			return false;
		}
    }
	
    public String getAppAccountConfiguration(int orgType, String zaaid , String configName) throws IAMException
    {
        // The converted org type is used only to reject unsupported types with AA115. The lookup
        // below uses the caller's orgType unchanged.
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(porgType == -1)
        {
            throw new IAMException(IAMErrorCode.AA115);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
		AppAccountConfiguration configuration = (AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		// A missing configuration returns null and does not throw.
		return configuration != null ? configuration.getConfigValue() : null;
    }
    

    public boolean deleteAppAccountConfiguration(int orgType, String zaaid , String configName) throws IAMException
    {
        if(!IAMUtil.isValid(zaaid, configName)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}",new Object[]{zaaid,configName});
            return false;
        }
        
        if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
        	throw new IAMException(IAMErrorCode.AA127);
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
		try {
			// The returned flag comes straight from the REST DELETE. Exceptions map to false.
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration",e);
			return false;
		}
    }

    public boolean setAppAccountAttribute(int orgType, String zaaid,String attributeKey,String attributeValue) throws IAMException
    {
        if(!IAMUtil.isValid(zaaid, attributeKey, attributeValue)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}",new Object[]{zaaid,attributeKey,attributeValue});
            return false;
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
        AccountAttribute attr =  AccountAttribute.newBuilder().setAttributeKey(attributeKey).setAttributeValue(attributeValue).build();
		try {
			
			// The attribute URI is keyed by attributeKey alone. Unlike configurations, orgType is
			// not part of it.
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute",e);
			return false;
		}
    }
    
    public boolean deleteAppAccountAttribute(int orgType, String zaaid,String attributeKey) throws IAMException
    {
        if(!IAMUtil.isValid(zaaid, attributeKey)) {
            LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}",new Object[]{zaaid,attributeKey});
            return false;
        }
        
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
        
        validateAppAccountStatus(appAccount);
        
		try {
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		}
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute",e);
			return false;
		}
    }

    public String getAppAccountAttribute(int orgType, String zaaid,String attributeKey) throws IAMException
    {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if(porgType == -1)
        {
            throw new IAMException(IAMErrorCode.AA115);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
		AccountAttribute attribute = (AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, zaaid, attributeKey));
		// A missing attribute returns null and does not throw.
		return attribute != null ? attribute.getAttributeValue() : null;
    }
    
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////// TEMPLATE //////////////////////////////
    //////////////////////////////////////////////////////////////////////
    
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
    {
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	try
    	{
    		// Template metadata comes from REST, while the template body is stored as a DFS file
    		// whose path is built from the same IDs.
    		AppAccountInvitationTemplate[] tpls = Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType).GETS();
    		
    		if(tpls == null) {
    			return null;
    		}
    		List<InvitationTemplate> list = new ArrayList<>();
    		for(AppAccountInvitationTemplate tpl : tpls) {
    		
    			String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, tpl.getTemplateId());
		        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
		        
		        // Templates whose DFS file is missing are left out of the list instead of failing
		        // the whole call.
		        if(templateArray != null) {
		        	list.add(new InvitationTemplate(tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject(), templateArray));
		        }
    		}
    		
    		// Any exception while reading returns null, so null means either no templates or a
    		// failure.
    		return list;
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid;
            LOGGER.log(Level.SEVERE, message,ex);
            return null;
        }
    }
    
    @Override
    public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException 
    {
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    	try {
	        byte[] templateArray = AccountsSetup.getInstance().getDFileBytes(filePath);
	        
	        // The file is checked first. Without it, null is returned and no REST call is made.
	        if(templateArray == null) {
	        	return null;
	        }
	        AppAccountInvitationTemplate tpl = Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID).GET();
	        
	        return new InvitationTemplate(templateID, tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject(), templateArray);
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            return null;
        }
    }
    
    
    public long addOrUpdateInvitationTemplate(int orgType, String zaaid, InvitationTemplate obj) throws IAMException
    {
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	
    	// Stays -1 in the error log when the failure happens before an ID is known.
    	long templateID = -1;
    	try
    	{
    		
    		// A positive ID means update. Zero or a negative ID creates a new template with a
    		// generated ID.
    		if(obj.getTemplateID()>0) {
    			
    			Message tpl = RestProtoUtil.GET(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()));
    			if(tpl == null) {
    				throw new IAMException(IAMErrorCode.TPL002);
    			}
    			templateID = ((AppAccountInvitationTemplate)tpl).getTemplateId();
    			
    			// On update, a null file leaves the stored template body untouched. Only the
    			// metadata is replaced.
    			if(obj.getFile() != null) {
    				String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    				
    		        // The file is written before the metadata. A failed write throws TPL001, and
    		        // the metadata PUT never happens.
    		        if(!AccountsSetup.getInstance().addDFile(filePath, obj.getFile()))
    		        {
    		            throw new IAMException(IAMErrorCode.TPL001);
    		        }
    			}
    			
    			RestProtoUtil.PUT(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID())
    					,AppAccountInvitationTemplate.newBuilder()
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
    					.setSenderEmailId(IAMUtil.isValidEmailId(obj.getSenderEmail())?obj.getSenderEmail():null)
    					.setReplyToEmailId(IAMUtil.isValidEmailId(obj.getReplyToEmail())?obj.getReplyToEmail():null)
						.build());

    			return obj.getTemplateID();
    		}
    		templateID = UniqueIDGenerator.getNextLongID();
    		
    		String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
	        // On create, the file must be written successfully before the metadata record is
	        // posted.
	        if(!AccountsSetup.getInstance().addDFile(filePath, obj.getFile()))
	        {
	            throw new IAMException(IAMErrorCode.TPL001);
	        }
			RestProtoUtil.POST(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType), AppAccountInvitationTemplate.newBuilder()
					.setTemplateId(templateID)
					.setTemplateName(obj.getTemplateName())
					.setEmailSubject(obj.getEmailSubject())
					.setSenderEmailId(obj.getSenderEmail())
					.setReplyToEmailId(obj.getReplyToEmail())
					.build());
	        return templateID;	        
    	}
    	catch(IAMException e) {
    		// Rethrown as is so TPL001 and TPL002 reach the caller, instead of being turned into
    		// the generic Z101 below.
    		throw e;
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            throw new IAMException(IAMErrorCode.Z101);
        }
    }
    
    public boolean deleteInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException 
    {
    	String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
    	String filePath = com.zoho.accounts.internal.util.Util.constructAppAccTemplateDFSFilePath(orgType, zaid, zaaid, templateID);
    	try {
    		// The metadata is deleted only after the file has been permanently deleted. If the
    		// file deletion fails, the method returns false and the metadata stays.
    		if(AccountsSetup.getInstance().deleteDFilePermanently(filePath)) {
    			return RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID));
    		}
    		else {
	            return false;
    		}
    	}
    	catch (Exception ex)
        {
            String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
            LOGGER.log(Level.SEVERE, message,ex);
            return false;
        }
    }

}
