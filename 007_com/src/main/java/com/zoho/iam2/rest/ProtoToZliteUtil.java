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

public class ProtoToZliteUtil {
	private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());
	
	/**
	 * Returns null for a null app.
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
			map.put("HOME_PAGE", app.getHomePage() == null ? "" : app.getHomePage());
			map.put("LOGINNAME", app.getIsLoginnameRequired() ? 1 : 0);
			map.put("SERVICE_ID", ProtoUtil.getServiceId(app));
			map.put("IS_PUBLIC", ProtoConverterUtil.toBoolean(app.getListingEnabled()));
			
			// In read-only mode the RO subdomain is used when present. Otherwise the default
			// subdomain is used.
			String subdomain = RESTUtil.isReadOnlyMode() && app.hasDefaultRoSubDomain() ? app.getDefaultRoSubDomain() :app.getDefaultSubDomain();

			if(!subdomain.startsWith("http")) {
				map.put("WEB_URL", "https://"+subdomain+".service.example/");
			}
			else {
				map.put("WEB_URL", subdomain);
			}
			
			String rosubdomain = app.getDefaultRoSubDomain();
			
			// RO_WEB_URL is only set when an RO subdomain is valid, using the same http rule.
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
			
			// If any configuration lookup throws IAMException, the Service is still built. Keys
			// put before the failure stay, and the ones after it, including the two account types
			// and SERVICE, are left out.
			try
			{
				int serviceOrgAccountType = Service.OrgModel.SINGLE.getValue();
				
				AppResourceProto.App.Configuration soidConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "soid.service"));
				
				// Only "single" or "multiple" marks a SOID service. Any other value, or no
				// configuration, keeps SINGLE and sets no SOID keys.
				if(soidConf != null && ("single".equals(soidConf.getConfigValue()) || "multiple".equals(soidConf.getConfigValue())))
				{
					serviceOrgAccountType = "single".equals(soidConf.getConfigValue()) ? serviceOrgAccountType : Service.OrgModel.MULTIPLE.getValue();
					
					map.put("SOID_SERVICE", true);
					map.put("PARENT_SORG_TYPE", IAMUtil.getServiceOrgType(app.getAppName()));
				}
				
				AppResourceProto.App.Configuration appAccConf = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.enabled"));
				
				if(appAccConf != null && "true".equals(appAccConf.getConfigValue()))
				{
					map.put("APPACCOUNT_SERVICE", true);
					map.put("PARENT_APP_TYPE", IAMUtil.getAppAccountTypeByServiceName(app.getAppName()));
				}
				
				int appAccAccountType = Service.OrgModel.SINGLE.getValue();
				AppResourceProto.App.Configuration appAcctype = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(app.getAppName(), "appaccount.type"));
				
				// Only "multiple" changes the type; any other or missing value stays SINGLE.
				if(appAcctype != null && "multiple".equals(appAcctype.getConfigValue()))
				{
					appAccAccountType = Service.OrgModel.MULTIPLE.getValue();
				}
				map.put("SERVICE_ORG_ACCOUNT_TYPE", serviceOrgAccountType);
				map.put("APP_ACC_ACCOUNT_TYPE", appAccAccountType);
				map.put("SERVICE", app.getService());
			}
			catch(IAMException ex)
			{
				LOGGER.log(Level.WARNING, "Exception while getting serviceType", ex);
			}
			
			return new Service(map);
		}
		
		return null;
		
	}
	
	/**
	 * Asks for preference, emails, screen names, mobile screen names and multi-DC info along with
	 * each user.
	 */
	public static URI toUserURIWithSubResources(URI userURI) throws IAMException {
		List<String> list = new ArrayList<String>(7);
		Collections.addAll(list, new String[]{Accounts.RESOURCE.PREFERENCE.table(), Accounts.RESOURCE.USEREMAIL.table(), Accounts.RESOURCE.SCREENNAME.table(), Accounts.RESOURCE.MOBILESCREENNAME.table()});
		return userURI.setSubResources(list).addSubResource(Accounts.RESOURCE.USERMULTIDCINFO.table());
	}

	/**
	 * A null URI gives null. Null criteria are left unset, and accountCriteria applies to the
	 * account table only.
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
		
		return (Accounts.AccountURI) accQS.build().setSubResources(subResourceList).addSubResource(Accounts.RESOURCE.USERMULTIDCINFO.table());
	}

	/**
	 * Each user in otherusers is merged onto the map entry with the same ZUID. Protobuf mergeFrom
	 * overwrites set singular fields and appends repeated ones. Every merged user must already be
	 * in the map. A null map or array does nothing.
	 */
	private static void mergeUserSubResources(Map<String, AccountsProto.Account.User> uMap, AccountsProto.Account.User[] otherusers) {
		if(uMap == null || otherusers == null) {
			return;
		}
		for(AccountsProto.Account.User user : otherusers) {
			AccountsProto.Account.User umsgtmp = uMap.get(user.getZuid());
			umsgtmp = umsgtmp.toBuilder().mergeFrom(user).build();
			uMap.put(user.getZuid(), umsgtmp);
		}
	}

	/**
	 * The first group is requested with the user fetch itself and decides which users are
	 * returned. Each later group is a separate fetch merged onto those users.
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
	
	public static AccountsProto.Account.User[] toUsersWithAllSubResources(URI userURI)
			throws IAMException {
		List<List<String>> subResourcesList = getUserSubResourcesList();

		userURI.setSubResources(subResourcesList.get(0));

		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI);
		if (users == null) {
			return null;
		}
		// Users are keyed by ZUID, so a duplicate ZUID keeps the last one. The returned array
		// follows HashMap order, not fetch order.
		Map<String, AccountsProto.Account.User> uMap = new HashMap<String, AccountsProto.Account.User>();
		for (AccountsProto.Account.User user : users) {
			uMap.put(user.getZuid(), user);
		}

		for (int i = 1; i < subResourcesList.size(); i++) {
			userURI.setSubResources(subResourcesList.get(i));
			mergeUserSubResources(uMap, (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userURI));
		}

		return uMap != null ? uMap.values().toArray(new AccountsProto.Account.User[uMap.size()])
				: null;
	}

	public static AccountsProto.Account.User toUserWithAllSubResources(Accounts.UserURI userURI) throws IAMException {
		List<List<String>> subResourcesList = getUserSubResourcesList();
		AccountsProto.Account.User user;

		userURI.setSubResources(subResourcesList.get(0));

		user = (AccountsProto.Account.User) RestProtoUtil.GET(userURI);

		// A null user is returned as is, without fetching the other groups.
		if (user != null) {
			for (int i = 1; i < subResourcesList.size(); i++) {
				userURI.setSubResources(subResourcesList.get(i));
				// Each group's response is merged onto the user fetched so far.
				user = user.toBuilder().mergeFrom(RestProtoUtil.GET(userURI)).build();
			}
		}

		return user;
	}
	
	public static Collection<User> toUsers(long zoid, URI userURI, int start, int limit) throws IAMException
	{
		URI uri = toUserURIWithSubResources(userURI);
		// Paging is used only when both start and limit differ from -1. Otherwise all users are
		// fetched.
		AccountsProto.Account.User[] us = (AccountsProto.Account.User[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri, start, limit) : RestProtoUtil.getAllMessages(uri));
		if(us == null) {
			return null;
		}
		return toUsers(zoid, us);
	}
	
	/**
	 * A null or empty array gives null, not an empty collection.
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
	 * The map is keyed by ZUID, and one zoid from the account applies to every user. Returns null
	 * when the account is null or has no users.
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
					
					// Stats are kept as "reducedCount:totalCount". For example, stored "3:40" with
					// 5 users becomes "4:45", and a missing or malformed value starts over as
					// "1:5". Failures here are only logged and never affect the returned users.
					if((Boolean)AccountsConfiguration.getConfigurationTyped("record.users.acc.dbcall.count.stats", false)) {
						MemCacheKey statsKey = new MemCacheKey("users.acc.dbcall.count.stats");
						String stats = MemCacheUtil.get(MemCacheConstants.AUDIT, statsKey);
						String[] data = IAMUtil.isValid(stats) ? stats.split(":") : null;
						
						long reducedCount = -1 , totalCount = -1;
						if(data != null && data.length == 2) {
							reducedCount = IAMUtil.getLong(data[0]);
							totalCount = IAMUtil.getLong(data[1]);
						}
						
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
	
	public static User toUser(String zaid, String zuid) throws IAMException
	{
		if(zaid != null && zuid != null)
		{
			Accounts.UserURI uuri = Accounts.getUserURI(zaid, zuid);
			// The slave-fetch header is only added when slave fetch is enabled.
			if(uuri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
				uuri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			}
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(toUserURIWithSubResources(uuri));
			return toUser(user);
		}
		
		return null;
	}
	
	public static User toUser(AccountsProto.Account.User user) throws IAMException
	{
		if(user != null)
		{
			try {
				// The counter is bumped once per call when stats recording is enabled. A failure
				// is only logged.
				if((Boolean)AccountsConfiguration.getConfigurationTyped("record.users.acc.dbcall.count.stats", false)) {
					MemCacheInternalUtil.increment(MemCacheConstants.AUDIT, new MemCacheKey("user.acc.dbcall.count.stats"), -1);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while recording User dbcall count stats ", e);
			}
			
			// This costs an extra account fetch just to work out zoid. Callers that already have
			// zoid can use toUser(long, User).
			Accounts.AccountURI uri = Accounts.getAccountURI(user.getParent().getZaid());
			if(uri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
				uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
			}
			
			AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(uri);
			long zoid = RestProtoUtil.checkPersonalAccount(account);
			return toUser(zoid, user);
		}
		
		return null;
	}
	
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
			
			// The configuration defaults to lazy loading. When it is off, the expiry is fetched
			// now, and EXP_TM_LOD marks it loaded. EXPIRY_TIME is only set if the user has one.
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
			// -1 marks an absent date.
			map.put("DATE_OF_BIRTH", user.hasDateOfBirth() ? user.getDateOfBirth() : -1L);
			map.put("DOJ", user.hasDateOfJoining() ? user.getDateOfJoining() : -1L);
			
			// LAST_MODIFIED_TIME folds in the preference, email, screen name and mobile screen
			// name modified times through getLastModifiedTime.
			Long userModifiedtime = user.getModifiedTime();
			
			AccountsProto.Account.User.Preference pref = user.getPreference();
			
			if(pref != null) {
				map.put("ALWAYS_SECURE", pref.getAlwaysSecure());
				
				userModifiedtime = getLastModifiedTime(userModifiedtime, pref.getModifiedTime());
			}
			
	        List<UserEmail> ueList = new ArrayList<UserEmail>(user.getUserEmailCount() + user.getScreenNameCount() + user.getMobileScreenNameCount());
	        
	        if(user.getUserEmailCount() > 0) {
		        for(AccountsProto.Account.User.UserEmail ue : user.getUserEmailList()) {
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
		        	// Mobile screen names are converted without the user status.
		        	ueList.add(toUserEmail(msn, zuid));
		        	userModifiedtime = getLastModifiedTime(userModifiedtime, msn.getModifiedTime());
		        }
	        }

			// Entries whose multi-DC ZUID is "-1" are skipped, and only the first remaining entry
			// decides the flags. An origin-DC type marks a cloned user and records its origin DC;
			// any other type marks a multi-DC origin user.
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

	        // EMAILS is left out rather than set to an empty list.
	        if(!ueList.isEmpty())
	        {
	        	map.put("EMAILS", ueList);
	        }
	        
	        // With no organization (zoid -1) the role is always reported as 0.
	        map.put("USER_ROLE", zoid == -1L ? 0 : user.getUserRole());
	        map.put("IP_ADDRESS", user.getRegistrationIpAddress());
	        
	        // SKYPE_ID is only present when valid.
	        if(Util.isValid(user.getSkypeId())){
	        	map.put("SKYPE_ID", user.getSkypeId());
	        }
	        
	        map.put("REFERRER", user.getReferrer());
	        map.put("LAST_MODIFIED_TIME", userModifiedtime);
	        map.put("USER_TYPE", user.getUserType());
			return new User(map);
		}
		
		return null;
	}
}
