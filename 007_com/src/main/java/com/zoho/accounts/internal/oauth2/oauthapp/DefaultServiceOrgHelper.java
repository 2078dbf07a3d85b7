/*
 * Default app helper for service orgs. checkRequestSanity requires the org found from zType and
 * zid to exist, be enabled and list zuid as a member, checked in that order, while the two
 * validation hooks accept any request.
 */
package com.zoho.accounts.internal.oauth2.oauthapp;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.oauth2.OAuthAppInterface;

public class DefaultServiceOrgHelper implements OAuthAppInterface {

	@Override
	public void checkRequestSanity(int zType, String zid, String zuid, String deviceid) throws IAMException {		
		// zid and zuid must parse as longs; a NumberFormatException is not caught here.
		ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(zType, Long.parseLong(zid));
		if(sOrg==null) {
			throw new IAMException(IAMErrorCode.SORG108);
		}
		if(!sOrg.isEnabled()) {
			throw new IAMException(IAMErrorCode.SORG111);
		}
		// Membership is checked against the org's own id from getZSOID, not zid.
		if(!Util.serviceOrgAPI.isMember(zType, sOrg.getZSOID(), Long.parseLong(zuid))) {
			throw new IAMException(IAMErrorCode.SORG103);
		}	
	}

	@Override
	public void validateRequestParamsForTokenAssociation(int ztype, String zid, String zuid, String deviceid) throws IAMException {
		//default behaviour is not to restrict any kind of request.
	}

	@Override
	public void validateRequest(int zType, String zid, String zuid, String deviceid) throws IAMException {
		//default behaviour is not to restrict any kind of request.
	}

}
