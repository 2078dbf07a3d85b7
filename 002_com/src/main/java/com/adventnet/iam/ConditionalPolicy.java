/*
 * Holds one conditional access policy as field values that are loaded from a column-keyed map and
 * written back to one, with -1 marking a number that is not set. Client apps and MFA modes are
 * stored as int bit masks built from enum values through a BitSet. The matching lists are decoded
 * from those masks on first read and then cached. toLiteString reduces the policy to its id, match
 * rule, access control, condition types and client mask. Nested enums map stored ints to named
 * choices, and DefaultPolicy lists the built-in policy ids.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionalPolicy extends VO
{
	private String zaid;
	private String conditionId;
	private String displayName;
	public static final int ALL_USERS = 0;
	public static final int SELECTED_USERS = 1;

	/**
	 * Each int field starts at -1, meaning not loaded or not set; getData leaves out any field
	 * still at -1, and initialize passes the current value to getInteger as its fallback.
	 */
	private int enabled = -1;
	private int appliesTo = -1;
	private int accessControl = -1;
	private int mfaLifeTime = -1;
	private int conditionMatch = -1;

	private int allowedModes = -1;
	private int allowedClients = -1;
	private long modifiedTime = -1;
	private String nextId; //used for reordering

	public static final String CONDITIONAL_POLICY_KEY = "con_pol";
	
	public static enum ClientApp
	{
		/**
		 * Each value is a bit position in the allowedClients mask.
		 */
		WEBCLIENT(0),
		TPCLIENT(1),
		RADIUS_AUTH(2);
		
		private int value;
		private ClientApp(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}
		/**
		 * The app with the given value; null when there is none.
		 */
		public static ClientApp getClientApp(int value)
		{
			for (ClientApp app : values())
			{
				if (app.value == value)
				{
					return app;
				}
			}
			return null;
		}
	}
	/**
	 * Decoded form of allowedClients; the constructor and setAllowedClients set both together,
	 * otherwise getClientApps builds it on first call.
	 */
	private List<ClientApp> apps;
	/**
	 * Decoded form of allowedModes, set by setAccessControl or built on the first getMFAModes
	 * call.
	 */
	private List<AccountsConstants.MFAPreference> mfaMode;

	private List <ConditionalAccess> conditionList;

	/**
	 * The kinds of location restriction an org policy can turn off for its users.
	 */
	public static enum GeoRestrictionType
	{
		IP,
		GEO
	}

	public static enum AccessControl
	{
		/**
		 * These values are what the accessControl field stores.
		 */
		DENY(0),
		ALLOW(1),
		ALLOW_WITH_MFA(2);
		
		private int value;
		private AccessControl(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}
		public static AccessControl getAccessControl (int value)
		{
			// -1 is the unset marker of the accessControl field, so it gives null before the scan;
			// any other unknown value also ends as null.
			if(value == -1)
			{
				return null;			
			}
			for (AccessControl accessControl : values())
			{
				if(accessControl.getValue() == value)
				{
					return accessControl;
				}
			}
			return null;
		}
	}
	public ConditionalPolicy()
	{
		super();
	}
	public ConditionalPolicy(String displayName,int appliesTo,ConditionMatch conditionMatch)
	{
		// With no list given, only the web client is allowed, so only bit 0 of the mask is set.
		this(displayName,appliesTo,conditionMatch,Arrays.asList(ClientApp.WEBCLIENT));
	}
	public ConditionalPolicy(String displayName,int appliesTo,ConditionMatch conditionMatch,List<ClientApp> apps)
	{
		this.displayName = displayName;
		this.appliesTo = appliesTo;
		this.conditionMatch = conditionMatch.getValue();
		this.apps = apps;
		// Each app sets the bit at its value, e.g. WEBCLIENT and RADIUS_AUTH set bits 0 and 2, and
		// AccountsUtil.toInt turns the bits into the stored int.
		BitSet bs = new BitSet();
		for(ClientApp app : apps)
		{
			bs.set(app.getValue(),true);
		}
		this.allowedClients = AccountsUtil.toInt(bs);
	}
	public ConditionalPolicy(Map<String, Object> cpData)
	{
		super();
		initialize(cpData);
	}
	@Override
	public void initialize(Map<String, Object> cpData)
	{
		super.initialize(cpData);
		this.zaid = getString(cpData.get("ZAID"));
		this.conditionId = getString(cpData.get("CONDITION_ID"));
		this.displayName = getString(cpData.get("DISPLAY_NAME"));
		
		this.enabled = getInteger(cpData, "ENABLED", this.enabled);
		this.appliesTo = getInteger(cpData, "APPLIES_TO", this.appliesTo);
		this.mfaLifeTime = getInteger(cpData, "MFA_LIFETIME", this.mfaLifeTime);
		this.conditionMatch = getInteger(cpData, "CONDITION_MATCH", this.conditionMatch);
		this.allowedModes = getInteger(cpData, "ALLOWED_MODES", this.allowedModes);
		this.allowedClients = getInteger(cpData, "ALLOWED_CLIENTS", this.allowedClients);
		
		this.accessControl = getInteger(cpData, "ACCESS_CONTROL", this.accessControl);
		this.modifiedTime = getLong(cpData, "MODIFIED_TIME", this.modifiedTime);

		// The condition list may arrive under the class-name key or under CONDITION_LIST, the key
		// getData writes; when both are present the class-name key wins.
		this.conditionList = (List) cpData.get("com.adventnet.iam.ConditionalAccess");
		this.conditionList = this.conditionList == null ? (List) cpData.get("CONDITION_LIST") : this.conditionList;
	}
	public String getZaid() {
		return this.zaid;
	}
	public String getConditionId() {
		return this.conditionId;
	}
	/**
	 * Returns the same value as getConditionId under a second name.
	 */
	public String getConditionalId() {
		return this.conditionId;
	}
	public String getDisplayName()
	{
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public int getEnabled() {
		return enabled;
	}
	/**
	 * Both 0 and the unset -1 read as not enabled.
	 */
	public boolean isEnabled() {
		return enabled == 1;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled ? 1 : 0;
	}

	/**
	 * The id of the policy this one is placed before when the policies are reordered; null when
	 * it is not set.
	 */
	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}
	public int getAppliesTo() {
		return appliesTo;
	}
	public long getCreatedTime()
	{
		// The created time has no field; it is read from the inherited data map on each call, with
		// -1 passed as the fallback.
		return getLong(data, "CREATED_TIME", -1);
	}
	public long getModifiedTime()
	{
		return this.modifiedTime;
	}
	public void setAppliesTo(int appliesTo) {
		this.appliesTo = appliesTo;
	}
	public AccessControl getAccessControl() {
		return AccessControl.getAccessControl(this.accessControl);
	}
	public int getAllowedClients()
	{
		return allowedClients;
	}
	/**
	 * Replaces both the list and the mask, encoding them the same way as the constructor.
	 */
	public void setAllowedClients(List<ClientApp> apps)
	{
		this.apps = apps;
		BitSet bs = new BitSet();
		for(ClientApp app : apps)
		{
			bs.set(app.getValue(),true);
		}
		this.allowedClients = AccountsUtil.toInt(bs);
	}
	public List<ClientApp> getClientApps()
	{
		// Decodes only when no list is cached and a mask was loaded; with no list and a mask of -1
		// it returns null. The decoded list is kept in apps, so later calls return it without
		// reading the mask again.
		if(apps == null && this.allowedClients != -1)
		{
			BitSet bs = AccountsUtil.toBitSet(this.allowedClients);
			List<ClientApp> appList = new ArrayList<ClientApp>();
			for(ClientApp app : ClientApp.values())
			{
				if(bs.get(app.getValue()))
				{
					appList.add(app);
				}
			}
			this.apps = appList;
		}
		return this.apps;
	}
	public List<AccountsConstants.MFAPreference> getMFAModes()
	{
		// Modes are decoded only when access control is ALLOW_WITH_MFA; otherwise this returns
		// whatever mfaMode holds, which is null if it was never set.
		if(mfaMode == null && this.allowedModes != -1 && AccessControl.ALLOW_WITH_MFA == getAccessControl())
		{
			BitSet bs = AccountsUtil.toBitSet(this.allowedModes);
			List<AccountsConstants.MFAPreference> modeList = new ArrayList<AccountsConstants.MFAPreference>();
			for(AccountsConstants.MFAPreference preference:AccountsConstants.MFAPreference.values())
			{
				// Mode bits are indexed by each preference's dbValue rather than its ordinal.
				if(bs.get(preference.dbValue()))
				{
					modeList.add(preference);
				}
			}
			this.mfaMode = modeList;
		}
		return this.mfaMode;
	}
	public void setAccessControl(AccessControl accessControl, List<AccountsConstants.MFAPreference> mfaMode) {
		// accessControl must not be null, or the getValue call throws a NullPointerException.
		this.accessControl = accessControl.getValue();
		this.mfaMode = mfaMode;
		// Any other access control, or a null mode list, sets allowedModes to 0 rather than -1, so
		// getData still writes ALLOWED_MODES.
		if(AccessControl.ALLOW_WITH_MFA == accessControl && mfaMode != null)
		{
			BitSet bs = new BitSet();
			for(AccountsConstants.MFAPreference preference : mfaMode)
			{
				bs.set(preference.dbValue(), true);
			}
			this.allowedModes = AccountsUtil.toInt(bs);
		}
		else
		{
			this.allowedModes = 0;
		}
	}
	public int getAllowedModes()
	{
		return allowedModes;
	}
	public int getMfaLifeTime() {
		return mfaLifeTime;
	}
	public void setMfaLifeTime(int mfaLifeTime) {
		this.mfaLifeTime = mfaLifeTime;
	}
	public ConditionMatch getConditionMatch() {
		// Any stored value other than ALL's 0, including the unset -1, reads as ANY.
		return ConditionMatch.ALL.getValue() == conditionMatch ? ConditionMatch.ALL : ConditionMatch.ANY;
	}
	public void setConditionMatch(ConditionMatch conditionMatch) {
		this.conditionMatch = conditionMatch.getValue();
	}

	public List<ConditionalAccess> getAllConditionAccessList(){
		return this.conditionList;
	}

	/**
	 * The policy as the cache keeps it for evaluation (see ConditionalPolicyLite).
	 */
	public String toLiteString() {
		// Joins the type value of each condition that has a type with commas, e.g. two typed
		// conditions with values X and Y give "X,Y"; conditions without a type are skipped, and
		// null is passed when no condition has one.
		StringBuilder types = new StringBuilder();
		if (this.conditionList != null) {
			for (ConditionalAccess access : this.conditionList) {
				if (access.getConditionType() != null) {
					types.append(types.length() > 0 ? "," : "").append(access.getConditionType().getValue());
				}
			}
		}
		// The raw ints are passed on unchanged, including any -1 markers.
		return new ConditionalPolicyLite(this.conditionId, this.conditionMatch, this.accessControl, types.length() > 0 ? types.toString() : null, this.allowedClients).toLiteString();
	}

	@Override
	public Map<String, Object> getData()
	{
		// Builds a new map rather than returning the inherited one, so only the keys below appear;
		// DISPLAY_NAME and CONDITION_ID are put even when null.
		Map<String, Object> data = new HashMap<>();
		
		data.put("DISPLAY_NAME", this.displayName);
		data.put("CONDITION_ID", this.conditionId);
		
		if(this.enabled != -1)
		{
			data.put("ENABLED", this.enabled);
		}
		if(this.appliesTo != -1)
		{
			data.put("APPLIES_TO", this.appliesTo);
		}
		if(this.mfaLifeTime != -1)
		{
			data.put("MFA_LIFETIME", this.mfaLifeTime);
		}	
		if(this.conditionMatch != -1)
		{
			data.put("CONDITION_MATCH", this.conditionMatch);
		}
		if(this.allowedModes != -1)
		{
			data.put("ALLOWED_MODES", this.allowedModes);
		}
		if(this.allowedClients != -1)
		{
			data.put("ALLOWED_CLIENTS", this.allowedClients);
		}
		if(this.accessControl != -1)
		{
			data.put("ACCESS_CONTROL", this.accessControl);
		}
		if(this.modifiedTime != -1)
		{
			data.put("MODIFIED_TIME", this.modifiedTime);
		}
		
		// Written under the fallback key that initialize reads, so a map from getData can be fed
		// back into initialize.
		if(this.conditionList != null) {
			data.put("CONDITION_LIST", this.conditionList);
		}
		
		return data;
		
	}
	public static enum ConditionMatch
	{
		ALL(0),
		ANY(1);
		int value;
		private ConditionMatch(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}
	}
	public static enum DefaultPolicy
	{
		DEFAULT(-1,"10001"),
		ADMIN(2,"10002"),
		MODERATOR(1,"10003"),
		MEMBER(0,"10004"),
		/**
		 * DEFAULT and OLD_SAML share role -1, so a role does not pick out a single policy.
		 */
		OLD_SAML(-1,"10005");
		int role;
		String policyId;
		private static List<String> policyIds = null;
		private DefaultPolicy(int role,String policyId)
		{
			this.role = role;
			this.policyId = policyId;
		}
		public int  getRole()
		{
			return role;
		}
		public String getPolicyId()
		{
			return policyId;
		}
		public static DefaultPolicy getPolicy(String policyName)
		{
			// Compares constant names ignoring case, e.g. "admin" gives ADMIN; an unmatched name
			// gives null.
			for(DefaultPolicy policy:DefaultPolicy.values())
			{
				if(policy.name().equalsIgnoreCase(policyName))
				{
					return policy;
				}
			}
			return null;
		}
		/**
		 * The default policy of the id; null for an id that is none.
		 */
		public static DefaultPolicy getDefaultPolicy(String policyId)
		{
			for(DefaultPolicy policy:DefaultPolicy.values())
			{
				// A null id matches no constant, because equals is called on the constant's id.
				if(policy.policyId.equals(policyId))
				{
					return policy;
				}
			}
			return null;
		}
		public static List<String> getPolicyIds()
		{
			// Built once and reused. It holds the enum ids followed by one id that has no enum
			// constant.
			if(policyIds == null)
			{
				policyIds = new ArrayList<>();
				for(DefaultPolicy policy:values())
				{
					policyIds.add(policy.getPolicyId());
				}
				// getDefaultPolicy returns null for this id, because it appears only in this list.
				policyIds.add("10006");
			}
			return policyIds;
		}
	}
}
