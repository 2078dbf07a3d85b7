/*
 * Serves remote API calls sent by POST. It checks the caller's service name against the ISC
 * signature, can check a client portal id, parses the invoker_method payload as JSON-RPC or
 * XML-RPC into a method name and Arg list, and invokes the resolved bean method through BeanProxy.
 * The result goes back in the same format, and errors are written as an IAMException message in
 * the body. A thread-local of user info for logs can be set through the static setter; after a
 * call it is copied to LogsThreadLocal, and it is cleared in doPost's finally along with the
 * session.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.iterators.VOIterator;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.BeanUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.util.logs.Tracker;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet handles all the server side API calls from client. 
 *
 */
public class Invoker extends HttpServlet { 
  
	private static final long serialVersionUID = -9136409742359571983L;
    static final Logger LOGGER = Logger.getLogger(Invoker.class.getName());
    
    /**
     * Initializes Invoker servlet. 
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
      super.init(config);
    }
    
    /**
     * Per-thread user info for logs; doPost copies it only when it holds exactly four entries, and
     * clears it after each request so a pooled thread does not carry it into the next one.
     */
    private static final ThreadLocal<String[]> CURRENT_USER_TO_LOGS = new ThreadLocal<String[]>();
    
    /**
     * Calling this with a single null argument, as doPost does, stores a null array, which
     * getCurrentUserToLogs then returns as null.
     */
    public static void setCurrentUserToLogs(String... userInfo) {
    	CURRENT_USER_TO_LOGS.set(userInfo);
    }

    private String[] getCurrentUserToLogs() {
    	return CURRENT_USER_TO_LOGS.get();
    }
    
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
    	// Every GET is refused with 401, so the API can only be reached through doPost.
    	res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Permission Denied");	
    }
    
    /**
     * This method is used to process xmlrpc or jsonrpc requests.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
    	Tracker.startTracking(req.getRequestURI());
    	String serviceName = req.getParameter("servicename");
    	// The service name must match the ISC signature's name, ignoring case. Both blocking cases
    	// throw IOException before the try below, so they go to the container and skip the session
    	// invalidation in finally.
    	if(IAMUtil.isValid(serviceName)) {
    		String iscServiceName = SecurityUtil.getServiceNameFromISCSignature(req);
    		if(!(serviceName.equalsIgnoreCase(iscServiceName))) {
    			if((Boolean) AccountsConfiguration.getConfigurationTyped("block.if.servicename.mismatch.with.isc", false)) {
    				throw new IOException("ISC signature exploitation");
    			} else {
    				LOGGER.log(Level.WARNING,"ISC signature mismatch with remote service name iscservice : {0} remoteservicename : {1}",new Object[]{iscServiceName,serviceName});
    			}
    		}
    	} else {
    		if((Boolean) AccountsConfiguration.getConfigurationTyped("block.invalid.servicename", false)) {
    			throw new IOException("unknown remote service name");
    		} else {
    			LOGGER.log(Level.WARNING,"Request URI for unknown servicename : {0} ",new Object[]{req.getRequestURI()});
    		}
    	}

    	String methodData = req.getParameter("invoker_method");
    	String formatStr = req.getParameter("format");
    	String clientZaid = req.getParameter("client_zaid");
    	// Only the exact string "2" selects JSON-RPC; anything else, including a missing
    	// parameter, gives 1, the XML path.
    	int format = String.valueOf(JSONRPC).equals(formatStr) ? JSONRPC : 1;
    	try {
    		XMLData xd = null;
    		boolean isClientzaidCheckEnabled = "true".equals(AccountsConfiguration.getConfiguration("clientzaid.check.enabled", "false"));
    		// Runs only when client_zaid is present and the config value is exactly "true"; the
    		// two fixed ids skip the ClientPortalUtil lookup.
    		if(clientZaid != null && isClientzaidCheckEnabled && !(clientZaid.equals("client-create-zaid")) && !(clientZaid.equals("client")) && !ClientPortalUtil.isClientAccount(clientZaid)){
    			LOGGER.log(Level.SEVERE, "Invalid client portal ID : {0} ", new Object[] { clientZaid });
    			throw new IAMException(IAMException.IAMErrorCode.CP102);
    		}
    		xd = initXMLData(format, methodData);
    		String methodStr = (String) xd.getData().get("Method");
    		Method method = BeanUtil.getMethod(methodStr);
    		// An unknown method name writes the literal null, the same body a method returning
    		// null produces.
    		if(method == null) {
    			LOGGER.log(Level.WARNING,"Method does not exist {0}" ,methodStr);
    			res.getWriter().println("null");
    			return;
    	    }      
    		List<Arg> argsList = (List<Arg>)xd.getData().get("com.adventnet.iam.Arg");
    		Object[] args = getMethodArguements(argsList,method);
			BeanUtil.getProxyHandler().logInvokerParams(method, args);
    		// The pre-handler sees the converted arguments before the bean is resolved; the
    		// post-handler runs only after invokeAPI returns without throwing.
    		BeanUtil.getProxyHandler().invokerPreHandler(req,args,method,methodStr,clientZaid);

    		Object result = null;
    		try {
    			Object restBean = getRestBean(method, clientZaid);
    			// Streaming is tried only when enabled, the method has UseVOIterator and its
    			// return type is a Collection; if the stream writer reports nothing written, the
    			// normal invocation below still runs.
    			if(BeanUtil.getProxyHandler().isXMLEventStreamEnabled() && (method.isAnnotationPresent(VOIterator.UseVOIterator.class) && 
    					Collection.class.isAssignableFrom(method.getReturnType()))) { //XML stream mode.
    				boolean responseWritten = XMLEventStream.writeDataInXMLEventStream(BeanUtil.getBean(method,restBean), res, method, args);
    				if(responseWritten){
    					return;
    				}
    			}
    			Tracker.traceTime("Invoke Method to fetch result");
    			result = BeanProxy.invokeAPI(restBean, method, args);
    			BeanUtil.getProxyHandler().invokerPostHandler(req,args,method,methodStr,clientZaid,result);
    			Tracker.traceTime("Result fetched for the API");
    		} catch (Exception e) {
    			throw e;
    		}
    		
    		//Setting users info back to log thread local
    		String[] userInfo = getCurrentUserToLogs();
    		// The user info is copied back after the call, so values set while the method ran
    		// reach the log thread-local.
    		if(userInfo != null && userInfo.length == 4){
    			LogsThreadLocal.setvalidateInfo(userInfo[0], userInfo[1], userInfo[2], userInfo[3]);
    		}
    		if (result != null) { //No I18N
    			// The result is wrapped as the Arg at index 0 and serialized in the same format
    			// the request used.
    			Arg ret = new Arg(0,result);
    			String respString = null;
    			if (format == JSONRPC) {
    				respString = ret.toJSONString();
    			} else {
    				respString = ret.toXMLString();
    			}
    			res.getWriter().println(respString);
    		} else {
    			res.getWriter().println("null"); //No I18N
    		}
    		Tracker.traceTime("XML Construction End");
    	} catch (Exception ex) {
    		// The cause is logged at FINE; for an IAMException cause, that exception's own cause
    		// is logged instead.
    		Throwable th = ex.getCause();
    		if (LOGGER.isLoggable(Level.FINE)) {
                if (th instanceof IAMException) {
                	LOGGER.log(Level.FINE, null, th.getCause());
                } else {
                	LOGGER.log(Level.FINE, null, th);
                }
            }
    		IAMException ie = null;
    		// The error reported is the exception itself, its cause, or a new Z101 wrapping it.
    		// For example, a reflective wrapper whose cause is an IAMException reports that cause.
    		if(ex instanceof IAMException) {
    			ie = (IAMException) ex;
    		} else if (th != null && th instanceof IAMException) {
    			ie = (IAMException) th;
    		} else {
    			LOGGER.log(Level.WARNING, "Invoker Exception : invoker_method : " + methodData + ", format : "+ formatStr, ex); // No I18N
    			ie = new IAMException(IAMException.IAMErrorCode.Z101, ex);
    		}
			BeanUtil.getProxyHandler().logErrorCode(ie);
    		// The error goes into the body like a normal result; the HTTP status is not changed
    		// here.
    		res.getWriter().println(ie.getMessage());
    		
    	} finally {
	    	  try {
	    		  // getSession() creates a session if none exists, so one always exists to
	    		  // invalidate. Any failure here is logged at FINE only, so the thread-local reset
	    		  // can be skipped if invalidate throws.
	    		  HttpSession cs = req.getSession();
	    		  cs.invalidate();
	    		  setCurrentUserToLogs(null);
	    	  } catch(Exception e) {
	    		  LOGGER.log(Level.FINE, "Exception in in-validating the session", e);
	    	  }
	    	  
    	}
    }
    
    /**
     * clientZaid is not used here; the bean depends only on the method. Being public, it can be
     * overridden.
     */
    public Object getRestBean(Method method,String clientZaid) {
		return BeanUtil.getRestBean(method);
	}
    

    /**
     * Matches the i-th Arg to the i-th parameter type, so Args must not outnumber parameters. It
     * returns null for a null or empty list. Collections are reshaped to fit the parameter type,
     * enum names become constants, and null or "null" becomes null.
     */
    @SuppressWarnings("unchecked")
	private Object[] getMethodArguements(List<Arg> argsList, Method method) throws Exception{
    	Object[] args = null;
    	Object[] margs = method.getParameterTypes();
    	if(argsList != null && argsList.size() > 0) {
    		args = new Object[argsList.size()];
    		int i = 0;
    		for(Arg a:argsList) {
    			Object ag = a.getValue();
    			Class<?> cl = (Class<?>)margs[i];
    			if (ag instanceof Collection) {
    				if(cl.isArray()) {//converting Collection to Array
    					List<?> agl = (List<?>)ag;
    					// A List of three Strings for a String[] parameter becomes a String[3] via
    					// a typed array of that component type.
    					args[i] = agl.toArray((Object[])Array.newInstance(cl.getComponentType(),agl.size()));
    				} else if(!cl.getName().equals(Map.class.getName()) && !cl.getName().equals(HashMap.class.getName())) {
    					try {
    						if(Collection.class.isAssignableFrom(cl)) {
    							// Set parameters get a HashSet copy and other Collection types
    							// receive the list as it is; a non-collection parameter gets the
    							// first element.
    							args[i] = cl.cast(Set.class.isAssignableFrom(cl) ? new HashSet<>((Collection<?>) ag) : ag);
    						} else {
    							List<?> agl = (List<?>) ag;
    							args[i] = agl.get(0);
    						}
    					} catch(Exception e) {
    						LOGGER.log(Level.SEVERE,"Exception while casting Collection to desired collection type",e);
    						List<?> agl = (List<?>) ag;
    						// Fallback after a failed conversion: the list is kept when the
    						// parameter type accepts it, otherwise its first element is used.
    						if(cl.isInstance(agl)) {
    							args[i] = agl;
    						} else {
    							args[i] = agl.get(0);
    						}
    					}
    				}else {//taking the first element of the Collection as the Map argument
    					List<?> agl = (List<?>)ag;
    					args[i] = agl.get(0);
    					// For a Map or HashMap parameter, the first element is treated as a VOMap
    					// and replaced by its getAllData() map.
    					if(Map.class == cl || HashMap.class == cl){
    						args[i] = ((VOMap) args[i]).getAllData();
    					}
    				}
    			} else if(cl.isEnum() && !(ag instanceof Enum)) {
					try {
	    				// The string is used as a declared field name, so "ACTIVE" yields that
	    				// enum constant; an unknown name leaves the argument null.
	    				Field f = cl.getDeclaredField((String)ag);
		    			args[i] = f.get(null);
					} catch(NoSuchFieldException e) {
						args[i] = null;
					}
    			} else if (ag == null || ag.equals("null")) {
					args[i] = margs[i].getClass().cast(null);
				} else {
    				args[i] = ag;
    			}
    			i++;
    		}
    	}
    	return args;
    }
    
    /**
     * Format code for JSON-RPC; any other format value is handled as XML.
     */
    static final int JSONRPC = 2;

    /**
     * Both branches build data whose map holds the "Method" and "com.adventnet.iam.Arg" keys that
     * doPost reads; the JSON branch parses into a VO and returns it as XMLData.
     */
    private XMLData initXMLData(int format, String methodData) throws IAMException{
      XMLData xd = null; 
      Object o;
      if(format == JSONRPC){
    	  VO vo = new VO();
          vo.initializeJSON(methodData);
          o = vo;
      }else{
          o = new XMLData();
          ((XMLData)o).initialize(methodData);
      } 
      return (XMLData)o;
    }
    
}
