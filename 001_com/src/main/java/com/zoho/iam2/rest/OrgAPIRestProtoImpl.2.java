package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.PhotoUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	@Override
	public boolean deleteOrgDomain (String domainName) throws IAMException
	{
		String ZOID = RestProtoUtil.getZAIDFromAccountName (domainName);

		if(ZOID != null)
		{
			return deleteOrgDomain(Long.parseLong(ZOID), domainName);
		}

		return false;
	}

	@Override
	public boolean deleteOrgDomain (long ZOID, String domainName) throws IAMException
	{
		return deleteOrgDomain (String.valueOf(ZOID), domainName);
	}

	@Override
	public boolean deleteOrgDomain (String ZOID, String domainName) throws IAMException
	{
		if (!IAMUtil.isValidZid (domainName) || !IAMUtil.isValidZid (ZOID))
		{
			return false;
		}

		OrgDomain domain = Util.ORGAPI.getOrgDomain (domainName);

		if(domain == null)
		{
			return false;
		}

		if(!domain.isVerified ())
		{
			return RestProtoUtil.DELETE (Accounts.getDomainURI (domain.getZOID (), domainName));
		}

		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole (IAMUtil.getCurrentUser (), IAMUtil.getLong (ZOID), true, null))
		{
			LOGGER.log (Level.WARNING, "domain deletion done without user calling service :{0}", Util.getCurrentService ().getServiceName ());
			throw new IAMException (IAMException.IAMErrorCode.ACL01);
		}

		if (domain != null && domain.isVerified () && Util.isDomainHostedWithZoho (domainName))
		{
			throw new IAMException (IAMException.IAMErrorCode.O127.getErrorCode ());
		}
		else
		{
			return RestProtoUtil.DELETE (Accounts.getDomainURI (ZOID, domainName));
		}
	}

	public boolean deleteOrgLocation (long ZOID, String locationName) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI (ZOID);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET (auri);

		if (acc != null && acc.getIsEnabled ())
		{
			String locationPermaLink = AccountsUtil.computeAutoPermaLink (locationName);

			return RestProtoUtil.DELETE(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (ZOID), locationPermaLink));
		}
		else
		{
			throw new IAMException (IAMException.IAMErrorCode.O101);
		}
	}

	public boolean deleteOrgLogo (String ZOID) throws IAMException
	{
		try 
		{
			if(!IAMUtil.isValidZid (ZOID))
			{
				return false;
			}

			return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo (ZOID, PhotoUtil.Type.ACCOUNT));
		}
		catch (ResourceException ex) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	public boolean deleteOrgLogo (long ZOID) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}
		else
		{
			return deleteOrgLogo(String.valueOf(ZOID));
		}
	}

	@Override
	public List<OrgDomain> getAllOrgDomain (long ZOID) throws IAMException
	{
		if(ZOID == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		}
			
		try
		{
			Accounts.DomainURI duri = Accounts.getDomainURI(RestProtoUtil.getZAIDFromZOID (ZOID));	

			AccountsProto.Account.Domain[] ds = (AccountsProto.Account.Domain[])RestProtoUtil.getAllMessages(duri);

			if(ds == null)
			{
				return null;
			}

			List<OrgDomain> orgDmnList = new ArrayList<>(ds.length);

			for(AccountsProto.Account.Domain d : ds)
			{
				orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
			}

			return orgDmnList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public List<OrgLocation> getAllOrgLocation (long ZOID) throws IAMException
	{
		if(ZOID == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101,"Org ID cannot be -1");
		}

		try
		{
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (ZOID));

			AccountsProto.Account.Location[] ls = (AccountsProto.Account.Location[])RestProtoUtil.GETS(luri);

			if(ls == null)
			{
				return null;
			}

			List<OrgLocation> lList = new ArrayList< OrgLocation>(ls.length);

			for(AccountsProto.Account.Location l : ls)
			{
				lList.add(ProtoToZliteUtil.toOrgLocation(ZOID, l));
			}

			return lList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public Org getOrg(long ZOID) throws IAMException
	{
		try
		{
			if(ZOID == -1)
			{
				return null;
			}

			Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID (ZOID)).addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY,1));

			Org org = ProtoToZliteUtil.toOrg(uri);

			return org;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authDomain) throws IAMException
	{
		try
		{
			if(!Util.isValid(ZOID) || !Util.isValid(authDomain))
			{
				return null;
			}

			AccountsProto.Account.AuthDomain.Saml saml = (AccountsProto.Account.AuthDomain.Saml)RestProtoUtil.GET(Accounts.getSamlURI(ZOID, authDomain));

			return saml;
		}
		catch(IAMException ex)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException
	{
		return Util.ORGAPI.getSaml(ZOID, "saml");
	}

	@Override
	public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException
	{

		if (!IAMUtil.isValid (zoid) || !IAMUtil.isValid (authDomain))
		{
			return null;
		}

		AccountsProto.Account.AuthDomain.Saml.SAMLParams samlParams[] = (AccountsProto.Account.AuthDomain.Saml.SAMLParams[])RestProtoUtil.GETS(Accounts.getSAMLParamsURI(zoid, authDomain, 0));

		if (samlParams != null)
		{
			return Arrays.asList (samlParams);
		}
		
		return null;
	}

	@Override
	public Org getOrg(String screenName) throws IAMException
	{
		try
		{
			URI uri = Accounts.setPath(new Object[] {Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.DOMAIN.table(),screenName}).addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN,screenName)); 

			Org org = ProtoToZliteUtil.toOrg(uri);

			return org;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException
	{
		try
		{
			if(!Util.isValid(orgdomain))
			{
				return null;
			}
			
			AccountsProto.Account.Domain o = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.setPath(new Object[] {Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.DOMAIN.table(),orgdomain,Accounts.RESOURCE.DOMAIN.table(),orgdomain})); 

			OrgDomain domain = ProtoToZliteUtil.toOrgDomain(o);

			return domain;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public OrgDomain getOrgDomain(String orgdomain) throws IAMException
	{
		return fetchOrgDomain(orgdomain);
	}

	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException
	{
		List<OrgDomain> orgDomains = new ArrayList<>(); 
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, (Object[])domains.toArray(new String[domains.size()]));

		try
		{
			AccountsProto.Account.Domain[] ods = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(zoid).getQueryString().setCriteria(crit).build());

			if (ods != null && ods.length > 0)
			{
				for(AccountsProto.Account.Domain o : ods)
				{
					orgDomains.add(ProtoToZliteUtil.toOrgDomain(o));
				}
				
			}

			return orgDomains;

		}
		catch (ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException
	{
		return Util.GROUPAPI.getOrgGroupsCount(ZOID);
	}

	@Override
	public long getOrgUsersCount(long ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsersCountByStatus(String.valueOf(ZOID), -1);
	}

	@Override
	public long getOrgUsersCount(String ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsersCountByStatus(ZOID, -1);
	}

	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException
	{
		if (!IAMUtil.isValidZid (ZOID))
		{
			return 0;
		}

		Accounts.UserURI uuri = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID (IAMUtil.getLong(ZOID)));

		if(userStatus != -1)
		{
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS,userStatus);

			if(userStatus == 0)
			{
				statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, 5).or((new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
			}

			uuri = uuri.getQueryString().setCriteria(statusCri).build();
		}
		else 
		{
			Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 9));

			uuri = uuri.getQueryString().setCriteria(cri).build();
		}

		return RestProtoUtil.COUNT(uuri);
	}

	@Override
	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException
	{
		return getOrgUsersCountByStatus(String.valueOf(ZOID), userStatus);
	}

	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException
	{
		try
		{
			if (!IAMUtil.isValidZid (ZOID))
			{
				return null;
			}

			long zoid = IAMUtil.getLong (ZOID);

			String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);

			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID (zoid), locationPermaLink);

			AccountsProto.Account.Location l =  (AccountsProto.Account.Location) RestProtoUtil.GET(luri);

			OrgLocation loc = null;

			if(l == null)
			{
				return null;
			}

			loc = ProtoToZliteUtil.toOrgLocation(zoid, l);

			return loc;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException
	{
		return getOrgLocation(String.valueOf(ZOID), locationName);
	}

	@Override
	public Collection<User> getOrgUsers(long ZOID) throws IAMException
	{
		return Util.ORGAPI.getOrgUsers(ZOID, -1);
	}

	@Override
	public Collection<User> getOrgUsers(long ZOID, int userStatus) throws IAMException
	{
		return Util.ORGAPI.internalGetOrgUsers(ZOID,userStatus,0,Util.getProxyAPIResultsThreshold());
	}

	public boolean isOrgDomainExist(String orgdomain) throws IAMException
	{
		return Util.ORGAPI.getOrgDomain(orgdomain) == null? false:true;
	}

	public boolean orgDomainExist(String orgdomain) throws IAMException
	{
		return Util.ORGAPI.getOrgDomain(orgdomain) == null? false:true;
	}

	public boolean isOrgScreenNameExist(String screenName) throws IAMException
	{
		return Util.ORGAPI.getOrg(screenName) == null? false:true;
	}

	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException
	{
		return ZOID != -1 && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID (ZOID)))  != null ? true:false;
	}
 
	public boolean isOrgLogoExist(String ZOID) throws IAMException
	{
		return ZOID != null && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID (IAMUtil.getLong (ZOID))))  != null ? true:false;
	}

	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
	{
		return changeToPrimaryDomain(domainName, isPrimary);
	}

	public boolean changeToPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
	{
		if (!IAMUtil.isValidDomainName (domainName))
		{
			return false;
		}

		String zaid = RestProtoUtil.getZAIDFromAccountName (domainName);

		AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setIsPrimary(ProtoConverterUtil.toInt(isPrimary)).build();

		RestProtoUtil.PUT(Accounts.getDomainURI(zaid,domainName),d);

		return true;
	}

	public boolean updateDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
	{
		return changeDomainVerification(domainName, isVerified, verifiedByZUID);
	}

	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID, long expiryDate) throws IAMException
	{		
		if (!IAMUtil.isValidDomainName (domainName))
		{
			return false;
		}

		if(IAMUtil.getCurrentUser () != null && IAMUtil.getCurrentUser ().getZUID () == verifiedByZUID)
		{
			String ZAID = RestProtoUtil.getZAIDFromAccountName (domainName);

			long zaid = IAMUtil.getLong (ZAID);

			if (zaid == -1)
			{
				return false;
			}

			String[] roles = {"IAMAdmininistrator","IAMDomainAdmin","IAMSupportAdmin"};

			if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole (IAMUtil.getCurrentUser (), zaid, true, roles))
			{
				throw new IAMException (IAMException.IAMErrorCode.ACL01);
			}

			Accounts.DomainURI duri = Accounts.getDomainURI(zaid, domainName);

			AccountsProto.Account.Domain d = (AccountsProto.Account.Domain)RestProtoUtil.GET(duri);

			if(d == null)
			{
				return false;
			}
			else
			{
				AccountsProto.Account.Domain.Builder dB = AccountsProto.Account.Domain.newBuilder().mergeFrom(d).setIsVerified(isVerified).setVerifiedBy(String.valueOf(verifiedByZUID));

				if(isVerified && expiryDate != -1)
				{
					dB.setExpiryDate(expiryDate);
				}

				RestProtoUtil.PUT(duri, dB.build());

				return true;
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.PH107);	
		}
	}

	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
	{		
		return changeDomainVerification(domainName, isVerified, verifiedByZUID, -1);
	}

	public boolean updateOrgContact(String zaid, String zuid) throws IAMException
	{	
		if(!IAMUtil.isValidZid (zaid) || !IAMUtil.isValidZid (zuid))
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, zuid)).build();

		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET (auri);

		if (account != null)
		{
			RestProtoUtil.PUT (auri, AccountsProto.Account.newBuilder ().setCreatedBy (zuid).build ());	
			
			// The previous owner loses the owner role
			if (IAMUtil.isValid (account.getCreatedBy ()) && !account.getCreatedBy ().equals (zuid))
			{
				int oldOwnerRole = 1;
				
				AccountsConstants.AccountType at = AccountsConstants.AccountType.getAccountType (account.getAccountType ());
				
				if (at == AccountsConstants.AccountType.CENTRALORG)
				{
					oldOwnerRole = 2;
				}
				
				Util.USERAPI.changeUserRole (Long.parseLong (account.getCreatedBy ()), oldOwnerRole);
			}
			
			Util.USERAPI.changeUserRole (IAMUtil.getLong (zuid), 2);

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean updateOrgContact (long ZOID, long ZUID) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		validateCurrentUserRoleForAPIAccess (ZOID, "updateOrgContact", true, true);

		return updateOrgContact (String.valueOf (ZOID), String.valueOf (ZUID));
	}

	public boolean updateOrgDisplayName(String ZOID, String displayName) throws IAMException
	{
		if(!IAMUtil.isValidZid (ZOID))
		{
			return false;
		}

		Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);

		if(acc == null || !acc.getIsEnabled ())
		{
			return false;
		}

		RestProtoUtil.PUT(auri,AccountsProto.Account.newBuilder().setDisplayName(displayName).build());

		return true;
	}

	public boolean updateOrgDisplayName(long ZOID, String displayName) throws IAMException
	{
		if (ZOID == -1)
		{
			return false;
		}

		validateCurrentUserRoleForAPIAccess (ZOID, "updateOrgDisplayName", true);

		return updateOrgDisplayName(String.valueOf(ZOID),displayName);
	}

	
}
