/*
 * Holds one password policy's limits and moves them between fields and a map with fixed keys such
 * as MIN_LEN, PASS_EXPIRY and PASSWORD_HISTORY. initialize reads the map, falling back to
 * defaults, and getData writes the raw fields back under the same keys, so a policy round-trips
 * through a map. Minimum and maximum length resolve a stored -1 to configured defaults at read
 * time. The dictionary check is held as an enum and stored in the map as its int policy value.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class PasswordPolicy extends VO {

    /**
     * -1 marks a value that is not set; the minimum and maximum lengths are the only fields the
     * getters resolve away from -1.
     */
    private long ZID = -1;
    private int minPasswordLength = -1;
    private int maxPasswordLength = -1;
    private int noOfMinSpecialChars = 0;
    private int noOfMinNumericChars = 0;
    private boolean enforceMixedCase = false;
    private int passExpiryDays = -1;
    private int maxInvalidLoginAttempts = -1;
    private int accountLockPeriod = -1;
    private int noOfPasswordsToRember = -1;
    private DictionaryCheckType dictCheckEnabled = DictionaryCheckType.DEFAULT;
    private int minLengthToIgnoreChecks = 0;
    private int minSequenceLength = -1;
    private int minContinuousChars = -1;
	private long passwordMinAge = 0;

    public static final int PROGRESSIVE_CHARS_CHECK_DEFAULT = -1;
    public static final int PROGRESSIVE_CHARS_CHECK_DISABLE = 0;

    public PasswordPolicy() {
    }

    /**
     * Delegates to initialize, so every field is populated from the map at construction.
     */
    public PasswordPolicy(Map<String, Object> map) {
        initialize(map);
    }

    @Override
    public void initialize(Map<String, Object> map) {
        // The superclass reads the map first. Each field then takes the map value or a fallback;
        // ZID falls back to its current value, so re-initializing keeps an existing ZID, while the
        // other fields reset to constants or configured defaults.
        super.initialize(map);
        ZID = getLong(map, "ZID", ZID);
        // The fallback here is the configured default length, read at this moment rather than
        // stored as -1.
        minPasswordLength = getInteger(map, "MIN_LEN", getDefaultPasswordMinLength());
        maxPasswordLength = getInteger(map, "MAX_LEN", getDefaultPasswordMaxLength());
        noOfMinSpecialChars = getInteger(map, "MIN_SPECIAL_CHARS", 0);
        noOfMinNumericChars = getInteger(map, "MIN_NUMERIC_CHARS", 0);
        enforceMixedCase = getBoolean(map, "MIXED_CASE", false);
        passExpiryDays = getInteger(map, "PASS_EXPIRY", -1);
        maxInvalidLoginAttempts = getInteger(map, "MAX_INVALID_LOGINATTEMPT", -1);
        accountLockPeriod = getInteger(map, "ACCOUNT_LOCK_PERIOD", -1);
        noOfPasswordsToRember = getInteger(map, "PASSWORD_HISTORY", -1);
        // Any int that matches no constant becomes DEFAULT, so the field is never null after this
        // line.
        dictCheckEnabled = DictionaryCheckType.getDictionaryCheckType(getIntValue(map.get("DICTIONARY_CHECK_ENABLED")));
        minSequenceLength = getInteger(map, "MIN_SEQUENCE_LENGTH", -1);
        minContinuousChars = getInteger(map, "MIN_CONTINUOUS_CHARS", -1);
        minLengthToIgnoreChecks = getInteger(map, "MIN_LENGTH_TO_IGNORE_CHECKS", 0);
        passwordMinAge=getLong(map,"PASSWORD_MIN_AGE",0);
    }

    /**
     * Gets the ZID of the policy.
     *
     * @return ZID
     */
    public long getZID() {
        return ZID;
    }

    /**
     * Sets the ZID of the policy.
     *
     * @param ZID ZID
     */
    public void setZID(long ZID) {
        this.ZID = ZID;
    }

    public int getMinimumPasswordLength() {
        // Example: a stored -1 with no property set reports 8; a stored 12 reports 12.
        return minPasswordLength == -1 ? getDefaultPasswordMinLength() : minPasswordLength;
    }

    public void setMinimumPasswordLength(int minimumPasswordLength) {
        this.minPasswordLength = minimumPasswordLength;
    }

    public int getPasswordExpiryDays() {
        return passExpiryDays;
    }

    public void setPasswordExpiryDays(int passExpiryDays) {
        this.passExpiryDays = passExpiryDays;
    }

    public int getMaxInvalidLoginAttempts() {
        return maxInvalidLoginAttempts;
    }

    public void setMaxInvalidLoginAttempts(int maxInvalidLoginAttempts) {
        this.maxInvalidLoginAttempts = maxInvalidLoginAttempts;
    }

    public int getAccountLockPeriod() {
        return accountLockPeriod;
    }

    public void setAccountLockPeriod(int accountLockPeriod) {
        this.accountLockPeriod = accountLockPeriod;
    }

    public int getNumberOfPasswordsToRember() {
        return noOfPasswordsToRember;
    }

    public void setNumberOfPasswordsToRember(int numberOfPasswordsToRember) {
        this.noOfPasswordsToRember = numberOfPasswordsToRember;
    }

    public DictionaryCheckType getDictionaryCheckEnabled() {
        return dictCheckEnabled;
    }

    public void setDictionaryCheckEnabled(DictionaryCheckType dictCheckEnabled) {
        this.dictCheckEnabled = dictCheckEnabled;
    }

    public int getMinLengthToIgnoreChecks() {
        return minLengthToIgnoreChecks;
    }

    public void setMinLengthToIgnoreChecks(int minLengthToIgnoreChecks) {
        this.minLengthToIgnoreChecks = minLengthToIgnoreChecks;
    }

    public int getMinSequenceLength() {
        return minSequenceLength;
    }

    public void setMinSequenceLength(int minSequenceLength){
        this.minSequenceLength = minSequenceLength;
    }

    public int getMinContinuousChars() {
        return minContinuousChars;
    }

    public void setMinContinuousChars(int minContinuousChars){
        this.minContinuousChars = minContinuousChars;
    }

    @Override
    public Map<String, Object> getData() {
        // Writes a new map each call. The lengths are written as stored, possibly -1, not as the
        // values the getters resolve.
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("ZID", this.ZID);
        m.put("MIN_LEN", minPasswordLength);
        m.put("MAX_LEN", maxPasswordLength);
        m.put("MIN_SPECIAL_CHARS", noOfMinSpecialChars);
        m.put("MIN_NUMERIC_CHARS", noOfMinNumericChars);
        m.put("MIXED_CASE", enforceMixedCase);
        m.put("PASS_EXPIRY", passExpiryDays);
        m.put("MAX_INVALID_LOGINATTEMPT", maxInvalidLoginAttempts);
        m.put("ACCOUNT_LOCK_PERIOD", accountLockPeriod);
        m.put("PASSWORD_HISTORY", noOfPasswordsToRember);
        // The enum is written as its int (-1, 0 or 1), the form getDictionaryCheckType reads back
        // in initialize.
        m.put("DICTIONARY_CHECK_ENABLED",dictCheckEnabled.getPolicyValue());
        m.put("MIN_SEQUENCE_LENGTH",minSequenceLength);
        m.put("MIN_CONTINUOUS_CHARS",minContinuousChars);
        m.put("MIN_LENGTH_TO_IGNORE_CHECKS",minLengthToIgnoreChecks);
        m.put("PASSWORD_MIN_AGE",passwordMinAge);
        return m;
    }
    
    public int getMaximumPasswordLength() {
        // Same fallback as the minimum, with 250 when the property is absent.
        return maxPasswordLength == -1 ? getDefaultPasswordMaxLength() : maxPasswordLength;
    }

    public void setMaximumPasswordLength(int maxPasswordLength) {
        this.maxPasswordLength = maxPasswordLength;
    }

    public int getMinimumSpecialChars() {
        return noOfMinSpecialChars;
    }

    public void setMinimumSpecialChars(int noOfMinSpecialChars) {
        this.noOfMinSpecialChars = noOfMinSpecialChars;
    }

    public int getMinimumNumericChars() {
        return noOfMinNumericChars;
    }

    public void setMinimumNumericChars(int noOfMinNumericChars) {
        this.noOfMinNumericChars = noOfMinNumericChars;
    }

    public boolean isMixedCaseEnforced() {
        return enforceMixedCase;
    }

    public void setEnforceMixedCase(boolean enforceMixedCase) {
        this.enforceMixedCase = enforceMixedCase;
    }

    /**
     * Each constant carries the int used for DICTIONARY_CHECK_ENABLED in the policy map.
     */
    public static enum DictionaryCheckType {
        DEFAULT(-1),
        DISABLE(0),
        ENABLE(1);

        private int policyValue;

        private  DictionaryCheckType(int policyValue) {
            this.policyValue = policyValue;
        }

        public int getPolicyValue() {
            return this.policyValue;
        }

        /**
         * A linear search over the three constants; no match, for example 5, returns DEFAULT
         * instead of null.
         */
        public static DictionaryCheckType getDictionaryCheckType(int policyValue) {
            for (DictionaryCheckType t : DictionaryCheckType.values()) {
                if (t.getPolicyValue() == policyValue) {
                    return t;
                }
            }
            return DEFAULT;
        }
    }

    private static int getDefaultPasswordMinLength() {
        // Looked up on every call, so a change to the property applies to policies without a
        // stored length.
        return IAMUtil.getInt(IAMProxy.getProperty("iam.user.defaultpassword.minlength", "8")); //No I18N
    }
    
    private static int getDefaultPasswordMaxLength() {
        // The property is read on each call, falling back to "250".
        return IAMUtil.getInt(IAMProxy.getProperty("iam.user.defaultpassword.maxlength", "250")); //No I18N
    }

	public long getPasswordMinAge() {
		return passwordMinAge;
	}

	public void setPasswordMinAge(long passwordMinAge) {
		this.passwordMinAge = passwordMinAge;
	}
}
