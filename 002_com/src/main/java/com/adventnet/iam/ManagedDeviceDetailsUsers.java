/*
 * Holds one entry of a managed device's user list: a zid and whether it names a user, group or
 * org. Setters write each value both to its field and to the inherited data map under ZID and
 * ZID_TYPE, while initialize reads both back from a map.
 */
package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

public class ManagedDeviceDetailsUsers extends VO
{
	private String zid;
	private ManagedDevicesZIDType zidType;
	
	public ManagedDeviceDetailsUsers() 
	{
		
	}
	
	public ManagedDeviceDetailsUsers(Map<String, Object> map) 
	{
		super(map);
		initialize(map);
	}
    
	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		
	    this.zid = (String)map.get("ZID");
	    // A missing or unknown type code leaves zidType null.
	    this.zidType = ManagedDevicesZIDType.getZIDType(getIntValue(map.get("ZID_TYPE")));
	}
	
	public ManagedDeviceDetailsUsers(String zid,ManagedDevicesZIDType zidType) 
	{
		// The map is created here so that the setters below can store into it.
		this.data = new HashMap<String, Object>();
		setZid(zid);
		setZidType(zidType);
	}
	
	public String getZid() 
	{
		return zid;
	}


	public void setZid(String zid) 
	{
		this.data.put("ZID", zid);
		this.zid = zid;
	}


	public ManagedDevicesZIDType getZidType() 
	{
		return zidType;
	}


	public void setZidType(ManagedDevicesZIDType zidType) 
	{
		// Needs a non-null type, since its integer code is stored in the map.
		this.data.put("ZID_TYPE", zidType.getType());
		this.zidType = zidType;
	}
	
	
	public static enum ManagedDevicesZIDType
	{
		/**
		 * ManagedDevicesZIDType.USER used when USER type is OK.
		 */
		USER(1),
		
		/**
		 * ManagedDevicesZIDType.GROUP used when GROUP type is OK.
		 */
		GROUP(2),
		
		/**
		 * ManagedDevicesZIDType.ORG used when ORG type is OK.
		 */
		ORG(3);
		
		
		int type; 
		
		ManagedDevicesZIDType(int type) 
		{
			this.type = type;
		}
		
		public int getType() 
		{
			return this.type;
		}
		
		public static ManagedDevicesZIDType getZIDType(int type) 
		{
			for(ManagedDevicesZIDType t  : ManagedDevicesZIDType.values()) 
			{
				if(t.getType()== type) 
				{
					return t;
				}
			}
			// Any code other than 1, 2 or 3 gives null rather than a default.
			return null;
		}
		

	}
	

}
