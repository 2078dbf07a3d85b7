/*
 * Collects the audit context of one request, such as server IP, thread, request ID, acting user,
 * masked token digests, client IP, user agent, page URL, referer, calling service and app service,
 * and turns it into a JSON audit record. One instance lives in the TaskRunnable thread-local store
 * under this class's name. When a task is spawned, childValue gives it a copy of the parent's
 * values, so audit records from worker threads carry the original request's context. Fields are
 * filled lazily: reInit runs _initInternal only while isInited is false, and resetInitState clears
 * that flag so the next reInit captures the values again.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMAuditVO;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.handler.AuditHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskRunnable;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RequestAuditInfo implements TaskRunnable.InheritableThreadLocalValue<RequestAuditInfo> {

    private static final Logger LOGGER = Logger.getLogger(RequestAuditInfo.class.getName());

    /**
     * Calls reInit on the parent before copying, so a parent that was never initialized is filled
     * from the spawning thread's request first. isFinalAuditThread is not copied, so the child
     * starts unmarked.
     */
    @Override
    public RequestAuditInfo childValue(String key, RequestAuditInfo parentValue) {
        parentValue.reInit();
        RequestAuditInfo rai = new RequestAuditInfo();
        rai.timeStamp = parentValue.timeStamp;
        rai.serverIpAddress = parentValue.serverIpAddress;
        rai.threadID = parentValue.threadID;
        rai.threadName = parentValue.threadName;
        rai.requestID = parentValue.requestID;
        rai.currentUserZaid = parentValue.currentUserZaid;
        rai.currentUserZuid = parentValue.currentUserZuid;
        rai.isClientUser = parentValue.isClientUser;
        rai.tokenType = parentValue.tokenType;
        rai.auditDigest = parentValue.auditDigest;
        rai.actualDigest = parentValue.actualDigest;
        rai.remoteIpAddress = parentValue.remoteIpAddress;
        rai.userIpAddress = parentValue.userIpAddress;
        rai.userAgent = parentValue.userAgent;
        rai.pageURL = parentValue.pageURL;
        rai.referer = parentValue.referer;
        rai.remoteRequestID = parentValue.remoteRequestID;
        rai.remoteAppID = parentValue.remoteAppID;
        rai.isClientRequest = parentValue.isClientRequest;
        rai.appService = parentValue.appService;
        rai.ctThreadName = parentValue.ctThreadName;
        rai.ctThreadID = parentValue.ctThreadID;
        rai.isInited = parentValue.isInited;
        return rai;
    }

    private boolean isInited = false;
    /**
     * Set when the object is constructed, not in _initInternal. A re-initialization keeps the
     * original time, and a child inherits the parent's time.
     */
    private long timeStamp = System.currentTimeMillis();

    private String serverIpAddress;
    private long threadID;
    private String threadName;
    private String requestID;

    private String currentUserZaid;
    private String currentUserZuid;
    private boolean isClientUser;
    private IAMUtil.TokenType tokenType;
    private String auditDigest;
    private String actualDigest;
    private String remoteIpAddress;
    private String userIpAddress;
    private String userAgent;
    private String pageURL;
    private String referer;
    private String remoteRequestID;
    private int remoteAppID;
    private boolean isClientRequest;
    private AppService appService;

    /**
     * Name and ID of a worker thread that differs from the capturing thread. They are set by
     * reInitCurrentThreadInfo and appended to ThreadName in toJSON.
     */
    private String ctThreadName;
    private long ctThreadID;
    /**
     * While true, reInitCurrentThreadInfo records nothing. markFinal sets it and
     * clearCurrentThreadInfo clears it.
     */
    private boolean isFinalAuditThread;

    /**
     * Reads the stored instance without creating one. Unlike getOrReInitThreadLocal, it never
     * triggers initialization.
     */
    public static RequestAuditInfo getThreadLocal() {
        return (RequestAuditInfo) TaskRunnable.getThreadLocal(RequestAuditInfo.class.getName());
    }

    /**
     * Creates the thread's instance if it is absent, then fills it from the current request. The
     * fill happens on the first call only, until resetInitState is called.
     */
    public static RequestAuditInfo getOrReInitThreadLocal() {
        RequestAuditInfo rai = getAvailableOrInitEmptyThreadLocal();
        rai.reInit();
        return rai;
    }

    public static void resetThreadLocal() {
        TaskRunnable.removeThreadLocal(RequestAuditInfo.class.getName());
    }

    public static RequestAuditInfo setThreadLocal(RequestAuditInfo info) {
        return (RequestAuditInfo) TaskRunnable.setThreadLocal(RequestAuditInfo.class.getName(), info);
    }

    /**
     * When no instance is stored, the supplier stores a fresh, uninitialized one. Its fields stay
     * null or zero until reInit runs.
     */
    public static RequestAuditInfo getAvailableOrInitEmptyThreadLocal() {
        return (RequestAuditInfo) TaskRunnable.getThreadLocal(RequestAuditInfo.class.getName(),
                () -> getNewRequestAuditInfo());
    }

    private static RequestAuditInfo getNewRequestAuditInfo() {
        RequestAuditInfo info = new RequestAuditInfo();
        return info;
    }

    private void reInit() {
        if (!isInited) {
            _initInternal();
            isInited = true;
        }
    }

    /**
     * Fields are not cleared here. On the next capture, a value that _initInternal does not
     * reassign keeps its earlier content, for example the user IDs when there is no current user,
     * or the request fields when there is no request.
     */
    public void resetInitState() {
        isInited = false;
    }

    /**
     * The order matters. The token digests are read before masking, because masking uses
     * currentUserZuid, which is set just above. The request-derived values are then overridden by
     * the "audit" parameter, and after that by scheduler attributes.
     */
    private void _initInternal() {
        this.serverIpAddress = Util.getIpAddress();
        this.threadID = Thread.currentThread().getId();
        this.threadName = Thread.currentThread().getName();
        this.requestID = LogsRequestThreadlocal.getRequestID();
        this.tokenType = IAMUtil.getCurrentTokenType();
        User ctUser = IAMUtil.getCurrentActualUser();
        if (ctUser != null) {
            this.currentUserZaid = ctUser.getZaid();
            this.currentUserZuid = ctUser.getZuid();
        }
        // Ticket and sign-in tokens supply only an audit digest taken from the Ticket. OAuth
        // tokens and ZAPI keys supply the refresh token from the token data as the audit digest
        // and the access token as the actual digest.
        if (tokenType != null) {
            switch (tokenType) {
                case TICKET:
                case SIGNIN_TOKEN:
                    if (ctUser != null && ctUser instanceof Ticket) {
                        Ticket currentValidatedTicket = (Ticket) ctUser;
                        this.auditDigest = currentValidatedTicket.getAuditDigest();
                    }
                    break;
                case OAUTHTOKEN:
                case ZAPIKEY:
                    OAuthToken oAuthToken = AccountsUtil.getCurrentOAuthToken();
                    if (oAuthToken != null) {
                        this.auditDigest = (String) oAuthToken.getData().get("REFRESH_TOKEN");
                        this.actualDigest = oAuthToken.getAuthToken();
                    }
                    break;
            }
        }
        // Both digests are masked against the user's zuid. A failure is logged at INFO and does
        // not stop the rest of the capture.
        try {
            this.auditDigest = AuditHandler.maskTokenDigest(this.currentUserZuid, auditDigest);
            this.actualDigest = AuditHandler.maskTokenDigest(this.currentUserZuid, actualDigest);
        } catch (Throwable th) {
            LOGGER.log(Level.INFO, "Exception at Hashing", th);
        }
        HttpServletRequest req = URI.getCurrentRequest();
        if (req != null) {
            // Two addresses are kept: IAMUtil's remote address and the client address as resolved
            // by the IAM proxy instance.
            this.remoteIpAddress = IAMUtil.getRemoteIPAddress(req);
            this.userIpAddress = IAMProxy._getIAMInstance().getRemoteIPAddr(req);
            this.userAgent = IAMUtil.getUserAgent(req);
            this.pageURL = req.getRequestURL().toString();
            this.referer = req.getHeader("Referer");
            this.remoteRequestID = req.getParameter("rsreq");
            // An "audit" parameter carries forwarded client details. Each valid value in it
            // replaces the value read from this request. If parsing fails, the error is logged and
            // the request-derived values stay.
            String auditXMLString = ((String) req.getParameter("audit"));
            if (Util.isValid(auditXMLString)) {
                try {
                    IAMAuditVO auditVO = new IAMAuditVO();
                    auditVO.initialize(auditXMLString);
                    if (Util.isValid(auditVO.getUserAgent())) {
                        this.userAgent = auditVO.getUserAgent();
                    }
                    if (Util.isValid(auditVO.getPageURL())) {
                        this.pageURL = auditVO.getPageURL();
                    }
                    if (Util.isValid(auditVO.getReferrer())) {
                        this.referer = auditVO.getReferrer();
                    }
                    if (Util.isValid(auditVO.getAgentServerRequestId())) {
                        this.remoteRequestID = auditVO.getAgentServerRequestId();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception", e);
                }
            }
            // For scheduler tokens, request attributes override the user IP, user agent and audit
            // digest. The actual digest becomes the masked current ticket.
            if(tokenType == IAMUtil.TokenType.SCHEDULER_TOKEN) {
                if(IAMUtil.isValid(req.getAttribute("X_USER_IP"))) {
                    this.userIpAddress = (String) req.getAttribute("X_USER_IP");
                }
                if(IAMUtil.isValid(req.getAttribute("X_USER_UA"))) {
                    this.userAgent = (String) req.getAttribute("X_USER_UA");
                }
                if(IAMUtil.isValid(req.getAttribute("X_USER_UT"))) {
                    this.auditDigest = (String) req.getAttribute("X_USER_UT");
                }
                try {
                    this.actualDigest = AuditHandler.maskTokenDigest(this.currentUserZuid, IAMUtil.getCurrentTicket());
                } catch (Throwable th) {
                    LOGGER.log(Level.INFO, "Exception at Hashing", th);
                }
            }
        }
        // With no current service, remoteAppID keeps its int default of 0.
        Service service = com.adventnet.iam.internal.Util.getCurrentService();
        if (service != null) {
            this.remoteAppID = service.getServiceId();
        }
        this.isClientRequest = ClientPortalUtil.isClientServer();
        this.appService = IAMUtil.getCurrentAppService();
    }

    /**
     * Records only the first differing thread seen after a clear, and only when the record is not
     * marked final. For example, if threadName is "http-1" and this runs in "pool-3", ctThreadName
     * becomes "pool-3" along with that thread's ID. Running on the capturing thread itself records
     * nothing.
     */
    public void reInitCurrentThreadInfo() {
        if (ctThreadName == null && !isFinalAuditThread) {
            Thread ctThread = Thread.currentThread();
            if (!ctThread.getName().equals(this.threadName)) {
                this.ctThreadName = ctThread.getName();
                this.ctThreadID = ctThread.getId();
            }
        }
    }

    public void markFinal() {
        this.isFinalAuditThread = true;
    }

    /**
     * Resets ctThreadID to -1 and unmarks final, so the next reInitCurrentThreadInfo can record a
     * thread again.
     */
    public void clearCurrentThreadInfo() {
        ctThreadName = null;
        ctThreadID = -1;
        isFinalAuditThread = false;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("TimeStamp", timeStamp);
        json.put("ServerIp", serverIpAddress);
        json.put("ThreadID", threadID);
        String thrdName = threadName;
        // With a worker thread recorded, ThreadName joins the names with "_####_". For example,
        // "http-1", "pool-3" and ID 42 give "http-1_####_pool-3_####_42".
        if (Util.isValid(ctThreadName)) {
            thrdName = threadName + "_####_" + ctThreadName + "_####_" + ctThreadID;
        }
        json.put("ThreadName", thrdName);
        json.put("RequestID", requestID);
        json.put("Zaid", currentUserZaid);
        json.put("Zuid", currentUserZuid);
        json.put("TokenType", tokenType);
        json.put("TokenDigest", auditDigest);
        json.put("ActualTokenDigest", actualDigest);
        json.put("RemoteIpAddress", remoteIpAddress);
        json.put("IpAddress", userIpAddress);
        json.put("UserAgent", userAgent);
        json.put("PageURL", pageURL);
        json.put("Referer", referer);
        json.put("RemoteRequestID", remoteRequestID);
        // AppId is omitted only when remoteAppID is -1.
        if (remoteAppID != -1) {
            json.put("AppId", remoteAppID);
        }
        json.put("IsClientRequest", isClientRequest);
        
        if (appService != null) {
            json.put("AppServiceID", appService.getZid());
            json.put("SorgType", appService.getOrgType());
            // The parent service fields are written only when the app service has a parent,
            // meaning its parent zaaid is not -1. The parent ID is written as a string.
            if (appService.getParentZaaid() != -1l) {
            	json.put("ParentAppServiceID", String.valueOf(appService.getParentZaaid()));
                json.put("ParentSorgType", appService.getParentOrgType()); 
            }
        }
        return json;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getServerIP() {
        return serverIpAddress;
    }

    public long getThreadID() {
        return threadID;
    }

    public String getRemoteIPAddress() {
        return remoteIpAddress;
    }

    public String getRemoteRequestID() {
        return remoteRequestID;
    }

    public int getAppID() {
        return remoteAppID;
    }
}
