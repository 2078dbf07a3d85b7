/*
 * Scores a candidate password against a domain password policy, or against configured defaults
 * when no policy is given, and records an error code for each rule it breaks. The constructor runs
 * validatePassword at once, which walks the Validator constants in declaration order; each returns
 * its share of 100 on a pass, or adds a code through setErrorCode and returns zero. A zero from
 * any HIGH check stops the walk and forces the strength to zero. Callers then read the strength
 * and codes, turning codes into messages or status codes. A lazily loaded word map shared by all
 * instances backs the dictionary check.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.CodecUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PasswordValidator {
	String password;
	/**
	 * Shared by every instance and keyed by the words read from the file; values are null and only
	 * key presence counts. It stays null until the first enabled dictionary check, and becomes
	 * null again after clearDictionaryWords.
	 */
	private static HashMap<String,Object> dictionary =null ;
	/**
	 * Running sum of the shares added by validatePassword, kept as a float so the fractional
	 * shares add up before getPasswordStrength rounds them.
	 */
	private  float passwordStrength=0;
	/**
	 * Null means only configured defaults apply; a non-null policy is combined with the defaults,
	 * usually by taking the stricter value.
	 */
	private AuthDomain.PasswordPolicy passwordPolicy = null;
	/**
	 * Read from configuration in the constructor. Longer passwords drop the configured numeric and
	 * special minimums and loosen the default sequence and repeat checks, while the configured
	 * mixed-case rule applies only below this length.
	 */
	public int minLengthToIgnoreChecks = -1 ;
    /**
     * Context for the checks, read through the keys user, signup_email, user_name, skip_history,
     * skip_current_password_history and skip_minimum_password_age; when it is null the user-based
     * checks pass.
     */
    private Map<String, Object> data = new HashMap<>();
	/**
	 * Filled in check order. A failing HIGH check stops the walk, so the list holds at most one
	 * HIGH code and never a code from a later check.
	 */
	List<IAMException.IAMErrorCode> errorCodes = new ArrayList<>();
	private static final Logger LOGGER= Logger.getLogger(PasswordValidator.class.getName());
	/**
	 * @return the error codes
	 */
	public List<IAMErrorCode> getErrorCodes() {
		return errorCodes;
	}

	public int getPasswordStrength() {
		// Rounds the accumulated shares: with all eleven checks passing the float sum is about
		// 100, and one failed MEDIUM check leaves about 100 - 8.64 = 91.36, returned as 91.
		return Math.round(passwordStrength);
	}


	/**
	 * Called by the Validator constants to record a failure; the list does not filter duplicates.
	 */
	public void setErrorCode(IAMException.IAMErrorCode errorCode) {
		this.errorCodes.add(errorCode);
	}
	public PasswordValidator(String password, Map<String, Object> data) {
	    // Delegates with a null policy, so only configured defaults apply.
	    this(password, null, data);
	}
	/**
	 * Gives Password strength by checking password
	 * check against AuthDomain.passwordPolicy
	 * @param password password whose strength to get
	 * @param passwordPolicy policy to verify password against
	 */
	public PasswordValidator(String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
		this.password = password;
		this.passwordPolicy = passwordPolicy;
		this.data = data;
		// Must be set before validatePassword runs, since several checks read it through the
		// validator argument.
		this.minLengthToIgnoreChecks = AccountsConfiguration.MINIMUM_PASSWORD_LENGTH_TO_IGNORE_CHECKS.toIntValue();
		// All checks run here, so the object is fully scored once constructed; later field changes
		// do not re-score it.
		validatePassword();
	}
	
	public boolean isPasswordWeak() {
		// The threshold is read on each call, default 50: a strength of 49 is weak and 50 is not.
		// Any HIGH failure gives 0, which is weak for any positive threshold.
		return getPasswordStrength() < IAMUtil.getInt(AccountsConfiguration.getConfiguration("password.strength.threshold", "50"));
	}
	/**
	 * Raw weights per tier; they matter only relative to the total over all Validator constants,
	 * see getCalculatedWeight.
	 */
	public enum Weightage {
		HIGH(9),
		MEDIUM(7),
		LOW(5);

		private final int weight;

		private Weightage(final int weight) {
			this.weight = weight;
		}

		public int getWeight() {
			return weight;
		}
	}
	/**
	 * Synchronized, with a second null test, so concurrent first calls read the file only once. It
	 * builds into a local map and assigns the field only after reading finishes; on any exception
	 * the field stays null, the dictionary check passes, and the next check tries again.
	 */
	private synchronized static void initDictionary() {
		if(dictionary==null) {
			BufferedReader br = null;
			try {
				int minDictionaryLength = (int)AccountsConfiguration.getConfigurationTyped("dictionary.word.check.length", 4);
				// The word file sits under the path returned by Main.getIAMPath, one entry per
				// line.
				br = new BufferedReader(new FileReader(Main.getIAMPath() + "/dictionary/dictionarywords.txt"));
				HashMap<String,Object> dic =new HashMap<>();
				String line = br.readLine();
				while (line != null) {     
					if(line.trim().length()<minDictionaryLength) {
						dic.put(line, null);
					}
					line = br.readLine();
				}
				dictionary =dic;
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING,"@@@PasswordValidator Exception while parsing dictionary",e);
			}
			finally {
				if(br!=null) {
					try {
						br.close();
					}catch(Exception e) {
						LOGGER.log(Level.FINE,"@@@PasswordValidator Exception occured while closing file",e);
					}
				}
			}

		}
	}

	public static void clearDictionaryWords() {
		// The next enabled dictionary check then reloads the word file.
		dictionary = null;
	}
	public String getAllErrorMessages()
	{
	    return getAllErrorMessages(null);
	}
	public String getAllErrorMessages(AuthDomain.PasswordPolicy passwordPolicy)
	{
		// Returns null when no check failed. With a current request, each array entry maps a code
		// to its localized message, sized with the given policy; without a request, the array is
		// built straight from the code list. The no-argument form passes null, so numbers in the
		// messages come from defaults, not from the policy this validator checked.
		if(!errorCodes.isEmpty())
		{
	        JSONArray array ;
	        if(IAMUtil.getCurrentRequest() != null)
	        {
    	        array = new JSONArray();
    	        for(IAMErrorCode errorCode : errorCodes)
    	        {
    	            array.put(new JSONObject().put(errorCode.getErrorCode(), getErrorMessage(IAMUtil.getCurrentRequest(), errorCode, passwordPolicy)));
    	        }
	        }
	        else
	        {
	            array = new JSONArray(errorCodes);
	        }
	        return array.toString();
		}
		return null;
	}
	
	public static String getErrorMessage(HttpServletRequest request, IAMErrorCode errorCode) 
	{
	    return getErrorMessage(request, errorCode, null);
	}

	public static String getErrorMessage(HttpServletRequest request, IAMErrorCode errorCode, AuthDomain.PasswordPolicy passwordPolicy) 
	{
		// Null request or code, or a code not listed below, gives null.
		if(request == null || errorCode == null)
		{
			return null;
		}
	    
	    if(errorCode == IAMErrorCode.PP101)
	    {
	        // Shows the same minimum the length check used: with a policy minimum of 12 and a
	        // default of 8, the message shows 12.
	        return I18NUtil.getMessage("IAM.ERROR.PASS.LEN", passwordPolicy != null ? Math.max(passwordPolicy.getMinLen(), Util.getUserPasswordDefaultMinLength()) : Util.getUserPasswordDefaultMinLength());
	    } 
        else if(errorCode.equals(IAMErrorCode.PP106))
        {
            return I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", passwordPolicy != null ? Math.min(passwordPolicy.getMaxLen(), Util.getUserPasswordDefaultMaxLength()) : Util.getUserPasswordDefaultMaxLength());
        }
        else if(errorCode == IAMErrorCode.PP110)
        {
            return I18NUtil.getMessage("IAM.ERROR.PASS.DICTIONARY");
        }
        else if(errorCode == IAMErrorCode.PP111)
        {
            return I18NUtil.getMessage("IAM.ERROR.PASS.SEQUENCE");
        }
        else if(errorCode == IAMErrorCode.PP104)
        {
            return I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME");
        }
        else if(errorCode == IAMErrorCode.PP107)
        {
            return I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR", passwordPolicy != null ? Math.max(passwordPolicy.getMinSpecialChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character","1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character","1")));
        }
        else if(errorCode == IAMErrorCode.PP109)
        {
            return I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE");
        }
        else if(errorCode == IAMErrorCode.PP108)
        {
            return I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR", passwordPolicy != null ? Math.max(passwordPolicy.getMinNumericChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character","1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character","1")));
        }
        else if(errorCode == IAMErrorCode.PP103)
        {
            return I18NUtil.getMessage("IAM.PASSWORD.POLICY.PASS_HISTORY", passwordPolicy != null ? Math.max(passwordPolicy.getPasswordHistory(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history","1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history","1")));
        }
        else if(errorCode == IAMErrorCode.PP113)
        {
            return I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS");
        }
        else if(errorCode == IAMErrorCode.PP115)
        {
        	return I18NUtil.getMessage("IAM.ERROR.PASS.BREACHED");
        }
        else if(errorCode == IAMErrorCode.PP116)
        {
        	// Reads the remaining time stored on the request by MINIMUM_PASSWORD_AGE, where -1
        	// means the policy refuses the change outright. For 3,600,000 ms remaining, 60 minutes
        	// is stored for the message lookup.
        	long time = IAMUtil.getLong(request.getAttribute("PASSWORD_AGE_EXPIRY_TIME")+"");
        	if(time != -1)
        	{
        		request.setAttribute("PWD_AGE_EXPIRY_IN_MINS",TimeUnit.MILLISECONDS.toMinutes(time));
	        	return  RecoveryUtil.getI18NKeyForPolicyError(request,StatusCode.PASSWORD_AGE_NOT_EXPIRED,IAMUtil.getCurrentUser(),null);
        	}
        	else
        	{
        		return I18NUtil.getMessage("IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED");
        	}
        }
        return null;
	}

	public static StatusCode getStatusCode(IAMErrorCode errorcode)
	{
		// Maps each code to the status code of the check that raised it; any other code falls back
		// to PASSWORD_POLICY_NOT_MATCHED.
		switch (errorcode) {
		case PP101:
			return StatusCode.PASSWORD_LESS_THAN_MIN_LENGTH;
		case PP106:
			return StatusCode.PASSWORD_GREATER_THAN_MAX_LENGTH;
		case PP104:
			return StatusCode.PASSWORD_NOT_SAME_AS_LOGINNAME;
		case PP108:
			return StatusCode.PASSWORD_LESS_THAN_MIN_NUMERIC_CHARS;
		case PP107:
			return StatusCode.PASSWORD_SPECIAL_CHARS_LESS_THAN_REQUIRED;
		case PP110:
			return StatusCode.PASSWORD_NOT_CONTAIN_DICTIONARY_WORD;
		case PP109:
			return StatusCode.PASSWORD_MUST_IN_MIXED_CASE;
		case PP111:
			return StatusCode.PASSWORD_NOT_CONTAIN_SEQUENTIAL_CHARACTERS;
		case PP113:
			return StatusCode.PASSWORD_NOT_CONTAIN_CONTINUOUS_CHARACTERS;
		case PP103:
			return StatusCode.PASSWORD_PRESENT_IN_PASSWORD_HISTORY;
		case PP115:
			return StatusCode.PASSWORD_APPEARED_IN_DATA_BREACH;
		case PP116:
			return StatusCode.PASSWORD_AGE_NOT_EXPIRED;
		default:
			return StatusCode.PASSWORD_POLICY_NOT_MATCHED;
		}
	}

	/**
	 * Declaration order is evaluation order inside validatePassword, so moving a HIGH constant
	 * earlier hides more of the later checks when it fails.
	 */
	public enum Validator {
		LENGTH_VALIDATION (Weightage.HIGH){
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
				// The policy can only tighten the defaults: the minimum takes the larger value and
				// the maximum the smaller. With defaults of 8 to 250 and a policy of 10 to 100,
				// only lengths 10 through 100 pass.
				int userPasswordMinLen = (passwordPolicy!=null)?Math.max(passwordPolicy.getMinLen(),Util.getUserPasswordDefaultMinLength()):Util.getUserPasswordDefaultMinLength(); 
				int userPasswordMaxLen = (passwordPolicy!=null)?Math.min(passwordPolicy.getMaxLen(),Util.getUserPasswordDefaultMaxLength()):Util.getUserPasswordDefaultMaxLength(); 

				if(password.length() < userPasswordMinLen) {
					validator.setErrorCode(IAMErrorCode.PP101);
					return 0;
				}
				if(password.length() > userPasswordMaxLen) {
					validator.setErrorCode(IAMErrorCode.PP106);
					return 0;
				}
				return getCalculatedWeight();
			}},
		CONTAINS_LOGIN_NAME(Weightage.HIGH){
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
				// Runs when a policy is given or the config flag (default true) is on, and only
				// with a data map. Matching is case-insensitive and works in both directions: the
				// password john fails against the login name john.doe because one contains the
				// other.
				if((passwordPolicy != null || "true".equals(AccountsConfiguration.getConfiguration("enable.password.emailId.check", "true"))) && data != null)
				{
					User user = (User)data.get("user");
					password = password.toLowerCase();
					if(user == null)
					{
						// Without a stored user, the check compares against the signup_email and
						// user_name entries instead.
						String signupEmail = (String) data.get("signup_email");
						String userName = (String) data.get("user_name");
						if((Util.isValid(signupEmail) && (password.contains(signupEmail.toLowerCase()) || signupEmail.toLowerCase().contains(password))) || (IAMUtil.isValid(userName) && (userName.toLowerCase().contains(password) || password.contains(userName.toLowerCase()))))
						{
							validator.setErrorCode(IAMErrorCode.PP104);
							return 0;
						}
					}
					else
					{
					    for(UserEmail email : user.getEmails())
						{
		                    // Phone-number entries are compared as UserPhone formats them, without
		                    // lowercasing; other addresses are lowercased to match the lowered
		                    // password.
		                    String id = email.isPhoneNumber() ? new UserPhone(email.getEmailId()).getPhoneNumber() : email.getEmailId().toLowerCase();
							if(password.contains(id) || id.contains(password))
							{
								validator.setErrorCode(IAMErrorCode.PP104);
								return 0;
							}
						}
						if(user.getLoginName().toLowerCase().contains(password) || password.contains(user.getLoginName().toLowerCase()) )
						{
							validator.setErrorCode(IAMErrorCode.PP104);
							return 0;
						}
					}
				}
				return getCalculatedWeight();
			}},
		PASSWORD_HISTORY(Weightage.HIGH){
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
				User user = null;
				boolean skipHistory = false;
				// Skipped without a user or when skip_history is set. The history depth is the
				// larger of the configured value (default 1) and the policy's value.
				if(data != null)
				{
					user = (User)data.get("user");
					skipHistory = com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_history"), false);
				}
				if(user!=null && !skipHistory) {
					try {
						int passwordHistory = IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history","1"));
						if (passwordPolicy != null) {
							passwordHistory = Math.max(passwordHistory, passwordPolicy.getPasswordHistory());
						}
						boolean skipCurrentPasswordHistory = com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_current_password_history"), false);
						// With skip_current_password_history set and a depth of 1, no query runs
						// and the check passes. Otherwise stored entries ordered by modified time
						// are fetched, and the first limit argument becomes 2 in the skip case.
						if(!skipCurrentPasswordHistory || passwordHistory > 1) {
							AccountsProto.Account.User.PasswordHistory[] phs = (AccountsProto.Account.User.PasswordHistory[]) Accounts.getPasswordHistoryURI(user.getZaid(), user.getZuid()).getQueryString()
									.setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false)
									.setLimit(skipCurrentPasswordHistory?2:0, passwordHistory)
									.build().GETS();
							
							if (phs != null && phs.length != 0) {
								for(int i = 0 ; i < passwordHistory && i < phs.length ; i ++) {
									// CodecUtil.bCrypt compares the plain password with each
									// stored value in turn; the first match fails the check.
									if(CodecUtil.bCrypt(password, phs[i].getPassword())) {
										validator.setErrorCode(IAMErrorCode.PP103);
										return 0;
									}
								}
							}
						}
						
					}
					catch (Exception e) {
						// Any lookup failure is logged and the check passes.
						LOGGER.log(Level.WARNING,"@@@PasswordValidator Exception while checking password history for the user",e);
					}
				}
				return getCalculatedWeight();
			}},
		BREACHED_PASSWORD(Weightage.HIGH){
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
				// Off unless the config flag is set; the default is false.
				boolean isBreachedPasswordCheckEnabled = "true".equals(AccountsConfiguration.getConfiguration("enable.breached.password.check", "false"));
				if(isBreachedPasswordCheckEnabled)
				{
					try
					{
						// The SHA-1 hex digest, not the password itself, is the key of the lookup.
						String sha1Password = CodecUtil.sha1Hex(new String[]{password});
						
						SystemResourceProto.BreachedPassword breachedPassword = SystemResource.getBreachedPasswordURI(sha1Password).GET();
						if(breachedPassword != null)
						{
							LOGGER.log(Level.INFO, "@@Password matched with breached password : {0}", breachedPassword.getCount());
							// Fails only when the recorded count exceeds the config threshold
							// (default 50): a count of 50 passes and 51 fails. Lookup errors are
							// logged and the check passes.
							if (breachedPassword.getCount() > IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.breached.password.count.ignore.check", "50"))) {
								validator.setErrorCode(IAMErrorCode.PP115);
								return 0;
							}
						}
					}
					catch(Exception ex)
					{
						LOGGER.log(Level.WARNING,"@@@PasswordValidator Exception while checking Breached Password",ex);
					}
				}
				return getCalculatedWeight();
			} },
		NUMERIC_CHAR (Weightage.MEDIUM) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {

				// The configured minimum (default 1) drops to 0 for passwords longer than
				// minLengthToIgnoreChecks, while the policy minimum still applies through the max
				// below. With that limit at 15 and no policy, a 16-character password with no
				// digit passes.
				int minNumericChars = IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character","1"));

				if(password.length() > validator.minLengthToIgnoreChecks){
					minNumericChars = 0;
				}
				if (passwordPolicy != null) {
					minNumericChars = Math.max(minNumericChars,passwordPolicy.getMinNumericChars());
				}
				// Counts ASCII digits by stripping everything else, so abc12 gives 2.
				if(password.replaceAll("[^0-9]","").length() < minNumericChars) {
					validator.setErrorCode(IAMErrorCode.PP108);
					return 0;
				}
				return getCalculatedWeight();
			}},
		SPECIAL_CHAR (Weightage.MEDIUM) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {

				int minSpecialChars = IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character","1"));

				if(password.length() > validator.minLengthToIgnoreChecks){
					minSpecialChars = 0;
				}
				
				if (passwordPolicy != null) {
					minSpecialChars = Math.max(minSpecialChars, passwordPolicy.getMinSpecialChars());
				}
				// \p{Alnum} matches only ASCII letters and digits, so anything else counts as
				// special, including spaces and accented letters: Ab1!é gives 2.
				if (password.replaceAll("\\p{Alnum}", "").length() < minSpecialChars) {
					validator.setErrorCode(IAMErrorCode.PP107);
					return 0;
				}
				return getCalculatedWeight();
			}},
		MIXED_CHAR (Weightage.MEDIUM) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
				//PASSWORD_POLICY || FALLBACK_ZOHO_POLICY
				boolean zohosPolicyMixedCaseNeeed = false;//default policy is mixcase not needed

				// Unlike the other checks, the configured mixed-case rule (default on) applies
				// only below minLengthToIgnoreChecks. A policy with mixed case set to 1 demands it
				// at any length.
				if(password.length() < validator.minLengthToIgnoreChecks){
					zohosPolicyMixedCaseNeeed = "true".equals(AccountsConfiguration.getConfiguration("enable.password.mixedcase.check", "true"));
				}

				boolean checkForMixedCase = passwordPolicy==null?zohosPolicyMixedCaseNeeed :( passwordPolicy.getMixedCase()==1 || zohosPolicyMixedCaseNeeed); //checking mixed case considering zoho default is needed or not
				if (checkForMixedCase) {
					// Only ASCII letters count, so a password of accented letters and digits fails
					// whenever the check applies.
					String upperCaseLetters = password.replaceAll("[^A-Z]", "");
					String lowerCaseLetters = password.replaceAll("[^a-z]", "");
					boolean containsMixedCase = (upperCaseLetters.length() > 0 && lowerCaseLetters.length() > 0);
					if (!containsMixedCase) {
						validator.setErrorCode(IAMErrorCode.PP109);
						return 0;
					}
				}
				return getCalculatedWeight();
			}},
		DICTIONARY (Weightage.LOW) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) 
			{
				// DEFAULT defers to the PASSWORD_DICT_CHECK_ENABLED setting; with a policy, ENABLE
				// forces the check and any other type turns it off.
				PasswordPolicy.DictionaryCheckType dxnryCheckType = PasswordPolicy.DictionaryCheckType.DEFAULT;
				
				if(passwordPolicy!= null)
				{
					dxnryCheckType = PasswordPolicy.DictionaryCheckType.getDictionaryCheckType(passwordPolicy.getDictionaryCheckEnabled()); 
				}
				
				boolean isDictCheckEnabled = dxnryCheckType == PasswordPolicy.DictionaryCheckType.DEFAULT ? AccountsConfiguration.PASSWORD_DICT_CHECK_ENABLED.toBooleanValue() : (dxnryCheckType == PasswordPolicy.DictionaryCheckType.ENABLE) ;
				
				if(isDictCheckEnabled)
				{
				    password = password.toLowerCase();
					if(dictionary == null) {
						initDictionary();
					}

					// The whole lowercased password must equal a key, so a password that merely
					// contains a word passes. If loading failed, dictionary is still null and the
					// check passes.
					if (dictionary != null && dictionary.containsKey(password)) {
						validator.setErrorCode(IAMErrorCode.PP110);
						return 0;
					}
				}
				return getCalculatedWeight();
			}},
		SEQUENCE_CHAR (Weightage.LOW) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) 
			{
				// A policy value of -1 defers to the configured flag; 0 turns the check off and
				// any other value turns it on. The run length is the configured one unless the
				// policy gives a value above 1.
				boolean isSequenceCharsCheckEnabled = passwordPolicy != null && passwordPolicy.getMinSequenceLength() != -1 ? passwordPolicy.getMinSequenceLength() != 0 : AccountsConfiguration.PASSWORD_SEQUENCE_LENGTH_CHECK_ENABLED.toBooleanValue() ; 
				
				if (isSequenceCharsCheckEnabled) {
					password = password.toLowerCase();
					int sequenceLength = AccountsConfiguration.MINIMUM_PASSWORD_SEQUENCE_LENGTH.toIntValue();
					if(passwordPolicy != null && passwordPolicy.getMinSequenceLength() > 1) {
						sequenceLength = passwordPolicy.getMinSequenceLength();
					}
					char[] charArray = password.toCharArray();
					boolean defaultPolicyApplicable = (passwordPolicy != null && passwordPolicy.getMinSequenceLength() > 1) ? false : true;
					// Under default rules, passwords at least minLengthToIgnoreChecks long need a
					// run of half their length: 20 characters need a run of 10.
					if(charArray.length >= validator.minLengthToIgnoreChecks && defaultPolicyApplicable) {
						sequenceLength = charArray.length/2;
					}
					int asciiCode = 0;
					boolean isConSeq = false;
					int numSeqcount = 1;
					int maxSeqCount = 1;
					// Finds the longest run in which each character is one above the previous, for
					// lowercase letters and digits. For abcd1 the counter goes 2, 3, 4, then
					// resets to 1 at d, giving 4.
					for(int i=0; i<charArray.length; i++)
					{
						asciiCode = (int)charArray[i];
						if(i < charArray.length-1 && asciiCode+1 == charArray[i+1])
						{
							if((asciiCode>=97 && asciiCode<122) || (asciiCode>=48 && asciiCode < 57)) {
								numSeqcount++;
							}
						}
						else {
							numSeqcount = 1;
						}
						if(numSeqcount > maxSeqCount) {
							maxSeqCount = numSeqcount;
						}
					}
					if(maxSeqCount >= sequenceLength) {
						isConSeq = true;
					}
					// Under default rules, a run is ignored when the rest of the password is
					// longer than minLengthToIgnoreChecks. With that limit at 12, a 30-character
					// password with a run of 15 has 15 other characters and passes.
					if(defaultPolicyApplicable && charArray.length - maxSeqCount > validator.minLengthToIgnoreChecks) {
						isConSeq = false;
					}

					if (isConSeq) {
						validator.setErrorCode(IAMErrorCode.PP111);
						return 0;
					}
				}
				return getCalculatedWeight();
			}},
		CONTINOUS_CHAR (Weightage.LOW) {
			@Override
			public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) 
			{
				// Enabling follows the same -1/0 rule as SEQUENCE_CHAR, using the policy's minimum
				// of continuous characters.
				boolean isContinuousCharsCheckEnabled = passwordPolicy != null && passwordPolicy.getMinContinuousChars() != -1 ? passwordPolicy.getMinContinuousChars() != 0 : AccountsConfiguration.PASSWORD_CONTINUOUS_CHAR_CHECK_ENABLED.toBooleanValue();
				if (isContinuousCharsCheckEnabled) {
					password = password.toLowerCase();
					int minContinousChars = AccountsConfiguration.MINIMUM_PASSWORD_CONTINUOUS_CHARS.toIntValue();
					if(passwordPolicy != null && passwordPolicy.getMinContinuousChars() > 1) {
						minContinousChars = passwordPolicy.getMinContinuousChars();
					}
					char[] passwordCharacters = password.toCharArray();
					boolean defaultPolicyApplicable = (passwordPolicy != null && passwordPolicy.getMinContinuousChars() > 1) ? false : true;
					// Under default rules, passwords longer than minLengthToIgnoreChecks need a
					// repeat of half their length; this test is strict, while the sequence check
					// uses at least.
					if(validator.minLengthToIgnoreChecks < passwordCharacters.length && defaultPolicyApplicable) {
						minContinousChars = passwordCharacters.length/2;
					}
					int clength = 1;
					int mlength = 1;
					// Finds the longest run of one repeated character after lowercasing, so AaA
					// counts as 3 and aaab gives 3.
					for (int i = 1; i < passwordCharacters.length; i++) {
						if (passwordCharacters[i] == passwordCharacters[i - 1]) {
							clength++;
						}
						else {
							clength = 1;  
						}
						if (clength > mlength) { 
							mlength = clength; 
						}
					}

					// Setting the run to 1 lets it pass the comparison below unless the minimum is
					// 1 or less.
					if(defaultPolicyApplicable && passwordCharacters.length - mlength > validator.minLengthToIgnoreChecks) {
						mlength = 1;
					}
					if (mlength >= minContinousChars) {
						validator.setErrorCode(IAMErrorCode.PP113);
						return 0;
					}
				}
				return getCalculatedWeight();
			}},
		MINIMUM_PASSWORD_AGE (Weightage.HIGH)
		{
		    @Override
		    public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) 
		    {
			    // On by default; skipped without a user or when skip_minimum_password_age is set.
			    boolean isMinPasswordAgeEnabled = "true".equals(AccountsConfiguration.getConfiguration("enable.min.password.age.check", "true"));
    	    	if(isMinPasswordAgeEnabled)
    	    	{
    	    		User user = null;
    	    		boolean skipMinimumAgeValidation = false;
    				if(data != null)
    				{
    					user = (User)data.get("user");
    					skipMinimumAgeValidation = com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_minimum_password_age"), false);
    				}
    				try
    				{
    		    		if(user != null && !skipMinimumAgeValidation)
    		    		{
    		    			// A policy age of -1 is kept as -1, which refuses the change whenever
    		    			// the stored password is not a one-time one. Otherwise the larger of
    		    			// the policy age and the configured default is used, in milliseconds,
    		    			// and 0 turns the check off.
    		    			long passwordAge = passwordPolicy != null  && passwordPolicy.hasPasswordMinimumAge() ? (passwordPolicy.getPasswordMinimumAge() == -1 ? -1l : Math.max(passwordPolicy.getPasswordMinimumAge(), IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age", "0")))) : IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age", "0"));
    		    			if(passwordAge > 0 || passwordAge == -1)
    		    			{
    			    			AccountsProto.Account.User.Password pwd = Accounts.getPasswordURI(user.getZaid(), user.getZUID()).GET();
    			    			// Example: with an age of 86,400,000 and a password changed an
    			    			// hour ago, the end time is still ahead, so the check fails. The
    			    			// 82,800,000 ms remaining are stored on the current request for
    			    			// getErrorMessage.
    			    			if( pwd != null && !pwd.getIsOneTimePassword() && (passwordAge == -1 || pwd.getModifiedTime() + passwordAge >= System.currentTimeMillis()))
    			    			{
    			    				validator.setErrorCode(IAMErrorCode.PP116);
    			    				IAMUtil.getCurrentRequest().setAttribute("PASSWORD_AGE_EXPIRY_TIME",(passwordAge == -1 ? -1L :(pwd.getModifiedTime() + passwordAge - System.currentTimeMillis())));
    			    				return 0;
    			    			}
    		    			}
    		    		}
    				}
    				catch(Exception ex)
    				{
    					// Errors are logged and the check passes.
    					LOGGER.log(Level.WARNING,"@@@PasswordValidator Exception while checking minimum password age",ex);
    				}
				}
    	    	return getCalculatedWeight();
		    }
		};

		/**
		 * Copy of the tier weight, summed across all constants to derive each share.
		 */
		private float priorityWeight=0;
		/**
		 * Cached share of 100 for this constant; 0 means not yet computed.
		 */
		private float calculatedWeight=0;
		Validator(Weightage weightage) {
			this.priorityWeight = weightage.weight;
		}

		public float getWeightage() {
			return priorityWeight;
		}
		public float checkWeightage(PasswordValidator validator, String password, AuthDomain.PasswordPolicy passwordPolicy, Map<String, Object> data) {
			// Every constant overrides this; the base version only throws.
			throw new UnsupportedOperationException("operation is not Supported here.");
		}
		/**
		 * The share is weight * 100 / total. Five HIGH (9), three MEDIUM (7) and three LOW (5)
		 * total 81, giving shares of about 11.11, 8.64 and 6.17 that sum to 100. Enum constants
		 * are singletons, so each cache holds for all validators, and adding a constant changes
		 * every share.
		 */
		public float getCalculatedWeight() {
			if(calculatedWeight == 0) {
				int sumOfWeights=0;
				for(Validator v: Validator.values()) {
					sumOfWeights += v.priorityWeight;
				}
				if(sumOfWeights != 0) {
					calculatedWeight = priorityWeight*100/sumOfWeights;
				}
			}
			return calculatedWeight;
		}
	}
	private void validatePassword() {

		boolean hasValidWeightage=true;
		float currentWeight;
        for(Validator v: Validator.values()) {
        	currentWeight=v.checkWeightage(this, password, passwordPolicy, data);
        	// getWeightage is compared with the HIGH weight, so a failed HIGH check stops the
        	// walk; a MEDIUM or LOW failure only loses its own share.
        	if(v.getWeightage()==Weightage.HIGH.getWeight() && currentWeight==0) {
        		hasValidWeightage=false;
        		break;
        	}
        	passwordStrength += currentWeight;
        }
        // A HIGH failure discards shares already gained: passing the first three checks and then
        // failing BREACHED_PASSWORD yields 0, not 33.
        passwordStrength = hasValidWeightage ? passwordStrength: 0;
	}
	
	/**
	 * Produces seed.hash, where the hash covers the policy's domain name joined with its modified
	 * time, so a policy edit that changes the modified time makes earlier values fail. A seed that
	 * is not positive is replaced by a random one; a null policy gives null.
	 */
	private static String computePasswordPolicyHash(AuthDomain.PasswordPolicy passwordPolicy, int seed) 
	{
	    if(passwordPolicy == null)
		{
			return null;
		}
	    seed = seed > 0 ? seed : Util.generateRandomSeed();
	    StringBuilder pph = new StringBuilder(30);
	    pph.append(seed).append(".").append(CodecUtil.murmurhash_64A((passwordPolicy.getParent().getDomainName() + passwordPolicy.getModifiedTime()), seed));
	    return pph.toString();
	}
	
	public static String generatePasswordPolicyHash(AuthDomain.PasswordPolicy passwordPolicy)
	{
	    return computePasswordPolicyHash(passwordPolicy, -1);
	}

	public static boolean verifyPasswordPolicyHash(AuthDomain.PasswordPolicy passwordPolicy, String ppHash)
	{
		try
		{
			if(ppHash == null)
			{
				return false;
			}
			// Takes the seed from the text before the first dot and recomputes the value. Parse or
			// lookup errors are logged and count as a mismatch, and a null policy never matches.
			return ppHash.equals(computePasswordPolicyHash(passwordPolicy, IAMUtil.getInt(ppHash.split("\\.")[0])));
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception while verifying password policy hash", ex);
			return false;
		}
	}
}
