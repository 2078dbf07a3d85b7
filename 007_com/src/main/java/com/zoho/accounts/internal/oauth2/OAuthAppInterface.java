/*
 * Request checks that an OAuth app implementation supplies. Each check takes a user id, two
 * strings and a user agent, and reports failure as IAMException.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMException;

public interface OAuthAppInterface {
	void checkRequestSanity(int userId, String redirURI, String clientId, String useragent)throws IAMException;
	
	void validateRequestParamsForTokenAssociation(int userID, String setValue, String setValue2, String useragent)throws IAMException;
	void validateRequest(int userID, String setValue, String setValue2, String useragent)throws IAMException;
}
