/*
 * Serves a captcha for the use case given by the usecase parameter. When ZLabs captcha is enabled
 * for that use case and audio is enabled, it returns the ZLabs audio response tagged with its type
 * and may log a load line. If the response is null or the call throws, it falls back to a
 * generated captcha digest at the recovery level. Preflighted cross-domain requests return at once
 * with nothing written.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ZLabsAudioCaptcha extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = Logger.getLogger(ZLabsAudioCaptcha.class.getName());

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (CrossDomainUtil.isPreflightedRequest(request)) {
			return;
		}
		
		AccountsInternalConst.CaptchaUsecases useCase = AccountsInternalConst.CaptchaUsecases.getUseCase(IAMUtil.getInt(request.getParameter("usecase") ));
		if (DataHandler.getInstance().isZLabsCaptchaEnabled(useCase) && ZLabsCaptcha.isZLabsAudioCaptchaEnabled()) {
			try {
				JSONObject zlabsResp = ZLabsCaptcha.getZLabsCaptchaResponse(request, ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO);
				if (zlabsResp != null) {
					Util.setSuccessResponse(response, zlabsResp.put("type", ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO.getTypeValue()));
					if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.zlabs.captcha.stats.logger", true)) {
						LOGGER.log(Level.INFO, "LOADED - ZLabs {0} captcha for {1} usecase", new Object[] {ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO.name().toLowerCase(), useCase.name()});
					}
					// Returning here skips the fallback digest below.
					return;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting the ZLabsAudioCaptcha ", e);
			}
		}
		
		try {
			// Always uses the recovery level, whatever use case was requested. If generation
			// throws IAMException, the error is only logged and no body is written.
			Util.setSuccessResponse(response, new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.recovery.getLevel())));
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE, "Exception while generating captcha digest ", e);
		}
	}
}
