package com.zoho.iam2.rest;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
	
	/**
	 * 
	 * @param ZUID ZUID of the user
	 * @param fromIpRange From IP address. The IP(long value) which falls into this range is allowed.
	 * @param toIpRange To IP address.
	 * @return true or false.
	 * @throws IAMException
	 */
	public boolean deleteAllowedIPRangeForUser(long ZUID, Long fromIpRange, Long toIpRange) throws IAMException {
		// A missing or -1 start address is rejected. A missing or -1 end address leaves out the
		// TO_IP criteria, so the delete matches on the start address alone.
		if(fromIpRange == null || fromIpRange == -1){
			throw new IAMException(IAMException.IAMErrorCode.IP102);
		}
		User user = Util.USERAPI.getUser(ZUID);
		if (user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Accounts.UserAuthorizedIpURI authipuri = null;
		authipuri = Accounts.getUserAuthorizedIpURI(user.getZaid(),Long.valueOf(ZUID),IPUtil.IP_STRING(fromIpRange));
			
		if(toIpRange != null && toIpRange != -1){
			authipuri = authipuri.getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.TO_IP,IPUtil.IP_STRING(toIpRange)))
					.build();
		}
		return RestProtoUtil.DELETE(authipuri);
	}

	@Override
	public boolean deleteEmail(String emailId) throws IAMException {
		return Util.deleteEmail(emailId, -1L);
	}

	@Override
	public boolean deleteUser(long ZUID) throws IAMException {
		// A caller can never delete their own account this way; false is returned instead.
		if (IAMUtil.getCurrentUser().getZUID() != ZUID) {
			return closeUserAccount(ZUID, "", "");
		}
		return false;
	}

	@Override
	public boolean closeUserAccount(long ZUID, String reason, String comment) throws IAMException{
		return closeUserAccount(ZUID,reason,comment,false);
	}
	
	@Override
	public boolean closeUserAccount(long ZUID, String reason, String comment, boolean skipPaymentsCheck) throws IAMException {
		boolean result = false;
		User user = Util.USERAPI.getUser(ZUID);
		try {
			if(user == null){
				return result;
			}
			boolean isClientAccount = false;
			if(ClientPortalUtil.isClientServer()){
				isClientAccount = ClientPortalUtil.isClientAccount(user.getZaid());
			}
			// Outside client accounts, an org user with role 2 cannot close the account.
			if (!isClientAccount && user.isOrgUser() && user.getUserRole() == 2){
				throw new IAMException(IAMException.IAMErrorCode.O112);
			}
			if(!skipPaymentsCheck && !isClientAccount) {
				Util.isUserInPaidSubscription(ZUID);
			}
			
			List<UserEmail> ues = user.getEmails();
			// A user with no emails returns false before anything is deleted.
			if(ues == null || ues.isEmpty()){
				return false;
			}
			String[] roles = {"IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin"};
			// A user with status 5 can be closed only when the caller holds one of these IAM
			// roles; any other caller gets false.
			if(user.getUserStatus() == 5 && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles)) {
				return false;
			}
			
			// Runs after the checks above, so a refused close keeps the notification, while an
			// already closed user still loses it.
			CSPersistenceAPIImpl.deleteUserPrecloseNotification(ZUID);
			String zuid = String.valueOf(ZUID);
			String loginName = zuid;
			// LOGIN_NAME defaults to the ZUID string and takes the first email with status 0. For
			// example, ZUID 42 with no such email gives LOGIN_NAME=42.
			for (UserEmail ue : ues) {
				if(ue.getStatus() == 0){
					loginName = ue.getEmailId();
					break;
				}
			}
			
			// An already closed user only has the ZUID screen name deleted. The user DELETE, the
			// dispatcher and the sync below are all skipped.
			if(user.isClosed()){
				result = RestProtoUtil.DELETE(Accounts.getScreenNameURI(RestProtoUtil.getZAID(user), zuid));
				return result;
			}

			String primaryEmail = user.getDisplayId();
			List<ServiceOrg> serviceOrgs = null;
			// Service orgs and app accounts are read before the user DELETE and handed to the
			// dispatcher. A failed lookup is only logged, so enQ may get null for either.
			try{
				serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(ZUID);
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while getting soid group",e);
			}

			List<AccountsProto.Account.AppAccount> appAccs = null;
			try{
				appAccs = Util.appAccountAPI.getAppAccounts(ZUID);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while getting soid group",e);
			}

			if(user.isOrgUser()) {
				// Puts the flag for this ZUID on the current thread only.
				ThreadLocalObjects.addToThreadLocal("checkmailbox_"+zuid, "false");
			}
			AnnouncementAuditQue.deleteUserAnnouncementStatus(zuid);
			Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(),zuid);
			if(skipPaymentsCheck) {
				uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_PAYMENT_SKIP.getValue(), "true");
			}
			// These two attributes are always sent; the payment-skip attribute is added only when
			// skipPaymentsCheck is set.
			uuri.addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true")
					.addAttribute("skip.GeoDC.screenname.call", "true");
			result = RestProtoUtil.DELETE(uuri);

			String controlQueryString = "&userdb=DELETE&LOGIN_NAME="+loginName+"&PRIMARY_EMAIL="+Util.encode(primaryEmail);
			UserUpdateDispatcher.enQ(user.getZaid(), ZUID, controlQueryString, serviceOrgs, appAccs);
			if(!user.isClientPortalUser()) {
				// Client portal users are not synced. Other users are synced with a closed-account
				// address built from their ZUID.
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.CLOSE_USER_ACCOUNT,user.getZUID()+"@zohoclosedAccount.com",user.getEmailIds(),user.getPrimaryEmail(),user.getCountry(),user.getUserProperty("user_country"));
			}
		}
		catch (IAMException ex) {
			throw ex;
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return result;
	}
	

	@Override
	public boolean deleteUserName(long ZUID, String userName) throws IAMException {
		
		String zuid = String.valueOf(ZUID);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		// The ZAID lookup happens before userName is checked for null.
		if(zaid == null || userName == null) return false;
		
		// ZUID -1 goes through the agent username resource. Otherwise a name containing '@' is
		// deleted as an email, and any other name as a screen name.
		if(ZUID == -1){
			return RestProtoUtil.DELETE(AgentResource.getUserNameURI(zaid, zuid, userName));
		}
		else{
			if(userName.contains("@")){
				return RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, userName));
			}
			else{
				return RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid,zuid,userName));
			}
		}
	}

	@Override
	public boolean deleteUserPhoto(long ZUID) throws IAMException {
		try{
			User user = Util.USERAPI.getUser(ZUID);
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			boolean result = SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo( String.valueOf(ZUID), PhotoUtil.Type.USER));
			// The cached photo is cleared only when the file delete succeeded and caching is on.
			if(result && BeanProxy.isCacheEnabled()){
				MemCacheInternalUtil.deletePhoto(String.valueOf(ZUID));
			}
			return result;
		}
		catch(ResourceException ex){
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public boolean deleteUserProperty(long ZUID, String propertyName) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		// Properties of missing or closed users are never deleted; false is returned.
		if(user == null || user.isClosed()) {
			return false;
		}
		String zaid = user.getZaid();
		Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(zaid, Long.valueOf(ZUID), propertyName);
		return RestProtoUtil.DELETE(propuri);
	}
	
	@Override
	public UserAccount getAccount(long ZUID, int serviceId) throws IAMException {
		return getAccount(String.valueOf(ZUID), serviceId,false);
	}
	
	public UserAccount getAccount(String ZUID, int serviceId,boolean isInternal) throws IAMException{
		String serviceName = ProtoUtil.getServiceName(serviceId);
		if(serviceName == null){
			throw new IAMException(IAMException.IAMErrorCode.S101);
		}
		
		int active = 1;
		long createdTime = -1;

		final User user = Util.USERAPI.getUserFromZUID(ZUID);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		boolean isAllowed =isInternal;
		// Boolean.valueOf gives true only for "true", ignoring case, so a missing attribute counts
		// as not allowed.
		if(!isAllowed && req != null){
			isAllowed = Boolean.valueOf((String)req.getAttribute("userInfoAdmin"));
		}
		if(!isAllowed && user.isClosed()){
			throw new IAMException(IAMException.IAMErrorCode.U127);
		}
		// Inactive users get status 0 with their last-modified time. Active users without a
		// service record keep the defaults of 1 and -1.
		if( !(user.isActive() || user.isActiveGroup()) ){
			active = 0;
			createdTime = user.getLastModifiedTime();
		}
		else{
			AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.getAccounts(user.getZaid(), String.valueOf(user.getZUID()), String.valueOf(serviceId));
			if(usd != null) {
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
		}
		
		String roleId = null;
		// Role ids are read only for active accounts; a null is stored as an empty string.
		if(active != 0) {
			roleId = ProtoUtil.getUserRoleIds(user,serviceName);
		}
		
		HashMap<String,Object> map = new HashMap<>(5);
		map.put("SERVICE_ID", serviceId);
		map.put("ZUID", ZUID);
		map.put("ROLE_IDS", roleId == null ? "" : roleId);
		map.put("CREATED_TIME", createdTime);
		map.put("ACCOUNT_STATUS", active);
		UserAccount ua = new UserAccount(map);
		return ua;
	}

	public List<UserAccount> getAccounts(long ZUID) throws IAMException{
		final User user = Util.USERAPI.getUser(ZUID);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		List<UserAccount> accounts = new ArrayList<>();
		// If no service details come back, every service of an active user gets status 1 and
		// created time -1.
		AccountsProto.Account.User.UserServiceDetails[] serviceDetails = RestProtoUtil.getAllUserServiceDetails(null, ZUID);
		HashMap<String,AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		if(serviceDetails != null) {
			usdmap = new HashMap<>(serviceDetails.length);
			for (AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
				// Keyed by app id string so it can be matched against String.valueOf of each
				// service id.
				usdmap.put(usd.getAppId(), usd);
			}
		}
		for (Service service : Util.SERVICEAPI.getAllServices()) {
			AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(service.getServiceId()));
			HashMap<String,Object>accountMap = new HashMap<>(5);
			int active = 1;
			long createdTime = -1;
			if( !(user.isActive() || user.isActiveGroup()) ){
				active = 0;
				createdTime = user.getLastModifiedTime();
			}
			else if(usd != null){
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
			// Unlike getAccount, roles are read for every service even when the account is
			// inactive.
			String roleId = ProtoUtil.getUserRoleIds(user,service.getServiceName());
			accountMap.put("SERVICE_ID", service.getServiceId());
			accountMap.put("ZUID", ZUID);
			accountMap.put("ROLE_IDS", roleId == null ? "" : roleId);
			accountMap.put("CREATED_TIME", createdTime);
			accountMap.put("ACCOUNT_STATUS", active);
			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);
		}
		
		return accounts;
	}
	
	@Override
	public UserEmail getUserEmail(String emailId) throws IAMException {
		return getEmail(emailId);
	}
	
	@Override
	public UserEmail getEmail(String emailId) throws IAMException {
		UserEmail userEmail = null;
		if(emailId != null){
			// The address is lower-cased before lookup. A null address returns null.
			emailId = emailId.toLowerCase();
			User user= IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
			userEmail = user != null ? user.getEmail(emailId) : null;
		}
		return userEmail;
	}
	
	public UserEmail getEmail(long ZUID, String emailId) throws IAMException {
		try{
			if(emailId == null){
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}
			String zuid = String.valueOf(ZUID);
			// An id without '@' is looked up as a screen name.
			if(emailId.indexOf('@') == -1){
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.SCREENNAME.table(), emailId}); 
				AccountsProto.Account.User.ScreenName sn = (AccountsProto.Account.User.ScreenName)RestProtoUtil.GET(uri);
				return ProtoToZliteUtil.toUserEmail(sn,zuid);
			}
			else{
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USER.table(), zuid , Accounts.RESOURCE.USEREMAIL.table(), emailId});
				AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(uri);
				return ProtoToZliteUtil.toUserEmail(ue,zuid);
			}
		}
		catch(Exception ex){
			// IAMException passes through unchanged; anything else is wrapped as Z101.
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public List<Group> getInvitedGroups(long ZUID) throws IAMException {
		try {
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			// Returns null both when no ZAID is found and when there are no matching invitations,
			// never an empty list.
			if(zaid == null){
				return null;
			}
			List<Group> grpList = null;
			Criteria c = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, Long.valueOf(ZUID)).and(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, "0")).and( new Criteria( Accounts.RESOURCE.GROUP.GROUP_TYPE, Integer.valueOf(AccountsConstants.GroupType.IAM.getType()) ) );
			Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString().setCriteria(c).build();
			AccountsProto.Account.Group[] grps;
			// With lazy loading on, groups are fetched without sub-resources.
			if(Util.isEnabledLazyGroupLoading()){
				grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(uri);
			} else{
				grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(ProtoToZliteUtil.toGroupURIWithSubResources(uri));
			}
			if(grps != null && grps.length > 0){
				grpList = new ArrayList<>(grps.length);
				for(AccountsProto.Account.Group grp : grps){
					grpList.add(ProtoToZliteUtil.toGroup(grp));
				}
			}
			return grpList;
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * 
	 * @param ticket Input ticket
	 * @return authenticated user of the input ticket
	 * @throws IAMException
	 */
	@Override
	public User getTicketUser(String ticket) throws IAMException {
		try {
			LOGGER.log(Level.FINE,"ticket : :::: :: received");
			if(!Util.isValid(ticket)){
				return null;
			}
			boolean isTokenPair = AccountsUtil.isTokenPair(ticket);
			// Only token pairs are resolved; any other ticket returns null.
			if (!isTokenPair) {
				return null;
			} 
			LOGGER.log(Level.FINE,"@@@TOKENPAIRVALIDATION");
			// API token pairs must match the API ticket domain and the API token type.
			if(AccountsUtil.isTokenPairAPI(ticket)){
				TokenPairManager.TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket,null,false);
				Criteria c = new Criteria( Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain())
						.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE,Integer.valueOf(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()));
				AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()).getQueryString().setCriteria(c).build().GET();
				if(apiToken != null) {
					return ProtoToZliteUtil.toUser(apiToken.getParent().getZaid(),apiToken.getParent().getZuid());
				}
				return null;
			}
			TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null,false);
			String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
			// Both the ADT digest and the BDT digest must resolve, and at least one base domain
			// token must match, before a user is returned.
			if(digestAdt == null){
				return null;
			}
			String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());
			if(digestBDT == null){
				return null;
			}
			AccountsProto.Account.User.UserAllDomainsToken userADT = (AccountsProto.Account.User.UserAllDomainsToken)(Object)Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt)
					.addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT)).GET();
			if(userADT != null && userADT.getUserBaseDomainTokenCount() > 0){
				return ProtoToZliteUtil.toUser(userADT.getParent().getZaid(),userADT.getParent().getZuid());
			}
			return null;
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * This method will be used for getting user from ISC ticket
	 * 
	 * @param iscTicket ISC ticket 
	 * @param ZUID  ZUID of the user who created the iscTicket
	 * @param scope Scope
	 * @return user from ticket
	 * @throws IAMException
	 */
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope) throws IAMException {
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, true);
	}
	
	/**
	 * This method will be used for getting user from ISC ticket
	 * 
	 * @param iscTicket ISC ticket 
	 * @param ZUID  ZUID of the user who created the iscTicket
	 * @param scope Scope
	 * @param internal if true, the ticket's user must match the given ZUID
	 * @return user from ticket 
	 * @throws IAMException
	 */
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope, boolean internal) throws IAMException {
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, -1,internal);
	}

	
	@Override
	public User getISCTicketUser(String iscTicket,long ZUID1,String scope, int serviceID, boolean internal) throws IAMException {
		
		// ISC tickets are only looked up when the trimmed ticket is exactly 32 characters and a
		// scope is given; anything else returns null without a lookup.
		if(iscTicket != null && iscTicket.trim().length() == 32 && scope != null){
			
			AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = ProtoUtil.getISCTicket(iscTicket, serviceID, scope, internal);
			if(iscTkt != null){
				long zuid = Long.parseLong(iscTkt.getZuid());
				// With internal set, the ticket's user must be ZUID1. With internal false, the
				// ticket's user is returned whatever ZUID1 is.
				if(zuid == ZUID1 || !internal){
					return Util.USERAPI.getUser(zuid);
				}
			}
		}
		return null;
	}

	@Override
	public User getUser(long zuid) throws IAMException{
		// ZUID -1 returns null without a lookup.
		if(zuid == -1){
			return null;
		}
		String zuidStr = String.valueOf(zuid);
		return getUserFromZUID(zuidStr);
	}

}
