/*
 * Turns a Java method call into a remote invoker request and turns the reply back into a value.
 * getNewRequestData (or getRequestData) packs the method's signature id and its arguments into a
 * map, then serializes it as JSON when format is 2 and as XML otherwise. The string
 * executeRemoteMethod posts that text, with thread-bound ticket, request and header data, to the
 * server's /invoker path and returns either the body or an "IAMError:" string. The object
 * executeRemoteMethod chains these steps, raises IAMException for error strings and hands any
 * other reply to getReturnValue. getReturnValue parses the reply in the same format and unwraps it
 * to fit the method's return type.
 */
package com.adventnet.iam;

import com.zoho.accounts.stats.APIStats;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.HTTPTransfererImpl;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class IAMPDU {

 static final Logger LOGGER = Logger.getLogger(IAMPDU.class.getName());

    public static String getRequestData(Method m,Object[] args, final int format)
    {
        // The map always holds Method, but Args is added only when there are arguments, so a
        // no-argument call serializes just the id.
        Map<String,Object> map=new HashMap<>();
        String methodID=getUniqueId(m);
        map.put("Method",methodID);
        int i=0;
        if(args!=null && args.length>0)
        {
            Object[] priArg=new Arg[args.length];
            for(Object arg:args)
            {
                // An array argument, varargs included, becomes one Arg holding an Arg per element,
                // and each element carries the outer position i rather than its own index j; for
                // args (a, [x, y]) both x and y are tagged 1.
                if(arg instanceof Object[])
                {
                    Object[] o=(Object[])arg;
                    Arg[] as=new Arg[o.length];
                    int j=0;
                    for(Object singleo:(Object[])arg)
                    {
                        as[j]=new Arg(i,singleo);
                        j++;
                    }
                    priArg[i]=new Arg(i,as);
                }
                else
                {
                    priArg[i]=new Arg(i,arg);
                }
                i++;
            }
            map.put("Args",priArg);
        }
		// format 2 is JSON, anything else is XML
		if(format == 2)
		{
			VO reqData=new VO();
			reqData.initialize(map);
			return reqData.toJSONString();
		}
		else
		{
    		XMLData reqData=new XMLData();
			reqData.initialize(map);
			return reqData.toXMLString();
		}
    }

    /**
     * Packs arguments the same way as getRequestData; only the Method id differs, since it comes
     * from getNewUniqueId, which adds the declaring class.
     */
    public static String getNewRequestData(Method m,Object[] args,final int format)
    {
        Map<String,Object> map=new HashMap<>();
        String methodID=IAMPDU.getNewUniqueId(m);
        map.put("Method",methodID);
        int i=0;
        if(args!=null && args.length>0)
        {
            Object[] priArg=new Arg[args.length];
            for(Object arg:args)
            {
                if(arg instanceof Object[])
                {
                    Object[] o=(Object[])arg;
                    Arg[] as=new Arg[o.length];
                    int j=0;
                    for(Object singleo:(Object[])arg)
                    {
                        as[j]=new Arg(i,singleo);
                        j++;
                    }
                    priArg[i]=new Arg(i,as);
                }
                else
                {
                    priArg[i]=new Arg(i,arg);
                }
                i++;
            }
            map.put("Args",priArg);
        }
		if(format == 2)
		{
			VO reqData=new VO();
			reqData.initialize(map);
			return reqData.toJSONString();
		}
		else
		{
    		XMLData reqData=new XMLData();
			reqData.initialize(map);
			return reqData.toXMLString();
		}
    }

    public static String getUniqueId(Method m)
    {
        // The id is the return type name, the method name and the parameter type names run
        // together with no separator, e.g. String find(int, String) gives
        // java.lang.Stringfindintjava.lang.String, so overloads differ only in the parameter part.
        Class rt=m.getReturnType();
        String name=m.getName();
        Class[] args=m.getParameterTypes();
        String uid=rt.getName()+name;
        for(Class argType:args)
        {
            uid+=argType.getName();
        }
        return uid;
    }

    /**
     * True for an agent cache API whose implementation lives in the JVM (IAMProxy.AgentCacheImpl).
     */
    public static boolean isJVMAPI(Class<?> apiClass)
    {
        // Matches the simple class name against each enum constant that reports isJVM, so API
        // classes with the same simple name in different packages match alike.
        for (IAMProxy.AgentCacheImpl impl : IAMProxy.AgentCacheImpl.values())
        {
            if (impl.isJVM() && impl.name().equals(apiClass.getSimpleName()))
            {
                return true;
            }
        }
        return false;
    }

    public static String getNewUniqueId(Method m)
    {
        Class rt=m.getReturnType();
        Class dc=m.getDeclaringClass();
        String name=m.getName();
        Class[] args=m.getParameterTypes();
        // The declaring class's canonical name and a dash keep same-signature methods of different
        // classes apart, e.g. String find(int) on com.x.Api gives
        // com.x.Api-java.lang.Stringfindint.
        String uid=dc.getCanonicalName()+"-"+rt.getName()+name;
        for(Class argType:args)
        {
            uid+=argType.getName();
        }
        return uid;
    }

    public static Object getReturnValue(String type, String response, final int format) throws Exception
    {
        // No reply text means a null result without any parsing.
        if(response==null)
        {
            return null;
        }
        Arg resp=new Arg();
		// The reply must be parsed in the same format the request was sent in.
		if(format == 2) {
			resp.initializeJSON(response);
		} else {
			resp.initialize(response);
		}

		Object value=resp.getValue();
        // Collection return types get the parsed value unchanged, but only the exact names List,
        // ArrayList, Collection and Set count, so a HashSet return type takes the unwrapping path
        // below.
        if(isCollection(type))
        {
            return value;
        }
        // For types in this package, an XMLData value is already the answer, while an array or
        // collection wrapper yields its first element; an empty wrapper throws
        // ArrayIndexOutOfBoundsException.
        if(type.startsWith("com.adventnet.iam"))
        {
            if(value instanceof XMLData)
            {
                return value;
            }
            else if(value instanceof Object[])
            {
                return ((Object[]) value)[0];
            }
            else if(value instanceof Collection)
            {
                value=((Collection)value).toArray()[0];
            }
        }
        else
        {
            if(value instanceof Collection)
            {
                value=((Collection)value).toArray()[0];
                // A java.util.Map return type arrives as a VOMap inside the collection and is
                // turned into its plain data with getAllData.
                if(Map.class.getName().equals(type))
                {
                    value=((VOMap) value).getAllData();
                }
            }
            else if(value instanceof Object[])
            {
                return ((Object[]) value)[0];
            }
        }
        return value;
    }

    private static boolean isCollection(String type)
    {
        if(List.class.getName().equals(type)
            ||ArrayList.class.getName().equals(type)
            ||Collection.class.getName().equals(type)
            ||Set.class.getName().equals(type))
        {
            return true;
        }
        return false;
    }

    public static Object executeRemoteMethod(Method method,Object[] args,String serverUrl,String generalParams,Map<String,String> headers,final int format, SwitchService switchService) throws Exception
    {
        Object result=null;
        // Calls made through this overload always use the class-qualified id and always ask for
        // the caller's IP headers.
        String reqData=IAMPDU.getNewRequestData(method,args,format);
        String response=IAMPDU.executeRemoteMethod(method,reqData,serverUrl,generalParams,headers,format,true, switchService);

        // The error text is split on colons: IAMError:Z122:Server Connection Error:500 gives four
        // parts and the three-argument IAMException, while any other count uses only parts 1 and
        // 2, so a message with colons of its own loses its tail.
        if(response.startsWith("IAMError:"))
        {
            String[] info=response.split(":");
            if(info.length==4)
            {
                throw new IAMException(info[1],info[2],info[3]);
            }
            throw new IAMException(info[1],info[2]);
        }
        else if(!"null".equals(response))
        {
            // Any reply other than the literal text null is parsed, and null stands for a null
            // return.
            result=getReturnValue(method.getReturnType().getName(),response,format);
        }
        return result;
    }

    public static String executeRemoteMethod(Method method,String methodData,String serverUrl,String generalParams,Map<String,String> headers,final int format,boolean includeRemoteUserIp,SwitchService switchService)
    {
        String className=method.getDeclaringClass().getSimpleName();
        String methodName=method.getName();
        String ticket = IAMUtil.getCurrentTicket();
        String iscTicketHash = IAMUtil.getCurrentISCTicketHash();
        HttpServletRequest request=IAMUtil.getCurrentRequest();

		int connectionTimeOut = IAMProxy.getConnectionTimeout();
		int readTimeOut = IAMProxy.getReadTimeout();
		// A switch service replaces the server URL only when IAMProxy accepts it, but its timeouts
		// are consulted either way.
		if(switchService!=null) {
			if(IAMProxy.isValidSwitchUrl(switchService)) {
				serverUrl = switchService.getURL();
			}
			// -1 means the switch service does not override the default timeout
			connectionTimeOut = switchService.getConnectionTimeOut() != -1 ? switchService.getConnectionTimeOut() : IAMProxy.getConnectionTimeout();
			readTimeOut = switchService.getReadTimeOut() != -1 ? switchService.getReadTimeOut() : IAMProxy.getReadTimeout();
		}

       // The call is routed by path, appending /invoker/<service>/<declaring class simple
       // name>/<method> to the server URL.
       String invokerMethodStr="/invoker/"+IAMProxy.getServiceName()+"/"+className+"/"+methodName;//No I18N

        LOGGER.log(Level.FINE,"Invoker API url ::: {0}", invokerMethodStr);
        serverUrl += invokerMethodStr ;
		String mid = String.valueOf(APIStats.getMethodId(method));
		// mid identifies the method for APIStats, and it starts generalParams when the caller
		// passed none.
		if(!IAMUtil.isValid(generalParams)){
			generalParams = "mid="+mid;
		}else{
			generalParams += "&mid="+mid;
		}

		// Ticket data goes out only when a token type is bound to the thread, and the ISC ticket
		// hash wins over the plain ticket when both exist.
		if (IAMUtil.getCurrentTokenType() != null)
		{
			generalParams += "&tokenType=" + IAMUtil.getCurrentTokenType().name();
			if (iscTicketHash != null)
			{
				generalParams += "&iscTicketHash=" + iscTicketHash;
			}
			else if (ticket != null)
			{
				generalParams += "&ticket=" + ticket;
			}
		}

		// A failure to read the log request id is logged, and the call goes on without rsreq.
		try
		{
			String reqID = LogsRequestThreadlocal.getRequestID();

			if (IAMUtil.isValid(reqID))
			{
				generalParams += "&rsreq="+reqID;
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@IAMProxy LogsRequestID Exception", e);
		}

        OutputStream os=null;
        InputStream is=null;
        BufferedReader br=null;

        try
        {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(serverUrl).openConnection();
            urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST"); //No I18N
            urlConnection.setConnectTimeout(connectionTimeOut);
            urlConnection.setReadTimeout(readTimeOut);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Headers taken from the caller need both a current servlet request and an initialized
            // IAM instance; without them only the system signature and the passed headers are
            // sent.
            if(request != null && IAMProxy.isIAMInited())
			{
				if(includeRemoteUserIp)
				{
					String remoteIP=IAMProxy._getIAMInstance().getRemoteIPAddr(request);
					urlConnection.addRequestProperty("X-Forwarded-For",remoteIP); //No I18N
					urlConnection.addRequestProperty("REMOTE_USER_IP",remoteIP);

					urlConnection.addRequestProperty("Z-SIGNED_REMOTE_USER_IP",IAMUtil.generateRemoteUserIPSignature(request)); //No I18N
				}
				String userAgent=request.getHeader("User-Agent");
				userAgent=IAMUtil.isValid(userAgent)?userAgent:"NOT_PRESENT";
				urlConnection.addRequestProperty("Z-UserAgent",userAgent);
				AuthHeader header=AuthHeader.getCurrentAuthHeader();
				if(header!=null)
				{
					urlConnection.addRequestProperty("Authorization",header.toString());
				}
			}
			// The system signature header is sent on every call, whatever the request context.
			urlConnection.addRequestProperty("ZS-SystemAuthorization","SystemAuth "+HTTPTransfererImpl.getISCSignature());
			if(headers!=null)
			{
				// Extra headers are added after the built-in ones with addRequestProperty, so a
				// repeated key gets a second value rather than replacing the first.
				for(String key:headers.keySet())
				{
					urlConnection.addRequestProperty(key,headers.get(key));
				}
			}

			os = urlConnection.getOutputStream();

			String invokerParams =null;
			// JSON requests carry only the method data and the format, while XML requests also
			// name the service and, when present, the current ticket domain, app account and
			// service org.
			if(format == 2) {
				invokerParams = "invoker_method="+IAMProxy.ENCODE(methodData)+"&format="+IAMProxy.ENCODE(""+format);
			} else {
				invokerParams= "servicename="+IAMProxy.getServiceName()+"&invoker_method="+ IAMProxy.ENCODE(methodData);
				String domain=IAMUtil.getCurrentTicketDomain();
				if(IAMUtil.isValid(domain))
				{
					invokerParams+="&domain="+domain;
				}

				if(IAMUtil.getCurrentAppAccount()!=null)
				{
					invokerParams+="&zaaid="+(IAMUtil.getCurrentAppAccount().getZaaid());
				}

				if(IAMUtil.getCurrentServiceOrg() != null)
				{
					invokerParams+="&zsoid="+(IAMUtil.getCurrentServiceOrg().getZid());
				}
			}

			// generalParams is appended as given, without passing through ENCODE.
			if(IAMUtil.isValid(generalParams)) {
				invokerParams +="&"+generalParams;
			}

			// The body is fully written and closed before the response code is read, and os is
			// nulled so the finally block does not close it a second time.
			os.write (invokerParams.getBytes());
			os.flush();
			os.close();
			os=null;
			urlConnection.connect();

			int code=urlConnection.getResponseCode();

			// Only HTTP 200 counts as success; any other status becomes an IAMError string with
			// code Z122 and the status, which the object overload turns into a three-argument
			// IAMException.
			if(code == HttpURLConnection.HTTP_OK)
			{
				is = urlConnection.getInputStream();

				StringBuilder sb=new StringBuilder();
				br=new BufferedReader(new InputStreamReader(is));
				// Lines are joined with no separator, so line breaks in the reply are dropped.
				String eachLine=br.readLine();
				while(eachLine!=null)
				{
					sb.append(eachLine);
					eachLine=br.readLine();
				}
				br.close();
				br=null;
				is.close();
				is=null;
				return sb.toString();
			}
			else
			{
				return "IAMError:Z122:Server Connection Error:"+code;
			}
        }
		catch(SocketTimeoutException se)
		{
			// Timeouts and every other failure are logged at FINE with the URL and rethrown
			// unchecked, so this overload returns either the body or an IAMError string and never
			// null.
			LOGGER.log(Level.FINE,serverUrl,se);
			throw new RuntimeException(se);
		}
		catch(Exception ioException)
		{
			LOGGER.log(Level.FINE,serverUrl,ioException);
			throw new RuntimeException(ioException);
		}
		finally
		{
			// Each stream is closed in its own try so that one failing close does not stop the
			// others; after a normal read all of them are already null.
			try
			{
				if(br!=null)
				{
					br.close();
					br=null;
				}
			}
			catch (IOException ioe)
			{
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception" , ioe);
			}

			try
			{
				if(is!=null)
				{
					is.close();
					is=null;
				}
			}
			catch (IOException ioe)
			{
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception" , ioe);
			}

			try
			{
				if(os!=null)
				{
					os.close();
					os=null;
				}
			}
			catch (IOException ioe)
			{
				LOGGER.log(Level.WARNING, "@@@IAMProxy IO Exception" , ioe);
			}

		}
    }
}
