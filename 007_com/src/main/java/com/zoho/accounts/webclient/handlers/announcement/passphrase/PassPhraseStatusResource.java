/*
 * Serves a read-only REST fetch of the current user's OneAuth passphrase details. WebClientUtil
 * fills an empty JSONObject using the current user and request, and that object is returned as a
 * one-element resource list. Any IAMException is logged and turned into a general-error
 * ICRESTException that carries a localized message.
 */
package com.zoho.accounts.webclient.handlers.announcement.passphrase;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PassPhraseStatusResource extends ICRESTResourceHandler{

    private static final Logger LOGGER = Logger.getLogger(PassPhraseStatusResource.class.getName());

    @Override
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException 
    {
        try {
            JSONObject jsonResp = new JSONObject();
            // The object is filled in place by this call, so the response holds only the keys it
            // adds, or stays empty if it adds none.
            WebClientUtil.includeUserOneAuthPassPhraseDetails(IAMUtil.getCurrentUser(), IAMUtil.getCurrentRequest(), jsonResp);
            ArrayList<ResourceObject> arrayList = new ArrayList<>();
            arrayList.add(new DefaultResourceObject(jsonResp));
            return arrayList;
        } catch (IAMException e) {
            LOGGER.log(Level.SEVERE, "@@@@Exception during Passphrase Verify : ", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
                .setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
                .setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
                .addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }
    
}
