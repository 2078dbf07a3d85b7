/*
 * Legal-hold form of a takeout request. It requires a DFS user id at construction and resolves the
 * zuid-to-email map, first from the zuid_vs_email JSON in extra info and otherwise from the user
 * details file.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TakeoutLegalRequest extends LegalRequest {

	public TakeoutLegalRequest(long jobId, JSONObject jobDetails) throws Exception {
		super(jobId, jobDetails);
		initDFSUserId();
	}

	public TakeoutLegalRequest(HttpServletRequest request) throws Exception {
		super(request);
		initDFSUserId();
	}
	
	@Override
	protected void initDFSUserId() throws EDiscoveryException {
		// Construction fails when dfs_user_id is absent or invalid, so every built request carries
		// one.
		String dfsUserId = (String) getExtraInfo("dfs_user_id");
		if(!EDUtil.isValid(dfsUserId)) {
			throw new EDiscoveryException("DFS userId missing for Takeout request");
		}
		this.dfsUserId = dfsUserId;
	}
	
	@Override
	protected void initRequestSubType() throws EDiscoveryException {}
	
	@Override
	protected void loadEmails() throws Exception {
		this.zuidVsEmail = loadDataToMap((String)getExtraInfo("zuid_vs_email"));
		if (this.zuidVsEmail == null || this.zuidVsEmail.isEmpty()) {
			// fall back to the user details file: one "zuid,email" pair per line
			Map<String, String> zuidVsEmail = new HashMap<>();

			InputStream in = EDiscoveryFileAPIImpl.getServicePortalUserDetailsFileStream(this);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
				String nextLine = null;
				while ((nextLine = br.readLine()) != null) {
					String[] entry = nextLine.split(",");
					// Each line must contain a comma, or entry[1] throws. The first field becomes
					// the key and the second the value, and a repeated key keeps the last value
					// read.
					zuidVsEmail.put(entry[0], entry[1]);
				}
			}
			this.zuidVsEmail = zuidVsEmail;
		}
	}
	
	/**
	 * Turns a flat JSON object string into a string map through optString, so non-string values
	 * become their text. Input that EDUtil.isValid rejects gives an immutable empty map.
	 */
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
}
