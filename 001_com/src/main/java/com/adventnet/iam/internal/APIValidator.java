/*
 * Builds a static lookup from a numeric method id to a reflected Method for a fixed list of API
 * beans. Lines of the form restbean.<name>.classname=<class> are collected into restBeanMap; then,
 * for each IAMAPI constant in order, the mapped class is loaded and instantiated, its interfaces
 * and their super-interfaces are gathered, and every declared method is stored under
 * APIStats.getMethodId. init loads once from zoholite.properties under Main.getIAMPath() and only
 * logs errors, while main loads from a given path and rethrows them. getMethodFromHash calls init
 * before its first lookup.
 */
package com.adventnet.iam.internal;

import com.adventnet.zoho.Main;
import com.zoho.accounts.stats.APIStats;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class APIValidator
{
	/**
	 * Each beanName must match the middle segment of a restbean key; the first constant with no
	 * entry ends loading for itself and every constant after it.
	 */
	private static enum IAMAPI {
		SERVICEAPI("serviceapi"),
		CACHEAPI("cacheapi"),
		CRYPTOAPI("cryptoapi"),
		SEARCHAPI("searchapi"),
		EVENTAPI("eventapi"),
		ORGAPI("orgapi"),
		USERAPI("userapi"),
		GROUPAPI("groupapi"),
		CLIENTPORTALAPI("clientportalapi"),
		OAUTHAPI("oauthapi"),
		AUTHAPI("authapi"),
		AUTHDOMAINAPI("authdomainapi"),
		APPACCOUNTAPI("appaccountapi"),
		APPACCOUNTVOAPI("appaccountvoapi"),
		SERVICEORGAPI("serviceorgapi"),
		OAUTHINTERNALAPI("oauthinternalapi"),
		CLIENTPORTALINTERNALAPI("clientportalinternalapi"),
		CACHEINTERNALAPI("cacheinternalapi"),
		AUDITAPI("auditapi"),
		PUSHAPI("pushapi"),
		ROUTINGPOLICYAPI("routingpolicyapi"),
		CONDITIONALPOLICYAPI("conditionalpolicyapi");
			
        private String beanName;
        IAMAPI(String beanName) 
		{
			this.beanName = beanName;
		}
	}
	
	/**
	 * One map is shared by all beans, so ids must be unique across every interface of every bean.
	 */
	static Map<Long, Method> methodMap = new HashMap<Long, java.lang.reflect.Method>();
	static Map<String, String> restBeanMap = new HashMap<String, String>();
	/**
	 * Once true, no reload is attempted, even if the load failed and methodMap is partial.
	 */
	private static boolean isInited = false;
	private static final Logger LOGGER = Logger.getLogger(APIValidator.class.getName());
	
	public static void main(String[] args) throws Exception
	{
		if(args != null && args.length >= 1)
		{
			LOGGER.log(Level.INFO, "Rest bean config file {0}", args[0]);
			initialize(args[0], true);
			return;
		}
		throw new RuntimeException("Bean file location not passed in param");
	}
	
	public static void init()
	{
		synchronized (APIValidator.class) {
			if(isInited)
			{
				return;
			}
			String conffile = Main.getIAMPath()+"/zoholite.properties";
			try
			{
				initialize(conffile, false);
			} 
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception when initing api ids", e);
			} finally {
				isInited = true;
			}
		}
	}
	
	private static void initialize(String confFile, boolean throwException) throws Exception
	{
		String data = com.zoho.accounts.internal.util.Util.loadAsString(confFile);
		// Example: restbean.userapi.classname=a.B gives beandata [restbean, userapi, classname]
		// and maps userapi to a.B; other keys are ignored.
		String[] lines = data.split("\n");
		for(String line : lines)
		{
			String[] temp = line.split("=");
			String key = temp[0];
			String[] beandata = key.split("\\.");
			if(beandata.length == 3 && beandata[0].equals("restbean") && beandata[2].equals("classname"))
			{
				restBeanMap.put(beandata[1], temp[1]);
			}
		}
		initializeAPIs(throwException);
	}
	
	private static void initializeAPIs(boolean throwException) throws Exception
	{
		String className = null;
		try
		{
			for(IAMAPI api : IAMAPI.values())
			{
				className = restBeanMap.get(api.beanName);
				if(className == null)
				{
					throw new Exception("Bean Name not found in conf file for "+api.beanName);
				}
				// The instance is only used to reach its class's interfaces.
				Object restBean = Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
				initializeMethodMap(restBean, api, throwException);
			}
		}
		catch(Exception e)
		{
			if(throwException)
			{
				throw e;
			}
			LOGGER.log(Level.SEVERE, "Exception when loading methods for class {0}, Exception {1}", new Object[]{className, e});
		}
	}
	
	private static void initializeMethodMap(Object restBean, IAMAPI api, boolean throwException) throws Exception
	{
		// Only interfaces declared directly on the bean's own class are returned, not those of its
		// superclasses.
		Class<?>[] beanInterfaces = restBean.getClass().getInterfaces();
		ArrayList<Class<?>> interfaces = new ArrayList<Class<?>>();
		if(beanInterfaces != null)
		{
			for(Class<?> c :  beanInterfaces)
			{
				interfaces.add(c);
			}
		}
		// walk super-interfaces breadth-first; the list grows while iterating
		for(int i=0;i<interfaces.size();i++)
		{
			// An interface reached along two paths is added twice, so its methods repeat an id
			// already stored and hit the duplicate check.
			Class<?> c = interfaces.get(i);
			Class<?> ci[] = c.getInterfaces();
			if(ci != null)
			{
				for(Class<?> c2 : ci)
				{
					interfaces.add(c2);
				}
			}
		}
		
		for(Class<?> c : interfaces)
		{
			String className = c.getName();
			try
			{
				Method[] methods = c.getDeclaredMethods();
				for(Method m : methods)
				{
					// On a repeated id the rest of this interface is skipped, but methods already
					// stored stay in the map.
					long hash = APIStats.getMethodId(m);
					Method existingMethod = methodMap.get(hash);
					if(existingMethod != null)
					{
						throw new Exception("Hash Value is Repeating for the method : "+APIStats.getMethodSignature(existingMethod)+" and "+APIStats.getMethodSignature(m));
					}
					methodMap.put(hash, m);
				}
			} 
			catch (Exception e)
			{
				if(throwException)
				{
					throw e;
				}
				LOGGER.log(Level.SEVERE, "Exception when loading methods for class {0}, Exception {1}", new Object[]{className, e});
			}
		}
	}
	
	/**
	 * Returns null when the id is unknown or loading failed.
	 */
	public static Method getMethodFromHash(long hash) throws Exception
	{
		if(!isInited) init();
		return methodMap.get(hash);
	}
	
	
}
