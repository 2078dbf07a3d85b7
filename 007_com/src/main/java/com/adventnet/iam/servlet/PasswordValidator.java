/*
 * Scores a candidate password against a chain of checks and records an error code for each rule it
 * breaks. The constructor stores the password, the optional policy and the data map, reads the
 * length threshold, and then runs validatePassword. That method calls every Validator constant in
 * declaration order; each returns its normalized share of 100, or 0 after adding a code. A failed
 * HIGH check stops the loop and forces strength to 0, so later checks add no codes. Static helpers
 * turn codes into localized messages or status codes, and a separate pair builds and verifies a
 * seeded hash of a policy.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy.DictionaryCheckType;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.BreachedPassword;
import com.zoho.accounts.internal.password.IAMPasswordHasher;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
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

@SuppressWarnings({ "deprecation", "unchecked" })
public class PasswordValidator {
	
	String password;
	
	// Shared by every instance and filled lazily by initDictionary, with only the keys used. Null
	// means not yet loaded, failed to load, or cleared, so the next enabled DICTIONARY check tries
	// to load it again.
	private static HashMap dictionary = null;
	// Sum of the calculated weights returned by the checks that ran; reset to 0 when a HIGH check
	// fails.
	private float passwordStrength = 0;
	private PasswordPolicy passwordPolicy = null;
	// Read in the constructor from configuration, defaulting to 12. Passwords longer than this get
	// relaxed numeric, special, mixed-case, sequence and continuous checks.
	public int minLengthToIgnoreChecks = -1;
	// Replaced by the constructor argument, which may be null. Checks read the keys "user",
	// "signup_email", "user_name", "skip_history", "skip_current_password_history" and
	// "skip_minimum_password_age".
	private Map<String,Object> data = new HashMap();

	// Filled in the order the checks ran, so its first entry comes from the earliest failing
	// check.
	List<IAMErrorCode >errorCodes= new ArrayList<IAMErrorCode >();
	
	public List<IAMErrorCode > getErrorCodes() { 
		return errorCodes;
	}
	/**
	 * @return Password strength in percentage
	 */
	public int getPasswordStrength() {
		// All checks passing gives 5 HIGH at about 11.11, 3 MEDIUM at about 8.64 and 3 LOW at
		// about 6.17, which sums to about 100. One failed LOW check leaves about 93.83, which
		// rounds to 94.
		return Math.round(passwordStrength);
	}
	
	// Called by the Validator checks; nothing stops the same code from being added twice.
	public void setErrorCode(IAMErrorCode errorCode)
	{
		errorCodes.add(errorCode);
	}
	
	public PasswordValidator(String password, Map<String,Object> data)
	{
		this(password, null, data);
	}
	
	public PasswordValidator(String password, PasswordPolicy passwordPolicy, Map<String,Object> data)
	{
		this.password = password;
		this.passwordPolicy = passwordPolicy;
		this.data = data;
		// Must be set before validatePassword runs, because the NUMERIC, SPECIAL, MIXED, SEQUENCE
		// and CONTINOUS checks read it through the validator argument.
		this.minLengthToIgnoreChecks = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix() + "min.password.length.ignore.check", "12"));
		// All validation happens here, so the error codes and strength are fixed once the object
		// is built.
		validatePassword();
	}
	
	public boolean isPasswordWeak(){
		// With the default threshold of 100, any failed MEDIUM or LOW check makes the password
		// weak. A failed HIGH check gives strength 0, which is also weak.
		return (getPasswordStrength() < IAMUtil.getInt(AccountsConfiguration.getConfiguration("password.strength.threshold", "100")));
	}

	/**
	 * Weightage for each category
	 */
	public enum Weightage
	{
		/**
		 * Raw weights; getCalculatedWeight turns them into percentages over the total weight of
		 * all Validator constants.
		 */
		HIGH (9),
		MEDIUM(7),
		LOW(5);
		
		private final int weight;
		
		Weightage(int weight)
		{
			this.weight = weight;
		}
		
		public int getWeight()
		{
			return this.weight;
		}
	}
	// Synchronized and rechecking null, so concurrent first callers load the file once. Lines
	// whose trimmed length is below the configured minimum (default 4) are skipped. Kept lines are
	// stored untrimmed, and DICTIONARY matches them only against the whole lowercased password.
	private synchronized static void initDictionary() {
		if(dictionary==null)
		{
			
			BufferedReader br = null;
			try {
				int minDictionaryLength = (Integer)AccountsConfiguration.getConfigurationTyped("dictionary.word.check.length", 4);
				br = new BufferedReader(new FileReader(Main.getIAMPath()+"/dictionary/dictionarywords.txt"));
				String line ;
				HashMap dic = new HashMap();
				line = br.readLine();
				while(line != null) {
					if(line.trim().length() >= minDictionaryLength) {
						dic.put(line, null);
					}
					line = br.readLine();
				}
				// Published only after the whole file is read, so readers see either null or a
				// complete map. If any line fails to read, the partial map is discarded and
				// dictionary stays null.
				dictionary = dic;
			} catch(Exception exe) {
				LOGGER.log(Level.WARNING, "@@@PasswordValidator Exception while parsing dictionary", exe);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						LOGGER.log(Level.FINE, "@@@PasswordValidator Exception occured while closing file", e);
					}
				}
			}
		}
	}

	// The next enabled DICTIONARY check reloads the words from the file.
	public static void clearDictionaryWords()
	{
		dictionary = null;
	}

	public String getAllErrorMessages(){
		return getAllErrorMessages(null);
	}
	
	// Returns null when nothing failed. Inside a request, each code becomes a one-key JSON object
	// mapping the code to its localized message, which is null for codes getErrorMessage does not
	// handle. Outside a request, the array is built directly from the list of enum codes.
	public String getAllErrorMessages(PasswordPolicy passwordPolicy)
	{
		if(errorCodes.isEmpty()) {
			return null;
		}
		JSONArray array;
		if(IAMUtil.getCurrentRequest() != null)
		{
			array = new JSONArray();
			for(IAMErrorCode errorCode : errorCodes)
			{
				array.put(new JSONObject().put(errorCode.getErrorCode(),getErrorMessage(IAMUtil.getCurrentRequest(), errorCode, passwordPolicy)));
			}
		}
		else
		{
			array = new JSONArray(errorCodes);
		}

		return array.toString();
	}

	public static String getErrorMessage(HttpServletRequest request, IAMErrorCode errorCode)
	{
		return getErrorMessage(request, errorCode, null);
	}
	
	// Message arguments combine the policy with configured defaults in the same way as the checks.
	// The minimum length takes the larger of the policy and default values, and the maximum length
	// takes the smaller. Returns null for a null request, a null code, or any code not listed.
	public static String getErrorMessage(HttpServletRequest request, IAMErrorCode errorCode, PasswordPolicy passwordPolicy)
	{
		if (request == null || errorCode == null) {
			return null;
		}
		else if(errorCode==IAMErrorCode.PP101){
			return I18NUtil.getMessage("IAM.ERROR.PASS.LEN", passwordPolicy != null ? Math.max(passwordPolicy.getMinLen(), Util.getUserPasswordDefaultMinLength()) : Util.getUserPasswordDefaultMinLength());			
		}
		else if(errorCode.equals(IAMErrorCode.PP106)){
			return I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", passwordPolicy != null ? Math.min(passwordPolicy.getMaxLen(), Util.getUserPasswordDefaultMaxLength()) : Util.getUserPasswordDefaultMaxLength());
		}
		else if(errorCode==IAMErrorCode.PP110){
			return I18NUtil.getMessage("IAM.ERROR.PASS.DICTIONARY");
		}
		else if(errorCode==IAMErrorCode.PP111){
			return I18NUtil.getMessage("IAM.ERROR.PASS.SEQUENCE");
		}
		else if(errorCode==IAMErrorCode.PP104){
			return I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME");			
		}
		else if(errorCode==IAMErrorCode.PP107){
			// The count shown is the larger of the policy value and the configured default of 1.
			// It does not take account of SPECIAL_CHAR zeroing the requirement for long passwords.
			return I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR", passwordPolicy != null ? Math.max(passwordPolicy.getMinSpecialChars(),IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.special.character", "1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.special.character", "1")));			
		}
		else if(errorCode==IAMErrorCode.PP109){
			return I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE");			
		}
		else if(errorCode==IAMErrorCode.PP108){
			return I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR", passwordPolicy != null ? Math.max(passwordPolicy.getMinNumericChars(),IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.numeric.character", "1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.numeric.character", "1")));			
		}
		else if(errorCode==IAMErrorCode.PP103){
			return I18NUtil.getMessage("IAM.PASSWORD.POLICY.PASS_HISTORY", passwordPolicy != null ? Math.max(passwordPolicy.getPasswordHistory(),IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.history", "1"))) : IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.history", "1")));			
		}
		else if(errorCode==IAMErrorCode.PP113){
			return I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS");			
		}
		else if(errorCode==IAMErrorCode.PP115){
			return I18NUtil.getMessage("IAM.ERROR.PASS.BREACHED");			
		}
		else if(errorCode==IAMErrorCode.PP116){
			// Reads the remaining time that MINIMUM_PASSWORD_AGE stored on the request. A value of
			// -1 means the policy age is -1, which produces the not-allowed message. Otherwise the
			// remaining milliseconds are converted to minutes and stored for the recovery message
			// lookup.
			long time = IAMUtil.getLong(""+request.getAttribute("PASSWORD_AGE_EXPIRY_TIME"));
			if(time == -1)
			{
				return I18NUtil.getMessage("IAM.NEW.PASSWORD.RECOVERY.NOT.ALLOWED");
			}
			request.setAttribute("PWD_AGE_EXPIRY_IN_MINS", TimeUnit.MILLISECONDS.toMinutes(time));
			return RecoveryUtil.getI18NKeyForPolicyError(request, StatusCode.PASSWORD_AGE_NOT_EXPIRED, IAMUtil.getCurrentUser(), null);
		}
		
		else {
			return null;
		}
	}
		
	// Switching on a null enum throws NullPointerException. Codes not listed, for example any code
	// outside PP101 to PP116, map to the generic policy mismatch status.
	public static StatusCode getStatusCode(IAMErrorCode errorCode)
	{
		switch(errorCode)
		{
			case PP101:
					return StatusCode.PASSWORD_LESS_THAN_MIN_LENGTH;
			case PP106:
					return StatusCode.PASSWORD_GREATER_THAN_MAX_LENGTH;
			case PP103:
					return StatusCode.PASSWORD_PRESENT_IN_PASSWORD_HISTORY;
			case PP107:
					return StatusCode.PASSWORD_SPECIAL_CHARS_LESS_THAN_REQUIRED;
			case PP108:
					return StatusCode.PASSWORD_LESS_THAN_MIN_NUMERIC_CHARS;
			case PP109:
					return StatusCode.PASSWORD_MUST_IN_MIXED_CASE;				
			case PP110:
					return StatusCode.PASSWORD_NOT_CONTAIN_DICTIONARY_WORD;
			case PP111:
					return StatusCode.PASSWORD_NOT_CONTAIN_SEQUENTIAL_CHARACTERS;
			case PP113:
					return StatusCode.PASSWORD_NOT_CONTAIN_CONTINUOUS_CHARACTERS;
			case PP104:
					return StatusCode.PASSWORD_NOT_SAME_AS_LOGINNAME;
			case PP115:
					return StatusCode.PASSWORD_APPEARED_IN_DATA_BREACH;

			case PP116:
					return StatusCode.PASSWORD_AGE_NOT_EXPIRED;
					
			default:
					return StatusCode.PASSWORD_POLICY_NOT_MATCHED;
		}
	}
	
	/**
	 * Validator holds the password strength checks and also provides a way to validate password
	 */
	public enum Validator {
		
		/**
		 * Constants run in this order, so a failure here keeps every later check from running. The
		 * allowed range is from max(policy min, default min) to min(policy max, default max); for
		 * example, policy min 10 and default 8 require at least 10 characters.
		 */
		LENGTH_VALIDATION(Weightage.HIGH)
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				int userPasswordMinLen = (passwordPolicy != null ? Math.max(passwordPolicy.getMinLen(),Util.getUserPasswordDefaultMinLength()) : Util.getUserPasswordDefaultMinLength());
				int userPasswordMaxLen = (passwordPolicy != null ? Math.min(passwordPolicy.getMaxLen(),Util.getUserPasswordDefaultMaxLength()) : Util.getUserPasswordDefaultMaxLength());
				if(password.length() < userPasswordMinLen)
				{
					validator.setErrorCode(IAMErrorCode.PP101);
				}
				else if(password.length() > userPasswordMaxLen)
				{
					validator.setErrorCode(IAMErrorCode.PP106);
				}
				else
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		CONTAINS_LOGIN_NAME(Weightage.HIGH)
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				// Runs when a policy is given or the configured email check flag (default "true")
				// is on, and only if data is present. Matching is case-insensitive and goes both
				// ways, so a password of "john" fails for the login name "john.doe", and so does a
				// password that contains the whole login name.
				if((passwordPolicy != null || "true".equals(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"enable.password.emailId.check","true"))) && data != null)
				{
					User user = (User)data.get("user");
					password =password.toLowerCase();
					if(user == null)
					{
						String signupEmail = (String)data.get("signup_email");
						String userName = (String)data.get("user_name");
						// Because && binds tighter than ||, this means either the signup email
						// matches or the user name matches. Each side is guarded by its own
						// validity check.
						if(Util.isValid(signupEmail) && (password.contains(signupEmail.toLowerCase()) ||  signupEmail.toLowerCase().contains(password)) || (IAMUtil.isValid(userName) && (userName.toLowerCase().contains(password) || password.contains(userName.toLowerCase()))))
						{
							validator.setErrorCode(IAMErrorCode.PP104);
							return 0;
						}
					}
					else 
					{
						for(UserEmail email : user.getEmails()){
							// Phone-number entries are compared by the number that UserPhone
							// extracts, and other entries by the lowercased email id.
							String id = email.isPhoneNumber() ? new UserPhone(email.getEmailId()).getPhoneNumber() : email.getEmailId().toLowerCase();
							if(password.contains(id) || id.contains(password))
							{
								validator.setErrorCode(IAMErrorCode.PP104);
								return 0;
							}
						}
						if(user.getLoginName().toLowerCase().contains(password) || password.contains(user.getLoginName().toLowerCase()))
						{
							validator.setErrorCode(IAMErrorCode.PP104);
							return 0;
						}
					}
				}
				return getCalculatedWeight();
			}
		},
		PASSWORD_HISTORY(Weightage.HIGH)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				User user = null;
				boolean skipHistory = false;
				if(data != null)
				{
					user = (User)data.get("user");
					skipHistory= com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_history"), false);
				}
				if(user !=null && !skipHistory)
				{
					try {
					/* Password History */
					int passwordHistory = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.history", "1"));
					if(passwordPolicy != null) {
						passwordHistory = Math.max(passwordHistory, passwordPolicy.getPasswordHistory());
					}
					/*To skip current password from history*/
					boolean skipCurrentPasswordHistory= com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_current_password_history"), false);
					// When the current password is to be skipped and the depth is only 1, there is
					// nothing left to compare, so the lookup is skipped entirely.
					if(!skipCurrentPasswordHistory || passwordHistory > 1) {
						// Entries are ordered by modified time, newest first. The first argument
						// of setLimit changes from 0 to 2 when the current password is to be
						// skipped, and the depth is the second argument.
						PasswordHistory[] phs = Accounts.getPasswordHistoryURI(user.getZaid(), user.getZuid()).getQueryString().setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false).setLimit(skipCurrentPasswordHistory ? 2 : 0 ,passwordHistory).build().GETS();
						if(phs != null && phs.length != 0)
						{
							for(int i=0;i<passwordHistory && i < phs.length ;i++)
							{
								// Each stored hash is verified with the hasher chosen by its own
								// prefix, so entries hashed by different schemes can all be
								// checked.
								if(IAMPasswordHasher.HashType.getHasherBasedOnPrefix(phs[i].getPassword()).getHandler().verify(password, phs[i].getPassword()))
								{
									validator.setErrorCode(IAMErrorCode.PP103);
									return 0;
								}
							}
						}
					}
					} catch(Exception exe) {
						LOGGER.log(Level.WARNING, "@@@PasswordValidator Exception while checking password history for the user", exe);
					}
				}
				return getCalculatedWeight();
				
			}
		},
		BREACHED_PASSWORD(Weightage.HIGH)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				// Off unless configured. The SHA-1 hex digest of the password is looked up, and a
				// password is rejected only when its recorded count is above the threshold. With
				// the default threshold of 0, any recorded count of 1 or more rejects it.
				if("true".equals(AccountsConfiguration.getConfiguration("enable.breached.password.check","false"))) {							
					try {
						String sha1Password = CodecUtil.sha1Hex(password);
						BreachedPassword breachedPassword = SystemResource.getBreachedPasswordURI(sha1Password).GET();
						if(breachedPassword != null)
						{
							LOGGER.log(Level.INFO, "@@Password matched with breached password : {0}", breachedPassword.getCount());
							if(breachedPassword.getCount() > IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.breached.password.count.ignore.check", "0")))
							{
								validator.setErrorCode(IAMErrorCode.PP115);
								return 0;
							}
						}
					} catch(Exception exe) {
						LOGGER.log(Level.WARNING, "@@@PasswordValidator Exception while checking Breached Password", exe);
					}
				}
				return getCalculatedWeight();
			}
		},
		NUMERIC_CHAR(Weightage.MEDIUM)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				// Default requirement is 1 digit. It drops to 0 when the length exceeds
				// minLengthToIgnoreChecks (13 or more characters with the default 12), but a
				// policy can still raise it. Only ASCII digits are counted.
				int minNumericChars = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.numeric.character", "1"));
				if(password.length() > validator.minLengthToIgnoreChecks)
				{
					minNumericChars = 0;
				}
				if(passwordPolicy != null)
				{
					minNumericChars = Math.max(minNumericChars, passwordPolicy.getMinNumericChars());
				}					

				if( password.replaceAll("[^0-9]", "").length() < minNumericChars)
				{
					validator.setErrorCode(IAMErrorCode.PP108);
				}
				else 
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		SPECIAL_CHAR(Weightage.MEDIUM)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				int minSpecialChars = IAMUtil.getInt(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"min.password.special.character", "1"));
				if(password.length() > validator.minLengthToIgnoreChecks)
				{
					minSpecialChars = 0;
				}
				if(passwordPolicy != null)
				{
					minSpecialChars = Math.max(minSpecialChars, passwordPolicy.getMinSpecialChars());
				}											
				// Removes ASCII letters and digits, so anything else counts as special, including
				// spaces, punctuation and non-ASCII letters.
				if(password.replaceAll("\\p{Alnum}", "").length() < minSpecialChars)
				{
					validator.setErrorCode(IAMErrorCode.PP107);
				}
				else 
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		MIXED_CHAR(Weightage.MEDIUM)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				boolean zohosPolicyMixedCaseNeeed = false;
				// Uses a strict < where NUMERIC and SPECIAL use >. With the default 12, a
				// 12-character password still needs a digit and a special character but no longer
				// needs mixed case by configuration.
				if(password.length() < validator.minLengthToIgnoreChecks)
				{
					zohosPolicyMixedCaseNeeed = "true".equals(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"enable.password.mixedcase.check", "true"));
				}
				
				// A policy with mixed case set to 1 requires it at any length. Without a policy,
				// only the configuration-based requirement applies.
				if(passwordPolicy == null ? zohosPolicyMixedCaseNeeed : (passwordPolicy.getMixedCase() == 1 || zohosPolicyMixedCaseNeeed))
				{
					// Only ASCII A-Z and a-z count, so a password must contain at least one of
					// each.
					String upperCaseLetters = password.replaceAll("[^A-Z]", "");
					String lowerCaseLetters = password.replaceAll("[^a-z]", "");
					boolean containsMixedCase = upperCaseLetters.length() > 0 && lowerCaseLetters.length() > 0;
					if(!containsMixedCase)
					{
						validator.setErrorCode(IAMErrorCode.PP109);
					}
					else 
					{
						return getCalculatedWeight();
					}
					
				}
				else 
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		DICTIONARY(Weightage.LOW)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				DictionaryCheckType dxnryCheckType = DictionaryCheckType.DEFAULT ;
				
				if(passwordPolicy != null)
				{
					dxnryCheckType = DictionaryCheckType.getDictionaryCheckType(passwordPolicy.getDictionaryCheckEnabled());
				}
				
				// DEFAULT falls back to the global setting, while an explicit policy type enables
				// or disables the check directly.
				boolean isDictCheckEnabled = (dxnryCheckType == DictionaryCheckType.DEFAULT) ? AccountsConfiguration.PASSWORD_DICT_CHECK_ENABLED.toBooleanValue() :
					(dxnryCheckType == DictionaryCheckType.ENABLE);
				
				if(isDictCheckEnabled)
				{						
					/* dictionary */
					password = password.toLowerCase();
					if(dictionary==null){
						initDictionary();
					}
					// Matches the whole lowercased password only, not substrings. If the
					// dictionary could not be loaded, the check passes.
					if(dictionary!=null && dictionary.containsKey(password)){
						validator.setErrorCode(IAMErrorCode.PP110);
					}				
					else 
					{
						return getCalculatedWeight();
					}
					
				}
				else
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		SEQUENCE_CHAR(Weightage.LOW)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				
				// With no policy, or a policy value of -1, the global flag decides. Otherwise any
				// nonzero policy value enables the check.
				boolean isSequenceCharsCheckEnabled = (passwordPolicy == null || passwordPolicy.getMinSequenceLength() == -1) ? AccountsConfiguration.PASSWORD_SEQUENCE_LENGTH_CHECK_ENABLED.toBooleanValue() : 
					passwordPolicy.getMinSequenceLength() != 0;
							
				if(isSequenceCharsCheckEnabled)
				{	
					// The configured run length applies unless the policy sets more than 1.
					int sequenceLength = AccountsConfiguration.MINIMUM_PASSWORD_SEQUENCE_LENGTH.toIntValue();
					if(passwordPolicy !=null && passwordPolicy.getMinSequenceLength() > 1){
						sequenceLength = passwordPolicy.getMinSequenceLength();
					}
					
					char[] charArray = password.toLowerCase().toCharArray();
					boolean defaultPolicyApplicable = passwordPolicy == null || passwordPolicy.getMinSequenceLength() <= 1;
					// Under the default rule, long passwords use half their length as the limit.
					// For example, with threshold 12, a 30-character password gets 15; since 30 -
					// 15 = 15 > 12, it passes without scanning. A 20-character password gets 10;
					// since 10 is not > 12, it is scanned and fails on a run of 10.
					if(charArray.length >= validator.minLengthToIgnoreChecks && defaultPolicyApplicable )
					{
						sequenceLength = charArray.length/2;
					}
					if(defaultPolicyApplicable){
						if(charArray.length - sequenceLength > validator.minLengthToIgnoreChecks){
							return getCalculatedWeight();
						}
					}
					// Counts are numbers of characters in the current run, starting at 1. For
					// example, "abcd" takes the forward count to 4, and "4321" takes the reverse
					// count to 4.
					int fwdSeqCount = 1, revSeqCount = 1, maxOccurance = 1;

					for(int i = 0 ; i < charArray.length - 1 ; i++) {
						int firstChar = charArray[i];
						int secondChar = charArray[i + 1];

						//If firstChar is lesser to the secondChar by 1 i.e forward sequence
						if(firstChar + 1 == secondChar){
							revSeqCount=1;
							//Only lowercase letter and digit sequences are counted
							if((firstChar >=97 && firstChar < 122) || (firstChar >= 48 && firstChar < 57 )){	
								fwdSeqCount++;
							}
						} else
							//If firstChar is greater than the secondChar by 1 i.e reverse sequence
							if(firstChar == secondChar + 1){
								fwdSeqCount = 1;
								//Only lowercase letter and digit sequences are counted
								if((secondChar >=97 && secondChar < 122) || (secondChar >= 48 && secondChar < 57 )){
									revSeqCount++;
								}
							}else{
								revSeqCount = 1;
								fwdSeqCount = 1;
							}	
						// Only one count can be above 1 at a time because each direction resets
						// the other, so checking them in this order loses nothing.
						if(fwdSeqCount > maxOccurance){
							maxOccurance = fwdSeqCount;
						}else if(revSeqCount > maxOccurance){
							maxOccurance = revSeqCount;
						}
					}
					if(maxOccurance >= sequenceLength){
						validator.setErrorCode(IAMErrorCode.PP111);
					}
					else
					{
						return getCalculatedWeight();
					}
				}
				else
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		CONTINOUS_CHAR(Weightage.LOW)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {

				// Enabling follows the same rule as SEQUENCE_CHAR: a missing or -1 policy value
				// defers to configuration (default "true"), and any other nonzero value enables
				// it.
				boolean isContinuousCharsCheckEnabled = (passwordPolicy == null || passwordPolicy.getMinContinuousChars() == -1) ? "true".equals(AccountsConfiguration.getConfiguration(DataHandler.getInstance().getConfigPrefix()+"enable.password.continous.character.check","true")) : 
					passwordPolicy.getMinContinuousChars() != 0;
				if(isContinuousCharsCheckEnabled)
				{
					password = password.toLowerCase();
					int minContinousChars = AccountsConfiguration.MINIMUM_PASSWORD_CONTINUOUS_CHARS.toIntValue();
					if(passwordPolicy != null && passwordPolicy.getMinContinuousChars() > 1){
						minContinousChars = passwordPolicy.getMinContinuousChars();
					}									
					char[] passwordCharacters = password.toCharArray();
					boolean defaultPolicyApplicable = passwordPolicy == null || passwordPolicy.getMinContinuousChars() <= 1;
					// For long passwords under the default rule, the limit becomes half the
					// length. Here the comparison is a strict <, unlike the >= used in
					// SEQUENCE_CHAR.
					if( validator.minLengthToIgnoreChecks < passwordCharacters.length && defaultPolicyApplicable )  {
						minContinousChars = passwordCharacters.length/2;
					}							
					
					int clength=1,mlength=1;

					// mlength ends as the longest run of one repeated character; for example,
					// "abbbc" gives 3.
					for(int i=1; i< passwordCharacters.length;i++)
					{
						//Checking the occurance of same character in continuous succession
						if(passwordCharacters[i] == passwordCharacters[i-1])
							clength = clength + 1;
						else
							clength = 1;

						//Longest run of the same char in continuous succession
						if(clength > mlength)
							mlength = clength;
					}
					if(defaultPolicyApplicable)
					{
						// Under the default rule, the run is ignored when the rest of the password
						// is longer than the threshold. For example, a 20-character password with
						// a run of 5 leaves 15 > 12, so it passes.
						if(passwordCharacters.length - mlength > validator.minLengthToIgnoreChecks)
						{
							mlength =1;
						}
					}
					if(mlength >= minContinousChars)
					{
						validator.setErrorCode(IAMErrorCode.PP113);
					}	
					else
					{
						return getCalculatedWeight();
					}
				}
				else
				{
					return getCalculatedWeight();
				}
				return 0;
			}
		},
		MINIMUM_PASSWORD_AGE(Weightage.HIGH)		
		{
			@Override
			public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data) {
				// Enabled by default. The age is in milliseconds, because it is added to the
				// stored modified time and compared with System.currentTimeMillis.
				if("true".equals(AccountsConfiguration.getConfiguration("enable.min.password.age.check","true")))
				{
					User user = null;
					boolean skipMinimumAgeValidation = false;
					if(data != null)
					{
						user = (User)data.get("user");
						skipMinimumAgeValidation = com.zoho.accounts.internal.util.Util.getBoolean(data.get("skip_minimum_password_age"), false);
					}
					
					try {
						if(user != null && !skipMinimumAgeValidation)
						{
							long passwordAge = 0;
							if(passwordPolicy != null && passwordPolicy.hasPasswordMinimumAge()){ 
								// A policy value of -1 blocks any change. Otherwise the policy
								// value is raised to the configured default (0).
								passwordAge = 
									passwordPolicy.getPasswordMinimumAge() == -1 ? -1 :
									Math.max(passwordPolicy.getPasswordMinimumAge(), IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age", "0")));
							}
							else {
								passwordAge = IAMUtil.getLong(AccountsConfiguration.getConfiguration("default.min.password.age", "0"));
							}
							if(passwordAge > 0 || passwordAge == -1)
							{
								Password pwd = Accounts.getPasswordURI(user.getZaid(), user.getZUID()).GET();
								// One-time passwords are exempt. For example, with an age of
								// 86400000 and a password changed 1000 ms ago, the change is
								// refused.
								if(pwd!= null && !pwd.getIsOneTimePassword() && (passwordAge == -1 || pwd.getModifiedTime() + passwordAge >= System.currentTimeMillis()))
								{
									validator.setErrorCode(IAMErrorCode.PP116);
									// getErrorMessage reads this attribute for PP116: it is either
									// the remaining milliseconds or -1. This assumes a current
									// request exists.
									IAMUtil.getCurrentRequest().setAttribute("PASSWORD_AGE_EXPIRY_TIME", passwordAge == -1 ? -1L : pwd.getModifiedTime() + passwordAge - System.currentTimeMillis());
									return 0;
								}
							}
						}
					} catch(Exception exe) {
						LOGGER.log(Level.WARNING, "@@@PasswordValidator Exception while checking minimum password age", exe);
					}
				}
				return getCalculatedWeight();
			}
		}

		;
		
		/**
		 * Assigned per constant from its Weightage. Enum constants are singletons, so these values
		 * are shared by all PasswordValidator instances.
		 */
		private float priorityWeight = 0;
		/**
		 * 0 means not yet computed; once computed, the value is cached for the life of the class.
		 */
		private float calculatedWeight = 0;
		
		
		Validator(Weightage wht)
		{
			priorityWeight = wht.weight;
		}
		
		/**
		 * Returns the raw weight (9, 7 or 5), which validatePassword compares against HIGH to
		 * decide whether a failure is fatal.
		 */
		public  float getWeightage()
		{
			return priorityWeight;
		}
		
		
		/**
		 * @param password
		 * @return weigtage value
		 */
		public float checkWeightage(PasswordValidator validator, String password, PasswordPolicy passwordPolicy, Map<String,Object> data)
		{
			// Every constant overrides this method, so the base body runs only if a constant is
			// added without an override.
			throw new UnsupportedOperationException("operation is not Supported here.");
		}
		
		/**
		 * @return (value * 100) / sum
		 */
		public float getCalculatedWeight()
		{
			// The sum over all constants is 5*9 + 3*7 + 3*5 = 81, so a HIGH check is worth 900/81,
			// about 11.11. Recomputing gives the same value, so a repeated first computation
			// changes nothing.
			if(calculatedWeight == 0) {
				int sumOfWeights = 0;
				for(Validator v : values())
				{
					sumOfWeights += v.priorityWeight;
				}
				if(sumOfWeights != 0) {
					calculatedWeight = (priorityWeight * 100) / sumOfWeights;
				}
			}
			return calculatedWeight;
		}
	}
	
	// Checks run in enum order. A failed MEDIUM or LOW check only lowers the score, but the first
	// failed HIGH check stops the loop. For example, a too-short password gets only PP101, because
	// the later checks never run.
	private void validatePassword() {
	
		/** if any of the high priority checks are failed then strength has to be 0 **/
		boolean hasValidWeightage = true;
		for (Validator v : Validator.values()) {
			float currentWeight = v.checkWeightage(this,password,passwordPolicy,data);			
			if(v.getWeightage() == Weightage.HIGH.weight && currentWeight == 0)
			{
				hasValidWeightage = false;
				break;
			}
			passwordStrength += currentWeight;
		}
		passwordStrength = hasValidWeightage ? passwordStrength : 0;
	}
	
	// Produces "seed.hash", where the hash is a seeded 64-bit murmur hash of the policy's domain
	// name joined with its modified time. Any change to the modified time therefore yields a
	// different string. A null policy gives null.
	private static String computePasswordPolicyHash(PasswordPolicy passwordPolicy, int seed)
	{
		if(passwordPolicy == null)
		{
			return null;
		}
		
		// A seed that is not positive is replaced with a random one.
		seed = seed > 0 ? seed : Util.generateRandomSeed();
		
		StringBuilder pph = new StringBuilder(30);
		pph.append(seed).append(".").append(CodecUtil.murmurhash_64A(passwordPolicy.getParent().getDomainName() + passwordPolicy.getModifiedTime(), seed));
		return pph.toString();
	}
	
	public static String generatePasswordPolicyHash(PasswordPolicy passwordPolicy)
	{
		return computePasswordPolicyHash(passwordPolicy, -1);
	}
	
	public static boolean verifyPasswordPolicyHash(PasswordPolicy passwordPolicy, String ppHash)
	{
		try
		{
			if(ppHash == null)
			{
				return false;
			}
			
			// The seed is taken from the text before the first dot. The hash is recomputed with
			// that seed and compared as a string. A null policy, a malformed hash or a
			// non-positive seed makes the comparison fail, and parsing errors are caught and
			// return false.
			int seed = IAMUtil.getInt(ppHash.split("\\.")[0]);
			return ppHash.equals(computePasswordPolicyHash(passwordPolicy, seed));
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception while verifying password policy hash", ex);
			return false;
		}
	}
	
	private static final Logger LOGGER = Logger.getLogger(PasswordValidator.class.getName());
}
