/*
 * Holds one group's sync setting for a service resource as a value object filled from a map keyed
 * by names such as SERVICE_RESOURCE_ID and ZGID. The map constructor and the argument constructor
 * both fill fields through initialize, which reads each key with a fallback, so a missing key
 * leaves -1, or true for the enabled flag.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class GroupSyncServices extends VO
{
    /**
     * -1 stands for an identifier the source map did not supply; the other numeric fields use -1
     * the same way.
     */
    private long serviceResourceId = -1;

    private int serviceResourceType = -1;

    private int appId = -1;
    
    /**
     * Defaults to true, so a record without IS_ENABLED counts as enabled.
     */
    private boolean isEnabled = true;

    private long createdTime = -1;

    private long zgid = -1;

    private long zoid = -1;

	/**
  	 * Constructor.<br>
  	 * <p>
  	 * Creates an empty object.
  	 */
	public GroupSyncServices()
    {
    }
	
    /**
     * Constructor.<br>
     * <p>
     * Creates an object initialized with the VOData class.
     *
     * @param klass is a collection(like HashMap) containing the keys and its values
     * 
     */
    public GroupSyncServices(Map<String, Object> klass)
    {
        super(klass);
        initialize(klass);
    }

    /**
     * Packs the arguments into a map under the same keys initialize reads, so they go through the
     * same conversion and fallbacks as a map-built record.
     */
    public GroupSyncServices(long serviceResourceId, int serviceResourceType, String appId, boolean isEnabled, long createdTime, long zgid, long zoid)
    {
        Map<String, Object> defaultValues = new HashMap<String, Object>();
        defaultValues.put("SERVICE_RESOURCE_ID", serviceResourceId);
        defaultValues.put("SERVICE_RESOURCE_TYPE", serviceResourceType);
        defaultValues.put("APP_ID", appId);
        defaultValues.put("IS_ENABLED", isEnabled);
        defaultValues.put("CREATED_TIME", createdTime);
        defaultValues.put("ZGID", zgid);
        defaultValues.put("ZOID", zoid);
        initialize(defaultValues);
    }

    /**
     * Initialize the properties of the VO object.
     *
     * @param klass is a collection(like HashMap) containing the keys and its values
     * 
     */
    @Override
    public void initialize(Map<String, Object> klass)
    {
        // The superclass handles the map first; each field below is then set from it, replacing
        // any earlier value.
        super.initialize(klass);
        serviceResourceId = getLongValue(klass, "SERVICE_RESOURCE_ID", -1);
        serviceResourceType = getInteger(klass, "SERVICE_RESOURCE_TYPE", -1);
        appId = getInteger(klass, "APP_ID", -1);
        isEnabled = getBoolean(klass, "IS_ENABLED", true);
        createdTime = getLongValue(klass, "CREATED_TIME", -1);
        zgid = getLongValue(klass, "ZGID", -1);
        zoid = getLongValue(klass, "ZOID", -1);
    }

    public long getServiceResourceId()
    {
        return serviceResourceId;
    }

    public int getServiceResourceType()
    {
        return serviceResourceType;
    }
    public int getAppId()
    {
        return appId;
    }
    
    public boolean getIsEnabled()
    {
        return isEnabled;
    }

    public long getCreatedTime()
    {
        return createdTime;
    }

    public long getZGID()
    {
        return zgid;
    }

    public long getZOID()
    {
        return zoid;
    }

}
