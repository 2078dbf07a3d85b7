package com.adventnet.iam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value object whose setters write both the field and the data map, so the two stay in step.
 */
public class ManagedDeviceDetails extends VO
{
	private String mdmToken ;
	private String tokenSecret ;
	/**
	 * restrictedType starts as NONE. status and securityScore stay null until they are set or
	 * initialized.
	 */
	private ManagedDeviceRestrictedType restrictedType =  ManagedDeviceRestrictedType.NONE;
	private DeviceTokenStatus status ; 
	private List<ManagedDeviceDetailsUsers> deviceUsers;
	private String zaaid ;
	private Boolean userHasAccess = null;
	private DeviceSecurityScore securityScore;

	public ManagedDeviceDetails() 
	{
		
	}
	
	public ManagedDeviceDetails(Map<String, Object> map) 
	{
		super(map);
		initialize(map);
	}
    
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		
	    this.mdmToken = (String)map.get("MDM_TOKEN");
	    this.tokenSecret = (String)map.get("TOKEN_SECRET");
	    // Unknown codes fall back to defaults: restricted type becomes NONE, status becomes
	    // ACTIVE, and score becomes HIGH.
	    this.restrictedType = ManagedDeviceRestrictedType.getDeviceRestrictedType(getIntValue(map.get("RESTRICTED_TYPE")));
	    this.status = DeviceTokenStatus.getDeviceTokenStatus(getIntValue(map.get("TOKEN_STATUS")));
	    // The user list is read under the fully qualified class name of ManagedDeviceDetailsUsers.
	    this.deviceUsers = (List<ManagedDeviceDetailsUsers>)map.get(ManagedDeviceDetailsUsers.class.getName());
	    this.zaaid = (String)map.get("ZAAID");
	    this.securityScore = DeviceSecurityScore.getScore(getIntValue(map.get("SECURITY_SCORE")));
	}
	
	public ManagedDeviceDetails(String mdmToken,String tokenSecret,int status ,int restrictedType,String zaaid) 
	{
		// data must exist before the setters run, because each setter writes into it.
		this.data = new HashMap<String, Object>();
		setMdmToken(mdmToken);
		setTokenSecret(tokenSecret);
		setStatus(status);
		setRestrictedType(restrictedType);
		setZaaid(zaaid);
		
	}
	
	/**
	 * Details that carry both the plain token and its stored (encrypted) form, with the device's
	 * security score.
	 */
	public ManagedDeviceDetails(String mdmToken,String encMdmToken,String tokenSecret,int status ,int restrictedType,String zaaid,int securityScore) 
	{
		this(mdmToken, tokenSecret, status, restrictedType, zaaid);
		this.data.put("ENC_MDM_TOKEN", encMdmToken);
		setSecurityScore(DeviceSecurityScore.getScore(securityScore));
	}
	
	/**
	 * The token in its stored (encrypted) form; null when the details were not built with it.
	 */
	public String getEncMdmToken() {
		return (String) this.data.get("ENC_MDM_TOKEN");
	}
	
	public String getMdmToken() {
		return mdmToken;
	}
	public void setMdmToken(String mdmToken) {
		this.data.put("MDM_TOKEN", mdmToken);
		this.mdmToken = mdmToken;
	}
	public String getTokenSecret() {
		return tokenSecret;
	}
	public void setTokenSecret(String tokenSecret) {
		this.data.put("TOKEN_SECRET", tokenSecret);
		this.tokenSecret = tokenSecret;
	}
	public ManagedDeviceRestrictedType getRestrictedType() 
	{
		return restrictedType;
	}
	public void setRestrictedType(int restrictedType) 
	{
		// An unknown code is stored as NONE's code, so 7 is stored as 0.
		ManagedDeviceRestrictedType resType = ManagedDeviceRestrictedType.getDeviceRestrictedType(restrictedType);
		this.data.put("RESTRICTED_TYPE", resType.getRestrictedType());
		this.restrictedType = resType;
	}
	public DeviceTokenStatus getStatus() 
	{
		return status;
	}
	public void setStatus(int status) 
	{
		// An unknown code is stored as ACTIVE's code, so 9 is stored as 1.
		DeviceTokenStatus tokenStatus = DeviceTokenStatus.getDeviceTokenStatus(status);
		this.data.put("TOKEN_STATUS", tokenStatus.getStatus());
		this.status = tokenStatus;
		
	}
	public List<ManagedDeviceDetailsUsers> getDeviceUsers() {
		return deviceUsers;
	}
	public void setDeviceUsers(List<ManagedDeviceDetailsUsers> deviceUsers) {
		this.data.put("DEVICE_USERS", deviceUsers);
		this.deviceUsers = deviceUsers ;
	}
	public String getZaaid() {
		return zaaid;
	}
	public void setZaaid(String zaaid) {
		this.data.put("ZAAID", zaaid);
		this.zaaid = zaaid;
	}
	
	public DeviceSecurityScore getSecurityScore() {
		return securityScore;
	}

	public void setSecurityScore(DeviceSecurityScore securityScore) {
			// securityScore must not be null, because getScore() is called on it.
			this.data.put("SECURITY_SCORE", securityScore.getScore());
			this.securityScore = securityScore;
	}

	public static enum ManagedDeviceRestrictedType
	{
		/**
		 * ManagedDeviceRestrictedType.NONE used when device is  not restricted.
		 */
		NONE(0),
		
		/**
		 * ManagedDeviceRestrictedType.RESTRICTED used when device is restricted.
		 */
		RESTRICTED(1);
		
		int restrictedType ; 
		ManagedDeviceRestrictedType(int restrictedType) 
		{
			this.restrictedType = restrictedType;
		}
		public int getRestrictedType() 
		{
			return restrictedType;
		}
		public static ManagedDeviceRestrictedType getDeviceRestrictedType(int restrictedType) 
		{
			for(ManagedDeviceRestrictedType t  : ManagedDeviceRestrictedType.values()) 
			{
				if(t.getRestrictedType()== restrictedType) 
				{
					return t;
				}
			}
			return NONE;
		}
		
	}
	
	public static enum DeviceTokenStatus 
	{
		/**
		 * DeviceTokenStatus.ACTIVE used when device token status is active.
		 */
		ACTIVE(1),
		
		/**
		 * DeviceTokenStatus.TEMPORARLY_BLOCKED used when device token status is temporary blocked.
		 */
		TEMPORARLY_BLOCKED(2),
		
		/**
		 * DeviceTokenStatus.PERMANENT_BLOCKED used when device token status is permanently blocked.
		 */
		PERMANENT_BLOCKED(3);
		
		
		int status; 
		DeviceTokenStatus(int status) 
		{
			this.status= status;
		}
		public int getStatus() {
			return status;
		}
		public static DeviceTokenStatus getDeviceTokenStatus(int status) 
		{
			for(DeviceTokenStatus s : DeviceTokenStatus.values()) 
			{
				if(s.getStatus()== status) 
				{
					return s;
				}
			}
			return ACTIVE;
		}
		
	}
	
	/**
	 * This enum contains the values for Managed Device Policy
	 *
	 */
	public static enum ManagedDevicePolicyValue
	{
		/**
		 * ManagedDevicePolicyValue.NONE used when no policy is applicable.
		 */
		NONE(0),
		/**
		 * ManagedDevicePolicyValue.DEVICE_OR_IP used when device or ip verification is required
		 */
		DEVICE_OR_IP(1),
		/**
		 * ManagedDevicePolicyValue.ONLY_DEVICE used when only device verification is required
		 */
		ONLY_DEVICE(2),
		/**
		 * ManagedDevicePolicyValue.DEVICE_AND_IP used when both device and ip are verification is required
		 */
		DEVICE_AND_IP(3);
		
		int ordinal;
		ManagedDevicePolicyValue(int ordinal) {
			this.ordinal = ordinal;
		}
		public int getPolicyValue() 
		{
			return this.ordinal;
		}
		/**
		 * This method will convert the Policy value from int to {@link ManagedDevicePolicyValue}
		 * @param ordinal - policy value of type int
		 * @return {@link ManagedDevicePolicyValue}
		 * @param silent - if true NONE is returned in case of invalid policy, else IAMException will be thrown.
		 * @throws IAMException 
		 */
		public static ManagedDevicePolicyValue getPolicy(int ordinal,boolean silent) throws IAMException 
		{
			for(ManagedDevicePolicyValue v : ManagedDevicePolicyValue.values()) 
			{
				if(v.getPolicyValue() == ordinal) 
				{
					return v;
				}
			}
			// When silent, an unknown value gives NONE. Otherwise it throws O141.
			if(silent)
			{
				return NONE;
			}
			throw new IAMException(IAMException.IAMErrorCode.O141);
		}

	}
	public static enum DeviceSecurityScore
	{
		/**
		 * SecurityScore.LOW if score is low
		 */
		LOW(0),
		/**
		 * SecurityScore.MEDIUM if score is Medium
		 */
		MEDIUM(1),
		/**
		 * SecurityScore.HIGH if score is High
		 */
		HIGH(2),
		/**
		 * SecurityScore.NONE when the device has no score
		 */
		NONE(-1);
		
		int score;
		
		DeviceSecurityScore(int score) 
		{
			this.score = score;
		}
		
		public int getScore() 
		{
			return score;
		}
		
		public static DeviceSecurityScore getScore(int score) 
		{
			for(DeviceSecurityScore s : DeviceSecurityScore.values()) 
			{
				if(s.getScore() == score) 
				{
					return s;
				}
			}
			return HIGH;
		}
		

	}
	
	public boolean checkForDeviceAccess(long zoid,String zuid) throws NumberFormatException, IAMException
	{
		return checkForDeviceAccess(String.valueOf(zoid),zuid);
	}
	
	public boolean checkForDeviceAccess(String zoid,String zuid) throws NumberFormatException, IAMException
	{
		
		// The answer is computed on the first call and reused, so later calls return it whatever
		// zoid and zuid they pass.
		if(userHasAccess == null)
		{
			userHasAccess = false;
			// deviceUsers must not be null. An entry with a null zid type throws
			// NullPointerException at the switch. The loop does not stop at the first match.
			for(ManagedDeviceDetailsUsers deviceUser : getDeviceUsers()) 
			{
				switch (deviceUser.getZidType()) 
				{
					case USER:
						if(zuid.equals(deviceUser.getZid())) 
						{
							userHasAccess =true;
						}
						break;
						
					case GROUP:
						// Both ids are parsed as longs, so a non-numeric zid or zuid throws
						// NumberFormatException.
						if(IAMProxy._getIAMInstance().getGroupAPI().isGroupMember(Long.parseLong(deviceUser.getZid()),Long.parseLong(zuid))) 
						{
							userHasAccess = true;
						}
						break;
						
					case ORG:
						if(deviceUser.getZid().equals(zoid)) 
						{
							userHasAccess=true;
						}
						break;
					default:
						break;
	
				}
			}
		}
		
		return userHasAccess;
	}
	
    /**
     * Returns true if device security score is higher or equal to user security score, else false
     */
	public boolean checkDeviceSecurityAccess(int userScore)
	{
		// An equal score grants access. MEDIUM (1) passes for userScore 1 and fails for 2.
		return (this.securityScore.getScore() >= userScore) ? true : false;
	}

}
