/*
 * Handles a create call whose resource identifier is a multi-DC JWE token, confirming that a user
 * cloned into another data center is known in this origin data center. After the token validates,
 * its session id is matched to a temporary token pair auth token, which is then deleted. The
 * domain that created that token must match the caller's SystemAuth Authorization header before
 * the cloned user's details are looked up. A successful match returns the cloned ZUID and user
 * operation, plus a new session for sign-in; every other outcome ends in an invalid-token error.
 */
package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.MultiDCJWEToken;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MultiDCOriginValidateResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(MultiDCOriginValidateResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException 
	{
		try
		{
			MultiDCJWEToken jweToken = new MultiDCJWEToken((String) restURI.getResourceIdentifer());
			if(jweToken.validate())
			{
				String token = jweToken.getSessionId();
				// The session id is resolved to its ZAID and ZUID so the user's token records can
				// be queried; an invalid id skips the lookup.
				TokenPairManager.TokenPairAuthHeader tokenHeader = IAMUtil.isValid(token) ? Util.getInstanceForAPITokenWithZAID(token, null, false) : null;
				AccountsProto.Account.User.UserAllDomainsToken userAdt = null;
				if(tokenHeader != null) {
					// Only a token of TEMPORARY type whose value equals the session id is matched.
					Criteria criteria = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN, token)
							.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
					userAdt = RestProtoUtil.GET(Accounts.getUserAllDomainsTokenURI(tokenHeader.getZaid(), tokenHeader.getZuid()).addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table(), criteria).getQueryString().setCriteria(criteria).build());
				}
				if(userAdt != null && userAdt.getTokenPairAuthTokenList() != null && !userAdt.getTokenPairAuthTokenList().isEmpty() && userAdt.getTokenPairAuthToken(0) != null) {
					// The temporary token is deleted as soon as it is found, before the header
					// check, so the same JWE cannot pass a second time even when this call fails
					// later.
					RestProtoUtil.DELETE(Accounts.getTokenPairAuthTokenURI(tokenHeader.getZaid(), tokenHeader.getZuid(),userAdt.getToken(), token));
					String clonedDC = userAdt.getTokenPairAuthToken(0).getCreatedDomain();
					String authHeader;
					// The header is split on whitespace. For "SystemAuth dc2.example", the second
					// part's text before the first dot, "dc2", must equal the created domain
					// ignoring case, otherwise no user is loaded.
					String[] tokenArr = IAMUtil.isValid(clonedDC) && IAMUtil.isValid(authHeader = IAMUtil.getCurrentRequest().getHeader("Authorization")) ? authHeader.split("\\s") : null;
					User user = tokenArr != null && "SystemAuth".equals(tokenArr[0]) && IAMUtil.isValid(tokenArr[1]) && clonedDC.equalsIgnoreCase(tokenArr[1].split("\\.")[0]) ? com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(tokenHeader.getZuid()) : null;
					UserMultiDCInfo info = user != null ? DCLUtil.getClonedUserInfoInOriginDC(user, clonedDC) : null;
					if (info != null) {
						JSONObject responseObj = new JSONObject();
						responseObj.put("status", "success");
						// For sign-in, create a new multi-DC parent session token
						if(AccountsConstants.UserOperation.SIGNIN == jweToken.getUserOperation()) {
							AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken multiDCtpat = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder().setCreatedDomain(clonedDC).setType(AccountsInternalConst.TokenPairAuthoTokenType.MULTIDC_PARENT.getIntValue()).build();
							// For sign-in, a MULTIDC_PARENT token tagged with the cloned domain is
							// posted under the same user token, and its id is returned as
							// session_id together with that user token's validity period.
							String sessionID = RestProtoUtil.POST(Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), userAdt.getToken()), multiDCtpat).getResourceInstance();
							responseObj.put("session_id", sessionID);
							responseObj.put("validity_in_millis", userAdt.getValidityPeriod());
						}						
						responseObj.put("cloned_zuid", info.getMultiDCZuid());
						responseObj.put("usr_opr", jweToken.getUserOperation().getValue());
						return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(responseObj));
					}
				}
			}
			
			// Reached when validation, lookup, header match or cloned-user info fails; the error
			// is raised inside the try, so it also passes through the catch below.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
			.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.UNAUTHORIZED.REQUEST")) ;		
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while doing multidc tempticket generation",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
