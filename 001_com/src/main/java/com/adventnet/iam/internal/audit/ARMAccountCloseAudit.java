/*
 * Fetches account-close audit records for one user from the ARM service and converts them into
 * AccountCloseAudit protobuf messages. getAudit posts a search over the last month, keyed by user
 * id or email, with a signed system-authorization header, then parses the JSON array reply. An
 * empty reply, an error reply, unparsable JSON or no usable entries all return null instead of an
 * empty array.
 */
package com.adventnet.iam.internal.audit;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARMAccountCloseAudit {

	private static final Logger LOGGER = Logger.getLogger(ARMAccountCloseAudit.class.getName());
	public static AuditResourceProto.AccountCloseAudit[] getAudit(String idType, String id) {
		try {
			
			String url = AccountsConfiguration.ARM_DOMAIN_URL.toStringValue();
			url += "/aca/search";		
			String type = null;
			String zid = null;
			Calendar cal = Calendar.getInstance();
			// The window runs from the same clock time one calendar month ago up to now, both in
			// epoch milliseconds.
			cal.add(Calendar.MONTH, -1); // one month back
			Long from = cal.getTimeInMillis();
			Long to = System.currentTimeMillis(); 
			zid = id;
			// An idType of zid is sent as type zuid and email as email; the id itself always goes
			// in the zid parameter.
			if("zid".equals(idType)) {
				type = "zuid";
			} else if("email".equals(idType)) {
				type = "email";
			}
			String params = "type="+type+"&zid="+zid+"&from="+from+"&to="+to;
			Map<String, String> headers = new HashMap<String, String>();
			// The same signature goes in the header and, when the parameter switch is on, also in
			// the form body.
			String iscSignature = SecurityUtil.sign();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			if(Util.isParamIscSignatureEnabled()){
			    params = params +"&iscsignature="+iscSignature;
			}
			
			// The request carries the current client's IP address and a timeout argument of 10000.
			String resp = CSUtil.connectAndPost(url, 10000, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()),headers,null);
			if(!Util.isValid(resp)) {
				LOGGER.log(Level.WARNING,"Empty or null returned from ARM");
				return null;
			}
			try {
				JSONArray outArray = new JSONArray(resp);
				// A one-element array whose object has an ERROR key counts as an error reply, not
				// as a single audit record.
				if(outArray != null && outArray.length()==1) {
					JSONObject errorObject= outArray.getJSONObject(0);
					if(errorObject != null && errorObject.has("ERROR")) {
						LOGGER.log(Level.WARNING,"Error returned from ARM");
						return null;
					}
				}
				// An insertion-ordered set keeps the reply order and drops entries whose built
				// messages are equal.
				Set<AuditResourceProto.AccountCloseAudit> acaList = new LinkedHashSet<AuditResourceProto.AccountCloseAudit>();
				for(int i=0;i<outArray.length();i++) {
					AuditResourceProto.AccountCloseAudit aca = null;
					JSONObject obj = outArray.getJSONObject(i);
					if(obj != null) {
						// An entry missing any of the five fields or holding the wrong type is
						// logged and skipped, so one bad entry does not discard the rest.
						try {
							AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder();
							accountCloseAuditBuilder.setZaid(obj.getString("Zaid")).setZuid(String.valueOf(obj.getLong("Zuid"))).setUsedServices(obj.getString("UsedServices")).setUsername(obj.getString("UserName")).setCreatedTime(obj.getLong("AuditedTime"));
							aca = accountCloseAuditBuilder.build();
							acaList.add(aca);
						}
						catch(Exception e) {
							LOGGER.log(Level.WARNING, "Exception in setting aca object {0} {1}",new Object[] {e,obj});
						}
					}
				}
				if(acaList.isEmpty()) {
					return null;
				}
				AuditResourceProto.AccountCloseAudit[] aca = new AuditResourceProto.AccountCloseAudit[0];
				return acaList.toArray(aca);
			}
			catch(JSONException e) {
				LOGGER.log(Level.WARNING,"JSON Exception while converting to json",e);
				return null;
			}
		}

		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception",e);
			return null;
		}
	}

	
}
