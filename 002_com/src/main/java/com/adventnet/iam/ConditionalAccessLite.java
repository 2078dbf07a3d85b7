/*
 * Holds the result of evaluating one conditional access policy for a token type. It carries the
 * policy ids inherited from ConditionalPolicyLite, bit masks of matched and validated conditions,
 * day and time rules, an MDM enrollment value and the time it was validated. A second "null cache"
 * form carries only the token type, validated conditions and time, and stands for a lookup that
 * produced no full match. toLiteString and parseString convert either form to and from a
 * "~"-separated string with a "$validatedTime" suffix, and getData and initialize convert to and
 * from a key map.
 */
package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ConditionalAccessLite extends ConditionalPolicyLite {
	/**
	 * Bit mask of the conditions that matched; ConditionalAccessUtil reads it through
	 * AccountsUtil.toBitSet.
	 */
	private int matchedConditions = -1;
	private long validatedTime = -1;
	/**
	 * These two stay -1 until getDays or getTime has split the criteria number off the stored
	 * string.
	 */
	private int dayCriteria = -1;
	private int timeCriteria = -1;
	private int mdmLinking = -1;
	private String days;
	private String time;
	private String tokenType;
	private String redisKey;
	private String errorCode;
	/**
	 * True only for the short form built by the three-argument private constructor.
	 */
	private boolean isNullCache = false;
	
	/**
	 * Bit mask of every condition that was checked, whether it matched or not;
	 * ConditionalAccessUtil ORs the masks of several policies into it.
	 */
	private int validatedConditions = -1;
 
	public ConditionalAccessLite() { }
	
	@Override
	public void initialize(Map<String, Object> data) {
		// Reads back the keys that getData writes, ALL_VALIDATED_CONDITIONS included.
		super.initialize(data);
		tokenType = getString(data.get("TOKEN_TYPE"));
		validatedTime = getLong(data, "VALIDATED_TIME", validatedTime);
		matchedConditions = getInteger(data, "MATCHED_CONDITIONS", matchedConditions);
		days = getString(data.get("DAYS"));
		time = getString(data.get("TIME"));
		mdmLinking = getInteger(data, "MDM_ENROLLMENT", mdmLinking);
		validatedConditions = getInteger(data, "ALL_VALIDATED_CONDITIONS", validatedConditions);
	}
	
	/**
	 * Takes validatedTime explicitly so that parseString can restore the serialized time; the
	 * public overload with redisKey passes the current time instead.
	 */
	private ConditionalAccessLite(String tokenType, String conditionalId, int conditionMatch, int accessControl, int matchedConditions, String days, String time, int mdmLinking, int validatedConditions, long validatedTime) {
	    super(conditionalId, conditionMatch, accessControl, null, -1);
	    this.tokenType = tokenType;
        this.validatedTime = validatedTime;
        this.matchedConditions = matchedConditions;
        this.days = days;
        this.time = time;
        this.mdmLinking = mdmLinking;
        this.validatedConditions = validatedConditions;
	}
	
	/**
	 * Leaves the inherited policy fields unset, so toLiteString writes only the token type and
	 * validated conditions for this form.
	 */
	private ConditionalAccessLite(String tokenType, int validatedConditions, long validatedTime) {
        this.tokenType = tokenType;
        this.validatedConditions = validatedConditions;
        this.validatedTime = validatedTime;
        this.isNullCache = true;
    }
	
	public ConditionalAccessLite(String tokenType, int validatedConditions) {
         this(tokenType, validatedConditions, System.currentTimeMillis());
    }
	
	/**
	 * ConditionalAccessUtil uses this for a policy with no allowed conditions; only the policy ids
	 * and the validation time are set.
	 */
	public ConditionalAccessLite(String conditionalId, int conditionMatch, int accessControl) { 
	    super(conditionalId, conditionMatch, accessControl, null, -1);
	    this.validatedTime = System.currentTimeMillis();
	}

    public ConditionalAccessLite(String tokenType, String conditionalId, int conditionMatch, int accessControl, int matchedConditions, String days, String time, int mdmLinking, int validatedConditions, String redisKey) {
        this(tokenType, conditionalId, conditionMatch, accessControl, matchedConditions, days, time, mdmLinking, validatedConditions, System.currentTimeMillis());
        this.redisKey = redisKey;
    }

    /**
     * A match that carries the error code of a condition that failed on the way (such as the
     * device's MDM check); null when none did.
     */
    public ConditionalAccessLite(String tokenType, String conditionalId, int conditionMatch, int accessControl, int matchedConditions, String days, String time, int mdmLinking, int validatedConditions, String errorCode, String redisKey) {
        this(tokenType, conditionalId, conditionMatch, accessControl, matchedConditions, days, time, mdmLinking, validatedConditions, redisKey);
        this.errorCode = errorCode;
    }

	/**
	 * The error code the match was made with; null when none.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public int getValidatedConditions() {
		return validatedConditions;
	}

	public void setValidatedConditions(int validatedConditions) {
		this.validatedConditions = validatedConditions;
	}

	public int getMatchedConditions() {
		return matchedConditions;
	}

	/**
	 * Expects days as a comma list, then "#", then the criteria number: "1,3,5#2" gives
	 * ["1","3","5"] and dayCriteria 2. The call rewrites days to the part before "#". It returns
	 * null when IAMUtil.isValid rejects days.
	 */
	public List<String> getDays() {
	    if(IAMUtil.isValid(days)) {
	        String[] split = days.split("#");
	        days = split[0];
	        dayCriteria = IAMUtil.getInt(split[1]);
	        return Arrays.asList(days.split(","));
	    }
	    return null;
	}
	
	public int getDayCriteria() {
	    // Parses days on demand only while the criteria is still unset.
	    if(dayCriteria == -1) {
	        getDays();
	    }
	    return dayCriteria;
	}
	
	/**
	 * Uses the same layout and has the same side effect as getDays, here for comma-separated
	 * ranges such as "0900-1800" that ConditionalAccessUtil.isCurrentTimeAllowed reads.
	 */
	public List<String> getTime() {
	    if(IAMUtil.isValid(time)) {
	        String[] split = time.split("#");
	        time = split[0];
	        timeCriteria = IAMUtil.getInt(split[1]);
	        return Arrays.asList(time.split(","));
	    }
	    return null;
	}
	
	public int getTimeCriteria() {
	    if(timeCriteria == -1) {
	        getTime();
	    }
	    return timeCriteria;
	}
	
	public long getValidatedTime() {
        return validatedTime;
    }

    public String getRedisKey() {
        return redisKey;
    }

    public int getMDMEnrollment() {
		return mdmLinking;
	}
    
    public boolean getIsNullCache() {
        return isNullCache;
    }
    
    public IAMUtil.TokenType getTokenType() {
        return IAMUtil.TokenType.getTokenType(tokenType);
    }
    
    @Override
    public String toLiteString() {
        // The full form is tokenType~policyId~match~access~matched~days~time~mdm~validated$time,
        // with nine "~" fields. The null-cache form is tokenType~validated$time. redisKey and
        // errorCode are not written, so objects rebuilt by parseString have them null.
        StringBuilder builder = new StringBuilder();
        builder.append(tokenType).append("~");
        if(!getIsNullCache()) {
            builder.append(getConditionalId()).append("~");
            builder.append(getConditionMatch().getValue()).append("~");
            builder.append(getAccessControl().getValue()).append("~");
            builder.append(matchedConditions).append("~");
            builder.append(days).append("~");
            builder.append(time).append("~");
            builder.append(mdmLinking).append("~");
            builder.append(validatedConditions);
        } else {
            builder.append(validatedConditions);
        }
        builder.append("$").append(validatedTime);
        return builder.toString();
    }
    
    /**
     * Splits on "$" first, then picks the form by "~" field count. More than 8 fields builds the
     * full object, and 2 to 8 fields build the null-cache one. A string with no "$" or with a
     * single field gives null. For example, "X~5$1000" yields a null-cache object with
     * validatedConditions 5 and validatedTime 1000.
     */
    public static ConditionalAccessLite parseString(String data) {
        String[] timeSplit = data.split("\\$");
        if(timeSplit.length > 1) {
            String[] tokenSplit = timeSplit[0].split("~");
            if(tokenSplit.length > 8) {
                return new ConditionalAccessLite(tokenSplit[0], tokenSplit[1], IAMUtil.getInt(tokenSplit[2]), IAMUtil.getInt(tokenSplit[3]), IAMUtil.getInt(tokenSplit[4]), tokenSplit[5], tokenSplit[6], IAMUtil.getInt(tokenSplit[7]), IAMUtil.getInt(tokenSplit[8]), IAMUtil.getLong(timeSplit[1]));
            } else if(tokenSplit.length > 1) {
                return new ConditionalAccessLite(tokenSplit[0], IAMUtil.getInt(tokenSplit[1]), IAMUtil.getLong(timeSplit[1]));
            }
        }
        return null;
    }

	@Override
	public Map<String, Object> getData() {
		// Extends the parent's map with this class's fields, under the keys that initialize reads.
		Map<String, Object> data = super.getData();
		data.put("TOKEN_TYPE", tokenType);
		data.put("VALIDATED_CONDITIONS", matchedConditions);
		data.put("MATCHED_CONDITIONS", matchedConditions);
		data.put("DAYS", days);
		data.put("TIME", time);
		data.put("MDM_ENROLLMENT", mdmLinking);
		data.put("VALIDATED_TIME", validatedTime);
		data.put("ALL_VALIDATED_CONDITIONS", validatedConditions);
		return data;
	}
}
