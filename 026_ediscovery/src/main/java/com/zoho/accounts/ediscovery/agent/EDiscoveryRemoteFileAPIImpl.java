/*
 * Reads and writes request files through a remote HTTP service instead of local storage. Each URL
 * is the service base, an operation segment (remote-read or remote-write), then request id,
 * service name and zid, with the basePath-prefixed file path URL-encoded into the file_path query
 * parameter. Reads wrap the response in a decrypting stream and writes wrap the upload body in an
 * encrypting one, both keyed by the request id as a long. The common-space methods use a fixed job
 * segment and -1 instead, with no basePath and no encryption; the other file operations throw
 * UnsupportedOperationException.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EDiscoveryRemoteFileAPIImpl extends EDiscoveryFileAPIImpl {

	private static final Logger LOGGER = Logger.getLogger(EDiscoveryRemoteFileAPIImpl.class.getName());

	private String serverURL;
	private String serviceName;
	private String zid;
	
	/**
	 * Leaves requestID, serviceName, zid and serverURL null, so an instance built this way only
	 * fills URLs correctly in the common-space methods, which use none of those fields.
	 */
	public EDiscoveryRemoteFileAPIImpl() {
	
	}
	
	/**
	 * Static and shared by every instance; once set to a valid value it wins over each request's
	 * own server URL.
	 */
	public static String eDiscoveryServerUrl = null;
	
	public EDiscoveryRemoteFileAPIImpl(EDiscoveryRequest request) {
		this.requestID = request.getRequestID();
		this.serviceName = request.getServiceName();
		this.zid = request.getZid();
		this.serverURL = request.getServerURL();
	}

	@Override
	public InputStream getFile(String filePath) throws Exception {
		// Example: base B, request 42, service S and zid 7 give B/remote-read/42/S/7.
		String urlString = getEDiscoveryServiceURL() + "/remote-read/" + requestID + "/" + serviceName + "/" + zid;

		// basePath is joined with no separator added, so basePath a/ and path b.txt give a/b.txt.
		filePath = (EDUtil.isValid(basePath) ? basePath : "") + filePath;

		urlString = urlString + "?file_path=" + URLEncoder.encode(filePath);
		InputStream inputStream = EDUtil.connectAndGetResponse(urlString, null, EDUtil.HTTP_METHOD.GET, 10_000,
				60_000, null);
		// The caller gets plain bytes; the decrypting wrapper is keyed by the request id parsed as
		// a long plus the token from EDiscoveryAgentUtil.
		return FileEncryptAgent.getInstance().getDecryptInputStream(IAMUtil.getLong(requestID), inputStream, true,
				EDiscoveryAgentUtil.getEARToken());
	}

	@Override
	public void addFile(String filePath, byte[] data, boolean overWrite) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception {
		try {
			String urlString = getEDiscoveryServiceURL() + "/remote-write/" + requestID + "/" + serviceName + "/" + zid;
	
			filePath = (EDUtil.isValid(basePath) ? basePath : "") + filePath;
	
			urlString = urlString + "?file_path=" + URLEncoder.encode(filePath);
			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlString).openConnection();
			OutputStream out = EDUtil.getOutputStreamForConnection(httpURLConnection, 10_000, 6_000, EDUtil.HTTP_METHOD.POST, "application/octet-stream");
			
			// Wrapping the connection stream means copyStream below sends encrypted bytes while
			// the caller's input stays plain.
			out = FileEncryptAgent.getInstance().getEncryptOutputStream(IAMUtil.getLong(requestID), out, true, EDiscoveryAgentUtil.getEARToken());
			
			EDUtil.copyStream(inputStream, out);
			// Closed before the response is read so the whole encrypted body has been written when
			// the status is checked.
			out.close();
			httpURLConnection.connect();
			
			EDUtil.getConnectionResponseAndHandleStatusCodeExceptions(httpURLConnection);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while connect and write Agent data to DFS ::: ", e);
			throw e;
		}
	}

	@Override
	public OutputStream addFile(String filePath, boolean overWrite) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isFileExists(String filePath) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> listAllFiles() throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<String> listFiles(String path) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteFolder(String folderPath) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void deleteFiles(List<String> filePaths) throws Exception {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Invalid values are ignored, so this method can set the override but never clear it.
	 */
	public static void setEDiscoveryServiceURL(String eDiscoveryServiceURL) {
		if(EDUtil.isValid(eDiscoveryServiceURL)) {
			eDiscoveryServerUrl = eDiscoveryServiceURL;
		}
	}

	/**
	 * Precedence: static override, then the request's serverURL, then EDUtil's default.
	 */
	public String getEDiscoveryServiceURL() {
		if(EDUtil.isValid(eDiscoveryServerUrl)) {
			return eDiscoveryServerUrl;
		}

		return EDUtil.isValid(serverURL) ? serverURL : EDUtil.getEDiscoveryServerURL();
	}
	
	@Override
	public InputStream getFileFromCommonSpace(String space, String service, String filePath) throws Exception {
		try {
			// filePath is used as given, without basePath, and the response is returned without
			// decryption.
			String urlString = getEDiscoveryServiceURL() + "/remote-read/ZohoEDiscovery-JOBS/" + service + "/-1";

			urlString = urlString + "?file_path=" + URLEncoder.encode(filePath);
			InputStream inputStream = EDUtil.connectAndGetResponse(urlString, null, EDUtil.HTTP_METHOD.GET, 10_000,
					60_000, null);
			return inputStream;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured while read data in filepath::{0} under space name :: {1}", new Object[] {filePath, space});
			LOGGER.log(Level.SEVERE,"Exception trace :: {0}", e);
		}
		return null;
	}
	
	@Override
	public void addFileToCommonSpace(String space, String service, String filePath, InputStream inputStream) throws Exception {
		String urlString = getEDiscoveryServiceURL() + "/remote-write/ZohoEDiscovery-JOBS/" + service + "/-1";
		urlString = urlString + "?file_path=" + URLEncoder.encode(filePath);
		// Uploads the stream as-is with no encryption; the response is not used.
		EDUtil.connectAndGetResponse(urlString, inputStream, EDUtil.HTTP_METHOD.POST, 10_000, 60_000, "application/octet-stream");
		
	}
	@Override
	public OutputStream addFileToIntegrationFolder(String fileName) throws Exception {
		throw new UnsupportedOperationException();
	}
	@Override
	public InputStream getFileFromIntegrationFolder(String fileName) throws Exception {
		throw new UnsupportedOperationException();
	}

}
