/*
 * Runs a reauthentication flow for the current user's device over REST. create issues a temporary
 * token and returns a redirect URL that carries it as ra_token. update takes an ra_token from the
 * request, checks it as an mreauth token, reloads the stored device, activates that device's
 * refresh tokens through OAuth2Util and then deletes the token. Both handlers report success as
 * status codes on the REST representation.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.User.UserDevice;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/*
 * Rest API for reauth validation.
 */
public class UserReauthResource extends ICRESTResourceHandler
{

    private static final Logger LOGGER=Logger.getLogger(UserReauthResource.class.getName());

    /**
     * The order matters: the token is checked before anything changes, and it is deleted only
     * after activation succeeds. If activation throws, the token stays stored.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restUri,String identifier,ResourceObject resourceObject) throws ICRESTException
    {
        User user=IAMUtil.getCurrentUser();
        HttpServletRequest request=IAMUtil.getCurrentRequest();
        try
        {
            String raToken=(String) resourceObject.get("ra_token");
            UserDevice userDevice=(UserDevice) ThreadLocalObjects.getThreadLocal("CURRENT_USER_DEVICE");
            // A null result from validateTempToken is treated as an invalid token and reported as
            // INVALID_IDENTIFIER with the INVALID_TOKEN code.
            if(CSPersistenceAPIImpl.validateTempToken(raToken, AccountsConstants.TokenType.mreauth.dbValue())==null)
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage());
            }
            // The device from the thread-local slot supplies only its DeviceTokenApl, and the
            // stored device fetched with it replaces that copy. If the slot holds no device, the
            // call raises a NullPointerException, which the generic catch turns into
            // GENERAL_ERROR.
            userDevice=Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), userDevice.getDeviceTokenApl()).GET();
            
            // activating the user device's tokens
            OAuth2Util.activeRefershToken(userDevice, user);
            // remove temptoken for consecutive call
            RestProtoUtil.DELETE(RestProtoUtil.getAuthTokenURI(raToken));
            restUri.getRESTRepresentation().addCustomProperty("code",StatusCode.TEMPTOKEN_VERIFIED_SUCCESSFULL.getCode())
                                           .setMessage(StatusCode.TEMPTOKEN_VERIFIED_SUCCESSFULL.getMessage())
                                           .addCustomProperty("localized_message", Util.getI18NMsg(request,
                                                                                                    "IAM.MYZ.REAUTH.SUCCESS.TEMPTOKEN.VERIFIED"));
            // The validity returned is the same Util.getTempTokenValidity value that create uses
            // when it generates a token.
            return new WriteResourceObject(restUri).setResourceObject(new DefaultResourceObject(new JSONObject().put("validity",
                                                                   Util.getTempTokenValidity())));
        }
        catch(ICRESTException e)
        {
            // The ICRESTException is rethrown unchanged so that the INVALID_TOKEN error above is
            // not replaced by the general error built in the next catch.
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception occured while verifying reauth status device",e);
            // An IAMException keeps its own error code and description, with only the localized
            // message set to the general text.
            if(e instanceof IAMException)
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((IAMException)e).getErrorCode())
                .setCustomErrorMessage(((IAMException)e).getErrorDescription())
                .addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                                         .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
        }

    }

    /**
     * Generates a temporary token for the current user and request, of type customauth, valid for
     * Util.getTempTokenValidity. It returns the token inside a redirect URL built from the server
     * URL plus "/mreauth?ra_token=".
     */
    @Override
    public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException
    {
        HttpServletRequest request=IAMUtil.getCurrentRequest();
        User user=IAMUtil.getCurrentUser();
        try
        {
            // create a new temp token and send it.
            String temptoken=CSPersistenceAPIImpl.generateTempToken(request, user, null, true, Util.getTempTokenValidity(), AccountsConstants.TokenType.customauth.name());
            uri.getRESTRepresentation().addCustomProperty("code",StatusCode.TEMPTOKEN_GENERATED_SUCCESSFULL.getCode())
                                       .setMessage(StatusCode.TEMPTOKEN_GENERATED_SUCCESSFULL.getMessage());
            return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirect_url",
                                                                 Util.getServerUrl(request)+"/mreauth?ra_token="+temptoken)));
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception occured creating  reauth status device",e);
            // Any failure becomes GENERAL_ERROR. Unlike update, no localized message is added and
            // the error code of an IAMException is not kept.
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                                         .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage());
        }
    }
}
