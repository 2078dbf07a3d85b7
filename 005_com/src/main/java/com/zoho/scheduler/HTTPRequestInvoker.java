/*
 * Talks to the scheduler service over HTTP in two ways. The static methods send an admin request
 * to AdminServlet at the configured domain, naming the operation in an "opr" request header and
 * its arguments in other headers, and read results and error text from response headers. An
 * instance marshals one method call, posts it to ScheduleServlet either through that domain or
 * directly to its queue's host and port, and unmarshals the response for that method.
 * setLVSandScheme sets the domain, scheme and connect timeout that both ways use.
 */
package com.zoho.scheduler;

import com.adventnet.sas.util.IOUtil;
import com.zoho.conf.Configuration;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HTTPRequestInvoker
{

    /**
     * Method whose call is marshalled into the request body and whose unmarshalling the response
     * goes through.
     */
    private Method method;
    private Object[] args;
    private Long queueID;
    /**
     * When true, requests go through the domain with header "s" set to "y"; otherwise they go
     * straight to the queue's cached host and port over plain http.
     */
    private boolean useDomainName = false;
    /**
     * Connect timeout in milliseconds; it stays 6000 unless setLVSandScheme reads another value
     * from grid configuration.
     */
    private static int connect_timeout = 6000;

    /**
     * Domain used for admin requests and for domain-routed calls; it is null until setLVSandScheme
     * runs.
     */
    private static String lvs = null;
    private static final Logger LOGGER = Logger.getLogger(HTTPRequestInvoker.class.getName());
    /**
     * Cache of "host:port" per queue ID, filled on first use and cleared for a queue when a call
     * to it fails.
     */
    private static Map<Long, String> queueIPMap =  new ConcurrentHashMap<Long, String>();
    private static final String DOMAIN_NAME_HEADER = "s";
    private static final String QUEUEIDHEADER = "q";
    private static final String HTTPS = "https://";
    private static final String HTTP  = "http://";
    /**
     * HTTPS by default; setLVSandScheme can only switch it to HTTP, never back.
     */
    private static String scheme = HTTPS;

    /**
     * Has to run before any request, because every URL is built from lvs and scheme. If reading
     * the timeout fails, the failure is logged and the current value stays.
     */
    static void setLVSandScheme(String domainName, boolean setHTTPScheme)
    {
        lvs = domainName;
        if (setHTTPScheme || Configuration.getBoolean("com.zoho.scheduler.HTTPRequestInvoker.use.http", "false"))
        {
            scheme = HTTP;
        }
        try
        {
            connect_timeout = com.adventnet.sas.provisioning.Configuration.getInt("sg-lvs-connect-timeout");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "Exception while getting connect timeout from grid configuration. Default 6 sec is used as connect timeout", e);
        }
    }

    public static String getLVS() { return lvs; }

    /**
     * Returns the cached host and port, fetching them from the server and caching them on a miss.
     */
    private static String getIPForQueue(Long queueID) throws Exception
    {
        String ip = queueIPMap.get(queueID);
        if(ip == null)
        {
            String hostPort = getIPPortForQueue(queueID);
            queueIPMap.put(queueID, hostPort);
        }
        return queueIPMap.get(queueID);
    }

    private static String getIPPortForQueue(Long queueID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("queue", queueID.toString());
        connection.setRequestProperty("opr" ,"get-ip-port-of-queue");
        InputStream in = connection.getInputStream();
        String ip = connection.getHeaderField("ip");
        String port = connection.getHeaderField("port");
        String excp = connection.getHeaderField("excp");
        in.close();

        // The server's error text is raised only when ip or port is missing and the server
        // supplied such text.
        if(ip == null || port == null)
        {
            if(excp != null)
            {
                throw new Exception(excp);
            }
        }
        if(ip.contains(":"))
        {
            String ipPort = "["+ip+"]"+":"+port;
            return ipPort;
        }
        else
        {
            String ipPort = ip+":"+port;
            return ipPort;
        }
    }


    /**
     * Resolves a queue name within a service to its numeric ID; a missing "queue-id" header means
     * the queue is not registered.
     */
    public static Long getQueueID(String queueName,String serviceID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("queue" , queueName);
        connection.setRequestProperty("service-id" , serviceID);
        connection.setRequestProperty("opr" , "get-queueid-of-queue");
        InputStream in = connection.getInputStream();
        String queueID = connection.getHeaderField("queue-id");
        in.close();
        if (queueID == null)
        {
            throw new Exception("Queue-"+queueName+" is not registered in this service ");
        }
        return new Long(queueID);
    }

    public static String getQueueName(String queueID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("queueid" , queueID);
        connection.setRequestProperty("opr" , "get-queue-for-queueid");
        InputStream in = connection.getInputStream();
        String queueName = connection.getHeaderField("queue");
        in.close();
        if (queueName == null)
        {
            throw new Exception("QueueName is null for QueueID:"+queueID);
        }
        return queueName;
    }

    /**
     * Sends the marshalled queue definition in the "queue" header and returns the parsed "status"
     * header, so a missing status with no error text gives false.
     */
    public static boolean createQueue(Queue queue,String categoryID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("opr", "add-queue");
        String str = Marshaller.create(queue).toString();
        connection.setRequestProperty("categoryid", categoryID);
        connection.setRequestProperty("queue",str);
        InputStream in = connection.getInputStream();
        String excp = connection.getHeaderField("excp");
        String status = connection.getHeaderField("status");
        in.close();
        if(status == null && excp != null)
        {
            throw new Exception("Queue "+queue.getQueueName()+" is not created, "+excp);
        }
        return Boolean.parseBoolean(status);
    }

    /**
     * Looks up the socket address that Client connects to for a category; the host name is
     * resolved here through InetAddress.
     */
    public static InetSocketAddress getIPPortForCategory(Long category) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("category" , category+"");
        connection.setRequestProperty("opr" ,"get-ip-port-of-category");
        InputStream in = connection.getInputStream();
        String ip = connection.getHeaderField("ip");
        String port = connection.getHeaderField("port");
        String excp = connection.getHeaderField("excp");
        in.close();

        if(ip == null || port == null)
        {
            if(excp != null)
            {
                throw new Exception(excp);
            }
        }
        int portNumber = Integer.parseInt(port);
        return new InetSocketAddress(InetAddress.getByName(ip), portNumber);
    }



    /**
     * Whenever the expected header is absent, the "excp" header text becomes the exception
     * message, and that text may itself be null.
     */
    public static String getServiceID(String serviceName) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("servicename" , serviceName);
        connection.setRequestProperty("opr" , "get-service-id");
        InputStream in = connection.getInputStream();
        String serviceID = connection.getHeaderField("service-id");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (serviceID == null)
        {
            throw new Exception(excp);
        }
        return serviceID;
    }


    /**
     * Registers a service and returns the new ID that the server sends back.
     */
    static String addService(String serviceName) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("servicename" , serviceName);
        connection.setRequestProperty("opr" , "add-service");
        InputStream in = connection.getInputStream();
        String serviceID = connection.getHeaderField("service-id");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (serviceID == null)
        {
            throw new Exception(excp);
        }
        return serviceID;

    }

    /**
     * The literal string "null" in the category-id header counts the same as a missing header.
     */
    static String addCategory(String categoryName, String serviceID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("serviceid", serviceID);
        connection.setRequestProperty("category-name", categoryName);
        connection.setRequestProperty("opr" , "add-category");
        InputStream in = connection.getInputStream();
        String categoryID = connection.getHeaderField("category-id");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (categoryID == null || categoryID.equals("null"))
        {
            throw new Exception(excp);
        }
        return categoryID;
    }

    /**
     * Success is shown only by the absence of an "excp" header, and nothing is returned. The
     * argument headers here use underscores, unlike most other operations.
     */
    public static void deleteCategory(String categoryID, String serviceID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("service_id", serviceID);
        connection.setRequestProperty("category_id", categoryID);
        connection.setRequestProperty("opr", "delete-category");
        InputStream in = connection.getInputStream();
        String excp = connection.getHeaderField("excp");
        in.close();
        if (excp != null)
        {
            throw new Exception(excp);
        }
    }

    /**
     * Returns the status header as a Boolean; a missing or literal "null" status raises the
     * server's error text instead.
     */
    public static Boolean updateCategory(String serviceID , String categoryID ,String categoryName) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("category-name", categoryName);
        connection.setRequestProperty("category-id", categoryID);
        connection.setRequestProperty("service-id", serviceID);
        connection.setRequestProperty("opr" , "update-category");
        InputStream in = connection.getInputStream();
        String status = connection.getHeaderField("status");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (status == null || status.equals("null"))
        {
            throw new Exception(excp);
        }
        return Boolean.valueOf(status);
    }

    /**
     * Returns the category list exactly as the text of the "category-list" header.
     */
    public static String getCategoryList(String serviceID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("service-id", serviceID);
        connection.setRequestProperty("opr" , "get-category-list");
        InputStream in = connection.getInputStream();
        String categoryID = connection.getHeaderField("category-list");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (categoryID == null)
        {
            throw new Exception(excp);
        }
        return categoryID;
    }


    /**
     * As with deleteCategory, success means no "excp" header came back.
     */
    public static void updateServiceName(String serviceID , String serviceName) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("service-id", serviceID);
        connection.setRequestProperty("service-name", serviceName);
        connection.setRequestProperty("opr", "update-serviceName");
        InputStream in = connection.getInputStream();
        String excp = connection.getHeaderField("excp");
        in.close();
        if (excp != null)
        {
            throw new Exception(excp);
        }
    }

    /**
     * Looks up a category ID by its name within a service.
     */
    public static String getCategoryID(String categoryName , String serviceID) throws Exception
    {
        HttpURLConnection connection = getConnection();
        connection.setRequestProperty("categoryname" , categoryName);
        connection.setRequestProperty("service-id" ,serviceID);
        connection.setRequestProperty("opr" , "get-categoryid-for-service");
        InputStream in = connection.getInputStream();
        String categoryID = connection.getHeaderField("category-id");
        String excp = connection.getHeaderField("excp");
        in.close();
        if (categoryID == null)
        {
            throw new Exception(excp);
        }
        return categoryID;
    }

    private static void removeIPForQueue(Long queueID)
    {
        queueIPMap.remove(queueID);
    }

    /**
     * Shared setup for every request: it bypasses any proxy and applies connect_timeout and a 30
     * second read timeout, and it enables both input and output.
     */
    private static HttpURLConnection getConnection(URL url) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        con.setConnectTimeout(connect_timeout);
        con.setReadTimeout(30000);
        con.setDoInput(true);
        con.setDoOutput(true);
        return con;
    }

    public HTTPRequestInvoker(Method meth,Object[] args,Long queueID,boolean useDomainName)
    {
        this.method  = meth;
        this.args = args;
        this.queueID = queueID;
        this.useDomainName = useDomainName;
    }

    /**
     * Defaults to direct routing to the queue's host and port.
     */
    public HTTPRequestInvoker(Method meth,Object[] args,Long queueID)
    {
        this(meth,args,queueID,false);
    }

    private HttpURLConnection getConnection(String servletName) throws Exception
    {
        String urlString = useDomainName ? scheme + lvs + "/" + servletName : "http://" + getIPForQueue(queueID) + "/" + servletName;
        URL url = new URL(urlString);
        HttpURLConnection con =  getConnection(url);
        if (useDomainName)
        {
            con.setRequestProperty(DOMAIN_NAME_HEADER, "y");
        }
        return con;
    }

    /**
     * Posts the request body and returns the raw response. An "excp" response header becomes an
     * exception: a plain Exception when a "code" header is also present, otherwise an
     * IllegalArgumentException, and invoke() handles the two kinds differently. Both streams are
     * closed in finally.
     */
    private byte[] invoke(byte[] requestBytes) throws Exception
    {
        HttpURLConnection con  = getConnection("ScheduleServlet");
        InputStream in = null;
        OutputStream out = null;
        try
        {
            con.setRequestProperty(QUEUEIDHEADER, queueID + "");
            // Fixed-length streaming sends the body unbuffered, with its length known in advance.
            con.setFixedLengthStreamingMode(requestBytes.length);
            out = con.getOutputStream();
            out.write(requestBytes);
            out.flush();
            in = con.getInputStream();
            String exception = con.getHeaderField("excp");
            String err_code = con.getHeaderField("code");
            if(exception != null)
            {
                if(err_code != null)
                {
                    throw new Exception(exception);
                }
                else
                {
                    throw new IllegalArgumentException(exception);
                }
            }
            byte[] responseBytes = IOUtil.getAsBytes(in);
            return responseBytes;
        }
        finally
        {
            if(in != null)
            {
                in.close();
            }
            if(out != null)
            {
                out.close();
            }
        }
    }

    /**
     * The full call path: marshal the method and arguments to UTF-8, send them, then decode the
     * response as UTF-8 and unmarshal it for the method.
     */
    public Object invoke() throws Exception
    {
        String reqStr = Marshaller.create(method, args);
        byte[] reqBytes = reqStr.getBytes("utf8");
        byte[] resBytes = null;
        try
        {
            resBytes = invoke(reqBytes);
        }
        catch(IllegalArgumentException excp)
        {
            // An IllegalArgumentException is passed on unchanged, and the cached address is kept.
            throw excp;
        }
        catch(Exception excp)
        {
            LOGGER.log(Level.INFO, "", excp);
            // Any other failure drops the queue's cached address, so the next call looks it up
            // again.
            removeIPForQueue(queueID);
            throw excp;
        }
        String resStr = new String(resBytes, "utf8");
        Object response = UnMarshaller.unmarshal(method,resStr);
        return response;
    }

    /**
     * Admin connection built from scheme and lvs, so setLVSandScheme must already have run.
     */
    public static HttpURLConnection getConnection() throws Exception
    {
        URL  url = new URL(scheme + lvs +"/AdminServlet");
        HttpURLConnection connection = getConnection(url);
        return connection;
    }
}
