/*
 * Loads implementation objects ("rest beans") named in a config file, wraps each one in a dynamic
 * proxy, and builds the static lookup tables that map reflected interface methods to the object
 * that implements them. initialize parses "restbean.<name>.<key>=<value>" and
 * "proxy.handler=<class>" lines into restBeanMap, restBeanOrder and proxyHandlerlClass. setUpBeans
 * must run afterwards: it creates the ProxyHandler, then instantiates each bean in config order,
 * stores its proxy in BEANFACTORY and registers its interface methods. Callers then resolve a
 * method id with getMethod and the target object with getRestBean and getBean. Every table is a
 * static unsynchronized HashMap shared by all callers.
 */
package com.adventnet.zoho;

import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.IAMAPIAccessHandler;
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
	 * Bean name to the Proxy built over that bean's interfaces; written by setUpBeans and read by
	 * lookup.
	 */
	static Map<String,Object> BEANFACTORY=new HashMap<String,Object>();
	/**
	 * Bean name to the properties gathered from its config lines, for example "classname" or
	 * "invisible".
	 */
	private static Map<String,Properties> restBeanMap = new HashMap<String,Properties>();
	
	/**
	 * Holds two kinds of key: the bare IAMPDU unique id of a method, and an interface canonical
	 * name joined directly to that id.
	 */
	static HashMap<String,Method> methodMap=new HashMap<String,Method>();
	
	/**
	 * Interface canonical name to the canonical name of the bean class implementing it; getMethod
	 * uses it to pick the right entry of methodIdToMethodsMap.
	 */
	static Map<String,String> classMap = new HashMap<String,String>();
	static Map<String,HashMap<String,Method>> methodIdToMethodsMap = new HashMap<String,HashMap<String,Method>>();
	/**
	 * Method to the raw bean object (not its proxy), for beans registered without a prefix.
	 */
	private static Map<Method,Object>  restMethodBeanMap =  new HashMap<Method,Object>();
	/**
	 * Prefix to its own method-to-bean map, filled only for bean names that contain
	 * CUSTOMBEAN_SEPERATOR.
	 */
	private static Map<String,Map<Method,Object>> prefixedRestMethodBeanMap =  new HashMap<String,Map<Method,Object>>();
	
	/**
	 * Bean names in order of first appearance in the config files; setUpBeans loads them in this
	 * order, so for a bare method id a later bean replaces an earlier one.
	 */
	static List<String> restBeanOrder = new ArrayList<String>();
	
	public static final String CUSTOMBEAN_SEPERATOR = "_p_";

	/**
	 * Class name taken from a "proxy.handler" config line.
	 */
	private static String proxyHandlerlClass =  null;
	private static ProxyHandler handler  = null;
	
	public static ProxyHandler getProxyHandler()
	{
	    return handler;
	}
	
	public static void setUpBeans() throws Exception
	{
		try
		{
			logger.log( Level.INFO ,"REST Setup beans {0}",restBeanMap );
			logger.log( Level.INFO ,"DB Setup beans {0}",restBeanOrder);
			// Without a "proxy.handler" line, the exception thrown here is caught at the end of
			// this method and only logged, so no bean gets loaded.
			if( IAMUtil.isValid(proxyHandlerlClass) )
			{
			    handler = (ProxyHandler)Thread.currentThread().getContextClassLoader().loadClass(proxyHandlerlClass).newInstance();
			}
			else
			{
			    throw new IllegalArgumentException("Invalid Proxy Handler");
			}
			
			logger.log(Level.INFO, "Inited ProxyHandler Class-{0}", new Object[]{handler.getClass().getName()});
			
			for(String  name : restBeanOrder )
			{
				// Names already present are skipped, so calling this again after another
				// initialize call loads only the newly added beans.
				if(!BEANFACTORY.containsKey(name))
				{
					ClassLoader cl=Thread.currentThread().getContextClassLoader();
					Properties restbp = restBeanMap.get(name);
					logger.log( Level.INFO ,"Loading the rest bean impl for {0} and the impl is {1} ",new Object[]{name,restbp} );
					// A name without properties gives a null bean and is passed over by the check
					// below.
					Object restBean = restbp != null ? cl.loadClass(restbp.getProperty("classname")).newInstance():null;
					
					if(IAMUtil.isValid(restBean))
					{
			
						
						// The proxy exposes only the interfaces declared directly on the bean's
						// class, not those of its superclasses.
						Class[] interfaces= restBean.getClass().getInterfaces();
						BeanProxy bproxy =new BeanProxy(restBean);
						Object beanProxy = Proxy.newProxyInstance(cl,interfaces,bproxy);
						
				        try
				        {
				            // An optional public init(Properties) is called on the raw bean with
				            // its own config properties before it is registered; if the bean has
				            // no such method, that is logged at FINE.
				            Method init = restBean.getClass().getMethod("init", Properties.class);
				            init.invoke(restBean, restbp);
				        }
				        catch (NoSuchMethodException e)
				        {
				            logger.log(Level.FINE, null, e);
				        }
				        
						BEANFACTORY.put(name, beanProxy);
						if( name.contains( CUSTOMBEAN_SEPERATOR ) )
						{
						    // For example "acme_p_user" splits into ["acme","user"] and gives the
						    // prefix "acme"; any other number of parts gives a null prefix.
						    String[] pname = name.split( CUSTOMBEAN_SEPERATOR );
						    String prefix = pname.length == 2 ? pname[0] : null;
						    // Prefixed beans go only into prefixedRestMethodBeanMap, never into
						    // methodMap or classMap.
						    initializePrefixMethodMap( restBean, prefix, restbp.containsKey("invisible") );
						}
						else
						{
						    initializeMethodMap( restBean, restbp.containsKey("invisible") );
						}
					}
		        }
				else
				{
				    logger.log(Level.INFO, "Bean {0} is alredy initialized", name);
				}
			}
		} 
		catch(Exception e)
		{
			logger.log( Level.INFO ,null, e );
		}
	}
	
	/**
	 * Takes an id of the form "<interface canonical name>-<method id>" or a bare method id. For
	 * "a.b.UserAPI-getX", the interface is mapped to its bean class and the method is looked up in
	 * that class's own table. If that lookup misses, or the id has no "-", the second part (or the
	 * whole id) is looked up in methodMap. Only the first two parts of a dash-split are used.
	 */
	public static Method getMethod( String methodName )
	{
		String className = null;
		if( methodName.contains("-") )
		{
			String[] info = methodName.split("-");
			className = info[0];
			methodName = info[1];
			if( classMap.containsKey( className ) )
			{
				HashMap<String,Method> tempMethodMap = methodIdToMethodsMap.get(classMap.get(className));
				if( tempMethodMap != null && tempMethodMap.containsKey(methodName) )
				{
					return tempMethodMap.get(methodName);
				}
			}
		}
		return methodMap.get(methodName);
	}

	private static void initializeMethodMap( Object restBean, boolean makeInvisible )
	{
		ArrayList<Class> interfaces = getInterfaces(restBean, makeInvisible);
		for( Class c : interfaces )
		{
			classMap.put( c.getCanonicalName() , restBean.getClass().getCanonicalName() );
		}
		HashMap<String,Method> tempMethodMap = new HashMap<String, Method>();
		for( Class c : interfaces )
		{
			String className = c.getName();
			Method[] methods = c.getDeclaredMethods();
			for( Method m : methods )
			{
				String mid = IAMPDU.getUniqueId( m );
				// Methods of interfaces whose name contains "AppAccountVOAPI" get no bare-id
				// entry, so they can only be reached through the qualified key or the class table.
				if( !className.contains("AppAccountVOAPI") )
				{
					methodMap.put( mid, m );
				}
				tempMethodMap.put( mid, m );
				// Each method is keyed under every interface in the list, not just the one that
				// declares it. The first bean to claim a key keeps it, and later beans only log a
				// warning.
				for( Class c2 : interfaces )
				{
					if(!methodMap.containsKey(c2.getCanonicalName() + mid )) 
					{ 
						methodMap.put(c2.getCanonicalName() + mid, m); 
					} 
					else 
					{ 
						logger.log(Level.WARNING,"Method already present for different bean {0}", mid);
					}
				}
				restMethodBeanMap.put( m, restBean );
			}
		}
		methodIdToMethodsMap.put( restBean.getClass().getCanonicalName(), tempMethodMap );
	}
	
	/**
	 * Registers each interface method of the bean in the map for its prefix, creating that map the
	 * first time the prefix is seen; a method already present is overwritten by this bean.
	 */
	private static void initializePrefixMethodMap( Object restBean, String prefix, boolean makeInvisible )
	{
	    ArrayList<Class> interfaces = getInterfaces(restBean,makeInvisible);
	    Map<Method,Object>restMethodBeanMap = null;
	    if( prefixedRestMethodBeanMap.containsKey(prefix) )
	    {
	        restMethodBeanMap = prefixedRestMethodBeanMap.get(prefix);
	    }
	    else
	    {
	        restMethodBeanMap = new HashMap<Method, Object>();
	        prefixedRestMethodBeanMap.put(prefix, restMethodBeanMap);
	    }
		for( Class c : interfaces )
		{
			Method[] methods = c.getDeclaredMethods();
			for( Method m : methods )
			{
				restMethodBeanMap.put( m, restBean );
			}
		}
	}

	/**
	 * Collects the bean class's direct interfaces and then their super-interfaces at every depth.
	 * When makeInvisible is true, any interface annotated InvisibleAPI is left out.
	 */
	private static ArrayList<Class> getInterfaces(Object restBean, boolean makeInvisible)
	{
		Class[] dc = restBean.getClass().getInterfaces();
		ArrayList<Class> interfaces = new ArrayList<Class>();
		if( dc != null )
		{
			for( Class c : dc )
			{
			    if( ! (makeInvisible && c.getDeclaredAnnotation(IAMAPIAccessHandler.InvisibleAPI.class) != null ))   
				{
					interfaces.add(c);
				}
			}
		}
		// The list grows while it is being walked by index, so super-interfaces that are appended
		// here get expanded in turn.
		for( int i = 0; i<interfaces.size(); i++ )
		{
			Class c = interfaces.get(i);
			Class[] ci = c.getInterfaces();
			if( ci != null )
			{
				for( Class c2 : ci )
				{
				    if( ! (makeInvisible && c2.getDeclaredAnnotation(IAMAPIAccessHandler.InvisibleAPI.class) != null ) )
	                {
	                    interfaces.add(c2);
	                }
				}
			}
		}
		return interfaces;
	}
	
	public static Object getRestBean( Method m )
	{
		Object obj  = restMethodBeanMap.get(m);
		return obj;
	}
	
	/**
	 * Looks in the prefix's own map first; if nothing is found and ignoreDefault is false, it
	 * falls back to the unprefixed map.
	 */
	public static Object getRestBean( Method m, String prefix, boolean ignoreDefault )
	{
	    Object restBean = null;
	    if( prefixedRestMethodBeanMap.containsKey(prefix) )
	    {
	        restBean = prefixedRestMethodBeanMap.get(prefix).get(m);
	    }
	    if( restBean == null && !ignoreDefault )
	    {
	        restBean = restMethodBeanMap.get(m); 
	    }
	    return restBean;
	}
	
	/**
	 * For a Cacheable bean with caching on, returns the agent cache object when it implements the
	 * method's declaring interface, otherwise the bean's cache object for that method. In all
	 * other cases the bean itself is returned.
	 */
	public static Object getBean(Method m,Object restbean)
	{
		if(restbean instanceof Cacheable && ((Cacheable)restbean).isCacheEnabled())
		{
			Object cobj = ((Cacheable)restbean).getAgentCacheImpl();
			if(cobj != null && m.getDeclaringClass().isAssignableFrom(cobj.getClass()))
			{
				return cobj;
			}
			return ((Cacheable)restbean).getCacheImpl(m);
		}
		return restbean;
	}
	
	public static Object lookup(String name)
	{
		return BEANFACTORY.get(name);
	}
	
	/**
	 * Builds the maps from fresh instances rather than the beans that setUpBeans created, and uses
	 * the declared methods of the implementing class instead of its interfaces. The first bean to
	 * claim a bare id keeps it.
	 */
	public static void initializeMethodMap() throws Exception
	{
		logger.log( Level.INFO ,"Initializing method versus bean map" );
		for(String name : restBeanOrder)
		{
			Properties bp=restBeanMap.get(name);
			ClassLoader cl=Thread.currentThread().getContextClassLoader();
			Object bean = cl.loadClass(bp.getProperty("classname")).newInstance();
			String className = bp.getProperty("classname").toLowerCase();
			Method[] methods = bean.getClass().getDeclaredMethods();
			for(Method m:methods)
			{
				String mid = IAMPDU.getUniqueId(m);
				if(!className.equalsIgnoreCase("com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl") && !methodMap.containsKey(mid))
				{
					methodMap.put(mid, m);
				}
				else
				{
					logger.log(Level.WARNING,"Method already present for different bean {0}", mid);
				}
				restMethodBeanMap.put(m, bean);
			}
			
		}
	}
	
	public static void initialize(String confFile) throws Exception
	{
		initialize(confFile,null);
	}
	
	/**
	 * For example, the line "restbean.user.classname=a.UserImpl" read with prefix "acme" creates
	 * bean "acme_p_user" with classname=a.UserImpl. Lines for the same bean merge into one
	 * Properties object.
	 */
	public static void initialize(String confFile,String prefix) throws Exception
	{
		String data = Util.loadAsString(confFile);
		String[] components = data.split("\n");
		
		for(String entry:components)
		{
			String[] temp = entry.split("=");
			String component = temp[0];
			String[] b  = component.split("\\.");
			if(b.length==0)
			{
				continue;
			}
			else if(component.equals("proxy.handler"))
			{
			    proxyHandlerlClass = temp[1];
			}
			else if(b[0].equals("restbean"))
			{
				
	            // Bean names are made unique per prefix, and setUpBeans later splits the prefix
	            // back out on "_p_".
	            final String beanName = (prefix == null ) ? b[1] : prefix +"_p_"+ b[1];
	            if(!restBeanOrder.contains(beanName))
                {
                    restBeanOrder.add(beanName);
                }
	            Properties bl  = restBeanMap.get(beanName);
	            if(bl == null)
	            {
	                bl =  new Properties();
	                restBeanMap.put(beanName ,bl );
	            }
				
	            // The third dot-separated part of the key becomes the property name, so
	            // "restbean.user.invisible=true" sets "invisible".
	            bl.setProperty(b[2], temp[1]);
			}
		}
		
	}
}
