/*
 * Builds lookups from numeric method ids to the reflective methods of the REST bean interfaces and
 * to their signature strings. It reads keys of the form restbean.<name>.classname from a config
 * file, loads the class named for every IAMAPI bean name, and walks each bean's interfaces and
 * their parent interfaces, storing each declared method under APIStats.getMethodId. The lookup
 * methods call init lazily, which loads zoholite.properties once and marks itself done even on
 * failure, whereas main loads a given file and lets errors propagate.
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

public class APIValidator {

    /**
     * Each beanName is the middle part of a config key, and every constant must be present or
     * loading stops at the first one missing.
     */
    private enum IAMAPI{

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
		AUTHDOMAINVOAPI("authdomainvoapi"),
		APPACCOUNTAPI("appaccountapi"),
		APPACCOUNTVOAPI("appaccountvoapi"),
		SERVICEORGAPI("serviceorgapi"),
		OAUTHINTERNALAPI("oauthinternalapi"),
		CLIENTPORTALINTERNALAPI("clientportalinternalapi"),
		CACHEINTERNALAPI("cacheinternalapi"),
		AUDITAPI("auditapi"),
		PUSHAPI("pushapi"),
		ROUTINGPOLICYAPI("routingpolicyapi"),
		CONDITIONALPOLICYAPI("conditionalpolicyapi"),
		BULKUSERAPI("bulkuserapi"),
		RADIUSVOAPI("radiusvoapi"),
		MULTIDCAPI("multidcapi");
        
    	private String beanName;
    	
        IAMAPI(String beanName)
        {
            this.beanName = beanName;
        }
	}

	static Map<Long,Method> methodMap = new HashMap<>();
	static Map<String, String>restBeanMap = new HashMap<>();

	private static Map<String, String> methodSignatures = new HashMap<>();
    private static boolean isInited = false;

    private static final Logger LOGGER=Logger.getLogger(APIValidator.class.getName());

    public static void main(String[] args) throws Exception{
    	if(args == null || args.length < 1)
    	{
    		throw new RuntimeException("Bean file location not passed in param");
    	}
    	LOGGER.log(Level.INFO,"Rest bean config file {0}", args[0]);
    	initialize(args[0], true);
    }
	
	public static void init()
	{
		synchronized (APIValidator.class) {
			if(isInited)
			{
				return ;
			}
			String conffile = Main.getIAMPath() + "/zoholite.properties";
			try
			{
				initialize(conffile, false);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception when initing api ids", e);
			}
			finally
			{
				// Being set in finally, the flag stays true after a failed load, so that load is
				// not retried and later lookups return null for ids never stored.
				isInited=true;
			}
				
		}
	}
	
	private static void initialize(String confFile, boolean throwException) throws Exception
	{
		
		String data = com.zoho.accounts.internal.util.Util.loadAsString(confFile);
		// Each line is split on "=". For example, restbean.userapi.classname=com.x.Impl gives the
		// parts restbean, userapi and classname, so userapi maps to com.x.Impl. A value that holds
		// "=" keeps only its text before the first one.
		String[] lines = data.split("\n");
		for (String line : lines) {
			String[] temp = line.split("=");
			String key = temp[0];
			String[] beandata = key.split("\\.");
			if( (beandata.length == 3) && (beandata[0].equals("restbean")) && (beandata[2].equals("classname")) )
			{
				restBeanMap.put(beandata[1], temp[1]);
			}
		}
        // This runs only after the whole file has filled restBeanMap, since each API looks up its
        // class there.
        initializeAPIs(throwException);
	}
    
    private static void initializeAPIs(boolean throwException) throws Exception
    {
    	String className = null;
    	try
    	{
    		// The first missing bean or load failure ends this loop, so later APIs stay unloaded.
    		// Without throwException this is only logged.
    		for(IAMAPI api : IAMAPI.values())
    		{
    			className = restBeanMap.get(api.beanName);
    			if(className == null)
    			{
    				throw new Exception("Bean Name not found in conf file for " + api.beanName);
    			}
	    		// newInstance needs an accessible no-argument constructor.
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
    
    @SuppressWarnings({"unchecked","rawtypes"})
	private static void initializeMethodMap(Object restBean, IAMAPI api, boolean throwException) throws Exception
    {
    	Class[] beanInterfaces = restBean.getClass().getInterfaces();
    	ArrayList<Class> interfaces = new ArrayList<Class>();
    	if(beanInterfaces != null)
    	{
    		for (Class c : beanInterfaces) {
    			interfaces.add(c);
			}
    	}
    	// The list grows while it is walked by index, so parents of parent interfaces are also
    	// added, level by level.
    	for(int i = 0; i<interfaces.size(); i++)
    	{
    		Class c = interfaces.get(i);
    		Class[] ci = c.getInterfaces();
    		if(ci != null)
    		{
    			for (Class c2 : ci) {
					interfaces.add(c2);
				}
    		}
    	}
    	for (Class<?> c : interfaces) {
    		String className = c.getName();
    		try
    		{
	   			Method[] methods = c.getDeclaredMethods();
		    	for (Method m : methods) {
		    		// Ids must be unique across every bean, and a repeat throws, which skips the
		    		// rest of that interface. Without throwException the loop moves on to the next
		    		// interface.
		    		long hash = APIStats.getMethodId(m);
					Method existingMethod = methodMap.get(hash);
		    		if(existingMethod != null)
		    		{
		    			throw new Exception("Hash Value is Repeating for the method : " + APIStats.getMethodSignature(existingMethod) + " and " + APIStats.getMethodSignature(m));
		    		}				
	    			methodMap.put(hash, m);
	    			// Signatures are keyed by the id's decimal string; for example, id 42 is
	    			// stored under "42".
	    			methodSignatures.put(String.valueOf(hash), APIStats.getMethodSignature(m));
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
    }
    
	public static Method getMethodFromHash(long hash) throws Exception
    {
    	if(!isInited)
    	{
    		init();
    	}
    	return methodMap.get(hash);
    }

	public static String getMethodSignature(String hash)
	{
		if(!isInited)
		{
			init();
		}
		return methodSignatures.get(hash);
	}
	
	public static Map<String, String> getAPIMethods()
	{
		if(!isInited)
		{
			init();
		}
		// Callers get the live internal map, so any change they make affects later lookups.
		return methodSignatures;
	}
	
}
