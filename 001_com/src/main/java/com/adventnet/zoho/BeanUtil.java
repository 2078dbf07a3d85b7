/*
 * Keeps static registries built from a configuration file. initialize parses
 * "proxy.handler=<class>" and "restbean.<name>.<property>=<value>" lines. setUpBeans then creates
 * the handler and each bean in configuration order, registers a BeanProxy-backed dynamic proxy per
 * bean name and fills the method lookup maps. lookup returns those proxies, getMethod resolves
 * method ids, and getRestBean and getBean return the implementation registered for a Method. All
 * registries are plain static HashMaps written during setup.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.Util;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeanUtil
{

	static final Logger logger = Logger.getLogger(BeanUtil.class.getName());
	/**
	 * Maps each configured bean name to its proxy; the first proxy registered under a name is
	 * kept.
	 */
	static Map<String, Object> BEANFACTORY = new HashMap<String, Object>();//NO I18N
	private static Map<String, Properties> restBeanMap = new HashMap<String, Properties>();//NO I18N
    /**
     * Keys are ids from IAMPDU.getUniqueId, and also an interface canonical name concatenated with
     * such an id.
     */
    static HashMap<String, Method> methodMap = new HashMap<String, Method>();//NO I18N
	/**
	 * Maps an interface canonical name to the canonical name of the bean class implementing it,
	 * which getMethod uses to select a per-bean map.
	 */
	static Map<String, String> classMap = new HashMap<String, String>();//NO I18N
	static Map<String, HashMap<String, Method>> methodIdToMethodsMap = new HashMap<String,HashMap<String, Method>>();//NO I18N
    private static Map<Method, Object> restMethodBeanMap = new HashMap<Method, Object>();//NO I18N
    /**
     * Bean names in first-seen order from the configuration file; this order fixes the
     * initialization order.
     */
    static List<String> restBeanOrder = new ArrayList<String>();//NO I18N
	private static String proxyHandlerlClass = null;
	private static ProxyHandler handler = null;

	public static ProxyHandler getProxyHandler() {
		return handler;
	}

    public static void setUpBeans() throws Exception
	{
		try
		{
			logger.log(Level.INFO,"REST Setup beans {0}",restBeanMap);//NO I18N
			logger.log(Level.INFO,"DB Setup beans {0}",restBeanOrder);//NO I18N
			
			// Without a proxy.handler entry, setup stops here. The catch below only logs, so the
			// caller sees no exception and getProxyHandler keeps returning null.
			if (!IAMUtil.isValid(proxyHandlerlClass)) {
				throw new IllegalArgumentException("Invalid Proxy Handler");//NO I18N
			}
			handler = (ProxyHandler)Thread.currentThread().getContextClassLoader().loadClass(proxyHandlerlClass).newInstance();
			logger.log(Level.INFO,"Inited ProxyHandler Class-{0}",new Object[]{handler.getClass().getName()});//NO I18N
			
			for (String name : restBeanOrder)
			{
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				Properties restbp = restBeanMap.get(name);
				logger.log(Level.INFO,"Loading the rest bean impl for {0} and the impl is {1} ",new Object[]{name,restbp});
				// The class comes from the bean's classname property and needs a public
				// no-argument constructor for newInstance.
				Object restbean = restbp != null ? cl.loadClass(restbp.getProperty("classname")).newInstance() : null;
				if (IAMUtil.isValid(restbean))
				{
					Class[] interfaces = restbean.getClass().getInterfaces();
					BeanProxy bproxy = new BeanProxy(restbean);
					// The proxy implements only the interfaces the bean class declares directly,
					// not those of its superclasses.
					Object beanProxy = Proxy.newProxyInstance(cl,interfaces, bproxy);
					try
					{
						// init(Properties) is optional. When it is absent, the
						// NoSuchMethodException is logged at FINE; when present, it receives all
						// of the bean's configured properties.
						Method init = restbean.getClass().getMethod("init", Properties.class);//NO I18N
						init.invoke(restbean, restbp);
					}
					catch(NoSuchMethodException e)
					{
						logger.log(Level.FINE,null,e);
					}
					// A duplicate name keeps the earlier proxy, and its method maps are not
					// rebuilt.
					if (!BEANFACTORY.containsKey(name))
					{
						BEANFACTORY.put(name, beanProxy);
						initializeMethodMap(restbean);
					}
					else
					{
						logger.log(Level.INFO,"Bean {0} is alredy initialized",name);//NO I18N
					}
				}
			}
		}
		catch(Exception e)
		{
			// A failure in any bean's class load or init ends the loop and is only logged at INFO,
			// so the beans after it stay unregistered.
			logger.log(Level.INFO,null,e);
		}
	}

    /**
     * An id of the form "Interface-methodId" is looked up first in the map of the bean class
     * implementing that interface. For "a.B-x", classMap["a.B"] selects the bean class, whose map
     * is searched for "x". On a miss, or for ids without a dash, the method part is looked up in
     * methodMap.
     */
    public static Method getMethod(String methodName)
    {
        String className = null;
        if(methodName.contains("-"))//NO I18N
        {
            String[] info = methodName.split("-");//NO I18N
            className = info[0];
            methodName = info[1];
            
            if(classMap.containsKey(className))
            {
				HashMap<String, Method> tempMethodMap = methodIdToMethodsMap.get(classMap.get(className));
				if(tempMethodMap != null && tempMethodMap.containsKey(methodName))
				{
					return tempMethodMap.get(methodName);
				}
            }
        }
        return methodMap.get(methodName);
    }

    /**
     * Collects the bean's direct interfaces plus all their superinterfaces by appending to the
     * list while walking it by index, so every inheritance level is reached.
     */
    private static void initializeMethodMap(Object restBean)
    {
        Class[] dc = restBean.getClass().getInterfaces();
        ArrayList<Class> interfaces = new ArrayList<Class>();
        if(dc != null)
        {
            for(Class c : dc)
            {
                interfaces.add(c);
            }
        }
        for(int i=0;i<interfaces.size();i++)
        {
            Class c = interfaces.get(i);
            Class[] ci = c.getInterfaces();
            if(ci != null)
            {
                for(Class c2 : ci)
                {
                    interfaces.add(c2);
                }
            }
        }
        for(Class c : interfaces)
        {
            classMap.put(c.getCanonicalName(), restBean.getClass().getCanonicalName());
        }
        HashMap<String, Method> tempMethodMap = new HashMap<String, Method>();
        for(Class c : interfaces)
        {
            String className = c.getName();
            Method[] methods = c.getDeclaredMethods();
            for (Method m : methods)
            {
                String mid = IAMPDU.getUniqueId(m);
                // Methods of interfaces whose names contain AppAccountVOAPI are left out of the
                // plain-id entries. Other methods overwrite any earlier entry for the same id, and
                // all of them still go into the per-bean map.
                if(!className.contains("AppAccountVOAPI"))//NO I18N
                {
                    methodMap.put(mid, m);
                }
                tempMethodMap.put(mid, m);
                for(Class c2 : interfaces)
                {
                    // Qualified keys pair every collected interface with every method, and the
                    // first bean to claim a key keeps it.
                    if(!methodMap.containsKey(c2.getCanonicalName()+mid))
                    {
                        methodMap.put(c2.getCanonicalName()+mid, m);
                    }
                    else
                    {
                        logger.log(Level.WARNING,"Method already present for different bean {0}",mid);
                    }
                }
				// A later bean sharing the same Method object overwrites this entry.
				restMethodBeanMap.put(m, restBean);
            }
        }
        methodIdToMethodsMap.put(restBean.getClass().getCanonicalName(), tempMethodMap);
    }

    public static Object getRestBean(Method m)
    {
        Object obj = restMethodBeanMap.get(m);
        return obj;
    }

    /**
     * Mirrors the target choice in BeanProxy.invokeAPI without calling anything. It returns the
     * agent cache object when that implements the method's declaring interface, otherwise the
     * regular cache implementation, and the bean itself when caching does not apply.
     */
    public static Object getBean(Method m)
    {
        Object obj = getRestBean(m);
        if(obj instanceof Cacheable && ((Cacheable)obj).isCacheEnabled())
        {
            Object cobj = ((Cacheable)obj).getAgentCacheImpl();
            if(cobj != null && m.getDeclaringClass().isAssignableFrom(cobj.getClass()))
            {
                return cobj;
            }
            return ((Cacheable)obj).getCacheImpl();
        }
        return obj;
    }

    public static Object lookup(String name)
    {
        return BEANFACTORY.get(name);
    }

	/**
	 * Creates a fresh instance of each configured bean class and registers its declared methods by
	 * unique id, keeping the first entry per id. Unlike setUpBeans, it builds no proxies and calls
	 * no init.
	 */
	public static void initializeMethodMap() throws Exception
	{
		logger.log(Level.INFO, "Initializing method versus bean map");//NO I18N
		for (String name : restBeanOrder)
		{
			Properties bp = restBeanMap.get(name);
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Object bean = cl.loadClass(bp.getProperty("classname")).newInstance();
			String className = bp.getProperty("classname").toLowerCase();
			Method[] methods = bean.getClass().getDeclaredMethods();
			for (Method m : methods)
			{
				String mid = IAMPDU.getUniqueId(m);
				if(className.equalsIgnoreCase("com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl") || methodMap.containsKey(mid))//NO I18N
				{
					logger.log(Level.WARNING,"Method already present for different bean {0}",mid);//NO I18N
				}
				else
				{
					methodMap.put(mid, m);
				}
				restMethodBeanMap.put(m, bean);
			}
		}
	}

	/**
	 * Splits the file on newlines and each line on "=", keeping only the first value segment. For
	 * example, "restbean.user.classname=a.b.C" adds "user" to restBeanOrder and sets its classname
	 * property to a.b.C. Lines matching neither form are ignored.
	 */
	public static void initialize(String conffile) throws Exception
	{
		String data = Util.loadAsString(conffile);
		String components[] = data.split("\n");//NO I18N
		for (String entry : components)
		{
			String temp[] = entry.split("=");//NO I18N
			String component[];
			component = temp[0].split("\\.");//NO I18N
			if (component.length == 0)
			{
				continue;
			}
			if (temp[0].equals("proxy.handler"))
			{
					proxyHandlerlClass = temp[1];
			}
			else if (component[0].equals("restbean"))//NO I18N
			{
				if (!restBeanOrder.contains(component[1]))
				{
					restBeanOrder.add(component[1]);
				}
				Properties bl = restBeanMap.get(component[1]);
				if (bl == null)
				{
					bl = new Properties();
					restBeanMap.put(component[1], bl);
				}
				// Only the third dot segment names the property, so "restbean.x.a.b=v" stores
				// property "a".
				bl.setProperty(component[2], temp[1]);
			}
			
		}
	}
}
