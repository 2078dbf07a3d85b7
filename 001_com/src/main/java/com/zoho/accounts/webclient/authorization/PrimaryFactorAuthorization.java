/*
 * Authorizes a primary sign-in REST request by decrypting the "digest" request parameter and
 * checking its colon-separated fields against the zuid in the URI and an expiry check on its
 * timestamp. On success the user is stored in the thread-local store under "user". If the sign-in
 * failure block policy reports its limit reached, block messages are set on the request instead,
 * and the method returns normally without storing the user. Every other outcome ends in an
 * ICRESTException: invalid user, invalid digest, or a general error after an unexpected exception
 * is logged.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * To validate primary factor authentication api request
 *
 */
public class PrimaryFactorAuthorization extends IAMResourceAuthorization{

    private static final Logger LOGGER = Logger.getLogger(PrimaryFactorAuthorization.class.getName());   
    
    @Override
    public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException 
    {
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = null;
        try
        {
            // The zuid from the "primaryauth" URI identifier is matched below against the digest's
            // first field.
            String zuid = String.valueOf((Object) restUri.getResourceIdentifer("primaryauth"));
            String digest = request.getParameter("digest");
            if(IAMUtil.isValid(digest))
            {
                String decDigest = CryptoUtil.EARDecrypt("accounts.ear.secret.label", digest, false);
                // Fields used: data[0] is the zuid, data[1] the timestamp given to the expiry
                // check, and data[3] an optional sign-in identifier. For example, "Z:T:X:I" splits
                // into four fields.
                String[] data = decDigest.split(":");
                if(data.length >= 4)
                {
                    // This attribute is set before the digest is validated, so it stays on the
                    // request even when the checks below fail.
                    request.setAttribute("signinIdentifier", data[3]);
                }
                // At least three fields are required, and && short-circuits, so data[1] is never
                // read from a shorter digest.
                if( data.length > 2 && !SigninUtil.isDigestExpired(IAMUtil.getLong(data[1])) && data[0].equals(zuid))
                {
                    user = Util.USERAPI.getUserFromZUID(data[0]);
                    if(user != null)
                    {
                        
                        IAMStatusCode.StatusCode code = Authenticator.AuthPolicy.SigninFailureLimitBlockPolicy.checkPolicyAllowed(user, request, null, null);
                        // When the block limit is hit, the method returns without throwing and
                        // without storing the user, so callers must not treat a normal return as
                        // proof that a user was stored.
                        if(code == IAMStatusCode.StatusCode.SIGNIN_FAILURE_LIMIT_REACHED)
                        {
                            SigninUtil.seti18nParamsForBlock(request, SigninUtil.getI18NKeyForPolicyErrors(code, user), code,(Long)request.getAttribute("remainingLockPeriodInMins"));
                            return;
                        }
                        ThreadLocalObjects.addToThreadLocal("user", user);  
                        return;
                    }
                    else 
                    {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage())
                        .addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
                    }
                }
            }
            // Reached when the digest is missing, has fewer than three fields, is expired, or
            // names another zuid.
            throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
            .addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.SIGNIN.ERROR.INVALID.DIGEST"));    
        }
        catch(ICRESTException ie)
        {
            // Rethrown so the specific error is not replaced by the general error below.
            throw ie;
        }
        catch(Exception e)
        {
            // Any other exception, for example from decryption or number parsing, is logged and
            // swallowed, so control falls through to the general error.
            LOGGER.log(Level.SEVERE, "Exception while validating digest", e);
        }
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
        .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL"));
    }

}
