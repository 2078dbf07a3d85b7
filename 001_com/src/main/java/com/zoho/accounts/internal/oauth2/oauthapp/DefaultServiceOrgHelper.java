/*
 * Implements the OAuth application interface for service orgs, where only the request sanity check
 * does any work. checkRequestSanity loads the service org for orgType and zid and requires that it
 * exists, is enabled and has zuid as a member. The other operations return without action, and
 * fetchAllApplications returns null.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;

import org.json.JSONArray;

public class DefaultServiceOrgHelper implements OAuthAppInterface{

	@Override
	public void checkRequestSanity(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		 // zid and zuid must be numeric. Long.parseLong throws NumberFormatException otherwise,
		 // and it reaches the caller unwrapped.
		 ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zid));
      
		 if (sOrg == null)
	        {
	            throw new IAMException(IAMException.IAMErrorCode.SORG108);
	        }
	        else if (!sOrg.isEnabled())
	        {
	            throw new IAMException(IAMException.IAMErrorCode.SORG111);
	        }

	        // Membership is checked against the ZSOID from the loaded org record rather than
	        // against the parsed zid.
	        if (!(Util.serviceOrgAPI.isMember(orgType, sOrg.getZSOID(), Long.parseLong(zuid))))
	        {
	            throw new IAMException(IAMException.IAMErrorCode.SORG103);
	        }
	}

	@Override
	public void registerApplication(int orgType, String zid, String zuid, String applicationId, String displayname)
			throws IAMException {
		
	}

	@Override
	public JSONArray fetchAllApplications(int orgType, String zid, String zuid) throws IAMException {
		return null;
	}

	@Override
	public void modifyApplication(int orgType, String zid, String zuid, String applicationId, int applicationStatus, String name)
			throws IAMException {
		
	}

	@Override
	public void deleteApplication(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		
	}

	@Override
	public void validateRequestParamsForTokenAssociation(int orgType, String zid, String zuid, String applicationId)
			throws IAMException {
		
	}

	@Override
	public void validateRequest(int orgType, String zid, String zuid, String applicationId) throws IAMException {
		
	}

}
