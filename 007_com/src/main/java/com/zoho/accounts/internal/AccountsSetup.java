/*
 * Defines the abstract deployment hook behind Accounts: file storage, messaging, mail, encryption,
 * caching and job scheduling are left to a subclass. getInstance creates the one instance by
 * reflection from the accounts.setup.class system property, and callers such as AccountsService
 * reach every hook through it. Three instance methods have bodies here: syncHyperMem and
 * pushFeatureTrackerData do nothing, and createCacheFailOverConsumer connects the cache audit
 * stream to the service's message pool.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.notification.IAMStreamUtil;
import com.zoho.accounts.notification.impl.CacheAuditConsumer;
import com.zoho.resource.Representation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountsSetup {

    private static final java.util.logging.Logger LOGGER = Logger.getLogger(AccountsSetup.class.getName());
    /**
     * Set on the first successful getInstance call and reused afterwards.
     */
    private static AccountsSetup instance = null;

    /**
     * Returns null when the class cannot be loaded, instantiated or cast; instance then stays
     * null, so the next call tries again.
     */
    public static AccountsSetup getInstance() {
        if (instance == null) {
            synchronized (AccountsSetup.class) {
                try {
                    // The named class needs a public no-argument constructor and must extend
                    // AccountsSetup; without the property, the OnCloudAccountsSetup class named
                    // here is used.
                    instance = (AccountsSetup) Class.forName(System.getProperty("accounts.setup.class", "com.zoho.accounts.oncloud.OnCloudAccountsSetup")).newInstance();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
        }
        return instance;
    }

    /*
    *DFile Related Methods
    */
    public abstract InputStream getDFile(String fileName) throws Exception;
    public abstract byte[] getDFileBytes(String fileName) throws Exception ;
    public abstract boolean addDFile(String filename, InputStream is);
    public abstract boolean addDFile(String filename, byte[] bytes);
    public abstract void deleteDFile(ArrayList<String> fileList);
    public abstract void addPublicContent(String fileName, String dataFolderName, String contentType, byte[] convertedBytes);
    public abstract boolean isDFileExist(String filename);
    public abstract boolean deleteDFile(String filename);
    public abstract boolean deleteDFilePermanently(String filename);
    public abstract boolean deleteDFolderPermanently(String folderName);
    /*
    * DFile Related Methods End
    */

    public abstract void logoutWMS(String domain, String userId);

    public abstract String getWMSJSUrl(HttpServletRequest request);

    public abstract String getWMSJSIntegrity(boolean isPrimary);

    public abstract void setUserImage(String domain, String userId);

    public abstract String getServerHome();

    public abstract String appResourcesSetProperty(String propertyName);

    public abstract Hashtable createAnnonUser(String orgName);

    public abstract Hashtable<String, Hashtable<String, String>> createAccessTokenForAnnonUsers(Hashtable<String, String> annonUser);

    public abstract ContentSecurityPolicyHeader getContentSecurityPolicyHeaderInstance();

    public abstract Hashtable getWmsDomainForMobile();

    public abstract void sendCustomMessage(String actionName, String data);

    public abstract void setRedisPrimaryCacheStorage();
    public abstract void setindexHint(SelectQuery selectQuery);


    public abstract void initializeEAR();

    public abstract void createTemplateTables();

    public abstract String encrypt(String plainText, String key, boolean correctSecurityKey) throws Exception;

    public abstract String decrypt(String cipherText, String key, boolean correctSecurityKey) throws Exception;

    public abstract String auditTemplateTableInstanceID() throws Exception;

    public abstract void sendPNSPush(String subject, String platform, List<String> messages, String senderDName, String senderZuid, String receiverZuid);

    public abstract void sendMessage(AccountsInternalConst.KafkaTopicType topicType, String topic, String event, Map<AccountsInternalConst.KafkaKeys, String> headers) throws Exception;

    /**
     * Empty by default, so on a subclass that does not override it the call has no effect.
     */
    public void syncHyperMem(Map<String, Set<String>> map) {
    }

    public abstract void setIntrumentationRequest();

    public abstract void sendMail(SendMail mail);

    public abstract void clearCache();

    public abstract void incrementAuditStats(String name);

    public abstract void notifyLanguageChange(String zuid, String orgid);

    public abstract boolean isAccountsReadyToServe();
    
    public abstract void storeAPIInvoker(HttpServletRequest request, IAMResponse iamres, String apiName);
    
    public abstract void pushToLogsApi(String logName, Map<String, Object> recordMap) throws Exception;

    public abstract DataHandler getDataHandlerInstance();
	
    public abstract void addOneTimeJob(String oneTimeJobName, Class className, long executionTime, String jobID) throws Exception;
    
    /**
     * Called once from AccountsService.onMessage after the Redis handler is created: reads the
     * cache audit stream on the service's message pool (the cache cluster "messagepool") and
     * starts its consumer; without such a cluster, the stream is not read.
     */
    public void createCacheFailOverConsumer() {
        try {
            AppResourceProto.CacheCluster msgpool = IAMProxy._getIAMInstance().getServiceAPI().getCacheCluster("messagepool", IAMProxy.getServiceName()); //No I18N
            if (msgpool == null || msgpool.getClusterNodeCount() == 0) {
                LOGGER.log(Level.WARNING, "No message pool for {0}, the cache audit stream is not read", IAMProxy.getServiceName()); //No I18N
                return;
            }
            // nCopies builds one stream-name entry per node, so a three-node pool gives a list
            // holding STREAMNAME three times; the pool's description is passed as a JSON string.
            IAMStreamUtil.addCluster(Collections.nCopies(msgpool.getClusterNodeCount(), CacheAuditConsumer.STREAMNAME), Representation.toJSONString(msgpool), false, false);
            // Consuming starts only after the cluster is added, and a failure in either step is
            // logged while startup goes on.
            CacheAuditConsumer.startConsumingAudit();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "The cache audit stream consumer did not start", e); //No I18N
        }
	}

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void pushFeatureTrackerData(HttpServletRequest request, long zaid, long zuid) {
    }

    public abstract void addClientOneTimeJob(String oneTimeJobName, Class className, long executionTime, String jobID) throws Exception;
}
