/*
 * Serves an audio captcha over GET, or a plain captcha digest when it can't. After skipping
 * preflight requests, it reads the usecase parameter. It fetches the AUDIO challenge through
 * ZLabsCaptcha.getZLabsCaptchaResponse only when that use case's config flag is on, then tags the
 * challenge with its type value. A null reply or any exception drops through to generating a local
 * captcha digest instead.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ZLabsAudioCaptcha extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger( ZLabsAudioCaptcha.class.getName() );
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// A preflight request ends here with nothing written by this handler.
		if(CrossDomainUtil.isPreflightedRequest(request))
		{
			return;
		}
		
		AccountsInternalConst.CaptchaUsecases useCase = AccountsInternalConst.CaptchaUsecases.getUseCase(IAMUtil.getInt(request.getParameter("usecase")));
		
		// The flag key is built from the lower-cased enum name, e.g. use case recovery checks
		// enable.zlabs.captcha.for.recovery, with false as the default.
		if((Boolean) AccountsConfiguration.getConfigurationTyped( "enable.zlabs.captcha.for." + useCase.name().toLowerCase(), false))
		{
			try 
			{
				JSONObject zlabsResp = ZLabsCaptcha.getZLabsCaptchaResponse(request, ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO);
				if(zlabsResp != null)
				{
					Util.setSuccessResponse(response, zlabsResp.put("type", ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO.getTypeValue()));
					if((Boolean) AccountsConfiguration.getConfigurationTyped( "enable.zlabs.captcha.stats.logger", true))
					{
						LOGGER.log(Level.INFO, "LOADED - ZLabs {0} captcha for {1} usecase", new Object[] {ZLabsCaptcha.ZLabsCaptchaAPI.AUDIO.name().toLowerCase(), useCase.name()});
					}
					// Returning here keeps the fallback below from writing a second success body.
					return;
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while getting the ZLabsAudioCaptcha ", e);
			}
		}
		
		try
		{
			// The fallback digest always uses the recovery use case's level, whatever usecase was
			// requested.
			Util.setSuccessResponse(response, new JSONObject().put("cdigest", Util.AUTHAPI.generateCAPTCHA(AccountsInternalConst.CaptchaUsecases.recovery.getLevel())));
		}
		catch (IAMException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while generating captcha digest ", e);
		}
	}
	
}
