package com.adventnet.iam;

/**
 * Attributes with a lowercase text key each, for SAML JIT mapping.
 */
public class SAMLJITAttribute extends VO
{
	public enum Attribute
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
		
		private Attribute(String value)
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
		public static Attribute valueOfString(String text)
		{
			for(Attribute attr: Attribute.values())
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
