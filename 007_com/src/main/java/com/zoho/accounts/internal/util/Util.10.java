package com.zoho.accounts.internal.util;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSuspiciousValidation;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class Util {
	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());



    public static String getOrgContactEmailId(User user) throws IAMException {
        // Users who are not org users have no org contact email, so null is returned.
        if(user.isOrgUser()) {
            return getOrgContactEmailId(user.getZoid());
        }
        return null;
    }

    public static String getOrgContactEmailId(String zoid) throws IAMException {
        return DataHandler.getInstance().getOrgContactSupportEmail(com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(zoid)));
    }

    public static boolean isOrgSuperAdminOrServiceAdmin(User user) throws IAMException {
        if(user.isOrgSuperAdmin()) {
            return true;
        }
        List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(user.getZUID());
        if(serviceOrgs != null) {
            for(ServiceOrg sorg : serviceOrgs) {
                ServiceOrgMember member = com.adventnet.iam.internal.Util.serviceOrgAPI.getMember(sorg.getOrgType(), sorg.getZSOID(), user.getZUID());
                // Returns true at the first service org where the user is an admin.
                if(member.isAdmin()) {
                    return true;
                }
            }
        }
        return false;
    }
	private static Criteria tempSessionTokenCriteria = null;

	public static void clearTempSessionTokenCriteria() {
		tempSessionTokenCriteria = null;
	}

	public static Criteria getTempSessionTokenCriteria() {
		// Built once and then cached. Call clearTempSessionTokenCriteria to rebuild it after
		// user.temp.session.tokenlist changes.
		if(tempSessionTokenCriteria == null) {
			synchronized (Util.class) {
				boolean initNeeded = tempSessionTokenCriteria == null ;
				if(initNeeded) {
					Criteria criteria = new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true);
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.mfaauth.name()));
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.passexp.name()));
					criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.pa.name()));
					List<String> tempSessionTokenName = AccountsConfiguration.<List<String>>getConfigurationTyped("user.temp.session.tokenlist",new ArrayList<String>());
					if (tempSessionTokenName.size() > 0) {
						for (String tokenName : tempSessionTokenName) {
							AccountsConstants.TokenType tokenType = AccountsConstants.TokenType.getTokenType(tokenName);
							// Configured names that resolve to none are skipped and do not widen
							// the criteria.
							if(tokenType != AccountsConstants.TokenType.none) {
								criteria.or(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, tokenType.name()));
							}
						}
					}
					tempSessionTokenCriteria = criteria;
				}
			}
		}
		return tempSessionTokenCriteria;
	}
	
	public static String getReverseSigninTokenForZuid(String zuid) throws Exception {
		long currentTime = System.currentTimeMillis();
		// The token is the same for every call inside one expiry window and changes at the window
		// boundary. With a 300000 ms window, 1000450000 becomes 1000200000, and it stays so until
		// 1000500000.
		currentTime = currentTime - (currentTime % AccountsConfiguration.REVERSE_SIGNIN_TOKEN_EXPIRY_MILLIS.toLongValue());//truncate to the start of the current expiry window
		return CodecUtil.getTruncatedSHA512Hash(zuid, 32, currentTime+"", zuid);
	}
	
	public static String getBaseDomain(String domain) {
		try {
			return IAMUtil.getWildCardDomain(domain);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "!!!Exception while seperating base domain from a domain name",e);
			return null;			
		}
	}
	
	public static byte[] getXssFilteredPureContent(String inputHtml, String filterName) throws IAMException {
		if(inputHtml != null) {
			SecurityFilterProperties fp=SecurityFilterProperties.getInstance(SecurityUtil.getCurrentWebApp());
			XSSUtil xssUtil = null;
			// Returns null when the input is null or no XSS filter with this name is configured.
			// The output is UTF-8 bytes.
			if(fp != null && (xssUtil = fp.getXSSUtil(filterName)) != null) {
				return xssUtil.filterXSS(inputHtml).getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	public static String getMdmEAREncLabel() {
		return AccountsInternalConst.AccountsEARLabel.MDM_ENC_SECRET_LABEL.getLabel();
	}
	
	public static String getUserConfirmedEmails(User user) {
		ArrayList<UserEmail> userEmailList = user.getConfirmedEmailIds();
		if(IAMUtil.isValidCollection(userEmailList)) {
	        StringBuilder userEmails = new StringBuilder();
	        for(UserEmail userEmail : userEmailList) {
	            if(userEmails.length() > 0) {
	                userEmails.append(',');
	            }
	            userEmails.append(userEmail.getEmailId());
	        }
	        // Returns a comma-separated list, or null when the user has no confirmed emails.
	        return userEmails.length() > 0 ? userEmails.toString() : null;
	    }
        return null;
	}
	
	public static boolean isIPLocationMismatch(User user, String signinIpAddress, JSONObject signInpInfo, String requestIpAddress) throws IAMException {
	    // Location is compared only when both IPs are valid and differ, sign-in info is present
	    // and IP-location logout is enabled for the user.
	    if(isValid(signinIpAddress) && isValid(requestIpAddress) &&
                signInpInfo != null && signInpInfo.length() > 0 &&
                !signinIpAddress.equals(requestIpAddress) &&
                IAMSuspiciousValidation.SuspiciousAttributes.IP_LOCATION.isLogoutEnabled(user)) {
	        List<String> locationFields = AccountsConfiguration.ALLOWED_IP_LOCATION_FIELDS.getPartitionedValueAsList();
	        if(locationFields != null && !locationFields.isEmpty()) {
                IPInfo requestIPInfo = IPInfo.getIPInfoWithoutException(requestIpAddress);
                // If the lookup of the request IP fails, this is not treated as a mismatch.
                if(requestIPInfo != null) {
                    boolean match = true;
                    // Returns true at the first configured field that differs. Unknown field names
                    // leave the result unchanged.
                    for(String field : locationFields) {
                        // optString gives "" for a missing field, so a missing field counts as a
                        // mismatch unless the lookup value is also empty.
                        String fieldValue = signInpInfo.optString(field);
                        switch (field) {
                            case "country":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getCountryCode());
                                break;
                            case "state":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getRegion());
                                break;
                            case "city":
                                match = fieldValue.equalsIgnoreCase(requestIPInfo.getCity());
                                break;
                            default:
                                break;
                        }
                        if(!match) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean populateGeoLocationBasedOnAuthMode(AccountsConstants.AuthMode authMode, String zaid) {
	    // True for every auth mode except ALL_OTHER. ALL_OTHER is enabled only for the configured
	    // ZAIDs.
	    return AccountsConstants.AuthMode.ALL_OTHER != authMode || AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false);
    }
	
	public static void validateMYCInputs(int orgType , String[] zids , KYCContact.MYCDataRole role) throws IAMException {
	    if(zids==null || zids.length==0) {
			LOGGER.log(Level.WARNING,"Invalid ZIDS has passed ZIDS:{0}",zids);
			throw new IAMException(IAMException.IAMErrorCode.Z233,"ZID list should not be null or empty");
		}
		else if(role==null) {
			LOGGER.log(Level.WARNING,"Invalid MYC Data role has passed :{0}",role);
			throw new IAMException(IAMException.IAMErrorCode.Z233,"Invalid MYC ROLE passed ROLE");
		}
		else if(orgType==-1) {
			LOGGER.log(Level.WARNING,"Invalid OrgType has passed : {0}",orgType);
			throw new IAMException(IAMException.IAMErrorCode.SORG101);
		}
		else if(zids.length>200) {
			LOGGER.log(Level.WARNING,"Exceeded the Threshold limit passed the size : {0} ",zids.length);
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
	}	
	
	private static Set<String> reservedUsernames = new HashSet<>(0);
	
	public static boolean isReservedUsername(String username) throws IAMException {
		if(!IAMUtil.isValid(username)) {
			throw new IAMException(IAMException.IAMErrorCode.U103); //No I18N
		}
		// An empty set means not loaded yet. If the file is empty or unreadable, every call tries
		// to load it again.
		if(reservedUsernames.size()==0) { 
			loadReservedUsernames();
		}
		return reservedUsernames.contains(username);
	}
		
	private static void loadReservedUsernames() {
		if(reservedUsernames.size()==0) {
			// This locks the set object that exists before loading, not the one assigned
			// afterwards.
			synchronized(reservedUsernames) {
				if(reservedUsernames.size()==0) {
					String reservedUsernamesFileDir = Main.getConfPath()+"/Accounts/reserved-usernames.txt";
					try {
					String reservedUsernamesString = loadAsString(reservedUsernamesFileDir);
					if(reservedUsernamesString!=null) {
						String[] reservedUsernamesArray = reservedUsernamesString.split("\n");
						Set<String> tempReservedUsernames = new HashSet<String>(reservedUsernamesArray.length+1,1);//load factor 1 so the set is sized to hold every entry
						for(String username : reservedUsernamesArray) {
							if(!username.isEmpty()) {
								// Entries are stored lowercased, so only a lowercase username
								// passed to isReservedUsername can match.
								tempReservedUsernames.add(username.toLowerCase());
							}
						}
						// The whole set is replaced at once, so readers never see a partly filled
						// set.
						reservedUsernames = tempReservedUsernames;
					}
					}catch(Exception e) {
						LOGGER.log(Level.SEVERE, "@@@Exception while reading reserved Usernames from the dir : {0}",reservedUsernamesFileDir);
						LOGGER.log(Level.WARNING, "@@@Exception while reading reserved Username ",e);
					}
				}
			}
		}
	}
	
	private static String linkedAccountsUrl = null;
	
	public static String getLinkedAccountsUrl(HttpServletRequest request) {
		// The server URL from the first request is cached and reused for every later request.
		if(linkedAccountsUrl==null) { 
			initLinkedAccountsUrl(request);
		}
		return linkedAccountsUrl;
	}
	
	private static synchronized void initLinkedAccountsUrl(HttpServletRequest request) {
		if(linkedAccountsUrl==null) {
			StringBuilder homeUrl = new StringBuilder(com.adventnet.iam.internal.Util.getServerUrl(request));
			homeUrl.append(com.adventnet.iam.internal.Util.AccountsUIURLs.LINKED_ACCOUNTS.getURI());
			linkedAccountsUrl = homeUrl.toString();
		}
	}
	public static void notifyEmailChangeToCRMPush(HandlerInfo handlerInfo) {
		try {
			Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(),		handlerInfo.getRow());
			AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(userRow);
	        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
			// Client accounts and changes to resources other than USEREMAIL are never pushed.
			if(AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
				return;
			}
			if(!Accounts.RESOURCE.USEREMAIL.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
				return;
			}	
			if(handlerInfo.getOperationType()==Transferer.Method.PUT){
				AccountsProto.Account.User.UserEmail email = (AccountsProto.Account.User.UserEmail)handlerInfo.getOldMessage();
				if(IAMUtil.isValid(email)&&email.getIsPrimary()) {
					// the email was already primary, so there is no change to push
					return ;
				}
			}
			Row userEmailRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USEREMAIL.sqlname(),handlerInfo.getRow());
			AccountsDataObject.IAMUserEmail userEmail = new AccountsDataObject.IAMUserEmail(userEmailRow);
			
			if(!IAMUtil.isValid(iamUser) || !IAMUtil.isValid(userEmail)) {
				return;
			}
				User user= com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(iamUser.getZuid());
			if(IAMUtil.isValid(user)) {	

				String billingcountry= user.getUserProperty("user_country");
				// The status sent reflects whether the user is confirmed, not the email row.
				String status = user.isConfirmed()? "Confirmed": "Unconfirmed";
				HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.UPDATE_PRIMARY_EMAIL_CRM_SYNC, userEmail.getEmailId(),user.getEmailIds(), null, user.getCountry(), billingcountry, status);
			}
		}catch (Exception e) {
	        LOGGER.log(Level.WARNING, "Exception when pushing primary email change to CRM",e);
		}
		
	}

    public static String getLogoutURL(HttpServletRequest request, String serviceName, String serviceUrl) throws IAMException {
        return new StringBuilder(DataHandler.getInstance().getServerURL(request)).append(IAMUtil.getLogoutURIWithParams(serviceName, serviceUrl)).toString();
    }
    
    public static String getTMTCookieName() {
    	HttpServletRequest request = IAMUtil.getCurrentRequest();
    	// The secure cookie name is used only when the current request already carries that
    	// cookie.
    	if(request != null && IAMUtil.isValid(IAMUtil.getCookie(request, "__Secure-iamtmt"))) {
    		return "__Secure-iamtmt";
    	}
    	return "_iamtmt";
    }
    
    /**
     * Matches expressions like ${1+2} or #{ 3 * 4 % 5 } that use only integer literals and + - * /
     * %, with no parentheses.
     */
    public static final Pattern ARITHMETIC_EXPRESSIONS_PATTERN = Pattern.compile("[\\$#]\\{\\s*\\d+(\\s*[\\+\\-\\*\\/\\%]\\s*\\d+)*\\s*\\}"); //No I18N
    
    public static String replaceArithmeticExpressions(String templateContent, String replaceValue) {
    	if(IAMUtil.isValid(templateContent)) {
    		Matcher matcher = ARITHMETIC_EXPRESSIONS_PATTERN.matcher(templateContent);
    		if(matcher.find()) {
    			LOGGER.log(Level.INFO, "ARITHMETIC EXPRESSIONS FOUND : {0}", templateContent);	
    			// Matches are logged every time, but they are replaced only when the flag is on.
    			// Otherwise the content is returned unchanged.
    			if(AccountsConfiguration.<Boolean>getConfigurationTyped("enable.replace.arithmetic.expressions", false)) {
	    			return matcher.replaceAll(replaceValue);	    				
    			}
    		}
    	}
    	return templateContent;
    }
    
    public static void validateArithmeticExpressions(String templateContent) throws IAMException {
    	if(IAMUtil.isValid(templateContent)) {
    		Matcher matcher = ARITHMETIC_EXPRESSIONS_PATTERN.matcher(templateContent);
    		if(matcher.find()) {
    			LOGGER.log(Level.INFO, "ARITHMETIC EXPRESSIONS FOUND : {0}", templateContent);    	
    			// Rejects the template only when replacement is enabled. When it is disabled,
    			// matches are only logged.
    			if(AccountsConfiguration.<Boolean>getConfigurationTyped("enable.replace.arithmetic.expressions", false)) {
    				throw new IAMException(IAMException.IAMErrorCode.TPL013);
    			}
    		}
    	}
    }
    
    
    public static String replaceArithmeticExpressions(String templateContent) {
    	return replaceArithmeticExpressions(templateContent, "");
    }
    
    public static int updateTimeZoneForOrg(String zoid, String timeZone) throws IAMException {
		// Only users with USER_STATUS 1 or 0 whose timezone differs from the target are selected.
		Criteria criteria = new Criteria(Accounts.RESOURCE.USER.TIMEZONE, Criteria.Comparator.NOT_EQUALS, timeZone)
				.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1).or(Accounts.RESOURCE.USER.USER_STATUS, 0));

		Accounts.UserURI userURI = Accounts.getUserURI(zoid).getQueryString().setCriteria(criteria).build();

		AccountsProto.Account.User updateUser = AccountsProto.Account.User.newBuilder().setTimezone(timeZone).build();

		int count = 0;
		Accounts.UserURI updateUserURI = null;
		List<String> zuids = new ArrayList<>();

		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.GETS(userURI);
		// This loop ends only because updated users no longer match the TIMEZONE not-equal
		// criteria, so each GETS returns only users still to change.
		while (users != null && users.length > 0) {
			for (AccountsProto.Account.User u : users) {
				zuids.add(u.getZuid());
			}
			// The original criteria is ANDed in again so a user changed between the GETS and this
			// PUT is not updated.
			updateUserURI = (Accounts.UserURI) Accounts.getUserURI(zoid).addAttribute("profile_data_sync_disable", "true")
					.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuids.toArray())
							.and(criteria))
					.build();

			RestProtoUtil.PUT(updateUserURI, updateUser);

			// The count is summed per batch, so the result is the total number of users updated
			// across all rounds.
			count += updateUserURI.getUpdatedMessages(false).size();
			zuids.clear();
			users = (AccountsProto.Account.User[]) RestProtoUtil.GETS(userURI);
		}
		return count;
	}

}
