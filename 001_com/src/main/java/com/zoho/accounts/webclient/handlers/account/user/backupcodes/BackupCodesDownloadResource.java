/*
 * Builds a plain-text download of the current user's two-factor recovery codes. Before building
 * the file, it records three user properties: the recovery preference is set to SAVE_TEXT, the
 * time of the change, and the browser and OS names taken from the User-Agent header. A
 * JSONException or ResourceException raised while writing these properties is only logged, and the
 * file is still produced. The codes come from `CSPersistenceAPIImpl.getRecoveryCodes` as a
 * colon-separated string. Each code is split into groups, numbered, followed by the localized
 * generation time, and returned as a UTF-8 `text/plain` object.
 */
package com.zoho.accounts.webclient.handlers.account.user.backupcodes;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.GroupsResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DownloadableResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ResourceException;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupCodesDownloadResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(GroupsResource.class.getName());


	/**
	 * These property names are always passed through `Util.appendIAMPropertyPrefix` before being
	 * used as property keys.
	 */
	private static final String TFA_RECOVERY_PREFERENCE = "TFA_RECOVERY_PREFERENCE";
	private static final String TFA_RECOVERY_LAST_UPDATED_TIME = "TFA_RECOVERY_LAST_UPDATED_TIME";
	/**
	 * This key and TFA_OS_KEY are JSON field names inside the value of the TFA_BKPCODES_INFO
	 * property, not property names themselves.
	 */
	private static final String TFA_BROWSER_KEY = "browser_name";
	private static final String TFA_BKPCODES_INFO = "TFA_BKPCODES_INFO";
	private static final String TFA_OS_KEY = "OS_name";
	
	/**
	 * Returns a one-element list holding the downloadable file; no other resource objects are
	 * produced.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException 
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		ResourceObject dwo = null;
		DownloadableResourceObject object;
		try {
			User user = IAMUtil.getCurrentUser();
			// The line separator is chosen from the User-Agent's OS name inside the property block
			// below, before the header line is built.
			String linefeed = null;
			try
			{
				Accounts.getPropertiesURI(
						user.getZaid(),
						user.getZuid(), 
						Util.appendIAMPropertyPrefix(TFA_RECOVERY_PREFERENCE)).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(AccountsInternalConst.TFARecoveryPreference.SAVE_TEXT.getValue()).build());

				// The timestamp is stored as a string of epoch milliseconds.
				Accounts.getPropertiesURI(
							user.getZaid(),
							user.getZuid(),
							Util.appendIAMPropertyPrefix(TFA_RECOVERY_LAST_UPDATED_TIME)).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis()+"").build());
				
				UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
				JSONObject json = new JSONObject();
				json.put(TFA_BROWSER_KEY, userAgent.getBrowserName());
				json.put(TFA_OS_KEY, userAgent.getOsName());
				// Windows clients get CRLF line endings in the downloaded file
				linefeed = (userAgent.getOsName().contains("Windows"))?"\r\n":"\n";
				Accounts.getPropertiesURI(
						user.getZaid(),
						user.getZuid(),
						Util.appendIAMPropertyPrefix(TFA_BKPCODES_INFO)).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(json.toString()).build());

			}
			catch(JSONException e)
			{
				// Property-write failures are logged and swallowed so the user can still download
				// the codes.
				LOGGER.log(Level.WARNING, "Exception while saving TFA recovery code to file:: " ,e);
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.WARNING, "Error while updating TFA properties for ZUID ::"+user.getZuid(),e);
			}
			// The download file name is "RECOVERY-CODES-" followed by the user's display name.
			String fileName = "RECOVERY-CODES-"+user.getDisplayName();
			StringBuilder recBuilder=new StringBuilder();
			// The header is the localized label, then the user's display ID, then a blank line.
			recBuilder.append(I18NUtil.getMessage("IAM.BACKUP.VERIFICATION_CODE")+linefeed+user.getDisplayId()+linefeed+linefeed);
			
			Map<String,String> recCodeMap = CSPersistenceAPIImpl.getRecoveryCodes(user);
			String codes = recCodeMap.get("RECOVERY_CODES");
			// The stored codes are separated by colons, so "c1:c2" gives two entries.
			String []recoveryCodes = codes.split(":");
			
			if(recoveryCodes != null)
			{
				for(int i=0;i<recoveryCodes.length;i++)
				{
					String code = recoveryCodes[i];
					// Each code needs at least 8 characters. For example, "ABCDEFGHIJKL" at index
					// 0 becomes "1. ABCD EFGH IJKL" followed by the line separator.
					recBuilder.append(i+1+". "+code.substring(0,4)+" "+code.substring(4,8)+" "+code.substring(8)+linefeed);
				}
				
				// CREATED_TIME is parsed as epoch milliseconds and formatted with the date format
				// for this request and user, after a blank line.
				Long createdTime = IAMUtil.getLong(recCodeMap.get("CREATED_TIME"));
				
				DateFormat df = Util.getDateFormat(request, user, false, false);
				recBuilder.append(linefeed).append(I18NUtil.getMessage("IAM.GENERATEDTIME")+" : ");
				recBuilder.append(df.format(new Date(createdTime)));
				
			}
			
			String content = recBuilder.toString();
			// The content is encoded as UTF-8 to match the charset declared in the content type.
			byte[] bytes = content.getBytes("UTF-8");
			object = new DownloadableResourceObject(fileName, "text/plain;charset="+AccountsConstants.CharacterEncoding.UTF_8.getValue(), bytes);
			
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error occured while fetching the group information", e);
			// A ResourceException carries its own error code and description to the client;
			// anything else is reported as GENERAL_ERROR.
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		
		return Arrays.asList(object);
	}

	
}
