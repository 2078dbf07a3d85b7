/*
 * Converts protobuf messages of the accounts REST resources into map-backed value objects such as
 * Service, User, Org, Group, ServiceOrg and the SAML, routing, conditional-access, LDAP and RADIUS
 * types, and for several of them builds protobuf messages or builders back from the value objects.
 * Each converter fills a HashMap with fixed keys and hands it to the value object's constructor,
 * and most return null for null input. Some converters read more data while converting, through
 * RestProtoUtil, resource URIs, the configuration or the cache, so a user conversion may fetch its
 * account and a login-history conversion runs SQL against month-named audit tables. User fetching
 * starts from toUserURIWithSubResources or the batch lists of getUserSubResourcesList, goes
 * through a GET, and ends in toUser(long, User), which calls toUserEmail and toUserPreference. The
 * only shared field is the logger.
 */
package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.RESTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.iam.Address;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgLocation;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.OAuthResourceProto;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.data.DBUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.internal.ResultTableHandler;
import java.util.Calendar;
import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.Event;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.Role;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.Transferer;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserLite;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import java.util.Properties;
import java.util.stream.Collectors;
import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.UserInfo;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.GroupSyncServices;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.InvitedOrgDetails;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppLogo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL;
import com.zoho.accounts.AccountsProto.Account.RoutingPolicy.RoutingPolicyMode;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.saml.SAMLUtil;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.OIDCAuthentication;
import com.adventnet.iam.OIDCCustomAttribute;
import com.adventnet.iam.LDAPClient;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.zoho.accounts.AccountsProto.Account;
import com.adventnet.iam.ConditionalAccess;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.LauncherInfo;
import com.adventnet.iam.UnifiedGroupRealmPolicyVO;
import com.adventnet.iam.UnifiedGroupRealmVO;
import com.adventnet.iam.UnifiedGroupVO;
import java.util.BitSet;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.Designation;
import com.adventnet.iam.Password;
import com.adventnet.iam.UnifiedGroupMemberVO;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupPropsVO;
import com.adventnet.iam.UnifiedGroupSmartFormulaVO;
import com.adventnet.iam.UnifiedGroupSyncServicesVO;
import com.adventnet.iam.UserDevice;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupPolicy;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupProps;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupMember;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSmartFormula;
import com.zoho.accounts.AccountsProto.Account.UnifiedGroup.UnifiedGroupSyncServices;
import com.zoho.accounts.SmartGroupFormulaProto.SmartGroupFormula;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusClientIP;
import com.adventnet.iam.RadiusMember;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusSSID;
import com.adventnet.iam.RadiusUtil;
import com.zoho.accounts.agent.CryptoHandler;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static and the only field is the logger, so nothing in this class carries state
 * from one call to the next.
 */
public class ProtoToZliteUtil {
	private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());
	
	/**
	 * Builds a Service from an app message, or returns null for a null message. Plain fields are
	 * copied first, the URL fields are derived from the subdomains, and then three per-app
	 * configuration entries are fetched to fill the org-model keys. If one of those fetches throws
	 * IAMException, the warning is logged and the Service is still returned, but without any key
	 * that would have been written after the failing call.
	 */
	public static Service toService(AppResourceProto.App app) {
		if(app != null) {
			Map<String, Object> map = new HashMap<String, Object>(13);
			
			map.put("SERVICE_NAME", app.getAppName());
			map.put("DISPLAY_NAME", app.getDisplayName());
			map.put("DESCRIPTION", app.getDescription());
			map.put("ALLOW_REGISTRATION", app.getAllowRegistration());
			map.put("AUTO_REGISTRATION", app.getAutoRegistration());
			map.put("SERVICE_TYPE", app.getServiceType());
			map.put("SERVICE_ORDER", app.getListingOrder());
			// A null home page is stored as an empty string rather than left null.
			map.put("HOME_PAGE", app.getHomePage() == null ? "" : app.getHomePage());
			// The login-name requirement is stored as the int 1 or 0, not as a boolean.
			map.put("LOGINNAME", app.getIsLoginnameRequired() ? 1 : 0);
			map.put("SERVICE_ID", ProtoUtil.getServiceId(app));
			map.put("IS_PUBLIC", ProtoConverterUtil.toBoolean(app.getListingEnabled()));
			
			// In read-only mode the read-only subdomain wins when the app has one; otherwise the
			// default subdomain is used, so WEB_URL points at the read-only host only while that
			// mode is on.
			String subdomain = RESTUtil.isReadOnlyMode() && app.hasDefaultRoSubDomain() ? app.getDefaultRoSubDomain() :app.getDefaultSubDomain();

			// A bare subdomain is wrapped into an https URL under the fixed host suffix; a value
			// that already starts with http is taken as a full URL and stored unchanged.
			if(!subdomain.startsWith("http")) {
				map.put("WEB_URL", "https://"+subdomain+".service.example/");
			}
			else {
				map.put("WEB_URL", subdomain);
			}
			
			// RO_WEB_URL is filled from the read-only subdomain whatever the mode, and only when
			// that subdomain is valid; otherwise the key is absent from the map.
			String rosubdomain = app.getDefaultRoSubDomain();
			
			if(Util.isValid(rosubdomain)) {
				if(!rosubdomain.startsWith("http")) {
					map.put("RO_WEB_URL", "https://"+rosubdomain+".service.example/");
				}
				else {
					map.put("RO_WEB_URL", rosubdomain);
				}
			}
			
			map.put("SERVICE_CODE", app.getAppCode());
			map.put("ALIAS_NAME", app.getAliasName());
			
			try
			{
				// Both org models start as SINGLE and are raised to MULTIPLE only by an explicit
				// configuration value.
				int serviceOrgAccountType = Service.OrgModel.SINGLE.getValue();
				
				// The soid.service configuration decides whether the app uses service orgs. A
				// value of multiple sets the model to MULTIPLE and marks SOID_SERVICE; single
				// keeps SINGLE but still marks it; any other value, or no configuration at all,
				// leaves SINGLE and writes no SOID_SERVICE key.
				AppResourceProto.App.Configuration soidConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "soid.service"));
				
				if(soidConf != null && ("single".equals(soidConf.getConfigValue()) || "multiple".equals(soidConf.getConfigValue())))
				{
					// serviceOrgAccountType still holds SINGLE at this point, so the single case
					// keeps it and the only other accepted value, multiple, becomes MULTIPLE.
					serviceOrgAccountType = "single".equals(soidConf.getConfigValue()) ? serviceOrgAccountType : Service.OrgModel.MULTIPLE.getValue();
					
					map.put("SOID_SERVICE", true);
					// The parent service-org type is looked up by app name only for apps that use
					// service orgs.
					map.put("PARENT_SORG_TYPE", IAMUtil.getServiceOrgType(app.getAppName()));
				}
				
				// appaccount.enabled must be exactly the string true for the app to be marked as
				// an app-account service and for its app-account type to be resolved.
				AppResourceProto.App.Configuration appAccConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.enabled"));
				
				if(appAccConf != null && "true".equals(appAccConf.getConfigValue()))
				{
					map.put("APPACCOUNT_SERVICE", true);
					map.put("PARENT_APP_TYPE", IAMUtil.getAppAccountTypeByServiceName(app.getAppName()));
				}
				
				int appAccAccountType = Service.OrgModel.SINGLE.getValue();
				// appaccount.type switches the model to MULTIPLE only for the value multiple; any
				// other value or a missing entry keeps SINGLE.
				AppResourceProto.App.Configuration appAcctype = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.type"));
				
				if(appAcctype != null && "multiple".equals(appAcctype.getConfigValue()))
				{
					appAccAccountType = Service.OrgModel.MULTIPLE.getValue();
				}
				// These three keys are written only after every configuration call above has
				// succeeded, because they sit in the same try block; a failure above leaves them
				// out of the Service.
				map.put("SERVICE_ORG_ACCOUNT_TYPE", serviceOrgAccountType);
				map.put("APP_ACC_ACCOUNT_TYPE", appAccAccountType);
				map.put("SERVICE", app.getService());
			}
			catch(IAMException ex)
			{
				// The exception is logged and swallowed, so an IAMException from the configuration
				// calls does not stop the Service from being built.
				LOGGER.log(Level.WARNING, "Exception while getting serviceType", ex);
			}
			
			return new Service(map);
		}
		
		return null;
		
	}
	
	/**
	 * Points a user URI at the sub-resources that toUser(long, User) reads: preference, emails,
	 * screen names, mobile screen names and multi-DC info. The four tables go through
	 * setSubResources and the multi-DC table is added after it, so the URI passed in is changed in
	 * place and also returned.
	 */
	public static URI toUserURIWithSubResources(URI userURI) throws IAMException {
		List<String> list = new ArrayList<String>(7);
		Collections.addAll(list, new String[]{Accounts.RESOURCE.PREFERENCE.table(), Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.SCREENNAME.table(), Accounts.RESOURCE.MOBILESCREENNAME.table()});
		return userURI.setSubResources(list).addSubResource(Accounts.RESOURCE.USERMULTIDCINFO.table());
	}

	/**
	 * Adds user sub-resources and optional filters to an account URI so that one fetch returns the
	 * account together with its users. A null URI gives null. The account criteria are bound to
	 * the account table and the other criteria to the query string as a whole; either may be null
	 * to skip it. The result suits toUsers(Account), which reads the users off the account
	 * message.
	 */
	public static Accounts.AccountURI addUserSubResourcesAndCriteriaWithAccountURI(Accounts.AccountURI accountURI, Criteria accountCriteria, Criteria criteria) throws IAMException {
		if(accountURI == null)
		{
			return null;
		}
		
		QueryString accQS = accountURI.getQueryString();
		
		if(accountCriteria != null)
			accQS.setCriteria(Accounts.RESOURCE.ACCOUNT.table(), accountCriteria);
		
		if(criteria != null)
			accQS.setCriteria(criteria);

		List<String> subResourceList = new ArrayList<String>(5);
		Collections.addAll(subResourceList, new String[]{Accounts.RESOURCE.USER.table(), Accounts.RESOURCE.PREFERENCE.table(), Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.SCREENNAME.table(), Accounts.RESOURCE.MOBILESCREENNAME.table()});
		
		// The built URI asks for the user table plus the same user sub-resources that
		// toUserURIWithSubResources adds, so each user arrives with what toUser needs; the cast
		// relies on build returning an account URI.
		return (Accounts.AccountURI) accQS.build().setSubResources(subResourceList).addSubResource(Accounts.RESOURCE.USERMULTIDCINFO.table());
	}

	/**
	 * Folds partial user messages into the map of users fetched earlier, matching them on ZUID.
	 * Protobuf mergeFrom overwrites singular fields that are set in the newer message and appends
	 * its repeated fields, which is how each batch's sub-resources are added to the full user. A
	 * null map or a null array makes the call a no-op.
	 */
	private static void mergeUserSubResources(Map<String, AccountsProto.Account.User> uMap, AccountsProto.Account.User[] otherusers) {
		if(uMap == null || otherusers == null) {
			return;
		}
		for(AccountsProto.Account.User user : otherusers) {
			AccountsProto.Account.User umsgtmp = uMap.get(user.getZuid());
			umsgtmp = umsgtmp.toBuilder().mergeFrom(user).build();
			// Messages are immutable, so the merged copy replaces the old map entry.
			uMap.put(user.getZuid(), umsgtmp);
		}
	}

	/**
	 * Splits the full set of user sub-resources into nine batches so that no single request asks
	 * for all of them. The first batch holds what toUser reads, such as emails, screen names,
	 * mobiles, photo, preference and multi-DC info; later batches hold device and MFA keys,
	 * properties, tokens, passwords, OAuth grants, IP and address data, and sign-in locations. A
	 * new list is built on each call, so callers may change it.
	 */
	private static List<List<String>> getUserSubResourcesList() {
		List<List<String>> subResourcesList = new ArrayList<List<String>>();
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.USEREMAIL.table(),
				Accounts.RESOURCE.SCREENNAME.table(), Accounts.RESOURCE.MOBILESCREENNAME.table(),
				Accounts.RESOURCE.USERMOBILE.table(), Accounts.RESOURCE.USERPHOTO.table(),
				Accounts.RESOURCE.OPENID.table(), Accounts.RESOURCE.PREFERENCE.table(),
				Accounts.RESOURCE.USERINFO.table(), Accounts.RESOURCE.USERMULTIDCINFO.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.USERDEVICE.table(),
				Accounts.RESOURCE.SIGNINPREFERENCE.table(), Accounts.RESOURCE.ONEAUTHPREFERENCE.table(),
				Accounts.RESOURCE.USERAPPKEYSTORE.table(), Accounts.RESOURCE.RECOVERYCODE.table(),
				Accounts.RESOURCE.USERSECRETKEY.table(), Accounts.RESOURCE.YUBIKEYREGISTRATIONDATA.table(),
				Accounts.RESOURCE.USERTPSECRETGROUP.table(), Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.PROPERTIES.table(),
				Accounts.RESOURCE.USERSERVICEDETAILS.table(), Accounts.RESOURCE.USERSERVICEPREFERENCE.table(),
				Accounts.RESOURCE.USERSYSTEMPROPERTIES.table(), Accounts.RESOURCE.USERACCOUNTSPROPERTIES.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{
				Accounts.RESOURCE.USERALLDOMAINSTOKEN.table(), Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(),
				Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), Accounts.RESOURCE.TRUSTEDDOMAIN.table(),
				Accounts.RESOURCE.USERTOKENPAIRDETAILS.table(), Accounts.RESOURCE.OAUTHSESSIONGRANT.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.PASSWORD.table(),
				Accounts.RESOURCE.PASSWORDHISTORY.table(), Accounts.RESOURCE.APPPASSWORD.table()
				, Accounts.RESOURCE.USERCUSTOMFIELD.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.OAUTHACCESSGRANT.table(), Accounts.RESOURCE.OAUTHACCESSGRANTSCOPES.table(), Accounts.RESOURCE.USERWHITELISTEDCLIENT.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.USEROAUTHAPPS.table(), Accounts.RESOURCE.OAUTHALLOWEDCLIENTS.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.USERAUTHORIZEDIP.table(), Accounts.RESOURCE.GEOLOCATION.table(), Accounts.RESOURCE.ADDRESS.table()})));
		subResourcesList.add(new ArrayList(Arrays.asList(new String[]{Accounts.RESOURCE.USERSIGNINLOCATION.table(), Accounts.RESOURCE.USERSIGNINUSERAGENT.table(), Accounts.RESOURCE.USERMAILFETCHLOCATION.table()})));
		return subResourcesList;
	}
	
	/**
	 * Fetches every user matching the URI with all sub-resources by running one request per batch
	 * and merging the batches by ZUID. The URI is changed on each pass and is left pointing at the
	 * last batch. Returns null when the first request returns null; the order of the returned
	 * array follows the HashMap, not the order the server sent.
	 */
	public static AccountsProto.Account.User[] toUsersWithAllSubResources(URI userURI)
			throws IAMException {
		List<List<String>> subResourcesList = getUserSubResourcesList();

		// The first batch creates the base messages; later batches can only add to users already
		// present in the map.
		userURI.setSubResources(subResourcesList.get(0));

		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI);
		if (users == null) {
			return null;
		}
		Map<String, AccountsProto.Account.User> uMap = new HashMap<String, AccountsProto.Account.User>();
		for (AccountsProto.Account.User user : users) {
			uMap.put(user.getZuid(), user);
		}

		// The loop starts at 1 because batch 0 was fetched above; each pass re-runs the same query
		// with another set of sub-resources.
		for (int i = 1; i < subResourcesList.size(); i++) {
			userURI.setSubResources(subResourcesList.get(i));
			mergeUserSubResources(uMap, (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI));
		}

		return uMap != null ? uMap.values().toArray(new AccountsProto.Account.User[uMap.size()])
				: null;
	}

	/**
	 * Single-user form of toUsersWithAllSubResources: one GET per batch, each merged into the user
	 * built so far. If the first GET returns null, the other batches are not fetched and null is
	 * returned. The URI keeps the last batch's sub-resources afterwards.
	 */
	public static AccountsProto.Account.User toUserWithAllSubResources(Accounts.UserURI userURI) throws IAMException {
		List<List<String>> subResourcesList = getUserSubResourcesList();
		AccountsProto.Account.User user;

		userURI.setSubResources(subResourcesList.get(0));

		user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);

		if (user != null) {
			for (int i = 1; i < subResourcesList.size(); i++) {
				userURI.setSubResources(subResourcesList.get(i));
				// Each GET returns the same user with different sub-resources, and mergeFrom adds
				// those fields to the accumulated message.
				user = user.toBuilder().mergeFrom((AccountsProto.Account.User) RestProtoUtil.GET(userURI)).build();
			}
		}

		return user;
	}
	
	/**
	 * Fetches users through the URI with the usual sub-resources and converts them all with the
	 * given zoid. Paging is applied only when both start and limit differ from -1; -1 in either
	 * one fetches every match. Returns null when the fetch does, and also for an empty result,
	 * through toUsers(long, User[]).
	 */
	public static Collection<User> toUsers(long zoid, URI userURI, int start, int limit) throws IAMException
	{
		URI uri = toUserURIWithSubResources(userURI);
		AccountsProto.Account.User[] us = (AccountsProto.Account.User[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri, start, limit) : RestProtoUtil.getAllMessages(uri));
		if(us == null) {
			return null;
		}
		return toUsers(zoid, us);
	}
	
	/**
	 * Converts users in array order, all with the same zoid; a null or empty array gives null, not
	 * an empty collection.
	 */
	public static Collection<User> toUsers(long zoid, AccountsProto.Account.User[] users) throws IAMException
	{
		if(users != null && users.length > 0)
		{
			Collection<User> userColl = new ArrayList<User>(users.length);
			for(AccountsProto.Account.User user : users) {
				userColl.add(toUser(zoid, user));
			}
			
			return userColl;
		}
		
		return null;
	}
	
	/**
	 * Converts the users carried by one account message into a map keyed by ZUID, where a repeated
	 * ZUID keeps the last user. The zoid comes from checkPersonalAccount, and its -1 result for a
	 * personal account makes toUser report USER_ROLE 0. Returns null when the account is null or
	 * carries no users.
	 */
	public static Map<String, User> toUsers(AccountsProto.Account accountWithUsers) throws IAMException
	{
		if(accountWithUsers != null)
		{
			List<AccountsProto.Account.User> usersList = accountWithUsers.getUserList();
			if(IAMUtil.isValidCollection(usersList))
			{
				long zoid =  RestProtoUtil.checkPersonalAccount(accountWithUsers);
				Map<String, User> resultUsers = new HashMap<String, User>(usersList.size());
				for(AccountsProto.Account.User user : usersList)
				{
					resultUsers.put(user.getZuid(),  toUser(zoid, user));
				}
				
				try {
					
					// When the stats flag is on, keeps a running tally in the AUDIT cache as two
					// numbers joined by a colon: how many bulk conversions ran and how many users
					// they covered. Any failure while recording is only logged.
					if((Boolean)AccountsConfiguration.getConfigurationTyped("record.users.acc.dbcall.count.stats", false)) {
						MemCacheKey statsKey = new MemCacheKey("users.acc.dbcall.count.stats");
						String stats = MemCacheUtil.get(MemCacheConstants.AUDIT, statsKey);
						String[] data = IAMUtil.isValid(stats) ? stats.split(":") : null;
						
						long reducedCount = -1 , totalCount = -1;
						// A missing or malformed stored value leaves both counts at -1, which
						// restarts the tally.
						if(data != null && data.length == 2) {
							reducedCount = IAMUtil.getLong(data[0]);
							totalCount = IAMUtil.getLong(data[1]);
						}
						
						// For example, a stored 4:120 with 30 users becomes 5:150; with nothing
						// stored it becomes 1:30.
						stats = (reducedCount == -1 ? 1 : ++reducedCount) + ":" + (totalCount == -1 ? usersList.size()  : totalCount+usersList.size());
						MemCacheInternalUtil.putString(MemCacheConstants.AUDIT, statsKey, stats);
					}
				} 
				catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while recording Bulk Users dbcall count stats ", e);
				}
				
				return  resultUsers;
			}
		}
		
		return null;
	}
	
	/**
	 * Fetches one user by account id and user id, with the sub-resources toUser reads, and
	 * converts it. When slave fetch is enabled, a header asks for the read to be served by the
	 * slave. A null id gives null.
	 */
	public static User toUser(String zaid, String zuid) throws IAMException
	{
		if(zaid != null && zuid != null)
		{
			Accounts.UserURI uuri = Accounts.getUserURI(zaid, zuid);
			if(uuri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
				uuri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			}
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(toUserURIWithSubResources(uuri));
			// toUser(User) then makes a second fetch, of the parent account, to work out the zoid.
			return toUser(user);
		}
		
		return null;
	}
	
	/**
	 * Converts a user message whose zoid is not yet known: it fetches the parent account and takes
	 * the zoid from checkPersonalAccount. A null user gives null. When the stats flag is on, the
	 * cache counter for single-user conversions is incremented with the argument -1; a failure
	 * there is only logged.
	 */
	public static User toUser(AccountsProto.Account.User user) throws IAMException
	{
		if(user != null)
		{
			try {
				if((Boolean)AccountsConfiguration.getConfigurationTyped("record.users.acc.dbcall.count.stats", false)) {
					MemCacheInternalUtil.increment(MemCacheConstants.AUDIT, new MemCacheKey("user.acc.dbcall.count.stats"), -1);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while recording User dbcall count stats ", e);
			}
			
			Accounts.AccountURI uri = Accounts.getAccountURI(user.getParent().getZaid());
			// The account read follows the same slave-fetch setting as toUser(String, String).
			if(uri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
				uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			}
			
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(uri);
			long zoid = RestProtoUtil.checkPersonalAccount(account);
			return toUser(zoid, user);
		}
		
		return null;
	}
	
	/**
	 * Builds the User value object from a message already fetched with its sub-resources. Besides
	 * copying profile fields, it maps the status, gathers emails, screen names and mobile screen
	 * names into one list, derives the multi-DC flags and takes LAST_MODIFIED_TIME as the latest
	 * modified time among the user, its preference and each login identifier. A null user gives
	 * null.
	 */
	public static User toUser(long zoid, AccountsProto.Account.User user) throws IAMException
	{
		if(user != null)
		{
			Map<String, Object> map = new HashMap<String, Object>(30);
			
			String zuid = user.getZuid();
			
			map.put("ZUID", zuid);
			map.put("ZOID", zoid);
			map.put("ZAID", user.getParent().getZaid());
			map.put("FIRST_NAME", user.getFirstName());
			map.put("LAST_NAME", user.getLastName());
			
			int userStatus = user.getUserStatus();
			
			// statuses 5, 6 and 7 are reported as 0; the real value is kept in USER_REAL_STATUS
			map.put("USER_STATUS", userStatus != 5 && userStatus != 7 && userStatus != 6 ? userStatus : 0);
			map.put("USER_REAL_STATUS", userStatus);
			
			// Expiry time is read eagerly only when lazy loading is switched off, the default
			// being on. In that case the extended info is fetched here, EXP_TM_LOD records that it
			// was loaded, and EXPIRY_TIME is set when the info has one.
			if(!((Boolean)AccountsConfiguration.getConfigurationTyped("userexpiry.lazyload.enabled", true))) {
				map.put("EXP_TM_LOD", true);
				AccountsProto.Account.User.UserExtendedInfo uap = (AccountsProto.Account.User.UserExtendedInfo) RestProtoUtil.GET(Accounts.getUserExtendedInfoURI(user.getParent().getZaid(), user.getZuid()));
				
				if(uap != null && uap.hasExpiryTime())
				{
					map.put("EXPIRY_TIME", uap.getExpiryTime());
				}
			}
			
			map.put("DISPLAY_NAME", user.getDisplayName());
			map.put("GENDER", ProtoConverterUtil.getUserGender(user.getGender()));
			map.put("IDP", user.getIdp());
			map.put("LOCALE_INFO", ProtoConverterUtil.getUserLocale(user.getCountryCode(), user.getLanguageCode(), user.getTimezone(), user.getLanguageVariant()));
			map.put("REGISTERED_TIME", user.getCreatedTime());
			// An unset date of birth or date of joining is stored as -1 rather than 0.
			map.put("DATE_OF_BIRTH", user.hasDateOfBirth() ? user.getDateOfBirth() : -1L);
			map.put("DOJ", user.hasDateOfJoining() ? user.getDateOfJoining() : -1L);
			
			// Starts the running maximum that each following sub-resource can raise; for example
			// user 100, preference 250 and one email at 180 give 250.
			Long userModifiedtime = user.getModifiedTime();
			
			AccountsProto.Account.User.Preference pref = user.getPreference();
			
			if(pref != null) {
				map.put("ALWAYS_SECURE", pref.getAlwaysSecure());
				
				userModifiedtime = getLastModifiedTime(userModifiedtime, pref.getModifiedTime());
			}
			
	        // Sized for all three identifier kinds at once so the list does not have to grow.
	        List<UserEmail> ueList = new ArrayList<UserEmail>(user.getUserEmailCount() + user.getScreenNameCount() + user.getMobileScreenNameCount());
	        
	        if(user.getUserEmailCount() > 0) {
		        for(AccountsProto.Account.User.UserEmail ue : user.getUserEmailList()) {
		        	// The three-argument form is given the user's own status, so no status lookup
		        	// is made for each email or screen name.
		        	ueList.add(toUserEmail(ue, zuid, user.getUserStatus()));
		        	userModifiedtime = getLastModifiedTime(userModifiedtime, ue.getModifiedTime());
		        }
	        }
	        
	        if(user.getScreenNameCount() > 0) {
		        for(AccountsProto.Account.User.ScreenName sn : user.getScreenNameList()) {
		        	ueList.add(toUserEmail(sn, zuid, user.getUserStatus()));
		        	userModifiedtime = getLastModifiedTime(userModifiedtime, sn.getModifiedTime());
		        }
	        }
	        
	        if(user.getMobileScreenNameCount() > 0) {
	        	for(AccountsProto.Account.User.MobileScreenName msn : user.getMobileScreenNameList()) {
		        	// Mobile screen names need no user status; toUserEmail gives them a fixed
		        	// EMAIL_STATUS.
		        	ueList.add(toUserEmail(msn, zuid));
		        	userModifiedtime = getLastModifiedTime(userModifiedtime, msn.getModifiedTime());
		        }
	        }

			// Only the first entry with a real multi-DC ZUID decides the flags: entries with ZUID
			// -1 are skipped, an ORIGIN_DC type marks the user as cloned and records that DC, and
			// any other type marks the user as a multi-DC origin user. Either way the loop then
			// stops.
			if(user.getUserMultiDCInfoCount() > 0)
			{
				List<AccountsProto.Account.User.UserMultiDCInfo> multiDCInfoList = user.getUserMultiDCInfoList();
				for(AccountsProto.Account.User.UserMultiDCInfo info : multiDCInfoList) {
					if("-1".equalsIgnoreCase(info.getMultidcZuid())) {
						continue;
					}
					if(info.getDcType() == UserMultiDCInfo.MultiDCType.ORIGIN_DC.getType()) {
						map.put("IS_CLONED_USER", true);
						map.put("MULTIDC_ORIGIN_DC", info.getDc());
						break;
					}
					map.put("IS_MULTI_DC_ORIGIN_USER", true);
					break;
				}
			}

	        // EMAILS is absent, not empty, when the user has no identifiers at all.
	        if(!ueList.isEmpty())
	        {
	        	map.put("EMAILS", ueList);
	        }
	        
	        // A zoid of -1 always reports role 0, whatever role the message holds.
	        map.put("USER_ROLE", zoid == -1L ? 0 : user.getUserRole());
	        map.put("IP_ADDRESS", user.getRegistrationIpAddress());
	        
	        // SKYPE_ID is set only when valid, so callers see the key absent rather than empty.
	        if(Util.isValid(user.getSkypeId())){
	        	map.put("SKYPE_ID", user.getSkypeId());
	        }
	        
	        map.put("REFERRER", user.getReferrer());
	        map.put("LAST_MODIFIED_TIME", userModifiedtime);
	        map.put("USER_TYPE", user.getUserType());
			User zuser = new User(map);
			// The preference fetched with the user (its MFA status among it) goes with the user.
			if (user.hasPreference()) {
				zuser.setUserPreference(toUserPreference(user.getZuid(), pref, null));
			}
			return zuser;
		}
		
		return null;
	}
    /**
     * Builds a user address using the short keys the Address map constructor reads. AK marks it as
     * a user address, and ZOID carries the parent account id as a string.
     */
    public static Address toAddress(AccountsProto.Account.User.Address address) {
        if (address != null) {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", address.getStreetAddress());
            map.put("state", address.getState());
            map.put("postalCode", address.getPostalCode());
            map.put("phone", address.getPhone());
            map.put("fax", address.getFax());
            map.put("mobile", address.getMobile());
            map.put("city", address.getCity());
            map.put("country", address.getCountry());
            map.put("websiteUrl", address.getWebsiteUrl());
            map.put("blogUrl", address.getBlogUrl());
            map.put("poBox", address.getPostBox());
            map.put("companyname", address.getCompanyName());
            map.put("linkedinUrl", address.getLinkedinUrl());
            map.put("flickrUrl", address.getFlickrUrl());
            map.put("deliciousUrl", address.getDeliciousUrl());
            map.put("timezone", address.getTimezone());
            map.put("language", address.getLanguage());
            map.put("jobtitle", address.getJobTitle());
            map.put("amazonUrl", address.getAmazonUrl());
            map.put("SL", address.getSeatingLocation());
            map.put("LN", address.getLocationName());
            map.put("AT", address.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.USERADDRESS.getIntKind());
            map.put("ZOID", address.getParent().getZaid());
            return new Address(map);
        }
        return null;
    }

    /**
     * Service-org address: the company name comes from the message's name field, AK marks the
     * service-org kind, and there is no ZOID and no location name.
     */
    public static Address toAddress(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress) {
        if (sorgAddress != null) {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", sorgAddress.getStreetAddress());
            map.put("state", sorgAddress.getState());
            map.put("postalCode", sorgAddress.getPostalCode());
            map.put("phone", sorgAddress.getPhone());
            map.put("fax", sorgAddress.getFax());
            map.put("mobile", sorgAddress.getMobile());
            map.put("city", sorgAddress.getCity());
            map.put("country", sorgAddress.getCountry());
            map.put("websiteUrl", sorgAddress.getWebsiteUrl());
            map.put("blogUrl", sorgAddress.getBlogUrl());
            map.put("poBox", sorgAddress.getPostBox());
            map.put("linkedinUrl", sorgAddress.getLinkedinUrl());
            map.put("flickrUrl", sorgAddress.getFlickrUrl());
            map.put("deliciousUrl", sorgAddress.getDeliciousUrl());
            map.put("timezone", sorgAddress.getTimezone());
            map.put("language", sorgAddress.getLanguage());
            map.put("amazonUrl", sorgAddress.getAmazonUrl());
            map.put("companyname", sorgAddress.getName());
            map.put("AT", sorgAddress.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.SERVICEORG.getIntKind());
            return new Address(map);
        }
        return null;
    }

    /**
     * Account location as an Address: it carries the location name and the parent account id, but
     * no AK kind.
     */
    public static Address toAddress(AccountsProto.Account.Location location) {
        if (location != null) {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", location.getStreetAddress());
            map.put("state", location.getState());
            map.put("postalCode", location.getPostalCode());
            map.put("phone", location.getPhone());
            map.put("fax", location.getFax());
            map.put("mobile", location.getMobile());
            map.put("city", location.getCity());
            map.put("country", location.getCountry());
            map.put("websiteUrl", location.getWebsiteUrl());
            map.put("blogUrl", location.getBlogUrl());
            map.put("poBox", location.getPostBox());
            map.put("linkedinUrl", location.getLinkedinUrl());
            map.put("flickrUrl", location.getFlickrUrl());
            map.put("deliciousUrl", location.getDeliciousUrl());
            map.put("timezone", location.getTimezone());
            map.put("language", location.getLanguage());
            map.put("amazonurl", location.getAmazonUrl());
            map.put("LN", location.getLocationName());
            map.put("AT", location.getAddressType());
            map.put("ZOID", location.getParent().getZaid());
            return new Address(map);
        }
        return null;
    }

    /**
     * Wraps an account location as an OrgLocation. The address is built once, stored as ADDRESS
     * and rendered through its toString into LOCATION_INFO. IS_PRIMARY is true only when the
     * message's flag equals 1, and LOC_ID is null when the location has no id.
     */
    public static OrgLocation toOrgLocation(final long zoid, AccountsProto.Account.Location location) {
        if (location != null) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", location.getLocationName());
            Address add = toAddress(location);
            map.put("LOCATION_INFO", add.toString());
            map.put("ADDRESS", add);
            map.put("IS_PRIMARY", location.getIsPrimary() == 1);
            map.put("LOC_ID", location.hasLocationId() ? location.getLocationId() : null);
            map.put("LOC_NAME_APL", location.getLocationNameApl());
            return new OrgLocation(map);
        }
        return null;
    }

    /**
     * Same wrapping for a user address, with only zoid, location name and the address; the primary
     * flag and location id are not set.
     */
    public static OrgLocation toOrgLocation(final long zoid, AccountsProto.Account.User.Address address) {
        if (address != null) {
            Map map = new HashMap(3);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", address.getLocationName());
            Address add = toAddress(address);
            map.put("LOCATION_INFO", add.toString());
            map.put("ADDRESS", add);
            return new OrgLocation(map);
        }
        return null;
    }

    /**
     * Takes the ZUID from the email's parent; the two-argument form then looks up the user status.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue) throws IAMException {
        if (ue != null) {
            return toUserEmail(ue, ue.getParent().getZuid());
        }
        return null;
    }

    /**
     * Looks up the user's status through RestProtoUtil.getUserStatus; a caller that already holds
     * the status can use the three-argument form and skip that lookup.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid) throws IAMException {
        return toUserEmail(ue, zuid, RestProtoUtil.getUserStatus(zuid));
    }

    /**
     * A user email becomes a UserEmail of TYPE 8. Its EMAIL_STATUS is derived by
     * ProtoConverterUtil from the verified and primary flags together with the user's status, and
     * the raw primary flag is kept separately in EMAIL_IS_PRIMARY_IN_DB.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid, int userStatus) throws IAMException {
        if (ue != null) {
            String emailid = ue.getEmailId();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", emailid);
            map.put("TYPE", 8);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", ue.getCreatedTime());

            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(null, ue.getIsVerified(), ue.getIsPrimary(), userStatus));
            map.put("EMAIL_IS_PRIMARY_IN_DB", ue.getIsPrimary());

            return new UserEmail(map);
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid) throws IAMException {
        return toUserEmail(sn, zuid, RestProtoUtil.getUserStatus(zuid));
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn) throws IAMException {
        return toUserEmail(sn, sn.getParent().getZuid());
    }

    /**
     * A screen name becomes a UserEmail of TYPE 5. Only its login-name flag and the user status
     * feed EMAIL_STATUS, and one more message flag is copied as it is.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid, int userStatus) throws IAMException {
        if (sn != null) {
            String screenname = sn.getScreenName();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", screenname);
            map.put("TYPE", 5);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", sn.getCreatedTime());
            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(sn.getIsLoginName(), null, null, userStatus));
            map.put("IS_ZOHO_EMAIL", sn.getIsZohoEmailId());
            return new UserEmail(map);
        }
        return null;
    }

    /**
     * A mobile screen name becomes a UserEmail of TYPE 6 whose EMAIL_STATUS is always 6; its own
     * login status is kept in MOBILE_LOGIN_STATUS instead.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.MobileScreenName msn, String zuid) throws IAMException {
        if (msn != null) {
            String mobileScreenName = msn.getMobileScreenName();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", mobileScreenName);
            map.put("TYPE", 6);
            map.put("ZUID", zuid);
            map.put("EMAIL_STATUS", 6);
            map.put("MOBILE_LOGIN_STATUS", msn.getUserMobileStatus());
            map.put("CREATED_TIME", msn.getCreatedTime());
            return new UserEmail(map);
        }
        return null;
    }

    /**
     * A mobile number becomes a UserEmail of TYPE 9, with its status taken from the two flags
     * below.
     */
    public static UserEmail toUserEmail(AccountsProto.Account.User.UserMobile mobile, String zuid) throws IAMException {
        if (mobile != null) {
            String mobileNumber = mobile.getMobile();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", mobileNumber);
            map.put("TYPE", 9);
            map.put("ZUID", zuid);
            // Verified and primary gives 1, verified only 2, primary only 3, neither 4; for
            // example an unverified primary number gets 3.
            map.put("EMAIL_STATUS", (mobile.getIsVerified() && mobile.getIsPrimary() ? 1 :
                    (mobile.getIsVerified() && (!mobile.getIsPrimary()) ? 2 :
                            (!mobile.getIsVerified() && mobile.getIsPrimary() ? 3 :
                                    4))));
            map.put("CREATED_TIME", mobile.getCreatedTime());
            return new UserEmail(map);
        }
        return null;
    }

    /**
     * Fetches the account and converts it along with its SAML settings. The settings are loaded
     * only while the backward-compatibility configuration is the string true, its default;
     * otherwise toOrg gets null and writes no SAML keys. Returns null when the account is not
     * found.
     */
    public static Org toOrg(URI accountURI) throws IAMException {
        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(accountURI);
        if (account == null) {
            return null;
        }
        AccountsProto.Account.AuthDomain.Saml saml = "true".equals(AccountsConfiguration.getConfiguration("saml." + "backword.compatability", "true")) ? Util.ORGAPI.getSaml(account.getZaid(), "saml") : null;
        return toOrg(account, saml);
    }

    /**
     * Builds an Org for an organisation account and returns null when checkPersonalAccount gives
     * -1. Only the first domain and the first location are read, and LAST_MODIFIED_TIME is the
     * latest time among the account, that domain, that location and the SAML settings.
     */
    public static Org toOrg(AccountsProto.Account acc, AccountsProto.Account.AuthDomain.Saml saml) {
        if (acc != null && RestProtoUtil.checkPersonalAccount(acc) != -1L) {
            Map map = new HashMap(14);
            map.put("ZOID", acc.getZaid());
            if (Util.isValid(acc.getParentZaid())) {
                map.put("PARENT_ZAID", acc.getParentZaid());
            }
            map.put("ACCOUNT_TYPE", acc.getAccountType());
            map.put("ORG_NAME", acc.getAccountName());
            map.put("ORG_DISPLAY_NAME", acc.getDisplayName());
            Long orgModifiedTime = acc.getModifiedTime();
            if (acc.getDomainCount() > 0) {
                map.put("ORG_SCREEN_NAME", acc.getDomain(0).getDomain());
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getDomain(0).getModifiedTime());
            }
            map.put("ORG_STATUS", ProtoConverterUtil.toInt(acc.getIsEnabled()));
            // ORG_CONTACT is the creator's id when valid, otherwise -1.
            map.put("ORG_CONTACT", IAMUtil.isValid(acc.getCreatedBy()) ? acc.getCreatedBy() : -1);
            map.put("ORG_CREATED_TIME", acc.getCreatedTime());
            if (acc.getLocationCount() > 0) {
                String mobile = acc.getLocation(0).getMobile();
                if (Util.isValid(mobile)) {
                    map.put("MOBILE", mobile);
                }
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getLocation(0).getModifiedTime());
            }
            if (saml != null) {
                // Empty SAML strings are stored as null, so callers can test presence with a null
                // check.
                map.put("SAML_LOGIN_URL", Util.isValid(saml.getSamlLoginUrl()) ? saml.getSamlLoginUrl() : null);
                map.put("SAML_LOGOUT_URL", Util.isValid(saml.getSamlLogoutUrl()) ? saml.getSamlLogoutUrl() : null);
                map.put("SAML_PASSWORD_URL", Util.isValid(saml.getSamlPasswordUrl()) ? saml.getSamlPasswordUrl() : null);
                map.put("PUBLIC_KEY", Util.isValid(saml.getPublicKey()) ? saml.getPublicKey() : null);
                map.put("ALGORITHM", Util.isValid(saml.getAlgorithm()) ? saml.getAlgorithm() : null);
                map.put("IS_SAML_LOGOUT_ENABLED", saml.getIsSamlLogoutEnabled());
                // The SP certificate expiry is set only when SAML logout is enabled.
                if (saml.getIsSamlLogoutEnabled()) {
                    map.put("SP_CERTIFICATE_EXPIRY_TIME", saml.getSpCertificateExpiryTime());
                }
                map.put("ISSUER", saml.getIssuer());
                map.put("IS_SAML_ENABLED", saml.getIsSamlEnabled());
                map.put("IS_DOMAINLESS", saml.getIsDomainless());
                map.put("SAML_SERVICE", saml.getSamlService());
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, saml.getModifiedTime());
            }
            map.put("LAST_MODIFIED_TIME", orgModifiedTime);

            return new Org(map);
        }
        return null;
    }

    /**
     * Builds the raw map for an IAMSecretKey, copying the key bytes out of the ByteString.
     * PREVIOUS_SECRET_KEY is added only when the previous key, read as UTF-8 text, is valid, so an
     * unset previous key leaves the entry out. CREATED_TIME prefers the modified time when the
     * message has one.
     */
    public static Map toIAMSecretKeyMap(AccountsProto.Account.SecretKey sec) {
        if (sec != null) {
            Map map = new HashMap(7);
            map.put("KEY_LABEL", sec.getKeyLabel());
            map.put("SECRET_KEY", sec.getSecretKey().toByteArray());
            String prevSecretKey = sec.getPreviousSecretKey().toStringUtf8();
            if (Util.isValid(prevSecretKey)) {
                map.put("PREVIOUS_SECRET_KEY", sec.getPreviousSecretKey().toByteArray());
            }
            map.put("VALIDITY_PERIOD", sec.getValidityPeriod());
            map.put("KEY_ALGORITHM", sec.getKeyAlgorithm());
            map.put("KEY_LENGTH", sec.getKeyLength());
            map.put("CREATED_TIME", sec.hasModifiedTime() ? sec.getModifiedTime() : sec.getCreatedTime());
            return map;
        }
        return null;
    }

    /**
     * Maps the public half of an OAuth key pair into the same key-map shape. EXPIRY_TIME is placed
     * 300000 ms, five minutes, before the stored expiry, so the key counts as expired that much
     * earlier; for example 1000000 becomes 700000. KEY_LENGTH is always 2048 and is not read from
     * the pair.
     */
    public static Map<String, Object> toIAMPublicKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("KEY_LABEL", keyPair.getKeyId());
            map.put("SECRET_KEY", keyPair.getPublicKey().toByteArray());
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());
            return map;
        }
        return null;
    }

    /**
     * Private half of the same pair, with the same early expiry and fixed length; the _pri suffix
     * keeps its label apart from the public key's label.
     */
    public static Map<String, Object> toIAMPrivateKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("KEY_LABEL", keyPair.getKeyId() + "_pri");
            map.put("SECRET_KEY", keyPair.getPrivateKey().toByteArray());
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());
            return map;
        }
        return null;
    }

    /**
     * Returns null whenever the map builder does, that is for a null message.
     */
    public static IAMSecretKey toIAMSecretKey(AccountsProto.Account.SecretKey sec) {
        Map map = toIAMSecretKeyMap(sec);
        return map != null ? new IAMSecretKey(map) : null;
    }

    /**
     * Fetches a group with the sub-resources toGroupURIWithSubResources adds, then converts it.
     */
    public static Group toGroup(Accounts.GroupURI groupURI) throws IAMException {
        return toGroup((AccountsProto.Account.Group) RestProtoUtil.GET(toGroupURIWithSubResources(groupURI)));
    }

    /**
     * With lazy group loading off, asks for the members and only the invitations with status 0;
     * with it on, the URI comes back unchanged and toGroup also skips building members. The URI is
     * changed in place.
     */
    public static Accounts.GroupURI toGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException {
        //We are loading group members only if the lazy group loading is not enabled
        if (!Util.isEnabledLazyGroupLoading()) {
            groupURI
                    .addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table(), new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0));
        }
        return groupURI;
    }

    /**
     * Org variant of the method above: the same members, but every invitation regardless of
     * status.
     */
    public static Accounts.GroupURI toOrgGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException {
        //We are loading group members only if the lazy group loading is not enabled
        if (!Util.isEnabledLazyGroupLoading()) {
            groupURI
                    .addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
        }
        return groupURI;
    }


    /**
     * Keeps array order; a null array gives null and an empty array an empty list.
     */
    public static List<Group> toGroups(AccountsProto.Account.Group[] groups) throws IAMException {
        if (groups != null) {
            List<Group> groupsList = new ArrayList<>(groups.length);
            for (AccountsProto.Account.Group grp : groups) {
                groupsList.add(toGroup(grp));
            }
            return groupsList;
        }
        return null;

    }

    /**
     * Builds a Group from its message. The owner is the creator id parsed as a long, or -1 when
     * the creator is empty, and a non-numeric creator throws NumberFormatException. With lazy
     * loading off, GROUPMEMBERS lists the type-1 members followed by the pending invitations, and
     * LAST_MODIFIED_TIME is the latest time among the group, those members and all invitations.
     */
    public static Group toGroup(AccountsProto.Account.Group grp) throws IAMException {
        if (grp != null) {
            String zaid = grp.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("DISPLAY_NAME", grp.getGroupName());
            map.put("ZGID", grp.getZgid());
            // ZOID is the parsed account id, while ZAID keeps the original string.
            long mapZaid = IAMUtil.getLong(zaid);
            long groupOwner = -1;
            String createdBy = grp.getCreatedBy();
            Long grpModifiedTime = grp.getModifiedTime();

            groupOwner = createdBy != null && !createdBy.isEmpty() ? Long.parseLong(createdBy) : -1;
            map.put("ZOID", mapZaid);
            map.put("ZAID", grp.getParent().getZaid());
            map.put("GROUP_NAME", grp.getGroupName());
            map.put("GROUP_DESCRIPTION", grp.getGroupDescription());
            map.put("IS_ACTIVE", grp.getIsActive());
            map.put("CREATED_TIME", grp.getCreatedTime());
            map.put("CREATED_BY", createdBy);
            map.put("GROUPOWNER", groupOwner);
            map.put("GROUP_TYPE", grp.getGroupType());
            map.put("IS_SERVICE_SYNC_ENABLED", grp.getIsServiceSyncEnabled());
            map.put("EXPOSURE_STATUS", grp.getExposure());
            // Only department groups carry a department head.
            if(grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()){
                map.put("DEPARTMENT_HEAD", grp.getDepartmentHead());
            }
            //We are loading group member only if the lazy group loading is not enabled
            if (!Util.isEnabledLazyGroupLoading()) {
                List<GroupMember> l = new ArrayList(0);
                if (grp.getGroupMemberCount() > 0) {
                    for (AccountsProto.Account.Group.GroupMember gm : grp.getGroupMemberList()) {
                        // Only members of type 1 are listed and counted toward the modified time;
                        // other types are skipped.
                        if (gm.getType() == 1) {
                            l.add(toGroupMember(createdBy, gm));
                            grpModifiedTime = getLastModifiedTime(grpModifiedTime, gm.getModifiedTime());
                        }
                    }
                }
                if (grp.getGroupInvitationCount() > 0) {
                    l.addAll(toGroupMembers(zaid, grp.getZgid(), grp.getGroupInvitationList()));
                    // Every invitation raises the modified time, including those toGroupMembers
                    // leaves out because they are not pending.
                    for (AccountsProto.Account.Group.GroupInvitation gi : grp.getGroupInvitationList()) {
                        grpModifiedTime = getLastModifiedTime(grpModifiedTime, gi.getModifiedTime());
                    }
                }
                map.put("GROUPMEMBERS", l);
            }
            map.put("LAST_MODIFIED_TIME", grpModifiedTime);
            return new Group(map);
        }
        return null;
    }

    /**
     * Picks one login name for display. A screen name flagged as login name wins; otherwise the
     * last screen name in the list is kept, so screen names a and b with no flag give b. Only when
     * there are no screen names does it fall back to emails, taking the primary one, else the
     * last. Returns an empty string when the user has neither.
     */
    public static String getLoginName(AccountsProto.Account.User user) {
        String loginName = "";
        if (user.getScreenNameCount() > 0) {
            for (AccountsProto.Account.User.ScreenName screenName : user.getScreenNameList()) {
                if (screenName.getIsLoginName()) {
                    loginName = screenName.getScreenName();
                    break;
                }
                loginName = screenName.getScreenName();
            }
        }
        if (loginName.isEmpty() && user.getUserEmailCount() > 0) {
            for (AccountsProto.Account.User.UserEmail userEmail : user.getUserEmailList()) {
                if (userEmail.getIsPrimary()) {
                    loginName = userEmail.getEmailId();
                    break;
                }
                loginName = userEmail.getEmailId();
            }
        }
        return loginName;
    }


    /**
     * A unified group member as a group member: active for an active member, moderator for a
     * moderator or any admin role, owner for the super admin.
     */
    public static GroupMember unifiedGroupMemberToGroupMember(UnifiedGroupMemberVO member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>(12);
        // A missing role becomes -1.
        int role = member.getMemberRole() == null ? -1 : member.getMemberRole().getValue();
        map.put("ZGID", member.getZGID());
        map.put("ZUID", member.getZuid());
        map.put("ZOID", member.getZAID());
        map.put("CREATED_TIME", member.getCreatedTime());
        // Role values compare as numbers, so every role at or below the moderator's value counts;
        // -1 is excluded first because it would pass that test.
        map.put("IS_MODERATOR", role != -1 && role <= AccountsConstants.UnifiedGroupMemberRole.MODERATOR.getValue() ? 1 : 0);
        map.put("IS_ACTIVE", member.getMemberStatus() == AccountsConstants.UnifiedGroupMemberStatus.ACTIVE.getValue() ? 1 : 0);
        map.put("IS_CONFIRMED", 1);
        map.put("DISPLAY_NAME", member.getDisplayName());
        map.put("FULL_NAME", member.getFullName());
        map.put("TYPE", member.getMemberType());
        map.put("IS_OWNER", role == AccountsConstants.UnifiedGroupMemberRole.SUPERADMIN.getValue() ? 1 : 0);
        return new GroupMember(map);
    }

    /**
     * Converts one membership; createdBy is compared with the member's ZUID to set IS_OWNER.
     */
    public static GroupMember toGroupMember(String createdBy, AccountsProto.Account.Group.GroupMember gm) throws IAMException {
        if (gm != null) {

            String zaid = gm.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("ZGID", gm.getParent().getZgid());
            map.put("ZUID", gm.getZuid());
            // Members of the personal group space get ZOID -1; all others keep the account id
            // string.
            map.put("ZOID", AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) ? -1 : zaid);
            map.put("CREATED_TIME", gm.getCreatedTime());
            map.put("IS_MODERATOR", gm.getIsModerator());
            // An active value of 2 is reported as 0, inactive; every other value passes through.
            int isActive = gm.getIsActive() == 2 ? 0 : gm.getIsActive();
            map.put("IS_ACTIVE", isActive);
            map.put("IS_CONFIRMED", 1);
            map.put("EMAIL_ID", gm.getLoginName());
            map.put("DISPLAY_NAME", gm.getDisplayName());
            map.put("FULL_NAME", gm.getFullName());
            map.put("TYPE", gm.getType());
            if (gm.getZuid().equals(createdBy)) {
                map.put("IS_OWNER", 1);
            } else {
                map.put("IS_OWNER", 0);
            }
            return new GroupMember(map);
        }
        return null;
    }

	/**
	 * Turns pending invitations, those with status 0, into GroupMember entries and drops the rest.
	 * An invitation for a known user gets a full member map; one with no user yet, or user -1, is
	 * built from group id, email and time alone. The group id is parsed as a long, so a
	 * non-numeric id throws. A null list gives null, and a list with nothing pending gives an
	 * empty list.
	 */
	public static List<GroupMember> toGroupMembers(String zaid, String zgid, List<AccountsProto.Account.Group.GroupInvitation> grpInvsList) throws IAMException {
		List<GroupMember> invitations = null;
		if(grpInvsList != null){
			long zoid = IAMUtil.getLong(zaid);
			invitations = new ArrayList<GroupMember>(grpInvsList.size());
			for(AccountsProto.Account.Group.GroupInvitation gi : grpInvsList){
				if(gi.getInviteStatus() == 0){
					if(Util.isValid(gi.getInviteZuid()) && !"-1".equals(gi.getInviteZuid())) {
						String zuid = gi.getInviteZuid();
						if(zuid == null || "-1".equals(zuid)) {
							GroupMember gm = new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime());
							invitations.add(gm);
						}
						else {
							Map map = new HashMap(7);
							map.put("ZGID", zgid);
							map.put("ZUID", gi.getInviteZuid());
							map.put("CREATED_TIME", gi.getCreatedTime());
							// The invitee's login name is shown when valid, otherwise the invited
							// email.
							map.put("EMAIL_ID", Util.isValid(gi.getLoginName()) ? gi.getLoginName() : gi.getInviteEmailId());
							map.put("ZOID", zoid);
							map.put("DISPLAY_NAME", gi.getDisplayName());
							map.put("FULL_NAME", gi.getFullName());
							GroupMember gm = new GroupMember(map);
							invitations.add(gm);
						}
					}
					else {
						GroupMember gm = new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime());
						invitations.add(gm);
					}
				}
			}
		}
		return invitations;
	}

	/**
	 * Builds a UserPreference from the preference, the photo, or both; it is null only when both
	 * are null. Theme and date format are written only when valid, so an empty value leaves the
	 * key out.
	 */
	public static UserPreference toUserPreference(String zuid, AccountsProto.Account.User.Preference pref, AccountsProto.Account.User.UserPhoto up) {
		if(pref != null || up != null){
			Map map = new HashMap(8);
			map.put("ZUID", zuid);
			if(pref != null){
				if(Util.isValid(pref.getTheme())) {
					map.put("THEME", pref.getTheme());
				}
				if(Util.isValid(pref.getDateFormat())) {
					map.put("DATE_FORMAT", pref.getDateFormat());
				}
				map.put("NEWS_LETTER_SUBSCRIPTION", pref.getNewsLetterSubscription());
				map.put("USER_TFA_STATUS", pref.getUserTfaStatus());
				map.put("TFA_PREF_OPTION", pref.getTfaPrefOption());
				map.put("ENABLE_PASSWORD_EXPIRY_NOTIFICATION", pref.getPasswordExpiryNotification());
				map.put("USER_FONTS", pref.getFont());
			}
			if(up != null){
				map.put("PHOTO_VIEW_PERMISSION", ProtoConverterUtil.convertViewPermission(up.getViewPermission(), false));
				map.put("USER_PHOTO_EXIST", up.getIsPhotoExists());
			}
			return new UserPreference(map);
		}
		else {
			return null;
		}

	}



	/**
	 * Fetches an auth domain with its password policy. setSubResources receives a list holding
	 * only the password-policy table, and the URI is changed in place.
	 */
	public static AccountsProto.Account.AuthDomain toAuthDomain(Accounts.AuthDomainURI aduri) throws IAMException {
		List<String> list = new ArrayList<String>(1);
		list.add(Accounts.RESOURCE.PASSWORDPOLICY.table());
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(aduri.setSubResources(list));
		return authDomain;
	}

	/**
	 * Builds the effective password policy of an auth domain with configured floors and caps.
	 * Lockout settings come from the domain itself, not from the policy. Returns null when the
	 * domain is null or has no policy.
	 */
	public static PasswordPolicy toPasswordPolicy(String zaid, AccountsProto.Account.AuthDomain ad) {
		if(ad != null && ad.hasPasswordPolicy()){
			Map map = new HashMap(10);
			map.put("ZID", IAMUtil.getLong(zaid));
			map.put("MAX_INVALID_LOGINATTEMPT", ad.getAllowedFailedLoginAttempts());
			map.put("ACCOUNT_LOCK_PERIOD", ad.getLockPeriod());
			AccountsProto.Account.AuthDomain.PasswordPolicy pp = ad.getPasswordPolicy();
			// The org policy cannot go below the default minimum length or above the default
			// maximum; for example a policy minimum of 6 with a default of 8 gives 8.
			map.put("MIN_LEN", Math.max(pp.getMinLen(), Util.getUserPasswordDefaultMinLength()));
			map.put("MAX_LEN", Math.min(pp.getMaxLen(), Util.getUserPasswordDefaultMaxLength()));
			// Special and numeric character counts, like the history count below, have a
			// configured floor that defaults to 1.
			map.put("MIN_SPECIAL_CHARS", Math.max(pp.getMinSpecialChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character", "1"))));
			map.put("MIN_NUMERIC_CHARS", Math.max(pp.getMinNumericChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character", "1"))));
			// Mixed case is on when the policy asks for it or when the configuration enables the
			// check, so with the default configuration it is always on.
			map.put("MIXED_CASE", ((pp.getMixedCase() == 1) || "true".equals(AccountsConfiguration.getConfiguration("enable.password.mixedcase.check", "true"))));
			map.put("PASS_EXPIRY", pp.getPassExpiry());
			map.put("PASSWORD_HISTORY", Math.max(pp.getPasswordHistory(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history", "1"))));
			map.put("DICTIONARY_CHECK_ENABLED", pp.getDictionaryCheckEnabled());
			// This threshold comes from configuration, not from the policy message.
			map.put("MIN_LENGTH_TO_IGNORE_CHECKS", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH_TO_IGNORE_CHECKS.toIntValue());
			map.put("MIN_SEQUENCE_LENGTH", pp.getMinSequenceLength());
			map.put("MIN_CONTINUOUS_CHARS", pp.getMinContinuousChars());
			map.put("PASSWORD_MIN_AGE", pp.getPasswordMinimumAge());
			return new PasswordPolicy(map);
		}
		else {
			return null;
		}

	}

	/**
	 * Builds an OrgDomain. When the domain itself is unverified and the caller asks for it, a
	 * verified base domain counts too: IS_VERIFIED becomes 1 and IS_VERIFIED_BY_BASE_DOMAIN
	 * records that the base domain was the reason.
	 */
	public static OrgDomain toOrgDomain(AccountsProto.Account.Domain domain, boolean checkIsParentDomainVerified) {
		if(domain != null){
			Map map = new HashMap(10);
			map.put("ORG_DOMAIN", domain.getDomain());
			map.put("ZOID", domain.getParent().getZaid());
			map.put("IS_PRIMARY", domain.getIsPrimary());
			map.put("IS_REGISTERED_BY_ZOHO", domain.getIsRegisteredByZoho());
			map.put("DOMAIN_CREATED_TIME", domain.getCreatedTime());
			map.put("VERIFICATION_CODE", domain.getVerificationCode());
			map.put("VERIFICATION_MODE", domain.getVerificationMode());
			boolean isDomainVerified = domain.getIsVerified();
			boolean isDomainVerifiedByParent = false;
			if(!isDomainVerified && checkIsParentDomainVerified) {
				isDomainVerifiedByParent = isBaseDomainVerified(domain);
			}
			map.put("IS_VERIFIED", ProtoConverterUtil.booleanToInt(isDomainVerified || isDomainVerifiedByParent));
			map.put("IS_VERIFIED_BY_BASE_DOMAIN", isDomainVerifiedByParent);
			map.put("VERIFICATION_DATE", domain.getVerificationDate());
			// VERIFIED_BY is the verifier id parsed as a long, or -1 when empty; a non-numeric
			// value throws NumberFormatException.
			map.put("VERIFIED_BY", domain.getVerifiedBy() != null && !domain.getVerifiedBy().isEmpty() ? Long.parseLong(domain.getVerifiedBy()) : -1L);
			map.put("PARENT_DOMAIN", domain.getParentDomain());
			map.put("EXPIRY_DATE", domain.getExpiryDate());
			map.put("DOMAIN_TYPE", domain.getDomainType());
			map.put("STATUS", domain.getStatus());
			map.put("STATUS_MODIFIED_TIME", domain.getStatusModifiedTime());
			return new OrgDomain(map);
		}else {
			return null;
		}

	}
	
	/**
	 * True only when the domain is unverified and a different base domain, derived by
	 * Util.getBaseDomain, exists under the same account and is verified. A verified domain, an
	 * invalid base name, or a base name equal to the domain gives false without any fetch; a fetch
	 * failure is logged and also gives false.
	 */
	public static boolean isBaseDomainVerified(AccountsProto.Account.Domain domain) {
		if(!domain.getIsVerified()) {
			String baseDomainName = com.zoho.accounts.internal.util.Util.getBaseDomain(domain.getDomain());
			if(IAMUtil.isValid(baseDomainName) && !domain.getDomain().equals(baseDomainName)) {
				try {
					AccountsProto.Account.Domain baseDomain = (AccountsProto.Account.Domain)Accounts.getDomainURI(domain.getParent().getZaid(), baseDomainName).GET();
					return baseDomain != null && baseDomain.getIsVerified();
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING, "!!!Exception while checking base domain verified or not ", e);
				}
			}
		}
		return false;
	}

	/**
	 * Default form, which does check the base domain and so may cost one extra fetch for each
	 * unverified domain.
	 */
	public static OrgDomain toOrgDomain(AccountsProto.Account.Domain domain) {
		return toOrgDomain(domain, true);
	}
	
	
	/**
	 * Builds login-history records from login audit rows by finding where each session ended in
	 * month-partitioned audit tables. For every row it looks for a sign-out after the login and,
	 * when found, sets DURATION to the gap. In the current month a row without a sign-out is
	 * listed anyway, timed by a later validation when one is found. Matched rows are removed from
	 * rows, and the method then recurses into following months, up to the present, while it has
	 * fewer records than the rows it started with.
	 */
	public static List<LoginRecord> toLoginRecords(int month, int year, ResultTableHandler queryResult, List<Object[]> rows) throws IAMException {
		if(rows != null){
			// limit is the row count before any row is removed, and it is the target the month
			// loop below works toward.
			int limit = rows.size();
			Calendar calendar = Calendar.getInstance();
			List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(limit);
			Boolean excludePrivateIP = (Boolean)AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
			for(int i = 0; i < rows.size(); i++) {
				Object[] row = rows.get(i);
				Map map = queryResult.convertToMap(row);
				String zuid = (String)map.get("ZUID");
				String tokenDigest = (String)map.get("TOKEN_DIGEST");
				// The sign-out operation ids are copied into an int array for the IN criterion.
				List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_OUT);
				int operationArray[] = new int[operationList.size()];
				for(int j=0; j<operationArray.length; j++){
					operationArray[j] = operationList.get(j);
				}
				SelectQuery selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
				// Sign-outs of the same user and session token that were created after the login
				// time.
				com.adventnet.ds.query.Criteria c =  new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray, Criteria.Comparator.IN.getOperatorType()))
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType()));
				selectquery.setCriteria(c);
				// Only the first result row is used, so the range keeps the fetch small; the
				// ascending sort makes that row the earliest sign-out after the login.
				selectquery.setRange(new Range(0, 2));
				selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
				selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), true));
				AccountsSetup.getInstance().setindexHint(selectquery);
				String sql = "";
				ResultTableHandler signOutQueryResult = null;
				try {
					// The SQL is generated against the template table and then rewritten to point
					// at the month's actual table.
					sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
					String suffix = "";
					// Calendar months count from 0, hence the +1. The current month's suffix comes
					// from the template table's instance id; an older month uses its number,
					// zero-padded to two digits, followed by an underscore and the year, so month
					// 3 starts the suffix with 03.
					if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
						AccountsSetup.getInstance().auditTemplateTableInstanceID();
						TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
						suffix = tti.getInstanceID();
					}else {
						suffix = (month < 10 ? "0"+month : Integer.valueOf(month)) + "_" + year;
					}
					String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() +"_"+suffix;
					// The first replace also renames the index hint, which contains the table
					// name, so the second replace rewrites that index name into its own form:
					// template name, ZUIDndx, then the suffix.
					sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
					sql = sql.replace(newAuditTableName+"_"+"ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+"ZUIDndx"+"_"+suffix);
					DataSourceBean dsb =  DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
					signOutQueryResult = (ResultTableHandler)dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
				}
				catch(Exception e) {
					// A query failure is only logged; the row then falls through to the
					// no-sign-out path below.
					LOGGER.log(Level.WARNING, "Exception while fetching signout info for login history", e);
				}
				LoginRecord lRecord = null;
				if(signOutQueryResult!=null && signOutQueryResult.rows.size()>0) {

					Map signOutMap = signOutQueryResult.convertToMap((Object[]) signOutQueryResult.rows.get(0));
					String ipAddress = (String)map.get("IP_ADDRESS");
					// When configured to exclude private IPs, a private address is masked as four
					// asterisks.
					if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
						map.put("IP_ADDRESS", "****");
					}
					map.put("START_TIME", map.get("CREATED_TIME"));
					Service service = Util.SERVICEAPI.getService((Integer)map.get("APP_ID"));
					map.put("SERVICE_NAME", service.getServiceName());
					// DURATION is the sign-out time minus the login time, in the unit of
					// CREATED_TIME.
					map.put("DURATION", (Long)signOutMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
					map.put("TOKEN_DIGEST", tokenDigest);
					lRecord = new LoginRecord(map);
					loginRecords.add(lRecord);
					// The matched row is removed and the index stepped back, so the row that
					// shifted into this slot is not skipped and the recursive calls below no
					// longer see the removed one.
					rows.remove(i);
					i--;
				}
				else if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
					// Only in the current month is a session without a sign-out still listed; its
					// length comes from the latest VALIDATE audit after the login.
					int m = month;
					int y = year;
					ResultTableHandler validateQueryResult = null;
					while(true) {
						Calendar secondCalendar = Calendar.getInstance();
						// Setting the day to 10 before the month keeps a current day such as 31
						// from rolling the calendar over into the following month.
						secondCalendar.set(Calendar.DATE, 10);
						secondCalendar.set(Calendar.MONTH, m-1);
						secondCalendar.set(Calendar.YEAR, y);
						// diff is the month distance of m from the current month, wrapped into 0
						// to 11 by adding 12 to a negative value; the search ends once it reaches
						// 2.
						int diff = secondCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
						if(diff < 0 ) {
							diff = 12+diff;
						}
						if(!(diff<2)) {
							break;
						}
						selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
						c =  new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), Integer.valueOf(AccountsConstants.AuditOperation.VALIDATE.operationId()), Criteria.Comparator.EQUALS.getOperatorType()))
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType()));
						selectquery.setCriteria(c);
						selectquery.setRange(new Range(0, 2));
						selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
						// Sorted descending, so the first row is the latest validation after the
						// login.
						selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
						AccountsSetup.getInstance().setindexHint(selectquery);
						sql="";
						try {
							sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
							String suffix = "";
							if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
								AccountsSetup.getInstance().auditTemplateTableInstanceID();
								TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
								suffix = tti.getInstanceID();
							}else {
								suffix = (month < 10 ? "0"+month : Integer.valueOf(month)) + "_" + year;
							}
							String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() +"_"+suffix;
							sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
							sql = sql.replace(newAuditTableName+"_"+"ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+"ZUIDndx"+"_"+suffix);
							DataSourceBean dsb =  DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
							validateQueryResult = (ResultTableHandler)dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
						}
						catch(Exception e) {
							LOGGER.log(Level.WARNING, "Exception while fetching validate info for login history", e);
						}
						if(validateQueryResult !=null && validateQueryResult.rows.size()>0) {
							break;
						}
						// step back one month
						secondCalendar.add(Calendar.MONTH, -1);
						m = secondCalendar.get(Calendar.MONTH)+1;
						y = secondCalendar.get(Calendar.YEAR);
					}
					// Without any validation the record is still added, only without DURATION.
					if(validateQueryResult !=null && validateQueryResult.rows.size()>0) {
						Map validateMap = validateQueryResult.convertToMap((Object[]) validateQueryResult.rows.get(0));
						map.put("DURATION", (Long)validateMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
					}
					String ipAddress = (String)map.get("IP_ADDRESS");
					if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
						map.put("IP_ADDRESS", "****");
					}
					map.put("START_TIME", map.get("CREATED_TIME"));
					Service service = Util.SERVICEAPI.getService((Integer)map.get("APP_ID"));
					map.put("SERVICE_NAME", service.getServiceName());
					map.put("TOKEN_DIGEST", tokenDigest);
					lRecord = new LoginRecord(map);
					loginRecords.add(lRecord);
					rows.remove(i);
					i--;
				}
			}

			// move on to the following months until enough records are found
			while(loginRecords.size() < limit) {
				Calendar secondCalendar = Calendar.getInstance();
				// As above, day 10 is set before the month so a long current month cannot roll the
				// calendar past the intended one.
				secondCalendar.set(Calendar.DATE, 10);
				secondCalendar.set(Calendar.MONTH, month-1);
				secondCalendar.set(Calendar.YEAR, year);
				if(!(calendar.compareTo(secondCalendar) > 0)) {
					break;
				}
				secondCalendar.add(Calendar.MONTH, 1);
				month = secondCalendar.get(Calendar.MONTH)+1;
				year = secondCalendar.get(Calendar.YEAR);
				// The recursive call gets the same, already shortened rows list; it may remove
				// more rows, and its records are appended here.
				List<LoginRecord> additionalList = toLoginRecords(month, year, queryResult, rows);
				if(additionalList != null) {
					loginRecords.addAll(additionalList);
				}
			}
			return loginRecords;
		}
		return null;
	}

    /**
     * Builds login records from audit maps by grouping them on the session token digest. The first
     * entry for a digest creates the record; later entries can move its start earlier and keep the
     * longest duration seen. Records are returned newest start time first, and null when no record
     * was built.
     */
    public static List<LoginRecord> toLoginRecords(List<Map<String, Object>> aas) {
        if (aas != null) {
            Map<String, Map> recordMap = new HashMap<String, Map>(aas.size());
            for (Map<String, Object> aa : aas) {
                String tokenDigest = (String) aa.get("TOKEN_DIGEST");
                if (Util.isValid(tokenDigest)) {
                    long createdTime = Long.parseLong(String.valueOf(aa.get("CREATED_TIME")));
                    if (recordMap.containsKey(tokenDigest)) {

                        Map map = recordMap.get(tokenDigest);
                        if (map.containsKey("START_TIME")) {
                            // The two times are put in order and compared with the record's
                            // current start. For example, entries at 500, 300 and 900 give start
                            // 300 and duration 200 after the second entry, then duration 600 after
                            // the third.
                            long fromTime = (Long) map.get("START_TIME");
                            long toTime = createdTime;

                            if (fromTime > toTime) {
                                long temp = toTime;
                                toTime = fromTime;
                                fromTime = temp;
                            } 

                            long duration = toTime - fromTime;
                            if (!map.containsKey("DURATION") || (map.containsKey("DURATION") && duration > (Long) map.get("DURATION"))) {
                                map.put("DURATION", duration);
                            }

                            map.put("START_TIME", fromTime);
                        }
                    } else {
                        // A record is started only when the entry names an app, because the
                        // service name is looked up from APP_ID.
                        if (Util.isValid(String.valueOf(aa.get("APP_ID")))) {
                            Map map = new HashMap<String, Object>(5);
                            Service service = Util.SERVICEAPI.getService(((Integer) aa.get("APP_ID")).intValue());
                            map.put("SERVICE_NAME", service.getServiceName());
                            map.put("IP_ADDRESS", aa.get("IP_ADDRESS"));
                            map.put("USER_AGENT", aa.get("USER_AGENT"));
                            map.put("REFERRER", aa.get("REFERRER"));
                            map.put("START_TIME", createdTime);
                            map.put("TOKEN_DIGEST", tokenDigest);

                            recordMap.put(tokenDigest, map);
                        }
                    }
                }
            }
            if (recordMap.size() > 0) {
                // Records are indexed by start time so that the sorted times can be turned back
                // into records in descending order.
                Map<Long, LoginRecord> lrMap = new HashMap<Long, LoginRecord>(recordMap.size());
                List<Long> timeSort = new ArrayList<Long>(recordMap.size());
                Iterator<Map.Entry<String, Map>> iterator = recordMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Map> next = iterator.next();
                    LoginRecord lr = new LoginRecord(next.getValue());
                    timeSort.add(lr.getStartTime());
                    lrMap.put(lr.getStartTime(), lr);
                }

                Collections.sort(timeSort, Collections.reverseOrder());
                List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(recordMap.size());
                for (Long time : timeSort) {
                    loginRecords.add(lrMap.get(time));
                }
                return loginRecords;
            }
        }
        return null;
    }

    // OrgIPRange
    public static OrgIPRange toOrgIPRange(String zaid, String roleName, List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips) {
        // Builds the IP allow-list of an org for one role. The ranges are stored under the IPRange
        // class-name key and only when there are any; each takes the modified time as its time and
        // carries no user agent.
        Map map = new HashMap<String, Object>(3);
        map.put("ZOID", zaid);
        map.put("ROLE_ID", ProtoConverterUtil.getUserRole(roleName));
        if (aips != null && aips.size() > 0) {
            ArrayList<IPRange> list = new ArrayList<IPRange>(aips.size());
            Iterator<AccountsProto.Account.AuthDomain.AuthorizedIp> orgAIPsIt = aips.iterator();
            while (orgAIPsIt.hasNext()) {
                AccountsProto.Account.AuthDomain.AuthorizedIp aip = orgAIPsIt.next();
                list.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
            }
            map.put("com.adventnet.iam.IPRange", list);
        }
        return new OrgIPRange(map);
    }

    /**
     * Copies a user's authorized IP with every field, including allowed clients, expiry and IP
     * type.
     */
    public static IPRange toIPRange(AccountsProto.Account.User.UserAuthorizedIp uaip) {
        if (uaip != null) {
            return toIPRange(uaip.getIpid(), uaip.getFromIp(), uaip.getToIp(), uaip.getCreatedTime(), uaip.getIpName(), uaip.getUserAgent(), uaip.getAllowedClients(), uaip.getExpiryTime(), uaip.getIpType());
        }
        return null;
    }

    // IPRange
    public static IPRange toIPRange(long ipid, String fromIp, String toIp, long createdTime, String name, String userAgent) {
        // Short form for org and domain IPs: allowed clients -1, expiry 0 and the ALLOW type.
        return toIPRange(ipid, fromIp, toIp, createdTime, name, userAgent, -1, 0L, AccountsConstants.IPType.ALLOW.getIntType());
    }

    public static IPRange toIPRange(long ipid, String fromIp, String toIp, long createdTime, String name, String userAgent, int allowedClients, long expiry_time, int ip_type) {
        Map map = new HashMap<String, Object>(11);
        map.put("IPID", ipid);
        // Numeric bounds exist only for IPv4 addresses; anything else gets -1 and only the string
        // forms are kept.
        map.put("FROM_IP", IAMUtil.isIP4(fromIp) ? IPUtil.IP_LONG(fromIp) : -1L);
        map.put("TO_IP", IAMUtil.isIP4(toIp) ? IPUtil.IP_LONG(toIp) : -1L);
        map.put("FROM_IPSTR", fromIp);
        map.put("TO_IPSTR", toIp);
        map.put("CREATED_TIME", createdTime);
        map.put("NAME", name);
        map.put("USER_AGENT", userAgent);
        map.put("ALLOWED_CLIENTS", allowedClients);
        map.put("EXPIRY_TIME", expiry_time);
        map.put("IP_TYPE", ip_type);
        return new IPRange(map);
    }

    /**
     * Both org-invitation converters build the same four keys; this one returns an Invitation, the
     * next one an OrgInvitation.
     */
    public static Invitation toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            return new Invitation(map);
        }
        return null;
    }

    public static OrgInvitation _toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            return new OrgInvitation(map);
        }
        return null;
    }

    /**
     * Builds an invitation from the base record, then lets the optional details override it.
     * Without details, INVITATION_STATUS repeats the invite status and IS_ACTIVE is 0 only for
     * status 2. With details, ACCEPT_URL, INVITATION_STATUS and IS_ACTIVE take the detail values,
     * and the invitation language is read from the args JSON; malformed JSON throws the unchecked
     * JSONException.
     */
    public static com.adventnet.iam.Invitation toInvitation(String zaid, AccountsProto.Account.Invitation inv, AccountsProto.Account.Invitation.InvitationDetails invDet) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            map.put("ACCEPT_URL", inv.getFromUrl());
            map.put("IDP", inv.getIdp());
            map.put("INVITATION_STATUS", inv.getInviteStatus());
            map.put("IS_ACTIVE", (inv.getInviteStatus() == 2 ? 0 : 1));
            map.put("FIRST_NAME", inv.getFirstName());
            map.put("LAST_NAME", inv.getLastName());

            if (invDet != null) {
                map.put("ZAAID", invDet.getZaaid());
                map.put("ACCEPT_URL", invDet.getAcceptUrl());
                map.put("REJECT_URL", invDet.getRejectUrl());
                map.put("INVITED_BY", invDet.getInvitedBy());
                map.put("ROLE_NAME", invDet.getRoleName());
                map.put("INVITATION_STATUS", invDet.getRejectStatus());
                map.put("IS_ACTIVE", invDet.getStatus());
                map.put("ARGS_DATA", invDet.getArgsData());
                map.put("ORG_ROLE", invDet.getOrgRole());
                map.put("INVITATION_ID", invDet.getAppaccountInvitationId());
                map.put("INVITE_RESEND_COUNT", invDet.getResendLimit());
                // The expiry period is the configured confirmation period, not a value stored on
                // this invitation.
                map.put("EXPIRY_DAYS", AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
                
                if(IAMUtil.isValid(invDet.getArgsData())){
                    JSONObject argsDataJSON =  new JSONObject(invDet.getArgsData());
                    if(argsDataJSON.has("invitation_language")){
                        map.put("INVITATION_LANGUAGE", argsDataJSON.getString("invitation_language"));
                    }                
                }
            }
            return new com.adventnet.iam.Invitation(map);
        }
        return null;
    }

    // OrgUPAuthToken
    public static OrgUPAuthToken toOrgUPAuthToken(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken orgUpAuthToken) {
        if (orgUpAuthToken != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", orgUpAuthToken.getZuid());
            map.put("ZOID", orgUpAuthToken.getParent().getZaid());
            map.put("AUTH_TOKEN", orgUpAuthToken.getAuthToken());
            map.put("REGISTERED_TIME", orgUpAuthToken.getCreatedTime());
            map.put("LAST_UPDATED_TIME", orgUpAuthToken.getModifiedTime());
            map.put("VALID_UPTO", orgUpAuthToken.getValidityUpto());
            return new OrgUPAuthToken(map);
        }
        return null;
    }

    /**
     * A system role is always stored with IS_DEFAULT 0, and its service id is looked up from the
     * service name.
     */
    public static Role toRole(String serviceName, AppResourceProto.App.AppSystemRole ar) {
        if (ar != null) {
            Map map = new HashMap<String, Object>(5);
            map.put("ROLE_ID", ar.getRoleId());
            map.put("ROLE_NAME", ar.getSystemRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(serviceName));
            map.put("ROLE_DESCRIPTION", ar.getDescription());
            map.put("CREATED_TIME", ar.getCreatedTime());
            map.put("IS_DEFAULT", 0);

            return new Role(map);
        }
        return null;
    }

    public static UserSession toUserSession(AccountsProto.Account.User.UserAllDomainsToken uADT, String apiToken) {
        if (uADT != null) {
            return toUserSession(uADT.getParent().getZuid(), uADT.getToken(), uADT.getIpAddress(), uADT.getCreatedTime(), uADT.getUserAgent(), apiToken);
        }
        return null;
    }

    /**
     * The session ticket is encrypted with the iamsecret label before it is stored; if encryption
     * fails, the failure is logged and the plain ticket is stored instead. User agent and API
     * token are added only when valid.
     */
    private static UserSession toUserSession(String zuid, String ticket, String ipAddress, long createdTime, String userAgent, String apiToken) {
        Map map = new HashMap<String, Object>(4);
        map.put("ZUID", zuid);
        try {
            ticket = CryptoUtil.EAREncrypt("iamsecret", ticket, true);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while encrypting session ticket", e);
        }
        map.put("TICKET", ticket);
        map.put("IP_ADDRESS", ipAddress);
        map.put("GENERATED_TIME", createdTime);
        if (Util.isValid(userAgent)) {
            map.put("USER_AGENT", userAgent);
        }
        if (Util.isValid(apiToken)) {
            map.put("API_TOKEN", apiToken);
        }

        return new UserSession(map);
    }

    /**
     * One UserSession per auth token, in array order; the token goes into TICKET as it was read.
     */
    public static List<UserSession> toUserSessions(AccountsProto.Account.User.AuthToken[] ats) {
        if (ats != null) {
            List<UserSession> userSessions = new ArrayList<UserSession>();
            for (AccountsProto.Account.User.AuthToken at : ats) {
                Map map = new HashMap<String, Object>(4);
                map.put("ZUID", at.getParent().getZuid());
                map.put("TICKET", at.getToken());
                map.put("IP_ADDRESS", at.getIpAddress());
                map.put("GENERATED_TIME", at.getCreatedTime());
                map.put("USER_AGENT", at.getUserAgent());
                userSessions.add(new UserSession(map));
            }
            return userSessions;
        }
        return null;
    }

    /**
     * Builds an Event from a resource audit entry. An invalid ZUID becomes -1. The operation name
     * is upper-cased and must match a Transferer.Method constant, or valueOf throws
     * IllegalArgumentException. STATEMENT joins the resource type and the method name with an
     * underscore, and both data fields pass through toData, which may add a service name.
     */
    public static Event toEvent(String listenerId, AuditResourceProto.ResourceAuditTemplate ra) {
        if (ra != null) {
            Map map = new HashMap<String, Object>(9);
            map.put("ZUID", IAMUtil.isValid(ra.getZuid()) ? ra.getZuid() : -1);
            map.put("TICKET", ra.getTokenDigest());
            map.put("IP_ADDRESS", ra.getRemoteIp());
            Transferer.Method method = Transferer.Method.valueOf(ra.getOperation().toUpperCase());
            String operation = method.name();
            map.put("OPERATION", operation);
            map.put("THREAD_ID", ra.getThreadId());
            //Updating service name in case of userupdate listener.
            map.put("OLD_DATA", toData(listenerId, ra.getResourceType(), ra.getOldData()));
            map.put("NEW_DATA", toData(listenerId, ra.getResourceType(), ra.getNewData()));
            map.put("AUDITED_TIME", ra.getAuditedTime());

            String statement = ra.getResourceType() + "_" + method.name();
            map.put("STATEMENT", statement);

            return new Event(map);
        }
        return null;
    }

    /**
     * Only for the user-update listener and the account-member resource, adds each member's app
     * name as service_name to the JSON data. Each array element is merged into a builder to read
     * its parent ids, and the app account is fetched for them. Any failure is logged and the data
     * is returned unchanged, as it is for every other listener or resource and for an empty array.
     */
    private static String toData(String listenerId, String resourceType, String data) {
        if (("USERUPDATELISTENER").equalsIgnoreCase(listenerId) && Accounts.RESOURCE.ACCOUNTMEMBER.table().equalsIgnoreCase(resourceType)) {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
            try {
                JSONArray dataJsonArray = new JSONArray(data);
                if (dataJsonArray.length() > 0) {
                    JSONArray newDataJsonArray = new JSONArray();
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject dataJson = (JSONObject) dataJsonArray.get(i);
                        JsonFormat.parser().merge(dataJson.toString(), builder);
                        if (builder.hasParent()) {
                            AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(builder.getParent().getZaid(), builder.getParent().getZaaid()));
                            if (aa != null) {
                                dataJson.put("service_name", aa.getAppName());
                            }
                        }
                        newDataJsonArray.put(dataJson);
                    }
                    return newDataJsonArray.toString();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,null,e);
            }

        }
        return data;
    }

    // Policy
    public static OrgPolicy toOrgPolicy(String zaid, AccountsProto.Account.Policy[] ps) {
        // Collects the policies into one map keyed by the upper-cased policy key, where a repeated
        // key keeps its last value. Null or empty input gives null.
        if (ps != null && ps.length > 0) {
            Map<String, Object> policyMap = new HashMap<String, Object>(ps.length + 1);
            for (AccountsProto.Account.Policy p : ps) {
                policyMap.put(p.getPolicyKey().toUpperCase(), p.getPolicyValue());
            }
            // ZOID is put last, so it overrides any policy whose key upper-cases to ZOID.
            policyMap.put("ZOID", zaid);
            return new OrgPolicy(policyMap);
        }
        return null;
    }

    public static ISCScope toISCScope(String serviceid, AppResourceProto.App.Scope scope) {
        if (scope != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("SCOPE", scope.getScope());
            map.put("SCOPE_ID", scope.getScopeId());
            map.put("PARENT_SCOPE_ID", scope.getParentScopeId());
            map.put("DESCRIPTION", scope.getDescription());
            map.put("SERVICE_ID", serviceid);
            map.put("INTERNAL", scope.getInternal());
            map.put("EXPOSED", scope.getExposed());
            return new ISCScope(map);
        }
        return null;
    }

    // EnterpriseDomain
    public static EnterpriseDomain toEnterpriseDomain(String zaid, String domainName, String authSecret) throws IAMException {
        // Resolves an enterprise domain only when the given auth secret matches one stored on the
        // auth domain. A null argument, a missing account or auth domain, no returned secret, or a
        // first secret that differs from the given one gives null. Every exception, IAMException
        // included, is logged at FINE and rethrown as IAMException Z101.
        try {
            if (zaid == null || domainName == null || authSecret == null) {
                return null;
            }

            AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
            if (account == null) {
                return null;
            }
            // The auth-secret sub-resource is filtered by the given secret, and all authorized IPs
            // come along in the same fetch.
            AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName).addSubResource(Accounts.RESOURCE.AUTHSECRET.table(),
                                   new Criteria(Accounts.RESOURCE.AUTHSECRET.AUTH_SECRET, authSecret)).addSubResource(
                                   Accounts.RESOURCE.AUTHORIZEDIP.table()));
            if (ad == null || ad.getAuthSecretCount() <= 0) {
                return null;
            }

            AccountsProto.Account.AuthDomain.AuthSecret as = ad.getAuthSecret(0);
            if (!authSecret.equals(as.getAuthSecret())) {
                return null;
            }

            Map map = new HashMap<String, Object>(9);
            map.put("DOMAIN_NAME", domainName);
            map.put("API_KEY", as.getAuthSecret());
            map.put("OWNER_ZUID", account.getCreatedBy());
            long ipid = -1;
            List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips = ad.getAuthorizedIpList();
            if (aips != null && aips.size() > 0) {
                List<IPRange> ipList = new ArrayList<IPRange>(aips.size());
                Iterator<AccountsProto.Account.AuthDomain.AuthorizedIp> orgAIPsIt = aips.iterator();
                while (orgAIPsIt.hasNext()) {
                    AccountsProto.Account.AuthDomain.AuthorizedIp aip = orgAIPsIt.next();
                    // IPID is the id of the first authorized IP, or -1 when there are none.
                    if (ipid == -1) {
                        ipid = aip.getIpid();
                    }
                    ipList.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
                }
                map.put("IPRANGE_LIST", ipList);
            }
            map.put("IPID", ipid);
            map.put("IS_INTERNAL", as.getIsInternal());
            map.put("SERVICE_NAME", as.getServiceName());
            // IS_ACTIVE and the times come from the account, not from the auth domain.
            map.put("IS_ACTIVE", account.getIsEnabled() ? 1 : 0);
            map.put("CREATED_TIME", account.getCreatedTime());
            map.put("MODIFIED_TIME", account.getModifiedTime());
            return new EnterpriseDomain(map);
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
        }
    }

    // ISCTicket
    public static ISCTicket toISCTicket(AgentResourceProto.ZAID.ZUID.ISCTicket it) throws IAMException {
        // Builds an ISCTicket. Scopes are looked up for the ticket through CSPersistenceAPIImpl,
        // and INTERNAL is the string true only for an internal value of 1. Any exception is
        // wrapped in IAMException Z101.
        try {
            if (it == null) {
                return null;
            }
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", it.getZuid());
            map.put("TICKET", it.getIscTicket());
            map.put("SCOPES", CSPersistenceAPIImpl.getISCTicketScopes(it.getIscTicket()));
            map.put("DISPLAY_NAME", it.getDisplayName());
            map.put("GENERATED_TIME", it.getCreatedTime());
            map.put("IP_ADDRESS", it.getIpAddress());
            map.put("INTERNAL", it.getInternal() == 1 ? "true" : "false");

            return new ISCTicket(map);
        }
        catch (Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Returns the later of two times, and the second one on a tie. Both values are unboxed, so
     * neither may be null.
     */
    public static Long getLastModifiedTime(Long modifiedTime1, Long modifiedTim2) {
        return modifiedTime1 > modifiedTim2 ? modifiedTime1 : modifiedTim2;
    }

    /**
     * Null or empty gives null; otherwise one UserPhone per number in array order.
     */
    public static List<UserPhone> toUserPhoneNumbers(AccountsProto.Account.User.UserMobile[] ums) {
        if (ums != null && ums.length > 0) {
            List<UserPhone> ups = new ArrayList<UserPhone>(ums.length);
            for (AccountsProto.Account.User.UserMobile um : ums) {
                ups.add(toUserPhoneNumber(um));
            }
            return ups;
        }
        return null;
    }

    public static UserPhone toUserPhoneNumber(AccountsProto.Account.User.UserMobile um) {
        if (um != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", um.getParent().getZuid());
            map.put("PHONE_NUMBER", um.getMobile());
            map.put("COUNTRY_CODE", um.getCountryCode());
            // DIAL_CODE is the ISD code of the country code, stored as a string.
            map.put("DIAL_CODE", "" + SMSUtil.getISDCode(um.getCountryCode()));
            map.put("IS_PRIMARY", um.getIsPrimary());
            map.put("IS_VERIFIED", um.getIsVerified());
            map.put("CREATED_TIME", um.getCreatedTime());
            map.put("MODIFIED_TIME", um.getModifiedTime());
            map.put("MODE", um.getMode());
            return new UserPhone(map);
        }
        return null;
    }

    // ServiceOrg
    public static com.adventnet.iam.ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg so) {
        // Uses the first sub-service, so the message must carry at least one; with none, the
        // protobuf index access throws.
        if (so == null) {
            return null;
        }
        return toServiceOrg(so, so.getServiceOrgSubService(0));
    }
	/**
	 * Builds a ServiceOrgMember from a member and its parent sub-service, copying optional fields
	 * only when set. ZSOID is parsed as a long, so the parent id must be numeric. USER_ROLES joins
	 * every role id with commas; for example roles 11 and 12 give 11,12.
	 */
	public static ServiceOrgMember toServiceOrgMember(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member) {
		if(member == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>(5);
		map.put("ZSOID", Long.parseLong(member.getParent().getZsoid()));
		map.put("ORG_TYPE", member.getParent().getSubOrgType());
		
		if(member.hasZuid()) {
			map.put("ZUID", member.getZuid());
		}
		if(member.hasIsActive()) {
			map.put("IS_ACTIVE", member.getIsActive());
		}
		if(member.hasUserRole()) {
			map.put("USER_ROLE", member.getUserRole());
		}
		if(member.getServiceOrgMemberRoleCount() > 0) {
			String userRoles = member.getServiceOrgMemberRoleList().stream().map(roleData -> roleData.getZarid()).collect(Collectors.joining(","));
			map.put("USER_ROLES", userRoles);
		}
		if(member.hasUserType()) {
			map.put("USER_TYPE", member.getUserType());
		}
		if(member.hasModifiedTime()) {
			map.put("MODIFIED_TIME", member.getModifiedTime());
		}
		if(member.hasCreatedTime()) {
			map.put("CREATED_TIME", member.getCreatedTime());
		}
		
		return new ServiceOrgMember(map);
	}
	
	/**
	 * Builds the KYC summary of a service org; the industry string is split into sector codes and
	 * names by setIndustryData, and only fields that are set are copied.
	 */
	public static ServiceOrgKYC toServiceOrgKYC(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc) {
		if(sorgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		map.put("ZSOID", sorgKYc.getParent().getZsoid());
		map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
		if(sorgKYc.hasZuid()) {
			map.put("ZUID", sorgKYc.getZuid());
		}
		if(sorgKYc.hasEmployeeCount()) {
			map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
		}
		if(sorgKYc.hasIndustry()) {
			setIndustryData(sorgKYc.getIndustry(),map);
		}
		return new ServiceOrgKYC(map);
	}
	
	/**
	 * Carries only the contact email, and only when it is set.
	 */
	public static ServiceOrgKYCContact toServiceOrgKYCContact1(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact) {
		if(contact == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		if(contact.hasEmailId()) {
			map.put("EMAIL_ID", contact.getEmailId());
		}
		
		return new ServiceOrgKYCContact(map);
	}
	
	/**
	 * Builds full KYC details for a service org, with every contact converted and the given
	 * address attached as it is. ZID is the service-org id string, and unlike toServiceOrgKYC
	 * every field is copied whether set or not.
	 */
	public static KYCDetails toServiceOrgKYCDetails(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgKYc, Address address) {
		if(sorgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("ZID", sorgKYc.getParent().getZsoid());
		map.put("ORG_TYPE", sorgKYc.getParent().getOrgType());
		map.put("ZUID", sorgKYc.getZuid());
		map.put("ORGANISATION_NAME", sorgKYc.getOrganisationName());
		setIndustryData(sorgKYc.getIndustry(),map);
		
		map.put("EMPLOYEE_COUNT", sorgKYc.getEmployeeCount());
		map.put("EMAIL_ID", sorgKYc.getOrgContactEmailid());
		map.put("FIRST_NAME", sorgKYc.getFirstName());
		map.put("LAST_NAME", sorgKYc.getLastName());
		map.put("MOBILE_NUMBER", sorgKYc.getMobileNumber());
		map.put("DESIGNATION", sorgKYc.getDesignation());
		
		List<KYCContact> contacts = new ArrayList<KYCContact>();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact : sorgKYc.getServiceOrgKYCContactList()) {
			contacts.add(toServiceOrgKYCContact(contact));
		}
		map.put("CONTACTS", contacts);
		map.put("ADDRESS", address);
		return new KYCDetails(map);
	}
	
	/**
	 * Account form of the KYC details: ZOID is the account id and the contacts come from the
	 * account contact list.
	 */
	public static KYCDetails toOrgKYC(AccountsProto.Account.AccountKYC orgKYc, Address address) {
		if(orgKYc == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>();
		
		map.put("ZOID", orgKYc.getParent().getZaid());
		map.put("ZUID", orgKYc.getZuid());
		map.put("ORGANISATION_NAME", orgKYc.getOrganisationName());
		setIndustryData(orgKYc.getIndustry(),map);
		
		map.put("EMPLOYEE_COUNT", orgKYc.getEmployeeCount());
		map.put("EMAIL_ID", orgKYc.getOrgContactEmailid());
		map.put("FIRST_NAME", orgKYc.getFirstName());
		map.put("LAST_NAME", orgKYc.getLastName());
		map.put("MOBILE_NUMBER", orgKYc.getMobileNumber());
		map.put("DESIGNATION", orgKYc.getDesignation());
		
		List<KYCContact> contacts = new ArrayList<KYCContact>();
		for(AccountsProto.Account.AccountKYC.AccountKYCContact contact : orgKYc.getAccountKYCContactList()) {
			contacts.add(toOrgKYCContact(contact));
		}
		map.put("CONTACTS", contacts);
		map.put("ADDRESS", address);
		
		return new KYCDetails(map);
	}
	
	/**
	 * A service-org KYC contact with its five notification flags and its owning org; ZID is the
	 * parent id parsed as a long. The ServiceOrgKYCContact built here is returned as a KYCContact.
	 */
	public static KYCContact toServiceOrgKYCContact(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact contact) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("EMAIL_ID", contact.getEmailId());
		map.put("FIRST_NAME", contact.getFirstName());
		map.put("LAST_NAME", contact.getLastName());
		map.put("DPO", contact.getDataProtectionOfficer());
		map.put("PR", contact.getPrivacyRepresentative());
		map.put("ADR", contact.getAccountDisputeResolution());
		map.put("BN", contact.getBreachNotification());
		map.put("SPN", contact.getSubprocessorNotification());
		map.put("ZID", Long.parseLong(contact.getParent().getZsoid()));
		map.put("ORG_TYPE", contact.getParent().getOrgType());
		
		return new ServiceOrgKYCContact(map);
	}
	
	/**
	 * Same for an account contact, which has no org type.
	 */
	public static KYCContact toOrgKYCContact(AccountsProto.Account.AccountKYC.AccountKYCContact contact) {
		Map<String, Object> map = new HashMap<>();
		
		map.put("EMAIL_ID", contact.getEmailId());
		map.put("FIRST_NAME", contact.getFirstName());
		map.put("LAST_NAME", contact.getLastName());
		map.put("DPO", contact.getDataProtectionOfficer());
		map.put("PR", contact.getPrivacyRepresentative());
		map.put("ADR", contact.getAccountDisputeResolution());
		map.put("BN", contact.getBreachNotification());
		map.put("SPN", contact.getSubprocessorNotification());
		map.put("ZID", Long.parseLong(contact.getParent().getZaid()));
		
		return new KYCContact(map);
	}
	
	/**
	 * Builds a ServiceOrgDomain with ORG_TYPE always set and every other field only when present.
	 */
	public static ServiceOrgDomain toServiceOrgDomain(AccountsInternalProto.ServiceOrgType.ServiceOrgDomain domain) {
		if(domain == null) {
			return null;
		}
		
		Map<String, Object> map = new HashMap<>(5);
		map.put("ORG_TYPE", domain.getParent().getOrgType());
		
		if(domain.hasZsoid()) {
			map.put("ZSOID", domain.getZsoid());
		}
		if(domain.hasDomain()) {
			map.put("DOMAIN", domain.getDomain());
		}
		if(domain.hasIsPrimary()) {
			map.put("IS_PRIMARY", domain.getIsPrimary());
		}
		if(domain.hasIsVerified()) {
			map.put("IS_VERIFIED", domain.getIsVerified());
		}
		if(domain.hasDomainType()) {
			map.put("DOMAIN_TYPE", domain.getDomainType());
		}
		if(domain.hasEnvironment()) {
			map.put("ENVIRONMENT", domain.getEnvironment());
		}
		if(domain.hasModifiedTime()) {
			map.put("MODIFIED_TIME", domain.getModifiedTime());
		}
		if(domain.hasCreatedTime()) {
			map.put("CREATED_TIME", domain.getCreatedTime());
		}
		
		return new ServiceOrgDomain(map);
	}
	
	/**
	 * Copies user properties into java.util.Properties, skipping entries whose name or value is
	 * not valid; a repeated name keeps its last value. A null array gives null.
	 */
	public static Properties convertToJavaProperties(AccountsProto.Account.User.Properties[] properties) {
		if(properties != null) {
			Properties prop = new Properties();
			for(AccountsProto.Account.User.Properties property : properties) {
				if(Util.isValid(property.getPropName()) && Util.isValid(property.getPropValue())) {
					prop.put(property.getPropName(), property.getPropValue());
				}
			}
			return prop;
		}
		return null;
	}
	
	/**
	 * Builds the light user view. PRIMARY_EMAIL is the first email in the list, whatever its
	 * primary flag says, and statuses are mapped the same way as in toUser.
	 */
	public static UserLite toUserLite(long zoid, AccountsProto.Account.User user) {
		if( user != null) {
			HashMap<String,Object> map = new HashMap<String,Object>(15);
			map.put("ZUID",user.getZuid());
			map.put("FIRST_NAME",user.getFirstName());
			map.put("LAST_NAME",user.getLastName());
			if(user.getUserEmailCount() > 0) {
				String pemail = user.getUserEmail(0).getEmailId();
				map.put("PRIMARY_EMAIL",pemail);
			}
			map.put("DISPLAY_NAME",user.getDisplayName());
			map.put("TIMEZONE",user.getTimezone());
			map.put("LANGUAGE",user.getLanguageCode());
			map.put("ZAID",user.getParent().getZaid());
			map.put("ZOID",zoid);
			map.put("USER_ROLE",user.getUserRole());
			map.put("COUNTRY",user.getCountryCode());
			int userStatus = user.getUserStatus();
			// statuses 5, 6 and 7 are reported as 0
			map.put("USER_STATUS",( (userStatus == 5) || (userStatus == 7) || (userStatus == 6) ? 0 : userStatus));
			UserLite u = new UserLite(map);
	      
			return u;
		}
		return null;
	}

	/**
	 * Builds a service-org address message of the given type from an Address. Protobuf builder
	 * setters reject null, so each field is copied only when the Address has it. A null address
	 * gives null.
	 */
	public static AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress toServiceOrgAddress(int addressType,Address address)
	{
		if(address != null ) {
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.Builder addrB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress.newBuilder()
					.setAddressType(addressType);
			
			if(address.getStreetAddr() != null) {
				addrB.setStreetAddress(address.getStreetAddr());
			}
			if(address.getState() != null) {
				addrB.setState(address.getState());
			}
			if(address.getCity() != null) {
				addrB.setCity(address.getCity());
			}
			if(address.getCountry() != null) {
				addrB.setCountry(address.getCountry());
			}
			if(address.getPostalCode() != null) {
				addrB.setPostalCode(address.getPostalCode());
			}
			if(address.getPoBox() != null) {
				addrB.setPostBox(address.getPoBox());
			}
			if(address.getCompanyName() != null) {
				addrB.setName(address.getCompanyName());
			}
			if(address.getPhone() != null) {
				addrB.setPhone(address.getPhone());
			}
			if(address.getFax() != null) {
				addrB.setFax(address.getFax());
			}
			if(address.getMobile() != null) {
				addrB.setMobile(address.getMobile());
			}
			if(address.getTimezone() != null) {
				addrB.setTimezone(address.getTimezone());
			}
			if(address.getLanguage() != null) {
				addrB.setLanguage(address.getLanguage());
			}
			if(address.getWebsiteUrl() != null) {
				addrB.setWebsiteUrl(address.getWebsiteUrl());
			}
			if(address.getBlogUrl() != null) {
				addrB.setBlogUrl(address.getBlogUrl());
			}
			if(address.getLinkedinUrl() != null) {
				addrB.setLinkedinUrl(address.getLinkedinUrl());
			}
			if(address.getFlickrUrl() != null) {
				addrB.setFlickrUrl(address.getFlickrUrl());
			}
			if(address.getDeliciousUrl() != null) {
				addrB.setDeliciousUrl(address.getDeliciousUrl());
			}
			if(address.getAmazonUrl() != null) {
				addrB.setAmazonUrl(address.getAmazonUrl());
			}
			
			return addrB.build();
		}
		
		return null;
	}
	
	/**
	 * Rebuilds an invitation message from invited-user details, setting each field only when
	 * present.
	 */
	public static AccountsProto.Account.Invitation toInvitation(AccountsInternalProto.InvitedUserDetails invDetails) {
		if(invDetails == null) {
			return null;
		}
		
		AccountsProto.Account.Invitation.Builder invB = AccountsProto.Account.Invitation.newBuilder();
		
		if(invDetails.hasEmailId()) {
			invB.setEmailId(invDetails.getEmailId());
		}
		if(invDetails.hasOrgId()) {
			AccountsProto.Account.Invitation.Parent.Builder parent = AccountsProto.Account.Invitation.Parent.newBuilder().setZaid(invDetails.getOrgId());
			invB.setParent(parent);
		}
		if(invDetails.hasStatus()) {
			invB.setInviteStatus(invDetails.getStatus());
		}
		else {
			// A missing status is sent as 1.
			invB.setInviteStatus(1);
		}
		if(invDetails.hasArgsData()) {
			invB.setArgsData(invDetails.getArgsData());
		}
		if(invDetails.hasInvitationTime()) {
			invB.setCreatedTime(invDetails.getInvitationTime());
		}
		
		return invB.build();
	}
	
	/**
	 * Builds records of failed web sign-ins in array order. When configuration excludes private
	 * IPs those entries are dropped; when they are kept, their address shows as Private. Service
	 * name and referrer are always empty, and ERROR_CODE carries the failure.
	 */
	public static List<LoginRecord> toLoginRecords(AuditResourceProto.WebSignInFailedAudit[] aas) {
		
		if(aas != null)
		{
			Map mpzaid_zoid = new HashMap(aas.length);
			
			Boolean excludePrivateIP= (Boolean) AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
			List<LoginRecord> loginRecords  = new ArrayList<>(aas.length);

			for(AuditResourceProto.WebSignInFailedAudit aa : aas) {
				boolean isPrivateIp = IAMUtil.isPrivateIP(aa.getIpAddress());
				if(Util.isValid(aa.getIpAddress()) && excludePrivateIP && isPrivateIp) {
                    continue;
                }
				Map<String,Object> map = new HashMap(5);
				map.put("SERVICE_NAME", "");
				map.put("IP_ADDRESS", (isPrivateIp ? "Private" : aa.getIpAddress()));
				map.put("USER_AGENT", aa.getUserAgent());
				map.put("REFERRER", "");
				map.put("ERROR_CODE", aa.getErrorCode());
				map.put("START_TIME", aa.getCreatedTime());

				LoginRecord lr = new LoginRecord(map);
				loginRecords.add(lr);
			}
			return loginRecords;
		}
		return null;
	}
	
	/**
	 * Builds a ServiceOrg from an org and one of its sub-services, both of which must be non-null.
	 * The sub-service's description is preferred over the org's. Optional fields are copied only
	 * when set, configurations only when the value object needs them, and the sub-service info
	 * adds payload, partner and account-type fields.
	 */
	public static ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg,
										  AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService subServiceOrg)
	{
		if(subServiceOrg != null && serviceOrg != null) {
			Map<String,Object> map = new HashMap(6);

			map.put("ORG_TYPE", subServiceOrg.getSubOrgType());

			if(serviceOrg.hasZsoid())
			{
				map.put("ZSOID",Long.parseLong(serviceOrg.getZsoid()));
			}
			if(serviceOrg.hasOrgName())
			{
				map.put("ORG_NAME",serviceOrg.getOrgName());
			}
			if(subServiceOrg.hasDescription())
			{
				map.put("DESCRIPTION", subServiceOrg.getDescription());
			}
			else if(serviceOrg.hasDescription())
			{
				map.put("DESCRIPTION", serviceOrg.getDescription());
			}

			if(subServiceOrg.hasAccountStatus()) {
				// IS_ENABLED is true only for account status 1; the raw status is kept as well.
				map.put("IS_ENABLED",(subServiceOrg.getAccountStatus() == 1));
				map.put("ACCOUNT_STATUS",subServiceOrg.getAccountStatus());
			}
			if(subServiceOrg.hasZuid() && IAMUtil.isValid(subServiceOrg.getZuid())) {
				// CREATED_BY is the sub-service's user, while CREATOR below is the org's creator.
				map.put("CREATED_BY",subServiceOrg.getZuid());
			}
			if(serviceOrg.hasCreatedBy() && IAMUtil.isValid(serviceOrg.getCreatedBy())) {
				map.put("CREATOR",serviceOrg.getCreatedBy());
			}
			if(subServiceOrg.hasMigratedToOrg()) {
				map.put("MIGRATED_TO_ORG",subServiceOrg.getMigratedToOrg());
			}
			if(subServiceOrg.hasParentZaaid()) {
				String parentZaaid = subServiceOrg.getParentZaaid();
				// An invalid parent or directory id is stored as the Long -1, a valid one as its
				// string.
				map.put("PARENT_ZAAID",(IAMUtil.isValid(parentZaaid)? parentZaaid:Long.valueOf(-1)));
			}
			if(subServiceOrg.hasDirectoryZaaid())
			{
				String directoryZaaid = subServiceOrg.getDirectoryZaaid();
				map.put("DIRECTORY_ZAAID",(IAMUtil.isValid(directoryZaaid)? directoryZaaid:Long.valueOf(-1)));
			}
			if(subServiceOrg.hasParentOrgType())
			{
				map.put("PARENT_ORG_TYPE",subServiceOrg.getParentOrgType());
			}
			if(subServiceOrg.hasCreatedTime())
			{
				map.put("CREATED_TIME",subServiceOrg.getCreatedTime());
			}
			if(subServiceOrg.hasModifiedTime())
			{
				map.put("MODIFIED_TIME",subServiceOrg.getModifiedTime());
			}
			if(subServiceOrg.hasIsExposed())
			{
				map.put("IS_EXPOSED",subServiceOrg.getIsExposed());
			}
			if(subServiceOrg.hasEnvironment())
			{
				map.put("ENVIRONMENT",subServiceOrg.getEnvironment());
			}

			if(subServiceOrg.getServiceOrgConfigurationCount() > 0)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf : subServiceOrg.getServiceOrgConfigurationList())
				{
					// Each configuration is checked against all known app-service configurations;
					// a name match that the value object needs is stored under its value-object
					// key.
					for(AccountsInternalConst.AppServiceConfiguration appConf : AccountsInternalConst.AppServiceConfiguration.values())
					{
						if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName()))
						{
							map.put(appConf.getVOKey(),conf.getConfigValue());
						}
					}
				}
			}

			if(subServiceOrg.hasServiceOrgSubServiceInfo()) {
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo subServiceInfo = subServiceOrg.getServiceOrgSubServiceInfo();
				if(subServiceInfo.hasIsPayloadEncrypted()) {
					map.put("IS_PAYLOAD_ENCRYPTED",subServiceInfo.getIsPayloadEncrypted());
				}
				// An invalid hash is stored as null. Tracking status and invite mandate are
				// written whenever the info block exists.
				map.put("PAYLOAD_ENCRYPTION_HASH",(IAMUtil.isValid(subServiceInfo.getPayloadEncryptionHash()))? subServiceInfo.getPayloadEncryptionHash(): null);

				if(subServiceInfo.hasPartnerZid()) {
					map.put("PARTNER_ZOID",subServiceInfo.getPartnerZid());
				}
				if(subServiceInfo.hasAccountType()) {
					map.put("ACCOUNT_TYPE",subServiceInfo.getAccountType());
				}
				if(subServiceInfo.hasBundleType()) {
					map.put("BUNDLE_TYPE",subServiceInfo.getBundleType());
				}
				if(subServiceInfo.hasProductionZid()) {
					map.put("PROD_ZID",subServiceInfo.getProductionZid());
				}
				map.put("IS_TRACKING_ENABLED",subServiceInfo.getTrackingStatus());
				map.put("INVITE_MANDATE",subServiceInfo.getInviteMandate());
				if(subServiceInfo.hasPremiumGridName()) {
					map.put("PREMIUM_GRID_NAME",subServiceInfo.getPremiumGridName());
				}
			}

			return new ServiceOrg(map);
		}

		return null;
	}

	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount)
	{
		// Not a portal, so ZAID is left out.
		return toAppAccount(appAccount, false);
	}

	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService)
	{
		return toAppAccount(appAccount,appAccountService,false);
	}

	/**
	 * Uses the first app-account service; null when the account is null or has none.
	 */
	public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, boolean isPortal) {
		if(appAccount != null) {
			if(appAccount.getAppAccountServiceCount() >= 1) {
				AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
				return toAppAccount(appAccount,appAccountService,isPortal);
            }

		}
		return null;
	}
    /**
     * Builds an AppAccount from the account and one of its services. ZOID is the parent account
     * id, and in portal mode the same id is also stored as ZAID. Optional fields are copied only
     * when set, configurations are filtered as in toServiceOrg, and the service info adds payload
     * and partner fields.
     */
    public static AppAccount toAppAccount(AccountsProto.Account.AppAccount appAccount, AccountsProto.Account.AppAccount.AppAccountService appAccountService, boolean isPortal) {
        if(appAccount == null || appAccountService == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(6);
        map.put("ORG_TYPE", appAccountService.getSubServiceType());

        if (appAccount.getParent().hasZaid()) {
            map.put("ZOID", appAccount.getParent().getZaid());
        }
        if (isPortal) {
            map.put("ZAID", appAccount.getParent().getZaid());
        }
        if (appAccount.hasZaaid()) {
            map.put("ZAAID", appAccount.getZaaid());
        }
        if (appAccount.hasDisplayName()) {
            map.put("ORG_NAME", appAccount.getDisplayName());
        }
        if (appAccount.hasScreenName()) {
            map.put("SCREEN_NAME", appAccount.getScreenName());
        }

        if (appAccountService.hasDescription()) {
            map.put("DESCRIPTION", appAccountService.getDescription());
        }
        if (appAccountService.hasAccountStatus()) {
            map.put("ACCOUNT_STATUS", appAccountService.getAccountStatus());
        }
        if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
            map.put("CREATED_BY", appAccountService.getZuid());
        }
        if (appAccount.hasZuid() && IAMUtil.isValid(appAccount.getZuid())) {
            map.put("CREATOR", appAccount.getZuid());
        }
        if (appAccountService.hasParentZaaid()) {
            String parentZaaid = appAccountService.getParentZaaid();
            map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : -1L);
        }
        if (appAccountService.hasDirectoryZaaid()) {
            String directoryZaaid = appAccountService.getDirectoryZaaid();
            map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : -1L);
        }
        if(appAccountService.hasParentOrgType()) {
            map.put("PARENT_ORG_TYPE",appAccountService.getParentOrgType());
        }
        if(appAccountService.hasCreatedTime()) {
            map.put("CREATED_TIME",appAccountService.getCreatedTime());
        }
        if(appAccountService.hasModifiedTime()) {
            map.put("MODIFIED_TIME",appAccountService.getModifiedTime());
        }
        if(appAccountService.hasIsExposed()) {
            map.put("IS_EXPOSED",appAccountService.getIsExposed());
        }
        if(appAccountService.hasEnvironment()) {
            map.put("ENVIRONMENT",appAccountService.getEnvironment());
        }
        if(appAccountService.hasAppName()) {
            // APP_NAME prefers the service's app name over the account's.
            map.put("APP_NAME",appAccountService.getAppName());
        }
        else if(appAccount.hasAppName()) {
            map.put("APP_NAME",appAccount.getAppName());
        }
        if(appAccountService.getAppAccountConfigurationCount()>0){
            for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf :appAccountService.getAppAccountConfigurationList()) {
                for(AccountsInternalConst.AppServiceConfiguration appConf: AccountsInternalConst.AppServiceConfiguration.values()) {
                    if(appConf.isRequiredInVO() && appConf.getConfigName().equals(conf.getConfigName())) {
                        map.put(appConf.getVOKey(),conf.getConfigValue());
                    }
                }
            }
        }
        if(appAccountService.hasAppAccountServiceInfo()){
            AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo accountServiceInfo=appAccountService.getAppAccountServiceInfo();
            if(accountServiceInfo.hasIsPayloadEncrypted()) {
            	map.put("IS_PAYLOAD_ENCRYPTED",accountServiceInfo.getIsPayloadEncrypted());
            }
            map.put("PAYLOAD_ENCRYPTION_HASH",IAMUtil.isValid(accountServiceInfo.getPayloadEncryptionHash())? accountServiceInfo.getPayloadEncryptionHash():null);
            if(accountServiceInfo.hasPartnerZid()){
                map.put("PARTNER_ZOID",accountServiceInfo.getPartnerZid());
            }
            if(accountServiceInfo.hasAccountType()) {
                map.put("ACCOUNT_TYPE",accountServiceInfo.getAccountType());
            }
            if(accountServiceInfo.hasBundleType()) {
                map.put("BUNDLE_TYPE",accountServiceInfo.getBundleType());
            }
            if(accountServiceInfo.hasProductionZid()) {
                map.put("PROD_ZID",accountServiceInfo.getProductionZid());
            }
            if(accountServiceInfo.hasPremiumGridName()) {
                map.put("PREMIUM_GRID_NAME", accountServiceInfo.getPremiumGridName());
            }
            map.put("IS_TRACKING_ENABLED", accountServiceInfo.getTrackingStatus());
        }
        return new AppAccount(map);
    }

    /**
     * USER_ROLE is the first role's id and USER_ROLES all role ids joined with commas.
     */
    public static AccountMember toAccountMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZAAID", member.getParent().getZaaid());
        map.put("ZAID", member.getParent().getZaid());
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid()) {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getAccountMemberRoleCount() > 0) {
        	map.put("USER_ROLE", member.getAccountMemberRole(0).getZarid());
        	String userRoles = member.getAccountMemberRoleList().stream().map(role -> role.getZarid()).collect(Collectors.joining(","));
        	map.put("USER_ROLES", userRoles);
        }
        if(member.hasUserType()) {
        	map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new AccountMember(map);
    }
    
    /**
     * Service-org member as an AccountMember: ZAAID carries the service-org id, and no single
     * USER_ROLE is set.
     */
    public static AccountMember toAccountMember(
    		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member) {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZAAID", member.getParent().getZsoid());
        map.put("ORG_TYPE", member.getParent().getSubOrgType());
        if (member.hasZuid()) {
            map.put("ZUID", member.getZuid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        if (member.getServiceOrgMemberRoleCount() > 0) {
            String userRoles = member.getServiceOrgMemberRoleList().stream().map(role -> role.getZarid()).collect(Collectors.joining(","));
            map.put("USER_ROLES", userRoles);
        }
        if(member.hasUserType()) {
            map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new AccountMember(map);
    }

    /**
     * Reverse of toAddress for app accounts; like toServiceOrgAddress it copies only the fields
     * the Address has, because protobuf setters reject null, and it also keeps the location name.
     */
    public static AccountsProto.Account.AppAccount.AppAccountAddress toAppAccountAddress(int addressType, Address address) {
        if(address != null){
            AccountsProto.Account.AppAccount.AppAccountAddress.Builder addrB = AccountsProto.Account.AppAccount.AppAccountAddress.newBuilder().setAddressType(addressType);
            Map<String, Object> map = new HashMap<>(20);
            if(address.getStreetAddr() != null){
                addrB.setStreetAddress(address.getStreetAddr());
            }
            if(address.getState() != null){
                addrB.setState(address.getState());
            }
            if(address.getCity() != null){
                addrB.setCity(address.getCity());
            }
            if(address.getCountry() != null){
                addrB.setCountry(address.getCountry());
            }
            if(address.getPostalCode() != null){
                addrB.setPostalCode(address.getPostalCode());
            }
            if(address.getPoBox() != null){
                addrB.setPostBox(address.getPoBox());
            }
            if(address.getCompanyName() != null){
                addrB.setName(address.getCompanyName());
            }
            if(address.getLocationName() != null){
                addrB.setLocationName(address.getLocationName());
            }
            if(address.getPhone() != null){
                addrB.setPhone(address.getPhone());
            }
            if(address.getFax() != null){
                addrB.setFax(address.getFax());
            }
            if(address.getMobile() != null){
                addrB.setMobile(address.getMobile());
            }
            if(address.getTimezone() != null){
                addrB.setTimezone(address.getTimezone());
            }
            if(address.getLanguage() != null){
                addrB.setLanguage(address.getLanguage());
            }
            if(address.getWebsiteUrl() != null){
                addrB.setWebsiteUrl(address.getWebsiteUrl());
            }
            if(address.getBlogUrl() != null){
                addrB.setBlogUrl(address.getBlogUrl());
            }
            if(address.getLinkedinUrl() != null){
                addrB.setLinkedinUrl(address.getLinkedinUrl());
            }
            if(address.getFlickrUrl() != null){
                addrB.setFlickrUrl(address.getFlickrUrl());
            }
            if(address.getDeliciousUrl() != null){
                addrB.setDeliciousUrl(address.getDeliciousUrl());
            }
            if(address.getAmazonUrl() != null){
                addrB.setAmazonUrl(address.getAmazonUrl());
            }
            return addrB.build();
        }
        return null;
    }


    /**
     * App-account address as an Address, marked with the app-account kind and carrying company and
     * location names.
     */
    public static Address toAddress(AccountsProto.Account.AppAccount.AppAccountAddress appAccountAddress) {
        if (appAccountAddress != null) {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", appAccountAddress.getStreetAddress());
            map.put("state", appAccountAddress.getState());
            map.put("postalCode", appAccountAddress.getPostalCode());
            map.put("phone", appAccountAddress.getPhone());
            map.put("fax", appAccountAddress.getFax());
            map.put("mobile", appAccountAddress.getMobile());
            map.put("city", appAccountAddress.getCity());
            map.put("country", appAccountAddress.getCountry());
            map.put("websiteUrl", appAccountAddress.getWebsiteUrl());
            map.put("blogUrl", appAccountAddress.getBlogUrl());
            map.put("poBox", appAccountAddress.getPostBox());
            map.put("linkedinUrl", appAccountAddress.getLinkedinUrl());
            map.put("flickrUrl", appAccountAddress.getFlickrUrl());
            map.put("deliciousUrl", appAccountAddress.getDeliciousUrl());
            map.put("timezone", appAccountAddress.getTimezone());
            map.put("language", appAccountAddress.getLanguage());
            map.put("amazonUrl", appAccountAddress.getAmazonUrl());
            map.put("companyname", appAccountAddress.getName());
            map.put("LN", appAccountAddress.getLocationName());
            map.put("AT", appAccountAddress.getAddressType());
            map.put("AK",AccountsConstants.AddressKind.APPACCOUNT.getIntKind());


            return new Address(map);
        } else {
            return null;
        }
    }


    /**
     * Converts {@link AppResourceProto.App.Role} to {@link Role}.
     */
    public static Role toRole(AppResourceProto.App.Role ar, int type) {
        // The role name doubles as the description, type is stored as IS_DEFAULT, and
        // ROLE_OPERATIONS joins the operation names with commas when the role has any.
        if (ar != null) {
            Map map = new HashMap<>(5);
            map.put("ZARID", ar.getZarid());
            map.put("ROLE_NAME", ar.getRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(ar.getParent().getAppName()));
            map.put("ROLE_DESCRIPTION", ar.getRoleName());
            map.put("IS_DEFAULT", type);
            if (ar.getAppRoleOperationsCount() > 0) {
                String roleOperationList = ar.getAppRoleOperationsList().stream().map(rp -> rp.getOperation()).collect(Collectors.joining(","));
                map.put("ROLE_OPERATIONS", roleOperationList);
            }
            return new Role(map);
        }
        return null;
    }

    /**
     * Builds a ServiceOrg view of an app account from its first service; null when there is none.
     * ZSOID is the app-account id parsed as a long.
     */
    public static ServiceOrg toServiceOrg(AccountsProto.Account.AppAccount appAccount) {
        if (appAccount != null && appAccount.getAppAccountServiceCount() > 0) {
            AccountsProto.Account.AppAccount.AppAccountService appAccountService = appAccount.getAppAccountService(0);
            Map<String, Object> map = new HashMap<>(6);
            map.put("ORG_TYPE", appAccountService.getSubServiceType());
            if (appAccount.hasZaaid()) {
                map.put("ZSOID", Long.parseLong(appAccount.getZaaid()));
            }
            if (appAccount.getParent().hasZaid()) {
                map.put("ZAID", appAccount.getParent().getZaid());
            }
            if (appAccount.hasDisplayName()) {
                map.put("ORG_NAME", appAccount.getDisplayName());
            }
            if (appAccount.hasScreenName()) {
                map.put("SCREEN_NAME", appAccount.getScreenName());
            }

            if (appAccountService.hasDescription()) {
                map.put("DESCRIPTION", appAccountService.getDescription());
            }
            if (appAccountService.hasAccountStatus()) {
                map.put("IS_ENABLED", appAccountService.getAccountStatus() == 1);
            }
            if (appAccountService.hasZuid() && IAMUtil.isValid(appAccountService.getZuid())) {
                map.put("CREATED_BY", appAccountService.getZuid());
            }
            if (appAccountService.hasParentZaaid()) {
                String parentZaaid = appAccountService.getParentZaaid();
                map.put("PARENT_ZAAID", IAMUtil.isValid(parentZaaid) ? parentZaaid : -1L);
            }
            if (appAccountService.hasDirectoryZaaid()) {
                String directoryZaaid = appAccountService.getDirectoryZaaid();
                map.put("DIRECTORY_ZAAID", IAMUtil.isValid(directoryZaaid) ? directoryZaaid : -1L);
            }
            if(appAccountService.hasParentOrgType()) {
                map.put("PARENT_ORG_TYPE",appAccountService.getParentOrgType());
            }
            if(appAccountService.hasCreatedTime()) {
                map.put("CREATED_TIME",appAccountService.getCreatedTime());
            }
            if(appAccountService.hasModifiedTime()) {
                map.put("MODIFIED_TIME",appAccountService.getModifiedTime());
            }
            if(appAccountService.hasIsExposed()) {
                map.put("IS_EXPOSED",appAccountService.getIsExposed());
            }
            if(appAccountService.hasEnvironment()) {
                map.put("ENVIRONMENT",appAccountService.getEnvironment());
            }
            return new ServiceOrg(map);
        }
        return null;
    }

    /**
     * Builds a ServiceOrgMember from an app-account member. The role id is the first listed role,
     * or the member's own when none is listed; its name is looked up through the app of the org
     * type. SuperAdmin maps to the ADMIN role value, Admin to MODERATOR, and every other name to
     * 0.
     */
    public static ServiceOrgMember toServiceOrgMember(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member) throws IAMException {
        if (member == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(5);
        map.put("ZSOID", Long.parseLong(member.getParent().getZaaid()));
        map.put("ORG_TYPE", member.getParent().getSubServiceType());
        if (member.hasZid()) {
            map.put("ZUID", member.getZid());
        }
        if (member.hasIsActive()) {
            map.put("IS_ACTIVE", member.getIsActive());
        }
        // For example a member with roles 7 and 8 uses 7, and one with no listed roles uses its
        // own zarid.
        String zarid = member.getAccountMemberRoleCount() > 0 ? member.getAccountMemberRole(0).getZarid() : member.getZarid();
        if (IAMUtil.isValid(zarid)) {
        	String appName = ServiceOrgUtil.getServiceNameFromOrgType(member.getParent().getSubServiceType(), true, true);
        	String roleName = ProtoUtil.getRoleName(appName, zarid);
        	
            int role = 0;
            if ("SuperAdmin".equals(roleName)) {
                role = AppServiceMember.UserRole.ADMIN.getRoleInt();
            } else if ("Admin".equals(roleName)) {
                role = AppServiceMember.UserRole.MODERATOR.getRoleInt();
            }
            map.put("USER_ROLE", role);
        }
        if(member.hasUserType()) {
        	map.put("USER_TYPE", member.getUserType());
        }
        if (member.hasModifiedTime()) {
            map.put("MODIFIED_TIME", member.getModifiedTime());
        }
        if (member.hasCreatedTime()) {
            map.put("CREATED_TIME", member.getCreatedTime());
        }
        return new ServiceOrgMember(map);
    }

    /**
     * Only portal mappings of type DOMAIN become domains; any other mapping gives null. The
     * mapping key is the domain and the mapping value is stored as IS_PRIMARY.
     */
    public static ServiceOrgDomain toServiceOrgDomain(AccountsProto.Account.ClientPortalOrgType.PortalMapping mapping) {
        if (mapping != null && mapping.getMappingType().equals("DOMAIN")) {
            Map<String, Object> map = new HashMap<>(5);
            map.put("ORG_TYPE", mapping.getParent().getOrgType());
            if (mapping.hasZaaid()) {
                map.put("ZSOID", mapping.getZaaid());
            }
            if (mapping.hasMappingKey()) {
                map.put("DOMAIN", mapping.getMappingKey());
            }
            if (mapping.hasMappingValue()) {
                map.put("IS_PRIMARY", mapping.getMappingValue());
            }
            if (mapping.hasModifiedTime()) {
                map.put("MODIFIED_TIME", mapping.getModifiedTime());
            }
            if (mapping.hasCreatedTime()) {
                map.put("CREATED_TIME", mapping.getCreatedTime());
            }
            return new ServiceOrgDomain(map);
        }
        return null;
    }

    public static ServiceOrgProps toServiceOrgProperty(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgProperties serviceOrgProp) {
        if (IAMUtil.isValid(serviceOrgProp)) {
            Map<String, Object> map = new HashMap<>(4);
            map.put("PROP_NAME", serviceOrgProp.getPropName());
            map.put("PROP_VALUE", serviceOrgProp.getPropValue());
            map.put("CREATED_TIME", serviceOrgProp.getCreatedTime());
            map.put("MODIFIED_TIME", serviceOrgProp.getModifiedTime());
            return new ServiceOrgProps(map);
        }
        return null;
    }

    /**
     * Only the state is copied, and only when it is set.
     */
    public static UserInfo toUserInfo(AccountsProto.Account.User.UserInfo userInfo) {
        if (userInfo == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>(1);
        if (userInfo.hasState()) {
            map.put("STATE", userInfo.getState());
        }
        return new UserInfo(map);
	}

    /**
     * Builds an Invitation from a service-org invitation. INVITE_STATUS and INVITATION_STATUS both
     * take its single status field. EXPIRY_DAYS starts as the configured confirmation period and
     * is replaced by an EXPIRY_DAYS value in the args JSON, which can also give the invitation
     * language and the member-addition mode. Malformed JSON throws the unchecked JSONException.
     */
    public static Invitation toInvitation(
    		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation inv) {
        if (inv != null) {
        	Map map = new HashMap<>(4);
        	map.put("EMAIL_ID", inv.getEmailId());
        	map.put("CREATED_TIME", inv.getCreatedTime());
        	map.put("INVITE_STATUS", inv.getStatus());
        	map.put("INVITATION_STATUS", inv.getStatus());
        	map.put("IDP", inv.getIdp());
        	map.put("FIRST_NAME", inv.getFirstName());
        	map.put("LAST_NAME", inv.getLastName());
        	map.put("ZAAID", inv.getParent().getZsoid());
        	map.put("ACCEPT_URL", inv.getAcceptUrl());
        	map.put("REJECT_URL", inv.getRejectUrl());
        	map.put("INVITED_BY", inv.getInvitedBy());
        	map.put("IS_ACTIVE", inv.getIsActive());
        	map.put("ARGS_DATA", inv.getArgsData());
        	map.put("ORG_ROLE", inv.getUserRole());
        	map.put("USER_TYPE", inv.getUserType());
        	map.put("EXPIRY_DAYS", AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
        	map.put("INVITE_RESEND_COUNT", inv.getResendLimit());
        	map.put("INVITE_REJECT_COUNT", inv.getRejectedCount());
            if (IAMUtil.isValid(inv.getArgsData())) {
            	JSONObject argsDataJSON = new JSONObject(inv.getArgsData());
            	if (argsDataJSON.has("EXPIRY_DAYS")) {
                	map.put("EXPIRY_DAYS", argsDataJSON.getInt("EXPIRY_DAYS"));
                }
            	if (argsDataJSON.has("invitation_language")) {
            		map.put("INVITATION_LANGUAGE", argsDataJSON.getString("invitation_language"));
            	}
            	if (argsDataJSON.has("member_addition_mode")) {
            		map.put("MEMBER_ADD_MODE", argsDataJSON.getInt("member_addition_mode"));
            	}
            }
        	map.put("EXPIRY_TIME", inv.getExpiryTime());
        	return new Invitation(map);
        }
        return null;
    }

	public static InvitationDetails toInvitationDetails(InvitedOrgDetails invitedOrgDetails) {
		if (invitedOrgDetails != null) {
			Map map = new HashMap(4);
			map.put("EMAIL_ID", invitedOrgDetails.getEmailId());
			map.put("CREATED_TIME", invitedOrgDetails.getInvitationTime());
			map.put("INVITE_STATUS", invitedOrgDetails.getStatus());
			map.put("ZID", invitedOrgDetails.getOrgId());
			map.put("IS_ACTIVE", invitedOrgDetails.getIsActive());
			map.put("ARGS_DATA", invitedOrgDetails.getArgsData());
			return new InvitationDetails(map);
		}

		return null;
	}

	/**
	 * Copies a service-org temporary-access grant; ZID is the service-org id.
	 */
	public static AppServiceTempAccess toAppSerivceTempAccess(ServiceOrgTempAccess temp) {
		if (temp != null) {
			Map<String, Object> map = new HashMap(6);
			map.put("ZID", temp.getZsoid());
			map.put("ORG_TYPE", temp.getSubOrgType());
			map.put("ENABLED_BY", temp.getEnabledBy());
			map.put("EXPIRY_TIME", temp.getExpiryTime());
			map.put("CREATED_TIME", temp.getCreatedTime());
			map.put("MODIFIED_TIME", temp.getModifiedTime());
			return new AppServiceTempAccess(map);
		}
		return null;
	}

	/**
	 * Splits an industry code into sector and sub-sector. With exactly two parts around a hyphen,
	 * both codes and their names are stored; for example 3-7 gives sector 3 and sub-sector 7. With
	 * any other number of parts only the first is used as the sector code. An invalid industry
	 * string leaves the map unchanged.
	 */
	public static void setIndustryData(String industry, Map map) {
		if (IAMUtil.isValid(industry)) {
			String[] industryData = industry.split("-");

			if (industryData.length == 2) {
				int industrySectorType = IAMUtil.getInt(industryData[0]);
				int industrySubSectorType = IAMUtil.getInt(industryData[1]);

				map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);
				map.put("INDUSTRY_SUB_SECTOR_TYPE", industrySubSectorType);
				map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
				map.put("INDUSTRY_SUB_SECTOR", DPAUtil.getIndustrySubSectorName(industrySectorType, industrySubSectorType));
			} else {
				int industrySectorType = IAMUtil.getInt(industryData[0]);

				map.put("INDUSTRY_SECTOR_TYPE", industrySectorType);

				// When the code parses to -1, the sector name is an I18N message keyed by the raw
				// industry string.
				if (industrySectorType == -1 && IAMUtil.isValid(industry)) {
					map.put("INDUSTRY_SECTOR", I18NUtil.getMessage("IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY." + industry));
				} else {
					map.put("INDUSTRY_SECTOR", DPAUtil.getIndustrySectorName(industrySectorType));
				}
			}
		}
	}
	
	/**
	 * Basic service-provider app fields, with the enabled flag stored as 1 or 0.
	 */
	public static ServiceProviderApp toServiceProviderApp(int orgType, String zaid, String zaaid, SAMLSpApp spApp) {
		if (spApp != null) {
			Map<String, Object> map = new HashMap(10);
			map.put("ZAID", zaid);
			map.put("ZAAID", zaaid);
			map.put("ORG_TYPE", orgType);
			map.put("APPID", spApp.getAppId());
			map.put("APP_NAME", spApp.getAppName());
			map.put("DESCRIPTION", spApp.getDescription());
			map.put("APP_TYPE", spApp.getAppType());
			map.put("ENABLED", spApp.getIsEnabled() ? 1 : 0);
			map.put("CREATED_TIME", spApp.getCreatedTime());
			map.put("MODIFIED_TIME", spApp.getModifiedTime());
			return new ServiceProviderApp(map);
		}
		return null;
	}
	/**
	 * Builds a full SAML service provider and returns null unless the app carries its SAML info.
	 * App fields come from the app, protocol fields and times from the info, and redirect URLs are
	 * converted when there are any.
	 */
	public static SAMLServiceProvider toSAMLServiceProvider(int orgType, String zaid, String zaaid, SAMLSpApp spApp) {
		SAMLSpAppInfo spAppInfo;
		if (spApp != null && spApp.hasSAMLSpAppInfo() && (spAppInfo=spApp.getSAMLSpAppInfo())!=null) {
			Map<String, Object> map = new HashMap(25);
			map.put("ORG_TYPE", orgType);
			map.put("ZAID", zaid);
			map.put("ZAAID", zaaid);
			map.put("APPID", spApp.getAppId());
			map.put("APP_NAME", spApp.getAppName());
			map.put("DESCRIPTION", spApp.getDescription());
			map.put("APP_TYPE", spApp.getAppType());
			map.put("ENABLED", spApp.getIsEnabled() ? 1 : 0);
			map.put("IDP_ISSUER", spAppInfo.getIdpIssuer());
			map.put("IDP_PRIVATE_KEY", spAppInfo.getIdpPrivateKey());
			map.put("IDP_PUBLIC_KEY", spAppInfo.getIdpPublicKey());
			map.put("CERTIFICATE_EXPIRY_TIME", spAppInfo.getCertificateExpiryTime());
			map.put("DEFAULT_RELAY_STATE", spAppInfo.getDefaultRelayState());
			map.put("IDP_INITIATED", spAppInfo.getIdpInitiated() ? 1 : 0);
			map.put("SIGN_IN_URL", spAppInfo.getSignInUrl());
			map.put("ENABLE_LOGOUT", spAppInfo.getEnableLogout() ? 1 : 0);
			map.put("LOGOUT_URL", spAppInfo.getLogoutUrl());
			map.put("SP_ISSUER", spAppInfo.getSpIssuer());
			map.put("NAMEID_FORMAT", spAppInfo.getNameidFormat());
			map.put("NAMEID_VALUE", spAppInfo.getNameidValue());
			map.put("SAML_RESPONSE_FORMAT", spAppInfo.getSamlResponseFormat());
			map.put("CREATED_TIME", spAppInfo.getCreatedTime());
			map.put("MODIFIED_TIME", spAppInfo.getModifiedTime());
			if(spApp.getSPAppRedirectURLCount()>0) {
				List<ServiceProviderAppURL> spAppUrls = new ArrayList<>(spApp.getSPAppRedirectURLCount());	
				for(SPAppRedirectURL spRedirectUrl : spApp.getSPAppRedirectURLList()) {
					spAppUrls.add(toServiceProviderRedirectUrl(spRedirectUrl));	
				}
				map.put("SP_APP_URLS",spAppUrls);				
			}		
			return new SAMLServiceProvider(map);
		}
		return null;
	}
	/**
	 * Builds an app message from the value object's set fields for an update; an int of -1 in the
	 * value object means unset and is skipped. A configuration flag picks the layout: with the new
	 * flow the SAML fields go into a nested info message, otherwise onto the app itself. Either
	 * way a valid SP issuer also becomes the app identifier.
	 */
	public static SAMLSpApp.Builder toSAMLServiceProviderBuilder(SAMLServiceProvider spAppInfo) throws IAMException {
		SAMLSpApp.Builder samlAppbuildr = SAMLSpApp.newBuilder();
		if (IAMUtil.isValid(spAppInfo.getAppName())) {
			samlAppbuildr.setAppName(spAppInfo.getAppName());
		}
		if (IAMUtil.isValid(spAppInfo.getDescription())) {
			samlAppbuildr.setDescription(spAppInfo.getDescription());
		}
		if (spAppInfo.getEnabled() != -1) {
			samlAppbuildr.setIsEnabled(spAppInfo.isEnabled());
		}
		String customNameIdRegex = null;
		// A custom NameID pattern is kept when it is empty, which clears it, or when SAMLUtil
		// accepts it against the current user's attribute map; otherwise it is dropped.
		if(spAppInfo.getCustomNameIDRegex()!=null && ("".equals(spAppInfo.getCustomNameIDRegex()) || SAMLUtil.validateSamlNameIdRegex(spAppInfo.getCustomNameIDRegex(), SamlProviderUtil.getUserMap(IAMUtil.getCurrentUser()))!=null )) {
			customNameIdRegex = spAppInfo.getCustomNameIDRegex();
		}
		if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.spnewflow.update", false)) {			
			SAMLSpAppInfo.Builder appInfoBuilder = SAMLSpAppInfo.newBuilder();
			if (spAppInfo.getIDPIssuer() != null) {
				appInfoBuilder.setIdpIssuer(spAppInfo.getIDPIssuer());

			}
			if (spAppInfo.getDefaultRelayState() != null) {
				appInfoBuilder.setDefaultRelayState(spAppInfo.getDefaultRelayState());
			}
			if (spAppInfo.getSignInURL() != null) {
				appInfoBuilder.setSignInUrl(spAppInfo.getSignInURL());
			}
			if (spAppInfo.getLogoutURL() != null) {
				appInfoBuilder.setLogoutUrl(spAppInfo.getLogoutURL());
			}
			if (IAMUtil.isValid(spAppInfo.getSPIssuer())) {
				appInfoBuilder.setSpIssuer(spAppInfo.getSPIssuer());
				samlAppbuildr.setIdentifier(spAppInfo.getSPIssuer());
			}
			if (spAppInfo.getIDPInitiated() != -1) {
				appInfoBuilder.setIdpInitiated(spAppInfo.isIDPInitiated());
			}
			if (spAppInfo.getLogoutEnabled() != -1) {
				appInfoBuilder.setEnableLogout(spAppInfo.isLogoutEnabled());
			}
			if(customNameIdRegex!=null) {
				appInfoBuilder.setNameidValue(customNameIdRegex);
			}
			if (spAppInfo.getSamlResponseFormat() != null) {
				// The response format is carried only by the new layout.
				appInfoBuilder.setSamlResponseFormat(spAppInfo.getSamlResponseFormat().getValue());
			}
			samlAppbuildr.setSAMLSpAppInfo(appInfoBuilder.build());
		} else {		
			if (spAppInfo.getIDPIssuer() != null) {
				samlAppbuildr.setIdpIssuer(spAppInfo.getIDPIssuer());

			}
			if (spAppInfo.getDefaultRelayState() != null) {
				samlAppbuildr.setDefaultRelayState(spAppInfo.getDefaultRelayState());
			}
			if (spAppInfo.getSignInURL() != null) {
				samlAppbuildr.setSignInUrl(spAppInfo.getSignInURL());
			}
			if (spAppInfo.getLogoutURL() != null) {
				samlAppbuildr.setLogoutUrl(spAppInfo.getLogoutURL());
			}
			if (IAMUtil.isValid(spAppInfo.getSPIssuer())) {
				samlAppbuildr.setIdentifier(spAppInfo.getSPIssuer());
			}
			if (spAppInfo.getIDPInitiated() != -1) {
				samlAppbuildr.setIdpModeSupported(spAppInfo.isIDPInitiated());
			}
			if (spAppInfo.getLogoutEnabled() != -1) {
				samlAppbuildr.setEnableLogout(spAppInfo.isLogoutEnabled());
			}
			if(customNameIdRegex!=null) {
				samlAppbuildr.setNameId(customNameIdRegex);
			}			
		}
		return samlAppbuildr;
	}

	public static ServiceProviderUser toServiceProviderUser(SAMLSpUser spUser) {
		if (spUser != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("ZID", spUser.getZid());
			map.put("ZID_TYPE", spUser.getZidType());
			map.put("ENABLED", spUser.getIsEnabled() ? 1 : 0);
			map.put("CREATED_TIME", spUser.getCreatedTime());
			map.put("MODIFIED_TIME", spUser.getModifiedTime());
			return new ServiceProviderUser(map);
		}
		return null;
	}
	public static ServiceProviderAttribute toServiceProviderAttribute(SAMLSpAppAttribute spAppAttribute) {
		if (spAppAttribute != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("ATTRIBUTE_NAME", spAppAttribute.getAttributeName());
			map.put("ATTRIBUTE_VALUE", spAppAttribute.getAttributeValue());
			map.put("CUSTOM_ATTRIBUTE_VALUE", spAppAttribute.getCustomAttributeValue());
			map.put("CREATED_TIME", spAppAttribute.getCreatedTime());
			map.put("MODIFIED_TIME", spAppAttribute.getModifiedTime());
			return new ServiceProviderAttribute(map);
		}
		return null;
	}
	public static ServiceProviderAppURL toServiceProviderRedirectUrl(SPAppRedirectURL spAppRedirectUrl) {
		if (spAppRedirectUrl != null) {
			Map<String, Object> map = new HashMap(5);
			map.put("APP_URL_ID", spAppRedirectUrl.getAppUrlId());
			map.put("REDIRECT_URL", spAppRedirectUrl.getRedirectUrl());
			map.put("IS_DEFAULT", spAppRedirectUrl.getIsDefault()? 1 : 0);			
			map.put("CREATED_TIME", spAppRedirectUrl.getCreatedTime());
			map.put("MODIFIED_TIME", spAppRedirectUrl.getModifiedTime());
			return new ServiceProviderAppURL(map);
		}
		return null;
	}
	
	/**
	 * Turns redirect URL values into messages and sets the ACS URL. Entries with no valid URL are
	 * skipped, and only the first URL flagged default keeps the flag. Null or empty input gives
	 * null and leaves the builder untouched.
	 */
	public static List<SPAppRedirectURL> toServiceProviderURLsList(List<ServiceProviderAppURL> spAppURLs, SAMLSpApp.Builder samlAppbuildr, boolean addDefault) {
		if(spAppURLs==null || spAppURLs.isEmpty()) {
			return null;
		}
		String acsURL=null;
		List<SPAppRedirectURL> spRedirectURLs = new ArrayList<>(spAppURLs.size());
		SPAppRedirectURL.Builder spRedrUrlBuildr; 
		boolean isDefault = false;
		 for (ServiceProviderAppURL spAppURL : spAppURLs) {
			 spRedrUrlBuildr = SPAppRedirectURL.newBuilder();
			 if(IAMUtil.isValid(spAppURL.getRedirectURL())) {
				 if(IAMUtil.isValid(spAppURL.getURLId())) {
					 spRedrUrlBuildr.setAppUrlId(spAppURL.getURLId());
				 }
				 spRedrUrlBuildr.setRedirectUrl(spAppURL.getRedirectURL());
				 if(spAppURL.isDefaultURL() && !isDefault) {
					 spRedrUrlBuildr.setIsDefault(true);
					 isDefault=true;
					 acsURL = spAppURL.getRedirectURL();
				 }
				 spRedirectURLs.add(spRedrUrlBuildr.build());
				 }	
		 }
		 // When addDefault is set and none was flagged, the first URL is taken out and appended as
		 // the default, without its id; for example A and B become B and A, with A default.
		 if(!spRedirectURLs.isEmpty() && addDefault && !isDefault) {
			 SPAppRedirectURL defaultURL = spRedirectURLs.remove(0);		 
			 defaultURL =  SPAppRedirectURL.newBuilder().setRedirectUrl(defaultURL.getRedirectUrl()).setIsDefault(true).build();
			 spRedirectURLs.add(defaultURL);
			 acsURL = defaultURL.getRedirectUrl();
		 }
		// The default URL becomes the ACS URL on the builder and, when the builder has a nested
		// info message, on that too.
		if (IAMUtil.isValid(acsURL)) {
			samlAppbuildr.setAcsUrl(acsURL);
			if(samlAppbuildr.hasSAMLSpAppInfo() && samlAppbuildr.getSAMLSpAppInfo()!=null) {
				samlAppbuildr.setSAMLSpAppInfo(samlAppbuildr.getSAMLSpAppInfo().toBuilder().setAcsUrl(acsURL).build());				
			}
		}
		return spRedirectURLs;
	}
	/**
	 * Converts attributes that have a name and a value. A predefined SAML value takes priority and
	 * stores its NameID code; otherwise a valid custom value is stored with attribute value -1.
	 * Attributes with neither are dropped. Null or empty input gives null.
	 */
	public static List<SAMLSpAppAttribute> toServiceProviderAttributeList(List<ServiceProviderAttribute> spAppAttributes) {
		if(spAppAttributes==null || spAppAttributes.isEmpty()) {
			return null;
		}
		boolean isValid = false;
		 List<SAMLSpAppAttribute> samlAttributes = new ArrayList<>(spAppAttributes.size());		
		for (ServiceProviderAttribute spAppAttribute : spAppAttributes) {
			if(spAppAttribute!=null && IAMUtil.isValid(spAppAttribute.getAttributeName())){
 				SAMLSpAppAttribute.Builder samlAppAttrBuildr = SAMLSpAppAttribute.newBuilder().setAttributeName(spAppAttribute.getAttributeName());
 				if(isValid = spAppAttribute.getSAMLAttributeValue()!=null) {
 					samlAppAttrBuildr.setAttributeValue(spAppAttribute.getSAMLAttributeValue().getNameID());
 					samlAppAttrBuildr.setCustomAttributeValue(null);
 				}
 				else if(isValid = IAMUtil.isValid(spAppAttribute.getCustomAttributeValue())){
					samlAppAttrBuildr.setCustomAttributeValue(spAppAttribute.getCustomAttributeValue());
					samlAppAttrBuildr.setAttributeValue(-1);
 				}			
 				if(isValid) {
 					samlAttributes.add(samlAppAttrBuildr.build());
 					isValid=false;
 				}
 			}
 		}
		return samlAttributes;		
	}

	public static ServiceProviderLogo toServiceProviderLogo(String appid, SAMLSpAppLogo spAppLogo) {
		if (spAppLogo != null) {
			Map map = new HashMap(3);
			map.put("APPID", appid);
			map.put("CREATED_TIME", spAppLogo.getCreatedTime());
			map.put("MODIFIED_TIME", spAppLogo.getModifiedTime());
			return new ServiceProviderLogo(map);
		}
		return null;
	}
	public static GroupSyncServices toGroupSyncService(AccountsProto.Account.Group.GroupSyncServices gsync) throws IAMException {
		if (gsync != null) {
			Map<String,Object> map = new HashMap<>();
			map.put("SERVICE_RESOURCE_ID",gsync.getServiceResourceId());
			map.put("SERVICE_RESOURCE_TYPE",gsync.getServiceResourceType());
			map.put("APP_ID",gsync.getAppId());
			map.put("IS_ENABLED", gsync.getIsEnabled());
			map.put("CREATED_TIME",gsync.getCreatedTime());
			map.put("ZGID", gsync.getParent().getZgid());
			map.put("ZOID", gsync.getParent().getZaid());
			return new GroupSyncServices(map);
		}
		return null;
	}
	/**
	 * Null gives null; an empty array gives an empty list.
	 */
	public static List<GroupSyncServices> toGroupSyncServices(AccountsProto.Account.Group.GroupSyncServices[] gsync) throws IAMException {
		List<GroupSyncServices> groupSyncList = new ArrayList<GroupSyncServices>();
		if (gsync != null) {
			for (AccountsProto.Account.Group.GroupSyncServices grpSync : gsync) {
				groupSyncList.add(ProtoToZliteUtil.toGroupSyncService(grpSync));
			}
			return groupSyncList;
		}
		return null;
	}
	/**
	 * Builds a routing policy with one ID list for each sign-in mode type, SAML, JWT or OIDC; with
	 * two modes of one type, the last one wins. MODIFIED_TIME is the latest among the policy and
	 * its modes, each using its modified time when set and its created time otherwise.
	 */
	public static RoutingPolicy toRoutingPolicy(String zaid, com.zoho.accounts.AccountsProto.Account.RoutingPolicy routingPolicy) {
		if (routingPolicy == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("POLICY_ID", routingPolicy.getPolicyId());
		map.put("DISPLAY_NAME", routingPolicy.getDisplayName());
		map.put("ENABLED", routingPolicy.getIsEnabled() ? 1 : 0);
		map.put("APPLIES_TO", routingPolicy.getAppliesTo());
		map.put("IDLE_TIMEOUT", routingPolicy.getIdleTimeout());
		map.put("SESSION_TIMEOUT", routingPolicy.getSessionTimeout());
		map.put("ALLOWED_MODES", routingPolicy.getAllowedModes());
		map.put("ALLOWED_CLIENTS", routingPolicy.getAllowedClients());
		Long modifiedTime = routingPolicy.hasModifiedTime()?routingPolicy.getModifiedTime():routingPolicy.getCreatedTime();
		if (routingPolicy.getRoutingPolicyModeCount()>0) {
			for (RoutingPolicyMode mode : routingPolicy.getRoutingPolicyModeList()) {
				modifiedTime = getLastModifiedTime(modifiedTime, mode.hasModifiedTime()?mode.getModifiedTime():mode.getCreatedTime());
				if (mode.getAuthType() == SignInPrimaryModes.SAML.getPrimaryMode()) {
					map.put("SAML_IDS", mode.getAuthMode());
				} else if (mode.getAuthType() == SignInPrimaryModes.JWT.getPrimaryMode()) {
					map.put("JWT_IDS", mode.getAuthMode());
				} else if (mode.getAuthType() == SignInPrimaryModes.OIDC.getPrimaryMode()) {
					map.put("OIDC_IDS", mode.getAuthMode());
				}
			}
		}
		map.put("CREATED_TIME", routingPolicy.getCreatedTime());
		map.put("MODIFIED_TIME", modifiedTime);
		map.put("ZAID", zaid);

		return new RoutingPolicy(map);
	}

    /**
     * Reverse conversion for updates: a number of -1 or a null value means unset and is left off
     * the message.
     */
    public static Account.RoutingPolicy toRoutingPolicy(RoutingPolicy routingPolicy) {
        Account.RoutingPolicy.Builder routingPolicyBuilder = Account.RoutingPolicy.newBuilder();
        if(Util.isValid(routingPolicy.getDisplayName())) {
            routingPolicyBuilder.setDisplayName(routingPolicy.getDisplayName());
        }
        if(routingPolicy.getEnabled()!=-1) {
            routingPolicyBuilder.setIsEnabled(routingPolicy.isEnabled());
        }
        if(routingPolicy.getAppliesTo()!=-1) {
            routingPolicyBuilder.setAppliesTo(routingPolicy.getAppliesTo());
        }
        if(routingPolicy.getIdleTimeOut()!=-1) {
            routingPolicyBuilder.setIdleTimeout(routingPolicy.getIdleTimeOut());
        }
        if(routingPolicy.getSessionTimeOut()!=-1) {
            routingPolicyBuilder.setSessionTimeout(routingPolicy.getSessionTimeOut());
        }
        if(routingPolicy.getAllowedModes()!=null) {
            routingPolicyBuilder.setAllowedModes(routingPolicy.getAllowedModes());
        }
        if(routingPolicy.getAllowedClients()!=null) {
            routingPolicyBuilder.setAllowedClients(routingPolicy.getAllowedClients());
        }
        return routingPolicyBuilder.build();
    }

    public static PolicyUser toRoutingPolicyUser(Account.RoutingPolicy.RoutingPolicyUser routingPolicyUser) {
        if(routingPolicyUser == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZID", routingPolicyUser.getZid());
        map.put("ZID_TYPE", routingPolicyUser.getZidType());
        map.put("IS_EXCLUDED", routingPolicyUser.getIsExcluded());
        return new PolicyUser(map);
    }

    public static Account.RoutingPolicy.RoutingPolicyUser toRoutingPolicyUser(PolicyUser policyUser) {
        Account.RoutingPolicy.RoutingPolicyUser.Builder policyUserBuilder = Account.RoutingPolicy.RoutingPolicyUser.newBuilder();
        policyUserBuilder.setZid(policyUser.getZid());
        policyUserBuilder.setZidType(policyUser.getZidType());
        policyUserBuilder.setIsExcluded(policyUser.isExcluded());
        return policyUserBuilder.build();
    }

    /**
     * Booleans become 1 or 0, and AUTH_TYPE marks the app as SAML.
     */
    public static SAMLAuthentication toSAMLAuthentication(String zaid, Account.SAMLAuthentication samlAuth) {
        if(samlAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>(19);
        map.put("ZAID", zaid);
        map.put("IDENTIFIER", samlAuth.getSamlId());
        map.put("DISPLAY_NAME", samlAuth.getDisplayName());
        map.put("LOGIN_URL", samlAuth.getLoginUrl());
        map.put("LOGOUT_URL", samlAuth.getLogoutUrl());
        map.put("ARTIFACT_URL", samlAuth.getArtifactUrl());
        map.put("PUBLIC_KEY", samlAuth.getPublicKey());
        map.put("ISSUER", samlAuth.getIssuer());
        map.put("ENABLED",samlAuth.getIsEnabled() ? 1 : 0);
        map.put("SIGN_ENABLED", samlAuth.getIsSignEnabled() ? 1 : 0);
        map.put("LOGIN_BINDING", samlAuth.getLoginBinding());
        map.put("LOGOUT_BINDING", samlAuth.getLogoutBinding());
        map.put("NAME_ID", samlAuth.getNameIdentifier());
        map.put("CERTIFICATE_EXPIRY", samlAuth.getSpCertificateExpiryTime());
        map.put("SIGN_CERTIFICATE", samlAuth.getSpCertificate());
        map.put("SP_PRIVATE_KEY", samlAuth.getSpPrivateKey());
        map.put("SERVICE", samlAuth.getLandingService());
        map.put("NEW_SAML_CONFIG", samlAuth.getIsNewSamlConfig());
        map.put("DOMAINLESS_ENABLED", samlAuth.getIsDomainless() ? 1 : 0);
        map.put("CREATED_TIME", samlAuth.getCreatedTime());
        map.put("MODIFIED_TIME", samlAuth.getModifiedTime());
        map.put("AUTH_TYPE",IdentityProviderApp.IDPAuthType.SAML.getAuthType());
        return new SAMLAuthentication(map);
    }

    /**
     * The string fields are set unconditionally and protobuf setters reject null, so the value
     * object must carry display name, URLs, public key and issuer. Tri-state ints of -1 and null
     * enums are skipped.
     */
    public static Account.SAMLAuthentication toSAMLAuthentication(SAMLAuthentication samlAuth) {
        Account.SAMLAuthentication.Builder samlAuthBuilder = Account.SAMLAuthentication.newBuilder();
        samlAuthBuilder.setDisplayName(samlAuth.getDisplayName());
        samlAuthBuilder.setLoginUrl(samlAuth.getLoginURL());
        samlAuthBuilder.setLogoutUrl(samlAuth.getLogoutURL());
        samlAuthBuilder.setArtifactUrl(samlAuth.getArtifactURL());
        samlAuthBuilder.setPublicKey(samlAuth.getPublicKey());
        samlAuthBuilder.setIssuer(samlAuth.getIssuer());
        if(samlAuth.getEnabled()!=-1) {
            samlAuthBuilder.setIsEnabled(samlAuth.isEnabled());
        }
        if(samlAuth.getSignEnabled()!=-1) {
            samlAuthBuilder.setIsSignEnabled(samlAuth.isSignEnabled());
        }
        if(samlAuth.getLoginBinding()!=null) {
            samlAuthBuilder.setLoginBinding(samlAuth.getLoginBinding().getValue());
        }
        if(samlAuth.getLogoutBinding()!=null) {
            samlAuthBuilder.setLogoutBinding(samlAuth.getLogoutBinding().getValue());
        }
        if(samlAuth.getNameIdFormat()!=null) {
            samlAuthBuilder.setNameIdentifier(samlAuth.getNameIdFormat().getValue());
        }
        return samlAuthBuilder.build();
    }

    /**
     * Builds the auth-domain SAML message. The parent ties it to the account and uses the
     * identifier as domain name. Null input gives null.
     */
    public static Account.AuthDomain.Saml toSaml(String zaid, SAMLAuthentication samlAuth) {
        if(samlAuth == null) {
            return null;
        }
        Account.AuthDomain.Saml.Builder samlAuthBuilder = Account.AuthDomain.Saml.newBuilder();
        Account.AuthDomain.Saml.Parent parent = Account.AuthDomain.Saml.Parent.newBuilder().setDomainName(samlAuth.getIdentifier()).setZaid(zaid).build();
        samlAuthBuilder.setParent(parent);
        samlAuthBuilder.setDisplayName(samlAuth.getDisplayName());
        samlAuthBuilder.setSamlLoginUrl(samlAuth.getLoginURL());
        samlAuthBuilder.setSamlLogoutUrl(samlAuth.getLogoutURL());
        samlAuthBuilder.setPublicKey(samlAuth.getPublicKey());
        samlAuthBuilder.setIssuer(samlAuth.getIssuer());
        if (samlAuth.getEnabled() != -1) {
            samlAuthBuilder.setIsSamlEnabled(samlAuth.isEnabled());
        }
        if (samlAuth.getSignEnabled() != -1) {
            samlAuthBuilder.setIsSignatureEnabled(samlAuth.isSignEnabled());
        }
        if (samlAuth.getLoginBinding() != null) {
            samlAuthBuilder.setLoginBinding(samlAuth.getLoginBinding().getValue());
        }
        if (samlAuth.getLogoutBinding() != null) {
            samlAuthBuilder.setLogoutBinding(samlAuth.getLogoutBinding().getValue());
        }
        if (samlAuth.getNameIdFormat() != null) {
            samlAuthBuilder.setNameIdentifier(samlAuth.getNameIdFormat().getValue());
        }
        // Logout counts as enabled whenever the logout URL is valid, and domainless only when that
        // flag equals 1.
        samlAuthBuilder.setIsSamlLogoutEnabled(IAMUtil.isValid(samlAuth.getLogoutURL()));
        samlAuthBuilder.setIsNewSamlConfig(samlAuth.getNewSAMLConfig());
        samlAuthBuilder.setSamlService(samlAuth.getService());
        samlAuthBuilder.setSpCertificate(samlAuth.getSignatureCertificate());
        samlAuthBuilder.setSpPrivateKey(samlAuth.getSpPrivateKey());
        samlAuthBuilder.setIsDomainless(samlAuth.getDomainLessEnabled() == 1);
        return samlAuthBuilder.build();
    }

    public static RequestParameter toRequestParameter(Account.SAMLAuthentication.SAMLReqParam param) {
        if(param == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("REQUEST_TYPE", param.getRequestType());
        map.put("PARAM_NAME", param.getParamName());
        map.put("PARAM_VALUE", param.getParamValue());
        return new RequestParameter(map);
    }

    public static SAMLJITAttribute toSamlJITAttribute(Account.SAMLAuthentication.SAMLAttribute attribute) {
        if(attribute == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("SERVICE_ID", attribute.getAppId());
        map.put("FIELD_NAME", attribute.getFieldName());
        map.put("ATTRIBUTE_NAME", attribute.getAttributeName());
        return new SAMLJITAttribute(map);
    }
    
    public static Account.SAMLAuthentication.SAMLAttribute toSAMLAttibute(SAMLJITAttribute attribute) {
        Account.SAMLAuthentication.SAMLAttribute.Builder samlAttrBuilder = Account.SAMLAuthentication.SAMLAttribute.newBuilder();
        // The service id is stored as a string; the OIDC attribute converter below does the same.
        samlAttrBuilder.setAppId(String.valueOf(attribute.getServiceId()));
        samlAttrBuilder.setFieldName(attribute.getFieldName());
        samlAttrBuilder.setAttributeName(attribute.getAttributeName());
        return samlAttrBuilder.build();
    }
     
    public static Account.SAMLAuthentication.SAMLReqParam toSAMLReqParam(RequestParameter param) {
        Account.SAMLAuthentication.SAMLReqParam.Builder samlReqParamBuilder = Account.SAMLAuthentication.SAMLReqParam.newBuilder();
        samlReqParamBuilder.setParamName(param.getParamName());
        samlReqParamBuilder.setParamValue(param.getParamValue());
        samlReqParamBuilder.setRequestType(param.getRequestType().getValue());
        return samlReqParamBuilder.build();
    }
    
    public static RequestParameter toRequestParameter(Account.JWTAuthentication.JWTReqParam param) {
       if(param == null) {
           return null;
       }
       Map<String, Object> map = new HashMap<String, Object>();
       map.put("REQUEST_TYPE", param.getRequestType());
       map.put("PARAM_NAME", param.getParamName());
       map.put("PARAM_VALUE", param.getParamValue());
       return new RequestParameter(map);
    }
    
    public static Account.JWTAuthentication.JWTReqParam toJWTReqParam(RequestParameter param) {
       Account.JWTAuthentication.JWTReqParam.Builder jwtReqParamBuilder = Account.JWTAuthentication.JWTReqParam.newBuilder();
       jwtReqParamBuilder.setParamName(param.getParamName());
       jwtReqParamBuilder.setParamValue(param.getParamValue());
       jwtReqParamBuilder.setRequestType(param.getRequestType().getValue());
       return jwtReqParamBuilder.build();
    }

    /**
     * Fields are copied as they are; ENABLED becomes 1 or 0 and AUTH_TYPE marks the app as JWT.
     */
    public static JWTAuthentication toJWTAuthentication(String zaid, Account.JWTAuthentication jwtAuth) {
        if(jwtAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZAID", zaid);
        map.put("IDENTIFIER", jwtAuth.getJwtId());
        map.put("DISPLAY_NAME", jwtAuth.getDisplayName());
        map.put("LOGIN_URL", jwtAuth.getLoginUrl());
        map.put("LOGOUT_URL", jwtAuth.getLogoutUrl());
        map.put("ENABLED",jwtAuth.getIsEnabled() ? 1: 0);
        map.put("ALGORITHM", jwtAuth.getAlgorithm());
        map.put("SECRET_KEY", jwtAuth.getKey());
        map.put("CREATED_TIME", jwtAuth.getCreatedTime());
        map.put("MODIFIED_TIME", jwtAuth.getModifiedTime());
        map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.JWT.getAuthType());
        return new JWTAuthentication(map);
    }

    /**
     * The algorithm enum's value is stored as a string.
     */
    public static Account.JWTAuthentication toJWTAuthentication(JWTAuthentication jwtAuth) {
        Account.JWTAuthentication.Builder jwtAuthBuilder = Account.JWTAuthentication.newBuilder();
        jwtAuthBuilder.setDisplayName(jwtAuth.getDisplayName());
        jwtAuthBuilder.setLoginUrl(jwtAuth.getLoginURL());
        jwtAuthBuilder.setLogoutUrl(jwtAuth.getLogoutURL());
        jwtAuthBuilder.setKey(jwtAuth.getSecretKey());
        if(jwtAuth.getEnabled()!=-1) {
            jwtAuthBuilder.setIsEnabled(jwtAuth.isEnabled());
        }
        if(jwtAuth.getAlgorithm() !=null) {
            jwtAuthBuilder.setAlgorithm(String.valueOf(jwtAuth.getAlgorithm().getValue()));
        }
        return jwtAuthBuilder.build();
    }

    /**
     * JWT configuration of an auth domain: the domain name is the identifier, the display name is
     * always JWT, and no times are set.
     */
    public static JWTAuthentication toJWTAuthentication(Account.AuthDomain.JWTConfiguration jwtAuth) {
        if(jwtAuth == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ZAID", jwtAuth.getParent().getZaid());
        map.put("IDENTIFIER", jwtAuth.getParent().getDomainName());
        map.put("DISPLAY_NAME", "JWT");
        map.put("LOGIN_URL", jwtAuth.getLoginUrl());
        map.put("LOGOUT_URL", jwtAuth.getLogoutUrl());
        map.put("ENABLED",jwtAuth.getIsEnabled() ? 1: 0);
        map.put("ALGORITHM", jwtAuth.getAlgorithm());
        map.put("SECRET_KEY", jwtAuth.getKey());
        map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.JWT.getAuthType());
        return new JWTAuthentication(map);
    }

    /**
     * Returns a builder holding only the valid fields, so the caller can add more before building.
     * Null gives null.
     */
    public static Account.OIDCAuthentication.Builder toOIDCAuthentication(OIDCAuthentication oidcAuth) {
        if(oidcAuth != null) {
            Account.OIDCAuthentication.Builder oidcAuthBuildr = Account.OIDCAuthentication.newBuilder();
            if(IAMUtil.isValid(oidcAuth.getDisplayName())) {
                oidcAuthBuildr.setDisplayName(oidcAuth.getDisplayName());
            }
            if(IAMUtil.isValid(oidcAuth.getClientId())) {
                oidcAuthBuildr.setClientId(oidcAuth.getClientId());
            }
            if(IAMUtil.isValid(oidcAuth.getClientSecret())) {
                oidcAuthBuildr.setClientSecret(oidcAuth.getClientSecret());
            }
            if(IAMUtil.isValid(oidcAuth.getOIDCScopesAsString())) {
                oidcAuthBuildr.setScopes(oidcAuth.getOIDCScopesAsString());
            }
            if(IAMUtil.isValid(oidcAuth.getAuthorizationURL())) {
                oidcAuthBuildr.setAuthorizationUrl(oidcAuth.getAuthorizationURL());
            }
            if(IAMUtil.isValid(oidcAuth.getTokenURL())) {
                oidcAuthBuildr.setTokenUrl(oidcAuth.getTokenURL());
            }
            if(oidcAuth.getTokenAuthMethod()!=null) {
                oidcAuthBuildr.setTokenAuthMethod(oidcAuth.getTokenAuthMethod().getType());
            }
            if(IAMUtil.isValid(oidcAuth.getUserinfoURL())) {
                oidcAuthBuildr.setUserinfoUrl(oidcAuth.getUserinfoURL());
            }
            if(IAMUtil.isValid(oidcAuth.getLogoutURL())) {
                oidcAuthBuildr.setLogoutUrl(oidcAuth.getLogoutURL());
            }
            if(oidcAuth.getEnabled()!=-1) {
                oidcAuthBuildr.setIsEnabled(oidcAuth.isEnabled());
            }
            return oidcAuthBuildr;
        }
        return null;
    }

    public static Account.OIDCAuthentication.OIDCAttribute toOIDCAttibute(OIDCCustomAttribute attribute) {
        if(attribute != null) {
            Account.OIDCAuthentication.OIDCAttribute.Builder oidcAttrBuildr = Account.OIDCAuthentication.OIDCAttribute.newBuilder();
            oidcAttrBuildr.setAppId(String.valueOf(attribute.getServiceId()));
            oidcAttrBuildr.setFieldName(attribute.getFieldName());
            oidcAttrBuildr.setAttributeName(attribute.getAttributeName());
            return oidcAttrBuildr.build();
        }
        return null;
    }
    public static OIDCAuthentication toOIDCAuthentication(String zaid, Account.OIDCAuthentication oidcAuth) {
        if(oidcAuth != null) {
            Map<String, Object> map = new HashMap<String, Object>(14);
            map.put("ZAID", zaid);
            map.put("IDENTIFIER", oidcAuth.getOidcId());
            map.put("DISPLAY_NAME", oidcAuth.getDisplayName());
            map.put("CLIENT_ID", oidcAuth.getClientId());
            map.put("CLIENT_SECRET", oidcAuth.getClientSecret());
            map.put("SCOPES", oidcAuth.getScopes());
            map.put("AUTHORIZATION_URL", oidcAuth.getAuthorizationUrl());
            map.put("TOKEN_URL", oidcAuth.getTokenUrl());
            map.put("TOKEN_AUTH_METHOD", oidcAuth.getTokenAuthMethod());
            map.put("USERINFO_URL", oidcAuth.getUserinfoUrl());
            map.put("LOGOUT_URL", oidcAuth.getLogoutUrl());
            map.put("ENABLED", oidcAuth.getIsEnabled()?1:0);
            map.put("CREATED_TIME", oidcAuth.getCreatedTime());
            map.put("MODIFIED_TIME", oidcAuth.getModifiedTime());
            map.put("AUTH_TYPE", IdentityProviderApp.IDPAuthType.OIDC.getAuthType());
            return new OIDCAuthentication(map);
        }
        return null;
    }

    public static OIDCCustomAttribute toOIDCJITAttribute (Account.OIDCAuthentication.OIDCAttribute attribute) {
        if(attribute != null) {
            Map<String, Object> map = new HashMap<String, Object>(3);
            map.put("SERVICE_ID", attribute.getAppId());
            map.put("FIELD_NAME", attribute.getFieldName());
            map.put("ATTRIBUTE_NAME", attribute.getAttributeName());
            return new OIDCCustomAttribute(map);
        }
        return null;
    }

    /**
     * Lists all identity-provider apps of an account in the order SAML, JWT, OIDC, each reduced to
     * the common fields. Returns null, not an empty list, when all three arrays are null or empty.
     */
    public static List<IdentityProviderApp> toIdentityProviderApp(String zaid, Account.SAMLAuthentication[] samlAuths, Account.JWTAuthentication[] jwtAuths, Account.OIDCAuthentication[] oidcAuths) {
        List<IdentityProviderApp> idpAppList = null;
        if(samlAuths!=null && samlAuths.length>0) {
            idpAppList = new ArrayList<>(samlAuths.length);
            for (Account.SAMLAuthentication samlAuth : samlAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, samlAuth.getSamlId(), samlAuth.getDisplayName(), samlAuth.getIsEnabled(), samlAuth.getCreatedTime(), samlAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.SAML.getAuthType()));
            }
        }
        if(jwtAuths!=null && jwtAuths.length>0) {
            idpAppList = idpAppList == null? new ArrayList<>(jwtAuths.length) : idpAppList;
            for (Account.JWTAuthentication jwtAuth : jwtAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, jwtAuth.getJwtId(), jwtAuth.getDisplayName(), jwtAuth.getIsEnabled(), jwtAuth.getCreatedTime(), jwtAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.JWT.getAuthType()));
            }
        }
        if(oidcAuths!=null && oidcAuths.length>0) {
            idpAppList = idpAppList == null ? new ArrayList<>(oidcAuths.length):idpAppList;
            for (Account.OIDCAuthentication oidcAuth : oidcAuths) {
                idpAppList.add(getIdentityProviderApp(zaid, oidcAuth.getOidcId(), oidcAuth.getDisplayName(), oidcAuth.getIsEnabled(), oidcAuth.getCreatedTime(), oidcAuth.getModifiedTime(), IdentityProviderApp.IDPAuthType.OIDC.getAuthType()));
            }
        }
        return idpAppList;
    }

	/**
	 * Builds a conditional policy. Each condition type sets its bit in a BitSet stored as
	 * ALLOWED_CONDITIONS. With several conditions, one per type is kept, the last of a type
	 * winning, and a type not declared in ConditionType sets its bit but is left out of the list.
	 * For example, conditions of types 2 and 0 set bits 0 and 2.
	 */
	public static ConditionalPolicy toConditionalPolicy(String zaid, Account.ConditionalPolicy conditionalPolicy) {
		if(conditionalPolicy == null){
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("CONDITION_ID", conditionalPolicy.getConditionId()); //No I18N
		map.put("DISPLAY_NAME", conditionalPolicy.getDisplayName()); //No I18N
		map.put("ENABLED", conditionalPolicy.getIsEnabled() ? 1 : 0); //No I18N
		map.put("APPLIES_TO", conditionalPolicy.getAppliesTo()); //No I18N
		map.put("MFA_LIFETIME", conditionalPolicy.getMfaLifetime()); //No I18N
		map.put("CONDITION_MATCH", conditionalPolicy.getConditionMatch()); //No I18N
		map.put("ALLOWED_MODES", conditionalPolicy.getAllowedMfaModes()); //No I18N
		map.put("ALLOWED_CLIENTS", conditionalPolicy.getAllowedClients()); //No I18N
		map.put("ACCESS_CONTROL", conditionalPolicy.getAccessControl()); //No I18N
		if(conditionalPolicy.getConditionalAccessCount() > 0) {
			BitSet bit = new BitSet();
			List<ConditionalAccess> conditionList = new ArrayList<>();
			// A single condition is listed directly, with no ordering or type check.
			if(conditionalPolicy.getConditionalAccessCount() == 1) {
				Account.ConditionalPolicy.ConditionalAccess access = conditionalPolicy.getConditionalAccess(0);
				bit.set(access.getConditionType());
				conditionList.add(toConditionalAccess(zaid, access));
			} else {
				// Collect by type, then emit in the order of the declared condition types
				Map<Integer, ConditionalAccess> conditionMap = new HashMap<>();
				for(Account.ConditionalPolicy.ConditionalAccess access: conditionalPolicy.getConditionalAccessList()) {
					bit.set(access.getConditionType());
					conditionMap.put(access.getConditionType(), toConditionalAccess(zaid,access));
				}
				for(ConditionalAccess.ConditionType type: ConditionalAccess.ConditionType.values()) {
					ConditionalAccess access = conditionMap.get(type.getValue());
					if(access != null) {
						conditionList.add(access);
					}
				}
			}
			map.put("ALLOWED_CONDITIONS", AccountsUtil.toInt(bit));
			map.put("CONDITION_LIST", conditionList);
		}
		map.put("ZAID", zaid); //No I18N
		map.put("CREATED_TIME", conditionalPolicy.getCreatedTime()); //No I18N
		// MODIFIED_TIME falls back to the created time when the policy has none.
		map.put("MODIFIED_TIME", conditionalPolicy.hasModifiedTime() ? conditionalPolicy.getModifiedTime() : conditionalPolicy.getCreatedTime()); //No I18N
		return new ConditionalPolicy(map);
	}
	
	public static ConditionalAccess toConditionalAccess(String zaid, Account.ConditionalPolicy.ConditionalAccess condition) {
		if(condition == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("CONDITION_TYPE", condition.getConditionType()); //No I18N
		map.put("CONDITION_CRITERIA", condition.getConditionCriteria()); //No I18N
		map.put("CONDITION_VALUE", condition.getConditionValue()); //No I18N
		map.put("MODIFIED_TIME", condition.hasModifiedTime() ? condition.getModifiedTime() : condition.getCreatedTime()); //No I18N
		return new ConditionalAccess(map);
	}
	
	private static IdentityProviderApp getIdentityProviderApp(String zaid, String identifier, String displayName, boolean isEnabled, long createdTime, long modifiedTime, int authType) {
		Map<String, Object> map = new HashMap<>(7);
		map.put("ZAID", zaid); //No I18N
		map.put("IDENTIFIER", identifier); //No I18N
		map.put("DISPLAY_NAME", displayName); //No I18N
		map.put("ENABLED", isEnabled ? 1 : 0); //No I18N
		map.put("CREATED_TIME", createdTime); //No I18N
		map.put("MODIFIED_TIME", modifiedTime); //No I18N
		map.put("AUTH_TYPE", authType); //No I18N
		return new IdentityProviderApp(map);
	}
	
	/**
	 * Reverse for updates: -1 and null mean unset, and allowed clients go in as a string.
	 */
	public static Account.ConditionalPolicy toConditionalPolicy(ConditionalPolicy conditionalPolicy) {
		Account.ConditionalPolicy.Builder policyBuilder = Account.ConditionalPolicy.newBuilder();
		if(Util.isValid(conditionalPolicy.getDisplayName())) {
			policyBuilder.setDisplayName(conditionalPolicy.getDisplayName());
		}
		if(conditionalPolicy.getEnabled() != -1) {
			policyBuilder.setIsEnabled(conditionalPolicy.isEnabled());
		}
		if(conditionalPolicy.getAppliesTo() != -1) {
			policyBuilder.setAppliesTo(conditionalPolicy.getAppliesTo());
		}
		if(conditionalPolicy.getAccessControl() != null) {
			policyBuilder.setAccessControl(conditionalPolicy.getAccessControl().getValue());
		}
		if(conditionalPolicy.getConditionMatch() != null) {
			policyBuilder.setConditionMatch(conditionalPolicy.getConditionMatch().getValue());
		}
		if(conditionalPolicy.getMfaLifeTime() != -1) {
			policyBuilder.setMfaLifetime(conditionalPolicy.getMfaLifeTime());
		}
		if(conditionalPolicy.getAllowedModes() != -1) {
			policyBuilder.setAllowedMfaModes(conditionalPolicy.getAllowedModes());
		}
		if(conditionalPolicy.getAllowedClients() != -1) {
			policyBuilder.setAllowedClients(String.valueOf(conditionalPolicy.getAllowedClients()));
		}
		return policyBuilder.build();
	}
	
	/**
	 * The condition values are joined with commas into one string.
	 */
	public static Account.ConditionalPolicy.ConditionalAccess toConditionalAccess(ConditionalAccess condition) {
		Account.ConditionalPolicy.ConditionalAccess.Builder accessBuilder = Account.ConditionalPolicy.ConditionalAccess.newBuilder();
		accessBuilder.setConditionType(condition.getConditionType().getValue());
		accessBuilder.setConditionCriteria(condition.getConditionCriteria().getValue());
		accessBuilder.setConditionValue(String.join(",",condition.getConditionValues()));
		return accessBuilder.build();
	}
	
	public static Account.ConditionalPolicy.ConditionalUser toConditionalUser(PolicyUser policyUser) {
		Account.ConditionalPolicy.ConditionalUser.Builder policyUserBuilder = Account.ConditionalPolicy.ConditionalUser.newBuilder();
		policyUserBuilder.setZid(policyUser.getZid());
		policyUserBuilder.setZidType(policyUser.getZidType());
		policyUserBuilder.setIsExcluded(policyUser.isExcluded());
		return policyUserBuilder.build();
	}
	
	/**
	 * The string IP id is parsed as a long, and no user agent is set.
	 */
	public static IPRange toIPRange(AccountsProto.Account.IpAddress ipAddress) {
		if(ipAddress != null){
			return toIPRange(IAMUtil.getLong(ipAddress.getIpId()), ipAddress.getFromIp(), ipAddress.getToIp(), ipAddress.getCreatedTime(), ipAddress.getIpName(), null);
		}
		return null;
	}
	
	/**
	 * Uses the range's string forms, which toIPRange keeps for every address, including those
	 * without numeric bounds.
	 */
	public static AccountsProto.Account.IpAddress toIpAddress(String ipId, IPRange ipRange) {
		AccountsProto.Account.IpAddress.Builder ipBuilder = AccountsProto.Account.IpAddress.newBuilder();
		ipBuilder.setFromIp(ipRange.getFromIPAsString());
		ipBuilder.setToIp(ipRange.getToIPAsString());
		ipBuilder.setIpName(ipRange.getName());
		ipBuilder.setIpId(ipId);
		return ipBuilder.build();
	}
	
	public static LauncherInfo toLauncherInfo(String displayName, String description, String linkDescription, String learnLink) {
		Map<String, Object> map = new HashMap<>();
		map.put("DISPLAY_NAME", displayName); //No I18N
		map.put("DESCRIPTION", description); //No I18N
		map.put("LINK_DESCRIPTION", linkDescription); //No I18N
		map.put("LEARN_MORE_LINK", learnLink);
		return new LauncherInfo(map);
	}
	
	/**
	 * Expects a non-null message; the location id is stored as a string.
	 */
	public static GeoLocation toGeoLocation(AccountsProto.Account.User.GeoLocation geoLocation){
		Map<String, Object> map = new HashMap<>();
		map.put("NAME", geoLocation.getLocationName()); //No I18N
		map.put("AUTH_MODES", geoLocation.getAuthModes()); //No I18N
		map.put("LOCATION_TYPE", geoLocation.getLocationType()); //No I18N
		map.put("COUNTRY", geoLocation.getCountry()); //No I18N
		map.put("STATE", geoLocation.getState()); //No I18N
		map.put("CITY", geoLocation.getCity()); //No I18N
		map.put("CREATED_TIME", geoLocation.getCreatedTime()); //No I18N
		map.put("MODIFIED_TIME", geoLocation.getModifiedTime()); //No I18N
		map.put("GEO_LOC_ID", String.valueOf(geoLocation.getGeolocationId())); //No I18N
		return new GeoLocation(map);
	}

	public static AuthDomain toAuthDomain(AccountsProto.Account.AuthDomain authdomain) {
		if(authdomain !=null){
			Map<String, Object> map = new HashMap<>();
			map.put("ZAID", authdomain.getParent().getZaid()); //No I18N
			map.put("DOMAIN_NAME", authdomain.getDomainName()); //No I18N
			map.put("DISPLAY_NAME", authdomain.getDisplayName()); //No I18N
			map.put("ALLOWED_AUTH_TYPES", authdomain.getAllowedAuthTypes()); //No I18N
			map.put("CONFIGURED_AUTH_TYPES", authdomain.getConfiguredAuthTypes()); //No I18N
			map.put("IS_ENABLED", (authdomain.getIsEnabled() ? 1 : 0)); //No I18N
			map.put("LOGIN_FAILED_ATTEMPTS", authdomain.getAllowedFailedLoginAttempts()); //No I18N
			map.put("LOCK_PERIOD", authdomain.getLockPeriod()); //No I18N
			map.put("DURATION", authdomain.getDuration()); //No I18N
			map.put("CREATED_TIME", authdomain.getCreatedTime()); //No I18N
			map.put("MODIFIED_TIME", authdomain.getModifiedTime()); //No I18N
			return new AuthDomain(map);
		}
		return null;
	}

	/**
	 * Builds a UnifiedGroupVO keyed by the resource column names, so the value object reads the
	 * same keys as the table. Null or invalid input gives null.
	 */
	public static UnifiedGroupVO toUnifiedGroupVO(Account.UnifiedGroup groupProtoObject) {

		if(IAMUtil.isValid(groupProtoObject)){
			groupProtoObject.getParent().getZaid();
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), groupProtoObject.getZgid());
			fieldsMap.put(Accounts.RESOURCE.ACCOUNT.ZAID.column(),groupProtoObject.getParent().getZaid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_STATUS.column(), groupProtoObject.getGroupStatus());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SUPER_ADMIN_ZUID.column(),groupProtoObject.getSuperAdminZuid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.DEPARTMENT_HEAD.column(),groupProtoObject.getDepartmentHead());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_NAME.column(),groupProtoObject.getGroupName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_DESCRIPTION.column(),groupProtoObject.getGroupDescription());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE.column(),groupProtoObject.getGroupType());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_EXPOSURE.column(),groupProtoObject.getGroupExposure());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SOURCE_SERVICE.column(),groupProtoObject.getSourceService());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.IS_SERVICE_SYNC_ENABLED.column(),groupProtoObject.getIsServiceSyncEnabled());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE.column(),groupProtoObject.getSmartGroupType());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ADDED_BY.column(),groupProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.MODIFIED_BY.column(),groupProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.CREATED_TIME.column(),groupProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.MODIFIED_TIME.column(),groupProtoObject.getModifiedTime());
			return new UnifiedGroupVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Converts each group in array order; a null or invalid array gives null.
	 */
	public static List<UnifiedGroupVO> toUnifiedGroupsVO(Account.UnifiedGroup[] groupsProtoObject){
		if(IAMUtil.isValidArray(groupsProtoObject)){
			Arrays.stream(groupsProtoObject).filter(IAMUtil::isValid).toArray(Account.UnifiedGroup[]::new);
			return Arrays.stream(groupsProtoObject).map(ProtoToZliteUtil::toUnifiedGroupVO).collect(Collectors.toList());
		}
		return null;
	}

	public static UnifiedGroupRealmVO toUnifiedGroupRealmVO(Account.UnifiedGroup.UnifiedGroupRealm groupRealmProtoObject) {

		if(IAMUtil.isValid(groupRealmProtoObject)){
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.GROUP_REALM_NAME.column(),groupRealmProtoObject.getGroupRealmName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.IS_ENABLED.column(),groupRealmProtoObject.getIsEnabled());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUP.ZGID.column(), groupRealmProtoObject.getParent().getZgid());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.ADDED_BY.column(),groupRealmProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_BY.column(),groupRealmProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.CREATED_TIME.column(),groupRealmProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.MODIFIED_TIME.column(),groupRealmProtoObject.getModifiedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALM.ZGRID.column(),groupRealmProtoObject.getZgrid());
			return new UnifiedGroupRealmVO(fieldsMap);
		}
		return null;
	}

	/**
	 * Converts in array order; the realm, policy, member, property, sync and formula list
	 * converters below work the same way.
	 */
	public static List<UnifiedGroupRealmVO> toUnifiedGroupRealmsVO(Account.UnifiedGroup.UnifiedGroupRealm[] groupRealmsProtoObject){
		if(IAMUtil.isValidArray(groupRealmsProtoObject)){
			List<UnifiedGroupRealmVO> groupRealms = new ArrayList<>();
			for(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm groupRealm : groupRealmsProtoObject){
				groupRealms.add(toUnifiedGroupRealmVO(groupRealm));
			}
			return groupRealms;
		}
		return null;
	}

	public static UnifiedGroupRealmPolicyVO toUnifiedGroupRealmPolicyVO(Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy groupRealmPolicyProtoObject) {

		if(IAMUtil.isValid(groupRealmPolicyProtoObject)){
			Map<String, Object> fieldsMap = new HashMap<>();
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_NAME.column(),groupRealmPolicyProtoObject.getRealmPolicyName());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.REALM_POLICY_VALUE.column(),groupRealmPolicyProtoObject.getRealmPolicyValue());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.IS_ENABLED.column(),groupRealmPolicyProtoObject.getIsEnabled());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.ADDED_BY.column(),groupRealmPolicyProtoObject.getAddedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_BY.column(),groupRealmPolicyProtoObject.getModifiedBy());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.CREATED_TIME.column(),groupRealmPolicyProtoObject.getCreatedTime());
			fieldsMap.put(Accounts.RESOURCE.UNIFIEDGROUPREALMPOLICY.MODIFIED_TIME.column(),groupRealmPolicyProtoObject.getModifiedTime());
			return new UnifiedGroupRealmPolicyVO(fieldsMap);
		}
		return null;
	}

	public static List<UnifiedGroupRealmPolicyVO> toUnifiedGroupRealmPoliciesVO(Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy[] groupRealmPoliciesProtoObject){
		if(IAMUtil.isValidArray(groupRealmPoliciesProtoObject)){
			List<UnifiedGroupRealmPolicyVO> groupPolicies = new ArrayList<>();
			for(AccountsProto.Account.UnifiedGroup.UnifiedGroupRealm.UnifiedGroupRealmPolicy groupRealmPolicy : groupRealmPoliciesProtoObject){
				groupPolicies.add(toUnifiedGroupRealmPolicyVO(groupRealmPolicy));
			}
			return groupPolicies;
		}
		return null;
	}
	
	/**
	 * Builds a member VO keyed by column names, including its realm, group and account ids.
	 * isSmartlyAdded is true only when the group is a smart group and the member's realm is named
	 * DEFAULTREALM; any lookup failure sets it false. Each call makes two group lookups through
	 * Util.unifiedGroupAPI.
	 */
	public static UnifiedGroupMemberVO toUnifiedGroupMemberVO(UnifiedGroupMember groupMemberProtoObject) {
		if(IAMUtil.isValid(groupMemberProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.ZUID.column(), groupMemberProtoObject.getZuid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.EXTERNAL_ZAID.column(), groupMemberProtoObject.getExternalZaid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_STATUS.column(), groupMemberProtoObject.getMemberStatus());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_ROLE.column(), groupMemberProtoObject.getMemberRole());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MEMBER_TYPE.column(), groupMemberProtoObject.getMemberType());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.FULL_NAME.column(), groupMemberProtoObject.getFullName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.DISPLAY_NAME.column(), groupMemberProtoObject.getDisplayName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.ADDED_BY.column(), groupMemberProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MODIFIED_BY.column(), groupMemberProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.CREATED_TIME.column(), groupMemberProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPMEMBER.MODIFIED_TIME.column(), groupMemberProtoObject.getModifiedTime());
			
			fieldsMap.put(RESOURCE.UNIFIEDGROUPREALM.ZGRID.column(), groupMemberProtoObject.getParent().getZgrid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUP.ZGID.column(), groupMemberProtoObject.getParent().getZgid());
			fieldsMap.put(RESOURCE.ACCOUNT.ZAID.column(), groupMemberProtoObject.getParent().getZaid());
			try {
				if(IAMUtil.isValid(Util.unifiedGroupAPI.getGroup(String.valueOf(groupMemberProtoObject.getParent().getZgid())).isSmartGroup())) {
					UnifiedGroupRealmVO realm = Util.unifiedGroupAPI.getGroupRealmFromZgrid(String.valueOf(groupMemberProtoObject.getParent().getZgid()), String.valueOf(groupMemberProtoObject.getParent().getZgrid()));
					if("DEFAULTREALM".equals(realm.getRealmName())) {
						fieldsMap.put("isSmartlyAdded", true);
					}
					else {
						fieldsMap.put("isSmartlyAdded", false);
					}
				}
				else {
					fieldsMap.put("isSmartlyAdded", false);
				}
			}
			catch (Exception e) {
				fieldsMap.put("isSmartlyAdded", false);
			}
			return new UnifiedGroupMemberVO(fieldsMap);
		}
		return null;
	}

	public static List<UnifiedGroupMemberVO> toUnifiedGroupMembersVO(UnifiedGroupMember[] groupMembersProtoObject) {
		if(IAMUtil.isValidArray(groupMembersProtoObject)) {
			List<UnifiedGroupMemberVO> groupMembers = new ArrayList<UnifiedGroupMemberVO>();
			for(UnifiedGroupMember groupMember : groupMembersProtoObject) {
				groupMembers.add(toUnifiedGroupMemberVO(groupMember));
			}
			return groupMembers;
		}
		return null;
	}
	
	public static UnifiedGroupPropsVO toUnifiedGroupPropVO(UnifiedGroupProps groupPropsProtoObject) {
		if(IAMUtil.isValid(groupPropsProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_NAME.column(), groupPropsProtoObject.getPropertyName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.PROPERTY_VALUE.column(), groupPropsProtoObject.getPropertyValue());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.ADDED_BY.column(), groupPropsProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_BY.column(), groupPropsProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.CREATED_TIME.column(), groupPropsProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.MODIFIED_TIME.column(), groupPropsProtoObject.getModifiedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPROPS.SOURCE_SERVICE.column(), groupPropsProtoObject.getSourceService());
			return new UnifiedGroupPropsVO(fieldsMap);
		}
		return null;
	}
	
	public static List<UnifiedGroupPropsVO> toUnifiedGroupPropsVO(UnifiedGroupProps[] groupPropsProtoObject) {
		if(IAMUtil.isValidArray(groupPropsProtoObject)) {
			List<UnifiedGroupPropsVO> groupProps = new ArrayList<UnifiedGroupPropsVO>();
			for(UnifiedGroupProps groupProp : groupPropsProtoObject) {
				groupProps.add(toUnifiedGroupPropVO(groupProp));
			}
			return groupProps;
		}
		return null;
	}
	
	public static UnifiedGroupSyncServicesVO toUnifiedGroupSyncServiceVO(UnifiedGroupSyncServices groupSyncProtoObject) throws IAMException {
		if(IAMUtil.isValid(groupSyncProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_ID.column(), groupSyncProtoObject.getServiceResourceId());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.SERVICE_RESOURCE_TYPE.column(), groupSyncProtoObject.getServiceResourceType());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.APP_ID.column(), groupSyncProtoObject.getAppId());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.IS_ENABLED.column(), groupSyncProtoObject.getIsEnabled());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.ADDED_BY.column(), groupSyncProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_BY.column(), groupSyncProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.CREATED_TIME.column(), groupSyncProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSYNCSERVICES.MODIFIED_TIME.column(), groupSyncProtoObject.getModifiedTime());
			return new UnifiedGroupSyncServicesVO(fieldsMap);
		}
		return null;
	}
	
	public static List<UnifiedGroupSyncServicesVO> toUnifiedGroupSyncServicesVO(UnifiedGroupSyncServices[] groupSyncsProtoObject) throws IAMException {
		if(IAMUtil.isValidArray(groupSyncsProtoObject)) {
			List<UnifiedGroupSyncServicesVO> groupSyncs = new ArrayList<UnifiedGroupSyncServicesVO>();
			for(UnifiedGroupSyncServices groupSyncProto : groupSyncsProtoObject) {
				groupSyncs.add(toUnifiedGroupSyncServiceVO(groupSyncProto));
			}
			return groupSyncs;
		}
		return null;
	}
	
	public static UnifiedGroupPolicyVO toUnifiedGroupPolicyVO(UnifiedGroupPolicy groupPolicyProto) throws IAMException {
		if(IAMUtil.isValid(groupPolicyProto)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_NAME.column(), groupPolicyProto.getPolicyName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_VALUE.column(), groupPolicyProto.getPolicyValue());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.IS_ENABLED.column(), groupPolicyProto.getIsEnabled());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.ADDED_BY.column(), groupPolicyProto.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_BY.column(), groupPolicyProto.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.CREATED_TIME.column(), groupPolicyProto.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.MODIFIED_TIME.column(), groupPolicyProto.getModifiedTime());
			return new UnifiedGroupPolicyVO(fieldsMap);
		}
		return null;
	}
	
	public static List<UnifiedGroupPolicyVO> toUnifiedGroupPoliciesVO(UnifiedGroupPolicy[] groupPoliciesProto) throws IAMException {
		if(IAMUtil.isValidArray(groupPoliciesProto)) {
			List<UnifiedGroupPolicyVO> groupPolicies = new ArrayList<UnifiedGroupPolicyVO>();
			for(UnifiedGroupPolicy groupPolicyProto : groupPoliciesProto) {
				groupPolicies.add(toUnifiedGroupPolicyVO(groupPolicyProto));
			}
			return groupPolicies;
		}
		return null;
	}
	
	/**
	 * Builds a policy VO from raw values; null unless name and value are valid and isEnabled is 0
	 * or 1.
	 */
	public static UnifiedGroupPolicyVO toUnifiedGroupPolicyVO(String policyName, String policyValue, int isEnabled) {
		if(IAMUtil.isValid(policyName) && IAMUtil.isValid(policyValue) && (isEnabled == 1 || isEnabled == 0)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_NAME.column(), policyName);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.POLICY_VALUE.column(), policyValue);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPPOLICY.IS_ENABLED.column(), isEnabled);
			return new UnifiedGroupPolicyVO(fieldsMap);
		}
		return null;
	}
	
	/**
	 * The stored formula bytes are deserialized into a SmartGroupFormula; if that fails, the error
	 * is logged at SEVERE and SMART_FORMULA is null while the other fields are still set.
	 */
	public static UnifiedGroupSmartFormulaVO toUnifiedSmartGroupFormulaVO(UnifiedGroupSmartFormula smartFormulaProtoObject) throws IAMException {
		if(IAMUtil.isValid(smartFormulaProtoObject)) {
			Map<String, Object> fieldsMap = new HashMap<String, Object>();
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.ZGSFID.column(), smartFormulaProtoObject.getZgsfid());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MEMBER_ROLE.column(), smartFormulaProtoObject.getMemberRole());
			SmartGroupFormula smartFormula = null;
			try {
				smartFormula = UnifiedGroupUtil.deserializeCriteriaObject(smartFormulaProtoObject.getSmartFormula().toByteArray());
			}
			catch (Exception e) {
				smartFormula = null;
				LOGGER.log(Level.SEVERE, "Error while parsing SmartFormula Byte Array from DB to SmartFormula Proto wrapper.", e);
			}
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.SMART_FORMULA.column(), smartFormula);
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.SOURCE_SERVICE.column(), smartFormulaProtoObject.getSourceService());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.FORMULA_NAME.column(), smartFormulaProtoObject.getFormulaName());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.ADDED_BY.column(), smartFormulaProtoObject.getAddedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_BY.column(), smartFormulaProtoObject.getModifiedBy());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.CREATED_TIME.column(), smartFormulaProtoObject.getCreatedTime());
			fieldsMap.put(RESOURCE.UNIFIEDGROUPSMARTFORMULA.MODIFIED_TIME.column(), smartFormulaProtoObject.getModifiedTime());
			return new UnifiedGroupSmartFormulaVO(fieldsMap);
		}
		return null;
	}
	
	public static List<UnifiedGroupSmartFormulaVO> toUnifiedSmartGroupFormulaeVO(UnifiedGroupSmartFormula[] smartFormulaeProtoObject) throws IAMException {
		if(IAMUtil.isValidArray(smartFormulaeProtoObject)) {
			List<UnifiedGroupSmartFormulaVO> smartGroupFormulae = new ArrayList<UnifiedGroupSmartFormulaVO>();
			for(UnifiedGroupSmartFormula groupFormulaProto : smartFormulaeProtoObject) {
				smartGroupFormulae.add(toUnifiedSmartGroupFormulaVO(groupFormulaProto));
			}
			return smartGroupFormulae;
		}
		return null;
	}
	
	/**
	 * Builds a UserDevice with the device token encrypted under the accounts EAR label; the other
	 * fields are copied as they are.
	 */
	public static UserDevice toUserDevice(AccountsProto.Account.User.UserDevice userDevice) {
        if (userDevice != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DEVICE_NAME", userDevice.getDeviceName());
            map.put("DEVICE_INFO", userDevice.getDeviceInfo());
            try {
            	// while sending deviceToken back to client encrypt it
                map.put("DEVICE_TOKEN", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), true));
            }
            catch (Exception e) {
            	LOGGER.log(Level.INFO, "Exception occured while ecrypting device token ", e);
            	/* device token wount be sent if any exception encounterd*/
            }
            map.put("APP_VERSION", userDevice.getAppVersion());
            map.put("DEVICE_TYPE", userDevice.getDeviceType());
            map.put("DEVICE_OS_VERSION", userDevice.getDeviceOsVersion());
            map.put("SETUP_MODE", userDevice.getSetupMode());
            map.put("IS_PRIMARY", userDevice.getIsPrimary());
            map.put("PREF_OPTION", userDevice.getPrefOption());
            map.put("CREATED_TIME", userDevice.getCreatedTime());
            return new UserDevice(map);
        }
        return null;
    }
	
	/**
	 * Builds an AppPassword; the key label is shown as the app name.
	 */
	public static AppPassword toAppPassword(AccountsProto.Account.User.AppPassword appPassword) {
        if (appPassword != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("PASSWORD_ID", appPassword.getPasswordId());
            map.put("APP_NAME", appPassword.getKeyLabel());
            map.put("IP_ADDRESS", appPassword.getIpAddress());
            try {
            	// build the location from the ip audit info
                if (appPassword.getIpAuditInfo() != null) {
                	// LOCATION joins region, city and country name from the audit JSON with
                	// tildes, using empty text for missing parts; for example region R and city C
                	// with no country give R~C~. A parse failure is logged and LOCATION left out.
                	JSONObject locationJson = new JSONObject(appPassword.getIpAuditInfo());
                	StringBuilder location = new StringBuilder();
        			location.append(locationJson.optString("REGION")).append("~");
        			location.append(locationJson.optString("CITY")).append("~");
        			location.append(locationJson.optString("COUNTRY_NAME"));
        			map.put("LOCATION", location.toString());
                }
            }
            catch (Exception e) {
            	LOGGER.log(Level.INFO, "Exception occured while fetching location", e);
            }
            map.put("CREATED_TIME", appPassword.getCreatedTime());
            return new AppPassword(map);
        }
        return null;
    }
	
	/**
	 * Expects a non-null photo; the exists flag is stored as 1 or 0.
	 */
	public static UserPhoto toUserPhoto(AccountsProto.Account.User.UserPhoto photo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("VIEW_PERMISSION", photo.getViewPermission());
		map.put("IS_PHOTO_EXISTS", photo.getIsPhotoExists() ? 1 : 0);
		map.put("LAST_MODIFIED_TIME", photo.getModifiedTime());
		return new UserPhoto(map);
	}
	
	/**
	 * Reports only whether a password is set, as 1 or 0; the password value itself is not copied.
	 */
	public static Password toPassword(AccountsProto.Account.User.Password password) {
		if(password != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ZAID", password.getParent().getZaid());
			map.put("IS_PASSWORD_EXISTS", IAMUtil.isValid(password.getPassword()) ? 1 : 0);
			map.put("IS_ONE_TIME_PASSWORD", password.getIsOneTimePassword() ? 1 : 0);
			map.put("LAST_MODIFIED_TIME", password.getModifiedTime());
			return new Password(map);
		}
		return null;
	}
	
	public static Designation toDesignation(AccountsProto.Account.Designations designation){
		if(designation!= null){
			Map<String,Object> map = new HashMap<>();
			map.put("DID",designation.getDesignationId());
			map.put("DNAME",designation.getDisplayName());
			map.put("cT",designation.getCreatedTime());
			return new Designation(map);
		}
		return null;
	}
	
	/**
	 * Null entries are skipped; a null array gives null.
	 */
	public static List<Designation> toAllDesignations(AccountsProto.Account.Designations[] designations){ 
		if(designations != null){
			List<Designation> designationList = new ArrayList<>();
			for(AccountsProto.Account.Designations des : designations){
				if(des != null){
					designationList.add(toDesignation(des));
				}
			}
			return designationList;
		}
		return null;
	}
	
	/**
	 * Copies a stored password policy as it is, without the floors and caps that
	 * toPasswordPolicy(String, AuthDomain) applies.
	 */
	public static PasswordPolicy toPasswordPolicy(String zaid, AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy) {
		
		if(passwordPolicy != null) {
			Map<String, Object> map = new HashMap<>(13);
			map.put("ZID", IAMUtil.getLong(zaid));
			map.put("MIN_LEN", passwordPolicy.getMinLen());
			map.put("MAX_LEN", passwordPolicy.getMaxLen());
			map.put("MIN_SPECIAL_CHARS", passwordPolicy.getMinSpecialChars());
			map.put("MIN_NUMERIC_CHARS", passwordPolicy.getMinNumericChars());
			map.put("MIXED_CASE", passwordPolicy.getMixedCase() == 1);
			map.put("PASS_EXPIRY", passwordPolicy.getPassExpiry());
			map.put("PASSWORD_HISTORY", passwordPolicy.getPasswordHistory());
			map.put("DICTIONARY_CHECK_ENABLED", passwordPolicy.getDictionaryCheckEnabled());
			map.put("MIN_SEQUENCE_LENGTH", passwordPolicy.getMinSequenceLength());
			map.put("MIN_CONTINUOUS_CHARS", passwordPolicy.getMinContinuousChars());
			map.put("PASSWORD_MIN_AGE", passwordPolicy.getPasswordMinimumAge());
			return new PasswordPolicy(map);
		}		
		return null;
	}
	
	/**
	 * Checks and converts a password policy for saving. Violations throw IAMException before any
	 * builder is made. Lengths may be clamped to configured defaults, and a length of -1 is not
	 * sent.
	 */
	public static AccountsProto.Account.AuthDomain.PasswordPolicy toPasswordPolicy(PasswordPolicy passwordPolicy) throws IAMException {
		
		if(passwordPolicy != null) {
			
			// The minimum age may not exceed the configured maximum, by default 2592000000 ms,
			// which is 30 days; otherwise PP118 is thrown.
			if(passwordPolicy.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value", "2592000000"))) {
				throw new IAMException(IAMException.IAMErrorCode.PP118);
			}
			
			// An expiry other than -1 days must be longer than the minimum age, or PP117 is
			// thrown; one day is 86400000 ms, so a one-day expiry with a one-day minimum age
			// fails.
			if((passwordPolicy.getPasswordExpiryDays() != -1) && (TimeUnit.DAYS.toMillis(passwordPolicy.getPasswordExpiryDays()) <= passwordPolicy.getPasswordMinAge())) {
				throw new IAMException(IAMException.IAMErrorCode.PP117);
			}
			
			int maxLen = passwordPolicy.getMaximumPasswordLength();
			int minLen = passwordPolicy.getMinimumPasswordLength();
			
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder passwordBuilder = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			// Clamping runs before the -1 checks, so with validation on an unset minimum of -1 is
			// raised to the default minimum and sent.
			if( (Boolean) AccountsConfiguration.getConfigurationTyped("enable.defaultpassword.len_validation", false) ) {
				
				int defaultPasswordMinLength = Util.getUserPasswordDefaultMinLength();
				int defaultPasswordMaxLength = Util.getUserPasswordDefaultMaxLength();
				
				if(maxLen > defaultPasswordMaxLength) {
					maxLen = defaultPasswordMaxLength;
				}
				
				if(minLen < defaultPasswordMinLength) {
					minLen = defaultPasswordMinLength;
				}
				
			}
			
			if(maxLen != -1) {
				passwordBuilder.setMaxLen(maxLen);
			}
			
			if(minLen != -1) {
				passwordBuilder.setMinLen(minLen);
			}
			
			passwordBuilder.setMinNumericChars(passwordPolicy.getMinimumNumericChars()).setMinSpecialChars(passwordPolicy.getMinimumSpecialChars());
			passwordBuilder.setMinContinuousChars(passwordPolicy.getMinContinuousChars()).setMinSequenceLength(passwordPolicy.getMinSequenceLength());
			passwordBuilder.setDictionaryCheckEnabled(passwordPolicy.getDictionaryCheckEnabled().getPolicyValue());
			passwordBuilder.setPasswordMinimumAge(passwordPolicy.getPasswordMinAge()).setPassExpiry(passwordPolicy.getPasswordExpiryDays());
			passwordBuilder.setMixedCase(passwordPolicy.isMixedCaseEnforced() ? 1 : 0).setPasswordHistory(passwordPolicy.getNumberOfPasswordsToRember());
			
			return passwordBuilder.build();
		}
		return null;
	}

	/**
	 * Builder for updates with only the set fields: -1 means unset, and the duration goes in as a
	 * string.
	 */
	public static AccountsProto.Account.AuthDomain.Builder toAuthDomain(String zaid, AuthDomain authDomain) {

		AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder();
		if (IAMUtil.isValid(authDomain.getDisplayName())) {
			authDomainBuilder.setDisplayName(authDomain.getDisplayName());
		}
		if(authDomain.getEnabled() != -1) {
			authDomainBuilder.setIsEnabled(authDomain.isEnabled());
		}
		if(authDomain.getLoginFailedAttempts() != -1) {
			authDomainBuilder.setAllowedFailedLoginAttempts(authDomain.getLoginFailedAttempts());
		}
		if(authDomain.getLockPeriod() != -1) {
			authDomainBuilder.setLockPeriod(authDomain.getLockPeriod());
		}
		if(authDomain.getDuration() != -1) {
			authDomainBuilder.setDuration(String.valueOf(authDomain.getDuration()));
		}
		
		return authDomainBuilder;
	}
	
	/**
	 * MODIFIED_TIME is added only when positive.
	 */
	public static UserMultiDCInfo toUserMultiDCInfoVO(String zuid, AccountsProto.Account.User.UserMultiDCInfo userMultiDCInfoProto) {
		if(userMultiDCInfoProto!=null) {
			Map<String, Object> map = new HashMap<>();
			map.put("ZUID", zuid);
			map.put("DC", userMultiDCInfoProto.getDc());
			map.put("MULTIDC_TYPE", userMultiDCInfoProto.getDcType());
			map.put("MULTIDC_ZUID", userMultiDCInfoProto.getMultidcZuid());
			map.put("CREATED_TIME", userMultiDCInfoProto.getCreatedTime());
			if(userMultiDCInfoProto.getModifiedTime()>0) {
				map.put("MODIFIED_TIME", userMultiDCInfoProto.getModifiedTime());
			}
			return new UserMultiDCInfo(map);
		}
		return null;
	}

	// AppServicePreference and AppServiceFinancialSettings

	public static AppServicePreference toAppServicePreference(AccountsProto.Account.AppAccount.AppAccountPreference preference) {
		// App-account preferences use the short date format and have no date separator, unlike the
		// service-org form below.
		if (preference == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("WEEK_STARTS_ON", preference.getWeekStartsOn());
		map.put("NAME_FORMAT", preference.getNameFormat());
		map.put("DATE_FORMAT", preference.getShortDateFormat());
		map.put("USE_24HR_TIME", preference.getUse24HrTime());
		map.put("DAYLIGHT_SAVING_ENABLED", preference.getDaylightSavingEnabled());
		map.put("CREATED_TIME", preference.getCreatedTime());
		map.put("MODIFIED_TIME", preference.getModifiedTime());
		return new AppServicePreference(map);
	}

	public static AppServicePreference toAppServicePreference(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference preference) {
		if (preference == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("WEEK_STARTS_ON", preference.getWeekStartsOn());
		map.put("NAME_FORMAT", preference.getNameFormat());
		map.put("DATE_FORMAT", preference.getDateFormat());
		map.put("DATE_SEPARATOR", preference.getDateSeparator());
		map.put("USE_24HR_TIME", preference.getUse24HrTime());
		map.put("DAYLIGHT_SAVING_ENABLED", preference.getDaylightSavingEnabled());
		map.put("CREATED_TIME", preference.getCreatedTime());
		map.put("MODIFIED_TIME", preference.getModifiedTime());
		return new AppServicePreference(map);
	}

	/**
	 * App-account and service-org financial settings share the same keys and fields.
	 */
	public static AppServiceFinancialSettings toAppServiceFinancialSettings(AccountsProto.Account.AppAccount.AppAccountFinancialSettings settings) {
		if (settings == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("FISCAL_YEAR_START_DATE", settings.getFiscalYearStartDate());
		map.put("FISCAL_YEAR_START_MONTH", settings.getFiscalYearStartMonth());
		map.put("FISCAL_YEAR_DISPLAY_FORMAT", settings.getFiscalYearDisplayFormat());
		map.put("TAX_BASIS", settings.getTaxBasis());
		map.put("CURRENCY_CODE", settings.getCurrencyCode());
		map.put("CURRENCY_SYMBOL", settings.getCurrencySymbol());
		map.put("CURRENCY_FORMAT", settings.getCurrencyFormat());
		map.put("CREATED_TIME", settings.getCreatedTime());
		map.put("MODIFIED_TIME", settings.getModifiedTime());
		return new AppServiceFinancialSettings(map);
	}

	public static AppServiceFinancialSettings toAppServiceFinancialSettings(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings settings) {
		if (settings == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("FISCAL_YEAR_START_DATE", settings.getFiscalYearStartDate());
		map.put("FISCAL_YEAR_START_MONTH", settings.getFiscalYearStartMonth());
		map.put("FISCAL_YEAR_DISPLAY_FORMAT", settings.getFiscalYearDisplayFormat());
		map.put("TAX_BASIS", settings.getTaxBasis());
		map.put("CURRENCY_CODE", settings.getCurrencyCode());
		map.put("CURRENCY_SYMBOL", settings.getCurrencySymbol());
		map.put("CURRENCY_FORMAT", settings.getCurrencyFormat());
		map.put("CREATED_TIME", settings.getCreatedTime());
		map.put("MODIFIED_TIME", settings.getModifiedTime());
		return new AppServiceFinancialSettings(map);
	}

	// LDAPClient

	public static LDAPClient toLDAPClient(String zaid, String zaaid, int orgType, AccountsProto.Account.AppAccount.AppAccountService.LDAPClient ldapClient) {
		// Builds an LDAPClient tied to the given account, app account and org type.
		if (ldapClient == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<>();
		map.put("ZAID", zaid);
		map.put("ZAAID", zaaid);
		map.put("ORG_TYPE", orgType);
		map.put("LDAP_CLIENT_ID", ldapClient.getLdapClientId());
		map.put("CLIENT_NAME", ldapClient.getClientName());
		map.put("STATUS", ldapClient.getStatus());
		map.put("APPLIES_TO", ldapClient.getAppliesTo());
		map.put("BIND_ZID", ldapClient.getBindZid());
		map.put("BIND_PERMISSION", ldapClient.getBindPermission());
		map.put("CREATED_TIME", ldapClient.getCreatedTime());
		map.put("MODIFIED_TIME", ldapClient.getModifiedTime());
		return new LDAPClient(map);
	}

	/**
	 * The record of the client's set fields; its id and times are left to the server.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.LDAPClient toLDAPClientProto(LDAPClient ldapClient) {
		AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.newBuilder();
		if (IAMUtil.isValid(ldapClient.getClientName())) {
			builder.setClientName(ldapClient.getClientName());
		}
		if (ldapClient.getStatus() != -1) {
			builder.setStatus(ldapClient.getStatus());
		}
		if (ldapClient.getAppliesTo() != null) {
			builder.setAppliesTo(ldapClient.getAppliesTo().getValue());
		}
		if (IAMUtil.isValid(ldapClient.getBindUserZID())) {
			builder.setBindZid(ldapClient.getBindUserZID());
		}
		// Allowed permissions are stored as one comma-joined string.
		if (IAMUtil.isValidCollection(ldapClient.getAllowedPermissions())) {
			builder.setBindPermission(String.join(",", ldapClient.getAllowedPermissions()));
		}
		return builder.build();
	}

	/**
	 * A user of an LDAP client; status 0 marks a user left out of the client.
	 */
	public static PolicyUser toLDAPClientUser(AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser user) {
		return new PolicyUser(user.getZid(), user.getZidType(), user.getStatus() == 0, user.getModifiedTime(), user.getCreatedTime());
	}

	/**
	 * Inverse of toLDAPClientUser: excluded users get status 0, others 1.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser toLDAPClientUserProto(PolicyUser user) {
		return AccountsProto.Account.AppAccount.AppAccountService.LDAPClient.LDAPClientUser.newBuilder().setZid(user.getZid()).setZidType(user.getZidType()).setStatus(user.isExcluded() ? 0 : 1).build();
	}

	// RadiusClient

	public static RadiusClient toRadiusClient(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient radiusClient) throws IAMException {

		// Builds a RadiusClient. The client IPs are converted and also joined with commas into
		// IP_ADDRESS_LIST.
		if (radiusClient != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("RADIUS_ID", String.valueOf(radiusClient.getRadiusId()));
			StringBuilder sb = new StringBuilder();
			List<AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP> radisuClientIPs = radiusClient.getRadiusClientIPList();
			if (radisuClientIPs != null && !radisuClientIPs.isEmpty()) {
				List<RadiusClientIP> ipListVO = new ArrayList<>();
				for (AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radisClientIP : radisuClientIPs) {
					sb.append(radisClientIP.getIpAddress());
					sb.append(",");
					ipListVO.add(toRadiusClientIP(radisClientIP));
				}
				// Trims the trailing comma; for example IPs a and b give a,b.
				sb.setLength(sb.length() - 1);

				map.put("com.adventnet.iam.RadiusClientIP", ipListVO);
				map.put("IP_ADDRESS_LIST", sb.toString());
			}
			AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientInfo radiusClientInfo = radiusClient.getRadiusClientInfo();
			if (radiusClientInfo != null) {
				map.put("LAST_ACCESSED_TIME", radiusClientInfo.getLastAccessedTime());
			}
			map.put("NAME", radiusClient.getDisplayName());
			map.put("EAP_PROTOCOLS", radiusClient.getEapProtocol());
			try {
				// The stored shared secret is decrypted with the accounts EAR label and
				// re-encrypted with the RADIUS label; if either step fails, the error is logged
				// and IAMException Z101 is thrown.
				String plainSecret = CryptoUtil.EARDecrypt("accounts.ear.secret.label", radiusClient.getSharedSecret(), false);
				String encryptedSecret = CryptoHandler.getInstance().encrypt(AccountsConstants.AccountsAgentEARLabel.RADIUS_EAR_SECRET_KEY_LABEL.getLabel(), "AaaServer", plainSecret, false);
				map.put("SHARED_SECRET", encryptedSecret);
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "@@@Exception while decrypting radius secret ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			map.put("MFA_STATUS", radiusClient.getMfaStatus());
			map.put("STATUS", radiusClient.getStatus());
			map.put("APPLIES_TO", radiusClient.getAppliesTo());
			map.put("CREATED_TIME", radiusClient.getCreatedTime());
			map.put("MODIFIED_TIME", radiusClient.getModifiedTime());
			return new RadiusClient(map);
		}
		return null;
	}

	/**
	 * Builder for updates: the protocol mask is set only when above 0 and the secret only when
	 * given, already encrypted; -1 and null mean unset.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.Builder toRadiusClientProto(RadiusClient radiusClient, int updateProtocols, String e_secretKey) {

		AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.Builder radisClientBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.newBuilder();
		if (IAMUtil.isValid(radiusClient.getName())) {
			radisClientBuilder.setDisplayName(radiusClient.getName());
		}

		if (updateProtocols > 0) {
			radisClientBuilder.setEapProtocol(updateProtocols);
		}
		
		if (e_secretKey != null) {
			radisClientBuilder.setSharedSecret(e_secretKey);
		}
		
		if (radiusClient.getMFAStatus() != -1) {
			radisClientBuilder.setMfaStatus(radiusClient.getMFAStatus());
		}

		if (radiusClient.getAppliesTo() != null) {
			radisClientBuilder.setAppliesTo(radiusClient.getAppliesTo().getValue());
		}

		if (radiusClient.getStatus() != -1) {
			radisClientBuilder.setStatus(radiusClient.getStatus());
		}

		return radisClientBuilder;
	}

	/**
	 * The SSID is set only when RadiusUtil accepts it; an invalid one is left out rather than
	 * rejected.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.Builder toRadiusSSIDProto(RadiusSSID ssidVO) {


		AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.Builder ssidBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.newBuilder();
		if (RadiusUtil.isValidSSID(ssidVO.getSSID())) {

			ssidBuilder.setSsid(ssidVO.getSSID());
		}

		if (ssidVO.getAppliesTo() != null) {
			ssidBuilder.setAppliesTo(ssidVO.getAppliesTo().getValue());
		}

		if (ssidVO.getStatus() != -1) {
			ssidBuilder.setStatus(ssidVO.getStatus());
		}
		return ssidBuilder;
	}

	/**
	 * Builder for updates with only the set fields; -1 and null mean unset.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.Builder toRadiusPolicyProto(RadiusPolicy radiusPolicy) {
		AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.newBuilder();

		if (IAMUtil.isValid(radiusPolicy.getName())) {
			builder.setRadiusPolicyName(radiusPolicy.getName());
		}

		if (radiusPolicy.getAppliesTo() != null) {
			builder.setAppliesTo(radiusPolicy.getAppliesTo().getValue());
		}

		if (radiusPolicy.getStatus() != -1) {
			builder.setStatus(radiusPolicy.getStatus());
		}

		return builder;
	}

	public static RadiusClientIP toRadiusClientIP(AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusClientIP radiusClientIP) {

		if (radiusClientIP != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("IP_ADDRESS", radiusClientIP.getIpAddress());
			map.put("CREATED_TIME", radiusClientIP.getCreatedTime());
			map.put("MODIFIED_TIME", radiusClientIP.getModifiedTime());
			return new RadiusClientIP(map);
		}
		return null;
	}

	/**
	 * Policy ids are stored as strings, as are SSID ids below.
	 */
	public static RadiusPolicy toRadiusPolicy(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy radiusPolicy) {
		if (radiusPolicy != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("POLICY_ID", String.valueOf(radiusPolicy.getRadiusPolicyId()));
			map.put("NAME", radiusPolicy.getRadiusPolicyName());
			map.put("STATUS", radiusPolicy.getStatus());
			map.put("APPLIES_TO", radiusPolicy.getAppliesTo());
			map.put("CREATED_TIME", radiusPolicy.getCreatedTime());
			map.put("MODIFIED_TIME", radiusPolicy.getModifiedTime());

			return new RadiusPolicy(map);
		}
		return null;
	}

	public static RadiusSSID toRadiusSSID(AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID radiusSSID) {
		if (radiusSSID != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("SSID", radiusSSID.getSsid());
			map.put("SSID_ID", String.valueOf(radiusSSID.getSsidId()));
			map.put("STATUS", radiusSSID.getStatus());
			map.put("APPLIES_TO", radiusSSID.getAppliesTo());
			map.put("CREATED_TIME", radiusSSID.getCreatedTime());
			map.put("MODIFIED_TIME", radiusSSID.getModifiedTime());

			return new RadiusSSID(map);
		}
		return null;
	}

	/**
	 * The three member converters copy the same id, type and status into the message type of a
	 * client, an SSID or a policy.
	 */
	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember toRadiusMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusClient.RadiusMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember toRadiusSSIDMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusSSID.RadiusSSIDMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	public static AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember toRadiusPolicyMember(RadiusMember policyUser) {
		if (policyUser != null) {
			AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember.Builder radiusMemberBuilder = AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusPolicyMember.newBuilder();
			radiusMemberBuilder.setZid(policyUser.getZid());
			radiusMemberBuilder.setZidType(policyUser.getZidType());
			radiusMemberBuilder.setStatus(policyUser.getStatus());
			return radiusMemberBuilder.build();
		}
		return null;
	}

	/**
	 * Turns a map of attribute code to value into reply attributes in the map's iteration order. A
	 * null or empty map gives null.
	 */
	public static List<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute> toRadiusReplyAttributes(Map<String, String> replyAttibutesMap) throws IAMException {
		if (replyAttibutesMap != null && !replyAttibutesMap.isEmpty()) {
			List<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute> replyAttributeList = new ArrayList<AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute>(replyAttibutesMap.size());
			for (Map.Entry<String, String> entry : replyAttibutesMap.entrySet()) {
				// Keys that do not parse to a known RadiusAttribute are skipped silently.
				RadiusPolicy.RadiusAttribute replyAttribute = RadiusPolicy.RadiusAttribute.fromCode(IAMUtil.getInt(entry.getKey()));
				if(replyAttribute != null) {
					// A known code missing from the configured allowed list throws RADIUS022.
					if(!AccountsConfiguration.RADIUS_ALLOWED_REPLY_ATTRIBUTES_CODE.checkCommaSpearatedList(""+replyAttribute.getCode(), false)) 
					{
						throw new IAMException(IAMException.IAMErrorCode.RADIUS022);
					}
					replyAttributeList.add(AccountsProto.Account.AppAccount.AppAccountService.RadiusPolicy.RadiusReplyAttribute.newBuilder().setAttributeType(replyAttribute.getCode()).setAttributeValue(entry.getValue()).build());
				}
			}
			return replyAttributeList;
		}
		return null; 
	}
}
