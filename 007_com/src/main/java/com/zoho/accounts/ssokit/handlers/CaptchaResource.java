/*
 * Serves captcha challenges over REST in two steps. create discards any digest the caller sent
 * back and asks the auth API for a new one at the level named by usecase, returning it as cdigest.
 * fetch takes a digest as the resource id, looks up its captcha text, draws it as a PNG and
 * returns it base64-encoded as a data URI. fetch can only draw a digest that the auth API still
 * resolves to valid text.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.captcha.ToughEngine;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.octo.captcha.image.gimpy.GimpyFactory;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

public class CaptchaResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(CaptchaResource.class.getName());

	/**
	 * Any failure during lookup or drawing is logged and then reported exactly like an unknown
	 * digest, so the caller always sees INVALID_DIGEST, whatever the cause.
	 */
	public ResourceObject fetch(ICRESTUri restURI, String id) throws ICRESTException {
		
		HttpServletRequest request = SecurityUtil.getCurrentRequest();
		String captcha = null;
		String captchaImage = null;
		JSONObject json = new JSONObject();

        try {
            captcha = Util.AUTHAPI.getCaptcha(id);
            if(Util.isValid(captcha)){
            	
            	// The cast expects the engine built for this request to hand back a gimpy factory;
            	// any other factory type raises a ClassCastException, which lands in the catch
            	// below.
            	GimpyFactory gimpyFactory = (GimpyFactory) new ToughEngine(request).getImageCaptchaFactory();
                
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The image is rendered into memory instead of the response stream so its bytes
                // can be embedded in the JSON body.
                ImageIO.write(gimpyFactory.getWordToImage().getImage(captcha), "png", baos);
                baos.flush();
                baos.close();
                captchaImage = DatatypeConverter.printBase64Binary(baos.toByteArray());
                // With the data URI prefix, a client can use image_bytes directly as an image
                // source.
                json.put("image_bytes", "data:image/png;base64,"+captchaImage);
                json.put("status", "success");
            	
                return new DefaultResourceObject(json);
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting the captcha image in ssokit ", e);
		}
        // Reached both when the digest yields no valid text and after any caught exception.
        throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
        		.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage());	
		
	}

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject rObject) throws ICRESTException {
		try {
                // The old digest is deleted before a new one is issued, so a client asking for a
                // fresh challenge does not leave the previous one behind.
                JCaptcha.deleteCaptcha((String)rObject.get("cdigest"));   // delete old digest if required
                // The usecase string sets the difficulty level. The returned digest is what a
                // client later passes to fetch for the image and sends along with its answer.
                return new WriteResourceObject(restURI).addCustomProperty("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.getUseCaseLevel((String) rObject.get("usecase"))));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while creating the captcha digest in ssokit ", e);
			// Every failure, including an unrecognised usecase, is reported as a general error
			// rather than a field error.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}

}
