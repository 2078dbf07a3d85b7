package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one condition: a type code, an IN/NOT_IN criteria code and a list of values stored
 * comma-joined. The fields are set only through initialize.
 */
public class ConditionalAccess extends VO
{

	/**
	 * Raw codes as stored. getConditionType and getConditionCriteria translate them and return
	 * null for codes with no matching constant.
	 */
	private int conditionType;
	private int conditionCriteria;
	private String [] conditionValues;
	/**
	 * -1 means no modification time was supplied.
	 */
	private long modifiedTime = -1;
	/**
	 * Cached by getConditionType on first read. initialize does not clear it, so a later
	 * initialize with another CONDITION_TYPE keeps returning the old type.
	 */
	private ConditionType type;

	/* Supported platform types */
	public enum Platform
	{
		/**
		 * Declaration order matters: getPlatform returns the first constant whose lowercase name
		 * occurs anywhere in the input.
		 */
		WINDOWS, MAC, ANDROID, IPHONE,LINUX,IPAD;
		/**
		 * To get the Enum value of Platform for the given name 
		 * @param type
		 * @return returns the enum value else null if no platform name is present.
		 */
		public static Platform getPlatform(String type)
		{
			if(type==null)
			{
				return null;
			}
			type = type.toLowerCase();
			// This is a substring match in declaration order. "CPU iPhone OS like Mac OS X"
			// contains "mac", and MAC precedes IPHONE, so it returns MAC. Likewise "Android ...
			// Linux" returns ANDROID.
			for(Platform allowedType: Platform.values())
			{
				if(type.contains(allowedType.name().toLowerCase()))
				{
					return allowedType;
				}
			}
			return null;
		}
	}
	
	/**
	 * Settings for managed device enrollment: RESTRICTED or SELF_ENROLLMENT
	 */
	public enum MDMEnrollment
	{
		/**
		 * These int codes are what getValue returns.
		 */
		RESTRICTED(0),
		SELF_ENROLLMENT(1);

		int value;

		MDMEnrollment(int value)
		{
			this.value = value;
		}

		public int getValue() {return this.value;}

		/**
		 * The setting of a code; RESTRICTED for a code no setting has.
		 */
		public static MDMEnrollment getMDMEnrollment(int value)
		{
			for(MDMEnrollment enrollment : values())
			{
				if(enrollment.value == value)
				{
					return enrollment;
				}
			}
			return RESTRICTED;
		}
	}

	/* Supported condition types */
	public enum ConditionType
	{
		/**
		 * getConditionType matches on these int codes, and the constructor stores them under
		 * CONDITION_TYPE, so each must stay unique.
		 */
		DAY(0,IAMException.IAMErrorCode.CAP103), 
		TIME(1,IAMException.IAMErrorCode.CAP104),
		PLATFORM(2,IAMException.IAMErrorCode.CAP101),
		ROUTING_POLICY(3,IAMException.IAMErrorCode.CAP102), 
		MANAGED_DEVICE(4, IAMException.IAMErrorCode.MDM003, "DEVICE_NOT_ALLOWED"),
		/**
		 * IP_ADDRESS and LOCATION share the same cause string but carry different error codes.
		 */
		IP_ADDRESS(5, IAMException.IAMErrorCode.T102, "IP_NOT_ALLOWED"),
		LOCATION(6, IAMException.IAMErrorCode.CAP100, "IP_NOT_ALLOWED");

		int value;
		IAMException.IAMErrorCode error;

		String cause;

		/**
		 * This constructor leaves cause null, so DAY, TIME, PLATFORM and ROUTING_POLICY return
		 * null from getCause.
		 */
		ConditionType(int value, IAMException.IAMErrorCode errors)
		{
			this.value = value;
			this.error = errors;
		}
		
		ConditionType(int value, IAMException.IAMErrorCode errors, String cause)
		{
			this(value, errors);
			this.cause = cause;
		}

		/**
		 * Returns the value(int) of this Enum. Returns the int value of this ENUM
		 */
		public int getValue()
		{
			return this.value;
		}
		
		public IAMException.IAMErrorCode getIAMErrorCode()
		{
			return this.error;
		}
		
		public String getCause()
		{
			return this.cause;
		}
		/**
		 * To get the Enum value of Condition Type for the given int value 
		 * @param type
		 * @return returns the enum value else null if the value is not present.
		 */
		public static ConditionType getConditionType(int type)
		{

			// -1 returns null early. Any other code with no matching constant also returns null
			// after the loop.
			if(type==-1)
			{
				return null;
			}
			for(ConditionType allowedType: ConditionType.values())

			{
				if (allowedType.getValue() == type)
				{
					return allowedType;
				}
			}
			return null;
		}
	}

	/* Supported condition Criteria */
	public enum Criteria
	{
		/**
		 * Stored under CONDITION_CRITERIA as 0 or 1.
		 */
		IN(0), NOT_IN(1);

		int value;

		Criteria(int value)
		{
			this.value = value;
		}
		/**
		 * Returns the value(int) of this Enum. Returns the int value of this ENUM
		 */
		public int getValue()
		{
			return this.value;
		}
		/**
		 * To get the Enum value of Criteria for the given int value 
		 * @param type
		 * @return returns the enum value else null if the value is not present.
		 */
		public static Criteria getCriteria(int type)
		{

			if(type==-1)
			{
				return null;
			}
			for(Criteria allowedType: Criteria.values())
			{
				if (allowedType.getValue() == type)
				{
					return allowedType;
				}
			}
			return null;
		}
	}
	
	/**
	 * Leaves conditionType and conditionCriteria at 0, so getConditionType returns DAY and
	 * getConditionCriteria returns IN, not null. conditionValues stays null and modifiedTime stays
	 * -1.
	 */
	public ConditionalAccess()
	{
		
	}

	/**
	 * Creates a ConditionalAccess Object
	 * 
	 * @param conditionType
	 * @param conditionCriteria
	 * @param conditionValue optional
	 */
	public ConditionalAccess(ConditionType conditionType, Criteria conditionCriteria, String [] conditionValue)
	{
		// modifiedTime defaults to -1.
		this(conditionType,conditionCriteria,conditionValue,-1);
	}
	
	public ConditionalAccess(ConditionType conditionType, Criteria conditionCriteria, String[] conditionValue, long modifiedTime)
	{
		// conditionType and conditionCriteria must be non-null, because getValue is called on
		// both.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("CONDITION_TYPE", conditionType.getValue());
		map.put("CONDITION_CRITERIA", conditionCriteria.getValue());
		if(conditionValue != null)
		{
			// Values must not contain commas. {"MON","TUE"} joins to "MON,TUE" and splits back
			// into two, but a single value "a,b" comes back as two values.
			map.put("CONDITION_VALUE", String.join(",",conditionValue));
		}
		// Stored even when it is -1.
		map.put("MODIFIED_TIME",modifiedTime);
		this.initialize(map);

	}

	public ConditionalAccess(Map<String, Object> conditionDetails)
	{
		this.initialize(conditionDetails);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void initialize(Map<String, Object> conditionDetails)
	{
		// The superclass is initialized first, before this class reads its own keys from the same
		// map.
		super.initialize(conditionDetails);
		this.conditionType = getIntValue(conditionDetails.get("CONDITION_TYPE"));
		this.conditionCriteria = getIntValue(conditionDetails.get("CONDITION_CRITERIA"));
		// CONDITION_VALUE must be a String or absent. Any other type makes this cast throw
		// ClassCastException.
		String value = (String) conditionDetails.get("CONDITION_VALUE");
		// When the key is absent, conditionValues keeps its previous value, which is null on a
		// fresh object.
		if(value!=null)
		{
			this.conditionValues = value.split(",");
		}
		this.modifiedTime = getLongValue(conditionDetails.get("MODIFIED_TIME"));
	}

	public ConditionType getConditionType()
	{
		if(type==null)
		{
			type = ConditionType.getConditionType(conditionType);
		}
		return type;
	}

	public Criteria getConditionCriteria()
	{
		// Not cached: the lookup runs on every call.
		return Criteria.getCriteria(conditionCriteria);
	}

	public String[] getConditionValues()
	{

		// Returns the internal array itself, so changes made by the caller alter this object.
		return this.conditionValues;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	
}
