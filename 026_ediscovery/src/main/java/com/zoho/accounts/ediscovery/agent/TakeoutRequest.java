/*
 * Holds the parameters of a takeout export, read from the request's extra info, and routes its
 * file output under a per-user folder. Construction parses, in order, the DFS user id, the
 * optional start and end times, the module-to-format map, the export filters and the export sub
 * type. The zuid-to-email map is loaded lazily on first need. Every path write and zip stream goes
 * through addEmailToPath, which turns a zuid or a listed email into the leading folder and rejects
 * anything else. Multi-zip streams use base names of the form attachments/.../zip-file and may
 * carry an entry prefix derived from that name.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TakeoutRequest extends EDiscoveryRequest {
	
private static final Logger LOGGER = Logger.getLogger(TakeoutRequest.class.getName()); 
	
	/**
	 * Stays null until getZuidVsEmail first loads it. hasEmail reads the field directly, so it
	 * reports false before that load.
	 */
	private Map<String, String> zuidVsEmail = null;
	/**
	 * Holds the emails recorded by addToProcessedEmails, which isProcessedZuid looks up.
	 */
	private Set<String> processedEmails = new HashSet<>();
	
	/**
	 * -1 marks an absent bound, and hasStartTime and hasEndTime test for it.
	 */
	private long startDateMillis = -1L;
	private long endDateMillis = -1L;
	
	private Map<String, String> modulesVsExportFormat;
	private Map<String, Object> exportFilters;
	
	public TakeoutRequest(long jobId, JSONObject jobDetails) throws Exception {
		super(jobId, jobDetails);
		init();
	}
	
	public TakeoutRequest(HttpServletRequest request) throws Exception {
		super(request);
		init();
	}
	
	private void init() throws Exception {
		initDFSUserId();
		setStartDate(getExtraInfo("start_time"));
		setEndDate(getExtraInfo("end_time"));
		modulesVsExportFormat = loadDataToMap((String)getExtraInfo("modules_vs_format"));
		initExportFilters((String)getExtraInfo("export_options"));
		initExportType();
	}
	
	@Override
	protected void initDFSUserId() throws EDiscoveryException {
		String dfsUserId = (String) getExtraInfo("dfs_user_id");
		if(!EDUtil.isValid(dfsUserId)) {
			throw new EDiscoveryException("DFS userId missing for Takeout request");
		}
		this.dfsUserId = dfsUserId;
	}
	
	/**
	 * To set request sub type from the export type
	 * @throws EDiscoveryException
	 */
	private void initExportType() throws EDiscoveryException {
		// A LOOKUP or STOP sub type is kept as it is. Any other is replaced by the TAKEOUT sub
		// type named by export_type.
		if(getRequestSubType() != EDUtil.TakeoutType.LOOKUP && getRequestSubType() != EDUtil.TakeoutType.STOP) {
			String exportType = String.valueOf(getExtraInfo("export_type"));
			if(!EDUtil.isValid(exportType)) {
				throw new EDiscoveryException("mandatory params missing");
			}
			EDUtil.RequestSubType rstype = EDUtil.RequestType.TAKEOUT.getSubTypeByName(exportType);
			setRequestSubType(rstype);
		}
	}
	
	private void setStartDate(Object startDateObj) {
		if(startDateObj == null) {
			return;
		}
		// The value must be a String of decimal milliseconds. Any other type fails the cast, and
		// non-numeric text throws NumberFormatException.
		startDateMillis = Long.parseLong((String) startDateObj);
	}
							
	private void setEndDate(Object endDateObj) {
		if(endDateObj == null) {
			return;
		}
		endDateMillis = Long.parseLong((String) endDateObj);
	}
	
	private Map<String, String> loadDataToMap(String dataStr) {
		if(EDUtil.isValid(dataStr)) {
			JSONObject modulesvsExportFormatObj = new JSONObject(dataStr);
			Map<String, String> map = new HashMap<>();
			for(String key : modulesvsExportFormatObj.keySet()) {
				map.put(key, modulesvsExportFormatObj.optString(key));
			}
			return map;
		} else {
			return Collections.emptyMap();
		}
	}
	
	private void initExportFilters(String exportFiltersStr) {
		if(EDUtil.isValid(exportFiltersStr)) {
			// Parsed only for valid input; otherwise exportFilters stays null and hasExportFilters
			// returns false.
			this.exportFilters = new JSONObject(exportFiltersStr).toMap();
		}
	}
	
	public boolean hasModulesToExport() {
		return modulesVsExportFormat != null && !modulesVsExportFormat.isEmpty();
	}
	
	public Map<String, String> getModulesVsFormatToExport() {
		return this.modulesVsExportFormat;
	}
	
	public Set<String> getModulesToExport(){
		// Returns every key of the map, including a "default" entry if one was sent.
		return modulesVsExportFormat.keySet();
	}
	
	public String getExportFormat() {
		// Reads the "default" key, and returns null when it is absent.
		return modulesVsExportFormat.get("default");
	}
	
	public boolean hasExportFilters() {
		return exportFilters != null;
	}
	
	public Map<String, Object> getExportFilters(){
		return exportFilters;
	}
	
	public Map<String, String> getZuidVsEmail() throws Exception {
		// Loads only while the field is null. loadEmails leaves a non-null map whenever it
		// returns, so later calls reuse that map.
		if(zuidVsEmail == null) {
			loadEmails();
		}
		return zuidVsEmail;
	}
	
	public boolean hasEmail() {
		return zuidVsEmail != null && !zuidVsEmail.isEmpty();
	}
	
	public void addToProcessedEmails(String email) {
		processedEmails.add(email);
	}
	
	public boolean isProcessedZuid(String email) {
		return processedEmails.contains(email);
	}
	
	public boolean hasStartTime() {
		return startDateMillis != -1;
	}
	
	public long getStartTime() {
		return startDateMillis;
	}
	
	public boolean hasEndTime() {
		return endDateMillis != -1;
	}
	
	public long getEndTime() {
		return endDateMillis;
	}
	
	public boolean isFullBackup() {
		return EDUtil.TakeoutType.FULL_EXPORT == getRequestSubType();
	}

	/**
	 * The forms without overWrite pass false.
	 */
	public OutputStream getOutputStream(String email, String filePath) throws Exception {
		return getOutputStream(email, filePath, false);
	}

	public OutputStream getOutputStream(String email, String filePath, boolean overWrite) throws Exception {
		filePath = addEmailToPath(email, filePath);
		return getOutputStream(filePath, overWrite);
	}

	public void writeFile(String email, String filePath, byte[] data) throws Exception {
		writeFile(email, filePath, data, false);
	}

	public void writeFile(String email, String filePath, InputStream inputStream) throws Exception {
		writeFile(email, filePath, inputStream, false);
	}

	public void writeFile(String email, String filePath, byte[] data, boolean overWrite) throws Exception {
		filePath = addEmailToPath(email, filePath);
		super.writeFile(filePath, data, overWrite);
	}

	public void writeFile(String email, String filePath, InputStream inputStream, boolean overWrite) throws Exception {
		filePath = addEmailToPath(email, filePath);
		super.writeFile(filePath, inputStream, overWrite);
	}

	@Override
	public MultiZipOutputStream getMultiZipOutputStream(String email) throws Exception {
		return getMultiZipOutputStream(email, 1);
	}
	
	public MultiZipOutputStream getMultiZipOutputStream(String email, String basePath) throws Exception {
		return getMultiZipOutputStream(email, basePath, 1);
	}	

	public MultiZipOutputStream getMultiZipOutputStream(int startIndex, String email) throws Exception {
		// With email "EMAIL" and startIndex 1, the archives are EMAIL/attachments/zip-file_1.zip,
		// then _2.zip, and so on.
		String baseName = "attachments/zip-file";
		baseName = addEmailToPath(email, baseName);
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}

	@Override
	public MultiZipOutputStream getMultiZipOutputStream(int startIndex) throws Exception {
		String baseName = "attachments/zip-file";
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	public MultiZipOutputStream getMultiZipOutputStream(String email, String basePath, int startIndex) throws Exception {
		validateBasePath(basePath);
		// With basePath "docs" and a zuid mapped to EMAIL, the base name becomes
		// EMAIL/attachments/docs/zip-file.
		String baseName = "attachments/" + basePath + "/zip-file";
		baseName = addEmailToPath(email, baseName);
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	@Override
	public MultiZipOutputStream getMultiZipOutputStream(String basePath, int startIndex) throws Exception {
		validateBasePath(basePath);
		String baseName = "attachments/" + basePath + "/zip-file";
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	/**
	 * With the map {101: EMAIL}, "101" gives "EMAIL/path" and "EMAIL" passes because it is a
	 * listed value. Any other input throws EDiscoveryException. The first call may load the map.
	 */
	private String addEmailToPath(String emailOrZuid, String path) throws Exception {
		String email = emailOrZuid;
		Map<String, String> zuidEmailMap = getZuidVsEmail();
		if(zuidEmailMap.containsKey(emailOrZuid)) { //zuid
			email = zuidEmailMap.get(emailOrZuid);
		} else if(!zuidEmailMap.containsValue(emailOrZuid)) { //invalid email
			throw new EDiscoveryException("Email/ZUID not found in requested emails list; email-"+email);
		}
		return email + "/" + path;
	}
	
	@Override
	public long getZipSizeLimit() {
		return EDiscoveryAgentUtil.getLegalZipSizeLimit();
	}

	@Override
	protected MultiZipOutputStream createMultiZipOutputStreamInstance(String baseName, int startIndex) throws Exception {
		// When this agent setting is on, entries inside each archive are prefixed with the
		// request's base path plus the user and sub-folder part of baseName; otherwise the base
		// class builds the stream.
		if(EDiscoveryAgentUtil.addBasePathToLegalMultiZip()) {
			String zipEntryBasePath = computeMultiZipFilePath(baseName);
			return new MultiZipOutputStream(baseName, zipEntryBasePath, getFileStoreAPI(), getZipSizeLimit(), startIndex);
		} else {
			return super.createMultiZipOutputStreamInstance(baseName, startIndex);
		}
	}
	
	private void loadEmails() throws Exception {
		this.zuidVsEmail = loadDataToMap((String)getExtraInfo("zuid_vs_email"));
		if (this.zuidVsEmail == null || this.zuidVsEmail.isEmpty()) {
			// fall back to the user details file: one "zuid,email" pair per line
			Map<String, String> zuidVsEmail = new HashMap<>();

			InputStream in = EDiscoveryFileAPIImpl.getServicePortalUserDetailsFileStream(this);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
				String nextLine = null;
				while ((nextLine = br.readLine()) != null) {
					String[] entry = nextLine.split(",");
					// Each line needs a comma; the first field is the zuid key and the second is
					// the email.
					zuidVsEmail.put(entry[0], entry[1]);
				}
			}
			this.zuidVsEmail = zuidVsEmail;
		}
	}
	
	private String computeMultiZipFilePath(String baseName) {
		// Keeps what lies between attachments/ and zip-file. EMAIL/attachments/docs/zip-file
		// becomes EMAIL/docs/, and EMAIL/attachments/zip-file becomes EMAIL/ because an unmatched
		// group adds nothing.
		String prefix = baseName.replaceFirst("attachments/(.+)?zip-file", "$1");
		return EDiscoveryFileAPIImpl.constructBasePath(this) + prefix;
	}
}
