/*
 * Lets a signed-in user add a username (an email) to their account. GET forwards to the
 * registration form. POST checks the "uname" parameter and asks for a captcha until the user's
 * captcha status is set. It then adds the trimmed, lowercased name under the user's ZUID, clears
 * the ticket cache and writes a plain-text result token: "success", "invalid_hip",
 * "username_taken" or "error_occured".
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddZohoID extends HttpServlet 
{
	private static final long serialVersionUID = 3361982707409138768L;

    static final java.util.logging.Logger LOGGER =  java.util.logging.Logger.getLogger(AddZohoID.class.getName());
    ServletContext context =null;
    
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        // Kept from init because doGet needs it to forward; requests reach doGet only after init
        // has run.
        context = config.getServletContext();
    }
   
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        context.getRequestDispatcher("/ui/settings/registerzohoId.jsp").forward(request, response);
    }
 
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        String zohoEmail = request.getParameter("uname");
        // A missing or invalid name gets the form again rather than a result token, so callers
        // must tell an HTML page from a token.
        if(! IAMUtil.isValid(zohoEmail) ){
            doGet(request, response);
            return;
        }
    	try
        {
            User user =IAMUtil.getCurrentUser();
            // With no current user, no response body is written.
            if(null != user)
            {
                long zuid  = user.getZUID();
                // Once the captcha-entered flag is set, this whole block is skipped.
                if( ! user.isCaptchaEntered())
                {
                    String cdigest = request.getParameter("cdigest");
                    String hip = request.getParameter("captcha");
                    // Both captcha fields present: verify them, then store captcha-entered status
                    // true in the user's system properties so later posts skip this block.
                    if(Util.isValid(hip) && Util.isValid(cdigest))
                    {
                        if( !JCaptcha.verifyCaptcha(cdigest, hip)){
                            response.getWriter().println("invalid_hip");
                            return;
                        }

                        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
                        Accounts.getUserSystemPropertiesURI(zaid, zuid + "").POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setCaptchaEnteredStatus(true).build());
                    }
                    else if( !Util.isCaptchaEntered(zuid) ) {
                        response.getWriter().println("invalid_hip");
                        return;
                    }
                        JCaptcha.deleteCaptcha(cdigest);
                }
                zohoEmail  = zohoEmail.trim().toLowerCase();
                Util.USERAPI.addUserName(zohoEmail, user.getZUID());
                IAMUtil.clearTicketCache(request, IAMProxy.getServiceName());
                response.getWriter().println("success");
            }
        }
    	catch(IAMException ex)
        {
            // Only error U105 maps to "username_taken"; every other IAMException gives
            // "error_occured". Both cases are logged.
            if(ex.getErrorCode() == IAMException.IAMErrorCode.U105.getErrorCode())
            {
                response.getWriter().println("username_taken");
            }
            else
            {
            	response.getWriter().println("error_occured");
            }
            LOGGER.log(Level.WARNING,null, ex);
		}
        catch(ResourceException ex)
        {
            response.getWriter().println("error_occured");
            LOGGER.log(Level.WARNING,null, ex);
        }
	}
}
