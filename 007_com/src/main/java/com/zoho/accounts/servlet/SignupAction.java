/*
 * Serves the signup flow from one servlet, choosing the work by the request URI's suffix. It
 * renders the register page as HTML, renders the register script as uncached JavaScript, or runs
 * the register session step that turns a temporary ticket into login cookies and redirects to
 * signin. The page and script branches each have a client-portal variant chosen by
 * DataHandler.isClientPortal(). When signup is not allowed, the page branch renders the read-only
 * signup screen and the script branch passes a signupDisabled flag to the template. Two public
 * static helpers build signup configuration data: the federated provider list and the signup-mode
 * flags.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the dynamic signup page content
 */
public class SignupAction extends HttpServlet {

   private static final long         serialVersionUID    = 1L;
   private static final Logger       LOGGER              = Logger.getLogger(SignupAction.class.getName());

   public static final String[] SIGNUP_SCRIPT_PARAMS = new String[] {
			   "servicename", 
			   "serviceurl", 
			   "appname", 
			   "service_language", 
			   "mode", 
			   "load_country", 
			   "use_ott", 
			   "temp_redirect", 
			   "darkmode", 
			   "stop_ufields", 
			   "orgtype", 
			   "hide_flag" 
	   };
	   
   
	
	   /**
	    * POST is answered the same as GET, so both methods reach the URI dispatch below.
	    */
	   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		   doGet(req,resp);
	   }
   
   @Override
   protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
      // A URI matching none of the three suffixes gets no body and no content type from this
      // method.
      final String uri = request.getRequestURI();
      if (uri.endsWith(Util.AccountsUIURLs.REGISTER_PAGE.getURI())) {
         try {
            response.setContentType("text/html");
            if (DataHandler.getInstance().isClientPortal()) {
               showClientPortalRegisterPage(request, response);
            }
            else {
               showRegisterPage(request, response);
            }
         }
         catch (Exception e) {
            // Rendering failures are only logged, so the response ends with whatever was written
            // before the failure.
            LOGGER.log(Level.WARNING, "Exception while registering signup script.", e);
         }
      }
      else if (uri.endsWith(Util.AccountsUIURLs.REGISTER_SCRIPT_PAGE.getURI())) {
         response.setContentType("text/javascript");
         response.setHeader("Pragma", "no-cache");
         response.setHeader("Cache-Control", "no-cache");
         response.setDateHeader("Expires", 1);
         try {
            if (DataHandler.getInstance().isClientPortal()) {
               renderPortalRegisterScript(request, response);
            }
            else {
               renderRegisterScript(request, response);
            }
         }
         catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while registering signup script.", e);
         }
      }
      else if (uri.endsWith(Util.AccountsUIURLs.REGISTER_SESSION_PAGE.getURI())) {
         final DataHandler dataHandler = DataHandler.getInstance();
         final String appDomain = dataHandler.getCookieDomain(request);
         String ticket = request.getParameter("ticket");
         String tokenPair = null;
         try {
            // The ticket is validated against the cookie domain. A valid result is a
            // colon-separated string: its first field is the zaid, its third field feeds the auth
            // header, and its fourth field is read as the remember value for the cookie.
            tokenPair = Util.AUTHAPI.validateTokenPairTempTicket(ticket, appDomain, null);
            if (IAMUtil.isValid(tokenPair)) {
               final String ids[] = tokenPair.split(":");
               if (ids.length > 2) {
                  final String zaid = ids[0];
                  TokenPairManager.TokenPairAuthHeader tokenPairAuth = TokenPairManager.TokenPairAuthHeader.getInstance(zaid, ids[2], appDomain, dataHandler.isClientPortal());
                  final TokenPairManager tpm = new TokenPairManager(zaid, dataHandler.isClientPortal());
                  tpm.setCookieDomain(appDomain);
                  tpm.addAuthHeader(tokenPairAuth);
                  final int remember = IAMUtil.getInt(ids[3]);
                  tpm.setCookie(request, response, remember, true);
                  try {
                     // A failure to set DCL cookies is logged but does not undo the session
                     // cookies already set.
                     DCLUtil.setDCLCookies(response, DCLUtil.getPresentLocation());
                  }
                  catch (Exception e) {
                     LOGGER.log(Level.WARNING, "Exception while adding DCL cookies.", e);
                  }
               }
            }
         }
         catch (IAMException e) {
            LOGGER.log(Level.WARNING, "Exception while signup session creation.", e);
         }
         // An invalid ticket is only logged, so this redirect to signin, with the request's
         // service parameters appended, happens whether or not a session was created.
         response.sendRedirect(com.zoho.accounts.internal.util.Util.appendServiceParams(Util.getCurrentIAMServerURL(request) + "/signin", request));
         return;
      }
   }

   /**
    * Renders the read-only signup screen when signup is disallowed, the server is in read-only
    * mode, or the "disable.accounts.user.registration" setting is true (default false). Otherwise
    * it renders the full signup screen with the loaded signup params, a StaticContentLoader under
    * "SCL", and the "mobile.placeholder.data" setting (default empty).
    */
   private static void showRegisterPage(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
   	
    boolean signupallowed = DataHandler.getInstance().isSignupAllowed();
    
      if (!signupallowed || Util.isReadOnlyMode() || (boolean) AccountsConfiguration.getConfigurationTyped("disable.accounts.user.registration", false)) {
         Map<String, Object> map = new HashMap<String, Object>();
         // On Charm the read-only screen also receives the configured valid signup URL.
         if(Util.isCharm())
         {
        	 map.put("validSignupURL", AccountsConfiguration.CHARM_VAILD_SIGNUP_URL.toStringValue());
         }
         TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPNEW_RO.getScreenName(), map, response.getWriter());
         return; 
      }
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("signup", DataHandler.getInstance().loadSignupParams(request));
      map.put("SCL", new StaticContentLoader());
      map.put("newPhoneData", AccountsConfiguration.getConfiguration("mobile.placeholder.data",""));
      TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPNEW.getScreenName(), map, response.getWriter());
      return;
   }

   /**
    * Client-portal variant of showRegisterPage: only the signup-allowed flag decides on the
    * read-only screen, and the full page uses the CLIENTSIGNUP screen instead of SIGNUPNEW.
    */
   private static void showClientPortalRegisterPage(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
      if (!DataHandler.getInstance().isSignupAllowed()) {
         Map<String, Object> map = new HashMap<String, Object>();
         TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPNEW_RO.getScreenName(), map, response.getWriter());
         return;     }
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("signup", DataHandler.getInstance().loadSignupParams(request));
      map.put("SCL", new StaticContentLoader());
      map.put("newPhoneData", AccountsConfiguration.getConfiguration("mobile.placeholder.data",""));
      TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.CLIENTSIGNUP.getScreenName(), map, response.getWriter());
      return;
   }

   /**
    * Starts from an empty map, so a disallowed signup still renders SIGNUPSTATIC with only
    * signupDisabled set; when signup is allowed, the map from loadSignupScript replaces it.
    */
   private static void renderRegisterScript(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
      Map<String, Object> signupScriptMap = new HashMap<String, Object>();
      if (DataHandler.getInstance().isSignupAllowed()) {
         signupScriptMap = DataHandler.getInstance().loadSignupScript(request);
      }
      else {
         signupScriptMap.put("signupDisabled", "true");
      }
      TemplateLoader.loadScreenContent(request, "AaaServer", AccountsConstants.Screen.SIGNUPSTATIC.getScreenName(), signupScriptMap, response.getWriter());
      return;
   }

   /**
    * Needs a current client-portal zaid; without one it throws IAMException O121, which doGet
    * logs, and the script response gets no body.
    */
   private static void renderPortalRegisterScript(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
      final String zaid = ClientPortalUtil.getCurrentZAID();
      if (!IAMUtil.isValid(zaid)) {
         throw new IAMException(IAMException.IAMErrorCode.O121);
      }
      Map<String, Object> signupScriptMap = new HashMap<String, Object>();
      if (DataHandler.getInstance().isSignupAllowed()) {
         signupScriptMap = DataHandler.getInstance().loadSignupScript(request);
      }
      else {
         signupScriptMap.put("signupDisabled", true);
      }
      // Unlike the non-portal script, the template here is chosen by a ScreenFileTemplate constant
      // rather than by a service name and screen name.
      TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.SIGNUP_STATIC, signupScriptMap, response.getWriter());
      return;
   }
   /**
    * @param map
    * @return org.json.JSONArray
    * Returns the federated identity providers enabled for common federated signin.
    */
   public static JSONArray updateIdpProviders(Map<String, Object> map) {
	   AccountsConstants.IdentityProvider[] identityProvider = AccountsConstants.IdentityProvider.values();
	   org.json.JSONArray  fedlist = new org.json.JSONArray();
	   // i tracks the next free index, so accepted providers are packed densely and skipped
	   // providers leave no gaps.
	   int i=0;
       for(AccountsConstants.IdentityProvider currentprovider: identityProvider)
       {
    	   // A provider is considered only if its sign-in type is FEDERATED_SIGNIN and it is
    	   // neither JWT nor ICLOUD; it is then added only when common federated signin is enabled
    	   // for its lowercase name.
    	   if((AccountsConstants.IdentityProvider.getSignInType(currentprovider) == AccountsConstants.IdentityProvider.SignInType.FEDERATED_SIGNIN) && (currentprovider!=AccountsConstants.IdentityProvider.JWT) && (currentprovider!=AccountsConstants.IdentityProvider.ICLOUD)){				   
    		   String idp=currentprovider.name().toLowerCase();
    		   if(Util.isCommonFSEnabledFor(idp))
    		   {
    			   // The enabled check above still uses "azure", but the list reports it as
    			   // "microsoft"; for example an enabled AZURE provider is added as "microsoft".
    			   idp=idp.equals("azure")?"microsoft":idp;
                   fedlist.put(i,idp);
                   i++;
    		   }
    		
    	   }
       }
       
	return fedlist;
   }

   /**
    * @param signUpConfig
    * @param spMode
    * this function will add signupmode values in signupConfig json.
    */
   public static void addSignupModeData(JSONObject signUpConfig, AccountsInternalConst.SignupMode spMode) {
	// Copies the mode's five required flags into signUpConfig under snake_case keys, overwriting
	// any existing values.
	signUpConfig.put("email_required",spMode.isEmailRequired);
	signUpConfig.put("password_required",spMode.isPasswordRequired);
	signUpConfig.put("mobile_required",spMode.isMobileRequired);
	signUpConfig.put("username_required",spMode.isUserNameResquired);
	signUpConfig.put("rmobile_required",spMode.isRecoveryRequired);
	// When both email and mobile are required, the pair is replaced by a single
	// emailormobile_required true, with email_required and mobile_required forced to false. For
	// example, a mode needing email, mobile and password ends with emailormobile_required true,
	// password_required true, and email and mobile false.
	if(spMode.isEmailRequired && spMode.isMobileRequired) {
		signUpConfig.put("emailormobile_required",true);
		signUpConfig.put("mobile_required",false);
		signUpConfig.put("email_required",false);
	}
}
}
