package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.VO;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.adventnet.zoho.SendMail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.GroupURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AuditOperation;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.User.OpenId;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONException;

// User API operations for sessions, password policy and history, email addresses, and group lookups.
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

  private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(UserAPIRestProtoImpl.class.getName());

  @SuppressWarnings("unchecked")
  public List<UserSession> getAllSessions(String ZUID) throws IAMException {
    try {
      String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
      if (zaid == null) {
        return null;
      }
      // Only API-type token-pair tokens are read as sub-resources. A session with none gets a null
      // API token.
      UserAllDomainsToken[] uADTs = (UserAllDomainsToken[]) Accounts.getUserAllDomainsTokenURI(zaid, ZUID).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())).GETS();
      if (uADTs == null || uADTs.length <= 0) {
    	  return null;
      }
      List<UserSession> usList = new ArrayList<UserSession>(uADTs.length);
      for (UserAllDomainsToken uADT : uADTs) {
        String apiToken = null;
        if (uADT.getTokenPairAuthTokenCount() > 0) {
        	// When several API tokens exist, only the first is attached to the session.
        	apiToken = uADT.getTokenPairAuthTokenList().get(0).getAuthToken();
        }
		usList.add(ProtoToZliteUtil.toUserSession(uADT, apiToken));
      }
      return usList;
    } catch (Exception ex) {
      if (ex instanceof IAMException) throw ((IAMException) ex);
      else throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
    }
  }

  @Override
  public boolean closeAllSessions(long ZUID) throws IAMException {
    User user = Util.USERAPI.getUserFromZUID(String.valueOf(ZUID));
    // Any one of these roles is passed to the role check as allowing the signout.
    String[] roles = new String[] {"IAMAdmininistrator", "IAMOperator", "SupportAdmin", "IAMSupportAdmin"};
    // The role check runs only when a current user is set. Calls with no current user skip it.
    if (IAMUtil.getCurrentUser() != null && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, roles)) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
    return RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(user.getZaid(), ZUID).addAttribute("signout_type".toString(), AuditOperation.RTO.dbValue()));
  }
  
  @Override
  public boolean closeOtherSessions(long ZUID, String ticket) throws IAMException {
	if (IAMUtil.isValid(ticket)) {
      User user = Util.USERAPI.getUser(ZUID);
      if (IAMUtil.getCurrentUser() != null && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), user, true, true, null)) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      }
      if (AccountsUtil.isTokenPair(ticket)) {
        TokenPairAuthHeader header = null;
        String digestAdt = null;
        if (AccountsUtil.isTokenPairAPI(ticket)) {
          // For an API token pair, the session to keep is the parent all-domains token of the API
          // token, looked up by its auth token.
          header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, null, false);
          UserAllDomainsToken.TokenPairAuthToken apiToken = (UserAllDomainsToken.TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()));
          if (apiToken != null) {
            digestAdt = apiToken.getParent().getToken();
          }
        } else {
          header = TokenPairAuthHeader.getInstance(ticket, null, false);
          digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
        }
        if (digestAdt != null) {
          // Every token of the user is deleted except the one whose value equals digestAdt, so the
          // session behind the ticket stays signed in.
          Accounts.UserAllDomainsTokenURI uadturi = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERALLDOMAINSTOKEN.TOKEN, Comparator.NOT_EQUALS, digestAdt)).build();
          uadturi.addAttribute("signout_type".toString(), AuditOperation.RTO.dbValue());
          // Temporary session tokens are cleared before the delete, so they are gone even if the
          // delete returns false.
          CSPersistenceAPIImpl.clearUserTempSessionTokens(user);
          return RestProtoUtil.DELETE(uadturi);
        }
      }
	}
    return false;
  }
  
  @Override
  public boolean isPasswordPolicyMatches(long ZUID, String password) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if(user == null) {
    	throw new IAMException(IAMException.IAMErrorCode.U101);
    }
    List<UserEmail> emails = user.getEmails();
	if (emails != null) {
      for (UserEmail userEmail : emails) {
        // A password equal to any of the user's email addresses is rejected before any length or
        // policy check.
        if (userEmail != null && userEmail.getEmailId().equals(password)) {
          throw new IAMException(IAMException.IAMErrorCode.PP104);
        }
      }
    }
    // Org users are checked against the org policy. For other users only the length is checked,
    // and only when the config flag is "true". Otherwise any password passes.
    if (user.isOrgUser()) {
      return CSPersistenceAPIImpl.isPasswordPolicyMatches(user.getZUID() + "", password);
    } else if ("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
      int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
      int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
      if (!Util.isValid(password)) {
        throw new IAMException(IAMException.IAMErrorCode.U110);
      }
      if (password.length() < userPasswordMinLen) {
        throw new IAMException(IAMException.IAMErrorCode.PP101, "Password length should not be less than " + userPasswordMinLen + " character");
      }
      if (password.length() > userPasswordMaxLen) {
        throw new IAMException(IAMException.IAMErrorCode.PP106, "Password length should not be greater than " + userPasswordMaxLen + " character");
      }
    }
    return true;
  }
  
  @SuppressWarnings("unchecked")
  public Properties getPasswordHistory(long ZUID, int total) throws IAMException {
    String zidStr=String.valueOf(ZUID);
    String zaid = RestProtoUtil.getZAIDFromZUID(zidStr);
    if (zaid == null) {
      return null;
    }
    Accounts.PasswordHistoryURI phuri = Accounts.getPasswordHistoryURI(zaid, zidStr);
    // Newest entries come first and at most total rows are read. The modified time then becomes
    // the Properties key.
    phuri.setQueryString(phuri.getQueryString().setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false).setLimit(0, total));
    PasswordHistory[] phs = (PasswordHistory[]) RestProtoUtil.GETS(phuri);
    if (phs == null) {
      return null;
    }
    Properties passwordProps = new Properties();
    for (PasswordHistory ph : phs) {
      passwordProps.put(ph.getModifiedTime(), ProtoConverterUtil.getUserPassInfo(ph.getPassword(), ph.getSalt(), null, null));
    }
    return passwordProps;
  }
  
  @Override
  public int getRemainingDaysOfPasswordExpiry(long ZUID) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if(user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    } else if(!user.isOrgUser()) {
      // -1 means no expiry applies: the user is not an org user, has no recorded password set
      // time, or has no policy.
      return -1;
    }
    long passwordSetTime = RestProtoUtil.getUserPasswordSetTime(ZUID);
    if (passwordSetTime == -1) {
      return -1;
    }
    ArrayList<AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(user.getZoid(), String.valueOf(ZUID));
    if (pps == null || pps.size() == 0) {
      return -1;
    }
    // Only the first policy in the returned order decides the expiry.
    AuthDomain.PasswordPolicy pp = pps.get(0);
    try {
      return AuthUtil.getRemainingDaysOfPasswordExpiry(passwordSetTime, pp.getPassExpiry());
    } catch (ResourceException e) {
      com.zoho.accounts.internal.util.Util.throwIAMException(e);
    }
    // Reached only if throwIAMException returns without throwing.
    return -1;
  }
  
  @Override
  public boolean addPasswordHistory(long ZUID, String passInfo) throws IAMException {
    User user = Util.USERAPI.getUser(ZUID);
    if (user == null || user.getZOID() == -1) {
      return false;
    }
    PasswordPolicy policy = getPasswordPolicy(user.getZUID() + "");
    if (policy == null || policy.getNumberOfPasswordsToRember() <= 0) {
      return false;
    }
    Properties props = getPasswordHistory(ZUID, policy.getNumberOfPasswordsToRember());
    // lowestTime ends up as the oldest modified time among the remembered entries. If the history
    // returned no keys, it stays equal to currentTime.
    long currentTime = System.currentTimeMillis(), lowestTime = currentTime;
    if (props != null) {
      Enumeration e = props.keys();
      while (e.hasMoreElements()) {
        long key = VO.getLong(e.nextElement());
        if (key < lowestTime) {
          lowestTime = key;
        }
      }
    }
    // The new password overwrites the oldest entry, keyed by that entry's time, so the history is
    // rotated in place.
    if (lowestTime != currentTime) {
      // passInfo must hold the password and the salt separated by '|'. For "h|s", the password is
      // "h" and the salt is "s".
      PasswordHistory ph = PasswordHistory.newBuilder().setPassword(passInfo.split("\\|")[0]).setSalt(passInfo.split("\\|")[1]).build();
      RestProtoUtil.PUT(Accounts.getPasswordHistoryURI(user.getZaid(), ZUID, lowestTime), ph);
    }
    return true;
  }

  @Override
  public List<User> getUsers(Long[] zuids) throws IAMException {
    if (!IAMUtil.isValidArray(zuids)) {
      return null;
    }
    // More than 1000 ids are still processed. The call is only logged for threshold stats.
    if (zuids.length > 1000) {
      String message = "@@@@@@---Threshold Limit Stats: "+InvokerUtil.getRequestServiceName()+ " Service threshold limit - " +zuids.length+ "in getUsersByZuid method ---@@@@@";
      LOGGER.log(Level.INFO, message);
    }
    // Duplicate ids collapse into one lookup. The result follows map order, not the order of the
    // input.
    HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(zuids).map(String::valueOf).collect(Collectors.toSet());
    Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
    // Returns null rather than an empty list when no user is found.
    return IAMUtil.isValidMap(users)?new ArrayList<User>(users.values()):null;
  }
  
  @Override
  public List<LoginRecord> getLoginHistory(long zuid, int month, int start, int limit) throws IAMException {
    return Util.auditAPI.getUserLoginHistory(zuid, month, start, limit);
  }

  @Override
  public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress) throws IAMException {
    return sendResetPasswordEmail(fromAddress, toAddress, subject, message, language, ipAddress, Util.getIAMURL());
  }

  @Override
  public boolean sendResetPasswordEmail(String fromAddress, String toAddress, String subject, String message, String language, String ipAddress, String serviceURL) throws IAMException {
    if (!IAMUtil.isIP(ipAddress)) {
      throw new IAMException(IAMException.IAMErrorCode.IP101);
    }
    if (!IAMUtil.isValidEmailId(toAddress)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    User user = Util.USERAPI.getUser(toAddress);
    if (user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U102);
    }
    if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    if (!user.isActive()) {
      throw new IAMException(IAMException.IAMErrorCode.U120);
    }
    // An invalid or missing sender falls back to the admin address. A missing language falls back
    // to the user's own language.
    fromAddress = IAMUtil.isValidEmailId(fromAddress) ? fromAddress : Util.getAdminEmailId(); 
    try {
      language = IAMUtil.isValid(language) ? language : user.getLanguage();
      language = Util.getSupportedLanguageCode(language);
      String url = Util.getResetPassordLink(user, Util.getPasswordDigestExpiryHours(), serviceURL, toAddress);
      // The placeholders are filled in the text supplied by the caller. Any failure here or in
      // sending surfaces as Z101.
      message = message.replace("$FULL_NAME", user.getFullName()).replace("$URL", url).replace("$LOGIN_NAME", user.getLoginName()).replace("$IP", ipAddress);
      SendMail.DO(fromAddress, toAddress, subject, message, language);
      LOGGER.log(Level.FINE, "Reset password mail sent to {0}", new Object[] {toAddress});
      return true;
    } catch (ResourceException re) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, re);
    } catch (JSONException je) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, je);
    } catch (Exception e) {
      throw new IAMException(IAMException.IAMErrorCode.Z101, e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<UserEmail> getPrimaryEmails(Long[] ZUIDs) throws IAMException {

    List<UserEmail> userList;
    if (IAMUtil.isValidArray(ZUIDs)) {
      HashSet<String> uniqueZuids = (HashSet<String>) Arrays.stream(ZUIDs).map(String::valueOf).collect(Collectors.toSet());
      Map<String, User> users = Util.bulkUserAPI.getUsers(uniqueZuids);
      if (IAMUtil.isValidMap(users)) {
        userList = new ArrayList<>(users.size());
        for (User user : users.values()) {
          if (user.getEmails() != null) {
            for (UserEmail userEmail : user.getEmails()) {
              // At most one primary address is taken per user. Users without one add nothing.
              if (userEmail.isPrimary()) {
                userList.add(userEmail);
                break;
              }
            }
          }
        }
      } else {
        return null;
      }
      // An empty result is reported as null.
      return userList.isEmpty() ? null : userList;
    } else {
      return null;
    }
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<String> getOpenIDEmailList(long ZUID, int idp) throws IAMException {
    String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    if (zaid == null) {
      return null;
    }
    OpenId[] ops = (OpenId[]) RestProtoUtil.GETS(Accounts.getOpenIdURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, idp)).build());
    if (ops == null) {
      return null;
    }
    List<String> openIDEmailIds = new ArrayList<String>();
    for (OpenId o : ops) {
      openIDEmailIds.add(o.getEmailId());
    }
    return openIDEmailIds;
  }
  
  @Override
  public String getOpenIDEmail(long ZUID, int idp) throws IAMException {
	// Goes through Util.USERAPI, not this instance, and returns only the first address, or null
	// when there is none.
	List<String> openIDEmailIds = Util.USERAPI.getOpenIDEmailList(ZUID, idp);
	if (openIDEmailIds != null && openIDEmailIds.size() > 0) {
	  return openIDEmailIds.get(0);
	}
	return null;
  }
  
  private boolean checkEmailPolicy(User user, boolean primary) throws IAMException {
	if (user == null) {
      throw new IAMException(IAMException.IAMErrorCode.U101);
    } else if (user.isClosed()) {
      throw new IAMException(IAMException.IAMErrorCode.U127);
    }
    User currentUser = IAMUtil.getCurrentUser();
    // Org users need a current user whose org policy allows the change. Primary and secondary
    // changes are checked against different policies.
    if (user.isOrgUser()) {
      if (currentUser == null) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      } else if((primary && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) ) {
        throw new IAMException(IAMException.IAMErrorCode.U114);
      } else if (!primary && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.ADD_SECONDARY_EMAIL.getName())) {
          throw new IAMException(IAMException.IAMErrorCode.U115);
      } else if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && !CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
        throw new IAMException(IAMException.IAMErrorCode.ACL01);
      }
    } else if (CSPersistenceAPIImpl.isNeededAPIAccessUserRoleValidation() && (currentUser == null || currentUser.getZUID() != user.getZUID())) {
      throw new IAMException(IAMException.IAMErrorCode.ACL01);
    }
    
    if (!user.isConfirmed()) {
      // An unconfirmed user can never add a secondary email. A primary one is allowed, with a
      // warning, unless the config blocks it.
      if(!primary || AccountsConfiguration.BLOCK_ADD_EMAIL_FOR_UNCONFIRMED_USER.toBooleanValue()) {
        throw new IAMException(IAMException.IAMErrorCode.U121);
      }
      LOGGER.log(Level.WARNING, "Primary email addition for unconfirmed user : {0} trigerred by user : {1}", new Object[] {user.getZuid(), currentUser != null ? currentUser.getZuid() : null});
    }
    return true;
  }

  @Override
  public List<Long> getUserGroupIds(long ZUID) throws IAMException 
  {
	return getUserGroupIds(String.valueOf(ZUID));
  }
  
  public List<Long> getUserGroupIds(String ZUID) throws IAMException 
  {
	long zuid=IAMUtil.getLong(ZUID);
    List<Long> groupList = Util.USERAPI.getOrgGroupIds(zuid);
    List<Long> personalGroupList = Util.USERAPI.getPersonalGroupIds(zuid);
    if(groupList == null)
    {
      return personalGroupList;
    }     
    if(personalGroupList != null)
    {
        // Personal group ids are appended to the org list. If the org lookup returned null, the
        // personal list alone is returned, and it may also be null.
        groupList.addAll(personalGroupList);
    }
    return groupList;
  }
  
  @Override
  public List<Long> getOrgGroupIds(long ZUID) throws IAMException 
  {
	String zaid=RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
    if(zaid == null)
    {
      return null;
    }
    GroupURI uri = Accounts.getGroupURI(zaid);
    // Matches groups the user belongs to whose type is IAM or DEPARTMENT. The OR applies only to
    // the two group types.
    uri.setQueryString(uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, ZUID)
                                    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType())
                                        .or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()))));
    return getZGIDs(uri);  
  }
  
  @Override
  public List<Long> getPersonalGroupIds(long ZUID) throws IAMException 
  {
	// Personal groups live in a shared group space, not under the user's own account.
	GroupURI uri=Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
    Criteria criteria = new Criteria(RESOURCE.GROUPMEMBER.ZUID, ZUID).and(RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType());
    uri = uri.getQueryString().setCriteria(criteria).build();
    return getZGIDs(uri);
  }
  
  private List<Long> getZGIDs(GroupURI uri) throws IAMException{
	Group[] grps = (Group[]) RestProtoUtil.getAllMessages(uri.addSubResource(RESOURCE.PARENTGROUP.table()));
    if (grps != null && grps.length > 0)
    {
      // A set is used so that a group reached both directly and as an ancestor is listed once.
      Set<Long> groupIDS = new HashSet<Long>();
      for(Group g : grps)
      {
        groupIDS.add(g.getZgid());
        // Ancestors are fetched only for groups that report at least one parent group.
        if (g.getParentGroupCount() > 0)
        {
          List<Long> parent_groups = Util.GROUPAPI.getAllParentGroupIDs(g.getZgid());
          if (parent_groups != null && (!parent_groups.isEmpty()))
          {
            groupIDS.addAll(parent_groups);
          }
        }        
      }
      // Returns null rather than an empty list when no group is found.
      return (!groupIDS.isEmpty())?new ArrayList(groupIDS):null;
    }
    return null;
  }
  
}
