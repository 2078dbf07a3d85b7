/*
 * Shared helpers for the ZOD classes. An enum maps resource names to the value classes that hold
 * them, and there are null-tolerant emptiness checks. Lenient int and long conversions use -1 as
 * the failure marker, and one method loads classes by name through the current thread's context
 * class loader.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZODAppDepartment;
import com.zoho.zohoone.vo.ZODAppMember;
import com.zoho.zohoone.vo.ZODAppPermission;
import com.zoho.zohoone.vo.ZODAppProfile;
import com.zoho.zohoone.vo.ZODAppRole;
import com.zoho.zohoone.vo.ZODResourceObject;
import com.zoho.zohoone.vo.ZODResponse;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public class ZODUtil {
	
	/**
	 * Each constant pairs a name with a class and an expose flag. The two-argument constructor
	 * sets the flag to true, so only ZOD_RESPONSE and RESOURCE_OBJECT have it false.
	 */
	public static enum ZODResource {
		APP_MEMBER("member",ZODAppMember.class),
		APP_DEPARTMENT("department",ZODAppDepartment.class),
		APP_PERMISSION("permission",ZODAppPermission.class),
		APP_PROFILE("profile",ZODAppProfile.class),
		APP_ROLE("role",ZODAppRole.class),
		ZOD_RESPONSE("response", ZODResponse.class, false),
		RESOURCE_OBJECT("default", ZODResourceObject.class, false)
		;
		
		private final Type resourceClass;
		private final String resourceName;
		private final boolean needToExposeInResponse;
		
		ZODResource(String resourceName,Class<?> resourceClass){
			this(resourceName, resourceClass, true);
		}
		
		ZODResource(String resourceName,Class<?> resourceClass, boolean needToExposeInResponse){
			this.resourceClass = resourceClass;
			this.resourceName = resourceName;
			this.needToExposeInResponse = needToExposeInResponse;
		}

		public Type getResourceClass() {
			return resourceClass;
		}

		public String getResourceName() {
			return resourceName;
		}

		public boolean needToExposeInResponse() {
			return needToExposeInResponse;
		}
		
		/**
		 * Case-insensitive linear scan, e.g. "Member" returns APP_MEMBER. A null or unknown name
		 * returns null.
		 */
		public static ZODResource _getInstanceOf(String resourceName) {
			if(resourceName == null) {
				return null;
			}
			for(ZODResource resource : ZODResource.values()) {
				if(resourceName.equalsIgnoreCase(resource.getResourceName())) {
					return resource;
				}
			}
			return null;
		}
	}

	public static boolean isEmpty(Collection<?> collection){
		return collection==null||collection.isEmpty();
	}
	
	public static boolean isEmpty(Map<?, ?> map){
		return map==null||map.isEmpty();
	}

	public static boolean isEmptyUsingJSONArray(JSONArray jsonArr){
		return jsonArr == null || jsonArr.length() < 1;
	}
	
	/**
	 * Numbers are narrowed with intValue, and anything else is parsed from String.valueOf. Null or
	 * unparsable input gives -1, e.g. 3.9 gives 3 and "abc" gives -1.
	 */
	public static int getInt(Object value) {
		if(value!=null){
			try {
				return value instanceof Number?((Number) value).intValue():Integer.parseInt(String.valueOf(value));
			}catch(NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
	
	/**
	 * Because -1 marks failure, a real value of -1 is also replaced: getInt("-1", 7) returns 7.
	 */
	public static int getInt(Object value,int defaultValue) {
		int i = getInt(value);
		return i!=-1?i:defaultValue;
	}
	
	public static long getLong(Object value,long defaultValue) {
		long l = getLong(value);
		return l!=-1?l:defaultValue;
	}
	
	/**
	 * Same scheme as getInt for long, e.g. "42" gives 42 and null gives -1.
	 */
	public static long getLong(Object value) {
		if(value!=null){
			try {
				return value instanceof Number?((Number) value).longValue():Long.parseLong(String.valueOf(value));
			}catch(NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
	/**
	 * Resolves the name with the calling thread's context class loader, not the loader of this
	 * class.
	 */
	public static Class getClass(String className) throws ClassNotFoundException{
    	return Thread.currentThread().getContextClassLoader().loadClass(className);
    }
}
