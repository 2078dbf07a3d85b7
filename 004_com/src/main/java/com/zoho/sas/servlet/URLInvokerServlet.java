/*
 * Runs grid operations for type=zac requests by calling a GridUtil method chosen by name from the
 * request. doPost dispatches on "type". handleRequestFromZAC refuses the call when the app is
 * read-only or when the URL host differs from the grid's local address, and stops with an
 * exception when signature verification fails. Only after these checks does it hand zac_param to
 * invokeMethod. invokeMethod resolves the action to a method taking one Map, invokes it
 * reflectively, and appends the returned text to "status=success" only for the names in
 * doesMethodProduceResponse or for actions containing "sl2".
 */
package com.zoho.sas.servlet;

import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.security.util.SecurityUtil;
import com.adventnet.sas.server.GridService;
import com.zoho.sas.util.GridUtil;
import com.zoho.sas.util.ZacUtil;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class URLInvokerServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(URLInvokerServlet.class.getName());

    /**
     * Any error is logged with its stack trace and returned with the exception message; the writer
     * is closed in finally.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        PrintWriter out = null;
        try {
            out = res.getWriter();
            String type = req.getParameter("type");
            if (type != null) {
                if (type.equals("zac")) {
                    handleRequestFromZAC(req, out);
                } else {
                    out.println("error=Unsupported Type");
                }
            } else {
                out.println("error=Type not passed");
            }
        } catch (Exception excp) {
            LOGGER.log(Level.WARNING, "Exception while processing URLInvokerServlet request:", excp);
            try {
                res.getWriter().println("error=Exception occurred - " + excp.getMessage() + " Check app server logs for stack trace");
            } catch (Exception e) {
                out.println();
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }

    }

    /**
     * The checks run in a fixed order: read-only mode, then host match, then signature, so a
     * read-only server rejects the request before the signature is examined. If verifySignature
     * throws, nothing is invoked and doPost reports the exception message.
     */
    private void handleRequestFromZAC(HttpServletRequest req, PrintWriter out) throws MalformedURLException, SecurityUtil.GridSecurityException, Exception {
        if (Configuration.isAppReadOnly) {
            out.println("error=App Server is in RO mode. Cannot perform write operations.");
            return;
        }
        String reqAddress = new URL(req.getRequestURL().toString()).getHost();
        String localAddress = GridService.localAddress;
        // Wraps the local address in square brackets to match the bracketed form URL.getHost gives
        // IPv6 hosts.
        if (reqAddress.contains("[") && reqAddress.contains("]")) {
            localAddress = "[" + localAddress + "]";
        }
        if (!reqAddress.equals(localAddress)) {
            out.println("error=Request not allowed for this host");
            return;
        }
        SecurityUtil.verifySignature(req);
        String encodedParams = req.getParameter("zac_param");
        if (encodedParams == null) {
            out.println("error=zac_param not passed");
            return;            
        }
        out.println(invokeMethod(encodedParams));
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        doPost(req, res);
    }

    private String invokeMethod(String encodedParams) throws Exception {
        String responseMsg = "status=success";
        // The parameter is URL-decoded again after the container's own decoding, e.g. a raw
        // "a%253D1" reaches here as "a%3D1" and becomes "a=1".
        String urlParam = URLDecoder.decode(encodedParams, "UTF-8");
        try {
            Map<String, String[]> urlParams = ZacUtil.getUrlParamsAsMap(urlParam);
            // Only the first value of the action parameter is used; an absent action causes an
            // exception that the last catch turns into an error line.
            String methodName = ZacUtil.getMethodName(urlParams.get("action")[0]);
            if (methodName == null) {
                return "error=action not present";
            }
            // The target must be a public GridUtil method taking exactly one Map, and it is
            // invoked with a null receiver, so it has to be static.
            Method method = GridUtil.class.getMethod(methodName, new Class[] {Map.class});
            String fds = (String) method.invoke(null, new Object[] {urlParams});
            // Other methods' return text is dropped, leaving just "status=success"; for example
            // getClusterStatus returning "x=1" yields "status=success&x=1".
            if (doesMethodProduceResponse(methodName) || urlParams.get("action")[0].contains("sl2")) {
                responseMsg += "&" + fds;
            }
        } catch (NoSuchMethodException nsmEx) {
            responseMsg = "error=" + nsmEx.getMessage();
        } catch (InvocationTargetException itex) {
            // InvocationTargetException wraps whatever the invoked method threw, so its cause is
            // reported rather than the wrapper.
            responseMsg = "error=" + itex.getCause();
        } catch (Exception e) {
            responseMsg = "error=" + e.getMessage();
        }
        return responseMsg;
    }

    /**
     * Most names match case-insensitively, but abortClusterProvisioning, provisionCluster,
     * provisionNode and addClusterIp must match in exact case.
     */
    private boolean doesMethodProduceResponse(String methodName) {
        return methodName.equalsIgnoreCase("fetchFeatureDetails") || methodName.equalsIgnoreCase("getClusterStatus") || methodName.equals("abortClusterProvisioning") || methodName.equals("provisionCluster") || methodName.equals("provisionNode")
                || methodName.equals("addClusterIp") || methodName.equalsIgnoreCase("disableClusterSpecificSchedules") || methodName.equalsIgnoreCase("componentConfigurationAction") || methodName.equalsIgnoreCase("getPeriodic")
                || methodName.equalsIgnoreCase("getCalendar") || methodName.equalsIgnoreCase("updateSchedule") || methodName.equalsIgnoreCase("dropSegmentCacheForLoginName") || methodName.equalsIgnoreCase("moveDataspaceStatus")
                || methodName.equalsIgnoreCase("moveDataspace") || methodName.equalsIgnoreCase("addDataspace") || methodName.equalsIgnoreCase("gridAuthKeyOps") || methodName.equalsIgnoreCase("getClusterIdVsMaxConn")
                || methodName.equalsIgnoreCase("getClusterDetails") || methodName.equalsIgnoreCase("updateDBConnCount");
    }
}
