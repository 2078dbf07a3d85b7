/*
 * Holds one routing policy's sign-in settings and converts them to and from a column-keyed map:
 * initialize reads the stored columns, and getData writes back only the values that are set.
 * Integer and long fields use -1 to mean unset, and getData omits them while they hold it. Allowed
 * primary modes are kept as a base64url bit string indexed by each mode's getPrimaryMode value.
 * That string is decoded on demand into a cached list of modes. Identity-provider ids are stored
 * as comma-joined strings and split into arrays.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutingPolicy extends VO
{
	private String zaid;
	private String policyId;
	private String displayName;
	/**
	 * Every -1 default below marks a value that is not set, and getData skips it.
	 */
	private int enabled = -1;
	private int appliesTo = -1;
	private int idleTimeOut = -1;
	private int sessionTimeOut = -1;
	private String allowedModes = null;
	private int removedModes = -1;
	private String[] samlIds;
	private String[] jwtIds;
	private String[] oidcIds;
	private int allowedClients = -1;
	private long modifiedTime = -1;
	private String nextId; //used for reordering
	private List<AccountsConstants.SignInPrimaryModes> primaryModes;
	public static final int ALL_USERS = 0;
	public static final int SELECTED_USERS = 1;
	public static final String ROUTING_POLICY_KEY= "rou_pol";
	
	public RoutingPolicy(String name,int appliesTo,int idleTimeOut,int sessionTimeOut)
	{
		this.displayName = name;
		this.appliesTo = appliesTo;
		this.idleTimeOut = idleTimeOut;
		this.sessionTimeOut = sessionTimeOut;
		// A policy built with this constructor starts enabled, whereas the no-argument constructor
		// leaves enabled at -1.
		this.enabled = 1;
	}
	
	public RoutingPolicy() {
		super();
	}
	public RoutingPolicy( Map<String, Object> data) {
		initialize(data);
		
	}
	
	@Override
	public void initialize( Map<String, Object> data)
	{
		super.initialize(data);
		zaid = getString( data.get("ZAID"));
		policyId = getString( data.get("POLICY_ID"));
		displayName = getString( data.get("DISPLAY_NAME"));
		// Passing the current value as the default keeps the field unchanged when the map lacks
		// the key, so a partial map leaves the other fields as they were.
		enabled = getInteger( data, "ENABLED", enabled);
		appliesTo = getInteger( data, "APPLIES_TO", appliesTo);
		idleTimeOut = getInteger( data, "IDLE_TIMEOUT", idleTimeOut);
		sessionTimeOut = getInteger( data, "SESSION_TIMEOUT", sessionTimeOut);
		allowedModes = getString( data.get("ALLOWED_MODES"));
		removedModes = getInteger( data, "REMOVED_MODES", removedModes);
		modifiedTime = getLong( data, "MODIFIED_TIME", modifiedTime);
	
		String sa= getString(data.get("SAML_IDS"));
		if(sa != null)
		{
			// The inverse of the comma join in getData; for example "a,b" becomes the two ids a
			// and b.
			samlIds = sa.split(",");
		}
		String ja= getString(data.get("JWT_IDS"));
		if(ja != null)
		{
			jwtIds = ja.split(",");
		}
		String oa= getString(data.get("OIDC_IDS"));
		if(oa != null)
		{
			oidcIds = oa.split(",");
		}
		allowedClients = getInteger( data, "ALLOWED_CLIENTS", allowedClients);
	}
	
	public String getPolicyId()
	{
		return policyId;
	}
	
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	public void setEnabled(boolean isEnabled)
	{
		this.enabled = isEnabled ? 1 : 0;
	}
	
	public void setAppliesTo(int type)
	{
		this.appliesTo = type;
	}
	
	public void setIdleTimeOut(int idleTimeOut)
	{
		this.idleTimeOut = idleTimeOut;
	}
	
	public void setSessionTimeOut(int sessionTimeOut)
	{
		this.sessionTimeOut = sessionTimeOut;
	}
	
	public void setPrimaryModes( List<AccountsConstants.SignInPrimaryModes> modes, String[] samlIds,String[] jwtIds)
	{
		this.primaryModes = modes;
		// Each mode sets the bit at its getPrimaryMode index, so modes at indexes 0 and 2 give a
		// bit set with bits 0 and 2 on before it is encoded.
		BitSet bitSet = new BitSet();
		for( AccountsConstants.SignInPrimaryModes mode: modes)
		{
			bitSet.set( mode.getPrimaryMode(), true);  
		}
		// The mode list is cached along with the encoded string, so getSigninPrimaryModes returns
		// it without decoding.
		this.allowedModes = AccountsUtil.toBase64URLEncodedString(bitSet); 
		// The three-argument form leaves oidcIds as they were; the four-argument overload below
		// sets them too.
		this.samlIds = samlIds;
		this.jwtIds= jwtIds;
	}
	
	public void setPrimaryModes( List<AccountsConstants.SignInPrimaryModes> modes, String[] samlIds,String[] jwtIds,String[] oidcIds)
	{
		setPrimaryModes(modes, samlIds, jwtIds);
		this.oidcIds = oidcIds;
	}
	
	public void removePrimaryModes( List<AccountsConstants.SignInPrimaryModes> modes)
	{
		BitSet bitSet = new BitSet();
		for( AccountsConstants.SignInPrimaryModes mode: modes)
		{
			bitSet.set( mode.getPrimaryMode(), true);  
		}
		// Removed modes are stored as an int of the bits, unlike allowed modes, which are stored
		// as a string; getRemovedModesV2 turns them back into the string form.
		this.removedModes = AccountsUtil.toInt(bitSet); 
	}
	
	public void setNextId( String id)
	{
		this.nextId = id;
	}
	
	public String getNextId()
	{
		return nextId;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	public boolean isEnabled()
	{
		// Only the value 1 counts as enabled, so an unset policy (-1) reads as disabled.
		return enabled == 1? true: false;
	}
	
	public int getEnabled()
	{
		return enabled;
	}
	
	public int getAppliesTo()
	{
		return appliesTo;
	}
	
	public int getIdleTimeOut()
	{
		return idleTimeOut;
	}
	
	public int getSessionTimeOut()
	{
		return sessionTimeOut;
	}
	
	public String getAllowedModes()
	{
		return allowedModes;
	}

	/**
	 * The bits of the allowed client apps as text; null when they are not set.
	 */
	public String getAllowedClients()
	{
		return allowedClients == -1 ? null : String.valueOf(allowedClients);
	}
	
	public int getRemovedModes()
	{
		return removedModes;
	}
	
	/**
	 * The removed modes as a base64url string of their bits; null when none are set.
	 */
	public String getRemovedModesV2()
	{
		return removedModes == -1 ? null : AccountsUtil.toBase64URLEncodedString(AccountsUtil.toBitSet(removedModes));
	}
	
	public String getZaid()
	{
		return zaid;
	}
	
	public List<AccountsConstants.SignInPrimaryModes> getSigninPrimaryModes()
	{
		// The decoded list is computed once and reused on later calls; initialize does not reset
		// it.
		if(this.primaryModes == null)
		{
			if(IAMUtil.isValid(allowedModes))
			{
				BitSet bitSet = AccountsUtil.toBitSet(allowedModes);
				List<AccountsConstants.SignInPrimaryModes> modes= new ArrayList<>();
				// Modes are added in the order of the enum's values, not in the order they were
				// set.
				for(AccountsConstants.SignInPrimaryModes m: AccountsConstants.SignInPrimaryModes.values())
				{
					if(bitSet.get(m.getPrimaryMode()))
					{
						modes.add(m);
					}
				}
				this.primaryModes = modes;
			}
			else
			{
				// A policy without a valid allowedModes string allows every primary mode.
				this.primaryModes = AccountsConstants.SignInPrimaryModes.getAllPrimaryModes();
			}
		}
		return this.primaryModes;
	}
	/**
	 * The primary modes that the policy itself sets; empty when it sets none, so that the caller
	 * falls back to its own list.
	 */
	public List<AccountsConstants.SignInPrimaryModes> getEnforcedSigninPrimaryModes()
	{
		return IAMUtil.isValid(allowedModes) ? getSigninPrimaryModes() : new ArrayList<AccountsConstants.SignInPrimaryModes>();
	}

	/**
	 * Whether the policy sets passkeys, the FIDO mode, as its only primary mode; such a sign-in
	 * needs no second factor.
	 */
	public boolean hasOnlyFIDOComplianceModes()
	{
		List<AccountsConstants.SignInPrimaryModes> modes = getEnforcedSigninPrimaryModes();
		for(AccountsConstants.SignInPrimaryModes mode : modes)
		{
			// Any mode other than PASSKEY ends the check as false.
			if(mode != AccountsConstants.SignInPrimaryModes.PASSKEY)
			{
				return false;
			}
		}
		// An empty list gives false, so a policy that sets no modes is never treated as
		// passkey-only.
		return !modes.isEmpty();
	}

	/**
	 * The client apps that the policy applies to, from the ALLOWED_CLIENTS bits; every client app
	 * while the policy names none.
	 */
	public List<ConditionalPolicy.ClientApp> getClientApps()
	{
		List<ConditionalPolicy.ClientApp> apps = new ArrayList<ConditionalPolicy.ClientApp>();
		BitSet bs = AccountsUtil.toBitSet(allowedClients);
		for(ConditionalPolicy.ClientApp app : ConditionalPolicy.ClientApp.values())
		{
			// The explicit -1 test adds every app whatever bits toBitSet produces for -1.
			if(allowedClients == -1 || bs.get(app.getValue()))
			{
				apps.add(app);
			}
		}
		return apps;
	}

	/**
	 * The client apps that the policy itself names; empty when it names none.
	 */
	public List<ConditionalPolicy.ClientApp> getEnforcedClientApps()
	{
		return allowedClients == -1 ? new ArrayList<ConditionalPolicy.ClientApp>() : getClientApps();
	}

	public String[] getOIDCAuthIds() throws IAMException
	{
		// Returns the stored array itself, so a caller who changes its elements also changes what
		// getData writes.
		return oidcIds;
	}

	public String[] getSAMLAuthIds() throws IAMException
	{
		return samlIds; 			
	}
	
	public String[] getJWTAuthIds() throws IAMException
	{
		return jwtIds; 			
	}
	
	
	public long getModifiedTime()
	{
		return modifiedTime;
	}
	
	@Override
	public Map<String, Object> getData()
	{
		Map<String, Object> fields = new HashMap<>();
		// These four keys are always put, even with null values; NEXT_ID is written here but never
		// read by initialize.
		fields.put("DISPLAY_NAME",displayName);
		fields.put("POLICY_ID",policyId);
		fields.put("NEXT_ID",nextId);
		fields.put("ZAID", zaid);
		
		if(enabled != -1)	fields.put("ENABLED",enabled);
		if(appliesTo != -1)	fields.put("APPLIES_TO",appliesTo);
		if(idleTimeOut != -1) fields.put("IDLE_TIMEOUT",idleTimeOut);
		if(sessionTimeOut != -1)  fields.put("SESSION_TIMEOUT",sessionTimeOut); 
		if(allowedModes != null)	fields.put("ALLOWED_MODES",allowedModes); 
		if(removedModes != -1)	fields.put("REMOVED_MODES",removedModes); 
		// Joins the ids with commas, which initialize splits again; an id that itself contains a
		// comma comes back as two ids.
		if(samlIds != null)  fields.put("SAML_IDS",String.join(",",samlIds)); 
		if(jwtIds != null)  fields.put("JWT_IDS",String.join(",",jwtIds)); 
		if(oidcIds != null)  fields.put("OIDC_IDS",String.join(",",oidcIds)); 
		if(modifiedTime != -1) fields.put("MODIFIED_TIME",modifiedTime);
		return fields;
	}
}
