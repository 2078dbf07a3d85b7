/*
 * Abstract hook for platform-specific operations such as file storage, WMS, encryption, messaging,
 * mail, caching and jobs. One implementation is chosen at runtime: its class name comes from the
 * system property accounts.setup.class and defaults to
 * com.zoho.accounts.oncloud.OnCloudAccountsSetup. Callers reach it through getInstance();
 * AccountsService.onMessage calls createTemplateTables, and AuditTemplateTableInterface calls
 * auditTemplateTableInstanceID.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.query.SelectQuery;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.SendMail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AccountsSetup {

	private static final Logger LOGGER = Logger.getLogger(AccountsSetup.class.getName());
	private static AccountsSetup instance = null;
	/**
	 * Creates the implementation on first use through reflection, so the class needs an accessible
	 * no-argument constructor. If loading fails, the error is logged and null is returned;
	 * instance stays null, so the next call tries again.
	 */
	public static AccountsSetup getInstance() {
		if (instance == null)
		{
			synchronized (AccountsSetup.class)
			{
				try
				{
					// A class that does not extend AccountsSetup fails the cast with
					// ClassCastException, which is caught and logged like any other loading error.
					instance = (AccountsSetup) Class.forName(System.getProperty("accounts.setup.class", "com.zoho.accounts.oncloud.OnCloudAccountsSetup")).newInstance();
				}
				catch (Exception e)
				{
					LOGGER.log(Level.SEVERE, null, e);
				}
			}
		}
		return instance;
	}

	public abstract InputStream getDFile(String path) throws Exception;
	public abstract byte[] getDFileBytes(String path) throws Exception;
	public abstract boolean addDFile(String path, InputStream is);
	public abstract boolean addDFile(String path, byte[] fileBytes);
	public abstract void deleteDFile(ArrayList<String> fList);
	public abstract void addPublicContent(String folderName,String fileName,String contentType,byte[] content);
	public abstract void logoutWMS(String routeName, String token);
	public abstract String getWMSJSUrl(HttpServletRequest request);
	public abstract void setUserImage(final String uuid,  final String imgURI);
	public abstract void incrementAuditStats(String feature);
	public abstract void notifyLanguageChange(String zuid, String language);
	public abstract boolean isDFileExist(String path);
	public abstract boolean deleteDFile(String path);
	public abstract boolean deleteDFilePermanently(String path);
	public abstract boolean deleteDFolderPermanently(String path);
	public abstract String getServerHome();
	public abstract String appResourcesSetProperty(String property);

	public abstract Hashtable createAnnonUser(String clientId);

	public abstract void sendCustomMessage(String msgType, String message); 
	public abstract void setRedisPrimaryCacheStorage();
	public abstract void setindexHint(SelectQuery selQ);
	public abstract void createTemplateTables() ;
	public abstract void initializeEAR();

	public abstract String encrypt(String osAlgo, String message, boolean isSecurity) throws Exception;
	public abstract String decrypt(String osAlgo, String message, boolean isSecurity) throws Exception;
	public abstract String auditTemplateTableInstanceID() throws Exception;
	public abstract void sendMessage(AccountsInternalConst.KafkaTopicType topic, String resourceID, String message ) throws Exception;
	public abstract void setIntrumentationRequest();
	public abstract void sendMail(final SendMail sendMail);
	public abstract void clearCache();

	public abstract boolean isAccountsReadyToServe();
	
	public abstract void storeAPIInvoker(HttpServletRequest request, IAMResponse response, String url);

	public abstract void pushToLogsApi(final String tableName, final Map<String, Object> _recordValues) throws Exception;

	public abstract DataHandler getDataHandlerInstance();

	public abstract void pushFeatureTrackerData(final HttpServletRequest request, final long processTime, long currentTime);
	public abstract void addOneTimeJob(String jobHandlerName, Class clazz, long time, String AAASACODE) throws Exception;

}
