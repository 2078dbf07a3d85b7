package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderUser;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.SAMLSpAppAttributeURI;
import com.zoho.accounts.Accounts.SAMLSpUserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.ZidTypes;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountVOAPIRestProtoImpl 
								extends 
										Cacheable
									implements
									    AppAccountVOInternalAPI
{
	
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	/*SAML UTIL FUNCTIONS*/
	
	@Override
	public boolean regenerateSAMLAppCertificate( String zaaid , String appid, String keyAlgorithm ) throws IAMException 
	{
		// orgType is derived from the zaaid rather than passed by the caller.
		return regenerateSAMLSPCertificate(SamlProviderUtil.getOrgTypeFromZAAID( zaaid ), zaaid, appid, keyAlgorithm);
	}

	public boolean regenerateSAMLSPCertificate( int orgType , String zaaid , String appid, String keyAlgorithm ) throws IAMException  //No I18N
	{
		if( !IAMUtil.isValid( keyAlgorithm ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		SAMLServiceProvider samlSP = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if( samlSP == null ){
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}
		// The flag, false when unset, picks where the new certificate is written: true sends it to
		// the SAMLSpAppInfo resource, false to the SAMLSpApp resource. Only the builder for the
		// chosen resource is passed; the other is null.
		Boolean isSamlAppInfo = (Boolean)AccountsConfiguration.getConfigurationTyped("enable.spnewflow.update", false);
		if( isSamlAppInfo == true )
		{
			SAMLSpAppInfo.Builder appInfoBuilder = SAMLSpAppInfo.newBuilder();
			if( SamlProviderUtil.generateAndAppendSpCertToBuilder(keyAlgorithm, null, appInfoBuilder) ){
				RestProtoUtil.PUT( Accounts.getSAMLSpAppInfoURI(samlSP.getZaid(), zaaid, appid), appInfoBuilder.build() );
				return true;
			}
		}
		else
		{
			SAMLSpApp.Builder samlAppBuildr = SAMLSpApp.newBuilder();
			if( SamlProviderUtil.generateAndAppendSpCertToBuilder(keyAlgorithm, samlAppBuildr, null ) ){
				RestProtoUtil.PUT( Accounts.getSAMLSpAppURI(samlSP.getZaid(), zaaid, appid), samlAppBuildr.build() );
				return true;
			}
		}
		return false;
	}
	
	/*SERVICE PROVIDER UTIL FUNCTIONS*/
	
	public String addSAMLServiceProvider( int orgType, String zaaid, SAMLServiceProvider spAppInfo , List<ServiceProviderAppURL> spAppUrls, List<ServiceProviderAttribute> attributes ) throws IAMException  //No I18N
	{
		// An orgType of -1 is rejected. At least one app URL is required.
		if( orgType ==  -1 || !IAMUtil.isValid(zaaid) || spAppInfo == null || spAppUrls == null || spAppUrls.isEmpty() ){		
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		if( !IAMUtil.isValid( spAppInfo.getAppName() , spAppInfo.getAlgorithm() ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		if( !IAMUtil.isValid( spAppInfo.getSPIssuer() ) )
		{
			throw new IAMException(IAMException.IAMErrorCode.SAML113);
		}
		// A sign-in URL is mandatory only when getIDPInitiated() is 0.
		if( spAppInfo.getIDPInitiated() == 0 ){
			if( !IAMUtil.isValid( spAppInfo.getSignInURL() ) ){
				throw new IAMException(IAMException.IAMErrorCode.SAML101);
			}
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		SAMLSpApp.Builder samlAppbuildr = ProtoToZliteUtil.toSAMLServiceProviderBuilder( spAppInfo );
		boolean isValid = false;
		URI spAppURI = Accounts.getSAMLSpAppURI( zaid, zaaid );
		if( samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo() != null )
		{
			// Marks the request because the SAML info travels embedded in the app body being
			// posted.
			spAppURI.addAttribute("X_IGNORE_SAMLINFO_UPDATE", "true");
			SAMLSpAppInfo.Builder appInfoBuilder = samlAppbuildr.getSAMLSpAppInfo().toBuilder();
			isValid = SamlProviderUtil.generateAndAppendSpCertToBuilder( spAppInfo.getAlgorithm(), samlAppbuildr, appInfoBuilder );
			samlAppbuildr.setSAMLSpAppInfo(appInfoBuilder.build());
		}
		else{
			isValid = SamlProviderUtil.generateAndAppendSpCertToBuilder( spAppInfo.getAlgorithm(), samlAppbuildr, null );
		}
		if( isValid )
		{
			// A new app has no existing default, so the default flag is always true here.
			List<SPAppRedirectURL> spRedirectUrls = ProtoToZliteUtil.toServiceProviderURLsList(spAppUrls, samlAppbuildr, true);
			if( spRedirectUrls != null && !spRedirectUrls.isEmpty() ){
				spAppURI.addAttribute("X_IGNORE_REDIRECTURL_UPDATE", "true");
				samlAppbuildr.addAllSPAppRedirectURL(spRedirectUrls);
			}
			List<SAMLSpAppAttribute> samlAttributes = ProtoToZliteUtil.toServiceProviderAttributeList(attributes);
			if( samlAttributes != null && !samlAttributes.isEmpty() ){
				samlAppbuildr.addAllSAMLSpAppAttribute(samlAttributes);
			}
			return RestProtoUtil.POST( spAppURI , samlAppbuildr.build() ).getResourceInstance();
		}
		// Returns null without posting anything when certificate generation fails.
		return null;
	}
	
	public boolean updateSAMLServiceProvider( int orgType, String zaaid, String appid , SAMLServiceProvider samlSP , List<ServiceProviderAppURL> updateAppUrls, List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes, List<String> deleteAttributeNames ) throws IAMException  //No I18N
	{
		SAMLServiceProvider appInfo = Util.appAccountVOAPI._getSAMLServiceProvider( orgType , zaaid, appid );
		if( appInfo == null ){
			throw new IAMException(IAMException.IAMErrorCode.SAML102);
		}
		String zaid = appInfo.getZaid();
		boolean isValid = false;
		SAMLSpApp.Builder samlAppbuildr = null;
		if( samlSP != null )
		{
			// On update, a sign-in URL is required only when getIDPInitiated() is 0 and neither
			// the stored app nor the incoming values have one.
			if( samlSP.getIDPInitiated() == 0 
					&& !IAMUtil.isValid( appInfo.getSignInURL() ) 
						&& !IAMUtil.isValid( samlSP.getSignInURL() ) )
			{
				throw new IAMException(IAMException.IAMErrorCode.SAML101);
			}
			samlAppbuildr = ProtoToZliteUtil.toSAMLServiceProviderBuilder(samlSP);
		}
		boolean setDefaultURL = false;
		ServiceProviderAppURL spDefaultUrl =  appInfo.getDefaultServiceProviderAppURL();
		String existingDefaultUrlId = spDefaultUrl != null ? spDefaultUrl.getURLId() : null;
		if( deleteAppUrlIds != null && !deleteAppUrlIds.isEmpty() ){
			// Deletions run before updates, so an id that is both deleted and resent ends up
			// re-added as a new URL when it no longer has an id.
			isValid = RestProtoUtil.DELETE( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid ).getQueryString().setCriteria(new Criteria( Accounts.RESOURCE.SPAPPREDIRECTURL.APP_URL_ID, Criteria.Comparator.IN, deleteAppUrlIds )).build() );
			// True when there is no current default or the current default is among the deleted
			// ids. It is computed before the update list is converted, because the conversion
			// takes it as an argument.
			setDefaultURL = !IAMUtil.isValid(existingDefaultUrlId) || deleteAppUrlIds.contains(existingDefaultUrlId);
		}
		URI spAppURI = Accounts.getSAMLSpAppURI( zaid, zaaid, appid );
		if( updateAppUrls != null && !updateAppUrls.isEmpty() )
		{
			samlAppbuildr = samlAppbuildr != null ? samlAppbuildr : SAMLSpApp.newBuilder();
			List<SPAppRedirectURL> spRedirectUrls = ProtoToZliteUtil.toServiceProviderURLsList(updateAppUrls, samlAppbuildr, setDefaultURL);
			if( spRedirectUrls != null && !spRedirectUrls.isEmpty() )
			{
				spAppURI.addAttribute("X_IGNORE_REDIRECTURL_UPDATE", "true");
				List<SPAppRedirectURL> addUrls = new ArrayList<SPAppRedirectURL>(spRedirectUrls.size());
				for( SPAppRedirectURL redirectUrl : spRedirectUrls )
				{
					// Keeps a single default URL. When the default is not being reset and an
					// incoming URL is marked default but matches the current default by neither id
					// nor redirect URL, the current default is set to non-default first.
					if ( (!setDefaultURL 
							&& redirectUrl.getIsDefault()
								&& !( existingDefaultUrlId.equals(redirectUrl.getAppUrlId()) 
										|| spDefaultUrl.getRedirectURL().equals(redirectUrl.getRedirectUrl())) ) )
					{
						RestProtoUtil.PUT( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid, existingDefaultUrlId ), SPAppRedirectURL.newBuilder().setIsDefault(false).build() );
					}
					if( IAMUtil.isValid( redirectUrl.getAppUrlId() ) )
					{
						RestProtoUtil.PUT( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid, redirectUrl.getAppUrlId() ), redirectUrl );
					}
					else{
						addUrls.add(redirectUrl);
					}
				}
				if( !addUrls.isEmpty() )
				{
					RestProtoUtil.POST( Accounts.getSPAppRedirectURLURI( zaid, zaaid, appid ), addUrls.toArray( new SPAppRedirectURL[ addUrls.size() ] ) );
				}
			}
			isValid = true;
		}
		if( samlAppbuildr != null ){
			if( samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo() != null )
			{
				spAppURI.addAttribute("X_IGNORE_SAMLINFO_UPDATE", "true");
				// SAML info goes to its own resource and is then cleared, so the app PUT below
				// does not carry it again. The header added above marks this for the app request.
				RestProtoUtil.PUT( Accounts.getSAMLSpAppInfoURI(zaid, zaaid, appid), samlAppbuildr.getSAMLSpAppInfo() );
				samlAppbuildr.clearSAMLSpAppInfo();
			}
			// Also runs when only redirect URLs were given, since a fresh builder is created for
			// them.
			RestProtoUtil.PUT( spAppURI , samlAppbuildr.build() );
			isValid = true;
		}
		if( deleteAttributeNames != null && !deleteAttributeNames.isEmpty() )
		{
			List<String> attrNameApls = new ArrayList<String>(deleteAttributeNames.size());
			for (String attrName : deleteAttributeNames) {
				if( IAMUtil.isValid(attrName) ){
					// Blank names are skipped. If every name is blank, no DELETE is sent.
					attrNameApls.add( AccountsUtil.computeAutoPermaLink(attrName) );
				}
			}
			if( !attrNameApls.isEmpty() )
			{
				SAMLSpAppAttributeURI spAttrUri = Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPPATTRIBUTE.ATTRIBUTE_NAME_APL, Criteria.Comparator.IN, attrNameApls)).build();
				 isValid = RestProtoUtil.DELETE( spAttrUri );
			}
		}
		if( updateAttributes != null && !updateAttributes.isEmpty() )
		{
			List<SAMLSpAppAttribute> samlAttributes = ProtoToZliteUtil.toServiceProviderAttributeList(updateAttributes);
			if( samlAttributes != null && !samlAttributes.isEmpty() )
			{
				for (SAMLSpAppAttribute appAttr : samlAttributes) {
					// Attributes are keyed by the auto perma link of their name. Deletes above use
					// the same key and run first, so a name in both lists ends up present.
					RestProtoUtil.POSTonPUT( Accounts.getSAMLSpAppAttributeURI(zaid, zaaid, appid, AccountsUtil.computeAutoPermaLink(appAttr.getAttributeName())) , appAttr );	
				}
				isValid = true;
			}
		}
		// Each step overwrites isValid, so the result reflects the last step that ran, not all of
		// them. For example, a DELETE of attributes returning false is replaced by true if
		// attribute updates follow.
		return isValid ;
	}

	public boolean deleteServiceProviderApp( int orgType, String zaaid, String appid ) throws IAMException //No I18N
	{
		if( orgType ==  -1 || !IAMUtil.isValid( zaaid , appid ) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE( Accounts.getSAMLSpAppURI( zaid, zaaid, appid ) );
	}
	
	public boolean deleteServiceProviderLogo( int orgType, String zaaid, String appId ) throws IAMException  //No I18N
	{
		if( orgType ==  -1 || !IAMUtil.isValid( zaaid , appId ) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		try
		{
			// The logo is located by orgType, appId, the SAMLORG type and the zaid.
			return SavePhoto.deleteFile( new PhotoUtil.PhotoRequestInfo( orgType , appId, PhotoUtil.Type.SAMLORG, null, zaid ) );
		}
		catch( ResourceException ex )
		{
			LOGGER.log(Level.WARNING, "Exception while deliting saml app logo {0}, exception {1}", new Object[]{appId, ex});
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		// Reached only if throwIAMException returns without throwing.
		throw new IAMException(IAMException.IAMErrorCode.AA103);
	}
	
	public boolean addUsersToServiceProviderApp( int orgType, String zaaid, String appid, List<ServiceProviderUser> spUsers ) throws IAMException  //No I18N
	{	
		try
		{
			// The batch must be non-empty and no larger than the iterator threshold.
			if( spUsers == null || spUsers.isEmpty() || spUsers.size() > IAMUtil.getIteratorThreshold() ){
				throw new IAMException( IAMException.IAMErrorCode.U122 );
			}
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if( !IAMUtil.isValid(zaid) ){
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			List<SAMLSpUser> samlUsersList = new ArrayList<SAMLSpUser>(spUsers.size());
			for (ServiceProviderUser spUser : spUsers) 
			{
				// A missing zid type counts as USER. Only USER and GROUP are accepted.
				ZidTypes zidType = spUser.getZidType() != null ? spUser.getZidType() : ZidTypes.USER;
				if( !(ZidTypes.USER ==  zidType || ZidTypes.GROUP ==  zidType) || !IAMUtil.isValid(spUser.getZid()) ){
					throw new IAMException( IAMException.IAMErrorCode.SP101 );
				}
				if( ZidTypes.USER ==  zidType )
				{
					User user = Util.USERAPI.getUserFromZUID( spUser.getZid() );
					boolean isValid = false;
					if( user != null  )
					{
						// a user of another org qualifies only as an external member of user type 4
						AccountMember serviceOrgMember = null;
						// The external member lookup runs only for users whose zaid differs from
						// this app's zaid.
						isValid = user.getZaid().equals( zaid )
								||  ( 
										( serviceOrgMember = getExternalMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(user.getZuid())) ) != null
										&& 4 == serviceOrgMember.getUserType()
									);
					}
					if( !isValid ){
						throw new IAMException( IAMException.IAMErrorCode.U101 );
					}
				}
				if( ZidTypes.GROUP == zidType && !Util.GROUPAPI.isGroupExist( Util.getLong( spUser.getZid() ) ) ){
					throw new IAMException( IAMException.IAMErrorCode.G101 );
				}
				SAMLSpUser.Builder samlUserBuildr = SAMLSpUser.newBuilder().setZid( spUser.getZid() ).setZidType( zidType.getType() );
				// An enabled value of -1 means unset, so the flag is left out of the request.
				if( spUser.getEnabled() != -1 ){
					samlUserBuildr.setIsEnabled( spUser.isEnabled() );
				}
				samlUsersList.add( samlUserBuildr.build() );
			}
			if( samlUsersList.size() <= 0 ){
				return false;
			}
			RestProtoUtil.POST( Accounts.getSAMLSpUserURI( zaid, zaaid, appid ), samlUsersList.toArray( new SAMLSpUser[ samlUsersList.size() ]) );
			return true;
		}
		catch ( ResourceException ex ) 
		{
			LOGGER.log(Level.WARNING, "Exception while adding users to  saml app {0}, exception {1}", new Object[]{appid, ex});
			com.zoho.accounts.internal.util.Util.throwIAMException(ex);
		}
		// Reached only if throwIAMException returns without throwing.
		return false;
	}
	
	public boolean updateUsersToServiceProviderApp( int orgType, String zaaid, String appid, List<ServiceProviderUser> spUsers ) throws IAMException  //No I18N
	{
		if( spUsers == null || spUsers.isEmpty() || spUsers.size() > IAMUtil.getIteratorThreshold() ){
			throw new IAMException( IAMException.IAMErrorCode.U122 );
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if( !IAMUtil.isValid(zaid) ){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		List<String> invalidZids = new ArrayList<String>();
		for( ServiceProviderUser spUser : spUsers )
		{
			// Users with enabled -1 are skipped. Failures are collected rather than thrown, so
			// every PUT is attempted before a single SAML105 is raised.
			if( spUser.getEnabled() != -1 )
			{
				try
				{
					RestProtoUtil.PUT( Accounts.getSAMLSpUserURI( zaid, zaaid, appid, spUser.getZid() ), SAMLSpUser.newBuilder().setIsEnabled( spUser.isEnabled() ).build() );
				}
				catch( Exception e )
				{
					invalidZids.add(spUser.getZid());
				}
			}
		}
		if( invalidZids.size() > 0 )
		{
			LOGGER.log(Level.WARNING, "SAML SP Zids Not Exist for this zaaid : {0} , appid : {1} and zids {2}", new Object[] { zaaid, appid, invalidZids });
			throw new IAMException(IAMException.IAMErrorCode.SAML105);
		}
		return true;
	}

	public String addSAMLServiceProviderUsingMetaData( int orgType, String zaaid, String metadata ,SAMLServiceProvider samlSP , List<ServiceProviderAppURL> spAppUrls, List<ServiceProviderAttribute> attributes) throws IAMException  //No I18N
	{
		if( samlSP == null || !IAMUtil.isValid(samlSP.getAppName() , samlSP.getAlgorithm() ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML107);
		}
		ServiceProviderAppURL metaACSUrl = new ServiceProviderAppURL();
		if( !SamlProviderUtil.parseMetaDataValuesForSAMLSpApp( metadata , samlSP , metaACSUrl ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML109);
		}
		if( IAMUtil.isValid(metaACSUrl.getRedirectURL()) ){
			// A non-null list from the caller is appended to in place, so it must be modifiable.
			spAppUrls = spAppUrls == null ? new ArrayList<ServiceProviderAppURL>(1) : spAppUrls;
			spAppUrls.add(metaACSUrl);
		}
		return addSAMLServiceProvider( orgType , zaaid, samlSP , spAppUrls, attributes );
	}
	
	public boolean updateSAMLServiceProviderUsingMetaData( int orgType, String zaaid, String appid, String metadata,SAMLServiceProvider samlSP, List<ServiceProviderAppURL> updateAppUrls, List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes, List<String> deleteAttributeNames ) throws IAMException
	{
		// A null value is replaced so the metadata parse has an object to fill. The update then
		// always sends an app PUT.
		if( samlSP == null ){
			samlSP = new SAMLServiceProvider();
		}
		ServiceProviderAppURL metaACSUrl = new ServiceProviderAppURL();
		if( !SamlProviderUtil.parseMetaDataValuesForSAMLSpApp( metadata, samlSP , metaACSUrl  ) ){
			throw new IAMException(IAMException.IAMErrorCode.SAML109);
		}
		if( IAMUtil.isValid(metaACSUrl.getRedirectURL()) ){
			// A non-null list from the caller is appended to in place, so it must be modifiable.
			updateAppUrls = updateAppUrls == null ? new ArrayList<ServiceProviderAppURL>(1) : updateAppUrls;
			updateAppUrls.add(metaACSUrl);
		}
		return updateSAMLServiceProvider(orgType, zaaid, appid, samlSP, updateAppUrls, deleteAppUrlIds, updateAttributes, deleteAttributeNames);
	}
	
	public boolean deleteUsersFromServiceProviderApp( int orgType, String zaaid, String appid , List<String> zids ) throws IAMException  //No I18N
	{
		if( orgType == -1 || !IAMUtil.isValid( zaaid , appid) ){
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		// The batch must be non-empty and within the iterator threshold. All listed zids are
		// removed in one DELETE using an IN criteria.
		if( zids == null || zids.isEmpty() || zids.size() > IAMUtil.getIteratorThreshold() ){
			throw new IAMException( IAMException.IAMErrorCode.U122 );
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		SAMLSpUserURI spUserUri = Accounts.getSAMLSpUserURI( zaid, zaaid, appid )
				.getQueryString()
						.setCriteria( new Criteria( Accounts.RESOURCE.SAMLSPUSER.ZID, Criteria.Comparator.IN, zids ))
						.build();
		return RestProtoUtil.DELETE(spUserUri);
	}
}
