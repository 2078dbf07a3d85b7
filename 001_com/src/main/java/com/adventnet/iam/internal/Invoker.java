/*
 * Runs a named bean method on behalf of a remote proxy: a POST carries the method name and
 * arguments in invoker_method, and the reply body is the serialized result, "null", or an error
 * message. doPost parses that data with initXMLData, resolves the Method through BeanUtil,
 * converts the Arg list with getMethodArguements, and wraps the call in the proxy handler's pre
 * and post hooks. Collection-returning methods marked UseVOIterator may instead be streamed
 * directly through XMLEventStream. A thread-local set through setCurrentUserToLogs passes user
 * details into the log context and is cleared in the finally block after the session is
 * invalidated.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.Arg;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.VO;
import com.adventnet.iam.XMLData;
import com.adventnet.iam.iterators.VOIterator;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.BeanUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.resource.util.logs.Tracker;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Invoker extends HttpServlet {

    private static final long serialVersionUID = -9136409742359571983L;
    static final Logger LOGGER = Logger.getLogger(Invoker.class.getName());
    /**
     * Per-thread user details; doPost forwards them to LogsThreadLocal only when exactly four
     * values are present.
     */
    private static final ThreadLocal<String[]> CURRENT_USER_TO_LOGS = new ThreadLocal<>();

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * With varargs, setCurrentUserToLogs(null) stores a null array, which is how doPost clears the
     * value.
     */
    public static void setCurrentUserToLogs(String... userInfo) {
        CURRENT_USER_TO_LOGS.set(userInfo);
    }

    private String[] getCurrentUserToLogs() {
        return CURRENT_USER_TO_LOGS.get();
    }

    @Override
    public void doGet(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
        // GET is always refused with 401, so methods can be invoked only through POST.
        res.sendError(401, "Permission Denied");
    }

    @Override
    public void doPost(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
        Tracker.startTracking(req.getRequestURI());

        // formatStr appears only in the warning log, and clientZaid is passed to the handler
        // hooks.
        String methodData = req.getParameter("invoker_method");
        String formatStr = req.getParameter("format");
        String clientZaid = req.getParameter("client_zaid");
        // Because format stays 1, initXMLData parses the method data as XML and the result is
        // serialized with toXMLString.
        int format = 1;

        try {
            XMLData xd = initXMLData(format, methodData);
            // The parsed data holds the method name under Method and the Arg list under
            // com.adventnet.iam.Arg.
            String methodStr = (String) xd.getData().get("Method");
            Method method = BeanUtil.getMethod(methodStr);
            // An unknown method name gets the same "null" body as a null result, and is logged
            // only as a warning.
            if (method == null) {
                LOGGER.log(Level.WARNING, "Method does not exist {0}", methodStr);
                res.getWriter().println("null");
                return;
            }

            List<Arg> argsList = (List<Arg>) xd.getData().get("com.adventnet.iam.Arg");
            Object[] args = getMethodArguements(argsList, method);

            // The pre-handler runs after argument conversion and before either invocation path; an
            // exception thrown here reaches the outer catch and becomes the error reply.
            BeanUtil.getProxyHandler().invokerPreHandler(req, args, method, methodStr, clientZaid);

            Object result = null;
            try {
                /**
                 * THIS IS THE PART ONE OF EVENTSTREAM SUPPORT TO PROXY
                 * THIS PART WRITES DATA TO THE STREAM DIRECTLY
                 * After this part, the result will be written as usual in the method
                 */
                if (BeanUtil.getProxyHandler().isXMLEventStreamEnabled()
                        && method.isAnnotationPresent(VOIterator.UseVOIterator.class)
                        && Collection.class.isAssignableFrom(method.getReturnType())) {
                    // Streaming is tried only when all three conditions hold. A false return means
                    // nothing was written, and the method is then invoked normally below.
                    boolean responseWritten = XMLEventStream.writeDataInXMLEventStream(BeanUtil.getBean(method), res, method, args);

                    /**
                     * If the response has been written, we then return the method call.
                     * Otherwise, we should consider that the data has not been written
                     * and continue.
                     */
                    if (responseWritten) {
                        // Returning here skips invokerPostHandler and the log-context step, but
                        // the finally block still runs.
                        return;
                    }
                }

                /**
                 * THIS IS THE PART TWO OF EVENTSTREAM SUPPORT TO PROXY
                 * This part of the code is executed whenever the part 1 was un-successful
                 * This part invokes the method and gets the result as usual.
                 */
                Tracker.traceTime("Invoke Method to fetch result");
                Object restBean = BeanUtil.getRestBean(method);
                // The call goes through BeanProxy on the REST bean for the method, not on the bean
                // used by the streaming path.
                result = BeanProxy.invokeAPI(restBean, method, args);
                BeanUtil.getProxyHandler().invokerPostHandler(req, args, method, methodStr, clientZaid, result);

                Tracker.traceTime("Result fetched for the API");
            } catch (Exception e) {
                throw e;
            }

            String[] userInfo = getCurrentUserToLogs();
            // The log context is set after the call so that any user details recorded during it
            // through setCurrentUserToLogs are the ones used.
            if (userInfo != null && userInfo.length == 4) {
                LogsThreadLocal.setvalidateInfo(userInfo[0], userInfo[1], userInfo[2], userInfo[3]);
            }

            /**
             * PART THREE OF EVENTSTREAM SUPPORT TO PROXY
             * This part of the code converts the result if retrieved by the part two
             * to appropriate format (such as XML, JSON etc) and writes it to the stream.
             * If the result itself is null, then "null" is written to the stream.
             */
            if (result != null) {
                // The result is wrapped as an Arg with index 0 and serialized by Arg itself.
                Arg ret = new Arg(0, result);
                String respString = null;
                if (format == 2) {
                    respString = ret.toJSONString();
                } else {
                    respString = ret.toXMLString();
                }
                res.getWriter().println(respString);
            } else {
                res.getWriter().println("null");
            }

            Tracker.traceTime("XML Construction End");

        } catch (Exception ex) {
            // The reply is the message of an IAMException: the thrown one, else its direct cause,
            // else a new Z101 wrapping the exception, and only that last case is logged at
            // WARNING. At FINE level the cause is logged, or the cause's own cause when the cause
            // is an IAMException.
            Throwable th = ex.getCause();
            if (LOGGER.isLoggable(Level.FINE)) {
                if (th instanceof IAMException) {
                    LOGGER.log(Level.FINE, null, th.getCause());
                } else {
                    LOGGER.log(Level.FINE, null, th);
                }
            }
            IAMException ie = null;
            if (ex instanceof IAMException) {
                ie = (IAMException) ex;
            } else {
                if (th != null && th instanceof IAMException) {
                    ie = (IAMException) th;
                } else {
                    LOGGER.log(Level.WARNING, "Invoker Exception : invoker_method : " + methodData + ", format : " + formatStr, ex);
                    ie = new IAMException(IAMException.IAMErrorCode.Z101, ex);
                }
            }
            res.getWriter().println(ie.getMessage());
        } finally {
            try {
                // Runs after success and failure alike. getSession creates a session when none
                // exists, so invalidate always has a target. Clearing the thread-local keeps user
                // details from carrying over to a later request on the same thread.
                req.getSession().invalidate();
                setCurrentUserToLogs(null);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Exception in in-validating the session", e);
            }
        }
    }

    /**
     * Maps the i-th Arg to the i-th parameter type, so the Arg list must follow parameter order
     * and be no longer than the parameter list. A null or empty list returns null rather than an
     * empty array.
     */
    private Object[] getMethodArguements(List<Arg> argsList, Method method) throws Exception {
        Object[] args = null;
        Object[] paramTypes = method.getParameterTypes();
        if (argsList != null && argsList.size() > 0) {
            args = new Object[argsList.size()];
            int i = 0;
            for (Arg arg : argsList) {
                Object value = arg.getValue();
                Class paramType = (Class) paramTypes[i];
                boolean isArray = paramType.isArray();
                // For collection values, an array parameter gets a typed array of its component
                // type; for example, a List of two Strings for a String[] parameter becomes
                // String[2]. A parameter type that accepts the list receives it unchanged, and any
                // other type receives only the first element.
                if (value instanceof List || value instanceof Collection) {
                    List list = (List) value;
                    if (isArray || paramTypes[i] instanceof List) {
                        args[i] = list.toArray((Object[]) Array.newInstance(paramType.getComponentType(), list.size()));
                    } else if (paramType.isInstance(list)) {
                        args[i] = list;
                    } else {
                        args[i] = list.get(0);
                    }
                } else {
                    // Enum parameters are resolved by constant name through the declared static
                    // field; an unknown name gives a null argument rather than an error.
                    if (paramType.isEnum()) {
                        try {
                            args[i] = paramType.getDeclaredField((String) value).get(null);
                        } catch (NoSuchFieldException e) {
                            args[i] = null;
                        }
                    } else if (value == null || value.equals("null")) {
                        args[i] = paramTypes[i].getClass().cast(null);
                    } else {
                        args[i] = value;
                    }
                }
                i++;
            }
        }
        return args;
    }

    /**
     * Format 2 builds a VO from JSON; any other format initializes an XMLData from the text.
     * doPost passes 1, so the XML branch runs.
     */
    private XMLData initXMLData(int format, String methodData) throws IAMException {
        XMLData xd = null;

        Object result;
        if (format == 2) {
            VO vo = new VO();
            vo.initializeJSON(methodData);
            result = vo;
        } else {
            result = new XMLData();
            ((XMLData) result).initialize(methodData);
        }
        return (XMLData) result;
    }
}
