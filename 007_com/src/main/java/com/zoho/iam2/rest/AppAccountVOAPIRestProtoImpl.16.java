package com.zoho.iam2.rest;

import static com.adventnet.iam.IAMException.IAMErrorCode.AA103;
import static com.adventnet.iam.IAMException.IAMErrorCode.AA115;
import static com.adventnet.iam.IAMException.IAMErrorCode.TPL001;
import static com.adventnet.iam.IAMException.IAMErrorCode.TPL002;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z101;
import static com.adventnet.iam.IAMException.IAMErrorCode.Z103;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountAttributeURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.ZidTypes;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountInvitationTemplate;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Account attributes, invitation templates and SAML service provider data are read and written
 * through remote resource calls keyed by the zaid derived from the zaaid.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI 
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());


	/**
	 * Method to setAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @param String attributeValue
	 * @return boolean
	 * @throws IAMException
	 */
	public boolean setAppAccountAttribute(int serviceType, String zaaid, String attributeKey, String attributeValue) throws IAMException 
	{
		// Any null or invalid argument returns false with a warning instead of throwing.
		if (!IAMUtil.isValid(zaaid,attributeKey,attributeValue)) 
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}", new Object[] {zaaid,attributeKey,attributeValue});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(serviceType, IAMUtil.getLong(zaaid));
		// The status check runs before any write. Anything it throws propagates, because it sits
		// outside the try.
		validateAppAccountStatus(appAccount);

		//Set value
		AccountAttribute attr = AccountAttribute.newBuilder()
				.setAttributeKey(attributeKey)
				.setAttributeValue(attributeValue)
				.build();
		try 
		{
			// Every failure of the write is logged and reported as false, so callers only see
			// success or failure.
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		} 
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute", e);
			return false;
		}
	}

	/**
	 * Method to deleteAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @return boolean
	 * @throws IAMException
	 */
	public boolean deleteAppAccountAttribute(int serviceType, String zaaid, String attributeKey) throws IAMException 
	{
		if(!IAMUtil.isValid(zaaid,attributeKey)) 
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}", new Object[] {zaaid,attributeKey});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(serviceType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);

		try 
		{
			// The result of the DELETE is passed through as is. Exceptions become false.
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		} 
		catch(Exception e) 
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute", e);
			return false;
		}
	}

	/**
	 * Method to getAppAccountAttribute
	 * @param int serviceType
	 * @param String zaaid
	 * @param String attributeKey
	 * @return String
	 * @throws IAMException
	 */
	public String getAppAccountAttribute(int serviceType, String zaaid, String attributeKey) throws IAMException 
	{
		// A serviceType with no converted org type is rejected with AA115. The result is not used
		// further; the read goes by the zaid derived from zaaid.
		int porgType = ServiceOrgUtil.getconvertedOrgType(serviceType, true);
		if(porgType == -1) 
		{
			throw new IAMException(AA115);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid))
			throw new IAMException(AA103);

		AccountAttribute attribute = (AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, zaaid, attributeKey));
		// A missing attribute gives null rather than an exception.
		return attribute != null ? attribute.getAttributeValue() : null;
	}

	/**
	 * Method to getAppAccountAttributes
	 * @param int serviceType
	 * @param String zaaid
	 * @return Map<String, String>
	 * @throws IAMException
	 */
	@Override
	public Map<String, String> getAppAccountAttributes(int serviceType, String zaaid) throws IAMException 
	{
		// -1 marks an invalid service type, and it is rejected here with Z103.
		if(serviceType == -1 || !IAMUtil.isValid(zaaid))
			throw new IAMException(Z103);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid))
			throw new IAMException(AA103);

		Map<String, String> accountAttributeMap = new HashMap<String, String>();
		AccountAttributeURI attributeURI = Accounts.getAccountAttributeURI(zaid, zaaid);
		// Attributes arrive in pages. A ResourceException on any page aborts the whole read,
		// keeping its error code.
		while(attributeURI.hasNext())
		{
			try 
			{
				AccountAttribute[] attributes = attributeURI.next();
				if(IAMUtil.isValidArray(attributes)) 
				{
					for(AccountAttribute attribute : attributes) 
					{
						accountAttributeMap.put(attribute.getAttributeKey(), attribute.getAttributeValue());
					}
				}
			}
			catch(ResourceException e) 
			{
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
			}
		}
		// Returns null, not an empty map, when the account has no attributes.
		return !accountAttributeMap.isEmpty() ? accountAttributeMap : null;
	}
	
	
	
	
	@Override
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try
		{
			AppAccountInvitationTemplate[] tpls =  Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType).GETS();	
			// Null means nothing was returned. An empty array gives an empty list instead.
			if (tpls == null)
				return null;
			List<InvitationTemplate> list = new ArrayList<InvitationTemplate>();
			for (AppAccountInvitationTemplate tpl : tpls)
			{
				// Each template's body is read from a file path built from orgType, zaaid and the
				// template ID, one lookup per template.
				String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid, tpl.getTemplateId());
				list.add(AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject()));
			}
			return list;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid;
			LOGGER.log(Level.SEVERE,message,e);
			return null;
		}
	}

	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// IDs of zero or less return null without any remote call.
		if (templateID > 0)
		{
			String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid,templateID);
			try
			{
				AppAccountInvitationTemplate tpl =  Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID).GET();	
				if (tpl == null)
					return null;
				return AppModelUtil.getInvitationTemplate(filePath, tpl.getTemplateId(), tpl.getTemplateName(), tpl.getSenderEmailId(), tpl.getReplyToEmailId(), tpl.getEmailSubject());
			}
			catch(Exception e)
			{
				String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
				LOGGER.log(Level.SEVERE,message,e);
				return null;
			}
		}
		return null;
	}

	public long addOrUpdateInvitationTemplate(int orgType, String zaaid, InvitationTemplate obj)
			throws IAMException
	{
		// This stays -1 in the log message if the failure happens before an ID is known.
		long templateID=-1;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		try
		{
			// A positive template ID means update and anything else means add. The ID on obj, not
			// a new one, decides which record is touched.
			if (obj.getTemplateID()>0)
			{
				Message tpl =  RestProtoUtil.GET(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()));
				if (tpl == null)
					throw new IAMException(TPL002);
				templateID = ((AppAccountInvitationTemplate)tpl).getTemplateId();

				// update
				AppModelUtil.validateTemplate(obj,false);
				// The body is stored only when it is supplied, so an update without a body keeps
				// the stored file.
				if( obj.getBody()!= null && !AppModelUtil.sanitaizeTemplateAndStore(orgType,zaaid,templateID,obj))
					throw new IAMException(TPL001);

				boolean updateTemplate = false;

				AppAccountInvitationTemplate.Builder builder = AppAccountInvitationTemplate.newBuilder();
				if(obj.getTemplateName() != null) 
				{
					updateTemplate = true;
					builder.setTemplateName(obj.getTemplateName());
				}
				if(obj.getEmailSubject() != null) 
				{
					updateTemplate = true;
					builder.setEmailSubject(obj.getEmailSubject());
				}
				if(obj.getSenderEmail() != null) 
				{
					updateTemplate = true;
					builder.setSenderEmailId(obj.getSenderEmail());
				}
					
				if(obj.getReplyToEmail() != null) 
				{
					updateTemplate = true;
					builder.setReplyToEmailId(obj.getReplyToEmail());
				}

				// The metadata PUT is sent only if at least one field is non-null, so a body-only
				// update makes no PUT.
				if(updateTemplate) 
				{
					RestProtoUtil.PUT(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, obj.getTemplateID()), builder.build());
				}
				return obj.getTemplateID();
			}
			else
			{
				// add
				templateID = UniqueIDGenerator.getNextLongID();
				AppModelUtil.validateTemplate(obj,true);
				// The body is stored before the record is posted. A failed store stops the add
				// with TPL001, and no record is created.
				if (!AppModelUtil.sanitaizeTemplateAndStore(orgType, zaaid, templateID, obj))
					throw new IAMException(TPL001);
				RestProtoUtil.POST(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType), AppAccountInvitationTemplate.newBuilder()
						.setTemplateId(templateID)
						.setTemplateName(obj.getTemplateName())
						.setEmailSubject(obj.getEmailSubject())
						.setSenderEmailId(obj.getSenderEmail())
						.setReplyToEmailId(obj.getReplyToEmail())
						.build());
				return templateID;
			}
		}
		catch(IAMException e1)
		{
			// IAMExceptions are rethrown as-is so that TPL001, TPL002 and validation codes are not
			// turned into Z101 below.
			throw e1;
		}
		catch(Exception e)
		{
			String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
			LOGGER.log(Level.SEVERE,message,e);
			throw new IAMException(Z101);
		}
	}

	public boolean deleteInvitationTemplate(int orgType, String zaaid, long templateID)
			throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (templateID > 0)
		{
			String filePath = AppModelUtil.constructInvitationTemplateDFSFilePath(orgType, zaaid,templateID);
			try
			{
				// The stored folder is removed first. The record is deleted only if that
				// succeeded; otherwise false is returned and the record stays.
				if (AccountsSetup.getInstance().deleteDFolderPermanently(filePath))
					return RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, orgType, templateID));
				return false;
			}
			catch(Exception e)
			{
				String message = "!!!Exception while fetching invitation template from DFS orgType  : "+orgType+" , zaaid : "+zaaid+", templateID : "+templateID;
				LOGGER.log(Level.SEVERE,message,e);
				return false;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Method to getAllServiceProviderApps
	 * @param orgType
	 * @param zaaid - app account id
	 * @return List<ServiceProviderApp> - list of service provider apps
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException 
	{
		// -1 is the invalid orgType marker. Bad input gives Z233, an underivable zaid gives AA103,
		// and no apps gives null.
		if(orgType == -1 || !IAMUtil.isValid(zaaid)) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpApp[] spApps = (SAMLSpApp[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppURI(zaid, zaaid));
			if(spApps != null && spApps.length > 0) 
			{
				List<ServiceProviderApp> spAppList = new ArrayList<ServiceProviderApp>(spApps.length);
				for(SAMLSpApp spApp : spApps) 
				{
					spAppList.add(ProtoToZliteUtil.toServiceProviderApp(orgType, zaid, zaaid, spApp));
				}
				return spAppList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}
	
	/**
	 * 
	 * @param orgType
	 * @param zaaid
	 * @param spAppIds - AppIds that are to be fetched
	 * @return List<ServiceProviderApp> - list of service provider apps
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid, List<String> spAppIds) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid) || spAppIds == null || spAppIds.isEmpty()) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			// The IN criteria restricts the fetch to the given IDs. IDs with no app are simply
			// absent, so the result may be shorter than spAppIds.
			SAMLSpApp[] spApps = (SAMLSpApp[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppURI(zaid, zaaid).getQueryString()
					.setCriteria(
							new Criteria(RESOURCE.SAMLSPAPP.APP_ID, Comparator.IN, spAppIds.toArray())
					).build());
			if(spApps != null && spApps.length > 0) 
			{
				List<ServiceProviderApp> spAppList = new ArrayList<ServiceProviderApp>(spApps.length);
				for(SAMLSpApp spApp : spApps) 
				{
					spAppList.add(ProtoToZliteUtil.toServiceProviderApp(orgType, zaid, zaaid, spApp));
				}
				return spAppList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}

	/**
	 * Method to getSAMLServiceProvider
	 * @param orgType
	 * @param zaaid - app account id
	 * @param appid - service provider id
	 * @return SAMLServiceProvider 
	 * @throws IAMException
	 */
	@Override
	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			// Both sub-resources are fetched in the same call so the converter receives the app
			// info and redirect URLs.
			SAMLSpApp spApp = (SAMLSpApp) RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid, zaaid, appid)
					.addSubResource(RESOURCE.SAMLSPAPPINFO.table())
					.addSubResource(RESOURCE.SPAPPREDIRECTURL.table()));
			return ProtoToZliteUtil.toSAMLServiceProvider(orgType, zaid, zaaid, spApp);
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
	}
	
	/**
	 * Method to getSAMLServiceProvider
	 * @param orgType
	 * @param zaaid - app account id
	 * @param appid - service provider id
	 * @return SAMLServiceProvider 
	 * with IdpPrivateKey as NULL
	 * @throws IAMException
	 */
	public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException {
		SAMLServiceProvider samlSP = _getSAMLServiceProvider(orgType, zaaid, appid);
		if(samlSP != null) {
			// This public variant clears the IdP private key. Use _getSAMLServiceProvider only
			// where the key itself is needed.
			samlSP.setIDPPrivateKeyAsNull();
		}
		return samlSP;
	}
	/**
	 * Method to getServiceProviderUsersIterator
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return Iterator<ServiceProviderUser>
	 * @throws IAMException
	 */
	public Iterator<ServiceProviderUser> getServiceProviderUsersIterator(int orgType, String zaaid, String appid) throws IAMException {
		// Always throws. Callers must page with getServiceProviderUsers instead.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	/**
	 * Method to list Service Provider Users
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @param startIndex
	 * @param limit
	 * @return List<ServiceProviderUser>
	 * @throws IAMException
	 */
	public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int startIndex , int limit) throws IAMException 
	{
		// Paging bounds are checked first. startIndex must be at least 0, and limit must be
		// between 1 and the iterator threshold, e.g. limit 0 gives U122.
		if(startIndex < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			throw new IAMException(IAMErrorCode.U122);
		if(orgType == -1 || !IAMUtil.isValid(zaaid,appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpUser[] spUsers = (SAMLSpUser[]) RestProtoUtil.getAllMessages(Accounts.getSAMLSpUserURI(zaid, zaaid, appid), startIndex, limit);
			if(spUsers != null && spUsers.length > 0) 
			{
				List<ServiceProviderUser> spUserList = new ArrayList<ServiceProviderUser>(spUsers.length);
				for(SAMLSpUser spUser : spUsers) 
				{
					spUserList.add(ProtoToZliteUtil.toServiceProviderUser(spUser));
				}
				return spUserList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}

	/**
	 * Method to getServiceProviderAttributes
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return List<ServiceProviderAttribute>
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpAppAttribute[] samlAppAttributes = (SAMLSpAppAttribute[]) RestProtoUtil.GETS(Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid));
			if(samlAppAttributes != null && samlAppAttributes.length > 0) 
			{
				List<ServiceProviderAttribute> attrList = new ArrayList<ServiceProviderAttribute>(samlAppAttributes.length);
				for(SAMLSpAppAttribute spAttr : samlAppAttributes) 
				{
					attrList.add(ProtoToZliteUtil.toServiceProviderAttribute(spAttr));
				}
				return attrList;
			}
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
		return null;
	}
	

	/**
	 *  Method to get all Service Provider Apps belonging to a given user
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @return List<ServiceProviderApp>
	 * @throws IAMException
	 */
	@Override
	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException 
	{
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if(user == null) 
			throw new IAMException(IAMErrorCode.U101);
		List<ServiceProviderApp> allSpApps = Util.appAccountVOAPI.getAllServiceProviderApps(orgType, zaaid);
		if(allSpApps != null && !allSpApps.isEmpty()) 
		{
			List<ServiceProviderApp> spApps = new ArrayList<>();
			for(ServiceProviderApp spApp : allSpApps) 
			{
				// Disabled apps are skipped before any user rows are fetched for them.
				if(!spApp.isEnabled()) 
				{
					//discount the service provider which has been disabled
					continue;
				}
				boolean isEnabled = false;
				// This fetches this user's own rows plus every GROUP row of the app. The group
				// rows are narrowed by membership in the loop below.
				Criteria criteria = new Criteria(RESOURCE.SAMLSPUSER.ZID, zuid)
						.or(RESOURCE.SAMLSPUSER.ZID_TYPE, ZidTypes.GROUP.getType());
				SAMLSpUser[] spUserArr = (SAMLSpUser[]) RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(spApp.getZaid(), zaaid, spApp.getAppId()).getQueryString().setCriteria(criteria).build());
				if(spUserArr != null) 
				{
					AccountMember serviceOrgMember = null;
					// Computed once per app, before the loop, and applied to every USER-type row.
					// The member lookup runs only when the user's zaid differs from the app's
					// zaid, because || short-circuits. An outside user counts only when the
					// member's user type equals 4.
					boolean isValidUser = user.getZaid().equals(spApp.getZaid()) || ((serviceOrgMember = getExternalMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(user.getZuid()))) != null && 4 == serviceOrgMember.getUserType());
					for(SAMLSpUser spUser : spUserArr) 
					{
						// && binds tighter than ||. A USER row therefore matches only together
						// with isValidUser, and a GROUP row matches only if zuid is a member of
						// that group.
						if(ZidTypes.USER.getType() == spUser.getZidType() && isValidUser || 
								(ZidTypes.GROUP.getType() == spUser.getZidType() && 
								Util.GROUPAPI.isGroupMember(IAMUtil.getLong(spUser.getZid()), IAMUtil.getLong(zuid))))
						{
							// The app is kept only if at least one row matches and no matching row
							// is disabled. The first disabled match breaks out with false, so
							// later enabled rows cannot override it.
							isEnabled = spUser.getIsEnabled();
							if(isEnabled == false) 
							{
								break;
							}
						}
					}
				}
				// If no row matched, or the fetch returned null, isEnabled stays false and the app
				// is left out.
				if(isEnabled) 
				{
					spApps.add(spApp);
				}
			}
			if(spApps.size() > 0) 
			{
				return spApps;
			}
		}
		// Returns null, not an empty list, when the account has no apps or none pass the checks.
		return null;
	}

	/**
	 * Method to get Logo of Service Provider
	 * @param orgType
	 * @param zaaid
	 * @param appid
	 * @return ServiceProviderLogo
	 * @throws IAMException
	 */
	@Override
	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException 
	{
		if(orgType == -1 || !IAMUtil.isValid(zaaid, appid)) 
			throw new IAMException(IAMErrorCode.Z233);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid)) 
		{
			SAMLSpAppLogo spLogo = (SAMLSpAppLogo) RestProtoUtil.GET(Accounts.getSAMLSpAppLogoURI(zaid, zaaid, appid));
			return ProtoToZliteUtil.toServiceProviderLogo(appid, spLogo);
		}
		else 
			throw new IAMException(IAMErrorCode.AA103);
	}

}
