package com.adventnet.iam;

import java.util.Map;

/**
 * Attributes with a lowercase text key each, for SAML JIT mapping. An instance maps the SAML
 * assertion's attribute (ATTRIBUTE_NAME) to a user field (FIELD_NAME) for a service (SERVICE_ID),
 * as ProtoToZliteUtil.toSamlJITAttribute fills it.
 */
public class SAMLJITAttribute extends VO
{
	public SAMLJITAttribute()
	{
	}

	public SAMLJITAttribute(Map<String, Object> map)
	{
		super(map);
	}

	public String getServiceId()
	{
		return getString(data.get("SERVICE_ID"));
	}

	public String getFieldName()
	{
		return getString(data.get("FIELD_NAME"));
	}

	public String getAttributeName()
	{
		return getString(data.get("ATTRIBUTE_NAME"));
	}

	public enum FIELD_NAME
	{
		FIRST_NAME("first_name"),
		LAST_NAME("last_name"),
		DISPLAY_NAME("display_name"),
		SITE("site"),
		DEPARTMENT("department"),
		MANAGER("manager"),
		EMP_ID("emp_id"),
		JOB_TITLE("job_title"),
		LOCATION("location");
		
		private String value = null;
		
		private FIELD_NAME(String value)
		{
			this.value = value;
		}
		
		public String getValue()
		{
			return this.value;
		}
		
		/**
		 * Exact, case-sensitive match on the key. Returns null for unknown text or null.
		 */
		public static FIELD_NAME valueOfString(String text)
		{
			for(FIELD_NAME attr: FIELD_NAME.values())
			{
				if(attr.getValue().equals(text))
				{
					return attr;
				}
			}
			return null;
		}
	}
}
