/*
 * Serves captcha challenges over REST. create issues a captcha digest for a use case, and fetch
 * takes a digest as identifier, gets its captcha text and renders that text as a PNG returned as a
 * base64 data URI. A client calls create first and then fetch with the returned digest. Both
 * methods return null for a cross-origin preflight request, so no captcha work is done for it.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.captcha.ToughEngine;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.internal.filter.AccountsSecurityProvider;
import com.adventnet.iam.security.AccessInfo;
import com.adventnet.iam.security.AccessInfoLock;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.SimpleCaptchaUtil;
import com.adventnet.iam.security.ThrottleRule;
import com.octo.captcha.image.gimpy.GimpyFactory;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.SignupUtil;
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
	public static final String USECASE_SEP = "_C_";
	
	/**
	 * Every failure path ends in the same INVALID_DIGEST error: an invalid captcha text or a
	 * rendering exception is only logged, and control falls through to the throw at the end.
	 */
	public ResourceObject fetch(ICRESTUri uri, String digest) throws ICRESTException {
		HttpServletRequest request = SecurityUtil.getCurrentRequest();                                  
		IAMResponse response = new IAMResponse(uri);    
        request.setAttribute("access_control_header_check","false");
		Util.setAccessControlHeaders(request, response);
        if (CrossDomainUtil.isPreflightedRequest(request)) {
            return null;
        }

		String captcha = null;
		String imageBytes = null;

		JSONObject json = new JSONObject();

		try {
			captcha = Util.AUTHAPI.getCaptcha(digest);

			if(Util.isValid(captcha)){
				// The image factory comes from a ToughEngine built on the current request; if the
				// cast to GimpyFactory fails, the exception is caught below and reported as an
				// invalid digest.
				GimpyFactory gimpyFactory = (GimpyFactory) new ToughEngine(request).getImageCaptchaFactory();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				ImageIO.write(gimpyFactory.getWordToImage().getImage(captcha),"png", baos);

				baos.flush();  
				baos.close();

				// Base64 lets the binary PNG travel inside JSON; the data URI prefix makes the
				// value usable directly as an image source.
				imageBytes = DatatypeConverter.printBase64Binary(baos.toByteArray());

				json.put("image_bytes", "data:image/png;base64," + imageBytes);
				json.put("status", "success");

				return new DefaultResourceObject(json);
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching the Captcha Text", e);
		}
		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage());
	}

	/* Generates a captcha digest for the requested use case; for signup, the digest of a pending HIP throttle lock is reused when present. */
	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = SecurityUtil.getCurrentRequest();
        if (CrossDomainUtil.isPreflightedRequest(request)) {
            return null;
        }
		String useCase = (String) resourceObject.get("usecase");
		String captchaDigest = null;
		try {
			if("signup".equalsIgnoreCase(useCase)) {
				String serviceName = (String) resourceObject.get("servicename");
				boolean isSignupCaptchaReq = false;
				AppConfiguration ac = AppConfiguration.getInstance(serviceName);
				isSignupCaptchaReq = DataHandler.getInstance().isCaptchaRequiredForSignup(ac);
				// Reusing a throttle lock's digest is tried only when the throttle setting is
				// "true" (its default), a service name is given, and that service's signup does
				// not already require a captcha; otherwise a fresh digest is generated.
				if ("true".equals(AccountsConfiguration.getConfiguration("signup.captcha.throttle.enable", "true")) && Util.isValid(serviceName) && !isSignupCaptchaReq) {
					// The throttle entry is keyed by "/register+" and the caller's IP address, so
					// repeated signup attempts from one address share one lock.
					AccessInfo info = AccessInfo.getServiceScopeInstance("/register+" + IAMUtil.getRemoteUserIPAddress(request), SignupUtil.CaptchaUsecase.SIGNUP.getThrottleRule(), AccountsSecurityProvider.getCaptchaRollingConfig());
					AccessInfoLock lock = info.getLock();
					if (lock != null && lock.getLockType() == ThrottleRule.LockType.HIP) {
						// Only when verifyHip with "-" as the answer still returns a lock is that
						// lock's HIP digest reused.
						lock = info.verifyHip("-");
						if (lock != null) {
							captchaDigest = info.getHipDigest();
						}
					}
				}
				// Fallback when no lock digest was obtained or it is empty.
				if (!IAMUtil.isValid(captchaDigest)) {
					captchaDigest = SimpleCaptchaUtil.generateCAPTCHA(request);
				}
			} else {
				// Each non-signup use case maps to a level number, which is passed to the captcha
				// generator.
				int level = AccountsInternalConst.CaptchaUsecases.getUseCaseLevel(useCase);
				captchaDigest = Util.AUTHAPI.generateCAPTCHA(level);
			}
			// The digest is returned as a custom response property; it is the value fetch later
			// takes as its identifier.
			uri.getRESTRepresentation().addCustomProperty("digest", captchaDigest);
			return new WriteResourceObject(uri);
	    } catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting the Captcha Text", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
}
