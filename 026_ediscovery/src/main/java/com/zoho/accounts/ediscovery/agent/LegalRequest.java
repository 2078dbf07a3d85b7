/*
 * Extends EDiscoveryRequest with a date range, string export options and a zuid-to-email user
 * list, and places per-user output under a folder named by that user's email. Construction runs
 * init, which reads start_time and end_time as epoch-millisecond strings, parses export_options
 * JSON into a map and turns an EXPORT subtype into SAR_EXPORT when is_sar_export is true. The user
 * list is loaded lazily from the service-portal user details stream on first use and then cached;
 * addEmailToPath resolves a zuid or email against it before a per-user write or multi-zip name is
 * built. Multi-zip names have the form [email/]attachments/[basePath/]zip-file.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.EDiscoveryRequestHandler;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LegalRequest extends EDiscoveryRequest {
	private static final long serialVersionUID = 100l;
	
	private static final Logger LOGGER = Logger.getLogger(LegalRequest.class.getName());
	
	public static final String SKIP_USER_AGENT_COLUMN = "skip_user_agent_column";
	public static final String HEADER_WITH_SUBJECT_REDACTED = "header_with_subject_redacted";
	
	/**
	 * Null until the first getZuidVsEmail call loads it; afterwards reused for every lookup on
	 * this request.
	 */
	protected Map<String, String> zuidVsEmail = null;
	/**
	 * Only changed through addToProcessedEmails; nothing in this class fills it.
	 */
	protected Set<String> processedEmails = new HashSet<>();
	/**
	 * Stays null when export_options is missing or rejected by EDUtil.isValid, and getExportOption
	 * then answers null for every key.
	 */
	private Map<String, String> exportOptions = null;

	/**
	 * Stays 0 when start_time is absent, so callers tell absence by hasStartTime, which checks
	 * startDate rather than this value.
	 */
	private long startDateMillis;
	private long endDateMillis;
	private LocalDate startDate;
	private LocalDate endDate;
	
	public LegalRequest(long jobId, JSONObject jobDetails) throws Exception {
		super(jobId, jobDetails);
		init();
	}
	
	public LegalRequest(HttpServletRequest request) throws Exception {
		super(request);
		init();
	}
	
	/**
	 * Dates are set first, then options, then the subtype, which throws if is_sar_export is
	 * missing on an EXPORT request.
	 */
	private void init() throws Exception{
		setStartDate(getExtraInfo("start_time"));
		setEndDate(getExtraInfo("end_time"));
		initExportOptions((String) this.getExtraInfo("export_options"));
		initRequestSubType();
	}

	/**
	 * optString stores each value as text, so {"a":true} maps a to "true".
	 */
	private void initExportOptions(String exportOptionsStr) {
		if(EDUtil.isValid(exportOptionsStr)) {
			this.exportOptions = new HashMap<>();
			JSONObject exportOptionsObj = new JSONObject(exportOptionsStr);
			for (String key : exportOptionsObj.keySet()) {
				this.exportOptions.put(key, exportOptionsObj.optString(key));
			}
		}
	}

	/**
	 * Only EXPORT is examined. Boolean.parseBoolean is true only for "true" in any letter case, so
	 * any other valid value leaves the subtype EXPORT.
	 */
	protected void initRequestSubType() throws EDiscoveryException {
		if(this.getRequestSubType() == EDUtil.LegalType.EXPORT) {
			String sarParam = String.valueOf(getExtraInfo("is_sar_export"));
			if(!EDUtil.isValid(sarParam)) {
				throw new EDiscoveryException("mandatory params missing");
			}
			boolean isSARRequest = Boolean.parseBoolean(sarParam);
			if(isSARRequest) {
				this.setRequestSubType(EDUtil.LegalType.SAR_EXPORT);
			}
		}
	}
	
	/**
	 * The value must be a String of epoch milliseconds: another type throws ClassCastException and
	 * non-digits throw NumberFormatException. The date uses the JVM's default zone, so 86400000
	 * becomes 1970-01-02 in UTC but 1970-01-01 in a zone behind UTC.
	 */
	protected void setStartDate(Object startDateObj) {
		if(startDateObj == null) return;
		startDateMillis = Long.parseLong((String)startDateObj);
		startDate = Instant.ofEpochMilli(startDateMillis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
	
	protected void setEndDate(Object endDateObj) {
		if(endDateObj == null) return;
		endDateMillis =  Long.parseLong((String)endDateObj);
		endDate = Instant.ofEpochMilli(endDateMillis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
	
	public boolean hasStartTime() {
		return hasStartDate();
	}
	
	public long getStartTime() {
		return startDateMillis;
	}
	
	public boolean hasEndTime() {
		return hasEndDate();
	}
	
	public long getEndTime() {
		return endDateMillis;
	}
	
	/**
	 * Loads on first call only; a load that throws leaves the cache null so the next call tries
	 * again.
	 */
	private Map<String, String> getZuidVsEmail() throws Exception{
		if(zuidVsEmail != null) {
			return zuidVsEmail;
		}
		loadEmails();
		return this.zuidVsEmail;
	}

	public Iterator<String> getEmailsIterator() throws Exception{
		return getEmails().iterator();
	}
	
	/**
	 * Returns the map's values view, so an email shared by two zuids appears twice.
	 */
	public Collection<String> getEmails() throws Exception{
		Map<String, String> zuidToEmailMap = getZuidVsEmail();
		return zuidToEmailMap.values();
	}
	
	public Iterator<String> getZuidsIterator() throws Exception{
		return getZuids().iterator();
	}

	public Collection<String> getZuids() throws Exception{
		Map<String, String> zuidToEmailMap = getZuidVsEmail();
		return zuidToEmailMap.keySet();
	}
	
	/**
	 * Each line is split on commas and the first two fields are kept as zuid and email; a line
	 * without a comma throws ArrayIndexOutOfBoundsException, and a repeated zuid keeps its last
	 * email. The map is assigned only after the whole stream is read, so a partial load is never
	 * cached. Example: line u1,e1 maps u1 to e1.
	 */
	protected void loadEmails() throws Exception{
		Map<String, String> zuidVsEmail = new HashMap<>();
		try(InputStream in = EDiscoveryFileAPIImpl.getServicePortalUserDetailsFileStream(this); BufferedReader br = new BufferedReader(new InputStreamReader(in))){
			String nextLine = null;
			while((nextLine = br.readLine()) != null) {
				String entry[] = nextLine.split(",");
				zuidVsEmail.put(entry[0], entry[1]);
			}
		}
		this.zuidVsEmail = zuidVsEmail;
	}
	
	public void addToProcessedEmails(String email) {
		processedEmails.add(email);
	}
	
	public boolean isProcessedEmail(String email) {
		return processedEmails.contains(email);
	}
	
	public boolean hasStartDate() {
		return startDate != null;
	}
	public LocalDate getStartDate() {
		return startDate;
	}
	public boolean hasEndDate() {
		return endDate != null;
	}
	public LocalDate getEndDate() {
		return endDate;
	}
	
	public String getExportOption(String key) {
		return this.exportOptions == null ? null : this.exportOptions.get(key);
	}
	
	public OutputStream getOutputStream(String email, String filePath) throws Exception{
		return getOutputStream(email, filePath, false);
	}

	/**
	 * email may be a zuid or an email; both resolve to the email folder before the inherited
	 * getOutputStream is called.
	 */
	public OutputStream getOutputStream(String email, String filePath, boolean overWrite) throws Exception{
		filePath = addEmailToPath(email, filePath);
		return getOutputStream(filePath, overWrite);
	}
	
	public void writeFile(String email,String filePath,byte[] data) throws Exception{
		writeFile(email, filePath, data, false);
	}

	public void writeFile(String email, String filePath, InputStream inputStream) throws Exception {
		writeFile(email, filePath, inputStream, false);
	}

	/**
	 * The path is prefixed with the resolved email, so writing f.txt for zuid u1 mapped to e1 goes
	 * to e1/f.txt.
	 */
	public void writeFile(String email,String filePath,byte[] data, boolean overWrite) throws Exception{
		filePath = addEmailToPath(email, filePath);
		super.writeFile(filePath, data, overWrite);
	}
	
	public void writeFile(String email,String filePath,InputStream inputStream, boolean overWrite) throws Exception{
		filePath = addEmailToPath(email, filePath);
		super.writeFile(filePath, inputStream, overWrite);
	}

	@Override
	public MultiZipOutputStream getMultiZipOutputStream(String email) throws Exception{
		return getMultiZipOutputStream(email, 1);
	}

	public MultiZipOutputStream getMultiZipOutputStream(String email, String basePath) throws Exception{
		return getMultiZipOutputStream(email, basePath, 1);
	}

	/**
	 * Example: email e1 gives the base name e1/attachments/zip-file.
	 */
	public MultiZipOutputStream getMultiZipOutputStream(int startIndex, String email) throws Exception{

		String baseName = "attachments/zip-file";
		baseName = addEmailToPath(email, baseName);
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}

	/**
	 * No email folder is added here, so parts go under attachments/zip-file at the request level.
	 */
	@Override
	public MultiZipOutputStream getMultiZipOutputStream(int startIndex) throws Exception {

		String baseName = "attachments/zip-file";
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}

	/**
	 * Example: email e1 and basePath docs give e1/attachments/docs/zip-file.
	 */
	public MultiZipOutputStream getMultiZipOutputStream(String email, String basePath, int startIndex) throws Exception{
		validateBasePath(basePath);
		String baseName = "attachments/" + basePath +"/zip-file";
		baseName = addEmailToPath(email, baseName);
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	@Override
	public MultiZipOutputStream getMultiZipOutputStream(String basePath, int startIndex) throws Exception {
		validateBasePath(basePath);
		String baseName = "attachments/" + basePath +"/zip-file";
		return createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	/**
	 * A zuid key is replaced by its email; an input already present as an email is used as is;
	 * anything else throws EDiscoveryException, so writes for users outside the request's list
	 * fail before touching storage. Example: u1 mapped to e1 and path p give e1/p.
	 */
	private String addEmailToPath(String emailOrZuid, String path) throws Exception{
		String email = emailOrZuid;
		Map<String, String> zuidEmailMap = getZuidVsEmail();
		if(zuidEmailMap.containsKey(emailOrZuid)) {
			email = zuidEmailMap.get(emailOrZuid);
		}
		else if(!zuidEmailMap.containsValue(emailOrZuid)) {
			throw new EDiscoveryException("Email/ZUID not found in requested emails list: Email :: "+email);
		}

		return email+ "/" +path;
	}
	
	@Override
	public long getZipSizeLimit() {
		return EDiscoveryAgentUtil.getLegalZipSizeLimit();
	}
	
	/**
	 * When EDiscoveryAgentUtil enables it, entries inside the zip get a path prefix built from the
	 * request's base path and the name's folder part; otherwise the inherited instance is used.
	 */
	@Override
	protected MultiZipOutputStream createMultiZipOutputStreamInstance(String baseName, int startIndex) throws Exception {
		if(EDiscoveryAgentUtil.addBasePathToLegalMultiZip()) {
			String zipEntryBasePath = computeFilePathForLegal(baseName);
			return new MultiZipOutputStream(baseName, zipEntryBasePath, getFileStoreAPI(), getZipSizeLimit(), startIndex);
		}
		return super.createMultiZipOutputStreamInstance(baseName, startIndex);
	}
	
	/**
	 * Asks the handler singleton for its LEGAL file store; a handler that isn't an
	 * AbstractEDiscoveryHandler gives a RuntimeException.
	 */
	public static EDiscoveryFileAPI getFileStoreImpl(){
		EDiscoveryRequestHandler invoker = EDiscoveryRequestHandler.getInstance();
		if(invoker instanceof AbstractEDiscoveryHandler) {
			return ((AbstractEDiscoveryHandler) invoker).loadFileStore(EDUtil.RequestType.LEGAL);
		}
		throw new RuntimeException("EDiscovery Implementation not found");
	}
	
	/**
	 * The regex keeps the text before attachments/ plus the optional middle folder:
	 * e1/attachments/docs/zip-file gives e1/docs/, and attachments/zip-file gives an empty prefix,
	 * which is then appended to the request base path.
	 */
	private String computeFilePathForLegal(String baseName) {
		String prefix = baseName.replaceFirst("attachments/(.+)?zip-file", "$1");
		return EDiscoveryFileAPIImpl.constructBasePath(this) + prefix;
	}
}
