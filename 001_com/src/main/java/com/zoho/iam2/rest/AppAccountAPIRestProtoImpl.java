/*
 * Implements the internal app-account API on top of a REST-style resource layer. Almost every
 * method first resolves the owning account id (zaid) from an app account id (zaaid) or a user id
 * through RestProtoUtil. It then builds an Accounts URI with Criteria filters and sub-resources
 * and issues GET, GETS, POST, PUT or DELETE calls that return or accept protobuf messages. Write
 * paths usually check the app account's status with validateAppAccountStatus first, and some also
 * check the caller's rights with validateCurrentUserRoleForAPIAccess. Multi-table reads fetch app
 * accounts and their services in separate queries and join them in
 * mergeAppAccountServiceTopAppAccount. The untyped overloads near the end forward to the typed
 * ones with the BC org type through Util.appAccountAPI, and a SAML section manages
 * service-provider apps, their users and attributes, and IdP responses.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountMemberURI;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserEmailURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.zoho.accounts.Accounts.AccountMemberURI.AccountMemberURIQueryString;
import com.zoho.accounts.Accounts.AppAccountServiceURI.AppAccountServiceURIQueryString;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails.UserServicePreference;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import java.util.Arrays;
import static com.adventnet.iam.IAMException.IAMErrorCode.AA103;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsProto.Account.Invitation;
import com.zoho.accounts.AccountsProto.Account.Invitation.InvitationDetails;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.Set;
import org.json.JSONObject;
import com.adventnet.iam.IAMProxy;
import java.util.Iterator;
import com.adventnet.iam.UserLite;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.protobuf.Message;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountFinancialSettings;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPolicy;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountPreference;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration;
import static com.zoho.accounts.Accounts.getSAMLSpAppAttributeURI;
import static com.zoho.accounts.Accounts.getSAMLSpAppLogoURI;
import static com.zoho.accounts.Accounts.getSAMLSpAppURI;
import static com.zoho.accounts.Accounts.getSAMLSpUserURI;
import com.zoho.accounts.Accounts.SAMLSpAppLogoURI;
import com.zoho.accounts.Accounts.SAMLSpUserURI;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.photo.servlet.SavePhoto;
import com.adventnet.iam.SamlIssuerDetails;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.internal.saml.RootElement;
import com.zoho.accounts.internal.saml.SamlMetaDataProvider;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.CodecUtil;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.DataFormatException;
import javax.xml.bind.DatatypeConverter;
import javax.xml.transform.TransformerException;
import org.w3c.dom.Document;

public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI
{
	
	/**
	 * Shared by every method here; the invitation code also reaches it through the class name.
	 */
	public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());
	
	/**
	 * Returns null without making any request when either id is invalid. Otherwise it fetches the
	 * app account and passes it through validateAppAccountType, so a type mismatch surfaces as
	 * AA115. A null fetch result passes that check unchanged and is returned as null.
	 */
	private AppAccount getAppAccount(int type, String zaid, long zaaid) throws IAMException
	{
		AppAccount appAccount = null;
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zaaid))
		{
			AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, zaaid);
			appAccount = RestProtoUtil.GET(appAccountURI);
			
			validateAppAccountType(type, appAccount);
		}
		return appAccount;
	}
	
	// Only service-specific org types are checked against the app account's service type
	private void validateAppAccountType(int type, AppAccount appAccount) throws IAMException
	{
		if(type == AccountsConstants.OrgType.BCOrgType.getType() || type == AccountsConstants.OrgType.DEFAULT.getType() || type == AccountsConstants.OrgType.INTERNAL.getType())
		{
			return;
		}
		// getconvertedOrgType maps the requested type onto the value stored as the app account's
		// service type, so the two can be compared directly. A null app account is never rejected
		// here; callers detect that case themselves.
		type = ServiceOrgUtil.getconvertedOrgType(type,true);
		if(appAccount != null && appAccount.getServiceType() != type )
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
	}
	
	/**
	 * Derives zaid from zaaid; an invalid zaid makes the private overload return null instead of
	 * throwing.
	 */
	@Override
	public AppAccount getAppAccount(int type,long zaaid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		return getAppAccount(type, zaid, zaaid);
	}
	
	/**
	 * Returns null when any of zaid, zaaid, zuid or serviceName is invalid. The member URI is
	 * keyed by type and zuid, and the role sub-resource is added so the member comes back with its
	 * AccountMemberRole list, which the admin checks in isAppAccountAdmin and changeOrgUserRole
	 * read.
	 */
	@Override
	public AccountMember getAccountMember(int type,long zaaid,long zuid, String serviceName) throws IAMException
	{
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(IAMUtil.isValid(zaid) && IAMUtil.isValid(zaaid) && IAMUtil.isValid(zuid) && IAMUtil.isValid(serviceName))
		{
            AccountMemberURI accountMemberUri = Accounts.getAccountMemberURI(zaid, zaaid, type,zuid);
            return  RestProtoUtil.GET(accountMemberUri.addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		}
		
		return null;
	}
	
	/**
	 * Reads the user's app accounts in two queries with the same filters: an app-account service
	 * with status 1 and an app name other than one excluded value, and a member row for zuid whose
	 * status is not 2. The first query returns the app accounts, the second returns their
	 * services, and the merge attaches each service to its account. The result is null when the
	 * user's zaid is invalid or no account matches.
	 */
	@Override
	public List<AppAccount> getAppAccounts(long zuid) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		Criteria serviceCrt = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.NOT_EQUALS,"AaaServer");
		// The zaaid position of the URI holds the marker string, and the combined service and
		// member criteria decide which app accounts are returned.
		AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		AppAccount[] aas = RestProtoUtil.getAllMessages(appAccountURI);
		if(aas == null)
		{
			return null;
		}
		AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid,"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(serviceCrt.and(memberCriteria)).build();
		// The member criteria are applied again on the ACCOUNTMEMBER sub-resource, so each service
		// carries only this user's member row. isServiceAdmin and changeOrgUserRole rely on
		// getAccountMember(0) being that row.
		AppAccountService[] appAccService = RestProtoUtil.getAllMessages(appAccountServURI.addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		return mergeAppAccountServiceTopAppAccount(-1, aas, appAccService, false);
	}
	
	/**
	 * Indexes the app accounts by zaaid and then appends each service to the account named by the
	 * service's parent zaaid. Protobuf messages cannot be changed in place, so each append
	 * rebuilds the account and replaces its map entry. For example, accounts A and B with services
	 * s1 and s2 under A and s3 under B give A with two services and B with one. The output order
	 * follows HashMap iteration, not input order. Either array being null gives null.
	 */
	public List<AppAccount> mergeAppAccountServiceTopAppAccount(int type, AppAccount[] aas,AppAccountService appAccService[],boolean typeCheckNeeded) throws IAMException
	{
		if(aas == null || appAccService == null)
    	{
    		return null;
    	}
    	Map<String,AppAccount> appAccMap = new HashMap<String,AppAccount>(aas.length);
		
		for(AppAccount aa : aas)
		{
			// With typeCheckNeeded set, every account is validated before any merging, and the
			// first mismatch aborts the whole call with AA115.
			if(typeCheckNeeded)
			{
				validateAppAccountType(type, aa);
			}
			appAccMap.put(aa.getZaaid(), aa);
		}
		
		for(AppAccountService aps : appAccService)
		{
			AppAccount ap = appAccMap.get(aps.getParent().getZaaid());
			ap = ap.toBuilder().addAppAccountService(aps).build();
			appAccMap.put(aps.getParent().getZaaid(), ap);
		}
		
		return new ArrayList<AppAccount>(appAccMap.values());
	}
	
	/**
	 * More than 1000 ids is rejected with U122, and an empty array gives null. The query is scoped
	 * to the account of the first id only, and every returned app account is type-checked by
	 * checkAndConvertAsList.
	 */
	@Override
	public List<AppAccount> _getAppAccounts(int type, Long[] zaaids) throws IAMException {
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(zaaids.length > 0)
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			// A single GETS with an IN criteria on ZAAID fetches all requested app accounts in one
			// request rather than one per id.
			AppAccount aa[] = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
			return aa != null ? checkAndConvertAsList(type, aa) : null;
		}
		return null;
	}
	
	/**
	 * Same limits and account scoping as _getAppAccounts, but the APPACCOUNTPOLICY sub-resource is
	 * added so each app account comes back with its policies.
	 */
	@Override
	public List<AppAccount> _getAppAccountsCredentails(int type, Long[] zaaids) throws IAMException {
		if(zaaids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(zaaids.length > 0)
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			AppAccount aas[] = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().addSubResource(RESOURCE.APPACCOUNTPOLICY.table()).setCriteria(new Criteria(RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
			return aas != null ? checkAndConvertAsList(type, aas) : null;
		}
		return null;
	}
	
	/**
	 * Walks the user's app accounts from getAppAccounts. Each account already holds only this
	 * user's member row and roles per service. Returns true on the first role whose zarid matches,
	 * case-insensitively, the role id that ProtoUtil.getZarid gives for SuperAdmin or Admin in
	 * that service's app; otherwise returns false.
	 */
	@Override
	public boolean isServiceAdmin(long zuid) throws IAMException 
	{
		List<AppAccount> allAppAccounts = Util.appAccountAPI.getAppAccounts(zuid);
		if (allAppAccounts != null) 
		{
			for (AppAccount aa : allAppAccounts) 
			{
				// The try wraps one app account. An S101 thrown while resolving roles skips the
				// rest of that account's services, is logged, and the loop moves on to the next
				// account; any other IAMException stops the whole check.
				try {
					if (aa.getAppAccountServiceList() != null && aa.getAppAccountServiceCount() > 0) 
					{
						for (AppAccountService aps : aa.getAppAccountServiceList()) 
						{
							// Role ids are looked up by app name, so they are resolved again for
							// every service rather than once.
							String superAdminZarid = ProtoUtil.getZarid(aps.getAppName(), "SuperAdmin", false);
							String adminZarid = ProtoUtil.getZarid(aps.getAppName(), "Admin", false);

							if (aps.getAccountMember(0).getAccountMemberRoleCount() > 0) 
							{
								for (AccountMemberRole memberRole : aps.getAccountMember(0).getAccountMemberRoleList()) 
								{
									String zarid = memberRole.getZarid();
									if (zarid.equalsIgnoreCase(superAdminZarid)	|| zarid.equalsIgnoreCase(adminZarid))
									{
										return true;
									}
								}
							}
						}
					}
				}
				catch (IAMException e) 
				{
					if (IAMException.IAMErrorCode.S101 == e.getErrorCodeObj()) 
					{
						LOGGER.log(Level.WARNING, "Unknown App : " + aa.getAppName(), e);
					}
					else
					{
						throw e;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Passing a null password means no password is set on a newly created user and no verification
	 * is done for an existing one.
	 */
	@Override
	public boolean addAppAccountEmail(int type ,long zaaid, String emailId) throws IAMException
	{
		return addAppAccountEmail(type, zaaid, emailId, null);
	}
	
	/**
	 * Checks run in a fixed order: email format (U104), global email uniqueness (U106), a
	 * resolvable zaid (AA103), the app account's type and status, then the caller's rights. The
	 * mail identity is a user whose zuid equals the zaaid. If that user is missing it is created
	 * with the email. If it exists and is a group user, the email is added to it. Any other
	 * existing user with that id is rejected with AA103.
	 */
	@Override
	public boolean addAppAccountEmail(int type ,long zaaid, String emailId, String password) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(Util.USERAPI.isEmailExist(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		// The fetched app account is handed to the object form of validateAppAccountStatus, so the
		// account is not fetched a second time for the status check.
		AppAccount appAcc = getAppAccount(type,zaid, zaaid);
		validateAppAccountStatus(appAcc,zaid, zaaid);
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "addAppAccountEmail", true);
		
        AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).build();
		User user = Util.USERAPI.getUser(zaaid);
		
		String referrer = null;
		// The referrer is the web URL of the service behind the org type; when that service is
		// unknown, the IAM URL is used instead.
		OrgType ot= OrgType.valueOf(type,false,true);
		Service service = Util.SERVICEAPI.getService(ot.getServiceName());
		if(service != null)
		{
			referrer = service.getWebUrl();
		}else
		{
			referrer = Util.getIAMURL();
		}
		if(user == null)
		{
			// The new user reuses the zaaid as its zuid, which is why getAppAccountEmails and
			// deleteAppAccountEmail can address the emails by zaaid. The user is named from the
			// app account's screen name, gets status 3 and the GROUP user type, and is posted
			// together with its first email.
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid)).setDisplayName(appAcc.getScreenName()).setFirstName(appAcc.getScreenName()).setAboutMe("APP : "+appAcc.getAppName()).setUserStatus(3).setUserType(AccountsConstants.UserType.GROUP.name().toLowerCase()).setReferrer(referrer).addUserEmail(ue);
			if(password != null)
			{
				Password userPassword = Password.newBuilder().setPassword(password).build();
				uB.setPassword(userPassword);
			}
			RestProtoUtil.POST(Accounts.getUserURI(zaid),uB.build());
			
		}else
		{
			if(user.isGroup())
			{
				// When a password is supplied, it must match the existing group user's password
				// (U110) before the email is added; a null password skips the check.
				if(password != null && !ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password))
				{
					throw new IAMException(IAMException.IAMErrorCode.U110);
				}
				UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, user.getZUID());
				RestProtoUtil.POST(emailuri,ue);
			}else
			{
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
		}
		
		return true;
		
	}

	
	/**
	 * A type that does not convert (the result is -1) is rejected with AA115, and an unresolvable
	 * zaid gives false. The member is read with criteria requiring app-account status 1 and member
	 * status not 2, and the result is true only when the member's isActive is 1.
	 */
	@Override
	public boolean validateRunAsAppAccount(int type, long targetZAAID, long currentZUID, String serviceName) throws IAMException
	{
		int ot = ServiceOrgUtil.getconvertedOrgType(type, true);
		if(ot == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(targetZAAID);
		if(!IAMUtil.isValid(zaid))
		{
			return false;
		}
		
		Criteria criteria = new Criteria(RESOURCE.APPACCOUNT.ACCOUNT_STATUS, 1).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		
		AccountMemberURI uri = null; 

		// For the DEFAULT type the service-type position of the URI holds the marker string
		// instead of the numeric type.
		if(type == OrgType.DEFAULT.getType())
		{
			uri = Accounts.getAccountMemberURI(zaid, targetZAAID, "_@DOUBLE_SLASH@",currentZUID);
		}
		else
		{
			uri = Accounts.getAccountMemberURI(zaid, targetZAAID, type,currentZUID);
		}
		AccountMember member = RestProtoUtil.GET(uri.getQueryString().setCriteria(criteria).build());
		
		return (member != null && member.getIsActive() == 1);
	}
	
	/**
	 * Returns -1 when the zaaid maps to no account; otherwise the zaid string is parsed to a long.
	 */
	@Override
	public long getZaid(int type,long zaaid) throws IAMException {
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		return zaid != null? IAMUtil.getLong(zaid):-1;
	}
	
	/**
	 * Emails of an app account are stored on the user whose zuid equals the zaaid (see
	 * addAppAccountEmail), so they are read straight from that user.
	 */
	@Override
	public List<UserEmail> getAppAccountEmails(int type,long zaaid) throws IAMException
	{
		return Util.USERAPI.getUserEmail(zaaid);
	}
	
	/**
	 * Same preconditions as adding an email: a well-formed address, a resolvable zaid, an active
	 * app account, and caller rights. Then it deletes that address from the user keyed by zaaid
	 * and returns the DELETE result.
	 */
	@Override
	public boolean deleteAppAccountEmail(int type ,long zaaid, String emailId) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailId))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		
		validateAppAccountStatus(type,zaid, zaaid);
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "deleteAppAccountEmail", true);
		
		boolean success = true;	
		UserEmailURI emailuri = Accounts.getUserEmailURI(zaid, zaaid,emailId);
		success = RestProtoUtil.DELETE(emailuri);
		
		return success;
		
	}
	
	/**
	 * Checks the caller's rights before the app account's status, which is the reverse of the
	 * order used in the email methods. It then hands the zaaid and password to
	 * CSPersistenceAPIImpl.resetPassword and returns its result.
	 */
	@Override
	public boolean resetAppAccountPassword(int type, long zaaid, String password) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateCurrentUserRoleForAPIAccess(type,zaid, zaaid, "resetAppAccountPassword", true);
		validateAppAccountStatus(type,zaid, zaaid);
		boolean result = CSPersistenceAPIImpl.resetPassword(zaaid, password);
		return result;
	}

	/**
	 * Convenience form that also lets app-account admins pass.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException
	{
		validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, invokerMethod, isPartnerAdminAllowed, true);
	}
	/**
	 * Grants access at the first rule that matches, in this order: the thread-local flag
	 * ignore_api_acl equals "true"; an org admin of the same zaid; an app-account admin, when
	 * allowed; a partner admin whose org id equals the target org's parent, when allowed; a target
	 * org whose contact is -1; or a user in the IAMAdmininistrator role. Otherwise it logs the
	 * denial and throws ACL01.
	 */
	public void validateCurrentUserRoleForAPIAccess(int type, String zaid, long zaaid, String invokerMethod, boolean isPartnerAdminAllowed, boolean isAAppAccountAdminAllowed) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		// ACL checks can be skipped for the current thread
		if(Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")))
		{
			return;
		}
		if(currentUser != null)
		{
			if(currentUser.isOrgAdmin() && currentUser.getZaid().equals(zaid))
			{
				return;
			}
			if(isAAppAccountAdminAllowed && isAppAccountAdmin(type,zaid, zaaid,currentUser.getZUID()))
			{
				return;
			}
		}
		boolean result = false;
		Org apiOrg = null;
		if(isPartnerAdminAllowed)
		{
			apiOrg = Util.ORGAPI.getOrg(zaid);
			// The org fetched for the partner-admin test is kept in apiOrg, so the contact check
			// below does not fetch it again.
			result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
		}
		if( ! result)
		{
			apiOrg = isPartnerAdminAllowed ? apiOrg : Util.ORGAPI.getOrg(zaid);
			// An org whose contact is -1 is accepted for any caller, including a null current
			// user.
			if(apiOrg != null && apiOrg.getOrgContact() == -1)
			{
				result = true;
			}
		}
		if( ! result)
		{
			String[] roles = {"IAMAdmininistrator"};
			if(Util.isUserinIAMRole(currentUser, roles))
			{
				result = true;
			}
		}
		if( ! result )
		{
			LOGGER.log(Level.INFO,"ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, zaid, currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
	}
	/**
	 * For each service of the app account, fetches the user's member record through
	 * Util.appAccountAPI.getAccountMember and checks its roles against the SuperAdmin and Admin
	 * role ids of that service's app. Returns true on the first match, and false when the account
	 * has no services or nothing matches.
	 */
	private boolean isAppAccountAdmin(int type, String zaid, long zaaid, long zuid) throws IAMException {
		List<AppAccountService> appSerices = getAppAccountServices(zaid,zaaid);
        if (appSerices == null)
        {
            return false;
        }
        
        for (AppAccountService apS : appSerices) {
            AccountMember appAccountMember = Util.appAccountAPI.getAccountMember(type,zaaid, zuid, apS.getAppName());
            if ( appAccountMember != null) {
                String superAdminZarid = ProtoUtil.getZarid(apS.getAppName(), "SuperAdmin", false);
                String adminZarid = ProtoUtil.getZarid(apS.getAppName(), "Admin", false);
                if(appAccountMember.getAccountMemberRoleCount() > 0 ) {
                	for(AccountMemberRole memberRole : appAccountMember.getAccountMemberRoleList() )
                	{
                		String zarid = memberRole.getZarid();
                		if(zarid.equalsIgnoreCase(superAdminZarid) || zarid.equalsIgnoreCase(adminZarid)) {
                            return true;
                        }
                	}
                }
            }
        }

        return false;
	}
	
	/**
	 * Same two-query pattern as getAppAccounts, but the service criteria require the app name to
	 * equal serviceName. The merge runs with the type check on, so one account of another type
	 * makes the whole call fail with AA115.
	 */
	@Override
	public List<AppAccount> getAllAppAccountsForService(int type, String serviceName, long userId) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(userId);
		if(zaid == null)
		{
			return null;
		}
		Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, userId).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2);
		Criteria appServiceCrit = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.EQUALS,serviceName);
		AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(appServiceCrit.and(memberCriteria)).build();
		AppAccount[] aas = RestProtoUtil.getAllMessages(appAccountURI);
		if(aas == null)
		{
			return null;
		}
		AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid,"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@").getQueryString().setCriteria(appServiceCrit.and(memberCriteria)).build();
		AppAccountService[] appAccService = RestProtoUtil.getAllMessages(appAccountServURI.addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
		
		
		return mergeAppAccountServiceTopAppAccount(type, aas, appAccService, true);
	}


    /**
     * Identical to getAllAppAccountsForService except that the APPACCOUNTPOLICY sub-resource is
     * added, so each returned app account includes its policies.
     */
    @Override
    public List<AppAccount> getAllAppAccountsCredentialsForService(int type,String serviceName,long zuid) throws IAMException {
 
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null) {
            return null;
        }
        Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS, 2);
        Criteria appServiceCrit = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.EQUALS, serviceName);
        AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@")
                .getQueryString()
                .addSubResource(RESOURCE.APPACCOUNTPOLICY.table())
                .setCriteria(appServiceCrit.and(memberCriteria))
                .build();
        
        AppAccount[] aas = (AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
        if(aas == null) {
            return null;
        }
        
        
        AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString()
                .setCriteria(appServiceCrit.and(memberCriteria)).build();
        
        AppAccountService[] appAccService = (AppAccountService[])RestProtoUtil.getAllMessages(
                appAccountServURI
                .addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria)
                .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        
        return mergeAppAccountServiceTopAppAccount(type, aas, appAccService, true);
    }
    
 
    
    
    
    /**
     * Fixes the environment to production and goes through Util.appAccountAPI rather than calling
     * the overload on this object.
     */
    @Override
    public long getDefaultZaaid(int orgType, long zuid, String serviceName) throws IAMException {
        return Util.appAccountAPI.getDefaultZaaid(orgType,zuid, serviceName, Environment.PRODUCTION.getasInt());
    }
    
    /**
     * Returns -1 when the user's zaid is invalid or no default is stored. The default can live in
     * two places, chosen by the next test; whichever place holds it, the stored string is parsed
     * to a long, so "12345" yields 12345.
     */
    @Override
    public long getDefaultZaaid(int orgType, long zuid, String serviceName, int environment) throws IAMException {        
        int serviceID = ProtoUtil.getServiceId(serviceName);
        
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (!IAMUtil.isValid(zaid)) {
            return -1;
        }
        
        // once migrated, the production default is read from UserServiceDetails instead of the preference
            if(environment == Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {			
            UserServiceDetails usd = (UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, serviceID));
        	if(usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
        	    return IAMUtil.getLong(usd.getDefaultAppAccount());
        	}
        }else {
            // The preference key depends on the environment, so non-production environments each
            // keep their own default in the preference store, even after the migration flag is on.
            String key = Util.getDefaultOrgKey(environment);
            UserServicePreference pref = (UserServicePreference)RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(serviceID), key));
            if(pref != null && Util.isValid(pref.getPreferenceValue())) {
                return IAMUtil.getLong(pref.getPreferenceValue());
            }
        }
        return -1;
    }
    


    /**
     * Resolves zaid and uses the private overload; the list covers every service of the app
     * account.
     */
    @Override
    public List<AppAccountService> getAppAccountServices(int OrgType,long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        return getAppAccountServices(zaid, zaaid);
    }
    
    /**
     * Returns null for an invalid zaid or when no services exist. Arrays.asList gives a fixed-size
     * list backed by the array, so callers cannot add to or remove from it.
     */
    private List<AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException {
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
        if (aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    

    /**
     * The service is addressed by orgType in the URI; null is returned when the zaid is invalid or
     * nothing is found.
     */
    @Override
    public AppAccountService getAppAccountService(int orgType,long zaaid, String serviceName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid,orgType);
        AppAccountService aas = (AppAccountService)RestProtoUtil.GET(aasURI);
        
        return aas;
    }
    
    
    /**
     * Returns the app account's services with member rows limited, through the sub-resource
     * criteria, to zuid with a status other than 2, each with its roles. The result is null when
     * the zaid is invalid or nothing is found.
     */
    @Override
    public List<AppAccountService> getAppAccountService(int orgType,long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString();
        
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI.build()
                .addSubResource(RESOURCE.ACCOUNTMEMBER.table(), 
                        new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).
                            and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS, 2)
                        )
                .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    /**
     * The service-type position holds the marker string, so the result lists the user's member
     * rows in this app account, each with its roles.
     */
    @Override
    public List<AccountMember> getAccountMember(int ServiceType,long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AccountMemberURIQueryString aasURI = Accounts.getAccountMemberURI(zaid, zaaid,"_@DOUBLE_SLASH@", zuid).getQueryString().addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
        
        AccountMember[] aas = (AccountMember[]) RestProtoUtil.getAllMessages(aasURI.build());
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    /**
     * Like getAccountMember, but the criteria keep only member rows under services whose app name
     * is in servNames.
     */
    @Override
    public List<AccountMember> _getAccountMember(int ServiceType,long zaaid, long zuid,String[] servNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AccountMemberURIQueryString aasURI = Accounts.getAccountMemberURI(zaid, zaaid,"_@DOUBLE_SLASH@", zuid)
                        .getQueryString()
                        .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, servNames))
                        .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
        
        AccountMember[] aas = (AccountMember[]) RestProtoUtil.getAllMessages(aasURI.build());
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    /**
     * Returns only the services whose app name is in serviceNames, with no member data attached.
     */
    @Override
    public List<AppAccountService> _getAppAccountServices(int orgType,long zaaid,String[] serviceNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, serviceNames));
        
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI.build());
        if (aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    
    
    /**
     * The member criteria filter twice. In the main query they keep only services where the user
     * is a member with a status other than 2, and on the sub-resource they trim each service's
     * member rows to that user, with roles.
     */
    @Override
    public List<AppAccountService> _getAppAccountServices(int orgType,long zaaid,long zuid,String[] serviceNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS,
                2);
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, serviceNames).and(memberCriteria));
        
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil
                .getAllMessages(aasURI.build().addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        if (aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    
    
    /**
     * Defaults the exposure to NORMAL_ORG and the environment to production.
     */
    public long createAppAccount(int type,String zaid,long zuid,String serviceName,String screenName, String displayName,boolean addAccountMember,String zarid) throws IAMException {
		return createAppAccount(type, zaid, zuid, serviceName, screenName, displayName, addAccountMember, zarid, OrgExposedTypes.NORMAL_ORG.getType(), Environment.PRODUCTION.getasInt());
	}

    /**
     * Creates an app account with one service and returns its new zaaid. The steps are: resolve
     * zaid; normalize the exposure and environment; decide whether a new org is needed; validate
     * the type against the account kind; reject a duplicate screen name; derive the stored app
     * name and service type; then POST the app account with its service embedded.
     */
    public long createAppAccount(int type,String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid, int isExposed, int environment) throws IAMException {
       
        if (zaid == null) {
            zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        }
       
        // An unknown exposure value falls back to NORMAL_ORG rather than failing, and
        // getValidEnvironment normalizes the environment the same way.
        if (OrgExposedTypes.getOrgExposedTypes(isExposed) == null) {
            isExposed = OrgExposedTypes.NORMAL_ORG.getType();
        }
        environment = Environment.getValidEnvironment(environment);
       
        boolean addOrg = false;
        
        AccountsProto.Account acc = (AccountsProto.Account)RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
        
        // An account that is neither an org nor a client triggers a new org, created from the
        // screen and display names with zuid, whose id then replaces zaid. An addOrg result of -1
        // fails with O101.
        if(accType != null && !accType.isOrg() && !AccountsConstants.AccountType.CLIENT.equals(accType)) {
        		addOrg = true;
        }

        if (zaid == null || addOrg) {
            long zoid = Util.ORGAPI.addOrg(screenName, displayName, zuid);
            
            if(zoid == -1) {
                throw new IAMException(IAMErrorCode.O101);
            }
            zaid = zoid+"";
        }
        
       
        // When the creator is the current user, the thread's current user is reloaded from
        // USERAPI, so code later in the same request reads the user after the org step.
        if(IAMUtil.getCurrentUser() != null ){
        	if(IAMUtil.getCurrentUser().getZUID()==zuid) {
        	     IAMUtil.setCurrentUser(Util.USERAPI.getUser(zuid));
        	           }
         }
       
        
        // Only an existing org or client account is type-checked. An org needs a type accepted by
        // isValidAppAccountType, a client needs one accepted by the client-portal check, and
        // anything else fails with AA115. A freshly created org skips this check.
        if(!addOrg && ( ( ( accType.isOrg() ) && (  !CSUtil.isValidAppAccountType(type) )) ||
        		( (AccountType.CLIENT.equals(accType)) && (  !CSUtil.isValidAppAccountTypeForClientPortal(type)) ) )  ) {
        	throw new IAMException(IAMErrorCode.AA115);
        }
        
        AppAccountService.Builder accBuilder = AppAccountService.newBuilder()
                .setAppName(serviceName).setZuid(String.valueOf(zuid))
                .setSubServiceType(type).setIsExposed(isExposed).setEnvironment(environment);
        
        if (addAccountMember) {
            accBuilder.addAccountMember(
                    AccountMember.newBuilder().setZid(String.valueOf(zuid).toString())
                        .addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)));
        }
        
        
        
        // An existing app account in the same account with the same screen name and app name
        // blocks creation with Z102. The sub-resource filter only shapes which services come back
        // with it.
        AppAccount oldacc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid)
                .getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNT.SCREEN_NAME, screenName).
                        and(RESOURCE.APPACCOUNT.APP_NAME,serviceName))
                .addSubResource(RESOURCE.APPACCOUNTSERVICE.table(), 
                        new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME,serviceName)
                            .or(new Criteria(RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE,type)))
                            .build()
                );
        if(oldacc != null) {
            throw new IAMException(ResourceErrorCode.Z102.name(),ResourceErrorCode.Z102.getDescription());
        }
        
        // For the generic BC, DEFAULT and INTERNAL types, the app name resolved from the service
        // type is replaced by serviceName, so the account is stored under the caller's app.
        int serviceType = ServiceOrgUtil.getconvertedOrgType(type, true);
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
        
        if (appName.equalsIgnoreCase(AccountsConstants.OrgType.BCOrgType.getServiceName()) || appName.equalsIgnoreCase(AccountsConstants.OrgType.DEFAULT.getServiceName()) || appName.equalsIgnoreCase(AccountsConstants.OrgType.INTERNAL.getServiceName())) {
            LOGGER.log(Level.INFO, "BCType or Default used by {0}", serviceName);
            appName = serviceName;
        }
        
        AppAccountURI appuri = Accounts.getAppAccountURI(zaid);
        // When conversion changed the type, the POST carries x-appaccount-type-missmatch=true.
        if(serviceType != type) {
        	appuri.addAttribute("x-appaccount-type-missmatch", true);
        }
        
        // The POST returns the new resource URI; its instance id is the zaaid string, which is
        // parsed with Long.parseLong before being returned.
        String zaaid = RestProtoUtil.POST(appuri,
        		AppAccount.newBuilder().setAppName(appName)
        		.setScreenName(screenName).setDisplayName(displayName)
        		.setZuid(zuid+"").setIsExposed(isExposed).setEnvironment(environment)
        		.addAppAccountService(accBuilder)
                .setServiceType(serviceType).build()).getResourceInstance();
        
        
        // Publishes a ticket-clear notice for the creator through RedisMessageInterface once the
        // account exists.
        RedisMessageInterface.notifyUserTicketClear(zuid+"");
        return Long.parseLong(zaaid);
    }
    
    /**
     * Writes only the status field with a PUT. The result is true when the PUT reports a resource
     * instance, and an unresolvable zaid fails with AA103.
     */
    @Override
    public  boolean changeAppAccountStatus(int OrgType,long zaaid,String appName,int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        String  retappName = RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid),AppAccount.newBuilder().setAccountStatus(status).build()).getResourceInstance();
        
        if(retappName != null) {
            return true;
        }
        return false;
    }

    /**
     * The service whose status changes is addressed by OrgType, not by appName.
     */
    @Override
    public boolean changeAppAccountServiceStatus(int OrgType,long zaaid,String appName,int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        String retappName = RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid,OrgType), AppAccountService.newBuilder().setAccountStatus(status).build()).getResourceInstance();
        if(retappName != null) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Fetches the app account, checks its status, then POSTs a new service under it with the
     * converted service type and zuid as owner. When addAccountMember is set, zuid is also added
     * as a member holding the zarid role. Returns true when the POST yields an instance id.
     */
    @Override
    public boolean associateAppAccountToApp(int OrgType,long zaaid, long zuid, String appName, boolean addAccountMember,String zarid) throws IAMException {
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
       
        AppAccount appAcc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid));
        
        validateAppAccountStatus(appAcc,zaid,zaaid);
        
        int serviceType = ServiceOrgUtil.getconvertedOrgType(OrgType, true);
        AppAccountService.Builder accBuilder = AppAccountService.newBuilder()
                .setAppName(appName).setSubServiceType(serviceType)
                .setZuid(zuid+"");
                
        
        if (addAccountMember) {
        	accBuilder.addAccountMember(AccountMember.newBuilder().setZid(zuid+"").addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)));
        }
       
        String retappName = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,zaaid), accBuilder.build()).getResourceInstance();
        
        if(retappName != null) {
            return true;
        }
        return false;
        
    }

    /**
     * Builds a member with zuid and a single role zarid, then uses the single-member overload.
     */
    @Override
    public boolean addAccountMember(int OrgType,long zaaid, long zuid, String appName, String zarid) throws IAMException {
        return addAccountMember(OrgType, zaaid, appName, AccountMember.newBuilder().setZid(zuid+"").addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)).build());
    }
    
    /**
     * Posts all members in one request. It returns true whenever the POST does not throw, and the
     * instance id is not checked.
     */
    @Override
    public boolean addAccountMember(int OrgType,long zaaid, String appName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        validateAppAccountStatus(OrgType,zaid, zaaid);
        RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, OrgType), accMember).getResourceInstance();

        return true;
    }

/**
 * Member additions go to the service addressed by type, after the status check. Returns true only
 * when the POST yields an instance id.
 */
@Override
    public boolean addAccountMember(int type,long zaaid,String appName,AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        String retzuid = (String)RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, type), accMember).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }


    /**
     * Writes only isActive on the member row keyed by type and zuid; true when the PUT yields an
     * instance id.
     */
    @Override
    public boolean changeAccountMemberStatus(int type,long zaaid,long zuid,String appName,int status) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        String retzuid = (String)RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid,zaaid, type, zuid),AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(status).build()).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }

    /**
     * Aligns the user's org role with their role in this app account's service. A missing or
     * inactive member gives false, an org super admin gives true with no change, and an ACL01
     * raised on the way gives true. The other outcomes depend on whether the member is SuperAdmin
     * or Admin in this service, as traced below.
     */
    @Override
    public boolean changeOrgUserRole(int type, long zaaid, long zuid, String serviceName) throws IAMException
    {
        try
        {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = Util.appAccountAPI.getAccountMember(type,zaaid,zuid,serviceName);
            if(member == null || member.getIsActive() != 1)
            {
                return false;
            }
            List<String> skipChangeAsAdmin = ((List)AccountsConfiguration.SKIP_CHANGE_USER_ROLE_WHEN_APPACCOUNT_MEMBER_ROLE_AS_ADMIN.getValue());
            boolean isMailMigrated = false;
            User user = Util.USERAPI.getUser(zuid);
            if(user.isOrgSuperAdmin()){
                return true;
            }
            boolean isSuperAdminInApp = false;
            boolean isAdminInApp = false;
            if(member.getAccountMemberRoleCount()>0)
            {
                // The two flags are overwritten for each role, and the loop stops at the first
                // SuperAdmin or Admin role, so the flags describe that role.
                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole : member.getAccountMemberRoleList()) {
                    String memberRoleName = ProtoUtil.getRoleName(serviceName, memberRole.getZarid());                    
                    isSuperAdminInApp = "SuperAdmin".equalsIgnoreCase(memberRoleName);
                    isAdminInApp = "Admin".equalsIgnoreCase(memberRoleName);
                    if(isSuperAdminInApp || isAdminInApp)
                    {
                        break;
                    }
                }
            }
            if(isSuperAdminInApp || isAdminInApp) 
            {
                if(user.isOrgSuperAdmin() || user.isOrgAdmin()){
                    return true;
                }
                // A SuperAdmin here, or an Admin in a service absent from the configured skip
                // list, is promoted with changeUserRole(zuid, 1). For example, an Admin in a
                // listed service gets false and no change.
                if(isSuperAdminInApp || (isAdminInApp && !skipChangeAsAdmin.contains(serviceName))) 
                {
                    return Util.USERAPI.changeUserRole(zuid, 1);
                }
                return false;
            } 
            else if(user.isOrgAdmin() || user.isOrgSuperAdmin())
            {
                List<AccountsProto.Account.AppAccount> allAppAccounts = Util.appAccountAPI.getAppAccounts(zuid);
            // Other app accounts are scanned only when the user has more than one. With a single
            // account, isMailMigrated stays false and the domain check below decides.
            if(allAppAccounts.size() > 1)
            {
                for(AccountsProto.Account.AppAccount aa : allAppAccounts)
                {
                        // Any app account named "virtualoffice" sets isMailMigrated, which skips
                        // the verified-domain check below.
                        if(!isMailMigrated && aa.getAppName().equalsIgnoreCase("virtualoffice"))
                    {
                        isMailMigrated = true;
                    }
                    if(IAMUtil.getLong(aa.getZaaid()) == zaaid)
                    {
                        continue;
                    }
                    List<AppAccountService> appAccountServiceList = aa.getAppAccountServiceList();
                    for(AppAccountService aas : appAccountServiceList)
                    {
                        String appName = aas.getAppName();
                        // getAccountMember(0) is the user's own row, because getAppAccounts
                        // filters member rows to zuid.
                        AccountMember accountMember = aas.getAccountMember(0);
                        if(accountMember.getAccountMemberRoleCount() > 0)
                        {
                                for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole memberRole : accountMember.getAccountMemberRoleList()) {
                                String accMemberRoleName = ProtoUtil.getRoleName(appName, memberRole.getZarid());
                                    // A SuperAdmin role, or an Admin role in an app not on the
                                    // skip list, in any other app account keeps the user as org
                                    // admin.
                                    if(accMemberRoleName.equalsIgnoreCase("SuperAdmin") || (!skipChangeAsAdmin.contains(appName) && accMemberRoleName.equalsIgnoreCase("Admin"))) 
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Without the app named "virtualoffice", any verified org domain also keeps the
            // org-admin role.
            if(!isMailMigrated)
            {
                long zaid = Util.appAccountAPI.getZaid(type, zaaid);
                List<OrgDomain> allOrgDomain = Util.ORGAPI.getAllOrgDomain(zaid);
                if(allOrgDomain != null)
                {
                    for(OrgDomain orgDomain : allOrgDomain)
                    {
                        if(orgDomain.isVerified())
                        {
                            return true;
                        }
                    }
                }
            }
            // With no reason found to keep the role, the org admin is demoted to role 0 and the
            // result of that change is returned.
            return Util.USERAPI.changeUserRole(zuid, 0);
        }
        // Users who are neither app admins nor org admins need no change.
        return true;
    }
        catch(IAMException ex)
        {
            // An ACL01 (access denied) raised anywhere in the role sync is reported as true rather
            // than propagated.
            if(ex.getErrorCodeObj() == IAMErrorCode.ACL01)
            {
                return true;
            }
            throw ex;
        }
    }

    /**
     * Change role of a member of an application account
     * @param type The type of the application
     * @param zaaid ID of the app account the member belongs to
     * @param zuid ZUID of the member
     * @param appName appName to which the roles have to be added
     * @param zarid ID of the role to assign
     * @return true if the role is changed successfully
     * @throws IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean changeAccountMemberRole(int type,long zaaid,long zuid,String appName,String zarid) throws IAMException
    {
        String zaid=RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        // Deletes every role of the member whose status is not 2, then POSTs the single new role,
        // so the member ends with exactly that one role. If the POST fails, the earlier DELETE has
        // already removed the old roles.
        URI uri = Accounts.getAccountMemberRoleURI(zaid,zaaid, type, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Comparator.NOT_EQUALS,2)).build();
        RestProtoUtil.DELETE(uri);
        String retzuid = (String)RestProtoUtil.POST(uri,AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build()).getResourceInstance();
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }

     /**
     * Change the type of a member of an application in an application account
     * @param type The type of the application
     * @param zaaid ID of the app account
     * @param serviceName name of the service
     * @param zuid ZUID of the member
     * @param memType Type of the member
     * @return true if changed successfully
     */
    @Override
    public boolean changeAccountMemberType(int type, long zaaid, String serviceName, long zuid, int memType) throws IAMException {
        // Wraps the one zuid in an array so single and bulk type changes take the same path.
        return changeAccountMembersType(type, zaaid, serviceName, new Long[]{zuid}, memType);
    }
    
    /**
     * Change the type of a member of an application in an application account
     * @param type The type of the application
     * @param zaaid ID of the app account
     * @param serviceName name of the service
     * @param zuids ZUIDs of the members
     * @param memType Type of the members
     * @return true if changed successfully
     */
    @Override
    public boolean changeAccountMembersType(int type, long zaaid, String serviceName, Long[] zuids, int memType) throws IAMException {
         
        // At most 500 members per call (U122). One PUT sets userType on every matching member
        // whose status is not 2, and true is returned without checking how many rows changed.
        if (zuids.length > 500) {
           throw new IAMException(IAMErrorCode.U122);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMErrorCode.AA103);
        }
        Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid, zaaid, type);
        uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids)
                .and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2));
       
        RestProtoUtil.PUT(uri, AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setUserType(memType).build());
        return true;
        }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emailID emailID of the user
     * @return Returns the value of the invitation
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public InvitationDetails getInvitaion(int type,long zaaid, String appName, String emailID) throws IAMException {
        // Reads the invitation details for the email, filtered to this zaaid and appName; returns
        // null when the zaid is invalid or nothing matches.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        InvitationDetails invDet = (InvitationDetails) com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(crt).build());
        if(invDet != null)
        {
            return invDet;
        }
        return null;
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emails of the user
     * @return Returns the value of the invitations
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public List<InvitationDetails> _getInvitaions(int type,long zaaid, String appName, String[] emails) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }
        // The email filter sits on the INVITATION table while the URI's email position holds the
        // marker string, so one request covers all the given emails.
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        Criteria crt1=crt.and(RESOURCE.INVITATION.EMAIL_ID, Comparator.IN, emails);
        InvitationDetails[] invDet = (InvitationDetails[]) com.zoho.iam2.rest.RestProtoUtil.GETS(Accounts.getInvitationDetailsURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(crt1).build());
        if(invDet != null)
        {
            List<InvitationDetails> lis=new ArrayList<>();
            for (InvitationDetails inv : invDet) {
                lis.add(inv);
            }
            return lis;
        }
        return null;
    }
    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @return Returns the value of the invitations
     * @throws com.adventnet.iam.IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public List<InvitationDetails> getInvitaions(int type,long zaaid, String appName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid))
        {
            return null;
        }
        Criteria crt = new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName));
        // Same scope as _getInvitaions but for every email, leaving out invitations whose invite
        // status is 1; getAllMessages is used to collect all matches.
        Criteria crt1=crt.and(new Criteria(RESOURCE.INVITATION.INVITE_STATUS, Criteria.Comparator.NOT_EQUALS, 1));
        InvitationDetails[] invDet = (InvitationDetails[]) com.zoho.iam2.rest.RestProtoUtil.getAllMessages(Accounts.getInvitationDetailsURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(crt1).build());
        if(invDet != null)
        {
            List<InvitationDetails> lis=new ArrayList<>();
            for (InvitationDetails inv : invDet) {
                lis.add(inv);
            }
            return lis;
        }
        return null;
    }
    /**
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param appName app name
     * @param emailID emailID of the user
     * @param status - status of the invitation, -1 to leave it unchanged
     * @param roleName - role name in application
     * @param orgRole - New role in the org (Optional)
     * @param invitationDetails - Invitation details
     * @return - true if the invitation has been updated
     * @throws IAMException value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean updateInvitaion(int type,long zaaid, String appName, String emailID,int status,String roleName,int orgRole,String invitationDetails) throws IAMException {
        // Fails with AA103 for an unresolvable zaid and returns false when no invitation exists
        // for this email, app account and app. Otherwise it PUTs a partial details message with
        // only the fields to change: status is skipped when -1, roleName when null, and the args
        // data when null.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        InvitationDetails invDet = (InvitationDetails) com.zoho.iam2.rest.RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(new Criteria(RESOURCE.INVITATIONDETAILS.APP_NAME, appName))).build());
        if(invDet != null)
        {
            InvitationDetails.Builder invBuilder = InvitationDetails.newBuilder();
            if(status != -1)
            {
                invBuilder.setStatus(status);
            }
            if(roleName != null)
            {
                invBuilder.setRoleName(roleName);
            }
            if (status != -1) {
                invBuilder.setOrgRole(orgRole);
            }
            if (invitationDetails != null) {
                invBuilder.setArgsData(invitationDetails);
            }
            com.zoho.iam2.rest.RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()),invBuilder.build());
            return true;
            }
        return false;
    }

    /**
     * 
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
        // Passes userOrgRole -1, so no org role is stored on the invitation.
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, -1);
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @param userOrgRole - Role for the invited user in the org
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole) throws IAMException {
        // Defaults to sending the invitation mail, with no custom params and no extra details.
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, true, null, null);
    }

    /**
     *
     * @param type - Application type
     * @param zaaid - Id of the application account
     * @param emailID emailID of the user
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param appName app name
     * @param roleName role name in application
     * @param ipAddress user ip
     * @param acceptURL URL to accept the invitation
     * @param rejectURL URL to reject the invitation
     * @param idp User identity provider
     * @param userOrgRole - Role for the invited user in the org
     * @param sendMail - send invitation email - true/false
     * @param customParam - Custom params for the template
     * @param invitationDetails - Invitation details
     * @return true if it is successful
     * @throws IAMException  value of the enum IAMException.IAMErrorCode
     */
    @Override
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails) throws IAMException 
    {
        // Passes a null language, so no invitation_language is added to the args data.
        return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, sendMail, customParam, invitationDetails, null);
    }
    
    /**
     * Fails with AA103 for an unresolvable zaid. Then it checks the account status, requires a
     * valid email or mobile number (U128), and rejects a user already in this account (O114); an
     * unknown idp falls back to the default provider. Existing invitation for the address: its
     * details for this zaaid are replaced and the invitation is reset to status 0 with a PUT.
     * Otherwise: a new invitation with the details is POSTed. Returns true when an instance id
     * comes back.
     */
    public boolean inviteUserToAppAccount(int type, long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails, String language) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null)
        {
            throw new IAMException(IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        User u = Util.USERAPI.getUser(emailID);
        boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);

        if (!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo) {
            throw new IAMException(IAMErrorCode.U128);
        }
        if(u!=null && u.getZaid().equals(zaid))
        {
            throw new IAMException(IAMErrorCode.O114);
        }
        if(AccountsConstants.IdentityProvider.valueOfInt(idp) == null)
        {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
        String retzuid = null;
        InvitationDetails.Builder invDetails = InvitationDetails.newBuilder();
        invDetails.setZaaid(zaaid+"").setRoleName(roleName).setAppName(appName);
        if(Util.isValid(acceptURL))
        {
            invDetails.setAcceptUrl(acceptURL);
        }
        if(Util.isValid(rejectURL))
        {
            invDetails.setRejectUrl(rejectURL);
        }
        if (userOrgRole != -1) {
            invDetails.setOrgRole(userOrgRole);
        }
        if(Util.isValid(invitationDetails))
        {
            // The JSONObject constructor throws an unchecked exception when invitationDetails is
            // not valid JSON. When a language is given it is merged in; for example {"a":1} with
            // "fr" becomes {"a":1,"invitation_language":"fr"}.
            JSONObject invitationDetailsJson = new JSONObject(invitationDetails);
            if (IAMUtil.isValid(language)) {
                invitationDetailsJson.put("invitation_language", language);
            }
            invDetails.setArgsData(invitationDetailsJson.toString());
        } else if (IAMUtil.isValid(language)) {
            invitationDetails = new JSONObject().put("invitation_language", language).toString();
            invDetails.setArgsData(invitationDetails);
        }
        JSONObject job = null;
        Invitation inv = (Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
        // Custom params are copied key by key into a JSONObject. An exception is logged, and
        // whatever keys were copied before it are still sent.
        if (customParam != null) {
            try {

                Set<String> keys = customParam.keySet();

                job = new JSONObject();
                for (String key : keys) {
                    job.put(key, customParam.get(key));
                }
            } catch (Exception e) {
                AppAccountAPIRestProtoImpl.LOGGER.log(Level.WARNING, "Invalid param map", e);
            }
        }
        if(inv != null)
        {
            Accounts.InvitationDetailsURI invDetUri = null;
            // Only the details for this zaaid are deleted before the new ones are posted, so a
            // re-invite replaces this app account's entry and leaves other app accounts' entries
            // alone. A failure here is logged and the invite continues.
            invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
            try {
                if (invDetUri != null && invDetUri.GET() != null) {
                    invDetUri.DELETE();
                }
            } catch (ResourceException e) {
                AppAccountAPIRestProtoImpl.LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
            }
            URI invu = (URI) RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID), invDetails.build());
            retzuid = (String) invu.getResourceInstance();
            // The stored details are read back so the invitation PUT can carry them as its
            // INVITATION_DETAILS attribute.
            InvitationDetails getDet = (InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, retzuid));
            Invitation.Builder invbuilder = Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
            URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS", getDet);
            if(sendMail)
            {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            // reinvite.restrict is set to "false" on every re-invite sent through this path.
            invUri.addAttribute("reinvite.restrict", "false");
            RestProtoUtil.PUT(invUri, invbuilder.build());
        }
        else
        {
            Invitation.Builder invbuilder = Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp);
            if(Util.isValid(firstName))
            {
                invbuilder.setFirstName(firstName);
            }
            if(Util.isValid(lastName))
            {
                invbuilder.setLastName(lastName);
            }
            invbuilder.addInvitationDetails(invDetails);
            URI invUri = Accounts.getInvitationURI(zaid);
            if(sendMail)
            {
                invUri = invUri.addAttribute("send.mail", "true");
            }
            if (job != null && job.length() > 0) {
                invUri = invUri.addAttribute("CUSTOM_PARAM", job);
            }
            URI invu = (URI) RestProtoUtil.POST(invUri, invbuilder.build());
            retzuid = (String)invu.getResourceInstance();
            }
        if(retzuid!=null)
        {
            return true;            
        }
        return false;
    }
	/**
	 * With no existing invitation, it falls back to a fresh invite, which always sends mail.
	 * Otherwise it uses the first details entry (A102 if that is null) and PUTs only the role and
	 * URLs that differ. It then re-reads the details and PUTs the invitation with status 0, the
	 * ip, the idp and the send.mail flag. Returns true when an instance id comes back.
	 */
	public boolean reInviteUserToAppAccount(int type,long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL,String rejectURL,int idp, boolean sendMail) throws IAMException
	{
		AccountsProto.Account.Invitation inv = Util.appAccountAPI.getAppAccountInvitation(type,zaaid,emailID,appName);
		if(inv == null)
		{
			return inviteUserToAppAccount(type, zaaid, emailID, firstName, lastName, appName, roleName, ipAddress, acceptURL, rejectURL, idp);
		}
		
		AccountsProto.Account.Invitation.InvitationDetails invDet = inv.getInvitationDetails(0);
		if(invDet == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		
		// Only -1 is replaced by the default identity provider here; unlike the invite path, other
		// values are passed through unchecked.
		if(idp == -1)
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(type,zaid,zaaid);
		
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		boolean isDetailUpdated = false;
		if(!invDet.getRoleName().equalsIgnoreCase(roleName))
		{
			isDetailUpdated = true;
			invDetails.setRoleName(roleName);
		}
		if(firstName != null)
		{
			invbuilder.setFirstName(firstName);
		}
		if(lastName != null)
		{
			invbuilder.setLastName(lastName);
		}
		// Accept and reject URLs are written only when they are valid and differ, ignoring case,
		// from the stored ones.
		if(Util.isValid(acceptURL) && !invDet.getAcceptUrl().equalsIgnoreCase(acceptURL))
		{
			isDetailUpdated = true;
			invDetails.setAcceptUrl(acceptURL);
		}
		if(Util.isValid(rejectURL) && !invDet.getRejectUrl().equalsIgnoreCase(rejectURL))
		{
			isDetailUpdated = true;
			invDetails.setRejectUrl(rejectURL);
		}

		// allow.restrict=true is attached to the details update.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()).addAttribute("allow.restrict","true"),invDetails.build());// No I18N
		invDet = (AccountsProto.Account.Invitation.InvitationDetails)RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID,invDet.getAppaccountInvitationId()));

		URI invu = RestProtoUtil.PUT(Accounts.getInvitationURI(zaid,emailID).addAttribute("send.mail",(sendMail?"true":"false")).addAttribute("INVITATION_DETAILS",invDet), invbuilder.build()); // No I18N
		String retzuid = invu.getResourceInstance();
		if(retzuid != null)
		{
			return true;
		}
		return false;
		
	}
	
	/**
	 * Sends the re-invitation mail by default.
	 */
	@Override
	public boolean reInviteUserToAppAccount(int type,long zaaid, String emailID, String firstName, String lastName, String appName, String roleName, String ipAddress, String acceptURL,String rejectURL,int idp) throws IAMException
	{
		return reInviteUserToAppAccount(type,zaaid,emailID,firstName,lastName,appName,roleName,ipAddress,acceptURL,rejectURL,idp,true);
	}
	
	/**
	 * Fails with AA103 for an unresolvable zaid, checks the account status, then deletes the
	 * member row keyed by type and zuid and returns the DELETE result.
	 */
	@Override
	public boolean removeAccountMember(int type,long zaaid, long zuid, String appName) throws IAMException
	{		 
		 String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.DELETE(Accounts.getAccountMemberURI(zaid,zaaid,type,zuid));		
	}
	
	/**
	 * Both iterator forms always throw UnsupportedOperationException; paging goes through
	 * getAccountMembers instead.
	 */
	public Iterator<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int type,long zaaid, String appName, int appMemberStaus) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public Iterator<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMemberIterator(int type,long zaaid,String appName,int appMemberStatus,String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	/**
	 * Reads one page of members with roles. Invalid input gives null: an unresolvable zaid, a
	 * zaaid of -1, or an invalid appName. A negative start, a limit of zero or less, or a limit
	 * above the iterator threshold gives U122. An empty page also returns null rather than an
	 * empty list. For example, start 0 and limit 50 return at most the first 50 members.
	 */
	@Override
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(int type,long zaaid, String appName,int appMemberStaus,int start,int limit) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zaid) ||(zaaid==-1)||(!IAMUtil.isValid(appName)))
			{
				return null;
			}
			if(start < 0 || (limit <= 0) || (limit > IAMUtil.getIteratorThreshold()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)Accounts.getAccountMemberURI(zaid,zaaid,type).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
			// A status of -1 selects every member whose status is not 2
			if(appMemberStaus !=-1)
			{				
				accMemUri = (Accounts.AccountMemberURI)(accMemUri).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,appMemberStaus)).build();
			}
			else
			{
				accMemUri = (Accounts.AccountMemberURI)(accMemUri).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).build();
			}		
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri,start,limit);
			if(accMember != null && accMember.length > 0)
			{
				return Arrays.asList(accMember);
			}
		}
		catch(Exception ex)
		{
			// IAMExceptions pass through unchanged, and any other failure is wrapped as Z101 with
			// the cause attached.
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}
	

	/**
	 * Like getAccountMembers, but it also filters by role. The zarid must be valid, not "-1", and
	 * resolvable to a role name in appName; otherwise null is returned. The member criteria then
	 * add ZARID equals zarid.
	 */
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> getAccountMembers(int type,long zaaid, String appName,int appMemberStatus,String zarid,int start,int limit) throws IAMException
	{
		try
		{
			if(!IAMUtil.isValid(appName) || (!IAMUtil.isValid(zarid)) || (zaaid== -1) || ("-1".equalsIgnoreCase(zarid)))
			{
				return null;
			}
			String roleName = ProtoUtil.getRoleName(appName, zarid);
			if(!IAMUtil.isValid(roleName))
			{
				return null;
			}
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(zaid))
			{
				return null;
			}
			if(start < 0 || (limit <= 0) || (limit > IAMUtil.getIteratorThreshold()))
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid,zaaid,type);
			Criteria criteria = null;
			if(appMemberStatus !=-1)
			{				
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,appMemberStatus);
			}
			else
			{
				criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2);
			}
			criteria = criteria.and(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID,zarid));
			accMemUri = (Accounts.AccountMemberURI)(accMemUri.getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri,start,limit);
			if(accMember != null && accMember.length > 0)
			{
				return Arrays.asList(accMember);
			}

		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		return null;
	}

	/**
	 * Fetches the listed members (status not 2) with their roles in one request. No size limit is
	 * enforced on zids, and null is returned when nothing matches.
	 */
	@Override
	public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMembers(int type,long zaaid, String appName,Long[] zids) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)(Accounts.getAccountMemberURI(zaid,zaaid,type).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()));
		accMemUri = (Accounts.AccountMemberURI)(accMemUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,zids).and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,Criteria.Comparator.NOT_EQUALS,2)).build());
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember =(AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri);
		if(accMember != null && accMember.length > 0)
		{
			return Arrays.asList(accMember);
		}
		return null;	
	}

	/**
	 * Sets the production default through Util.appAccountAPI.
	 */
	@Override
	public boolean changeDefaultAppAccount(int type, long zuid,String appName, long defaultZaaid) throws IAMException
	{
		return Util.appAccountAPI.changeDefaultAppAccount(type, zuid, appName, AccountsConstants.Environment.PRODUCTION.getasInt(), defaultZaaid);
	}

	/**
	 * Normalizes the environment, then resolves zaid from zuid (U101) and the service by name.
	 * When migrated and in production, the default is stored in UserServiceDetails. A defaultZaaid
	 * of -1 clears it; otherwise zuid must be an active member of the target app account. Any case
	 * not returned there falls through to the preference path.
	 */
	@Override
	public boolean changeDefaultAppAccount(int type, long zuid,String appName, int environment, long defaultZaaid) throws IAMException
	{
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		com.adventnet.iam.Service app = IAMProxy._getIAMInstance().getServiceAPI().getService(appName);
		// After the migration the production default is kept on the user service details
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))// No I18N
		{
			if(defaultZaaid == -1)
			{
				if(app == null)
				{
					throw new IAMException(IAMException.IAMErrorCode.S101);
				}
				AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()));
				if(used != null)
				{
					// Clearing writes an empty defaultAppAccount, and only when details already
					// exist; without them, control continues to the preference path.
					return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid,app.getServiceId()),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId())).setDefaultAppAccount("").build()) != null;
				}
			}
			else if(zaid != null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid,defaultZaaid,type,zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1)).build()) != null)
			{
				validateAppAccountStatus(type,zaid,defaultZaaid);
				if(app != null)
				{
					return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId())).setDefaultAppAccount(String.valueOf(defaultZaaid)).build()) != null;
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.S101);
				}
			}
		}
		if(app == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		// In the preference path, -1 deletes an existing preference. For any other id, the user
		// must be an active member of that app account, and the preference is updated, or created
		// along with the details record when missing. The method ends with true on every path that
		// does not return earlier.
		String key = Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference)RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,  zuid,app.getServiceId(), key));
		if(defaultZaaid == -1)
		{
			if(used != null)
			{
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid,app.getServiceId(), key));
			}
		}
		else if(zaid != null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid,type, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,1)).build()) != null)
		{
			validateAppAccountStatus(type,zaid, defaultZaaid);
			if(used != null)
			{
				// Setting the same default again, compared ignoring case, returns false without
				// writing.
				if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid)))
				{
					return false;
				}
				RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid,  String.valueOf(zuid),app.getServiceId(), key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
			}
			else
			{
				AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, app.getServiceId()));
				if(usd == null)
				{
					AccountsProto.Account.User.UserServiceDetails.Builder usdb  =  AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(String.valueOf(app.getServiceId()));
					usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
					RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
				}
				else
				{
					RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid,  String.valueOf(zuid),app.getServiceId(), key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
			}
		}
		return true;
	}

	/**
	 * The zaid is supplied by the caller, and the result is not type-checked.
	 */
	@Override
	public AccountsProto.Account.AppAccount getAppAccountByScreenName(int type,long zaid,String serviceName,String screenName) throws IAMException
	{
		AccountsProto.Account.AppAccount appAcc = (AccountsProto.Account.AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName).and(Accounts.RESOURCE.APPACCOUNT.APP_NAME,serviceName)).build());
		return appAcc;
	}

	/**
	 * Fails with AA103 for an unresolvable zaid and checks the account status, then PUTs only the
	 * display name; true when the PUT returns a URI.
	 */
	@Override
	public boolean changeAppAccountDisplayName(int type,long zaaid, String displayName) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDisplayName(displayName).build()) != null;
	}

	/**
	 * Same pattern as changing the display name, but it writes the screen name.
	 */
	@Override
	public boolean changeAppAccountScreenName(int type,long zaaid, String screenName) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build()) != null;
	}

	/**
	 * PUTs only the description after resolving zaid; unlike the name changes, it makes no status
	 * check.
	 */
	@Override
	public boolean updateAppAccountDescription(int type,long zaaid,String description) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDescription(description).build()) != null;
	}
	
	/**
	 * A parent of -1 is rejected with AA109 before any lookup. It then stores the parent zaaid and
	 * the parent's org type on the app account.
	 */
	@Override
	public boolean associateParentAppAccount(int type,long zaaid, int parentzaaidType, long parentZaaid) throws IAMException
	{
		if(parentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build());
		
		return true;
	}
	
	/**
	 * A directory id of -1 is rejected with AA109. It then stores the directory zaaid after the
	 * status check.
	 */
	@Override
	public boolean associateDirectoryAppAccount(int type,long zaaid, long directoryZaaid) throws IAMException
	{
		if(directoryZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type,zaid,zaaid);
		RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		return true;
	}
		
	/**
	 * Fetches the app account through Util.appAccountAPI (AA103 if missing) and checks its status.
	 * Without a parent it fails with AA110. Otherwise it writes "-1" as the parent, with
	 * aa.disassociate.parentappaccount set on the URI, which is built from the app account's own
	 * parent zaid.
	 */
	@Override
	public boolean disassociateParentAppAccount(int type,long zaaid) throws IAMException
	{
		AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type,zaaid);
		if(aa == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(aa,zaid,zaaid);
		long existingParentZaaid = aa.hasParentZaaid() ? IAMUtil.getLong(aa.getParentZaaid()) : -1;

		if(existingParentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}
		
		Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getParent().getZaid(),zaaid);
		aaURI.addAttribute("aa.disassociate.parentappaccount","true");	// No I18N
		RestProtoUtil.PUT(aaURI,AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").build());// No I18N
		return true;
	}

    /**
     * Removes the directory parent link of the given app account.
     */
    @Override
    public boolean disassociateDirectoryAppAccount(int type, long zaaid) throws IAMException {
        //Check mapping
        AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type, zaaid);
        if (aa == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        validateAppAccountStatus(aa, zaid, zaaid);
        // A missing directory field counts as -1, so an app account never linked to a directory
        // fails with AA110.
        long existingParentZaaid = aa.hasDirectoryZaaid() ? IAMUtil.getLong(aa.getDirectoryZaaid()) : -1;
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }

        //Delete mapping
        Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getParent().getZaid(), zaaid);
        // The same disassociate attribute used for parent removal accompanies the directory reset
        // to "-1".
        aaURI.addAttribute("aa.disassociate.parentappaccount", "true");
        RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid("-1").build());
        return true;
    }

    @Override
    public List<AccountsProto.Account.Invitation> _getAppAccountInvitations(int type, long zaaid, String[] emailIds, String serviceName) throws IAMException {

        // The same zaaid and service criteria filter both the invitations and their details
        // sub-resource, so each returned invitation carries only this app account's details for
        // serviceName; the emails are matched with IN.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation[] inv = null;
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        inv = RestProtoUtil.GETS(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(detCrt.and(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds)))
                .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());

        if (inv == null) {
            return null;
        }
        return Arrays.<AccountsProto.Account.Invitation>asList(inv);
    }

    /**
     * Fetches one invitation by email, with details trimmed to this zaaid and serviceName; null
     * when the zaid is invalid or nothing matches.
     */
    @Override
    public AccountsProto.Account.Invitation getAppAccountInvitation(int type, long zaaid, String emailId, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation inv = null;
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        inv = RestProtoUtil.GET(
                Accounts.getInvitationURI(zaid, emailId)
                        .getQueryString()
                        .setCriteria(detCrt)
                        .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
                        .build());

        return inv;
    }

    /**
     * Collects every invitation in the account that has details for this zaaid and service,
     * through getAllMessages.
     */
    @Override
    public List<AccountsProto.Account.Invitation> getAppAccountInvitations(int type, long zaaid, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.Invitation[] inv = null;
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);

        inv = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid)
                .getQueryString()
                .setCriteria(detCrt)
                .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
                .build());

        if (inv == null) {
            return null;
        }
        return Arrays.<AccountsProto.Account.Invitation>asList(inv);
    }

    /**
     * Requires a valid domain (O104) and a resolvable zaid, then checks caller rights under the
     * label addOrgDomain. The domain is added to the whole org, and the result is true when ORGAPI
     * returns non-null.
     */
    @Override
    public boolean addDomain(int type, long zaaid, String orgDomain, boolean isPrimary,
                             boolean isRegisteredByZoho) throws IAMException {
        if (!Util.isValid(orgDomain)) {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "addOrgDomain", true);
        return Util.ORGAPI.addOrgDomain(zaid, orgDomain, isPrimary, isRegisteredByZoho) != null;
    }

    /**
     * Deletes this app account's details for the email and service. If that worked and the parent
     * invitation is left with no details and no fromUrl, the invitation itself is deleted too. The
     * result is the outcome of the first delete.
     */
    @Override
    public boolean deleteInvitation(int type, long zaaid, String emailID, String serviceName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);
        Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
        boolean deleteStatus = RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString()
                .setCriteria(detCrt).build());
        if (deleteStatus)
        {
            AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID)
                    .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
            if (invLis != null && invLis.getInvitationDetailsCount() == 0 && !invLis.hasFromUrl())
            {
                RestProtoUtil.DELETE(Accounts.getInvitationURI(zaid, emailID));
            }
        }
        return deleteStatus;
    }

    /**
     * Returns -1 for an unresolvable zaid. A status of -1 counts every member whose status is not
     * 2, and any other value counts exact matches.
     */
    @Override
    public long getAccountMemeberCount(int type, long zaaid, String serviceName, int status) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return -1;
        }
        Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(zaid, zaaid, type);

        if (status != -1) {
            accURI = accURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, status)).build();

        } else {
            accURI = accURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Criteria.Comparator.NOT_EQUALS, 2)).build();//2 is deleted state
        }


        return RestProtoUtil.COUNT(accURI);
    }

    /**
     * Returns true when a logo record exists, and false for an unresolvable zaid.
     */
    @Override
    public boolean isAppAccountLogoExist(int type, long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return false;
        }

        return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid)) != null;
    }

    /**
     * Takes the zaaid as a string and resolves its zaid inline, with no validity check before the
     * GET.
     */
    @Override
    public AccountsProto.Account.AppAccount.AppAccountLogo getAppAccountLogo(int type, String zaaid) throws IAMException {

        return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(RestProtoUtil.getZAIDFromZAAID(zaaid), zaaid));
    }

    /**
     * Closes one service of an app account in steps, described at each step below. It returns the
     * disable result, whatever happens to the account afterwards.
     */
    @Override
    public boolean closeAppAccountService(int type, long zaaid, String serviceName) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        validateAppAccountStatus(type, zaid, zaaid);
        long memberCount = 0;

        //Disable App account service and delete members
        boolean disabled = disableAppAccountService(type, zaaid, serviceName, 2);
        if (disabled) {
            // Storage is removed under the folder "zaid/zaaid/", for example "100/200/". The
            // invitation template is deleted only when that folder deletion succeeded.
            boolean deleted = AccountsSetup.getInstance().deleteDFolderPermanently(zaid + "/" + zaaid + "/");
            if (deleted) {
                RestProtoUtil.DELETE(Accounts.getAppAccountInvitationTemplateURI(zaid, zaaid, type));
            }
            // Member rows are deleted with skip.member.audit set. Only AccountMember messages
            // among the deleted messages are counted, and that count is later sent with the
            // account closure.
            URI uri = Accounts.getAccountMemberURI(zaid, zaaid, type).addAttribute("skip.member.audit", "true");
            if (RestProtoUtil.DELETE(uri) && uri.getDeletedMessages() != null) {
                for (Message message : uri.getDeletedMessages()) {
                    if (message instanceof AccountsProto.Account.AppAccount.AppAccountService.AccountMember) {
                        memberCount++;
                    }
                }
            }
        }
        //Close Appaccount
        boolean isClosed = checkAndCloseAppAccount(type, zaid, zaaid, memberCount);
        if (isClosed) {
            deleteAppAccountEmails(type, Long.valueOf(zaid), zaaid);
        }

        return disabled;
    }

    /**
     * Closes the app account only when every service has status 2, and only if the account is not
     * already at status 2. A null service list or any exception, which is logged, gives false.
     */
    private boolean checkAndCloseAppAccount(int type, String zaid, long zaaid, long memberCount) {
        boolean isClosed = false;
        try {
            List<AccountsProto.Account.AppAccount.AppAccountService> ser = Util.appAccountAPI.getAppAccountServices(type, zaaid);
            if (ser != null) {
                // The account is closed only when all of its services are closed
                for (AccountsProto.Account.AppAccount.AppAccountService s : ser) {
                    if (s.getAccountStatus() != 2) {
                        return false;
                    }
                }
                AccountsProto.Account.AppAccount ap = Accounts.getAppAccountURI(zaid, String.valueOf(zaaid)).GET();
                if (ap != null && ap.getAccountStatus() != 2) {
                    // The screen name gets "_closed_" plus the current millis appended, for
                    // example "sales" becomes "sales_closed_" followed by the time, so a later
                    // createAppAccount with the old name does not hit the Z102 duplicate check.
                    // The deleted member count travels as an attribute on the PUT.
                    Accounts.getAppAccountURI(zaid, String.valueOf(zaaid))
                            .addAttribute("delete.account.member.count", memberCount)
                            .PUT(AccountsProto.Account.AppAccount.newBuilder()
                                    .setAccountStatus(2)
                                    .setScreenName(ap.getScreenName() + "_closed_" + System.currentTimeMillis())
                                    .build());
                    isClosed = true;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return isClosed;
    }

    /**
     * Deletes each email of the user keyed by zaaid. A failed delete is logged and the loop
     * continues, and any exception ends the loop with only a log entry, so the caller never sees a
     * failure.
     */
    private void deleteAppAccountEmails(int type, long zaid, long zaaid) {
        try {
            List<UserEmail> emails = Util.appAccountAPI.getAppAccountEmails(type, zaaid);
            if (emails != null && emails.size() > 0) {
                for (UserEmail userEmail : emails) {
                    Accounts.UserEmailURI emailuri =
                            Accounts.getUserEmailURI(zaid, zaaid, userEmail);
                    if (!RestProtoUtil.DELETE(emailuri)) {
                        LOGGER.log(Level.WARNING, "No Such AppAccountEmail {0}, ZAAID {1}", new Object[]{userEmail, zaaid});
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting AppAccountEmail in ZAAID {0}, exception trace {1} ", new Object[]{zaaid, e});
        }
    }


    /**
     * PUTs the given status on the service addressed by type, with no app-account status check,
     * and returns true whenever the PUT does not throw.
     */
    @Override
    public boolean disableAppAccountService(int type, long zaaid, String serviceName, int status) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, type), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAccountStatus(status).build());
        return true;
    }

    @Override
    public void inviteUserToAppAccount(int type, long zaaid, String[] emailIds, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {

        // A null array does nothing; more than 100 addresses is rejected with U122 before any
        // invitation is sent.
        if (emailIds == null) {
            return;
        }

        if (emailIds.length > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        List<String> addedEmailIDS = new ArrayList<>();
        StringBuilder otherDCEmails = new StringBuilder();
        // Addresses are recorded only after a successful invite, so a repeat of a sent address is
        // skipped. For example, [a, b, a] invites a once.
        for (String email : emailIds) {
            if (!addedEmailIDS.contains(email)) {
                try {
                    inviteUserToAppAccount(type, zaaid, email, null, null, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
                    addedEmailIDS.add(email);
                } catch (IAMException e) {
                    // Z112 failures are collected and the loop carries on, and one Z112 is thrown
                    // after all other addresses have been tried. Any other error stops
                    // immediately, leaving earlier invitations in place.
                    if (e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode())) {
                        if (otherDCEmails.length() > 0) {
                            otherDCEmails.append(",");
                        }
                        otherDCEmails.append(email);
                    } else {
                        throw e;
                    }
                }
            }
        }
        if (otherDCEmails.length() > 0) {
            LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    /**
     * Same rules as the email-array form (null list ignored, at most 100 entries, repeats skipped,
     * Z112 deferred), but first and last names are taken from each UserLite.
     */
    @Override
    public void inviteUserToAppAccount(int type, long zaaid, List<UserLite> userLite, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {

        if (userLite == null) {
            return;
        }
        if (userLite.size() > 100) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        List<String> addedEmailIDS = new ArrayList<>();
        StringBuilder otherDCEmails = new StringBuilder();
        for (UserLite uLite : userLite) {
            if (addedEmailIDS.contains(uLite.getPrimaryEmail())) {
                continue;
            }
            try {
                inviteUserToAppAccount(type, zaaid, uLite.getPrimaryEmail(), uLite.getFirstName(), uLite.getLastName(), serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
                addedEmailIDS.add(uLite.getPrimaryEmail());
            } catch (IAMException e) {
                if (e.getErrorCode().equals(IAMException.IAMErrorCode.Z112.getErrorCode())) {
                    if (otherDCEmails.length() > 0) {
                        otherDCEmails.append(",");
                    }
                    otherDCEmails.append(uLite.getPrimaryEmail());
                } else {
                    throw e;
                }
            }
        }
        if (otherDCEmails.length() > 0) {
            LOGGER.log(Level.WARNING, "Z112 error affected emails", otherDCEmails.toString());
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    /**
     * Returns the account's app accounts that have a service for serviceName whose status is not
     * 2. The sub-resource carries only that service, and every result is type-checked.
     */
    @Override
    public List<AccountsProto.Account.AppAccount> getAllAppAccountForAccount(int type, String zaid, String serviceName) throws IAMException {

        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(serviceName)) {
            AccountsProto.Account.AppAccount appacc[] = null;
            Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, serviceName);
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
            appacc = RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString()
                    .setCriteria(crt.and(serviceCrt))
                    .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), crt)
                    .build());
            return appacc != null ? checkAndConvertAsList(type, appacc) : null;
        }
        return null;
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountWithAppAccService(int type, long zaaid, String serviceName) throws IAMException {

        // Fetches one app account with only its serviceName service attached, and type-checks it
        // even when the result is null, which passes.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(serviceName)) {
            Criteria crt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, serviceName);
            Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
            AccountsProto.Account.AppAccount appacc =
                    RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString()
                            .setCriteria(crt.and(serviceCrt))
                            .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), crt)
                            .build());

            validateAppAccountType(type, appacc);
            return appacc;
        }
        return null;
    }


    //App Account policy

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountPolicy> getAllAppAccountPolicy(int type, long zaaid) throws IAMException {

        // Returns every policy of the app account, or null when the zaid is invalid or there are
        // none.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        AccountsProto.Account.AppAccount.AppAccountPolicy app[] = RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(zaid, zaaid));
        if (app != null) {
            return Arrays.<AccountsProto.Account.AppAccount.AppAccountPolicy>asList(app);
        }
        return null;
    }

    @Override
    public boolean addAppAccountPolicy(int type, long zaaid, String policyName, String policyValue) throws IAMException {

        // The limit counts existing policies before the zaaid is validated; with 30 already
        // stored, even a re-add of an existing key fails with AA112.
        List<AccountsProto.Account.AppAccount.AppAccountPolicy> pol = Util.appAccountAPI.getAllAppAccountPolicy(type, zaaid);
        if (pol != null && pol.size() >= 30) {
            throw new IAMException(IAMException.IAMErrorCode.AA112);
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        AccountsProto.Account.AppAccount.AppAccountPolicy.Builder appPolicy = AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue);
        // POSTonPUT writes the policy keyed by its name, so an existing key's value is overwritten
        // through this call.
        return RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName), appPolicy.build()) != null;
    }

    @Override
    public boolean updateAppAccountPolicy(int type, long zaaid, String policyName, String policyValue) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        AccountsProto.Account.AppAccount.AppAccountPolicy.Builder appPolicy = AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue);
        // Updates with a plain PUT after the status check; true when the PUT returns a URI.
        return RestProtoUtil.PUT(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName), appPolicy.build()) != null;
    }

    @Override
    public boolean deleteAppAccountPolicy(int type, long zaaid, String policyName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type, zaid, zaaid);

        // Deletes the policy named policyName after the status check and returns the DELETE
        // result.
        return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(zaid, zaaid, policyName));
    }

    /**
     * The new owner must already have a member row in some service of the app account, or the call
     * fails with AA101. The owner change is PUT with aa.sync.appaccount set.
     */
    @Override
    public boolean changeAppAccountOwner(int type, long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        validateAppAccountStatus(type, zaid, zaaid);

        //checks whether the specified zuid is a member of the application or not

        AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, "_@DOUBLE_SLASH@", zuid));
        if(member == null){
            throw new IAMException(IAMException.IAMErrorCode.AA101);
        }

        return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid).addAttribute("aa.sync.appaccount", "true"), AccountsProto.Account.AppAccount.newBuilder().setZuid(String.valueOf(zuid)).build())!=null;
    }

    @Override
    public boolean updateAppAccountFinancialSettings(int type, long zaaid, AccountsProto.Account.AppAccount.AppAccountFinancialSettings fSettings) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        // Checks caller rights with partner admins excluded, then POSTonPUTs the settings as
        // given; it returns true whenever no exception is thrown.
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "updateOrgFinancialSettings",false);

        RestProtoUtil.POSTonPUT(Accounts.getAppAccountFinancialSettingsURI(zaid, zaaid), fSettings);

        return true;
    }

    @Override
    public boolean updateAppAccountPreference(int type, long zaaid, AccountsProto.Account.AppAccount.AppAccountPreference preference) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // Same rights rule as the financial settings: org admins, app-account admins, contact-less
        // orgs and IAM administrators pass, partner admins do not.
        validateCurrentUserRoleForAPIAccess(type, zaid, zaaid, "updateOrgPreference",false);

        RestProtoUtil.POSTonPUT(Accounts.getAppAccountPreferenceURI(zaid, zaaid), preference);

        return true;
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountFinancialSettings getAppAccountFinancialSettings(int type, long zaaid) throws IAMException {

        // Unlike getAppAccountPreference, an unresolvable zaid here throws AA103 instead of
        // returning null.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        return (AccountsProto.Account.AppAccount.AppAccountFinancialSettings) RestProtoUtil.GET(Accounts.getAppAccountFinancialSettingsURI(zaid, zaaid));
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountPreference getAppAccountPreference(int type, long zaaid) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if(!IAMUtil.isValid(zaid)){
            return null;
        }

        return (AccountsProto.Account.AppAccount.AppAccountPreference) RestProtoUtil.GET(Accounts.getAppAccountPreferenceURI(zaid, zaaid));
    }

    /**
     * Reads this app account's invitation details for the email and app. It PUTs only the fields
     * that differ: the org role, and the role name when the stored details have one. Returns false
     * when nothing changed.
     */
    @Override
     public boolean updateInvitedRoleDetails(int type, long zaaid, String emailID, String appName, String appAccountRoleName, int orgRole) throws IAMException {

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(zaid == null){
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        
        validateAppAccountStatus(type, zaid, zaaid);
        
        AccountsProto.Account.Invitation.InvitationDetails invDet = (AccountsProto.Account.Invitation.InvitationDetails) RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
                .and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)).build());

        boolean isChanged = false;
        AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
        
        if(orgRole != invDet.getOrgRole()){
            isChanged = true;
            invDetails.setOrgRole(orgRole);
        }
        if(appAccountRoleName != null && invDet.hasRoleName() && !invDet.getRoleName().equalsIgnoreCase(appAccountRoleName)){
            isChanged = true;
            invDetails.setRoleName(appAccountRoleName);
        }
        
        if(isChanged){
            return RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(zaid, emailID, invDet.getAppaccountInvitationId()), invDetails.build()) !=null;
        }
        
        return false;
    }

    @Override
    public boolean syncUserToAccountMember(int type, long zaaid, long zid, int zidType, String serviceName, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException {
        
        // Copies users into the app account's serviceName service as members. zidType 34 uses the
        // account's own users as the source, and an app-account type uses another app account's
        // members. The source is also recorded in an auto-provision configuration.
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        validateAppAccountStatus(type, String.valueOf(zaid), zaaid);

        com.zoho.resource.URI uri = null;
        Message message = null;
        com.zoho.resource.URI usersUri = null; 

        if(zidType == 34){
            
            // For zidType 34 the zid must be this app account's own zaid (O121). The zaaid and
            // service are added to the account-level configuration, and the
            // AUTO_PROVISION_SAML_USERS policy is set to "true".
            if(zaid != zid){
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true); 
            
            uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AccountConfiguration.newBuilder()
            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
            .setConfigValue(polVal)
            .build();
            RestProtoUtil.POSTonPUT(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()),AccountsProto.Account.Policy.newBuilder().setPolicyValue("true").build());
            
            usersUri = Accounts.getUserURI(zaid);
            
        } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){  

            long zaidZid = Util.appAccountAPI.getZaid(type, zid);
            
            // For an app-account source, the source must belong to the same account (AA111). The
            // configuration lives on the source app account's service, resolved from
            // zidAppAccountServiceName or the INTERNAL type when that name maps to no app-account
            // type.
            if(zaid != zaidZid){
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            String oldValue = conf != null ? conf.getConfigValue() : null;
            String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true); 
            uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
            message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
            .setConfigValue(polVal)
            .build();
            
            AccountsProto.Account.AppAccount.AppAccountService dAppAcc = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType()));
            // When the source service cannot be found, a warning is logged and usersUri stays
            // null, so the initial sync below is skipped.
            if(dAppAcc != null){
                usersUri = Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
            }else{
                LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
            }
        }
        
        // The configuration is written with POSTonPUT, which creates or overwrites it.
        if(uri != null && message != null){
            RestProtoUtil.POSTonPUT(uri, message);
        }
        
        if(syncUsersInitailly){
            AccountsProto.Account.AppAccount.AppAccountService aps = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, type));
            // no users to sync when the source of the users could not be resolved
            if(aps != null && usersUri != null){
                // The first page comes from GETS, and later pages from usersUri.next() while
                // hasNext holds. A ResourceException on a later page becomes an IAMException after
                // the earlier pages were already added.
                Message[] users = RestProtoUtil.GETS(usersUri);
                syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), serviceName, zidAppAccountServiceName, zidType);
                while(usersUri.hasNext()) {
                    try{
                        users = usersUri.next();
                        syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), serviceName, zidAppAccountServiceName, zidType);
                    } catch(ResourceException e){
                        LOGGER.log(Level.WARNING, "Exception while syncing users", e);
                        throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Resolves the target service from serviceName's app-account type, falling back to INTERNAL,
     * and returns false when it does not exist. The users array is cast according to zidType: User
     * messages for 34, AccountMember messages for app-account types.
     */
    private static boolean syncUserAsMembers(Message[] users , String zaid, String zaaid, String serviceName,String zidAppAccountServiceName, int zidType) throws IAMException{
         try {
            AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, AccountsConstants.OrgType.getAppAccountOrgType(serviceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType() : AccountsConstants.OrgType.INTERNAL.getType()).GET();
            if(aps == null){
                return false;
            }
            if(zidType == 34){
                CSUtil.addUserToAccountMember(zaid, zaaid, aps.getAppName(), (AccountsProto.Account.User[]) users);
            } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){
                 CSUtil.addAccountMemberToAccountMember(zaid, zaaid, aps.getAppName(), (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
            }
        } catch(ResourceException e){
            throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
        }
        return true;
    }
    
    /**
     * Reverses syncUserToAccountMember. The zaaid and service are removed from the source's
     * auto-provision configuration. A resulting empty value deletes the configuration, and a
     * non-empty one is written back. When no configuration was found, or no value was produced, it
     * fails with AA114.
     */
    @Override
    public boolean removeAccountMemberSync(int type, long zaaid, long zid, int zidType, String serviceName, String zidAppAccountServiceName) throws IAMException {
        
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        validateAppAccountStatus(type, String.valueOf(zaid), zaaid);
        
        com.zoho.resource.URI uri = null;
        String newpolVal = null;
        Message message = null;
        
        if(zidType == 34){
            if(zaid != zid){
                throw new IAMException(IAMException.IAMErrorCode.O121);
            }
            
            AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            if(conf != null){
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AccountConfiguration.newBuilder()
                .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                .setConfigValue(newpolVal)
                .build();
                // For zidType 34 the AUTO_PROVISION_SAML_USERS policy is deleted once the
                // remaining value is null or empty.
                if(!IAMUtil.isValid(newpolVal)){
                    RestProtoUtil.DELETE(Accounts.getPolicyURI(zaid,OrgPolicy.Policy.AUTO_PROVISION_SAML_USERS.getName()));
                }
            }
         } else if(AccountsConstants.OrgType.isAppAccountType(zidType)){
               
            long zaidZid = Util.appAccountAPI.getZaid(type, zid);
            if(zaid != zaidZid){
                throw new IAMException(IAMException.IAMErrorCode.AA111);
            }
            
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
            
            if(conf != null){
                newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName) != null ? AccountsConstants.OrgType.getAppAccountOrgType(zidAppAccountServiceName).getType() : AccountsConstants.OrgType.INTERNAL.getType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
                message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                .setConfigValue(newpolVal)
                .build();
            }
        }
        if(uri != null && newpolVal != null){
            if(!newpolVal.isEmpty()){
                RestProtoUtil.POSTonPUT(uri, message);
            }
            else {
                RestProtoUtil.DELETE(uri);
            }
        } else{
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
        return true;
    }

    @Override
    public void removeAllAccountMemberSync(int type, long zaaid, String serviceName) throws IAMException {
        
        // Removes this zaaid and service from the account-level configuration and from every app
        // account's auto-provision configuration. Both URI positions hold the marker string to
        // reach all app accounts. Fails with AA114 when neither level produced a value.
        long zaid = Util.appAccountAPI.getZaid(type, zaaid);
        boolean isOrgSyncRemoved = false;
        boolean isAppAccSyncRemoved = false;
        
        // org level provisioning
        AccountsProto.Account.AccountConfiguration orgConf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if(orgConf != null){
            String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
            if(newpolVal != null){
                isOrgSyncRemoved = true;
                if(!newpolVal.isEmpty()){
                    RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), 
                            AccountsProto.Account.AccountConfiguration.newBuilder()
                            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                            .setConfigValue(newpolVal)
                            .build());
                } else {
                    RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                }
            }
        }
        // appaccount level provisioning
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAppAccountConfigurationURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if(appConfs != null ){
            for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs){
                String newpolVal = CSUtil.getRemovedSyncConfiguration(appConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
                // A non-null result counts as a removal: an empty string deletes the
                // configuration, and anything else is written back.
                if(newpolVal != null ) {
                    isAppAccSyncRemoved = true;
                    if(!newpolVal.isEmpty()){
                        RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), 
                            AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
                            .setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
                            .setConfigValue(newpolVal)
                            .build());
                    }else {
                        RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
                    }
                }
            }
        }
        if(!isAppAccSyncRemoved && !isOrgSyncRemoved){
            throw new IAMException(IAMException.IAMErrorCode.AA114);
        }
    }

    @Override
    public boolean addAppAccountConfiguration(int type, long zaaid, String serviceName, String configName, String configValue) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue);
        // POSTonPUT on the configuration addressed by type and configName creates it or overwrites
        // its value.
        return (RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type,configName), appConfig.build()) != null);
        
    }

    @Override
    public boolean updateAppAccountConfiguration(int type, long zaaid, String serviceName, String configName, String configValue) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue);
        // A plain PUT; true when the PUT returns a URI.
        return (RestProtoUtil.PUT(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type, configName), appConfig.build()) != null);
    }

    @Override
    public boolean deleteAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        
        // Deletes the configuration after the status check and returns the DELETE result.
        return (RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type, configName)));
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration getAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        // Returns null for an unresolvable zaid, or the configuration keyed by type and
        // configName.
        return ((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type,configName)));
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountDetails(int type, String zaaid, long zuid, String serviceName) throws IAMException
    {
        // Returns the app account, with its policies, only when the user has a member row in its
        // active serviceName service. The type's service is then attached with the user's member
        // rows and roles. The member criteria here apply no status filter, and a service without a
        // member row for the user gives null.
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
        Criteria appServiceCrit = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1).and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.EQUALS, serviceName);
        Accounts.AppAccountURI appAccountURI = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid, zaaid).getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTPOLICY.table()).setCriteria(appServiceCrit.and(memberCriteria)).build();
        AccountsProto.Account.AppAccount aas = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appAccountURI);
        if (aas == null) { 
            return null;
        }
        Accounts.AppAccountServiceURI appAccountServURI = (Accounts.AppAccountServiceURI) Accounts.getAppAccountServiceURI(zaid, zaaid, type).getQueryString().setCriteria(memberCriteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBER.table()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        AccountsProto.Account.AppAccount.AppAccountService appAccService = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(appAccountServURI);
        if (appAccService != null && appAccService.getAccountMemberCount() > 0) {
            return aas.toBuilder().addAppAccountService(appAccService).build();
        }
        return null;
    }

    @Override
    public boolean updateIsExposed(int type, long zaaid, int isExposed) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // An unknown exposure value is stored as NORMAL_ORG instead of failing, and the PUT
        // carries aa.sync.appaccount.
        if (AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed) == null) {
            isExposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
        }
        return (RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid).addAttribute("aa.sync.appaccount", "true"), AccountsProto.Account.AppAccount.newBuilder().setIsExposed(isExposed).build()) != null);
    }

    @Override
    public boolean deleteAppAccountLogo(int type, long zaaid) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid != null) {
            // Returns false without a request when the zaid cannot be resolved.
            return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid,zaaid));
        }
        return false;
    }

    @Override
    public boolean deleteAppAccountFavicon(int type, long zaaid) throws IAMException
    {
        try{
        // The favicon file name is derived from the APPACCOUNT type and the zaaid; any exception
        // is logged and reported as false.
        return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        }catch(Exception ex)
        {
                LOGGER.log(Level.WARNING, "AppAccount Favicon Deletion Failed", ex);
            }
        return false;
    }

    @Override
    public boolean isAppAccountFaviconExist(int type, long zaaid) throws IAMException
    {
        try {
            // A missing or type-mismatched app account gives false, and any exception is logged
            // and reported as false.
            AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type, zaaid);
            if(aa == null)
                return false;
            return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    /**
     * Fetches the app account with the type check, which can throw AA115, before checking its
     * status.
     */
    public void validateAppAccountStatus( int type, String zaid, long zaaid) throws IAMException
    {
        AccountsProto.Account.AppAccount appAcc = getAppAccount(type,zaid, zaaid);
        validateAppAccountStatus(appAcc,zaid,zaaid);
        
    }
    
    // A missing, closed or inactive app account is only logged while the logging switch is on; otherwise it is rejected.
    private void validateAppAccountStatus(AccountsProto.Account.AppAccount appAcc, String zaid, long zaaid) throws IAMException {
                // An app account without an explicit status passes, while any explicit status
                // other than 1 fails. With activeappaccount.check.enable.log at its default
                // "true", a failure is only logged and AA111 is thrown only when that setting is
                // something else.
                if (appAcc == null || (appAcc.hasAccountStatus() && appAcc.getAccountStatus() != 1)) {
                if ("true".equals(AccountsConfiguration.getConfiguration("activeappaccount.check.enable.log", "true"))) {
                        LOGGER.log(Level.WARNING, "closed/inactive app account zaaid: " + zaaid + " zaid: " + zaid);
            } else {
                        throw new IAMException(IAMException.IAMErrorCode.AA111);
                    }
                }
    }

    /**
     * The caller supplies zaid, so all ids are looked up in that account. More than 1000 ids gives
     * U122, zaid -1 gives null, and the results are not type-checked.
     */
    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccounts(long zaid, Long[] zaaids) throws IAMException
    {
        if(zaaids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        if (zaid == -1) {
            return null;
        }
        AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
        return aas != null ? Arrays.asList(aas) : null;
    }

    @Override
    public List<AccountsProto.Account.AppAccount> getAllAppAccountForService(long zaid, String serviceName, long zuid) throws IAMException
    {
        // Goes through this object's BC-typed overload.
        return this.getAllAppAccountsForService(serviceName, zuid);
    }

    @Override
    public boolean validateRunAsAppAccount(long zaaid, long zuid) throws IAMException {
        // Requires an app account with status 1. It then checks each member row of zuid in turn,
        // looking up that row's service by the name derived from the row's service type. Returns
        // true for the first row whose service has status 1 and whose member isActive is 1.
        final AccountsProto.Account.AppAccount ap = Util.appAccountAPI.getAppAccount(-1, zaaid);
        if(ap != null && ap.getAccountStatus() == 1) {
            List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members = Util.appAccountAPI.getAccountMember(-1, zaaid, zuid);
            if(members != null) {
                for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member:  members) {
                    AccountsProto.Account.AppAccount.AppAccountService service = Util.appAccountAPI.getAppAccountService(-1, zaaid, ServiceOrgUtil.getServiceNameFromOrgType(member.getParent().getSubServiceType(), true));
                    if(service.getAccountStatus() == 1) {
                        if(member.getIsActive() == 1) {
                            return true;
                        }
                    }
                }
            }
            
        }
        return false;
    }
    @Override
    public AccountsProto.Account.AppAccount getAppAccount(long zaid, long zaaid) throws IAMException
    {
        // Converts zaid to a string and calls the private lookup with type -1.
        return getAppAccount(-1,zaid + "", zaaid);
    }

    @Override
    public boolean isServiceAdmin(long zaid,long zuid) throws IAMException {
        return Util.appAccountAPI.isServiceAdmin(zuid);
    }
    
    @Override
    public boolean validateRunAsAppAccount(long zaid, long zaaid, long zuid) throws IAMException {
        // Any service's member row can match through the marker string; it must sit in an app
        // account with status 1, and the result is true only when the member is active.
        Criteria criteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.ACCOUNT_STATUS, 1);
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, "_@DOUBLE_SLASH@" ,zuid).getQueryString().setCriteria(criteria).build());
        if(member == null) {
            return false;
        }
        return  member.getIsActive() == 1;
    }
    
    @Override
    public long getDefaultZaaid(long zaid, long zuid, String serviceName) throws IAMException
    {
       // Uses type -1 through Util.appAccountAPI; the zaid argument plays no part in the lookup.
       return Util.appAccountAPI.getDefaultZaaid(-1, zuid, serviceName);
    }

    @Override
    public boolean addAppAccountEmail(long zaid, long zaaid, String email) throws IAMException
    {
        return addAppAccountEmail(zaid, zaaid, email, null);
    }

    @Override
    public boolean addAppAccountEmail(long zaid, long zaaid, String email, String password) throws IAMException
    {
        // Uses type -1 for the typed email addition, with its full validation chain.
        return addAppAccountEmail(-1,zaaid,email,password);
    }

    @Override
    public boolean deleteAppAccountEmail(long zaid, long zaaid, String email) throws IAMException
    {
        return deleteAppAccountEmail(-1,zaaid,email);
    }

    @Override
    public boolean resetAppAccountPassword(long zaid, long zaaid, String password) throws IAMException
    {
        return resetAppAccountPassword(-1,zaaid,password);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String returnURL, int idp) throws IAMException
    {
        // The single returnURL is used as the accept URL, and no reject URL is set.
        return inviteUserToAppAccount(-1, zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, returnURL, null, idp);
    }

    @Override
    public boolean reInviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String returnURL, int idp) throws IAMException
    {
        // Same mapping as the invite: returnURL becomes the accept URL and no reject URL is set.
        return reInviteUserToAppAccount(-1, zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, returnURL, null, idp);
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountInternal(long zaaid) throws IAMException {
        // Reads the app account without any type or status check.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(Long.valueOf(zaaid))) {
            AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid));
            return appAccount;
        }
        return null;
    }

    /**
     * Type-checks every app account before adding it, so one mismatch throws AA115 and nothing is
     * returned.
     */
    private List<AccountsProto.Account.AppAccount> checkAndConvertAsList(int type,AccountsProto.Account.AppAccount[] aas) throws IAMException
    {
        if(aas == null)
            return null;
        List<AccountsProto.Account.AppAccount> apacc = new ArrayList<>();
        for(AccountsProto.Account.AppAccount a : aas)
        {
            validateAppAccountType(type,a);
            apacc.add(a);
        }
        return apacc;
    }
    
    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccounts(Long[] zaaids) throws IAMException
    {
        // Each untyped overload from here on forwards to the typed method with the BC org type
        // through Util.appAccountAPI.
        return Util.appAccountAPI._getAppAccounts(AccountsConstants.OrgType.BCOrgType.getType(), zaaids);
    }

    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccountsCredentails(Long[] zaaids) throws IAMException {
        return Util.appAccountAPI._getAppAccountsCredentails(AccountsConstants.OrgType.BCOrgType.getType(), zaaids);
    }

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaaid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAppAccountServices(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceNames);
    }

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMember(long zaaid, long zuid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAccountMember(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceNames);
    }
    
    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaaid,long zuid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAppAccountServices(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceNames);
    }

    @Override
    public boolean addAppAccountEmail(long zaaid, String email) throws IAMException
    {
        return Util.appAccountAPI.addAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email);
    }

    @Override
    public boolean addAppAccountEmail(long zaaid, String email, String password) throws IAMException
    {
        return Util.appAccountAPI.addAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email,password);
    }

    @Override
    public boolean deleteAppAccountEmail(long zaaid, String email) throws IAMException
    {
        return Util.appAccountAPI.deleteAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email);
    }

    @Override
    public boolean resetAppAccountPassword(long zaaid, String password) throws IAMException
    {
        return Util.appAccountAPI.resetAppAccountPassword(AccountsConstants.OrgType.BCOrgType.getType() ,zaaid,password);
    }

    @Override
    public long createAppAccount(String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid, int isExposedToUser) throws IAMException
    {
        // The app-account type is derived from the service name before delegating, with production
        // as the environment.
        int type = IAMUtil.getAppAccountTypeByServiceName(serviceName);
        
        return createAppAccount(type,zaid,zuid,serviceName,screenName,displayName,addAccountMember,zarid, isExposedToUser,AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    @Override
    public long createAppAccount(String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid) throws IAMException
    {
        // Defaults the exposure to NORMAL_ORG.
        return createAppAccount(zaid, zuid, serviceName,screenName,displayName,addAccountMember,zarid,AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
    }

    
    @Override
    public boolean changeAppAccountStatus(long zaaid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAppAccountStatus(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName ,status);
    }

    @Override
    public boolean changeAppAccountServiceStatus(long zaaid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAppAccountServiceStatus(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName ,status);
    }

    @Override
    public boolean associateAppAccountToApp(long zaaid, long zuid, String serviceName, boolean addAccountMember, String zarid) throws IAMException
    {
        return Util.appAccountAPI.associateAppAccountToApp(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceName, addAccountMember, zarid);
    }

    @Override
    public boolean addAccountMember(long zaaid, long zuid, String serviceName,  String zarid) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,zuid,serviceName,zarid);
    }

    @Override
    public boolean changeAccountMemberStatus(long zaaid, long zuid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberStatus(AccountsConstants.OrgType.BCOrgType.getType(),zaaid, zuid,serviceName,status);
    }

    @Override
    public boolean changeAccountMemberRole(long zaaid, long zuid, String serviceName,  String zarid) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberRole(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,zuid,serviceName,zarid);
    }

    @Override
    public boolean changeOrgUserRole(long zaaid, long zuid, String serviceName) throws IAMException {
        return Util.appAccountAPI.changeOrgUserRole(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
}

    @Override
    public boolean changeAccountMemberType(long zaaid, String serviceName, long zuid, int type) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberType(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName, zuid, type);
    }
    
    @Override
    public boolean changeAccountMembersType(long zaaid, String serviceName, Long[] zuids, int type) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMembersType(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName, zuids, type);
    }

    @Override
    public boolean addAccountMember(long zaaid, String serviceName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,serviceName,accMember);
    }

    @Override
    public boolean addAccountMember(long zaaid, String serviceName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,serviceName,accMember);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid,String emailID,String firstName,String lastName,String serviceName,String roleName,String ipAddress,String acceptURL,String rejectURL,int idp) throws IAMException
    {
        return Util.appAccountAPI.inviteUserToAppAccount(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,emailID,firstName,lastName,serviceName,roleName,ipAddress,acceptURL,rejectURL,idp);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid,String emailID,String firstName,String lastName,String serviceName,String roleName,String ipAddress,String acceptURL,String rejectURL,int idp,int userOrgRole) throws IAMException
    {
        return Util.appAccountAPI.inviteUserToAppAccount(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,emailID,firstName,lastName,serviceName,roleName,ipAddress,acceptURL,rejectURL,idp,userOrgRole);
    }    

	/**
	 * These overloads reach the same Util class by its full name, with the BC org type.
	 */
	@Override
	public void inviteUserToAppAccount(long zaaid, String[] emailIDs, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailIDs, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public void inviteUserToAppAccount(long zaaid, List<UserLite> userLite, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, userLite, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public boolean reInviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.reInviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp);
	}

	@Override
	public boolean removeAccountMember(long zaaid, long zuid, String SERVICE_NAME) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.removeAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid, SERVICE_NAME);
	}

	@Override
	public Iterator<AccountMember> getAccountMemberIterator(long zaaid, String serviceName, int appMemberStaus) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public List<AccountMember> _getAccountMembers(long zaaid, String serviceName, Long[] zuids) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getAccountMembers(OrgType.BCOrgType.getType(), zaaid, serviceName, zuids);
	}

	@Override
	public boolean changeDefaultAppAccount(long zuid, String serviceName, long default_zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeDefaultAppAccount(OrgType.BCOrgType.getType(), zuid, serviceName, default_zaaid);
	}

	@Override
	public boolean changeAppAccountDisplayName(long zaaid, String display_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountDisplayName(OrgType.BCOrgType.getType(), zaaid, display_name);
	}

	@Override
	public boolean changeAppAccountScreenName(long zaaid, String screen_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountScreenName(OrgType.BCOrgType.getType(), zaaid, screen_name);
	}

	@Override
	public boolean updateAppAccountDescription(long zaaid, String description) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountDescription(OrgType.BCOrgType.getType(), zaaid, description);
	}

	@Override
	public List<Invitation> _getAppAccountInvitations(long zaaid, String[] emails, String app_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getAppAccountInvitations(OrgType.BCOrgType.getType(), zaaid, emails, app_name);
	}

	@Override
	public boolean associateParentAppAccount(long zaaid, long parent_zaaid) throws IAMException {
		// The parent's org type is read from its service type, or -1 when the parent app account
		// cannot be found.
		AppAccount parAp= com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(parent_zaaid);
		int partype=parAp!=null?parAp.getServiceType():-1;
		return com.adventnet.iam.internal.Util.appAccountAPI.associateParentAppAccount(OrgType.BCOrgType.getType(), zaaid,partype,parent_zaaid);
	}

	@Override
	public boolean disassociateParentAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disassociateParentAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public boolean addDomain(long zaaid, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addDomain(OrgType.BCOrgType.getType(), zaaid, orgDomain, isPrimary, isRegisteredByZoho);
	}

	@Override
	public boolean deleteInvitation(long zaaid, String email_id, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteInvitation(OrgType.BCOrgType.getType(), zaaid, email_id, serviceName);
	}

	@Override
	public boolean closeAppAccountService(long zaaid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.closeAppAccountService(OrgType.BCOrgType.getType(), zaaid, serviceName);
	}

	@Override
	public boolean disableAppAccountService(long zaaid, String serviceName, int status) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disableAppAccountService(OrgType.BCOrgType.getType(), zaaid, serviceName, status);
	}

	@Override
	public boolean addAppAccountPolicy(long zaaid, String policyKey, String policyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey, policyValue);
	}

	@Override
	public boolean updateAppAccountPolicy(long zaaid, String policyKey, String policyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey, policyValue);
	}

	@Override
	public boolean deleteAppAccountPolicy(long zaaid, String policyKey) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid, policyKey);
	}

	@Override
	public boolean changeAppAccountOwner(long zaaid, long new_zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.changeAppAccountOwner(OrgType.BCOrgType.getType(), zaaid, new_zuid);
	}

	@Override
	public boolean updateAppAccountPreference(long zaaid, AppAccountPreference preference) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountPreference(OrgType.BCOrgType.getType(), zaaid, preference);
	}

	@Override
	public boolean updateAppAccountFinancialSettings(long zaaid, AppAccountFinancialSettings financialSettings) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountFinancialSettings(OrgType.BCOrgType.getType(), zaaid, financialSettings);
	}

	@Override
	public boolean updateInvitedRoleDetails(long zaaid, String emailID, String serviceName, String appAccountRoleName, int orgRole) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateInvitedRoleDetails(OrgType.BCOrgType.getType(), zaaid, emailID, serviceName, appAccountRoleName, orgRole);
	}

	@Override
	public boolean syncUserToAccountMember(long zaaid, long zid, int zidType, String appName, String zoid_appaccount_service_name, boolean sync_option) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.syncUserToAccountMember(OrgType.BCOrgType.getType(), zaaid, zid, zidType, appName, zoid_appaccount_service_name, sync_option);
	}

	@Override
	public boolean removeAccountMemberSync(long zaaid, long zid, int zidType, String appName, String zoid_appaccount_service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.removeAccountMemberSync(OrgType.BCOrgType.getType(), zaaid, zid, zidType, appName, zoid_appaccount_service_name);
	}

	@Override
	public void removeAllAccountMemberSync(long zaaid, String zoid_app_account_service) throws IAMException {
		com.adventnet.iam.internal.Util.appAccountAPI.removeAllAccountMemberSync(OrgType.BCOrgType.getType(), zaaid, zoid_app_account_service);
	}

	@Override
	public boolean addAppAccountConfiguration(long zaaid, String appName, String propertyName, String propertyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.addAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName, propertyValue);
	}

	@Override
	public boolean updateAppAccountConfiguration(long zaaid, String appName, String propertyName, String propertyValue) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName, propertyValue);
	}

	@Override
	public boolean deleteAppAccountConfiguration(long zaaid, String appName, String propertyName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName);
	}

	@Override
	public boolean updateInvitaion(long zaaid, String appName, String emailID, int status, String roleName, int orgRole, String invitationDetails) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateInvitaion(OrgType.BCOrgType.getType(), zaaid, appName, emailID, status, roleName, orgRole, invitationDetails);
	}

	@Override
	public boolean updateIsExposed(long zaaid, int isExposed) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.updateIsExposed(OrgType.BCOrgType.getType(), zaaid, isExposed);
	}

	@Override
	public List<InvitationDetails> _getInvitaions(long zaaid, String appName, String[] emailID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI._getInvitaions(OrgType.BCOrgType.getType(), zaaid, appName, emailID);
	}

	@Override
	public boolean inviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, int userOrgRole, boolean sendMail, VOMap<Object> customParam, String invitationDetails) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.inviteUserToAppAccount(OrgType.BCOrgType.getType(), zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, acceptURL, rejectURL, idp, userOrgRole, sendMail, customParam, invitationDetails);
	}

	@Override
	public boolean associateDirectoryAppAccount(long zaaid, long directoryZaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.associateDirectoryAppAccount(OrgType.BCOrgType.getType(), zaaid, directoryZaaid);
	}

	@Override
	public boolean disassociateDirectoryAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.disassociateDirectoryAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public boolean deleteAppAccountLogo(long zAAID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountLogo(OrgType.BCOrgType.getType(), zAAID);
	}

	@Override
	public boolean deleteAppAccountFavicon(long zAAID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.deleteAppAccountFavicon(OrgType.BCOrgType.getType(), zAAID);
	}

	@Override
	public AppAccount getAppAccount(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccount(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AccountMember getAccountMember(long zaaid, long zuid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
	}

	/**
	 * Uses the typed lookup with the BC type, so each result is checked against it during the
	 * merge.
	 */
	@Override
	public List<AppAccount> getAllAppAccountsForService(String serviceName, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountsForService(OrgType.BCOrgType.getType(), serviceName, zuid);
	}

	@Override
	public boolean validateRunAsAppAccount(long zaaid, long zuid, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.validateRunAsAppAccount(OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
	}

	@Override
	public long getDefaultZaaid(long zuid, String zoid_app_account_service) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getDefaultZaaid(OrgType.BCOrgType.getType(), zuid, zoid_app_account_service);
	}

	@Override
	public long getZaid(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getZaid(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<UserEmail> getAppAccountEmails(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountEmails(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccountService> getAppAccountServices(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountServices(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountService getAppAccountService(long zaaid, String zoidAppAccService) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountService(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService);
	}

	@Override
	public List<AppAccountService> getAppAccountService(long zaaid, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountService(OrgType.BCOrgType.getType(), zaaid, zuid);
	}

	@Override
	public List<AccountMember> getAccountMember(long zaaid, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMember(OrgType.BCOrgType.getType(), zaaid, zuid);
	}

	@Override
	public List<AccountMember> getAccountMembers(long zaaid, String serviceName, int appMemberStaus, int start, int limit) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMembers(OrgType.BCOrgType.getType(), zaaid, serviceName, appMemberStaus, start, limit);
	}

	@Override
	public AppAccount getAppAccountByScreenName(long zoid, String serviceName, String screenName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountByScreenName(OrgType.BCOrgType.getType(), zoid, serviceName, screenName);
	}

	@Override
	public Invitation getAppAccountInvitation(long zaaid, String email_id, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInvitation(OrgType.BCOrgType.getType(), zaaid, email_id, serviceName);
	}

	@Override
	public List<Invitation> getAppAccountInvitations(long zaaid, String zoidAppAccService) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInvitations(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService);
	}

	@Override
	public long getAccountMemeberCount(long zaaid, String zoidAppAccService, int accMemberStatus) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAccountMemeberCount(OrgType.BCOrgType.getType(), zaaid, zoidAppAccService, accMemberStatus);
	}

	@Override
	public List<AppAccount> getAllAppAccountForAccount(String zaid, String service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountForAccount(OrgType.BCOrgType.getType(), zaid, service_name);
	}

	@Override
	public AppAccount getAppAccountWithAppAccService(long zaaid, String parent_service_name) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountWithAppAccService(OrgType.BCOrgType.getType(), zaaid, parent_service_name);
	}

	@Override
	public boolean isAppAccountLogoExist(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.isAppAccountLogoExist(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccountPolicy> getAllAppAccountPolicy(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountPolicy(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public List<AppAccount> getAllAppAccountsCredentialsForService(String serviceName, long zuid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAllAppAccountsCredentialsForService(OrgType.BCOrgType.getType(), serviceName, zuid);
	}

	@Override
	public AppAccountPreference getAppAccountPreference(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountPreference(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountFinancialSettings getAppAccountFinancialSettings(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountFinancialSettings(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountConfiguration getAppAccountConfiguration(long zaaid, String appName, String propertyName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountConfiguration(OrgType.BCOrgType.getType(), zaaid, appName, propertyName);
	}

	@Override
	public List<InvitationDetails> getInvitaions(long zaaid, String appName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getInvitaions(OrgType.BCOrgType.getType(), zaaid, appName);
	}

	@Override
	public InvitationDetails getInvitaion(long zaaid, String appName, String emailID) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getInvitaion(OrgType.BCOrgType.getType(), zaaid, appName, emailID);
	}

	@Override
	public AppAccount getAppAccountDetails(String zaaidAppAcc, long userId, String serviceName) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountDetails(OrgType.BCOrgType.getType(), zaaidAppAcc, userId, serviceName);
	}

	@Override
	public boolean isAppAccountFaviconExist(long zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.isAppAccountFaviconExist(OrgType.BCOrgType.getType(), zaaid);
	}

	@Override
	public AppAccountLogo getAppAccountLogo(String zaaid) throws IAMException {
		return com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountLogo(OrgType.BCOrgType.getType(), zaaid);
	}

	// Stores the app account count of the service as a policy of the owning account.
	public void increaseAppAccountCount(int type, long zaaid, String serviceName, int count) throws IAMException {
		// Does nothing for an invalid service name, a zaaid of -1 or an unresolvable zaid.
		if (!IAMUtil.isValid(serviceName) || zaaid == -1) {
			return;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid)) {
			return;
		}
		// The count must lie between 1 and APPACCOUNT_COUNT_LIMIT inclusive, otherwise AA116. The
		// value replaces any stored count rather than being added to it.
		if (count > AccountsConfiguration.APPACCOUNT_COUNT_LIMIT.toIntValue() || count <= 0) {
			throw new IAMException(IAMException.IAMErrorCode.AA116);
		}
			// The policy key is the service name plus a fixed suffix, for example
			// "mail_APP_ACCOUNT_COUNT_SUFIX" for "mail".
			AccountsProto.Account.Policy appAccPol = AccountsProto.Account.Policy.newBuilder().setPolicyKey(serviceName+"_APP_ACCOUNT_COUNT_SUFIX").setPolicyValue((count) + "").build();
			try {
				Accounts.getPolicyURI(zaid, serviceName+"_APP_ACCOUNT_COUNT_SUFIX").POSTONPUT(appAccPol);
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING,"Exception while increasing appaccount policy",e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			}

	}
    
    /**
     * Returns -1 for an invalid service name, a zaaid of -1 or an unresolvable zaid. It reads the
     * stored policy first and falls back to configuration defaults when no policy exists.
     */
    public long getAppAccountCount(int type,long zaaid,String serviceName) throws IAMException {
        if(!IAMUtil.isValid(serviceName) || zaaid == -1) {
            return -1L;
        }
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        
        if(!IAMUtil.isValid(zaid)) {
            return -1L;
        }
        
        long count = -1L;
        try {
            Policy policy = Accounts.getPolicyURI(zaid,serviceName+"_APP_ACCOUNT_COUNT_SUFIX").GET();
            
            if(policy != null) {
                count = Long.parseLong(policy.getPolicyValue());
            }
            else {
                // Fallback order: the service's default.appaccount.count setting, then the account
                // setting default.appaccount.service.count, then "10". With none of them set, the
                // count is 10.
                String confName = "default.appaccount.service.count";
                String defaultCount = "10";
                String appConfig = AppConfiguration.getConfiguration(serviceName, "default.appaccount.count", null);
                appConfig = (appConfig != null) ? appConfig : AccountsConfiguration.getConfiguration(confName,defaultCount);
                if (Util.isValid(appConfig)) {
                    count = Long.parseLong(appConfig);
                }
            }
        }
        catch(ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching appaccount policy",e);
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }
        
        return count;
    }
    
    public boolean addAccountMemberCU(int type, String zuid, String serviceName, String zarid) throws IAMException {
        // Adds zuid to the current app account of the thread, identified by its ZAAID.
        return Util.appAccountAPI.addAccountMember(type, IAMUtil.getCurrentAppAccount().getZAAID(), IAMUtil.getLong(zuid), serviceName, zarid);
    }
  
    public String addSamlApp(String zaaid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported, String logout_url, String algorithm) throws IAMException {
        // Passes a null certificate issuer.
        return addSamlApp(zaaid,appName, acs_url, issuer, nameid, login_url, idp_supported, description, relay_state, logout_supported, logout_url, algorithm,null);
    }
    
    public String addSamlApp(String zaaid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported, String logout_url, String algorithm,String certIssuer) throws IAMException {
        // validateCurrentUser requires the caller to be an org admin of the org that owns zaaid.
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.addSpApp(zaid, zaaid, appName, acs_url, issuer, nameid, login_url, idp_supported, description, algorithm, relay_state, logout_supported, logout_url,certIssuer);
    }
        
    public boolean updateSamlApp(String zaaid,String appid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description,  String relay_state, boolean logout_supported, String logout_url) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpApp(zaid, zaaid, appid, appName, acs_url, issuer, nameid, login_url, description, relay_state, logout_supported, idp_supported, logout_url);
    }

    /**
     * Acts on the thread's current app account, using its ZOID as the account id. Returns false
     * when there is none, and converts a ResourceException into an IAMException.
     */
    @Override
    public boolean updateSamlApp(String appid, String appName,String acs_url,String issuer, String nameid,String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported,String logout_url) throws IAMException {
        try {
            com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount==null){
                return false;
            }
            String zoid=String.valueOf(appAccount.getZOID());
            return SamlProviderUtil.updateSpApp(zoid, appAccount.getZaaid(), appid, appName, acs_url, issuer, nameid, login_url, description, relay_state, logout_supported, idp_supported, logout_url);
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while updating saml app {0},exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return false;
        }
    }

    /**
     * Acts on the current app account, using its zaid and zaaid; returns false when there is none.
     */
    @Override
    public boolean updateSamlAppStatus(String appid, boolean enable) throws IAMException {
        try {
            com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount==null){
                return false;
            }
            return SamlProviderUtil.updateSpAppStatus(appAccount.getZaid(), appAccount.getZaaid(), appid, enable);
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while updating saml app status {0}, exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return false;
        }
    }

    public boolean updateSamlAppStatus(String zaaid,String appid, boolean enable) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpAppStatus(zaid, zaaid, appid, enable);
    }

    /**
     * Requires an org admin of the owning org before deleting the app.
     */
    public boolean deleteSamlApp(String zaaid,String appid) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.deleteSpApp(zaid, zaaid, appid);
    }

    /**
     * Deletes from the current app account using its ZOID; returns false when there is none.
     */
    @Override
    public boolean deleteSamlApp(String appid) throws IAMException {
       com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        return SamlProviderUtil.deleteSpApp(zoid, appAccount.getZaaid(), appid);
    }

    @Override
    public SAMLSpApp getSamlApp(String zaaid, String appid) throws IAMException {
        // Returns null when the zaaid maps to no account. The lookup keeps only apps of the SAML
        // app type.
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid!=-1L){
           return (SAMLSpApp) RestProtoUtil.GET(getSAMLSpAppURI(zaid, zaaid, appid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build());
        }
        return null;
    }

    @Override
    public SAMLSpApp getSamlApp(String appid) throws IAMException {
        try {
            com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount == null){
                return null;
            }
            String zoid=String.valueOf(appAccount.getZOID());
           // The zaaid position holds the marker string, so the app is found by id within the
           // current app account's org.
           return getSAMLSpAppURI(zoid, "_@DOUBLE_SLASH@", appid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build().GET();
        } catch(IAMException e){
           LOGGER.log(java.util.logging.Level.WARNING, "Exception while fetching samlapp {0} ",appid);
           throw e;
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while fetching saml app {0}, exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return null;
        }
    }

    @Override
    public List<SAMLSpApp> getAllSamlApp(String zaaid) throws IAMException {
        // Returns null when the zaaid maps to no account or no SAML apps exist. The list is
        // created only once an app is seen, so an empty result array also gives null.
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid != -1L){
          SAMLSpApp[] apps=  (SAMLSpApp[]) RestProtoUtil.GETS(getSAMLSpAppURI(zaid,zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build());
                if(apps==null){
                    return null;
                }
                List<SAMLSpApp> samlApps=null;
                for(SAMLSpApp sp:apps){
                    if(samlApps==null){
                        samlApps=new ArrayList<>();
                    }
                    samlApps.add(sp);
                }
                return samlApps;
        }
        return null;
    }

    /**
     * Lists every user of the app through getAllMessages, within the current app account's org;
     * returns null when there is no current app account or no users.
     */
    public List<SAMLSpUser> getSamlUsers(String appid) throws IAMException {
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return null;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        SAMLSpUserURI uri=getSAMLSpUserURI(zoid, "_@DOUBLE_SLASH@", appid);
        SAMLSpUser[] users=(SAMLSpUser[]) RestProtoUtil.getAllMessages(uri);
        if(users==null){
            return null;
        }
        List<SAMLSpUser> userList=new ArrayList<>(users.length);
        for(SAMLSpUser user:users){
            userList.add(user);
        }
        return userList;
    }

    public boolean deleteSamlAppLogo(String zaid, long appId) throws IAMException {
        try {
            // Deletes the logo file stored for the app under the SAMLORG photo type; a
            // ResourceException becomes an IAMException.
            return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(String.valueOf(appId), PhotoUtil.Type.SAMLORG, null,zaid));
        } catch (ResourceException ex) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while deliting saml app logo {0}, exception {1}",new Object[]{appId,ex});
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            return false;
        }
    }
    /**
     * The SAML app is one of the current app account's.
     */
    @Override
    public boolean isSamlAppLogoExist(long zsaid) throws IAMException {
        // Returns false when the thread has no current app account.
        com.adventnet.iam.AppAccount appAccount = IAMUtil.getCurrentAppAccount();
        return appAccount != null && isSamlAppLogoExist(appAccount.getZaaid(), String.valueOf(zsaid));
    }

    /**
     * The app accounts, in input order, each with the services the user has in it; an account
     * where the user has none is left out.
     */
    @Override
    public List<AppAccount> getAllAppAccount(int type, String[] zaaids, long zuid) throws IAMException {
        // Each id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException,
        // and more than 1000 ids fails with U122 in _getAppAccounts.
        Long[] zaaidList = new Long[zaaids.length];
        for (int i = 0; i < zaaids.length; i++) {
            zaaidList[i] = Long.parseLong(zaaids[i]);
        }
        List<AppAccount> appAccounts = _getAppAccounts(type, zaaidList);
        List<AppAccount> aas = new ArrayList<AppAccount>();
        if (appAccounts != null) {
            for (AppAccount aa : appAccounts) {
                List<AppAccountService> appServiceList = getAppAccountService(type, IAMUtil.getLong(aa.getZaaid()), zuid);
                if (appServiceList != null) {
                    aas.add(aa.toBuilder().addAllAppAccountService(appServiceList).build());
                }
            }
        }
        return aas;
    }

    @Override
    public boolean isSamlAppLogoExist(String zaaid, String appid) throws IAMException {
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid != -1L){
           SAMLSpAppLogoURI logoURI=getSAMLSpAppLogoURI(zaid, zaaid, appid);
            return RestProtoUtil.GET(logoURI)!=null;
        } 
        return false;
    }

    /**
     * Requires an org admin of the owning org before adding the users.
     */
    public boolean addUserstoSamlApp(String zaaid,String appid, String[] zids) throws IAMException {
        String zaid=validateCurrentUser(zaaid);
        return addUsertoSamlApp(zaid, zaaid, appid, zids);
    }
    /**
     * Returns false when the app does not exist. Each zid is marked as a group when a group exists
     * with that id; otherwise it must be an existing user (U101). All entries are enabled, and
     * they are posted as one message or as an array.
     */
    private boolean addUsertoSamlApp(String zaid,String zaaid,String appid, String[] zids) throws IAMException {
        try{
            SAMLSpApp app = getSAMLSpAppURI(zaid,zaaid,appid).GET();
            if(app == null){
                return false;
            }

            List<SAMLSpUser> samluserlist=new ArrayList<>(zids.length);
            SAMLSpUser.Builder samlUser=null;
            for(String zid:zids){
                samlUser=SAMLSpUser.newBuilder().setZid(zid).setIsEnabled(true);
                if(Util.GROUPAPI.isGroupExist(Util.getLong(zid))){
                    samlUser.setZidType(IAMUtil.ZIDType.GROUP.getOperationType());
                } else if(Util.USERAPI.getUserFromZUID(zid)==null){
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }
                samluserlist.add(samlUser.build());
            }
            SAMLSpUserURI uri=getSAMLSpUserURI(zaid, zaaid, app.getAppId());
            if(samluserlist.size()==1){
                RestProtoUtil.POST(uri,samluserlist.get(0));
            } else{
                RestProtoUtil.POST(uri,samluserlist.toArray(new SAMLSpUser[samluserlist.size()])); 
            }
            return true;
        }catch(ResourceException ex){
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while adding users to  saml app {0}, exception {1}", new Object[]{appid,ex});
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            return false;
        }
    }

    /**
     * Adds the users to a SAML app of the current app account; returns false when there is none.
     */
    @Override
    public boolean addUserstoSamlApp(String appid, String[] zids) throws IAMException {
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
       return addUsertoSamlApp(appAccount.getZaid(), appAccount.getZaaid(), appid, zids);
    }
    
    @Override
    public boolean updateUsertoSamlApp(String appid,String zid,boolean enable) throws IAMException{
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        return updateUsertoSamlApp(appAccount.getZaid(), appAccount.getZaaid(), appid, zid, enable);
    }
    /**
     * Fails with SAML102 when the app is missing and with SAML103 when the user is not on it. It
     * writes only when the enabled flag actually changes: a user already enabled with enable true
     * gives false and no PUT.
     */
    private boolean updateUsertoSamlApp(String zaid,String zaaid,String appid, String zuid,boolean enable) throws IAMException {
        SAMLSpApp app  = (SAMLSpApp)RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid,zaaid,appid));
        if(app == null){
            LOGGER.log(Level.SEVERE, "saml app is not present.");
            throw new IAMException(IAMException.IAMErrorCode.SAML102);
        }
        
        SAMLSpUser samluser=(SAMLSpUser)RestProtoUtil.GET(getSAMLSpUserURI(zaid, zaaid, appid, zuid));
       if(samluser==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML103);
       }
        boolean isModified=false;
        SAMLSpUser.Builder samlUserbuildr=SAMLSpUser.newBuilder();
        if(!enable == samluser.getIsEnabled()){
            samlUserbuildr.setIsEnabled(enable);
            isModified=true;
        }
        if(isModified){
            RestProtoUtil.PUT(Accounts.getSAMLSpUserURI(zaid, zaaid, appid, zuid),samlUserbuildr.build());
            return true;
        }
        return isModified;
    }
    
    /**
     * Requires an org admin of the owning org before changing the user.
     */
    public boolean updateUsertoSamlApp(String zaaid,String appid, String zid, boolean enable) throws IAMException {
        String zaid=validateCurrentUser(zaaid);
        return updateUsertoSamlApp(zaid, zaaid, appid, zid, enable);
    }
    
    @Override
    public boolean updateSAMLAppAttribute(String appid,String attributename,String oldattributename,String attributevalue) throws IAMException{
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        // Updates the attribute on a SAML app of the current app account, keyed by its old name;
        // returns false when there is none.
        return SamlProviderUtil.updateSpAttribute(appAccount.getZaid(), appAccount.getZaaid(), appid, attributename, oldattributename, attributevalue);
    }
    
    public boolean updateSAMLAppAttribute(String zaaid,String appid,String attributename,String oldattributename,String attributevalue) throws IAMException{
        // Requires an org admin of the owning org before updating the attribute.
        String zaid=validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpAttribute(zaid, zaaid, appid, attributename, oldattributename, attributevalue);
    }

    public boolean deleteSAMLAppAttribute(String zaaid,String appid,String attributename) throws IAMException{
        // Requires an org admin of the owning org before deleting the attribute.
        String zaid=validateCurrentUser(zaaid);
        return SamlProviderUtil.deleteSpAttribute(zaid, zaaid, appid, attributename);
    }

    @Override
    public boolean deleteSAMLAppAttribute(String appid,String attributename) throws IAMException{
       // Uses the current app account's ZOID; returns false when there is none.
       com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount == null){
            return false;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        return SamlProviderUtil.deleteSpAttribute(zoid, appAccount.getZaaid(), appid, attributename);
        
    }

    public String addSAMLAppUsingMetaData(String zaaid,String metaData, String appName,String algorithm) throws IAMException {
        // An app name is required (SAML107), and unparseable metadata fails with SAML109. The app
        // is created with the metadata's ACS URL and entity id, an EMAIL_ID name id and IdP mode
        // on, and with logout supported only when the metadata has a logout URL.
        if(!Util.isValid(appName)){
            throw new IAMException(IAMException.IAMErrorCode.SAML107);
        }
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        return addSamlApp(zaaid, appName, appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), null, true, null, null, IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl(), algorithm);
    }
    
    /*
     * @params: metaData
     * Reads the metadata and updates the app using the data
     * @returns : boolean
     */
    public boolean updateSAMLAppUsingMetaData(String zaaid,String appid, String metaData) throws IAMException{
        // The parsed metadata supplies the ACS URL, identifier and logout URL, with the name id
        // forced to EMAIL_ID and IdP mode to true; the other fields are passed as null.
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        return updateSamlApp(zaaid, appid, null, appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), null, true, null, null, IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl());
    }
    
    /**
     * Unlike the zaaid form, it keeps the stored app's name, sign-in URL, IdP mode, description
     * and relay state, replacing only what the metadata carries. A missing app fails with SAML108.
     */
    @Override
    public boolean updateSAMLAppUsingMetaData(String appid, String metaData) throws IAMException {
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        SAMLSpApp samlapp=getSamlApp(appid);
        if(!Util.isValid(samlapp)){
            throw new IAMException(IAMException.IAMErrorCode.SAML108);
        }
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        String nameID = null;
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        return updateSamlApp(appid,samlapp.getAppName(), appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), samlapp.getSignInUrl(), samlapp.getIdpModeSupported(), samlapp.getDescription(), samlapp.getDefaultRelayState(), IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl());
   }

    public List<SAMLSpAppAttribute> getSAMLAttributes(String appid) throws IAMException {
        com.adventnet.iam.AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
           return null;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        
        // Reads all attributes of the app within the current app account's org; returns null when
        // there is none.
        SAMLSpAppAttribute[] sa= (SAMLSpAppAttribute[]) RestProtoUtil.GETS(getSAMLSpAppAttributeURI(zoid, "_@DOUBLE_SLASH@", appid));
        if(sa==null){
            return null;
        }
        List<SAMLSpAppAttribute> attList=new ArrayList<>();
        for(SAMLSpAppAttribute att:sa){
           attList.add(att); 
        }
        return attList;
    }
	
	/**
	 * Builds what a browser needs for SAML single sign-on to the app. The map holds one of three
	 * outcomes: is_force_auth_required, a signin_url to redirect to, or a signed saml_response
	 * with its relay_state. It fails when the account, current user or app is missing, the app is
	 * disabled, or the user is not on the app.
	 */
	public VOMap<String> getIDPSamlResponse( String zaaid, String appid, JSONObject params) throws IAMException
	{
		long zaid = this.getZaid(IAMUtil.getLong(zaaid));
		if(zaid == -1)
		{
			LOGGER.log(Level.SEVERE, "Invalid App Account Id");
			throw new IAMException(IAMErrorCode.AA103);
		}
		try  {
			User iam2User = IAMUtil.getCurrentUser();
			if(iam2User == null)
			{
				LOGGER.log(Level.SEVERE, "Current User is Null");
				throw new IAMException(IAMErrorCode.JR104);
			}
			SAMLSpApp app = Accounts.getSAMLSpAppURI(zaid, zaaid, appid).GET();
			if(app == null)
			{
				LOGGER.log(Level.SEVERE, "saml app is not configured.");
				throw new IAMException(IAMErrorCode.SAML103);
			}
			if(!app.getIsEnabled())
			{
				LOGGER.log(Level.SEVERE, "saml app is disabled.");
				throw new IAMException(IAMErrorCode.SAML104);
			}
			boolean isSamlUser =SamlProviderUtil.isSamlAppUser(SamlProviderUtil.getOrgTypeFromZAAID(zaaid),zaaid,appid,iam2User.getZuid());
			if(!isSamlUser)
			{
				LOGGER.log(Level.WARNING, "saml app is disabled for this user");
				throw new IAMException(IAMErrorCode.SAML105);
			}
			VOMap<String>  map = new VOMap<String>();
			String samlRequest = params.optString("saml_request");
			String requestID = null;
			String issuer = null;
			String acsURL = null;
			if(IAMUtil.isValid(samlRequest))
			{
				try
				{
					// An incoming request is Base64-decoded and then inflated; any decoding
					// failure, or a document that cannot be parsed, fails with SAML111.
					samlRequest = SAMLEngine.inflate(CodecUtil.BASE64_DECODE(samlRequest));
				}
				catch (IOException | DataFormatException e)
				{
					LOGGER.log(Level.WARNING, "Invalid SAMl Request");
					throw new IAMException(IAMErrorCode.SAML111);
				}
				Document samlReqDocument = SAMLEngine.getAsDocument(samlRequest);
				if(samlReqDocument == null) {
					throw new IAMException(IAMErrorCode.SAML111);
				}
				issuer = SamlProviderUtil.getIssuer(samlReqDocument);
				acsURL = SamlProviderUtil.getACSURL(samlReqDocument);
				requestID = SamlProviderUtil.getRequestId(samlReqDocument);
				// An ACS URL in the request must equal the configured one (SAML112), and a request
				// without one uses the configured URL. A present issuer must equal the app's
				// identifier (SAML113).
				if(acsURL != null)
				{
					if(!app.getAcsUrl().equals(acsURL))
					{
						throw new IAMException(IAMErrorCode.SAML112);
					}
				}
				else
				{
					acsURL = app.getAcsUrl();
				}
				if(issuer != null && !app.getIdentifier().equals(issuer))
				{
					throw new IAMException(IAMErrorCode.SAML113);
				}
				// The window in seconds defaults to 180. When the request demands
				// re-authentication and Util.isPwdVerificationNeeded says so for that window, only
				// the force-auth flag is returned.
				Long time = Long.parseLong(AccountsConfiguration.getConfiguration("saml.forefull.auth.validation.seconds", "180")); 
				if(SamlProviderUtil.isReauthRequired(samlReqDocument) && Util.isPwdVerificationNeeded(time))
				{
					map.put("is_force_auth_required","true");
					return map;
				}
			}
			else
			{
				// Without a request, the flow is IdP-initiated. An app with neither IdP mode nor a
				// sign-in URL fails with SAML101, and an app without IdP mode returns its sign-in
				// URL instead of a response.
				if(!app.getIdpModeSupported() && !Util.isValid(app.getSignInUrl()))
				{
					LOGGER.log(Level.SEVERE, "either idp mode supported or signinurl is present.");
					throw new IAMException(IAMErrorCode.SAML101);
				}
				if(!app.getIdpModeSupported())
				{
					map.put("signin_url",app.getSignInUrl());
					return map;
				}
				issuer = app.getIdentifier();
				acsURL = app.getAcsUrl();
			}
			// The issuer comes from params "issuer", else from the app's stored IdP issuer, else
			// from the IAM URL plus "/saml2/idp/" plus the app id; for app id 42 the last gives
			// the IAM URL followed by "/saml2/idp/42".
			String issuerDetail = params.has("issuer")?params.optString("issuer"):(app.hasIdpIssuer()?app.getIdpIssuer():new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(app.getAppId()).toString());
			String samlResp = SamlProviderUtil.getSignedSamlAssertionResponse(iam2User,SamlProviderUtil.getSAMLServiceProvider(String.valueOf(zaid), appid), acsURL, requestID,issuerDetail,issuer,params);
			if(!Util.isValid(samlResp))
			{
				LOGGER.log(Level.WARNING, "Exception while constructing SAMLresponse");
				throw new IAMException(IAMErrorCode.SAML110);
			}
			// The signed response is Base64-encoded from its bytes in the platform default
			// charset.
			String base64EncodedSamlResponse = CodecUtil.BASE64_ENCODE(samlResp.getBytes());
			map.put("saml_response",base64EncodedSamlResponse);
			// A relay_state in params wins over the app's default relay state.
			map.put("relay_state",params.has("relay_state")?params.optString("relay_state"):app.getDefaultRelayState());
			return map;
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getting saml response for app {0} from API, exception {1}", new Object[] {appid, e});
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
			return null;
		}
	
	}	

	public boolean deleteSamlUserFromApp( String zaaid, String zuid, String appid) throws IAMException
	{
		// Requires an org admin of the owning org and an existing app (SAML103) before deleting
		// the user.
		String zaid = validateCurrentUser(zaaid);
		SAMLSpApp app = (SAMLSpApp) RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid, zaaid, appid));
		if(app == null)
		{
			throw new IAMException(IAMErrorCode.SAML103);
		}
		return SamlProviderUtil.deleteSamlAppUser(zaid, zaaid, zuid, appid);
	}
	
	@Override
	public boolean deleteSamlUserFromApp( String zuid, String appid) throws IAMException
	{
		// Uses the current app account's ZOID, with the marker string in the zaaid position, for
		// both the lookup and the delete; returns false when there is none.
		try {
			com.adventnet.iam.AppAccount appAccount = IAMUtil.getCurrentAppAccount();
			if(appAccount == null)
			{
				return false;
			}
			String zoid = String.valueOf(appAccount.getZOID());
			SAMLSpApp app = Accounts.getSAMLSpAppURI(zoid,"_@DOUBLE_SLASH@", appid).GET();
			if(app == null)
			{
				LOGGER.log(Level.SEVERE, "saml app is not configured.");
				throw new IAMException(IAMErrorCode.SAML103);
			}
			return SamlProviderUtil.deleteSamlAppUser(zoid, "_@DOUBLE_SLASH@", zuid, appid);
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleting user {0} to saml app  {1}, excepton {2}", new Object[] {zuid, appid, e});
			com.zoho.accounts.internal.util.Util.throwIAMException(e);
			return false;
		}
	}
	
	@Override
	public SamlIssuerDetails getSamlIssuerDetails(String appid, String algorithm) throws IAMException, ResourceException
	{
		// Returns null when the thread has no current app account.
		com.adventnet.iam.AppAccount appAccount = IAMUtil.getCurrentAppAccount();
		if(appAccount == null)
		{
			return null;
		}
		return getSamlIssuerDetails(appAccount.getZaaid(), appid, algorithm);
	}
	
	public SamlIssuerDetails getSamlIssuerDetails(String zaaid, String appid, String algorithm) throws IAMException
	{
		// Requires an org admin of the owning org, and the app must exist (SAML103). The login URL
		// and issuer are both the IAM URL plus "/saml2/idp/" plus the app id, and the logout URL
		// uses "/samlSPNotify/".
		String zaid =  AppAccountAPIRestProtoImpl.validateCurrentUser(zaaid);
		SAMLSpApp app = (SAMLSpApp) RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid, zaaid, appid));
		if(app == null)
		{
			LOGGER.log(Level.SEVERE, "saml app is not configured.");
			throw new IAMException(IAMErrorCode.SAML103);
		}
		String samlidpLoginURL = Util.getIAMURL()+"/saml2/idp/"+app.getAppId();
		String Issuer =  Util.getIAMURL()+"/saml2/idp/"+app.getAppId();
		String publicKey = app.getPublicKey();
		String logoutUrl = Util.getIAMURL()+"/samlSPNotify/"+app.getAppId();
		String fingerprint = null;			

		// The fingerprint is the lower-case hex of the digest over the certificate's encoded
		// bytes: 40 characters for sha-1, 64 for sha-256, 32 for md5. Any other algorithm name, or
		// a certificate failure, which is logged, leaves it null.
		if (IAMUtil.isValid(algorithm)) 
		{
			try {
				X509Certificate cert = SamlSignatureUtil.getCertificate(publicKey);
				switch (algorithm) {
				case "sha-1":
					fingerprint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA1Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "sha-256":
					fingerprint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA256Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "md5":
					fingerprint = DatatypeConverter.printHexBinary(CodecUtil.getSafeMD5Instance().digest(cert.getEncoded())).toLowerCase();
				}
			} catch (CertificateException | NoSuchAlgorithmException e) {
				LOGGER.log(Level.INFO,"exception when getting fingerprint from certificate for Org " + zaid + " in app " + appid , e);
			}
		}
		
		return new SamlIssuerDetails(samlidpLoginURL,Issuer,publicKey,logoutUrl,fingerprint);
	}
	
	public String createIDPMetadata(String appid,String samlMetaURL,String samlLoginURL,String samlLogoutURL) throws IAMException, ResourceException, CertificateException, TransformerException
	{
		// Looks the app up in the current user's account, with the marker string in the zaaid
		// position; returns null without a valid appid, a current user or a matching app.
		User iam2User = IAMUtil.getCurrentUser();
		SAMLSpApp app = null;
		if(Util.isValid(appid) && iam2User != null)
		{
			app = Accounts.getSAMLSpAppURI(iam2User.getZaid(), "_@DOUBLE_SLASH@", appid).GET();
			if(app != null)
			{
				RootElement rootEle = SamlMetaDataProvider.createMetaData(app.getPublicKey(),samlMetaURL, samlLoginURL,samlLogoutURL);
				return SamlProviderUtil.convertDocToString(rootEle.getDocument().getDocumentElement(),false,true);
			}
		}
		return null;
	}
	
	public boolean updateMaxOrgUsers(int type, long zaaid, String serviceName, long count) throws IAMException 
	{
		// A count above max.org.users.update (default 2000) is rejected with O129.
		if(Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update","2000")) < count)
		{
			throw new IAMException(IAMErrorCode.O129);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid == null)
		{
			throw new IAMException(IAMErrorCode.AA103);
		}
		long zoid = Util.getLong(zaid); 
		long activeAccountMembersCount = getAccountMemeberCount(type,zaaid,serviceName, 1);
		long activeOrgUsersCount = Util.ORGAPI.getOrgUsersCount(zoid, 1);
		// allow a 10% margin over the requested count
		count = (long) (count + (count*0.1));
		count  = count +(activeOrgUsersCount-activeAccountMembersCount);
		OrgPolicy policy = Util.ORGAPI.getOrgPolicy(zoid);

		if(count <= policy.getMaxAllowedUsers())
		{
			return true;
		}
		else
		{
			return Util.ORGAPI.updateOrgPolicy(zoid,OrgPolicy.Policy.MAX_USERS.getName(),String.valueOf(count));
		}
	}
	
	@Override
	public List<SAMLSpApp> getSamlAppsofUser(String zuid, String zaaid ) throws IAMException
	{
		// For each SAML app of the app account, reads the enabled rows that are either this user
		// or a group. A non-group row can only be the user, so it includes the app at once; a
		// group row includes the app when the user belongs to that group. Returns null when
		// nothing matches.
		long zaid = Util.appAccountAPI.getZaid(IAMUtil.getLong(zaaid));
		if(zaid != -1L)
		{
			List<SAMLSpApp> allSamlApps =  Util.appAccountAPI.getAllSamlApp(zaaid);
			if(allSamlApps == null) {
				return null;
			}
			List<SAMLSpApp> samlApps = new ArrayList<>();
			for(SAMLSpApp samlApp:allSamlApps)
			{
				Criteria c1 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.IS_ENABLED,true);
				Criteria c2 = new Criteria(Accounts.RESOURCE.SAMLSPUSER.ZID, zuid).or(Accounts.RESOURCE.SAMLSPUSER.ZID_TYPE, IAMUtil.ZIDType.GROUP.getOperationType());
				SAMLSpUser[] samlUsers = (SAMLSpUser[]) RestProtoUtil.GETS(Accounts.getSAMLSpUserURI(zaid, zaaid, samlApp.getAppId()).getQueryString().setCriteria(c1.and(c2)).build());
				if(samlUsers != null)
				{
					for(SAMLSpUser samlUser:samlUsers)
					{
						if(samlUser.getZidType() != IAMUtil.ZIDType.GROUP.getOperationType())
						{
							samlApps.add(samlApp);
							break;
						}
						if(Util.GROUPAPI.isGroupMember(IAMUtil.getLong(samlUser.getZid()), IAMUtil.getLong(zuid)))
						{
							samlApps.add(samlApp);
							break;
						}
					}
				}
			}
			if(samlApps.size()>0)
			{
				return samlApps;
			}
		}
		return null;
	}
	
	public boolean addAccountAttribute(int orgType, long zaaid,String attributeKey,String attributeValue) throws IAMException
	{
		// An invalid key or value returns false without a request, and the status check runs
		// before the POST.
		if(!IAMUtil.isValid(attributeKey) || !IAMUtil.isValid(attributeValue))
		{
			return false;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(orgType, zaid, zaaid);
		RestProtoUtil.POST(Accounts.getAccountAttributeURI( zaid, zaaid, attributeKey), AccountAttribute.newBuilder().setAttributeKey(attributeKey).setAttributeValue(attributeValue).build());
		return true;
	}
	
	public boolean updateAccountAttribute(int orgType, long zaaid,String attributeKey,String attributeValue) throws IAMException
	{
		// Same rules as adding an attribute, but it writes with a PUT.
		if(!IAMUtil.isValid(attributeKey) || !IAMUtil.isValid(attributeValue))
		{
			return false;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(orgType, zaid, zaaid);
		RestProtoUtil.PUT(Accounts.getAccountAttributeURI( zaid, zaaid, attributeKey), AccountAttribute.newBuilder().setAttributeKey(attributeKey).setAttributeValue(attributeValue).build());
		return true;
	}
	
	public boolean deleteAccountAttribute(int orgType,long zaaid, String attributeKey) throws IAMException
	{
		// An invalid key returns false. Otherwise it checks the account status and returns the
		// DELETE result.
		if(!IAMUtil.isValid(attributeKey))
		{
			return false;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		validateAppAccountStatus(orgType, zaid, zaaid);
		return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI( zaid, zaaid, attributeKey));
	}

	public String getAccountAttribute(int orgType,long zaaid, String attributeKey) throws IAMException
	{
		if(!IAMUtil.isValid(attributeKey))
		{
			return null;
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		AccountAttribute attr = (AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI( zaid, zaaid, attributeKey));
		if(attr != null)
		{
			return attr.getAttributeValue();
		}
		return null;
	}
	
	public int inviteAddedUsers(int type,long zaaid,String[] emails,String redirectURL) throws IAMException
	{
		// Fails with AA103 when the app account is missing. For each email it looks up a user in
		// the same account holding that address, and emails with no such user are skipped
		// silently. Each match gets an account-invitation mail carrying a digest, and the return
		// value is the number of users found.
		AccountsProto.Account.AppAccount appacc=Util.appAccountAPI.getAppAccount(type, zaaid);
		if(appacc==null){
			throw new IAMException(IAMErrorCode.AA103);
		}
		String zaid=appacc.getParent().getZaid();
		int count=0;
		for(String email:emails)
		{
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,email)).addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,email)).build());
			if(user != null)
			{
				AccountsProto.Account.User.UserEmail userEmail = user.getUserEmail(0);
				count++;
				JSONObject json1 =new JSONObject();
				json1.put(DigestParams.EMAIL_ID.dbValue(), userEmail.getEmailId());
				json1.put(DigestParams.ZAID.dbValue(), user.getParent().getZaid());
				json1.put(DigestParams.ZUID.dbValue(), user.getZuid ());
				// Uses the current service's name when one is set, and otherwise the default app
				// name.
				String appName = "AaaServer";
				if(Util.getCurrentService() != null) {
					appName = Util.getCurrentService().getServiceName();
				}
				json1.put(DigestParams.APP_NAME.dbValue(),appName);
				String argsData =  json1.toString();

				int confirmationPeriodDays = MailUtil.getConfirmationPeriod("system");
				JSONObject json=new JSONObject();
				json.put(DigestParams.APP_NAME.dbValue(),appName);
				json.put("FIRST_NAME", user.getFirstName());
				json.put("ACCOUNT_NAME", appacc.getDisplayName());
				json.put("EMAIL_ID", userEmail.getEmailId());
				json.put("IP_ADDRESS", user.getRegistrationIpAddress());
				json.put("EXPIRY_DAYS", confirmationPeriodDays);
				json.put("Generated_Time", System.currentTimeMillis());
				json.put("SHOW_DIGEST_URL", true);
				// The digest expires after the configured number of days converted to
				// milliseconds; 7 days gives 7 × 86,400,000 = 604,800,000 ms past now, with the
				// 24L keeping the product in long arithmetic.
				long resetPeriodinMilliseconds = System.currentTimeMillis()+(confirmationPeriodDays*24L*60*60*1000);

				Digest.Builder digestBuilder=Digest.newBuilder().setZid(user.getZuid()).setExpiryTime(resetPeriodinMilliseconds).setArgsData(argsData).setZidType("user").setEmailId(userEmail.getEmailId()).setAppName(appName).setDigestType(AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue());

				digestBuilder.setServiceUrl(redirectURL);
				
				SendMail sendMail =SendMail.getNewInstance(SendMail.MailType.W_PL_USER, userEmail.getEmailId(), AccountsConstants.AccountType.ORG, json);
				sendMail.setZaid(userEmail.getParent().getZaid()).setAppName(appName).setLanguage(user.getLanguageCode()).setDigestBuilder(digestBuilder);
				sendMail.send();
			}
		}
		return count;
	}
	
	public SAMLSpAppLogo getSamlAppLogo(String zsaid) throws IAMException {
		// Reads the logo within the current app account's org, with the marker string in the zaaid
		// position; returns null when there is no current app account.
		com.adventnet.iam.AppAccount currentAppAccount =  IAMUtil.getCurrentAppAccount();
		if(currentAppAccount == null) {
			return null;
		}
		String zoid = String.valueOf(currentAppAccount.getZOID());
		return (SAMLSpAppLogo) RestProtoUtil.GET(Accounts.getSAMLSpAppLogoURI(zoid,"_@DOUBLE_SLASH@",zsaid));
	}
	
	/**
	 * Accepts only an org admin whose org owns zaaid and returns that zaid. A zaaid with no
	 * account gives AA103, another org's app account gives AA101, and any other caller gives
	 * ACL01.
	 */
	public static String validateCurrentUser(String zaaid) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if(user != null && user.isOrgAdmin())
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(zaid == null)
			{
				throw new IAMException(IAMErrorCode.AA103);
			}
			if(!user.getZaid().equals(zaid))
			{
				throw new IAMException(IAMErrorCode.AA101);
			}
			return zaid;
		}
		throw new IAMException(IAMErrorCode.ACL01);
	}

}
