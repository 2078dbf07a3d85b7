/*
 * Serves the account confirmation endpoint, and builds and sends the mails whose links lead to it.
 * Requests to "/confirm" under the context path are passed to another confirmation page handler.
 * SEND, sendSecondaryWelcomeEmail and sendConfirmation follow the same path: they resolve the
 * email, load a localized template through getMailTemplate and getMailTemplateTxt, register an
 * ACCOUNT_CONFIRMATION digest with an expiry, and fill in the name, link, expiry days and IP
 * before sending HTML and plain text parts. Those two template methods share the static
 * confirmationTemplates cache. CONFIRM takes a digest from the request, checks it, marks the email
 * confirmed and the digest validated, and forwards to a result page named by a "cause" attribute.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class Confirmation extends HttpServlet {

    private static final long serialVersionUID = -6305128358776623873L;
    public static final Logger logger = Logger.getLogger(Confirmation.class.getName());
	/**
	 * Static cache of localized templates, shared by every caller. Keys have the form
	 * fileName[_txt][_partner]_language, for example "password_en" for HTML and "password_txt_en"
	 * for text. Entries are added on first use and never removed in this class, so a template file
	 * changed on disk is not read again while the class stays loaded.
	 */
	public static Map<String, String> confirmationTemplates = new HashMap<String, String>();
    
    /**
     * Appended to the file name for both the HTML and the text variant; both read the same file.
     */
    static final String FILE_EXTENSION = ".tpl";

    ServletContext context = null;
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Kept from the servlet config; CONFIRM takes its context as a parameter instead.
        context = config.getServletContext();
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST is handled exactly like GET.
        doGet(req, res);
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        
        HttpServletRequest request = req;
        HttpServletResponse response = res;
        String uri = request.getRequestURI();
        String path = request.getContextPath();
        logger.log(Level.FINE, "Confirmation URI {0}", uri);
        // Only an exact match is handled. With context path "/acc", only "/acc/confirm" is served;
        // "/acc/confirm/" or any other URI gets an empty response.
        if (uri.equals(path + "/confirm")) {
            try {
                // The two false flags are passed through unchanged to the page handler.
                com.zoho.accounts.webclient.servlet.Confirmation.showAccountConfirmationPage(request, response, false, false);
            }
            catch(Exception e) {
                // Wraps any checked or runtime failure so that it fits doGet's declared
                // IOException.
                throw new IOException(e);
            }
        }
    }
    
    /**
     * Returns the localized HTML template for fileName and loads it only once per key. If loading
     * or localizing throws, the error is logged and nothing is cached, so this call returns null
     * and the next call tries again. Callers that use the result with replace then throw, and
     * their own catch turns that into false.
     */
    public static String getMailTemplate(String fileName, String language, User user) {

        PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
        String partnerName = partnerAccount != null ? partnerAccount.getPartnerName() : null;

        // The normalized code is used both in the cache key and in getI18NTemplate, so the key
        // matches the language of the cached text.
        language = Util.getSupportedLanguageCode(language);

        // For example, fileName "confirmation", partner "p1" and language "fr" give
        // "confirmation_p1_fr"; with no current partner the key is "confirmation_fr".
        String key = partnerName != null ? fileName + "_" + partnerName + "_" + language : fileName + "_" + language;

        if (!confirmationTemplates.containsKey(key)) {
            try {
                String templateDirectory = Main.getIAMPath() + "/template/";
                String confirmationtemplate = templateDirectory + fileName + FILE_EXTENSION;
                // Values that getI18NTemplate takes from user, such as the support address, are
                // cached along with the text. Later calls with the same key, even for other users,
                // get the values of the first user.
                String confirmMail = getI18NTemplate(fileName, Main.loadAsString(confirmationtemplate), language, user);
 
                confirmationTemplates.put(key, confirmMail);
            } catch (Exception e) {
                logger.log(Level.WARNING, null, e);
            }
        }

        return confirmationTemplates.get(key);
    }

    /**
     * Same as getMailTemplate, but caches the markup-stripped text under a "_txt_" key. Both
     * variants are built from the same .tpl file and localized separately.
     */
    public static String getMailTemplateTxt(String fileName, String language, User user) {

        PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
        String partnerName = partnerAccount != null ? partnerAccount.getPartnerName() : null;

        language = Util.getSupportedLanguageCode(language);

        String txtKey = partnerName != null ? fileName + "_txt_" + partnerName + "_" + language : fileName + "_txt_" + language;

		if (!confirmationTemplates.containsKey(txtKey)) {
			try {
                String templateDirectory = Main.getIAMPath() + "/template/";
                String confirmationtemplateTxt = templateDirectory + fileName + FILE_EXTENSION;
                String confirmMailTxt  = getI18NTemplate(fileName,Main.loadAsString(confirmationtemplateTxt),language, user);

                // Only the stripped text is stored; the HTML variant lives under its own key.
                confirmationTemplates.put(txtKey, extractText(confirmMailTxt));
			}
			catch(Exception ex){
                logger.log(Level.WARNING,null,ex);
			}
		}
        return confirmationTemplates.get(txtKey);
    }

    private static String extractText(String content){
        
        // null is returned unchanged. The regexes run in order, and that order matters. For
        // example, "<p>Hi</p>\n<p>Bob</p>" is collapsed to "<p>Hi</p> <p>Bob</p>", its closing
        // tags become "\n", and the remaining tags are removed, leaving "Hi\n Bob\n".
        if(content != null) {
					
			/*replacing multiple whitespaces with single space*/
			content = content.replaceAll("\\s+", " ");

            /*removing HTML comments and the head section*/
            content = content.replaceAll("<!--.*?-->", "");
            // This works only because whitespace was collapsed first. Without DOTALL, "." does not
            // match line breaks, so a comment or head spanning several lines would otherwise
            // survive.
            content = content.replaceAll("<head>.*?</head>", "");
			
            /*Line-breaking tags to newline*/
            content = content.replaceAll("<br.*?>", "\n");
            // The newlines inserted from here on are added after the collapse, so they are kept in
            // the output. The tag removal below must come after these steps, because it would
            // delete the closing tags they look for.
            content = content.replaceAll("</li>", "\n");
            content = content.replaceAll("</div>", "\n");
            content = content.replaceAll("</p>", "\n");
	        content = content.replaceAll("</tr>", "\n");
            // Any closing heading tag from h1 to h6 becomes a line break.
            content = content.replaceAll("</h[1-6]>", "\n");
            
            /*Table Data to space*/
	        content = content.replaceAll("</t[dh]>", " ");

            /*Remove the Html tags enclosed within "<>"*/
            content = content.replaceAll("<.*?>","");

            /*Trimming surrounding whitespace and replacing non-breaking space entities*/
            content = content.replaceFirst("^\\s+","");
            // Trailing whitespace, including a run of the newlines added above, is replaced by a
            // single newline.
            content = content.replaceFirst("\\s+$","\n");
            // Entities are replaced only after tag removal, so a space created here cannot affect
            // the tag patterns.
            content = content.replaceAll("&nbsp;"," ");
            // The numeric form is dropped, while "&nbsp;" above becomes a space.
            content = content.replaceAll("&#160;","");
        }
        // Each step returns a new string; the argument itself is not changed.
        return content;
    }
    
    /**
     * Replaces the "$NAME" placeholders of a template with localized messages. String.replace
     * matches literally, so "$" is not a regex sign, and every occurrence is replaced. Only the
     * branch matching fileName runs, followed by the common replacements; an unknown fileName gets
     * only the common ones. Placeholders such as $FULL_NAME, $URL and $IP are left for the senders
     * to fill.
     */
    public static String getI18NTemplate(String fileName, String templateFile,String language,User user){
		
		PartnerAccount partnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
        VO partnerConfig = partnerAccount != null ? partnerAccount.getConfigurations() : null;
		
        String supportEmailId = Util.getSupportEmailId(user);
        String abuseEmailId = AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@company.example");
        String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support");

		// This default is used by "password" unless a partner configuration replaces it.
		String supportHelpContent = Util.getI18NMsg(language,"IAM.TPL.CONFIRMATION.SUPPORT.LINK",supportHelpLink);
		
		// This is computed before the partner override below, so the "confirmation" branch always
		// shows the address from Util.getSupportEmailId(user), even when a partner sets its own.
		String supportHelpText = Util.getI18NMsg(language, "IAM.USER.EMAIL.SUPPORT.TEXT",supportHelpLink,supportEmailId);

        // A partner's configured support and abuse addresses win over the defaults when set. The
        // support help line then becomes the reply-email message with the chosen support address.
        if (partnerConfig != null) {
        	String supportConfig = partnerConfig.getProperty("iam.mail.support.emailid");
            String abuseConfig =  partnerConfig.getProperty("iam.mail.abuse.emailid");
            
            supportEmailId = supportConfig != null ? supportConfig : supportEmailId;
           	abuseEmailId = abuseConfig != null ? abuseConfig : abuseEmailId;

            supportHelpContent = Util.getI18NMsg(language, "IAM.TPL.CONFIRMATION.REPLY_EMAIL", supportEmailId);
        }

        if("confirmation".equals(fileName)){
            
            templateFile = templateFile.replace("$THANKYOU_BYZOHO",Util.getI18NMsg(language, "IAM.USER.MAIL.CONFIRMATION.WELCOME"))
									   .replace("$CONFIRM_ACCOUNT_TEXT",Util.getI18NMsg(language, "IAM.USER.MAIL.CONFIRMATION.CONFIRM.ACCOUNT.TEXT"))
									   .replace("$BOTTOM_NOTE", Util.getI18NMsg(language, "IAM.TPL.CONFIRMATION.BOTTOM.NOTE"))
									   .replace("$EMAIL_SUBSCRIPTION", Util.getI18NMsg(language, "IAM.TPL.CONFIRMATION.SUBSCRIPTION"))
                                       .replace("$CHEERS", Util.getI18NMsg(language, "IAM.TPL.CHEERS"))
                                       .replace("$HELLO_WELCOME",Util.getI18NMsg(language, "IAM.TPL.SIGNUP.HELLO.WELCOME"));
            
            // This uses supportHelpText from before the partner override, not supportHelpContent.
            templateFile = templateFile.replace("$CONFIRM_REPLY_EMAIL",supportHelpText);
        }
		else if("password".equals(fileName)){
			
			templateFile = templateFile.replace("$RESETPASS_TXTNEXT",Util.getI18NMsg(language, "IAM.TPL.PASSWORD.RESETPASS.TEXT"))
									   .replace("$RESET_PASS_TXT", Util.getI18NMsg(language, "IAM.TPL.PASSWORD.RESETPASS"))
									   .replace("$RESET_PASS_NOT_REQUESTED", Util.getI18NMsg(language, "IAM.TPL.PASSWORD.NOT.REQUESTED"))
									   .replace("$PASSWORD_ALERT", Util.getI18NMsg(language, "IAM.PASSWORD.RESET.QUERIES", supportEmailId))
									   .replace("$EMAIL_SUBSCRIPTION", Util.getI18NMsg(language, "IAM.TPL.PASSWORD.SUBSCRIPTION"));
			
			// This uses supportHelpContent, which depends on whether a partner configuration
			// exists.
			templateFile = templateFile.replace("$PASSWORD_REPLY_EMAIL", supportHelpContent);
		}
		else if("grpconfirmation".equals(fileName)){
			
			templateFile = templateFile.replace("$GROUP_OWNER_INVITED_YOU",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.OWNER.INVITED.YOU"))
									   .replace("$DESCRIPTION_OFTHE_GRP",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.DESCRIPTION.OFTHE.GRP"))
									   .replace("$ACCEPT_TEXT",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.ACCEPT.TEXT"))
									   .replace("$ACCEPT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.TOACCEPT.GRPINVITATION"))
									   .replace("$GROUP_ALREADYINFO", Util.getI18NMsg(language, "IAM.TPL.GROUP.ALREADY.INVITED", supportEmailId))
									   .replace("$REJECT_TEXT", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.REJECT.TEXT"))
									   .replace("$REJECT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.TOREJECT.GRPINVITATION"));
		}
		else if("newusergrpconfirmation".equals(fileName)){
			
			templateFile = templateFile.replace("$GROUP_OWNER_INVITED_YOU",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.OWNER.INVITED.YOU"))
									   .replace("$DESCRIPTION_OFTHE_GRP",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.DESCRIPTION.OFTHE.GRP"))
									   .replace("$ACCEPT_TEXT",Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.ACCEPT.INVITATION"))
									   .replace("$ACCEPT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.TOACCEPT.GRPINVITATION"))
									   .replace("$REJECT_TEXT", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.REJECT.INVITATION"))
									   .replace("$GROUP_ALREADYINFO", Util.getI18NMsg(language, "IAM.TPL.GROUP.ALREADY.INVITED", supportEmailId))
									   .replace("$REJECT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.TOREJECT.GRPINVITATION"));
		}
		else if("orginvitation".equals(fileName)){
			
			templateFile = templateFile.replace("$WELCOME_TO_ORG", Util.getI18NMsg(language, "IAM.TPL.ORG.WELCOME.TEXT"))
									   .replace("$WELCOME_TO_ZOHO", Util.getI18NMsg(language, "IAM.TPL.ORG.WELCOME"))
									   .replace("$ACCEPT_TEXT", Util.getI18NMsg(language, "IAM.TPL.GRPCONFIRM.ACCEPT.TEXT"))
									   .replace("$ACCEPT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.ORGINVITATION.TOACCEPT"))
									   .replace("$ORG_ALREADYPART",Util.getI18NMsg(language, "IAM.TPL.ORG.ALREADY.PART", supportEmailId))
									   .replace("$REJECT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.ORGINVITATION.TOREJECT"));
		}
		else if("newuserorginvitation".equals(fileName)){
			
			templateFile = templateFile.replace("$WELCOME_TO_ORG", Util.getI18NMsg(language, "IAM.TPL.NEWUSERORG.WELCOME.TEXT"))
									   .replace("$ACCEPT_TEXT", Util.getI18NMsg(language, "IAM.TPL.ORGINVITATION.NEWUSER.ACCEPT"))
									   .replace("$ACCEPT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.ORGINVITATION.TOACCEPT"))
									   .replace("$ORG_ALREADYPART",Util.getI18NMsg(language, "IAM.TPL.ORG.ALREADY.PART", supportEmailId))
									   .replace("$REJECT_REQUEST", Util.getI18NMsg(language, "IAM.TPL.ORGINVITATION.TOREJECT"));
		}
		else if("closeaccount".equals(fileName)){
			
			templateFile = templateFile.replace("$CLOSEACCOUNT_MSG", Util.getI18NMsg(language, "IAM.TPL.CLOSEACCOUNT.MSG",Util.getI18NMsg(language,"IAM.HOME.LINK")))
									   .replace("$IAMCLOSE_THANKS", Util.getI18NMsg(language, "IAM.TPL.CLOSE.EMAIL.THANKS"))
									   .replace("$CLOSE_NOTE_BOTTOM", Util.getI18NMsg(language, "IAM.TPL.CLOSE.NOTE.BOTTOM",supportEmailId))
									   .replace("$CLOSE_FOOTER", Util.getI18NMsg(language, "IAM.CLOSE.FOOTER"));
		}
		else if("confirmation_secondary".equals(fileName)){
			
			templateFile = templateFile.replace("$DEAR_USER",Util.getI18NMsg(language, "IAM.TPL.DEAR.NAME"))
									   .replace("$SECONDARY_CONFIRM_ACCOUNT_TEXT", Util.getI18NMsg(language, "IAM.TPL.SECONDARY.EMAIL.TXT"))
									   .replace("$BOTTOM_NOTE", Util.getI18NMsg(language, "IAM.TPL.SECONDARY.EMAIL.NOTE"))
									   .replace("$EMAIL_SUBSCRIPTION", Util.getI18NMsg(language, "IAM.TPL.CONFIRMATION.SUBSCRIPTION"));

			// The secondary mail's alert uses supportEmailId after any partner override.
			templateFile = templateFile.replace("$CONFIRM_REPLY_EMAIL", Util.getI18NMsg(language, "IAM.TPL.SECONDARY.MAIL.ALERT", supportEmailId));
		}
		else if("confirmation_email".equals(fileName)){

            // "$ZOHO_ADDRESS" is also in the common list below; once it is replaced here, that
            // later replace finds nothing.
            templateFile = templateFile.replace("$ZOHO_ADDRESS", Util.getI18NMsg(language, "IAM.TPL.ZOHO.ADDRESS"))
                                       .replace("$CHEERS", Util.getI18NMsg(language, "IAM.TPL.CHEERS"));
		}
		
		// This must run after the per-file branches. "$HELLO" is a prefix of "$HELLO_WELCOME", so
		// running it first would leave a stray "_WELCOME" in confirmation mails.
		templateFile = templateFile.replace("$HI_FULLNAME", Util.getI18NMsg(language, "IAM.TPL.HI.FULLNAME"))			
								   .replace("$HELLO", Util.getI18NMsg(language,"IAM.TPL.HELLO"))
								   .replace("$IGNORE_EMAIL_TEMPLATE", Util.getI18NMsg(language,"IAM.TPL.EMAIL.IGNORE"))
								   .replace("$THANKS", Util.getI18NMsg(language,"IAM.TPL.THANKS"))
								   .replace("$ZOHO_TEAM", Util.getI18NMsg(language,"IAM.TPL.ZOHO.TEAM"))
								   .replace("$HOME_LINK", Util.getI18NMsg(language,"IAM.HOME.LINK"))
								   .replace("$ZOHO_ADDRESS", Util.getI18NMsg(language,"IAM.TPL.ZOHO.ADDRESS"))
								   .replace("$ABUSE_COMPLAINT_TEXT",Util.getI18NMsg(language,"IAM.TPL.SPAM.TEXT.CONFIG", abuseEmailId));

		return templateFile;
    }


    /**
     * Each SEND overload fills one default and delegates; in this one the user is found from
     * emailid.
     */
    public static boolean SEND(String emailid, String language, String ip) {
		return SEND(emailid, null, language, ip);
    }

	public static boolean SEND(String emailid, User user, String language, String ip) {
		// The default service URL is the IAM URL.
		return SEND(emailid, user, language, ip, Util.getIAMURL());		
	}
	
	public static boolean SEND(String emailid, User user, String language, String ip, String serviceURL) {
        return SEND(emailid, user, language, ip, null, serviceURL);
    }

    public static boolean SEND(String emailid, User user, String language, String ip, String serviceName, String serviceURL) {
    	// The chain ends with iam3Mail false.
    	return SEND(emailid, user, language, ip, serviceName, serviceURL, false);
    }
    
    /**
     * Sends the primary confirmation mail, hands off to another mailer, or sends the secondary
     * mail when the email is not primary. It returns false when the email cannot be found or when
     * any step throws; otherwise it returns true once the mail has been handed off.
     */
    public static boolean SEND(String emailid, User user, String language, String ip, String serviceName, String serviceURL, boolean iam3Mail) {
        
        try {
        	
			AccountType accountType = AccountType.PERSONAL;
        	Account account = null;
            UserEmail ue = null;
            
            
            if(user == null) {
            	// A user lookup by email is done only when none was passed in.
            	user = Util.USERAPI.getUser(emailid);
            }

            if(user != null) {
            	ue = user.getEmail(emailid);

                // If the user's own email list lacks the address, a direct lookup by email is
                // used.
                ue = ue == null ? Util.USERAPI.getEmail(emailid) : ue;
            }
            
            if (ue == null) {
                logger.log(Level.FINE, "No such email present {0}", emailid);
                return false;
            }
			else {
                // ue is set only when user is non-null, so user is non-null from here on.
                language = language == null ? user.getLanguage() : language;
				// An invalid or missing serviceURL falls back to the IAM URL; this value is stored
				// in the digest.
				serviceURL = Util.isValid(serviceURL) ? serviceURL : Util.getIAMURL();

				// On this path MailUtil.resendConfirmation does the whole job and true is
				// returned. The template path below is skipped, and so is the primary and
				// secondary email check.
				if(iam3Mail || Util.isRebrandSupported(serviceName)){
					account = Accounts.getAccountURI(user.getZaid()).GET();
					MailUtil.resendConfirmation(account, user.getZuid(), emailid, false, user.getIDP(), user.getFirstName(), user.getLastName(), language, ip, serviceName,  serviceURL);
					return true;
				}

				if(user != null && user.isOrgUser()){
					accountType = AccountType.ORG;
				}
            }
            
            // accountType is not passed on; sendSecondaryWelcomeEmail reads the type from the
            // account record.
            if (!ue.isPrimary()) {

                return sendSecondaryWelcomeEmail(emailid, user, language, ip, serviceURL);
            }
            
            
            language = Util.getSupportedLanguageCode(language);

            // If the template could not be loaded, this is null, the replace below throws, and the
            // catch returns false.
            String confirmation = getMailTemplate("confirmation", language, user);
            String confirmationTxt = getMailTemplateTxt("confirmation", language, user);

            String subject = getSubject("IAM.USER.MAIL.CONFIRMATION.SUBJECT", language);
            
            String fName = user.getDisplayName();
            String from = Util.getAdminEmailId();
            String currentTime = System.currentTimeMillis()+"";
			String argsData ="";
			// argsData records the email and the generation time. CONFIRM later reads the email
			// back from this JSON.
			JSONObject json = new JSONObject();
			json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
			json.put("Generated_Time", currentTime);
			argsData = json.toString();
			
			// With a period of 7 days, the expiry is now plus 604,800,000 ms.
			long expiryTime = System.currentTimeMillis() + getConfirmationPeriod();

			// The digest is bound to the user's zuid, the email, the service URL and the
			// ACCOUNT_CONFIRMATION type, which CONFIRM's criteria accept.
			Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(Account.Digest.newBuilder().setZid(user.getZuid()).setZidType("user").setEmailId(emailid).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue()).setArgsData(argsData).setExpiryTime(expiryTime).build());
            String digest = digestUri.getResourceInstance();
                        // The decrypted resource instance is the value that goes into the link;
                        // CONFIRM passes that same DIGEST parameter to getDigest.
                        digest = CryptoUtil.decrypt("iamsecret", digest);
            String url = Util.getIAMURL() + "/confirm?DIGEST=" + Util.encode(digest);
            // The days shown in the mail come from the same setting that set the expiry above.
            String alloweddays = String.valueOf(AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
            // Only the name and IP are HTML-escaped in the HTML part; the URL is inserted as
            // built. A null name or ip makes replace throw, and the catch then returns false.
            String message = confirmation.replace("$FULL_NAME", escapeHtml(fName)).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", escapeHtml(ip));
            // The plain text part takes the raw values, with no escaping.
            String plainTxt = confirmationTxt.replace("$FULL_NAME", fName).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", ip);
            
            com.adventnet.zoho.SendMail.DO(from, emailid, subject, message, plainTxt, language, true, SendMail.MailType.CONFIRM_EMAIL, accountType);
            logger.log(Level.FINE, "Confirmation mail sent to {0}", fName);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "", e);
            return false;
        }
    }

	private static long getConfirmationPeriod() {
    
		// The 1000L literal makes the product a long. For example, 30 days gives 2,592,000,000 ms,
		// which exceeds the int range and would overflow in int arithmetic.
		return AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue() * (1000L * 60 * 60 * 24);
    }

	/**
	 * Escapes the five HTML-significant characters, e.g. "A&B<" becomes "A&amp;B&lt;". null is
	 * returned unchanged, and other characters pass through.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// The builder starts at the input length and grows as entities add characters.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
    
    /**
     * Handles a confirmation link. Every outcome either forwards to confirm.jsp with a "cause"
     * attribute or, when a password is required, writes a plain-text status. A missing or invalid
     * DIGEST and any exception lead to the INVALID_CONFIRMATION forward at the end.
     */
    public static void CONFIRM(HttpServletRequest request, HttpServletResponse response, ServletContext context) throws ServletException,IOException {
        
        String digest = request.getParameter("DIGEST");
        String password = request.getParameter("PASSWORD");
        UserEmail ue = null;

        if (Util.isValid(digest)) {

            try {
                // The JSP sees "/confirm" as requestURI, however this method was reached.
                request.setAttribute("requestURI", "/confirm");
				String email = null;
				
                // Both confirmation and invitation digests are accepted.
                Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
				
				criteria.or(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));

				// null when no digest of those types matches; email then stays null and the check
				// below gives INVALID_CONFIRMATION.
				Account.Digest accDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, criteria);
				
				if(accDigest != null) {
					
					// A validated digest always reports "already confirmed", whatever state the
					// email is in now.
					if(accDigest.getIsValidated()){
                    	request.setAttribute("cause", "ACCOUNT_ALREADY_CONFRIMED");
                    	context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
						return;
                	}
					try{
                    	if(Util.isValid(accDigest.getArgsData())){
							JSONObject jobj = new JSONObject(accDigest.getArgsData());

							// An expired digest leaves email null, so the result is
							// INVALID_CONFIRMATION.
							if(accDigest.getExpiryTime() > System.currentTimeMillis()){
								email = jobj.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
								ue = email != null ? Util.USERAPI.getEmail(email) : null;
								long digestZUID = Util.getLong(accDigest.getZid());
								// The owner check is skipped when Util.getLong returns -1 for the
								// digest's zid. Otherwise the email must belong to that zuid.
								if (ue == null || (digestZUID != -1L && digestZUID!= ue.getZUID())) {
									request.setAttribute("cause", "INVALID_CONFIRMATION");
									context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
									return;
								}
								else if (ue.isConfirmed()) {
									request.setAttribute("cause", "ACCOUNT_ALREADY_CONFRIMED");
							    	context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);	
									return;
								}
							}
                    	}
						else {
                        	logger.log(Level.WARNING, "Invalid Enteries found in Account Invitation");
                    	}

					}
					catch(Exception ex) {
                    	// Errors while parsing or looking up are logged at INFO. Control falls
                    	// through to the email check below, which rejects the request if email is
                    	// still null.
                    	logger.log(Level.INFO, null, ex);
					}
				}

                // This fetches the email record again and overwrites any value from above.
                if (email == null || (ue = Util.USERAPI.getEmail(email)) == null) {
                    request.setAttribute("cause", "INVALID_CONFIRMATION");
                    context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
                    return;
                }
            	
				User u = Util.USERAPI.getUserFromZUID(String.valueOf(ue.getZUID()));
				
				// A missing or inactive user is rejected as an invalid confirmation.
				if(u != null && u.isActive()) {
					// When the configuration entry is absent, no password is required.
					boolean isPasswordRequired = (Boolean) AccountsConfiguration.getConfigurationTyped("accounts.verification.with.password", false);
					
                	// The expiry is checked against the current time again, as a separate check
                	// from the one above.
                	if(accDigest != null && accDigest.getExpiryTime() > System.currentTimeMillis()) {
                        
                        if(isPasswordRequired) {
							// With no PASSWORD parameter, confirm.jsp is shown without any cause
							// and nothing is confirmed yet.
							if(password == null) {
								context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
                                return;
                            }
                            // The password is checked against the user found by email. A mismatch
                            // writes "INVALID_PASSWORD" and nothing is changed.
                            if(!CSPersistenceAPIImpl.verifyPassword(Util.USERAPI.getUser(email), password)) {
                                    response.getWriter().println("INVALID_PASSWORD");
                                    return;
                            }
                        }

                        // The flag is set on the object first, then its new status is saved by
                        // email ID.
                        ue.setConfirmed(true);
                        CSPersistenceAPIImpl.changeUserEmailStatus(ue.getEmailId(), ue.getStatus());
						
						try {
							// Marking the digest validated makes a reused link take the "already
							// confirmed" branch. A failure here is only logged, and the email
							// stays confirmed.
							Accounts.getDigestURI("system", accDigest.getDigest()).PUT(Account.Digest.newBuilder().setIsValidated(true).build());
						}
						catch(Exception e) {
							logger.log(Level.INFO,"Exception in Updating Invitation Status",e);
						}

						if(request.getParameter("sch") != null){
							String serviceName = accDigest.getAppName();
							String day = request.getParameter("sch");
							// The confirmation is counted only when the digest has an app name and
							// "sch" is in the configured list of notify days.
							if(serviceName != null && AccountsConfiguration.UNCONFIRMED_EMAIL_NOTIFY_DAYS.checkCommaSpearatedList(day,false)) {
								AuditUtil.incrementConfirmationCountInRedis(day,serviceName);	
							}
						}
                        // The password flow answers with plain text; the other flow forwards to
                        // the JSP.
                        if(isPasswordRequired) {
							response.getWriter().println("SUCCESS_CONFIRMATION");
                            return;
                        }
                        else {
							request.setAttribute("cause", "ACCOUNT_INVITATION_ACCEPTED");
                            context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
                            return;
                        }
                    }

                    // For an org admin, this sets the org status to 1 and activates the org's
                    // users. It then returns without forwarding or writing anything.
                    if(u.isOrgUser() && u.isOrgAdmin()) {
                        Util.ORGAPI.updateOrgStatus(u.getZOID(), 1);
                        Util.ORGAPI.activateOrgUsers(u.getZOID(), true);
                    }
                    return;
            	}
				else {
                    request.setAttribute("cause", "INVALID_CONFIRMATION");
                    context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
                    return;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, null, e);
            }
        }

        // This covers a missing or invalid DIGEST and any exception caught above.
        request.setAttribute("cause", "INVALID_CONFIRMATION");
        context.getRequestDispatcher("/ui/unauth/confirm.jsp").forward(request, response);
            
    }
	
	public static String getSubject(String key, String language) {

        // The subject is just the localized message for key, with no arguments.
        return Util.getI18NMsg(language, key);
    }
	
	public static boolean tmpDebug = true;

	/**
	 * Sends the close-account notice to the user's contact email in the user's language through
	 * SendMail's template data, not through the .tpl templates here. It returns true once send
	 * returns, and false after logging any exception.
	 */
	public static boolean sendCloseAccountNotification(String signUpURL, User user) {
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put(MailUtil.MailConstants.FULL_NAME.toString(), user.getDisplayName());
            dataJson.put(MailUtil.MailConstants.EMAIL_ID.toString(), user.getContactEmail());
			dataJson.put("ABUSE_EMAILID", AccountsConfiguration.getConfiguration("abuse.emailid", "abuse@company.example"));
			// The image path is the server home, then "..", then "images".
			dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
			dataJson.put("SUPPORT_HELP_LINK", AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support"));
			dataJson.put("support_mail", AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
			dataJson.put("signupURL", signUpURL);
			SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.CLOSE_ACCOUNT_NOTIFICATION, user.getContactEmail(), dataJson); 
			sendMail.setLanguage(user.getLanguage());
	 		sendMail.send();
			logger.log(Level.FINE, "Close account notifycation mail sent to {0}", user.getContactEmail());
			return true;
		}
		catch(Exception e) {
           logger.log(Level.WARNING,null,e);
		}
		return false;
	 
	}

	/**
	 * Works like the primary path of SEND but uses the "confirmation_secondary" template and also
	 * fills $EMAIL_ID. The account type comes from the account record through AccountType.valueOf.
	 * A name that enum does not know throws, and the catch then returns false.
	 */
	private static boolean sendSecondaryWelcomeEmail(String emailid, User user, String language, String ip, String serviceURL) {
		try {
            
            // language may still be null when this is reached from SEND on the delegated path, so
            // it is defaulted here as well.
            language = language == null ? user.getLanguage() : language;

            language = Util.getSupportedLanguageCode(language);
            
            String confirmation = getMailTemplate("confirmation_secondary", language, user);
            String confirmationTxt = getMailTemplateTxt("confirmation_secondary", language, user);

			String alloweddays = String.valueOf(AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());

            String subject = getSubject("IAM.USER.SECONDARY.MAIL.CONFIRMATION.SUBJECT", language);
            
            serviceURL = Util.isValid(serviceURL)?serviceURL:Util.getIAMURL();
			
			String fName = user.getDisplayName();
            String from = Util.getAdminEmailId();
            String currentTime = System.currentTimeMillis()+"";
            String argsData ="";
			// The account is fetched only to read its type for the mail.
			Account account = Accounts.getAccountURI(user.getZaid()).GET();
			String accountType = account.getAccountType();
            JSONObject json = new JSONObject();
            json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
            json.put("Generated_Time", currentTime);
            argsData = json.toString();
            long expiryTime = System.currentTimeMillis() + getConfirmationPeriod();
            
			
            Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(Account.Digest.newBuilder().setZid(user.getZuid()).setZidType("user").setEmailId(emailid).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue()).setArgsData(argsData).setExpiryTime(expiryTime).build());
			String digest = digestUri.getResourceInstance();
            digest = CryptoUtil.decrypt("iamsecret", digest);
            String url = Util.getIAMURL() + "/confirm?DIGEST=" + Util.encode(digest);
            // The email ID is escaped in the HTML part, as the name and IP are.
            String message = confirmation.replace("$FULL_NAME", escapeHtml(fName)).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", escapeHtml(ip)).replace("$EMAIL_ID", escapeHtml(emailid));
            String plainTxt = confirmationTxt.replace("$FULL_NAME", fName).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", ip).replace("$EMAIL_ID", emailid);

            com.adventnet.zoho.SendMail.DO(from, emailid, subject, message, plainTxt, language, true, SendMail.MailType.SECONDARY_CONFIRMATION, AccountType.valueOf(accountType));
            logger.log(Level.FINE, "Confirmation mail sent to {0}", fName);
            return true;
		}
        catch (Exception e) {
            logger.log(Level.WARNING, "", e);
            return false;
        }
	}
    
	/**
	 * Sends a confirmation built from "confirmation_email". mailType 0 gives a resend text, 1
	 * gives an edit text that depends on whether the email is primary, and any other value gives
	 * the add-secondary text. The same digest and link steps as SEND follow. A null user makes
	 * getEmail throw, and the catch returns false.
	 */
	public static boolean sendConfirmation(String emailid, User user, String language, String ip, String serviceURL, int mailType) {
        
        try {
            
			// The support address comes from the user. Partner overrides are applied only inside
			// the cached template, not to this value.
			String supportEmailId = Util.getSupportEmailId(user);
            UserEmail ue = user.getEmail(emailid);

            ue = ue == null ? Util.USERAPI.getEmail(emailid) : ue;

            if (ue == null) {
                logger.log(Level.FINE, "No such email present {0}", emailid);
                return false;
            }
            
			language = language == null ? user.getLanguage() : language;
            serviceURL = Util.isValid(serviceURL) ? serviceURL : Util.getIAMURL();
            
            language = language == null ? user.getLanguage() : language;
            // The template methods normalize the code again, so this normalization and theirs
            // agree.
            language = Util.getSupportedLanguageCode(language);

            // Each mailType fills $NOTIFY, $MESSAGE, $BOTTOM_NOTE and $SUPPORT_TEXT itself before
            // the shared replacements below. These placeholders are not in getI18NTemplate's list,
            // so they are still present in the cached copy.
            String confirmation = getMailTemplate("confirmation_email", language, user);
            String confirmationTxt = getMailTemplateTxt("confirmation_email", language, user);
            
			String alloweddays = String.valueOf(AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
            String subject = null;

			if(mailType == 0) { 
                subject = getSubject("IAM.USER.MAIL.CONFIRMATION.RESEND.SUBJECT", language);

				confirmation = confirmation.replace("$NOTIFY", Util.getI18NMsg(language,"IAM.TPL.CONFIRMATION.NOTIFY"))
										   .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.CONFIRMATION.MESSAGE"))
										   .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.MESSAGE"))
				                           .replace("$BOTTOM_NOTE", Util.getI18NMsg(language, "IAM.TPL.SECONDARY.UPDATE.BOTTOM.NOTE"));

				confirmationTxt = confirmationTxt.replace("$NOTIFY", Util.getI18NMsg(language,"IAM.TPL.CONFIRMATION.NOTIFY"))
										          .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.CONFIRMATION.MESSAGE"))
			    		                          .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.MESSAGE"))
				                                  .replace("$BOTTOM_NOTE", Util.getI18NMsg(language, "IAM.TPL.SECONDARY.UPDATE.BOTTOM.NOTE"));
                 
				 String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support");
				
				 String supportHelpText = Util.getI18NMsg(language, "IAM.TPL.CONFIRMATION.SUPPORT", supportHelpLink, supportEmailId);
 
				confirmation = confirmation.replace("$SUPPORT_TEXT", supportHelpText);
				confirmationTxt = confirmationTxt.replace("$SUPPORT_TEXT", supportHelpText);

            }
			else if(mailType == 1) {
                
				if(ue.isPrimary()) {
                    subject = getSubject("IAM.USER.PRIMARY.MAIL.EDIT.SUBJECT", language);

					confirmation = confirmation.replace("$NOTIFY", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.NOTIFY"))
                                               .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.MESSAGE"))
                                               .replace("$BOTTOM_NOTE",Util.getI18NMsg(language, "IAM.TPL.PRIMARY.UPDATE.BOTTOM.NOTE"));

                	confirmationTxt = confirmationTxt.replace("$NOTIFY", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.NOTIFY"))
				                                     .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.PRIMARY.UPDATE.MESSAGE"))
				                                     .replace("$BOTTOM_NOTE", Util.getI18NMsg(language, "IAM.TPL.PRIMARY.UPDATE.BOTTOM.NOTE"));
				
					String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support");
				
					String supportHelpText = Util.getI18NMsg(language, "IAM.TPL.PRIMARY.UPDATE.SUPPORT", supportHelpLink, supportEmailId);
               
					confirmation = confirmation.replace("$SUPPORT_TEXT", supportHelpText);
				    confirmationTxt = confirmationTxt.replace("$SUPPORT_TEXT", supportHelpText);
                }
				else {
                    subject = getSubject("IAM.USER.SECONDARY.MAIL.EDIT.SUBJECT", language);

                	// This empties $NOTIFY and hides its block by inserting a style before the id.
                	// For example, `<div id="notify">` becomes `<div style="display:none;"
                	// id="notify">`.
                	confirmation = confirmation.replace("$NOTIFY","").replace("id=\"notify","style=\"display:none;\" id=\"notify")
                                               .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.SECONDARY.UPDATE.MESSAGE"))
                                               .replace("$BOTTOM_NOTE","");

                	confirmationTxt = confirmationTxt.replace("$NOTIFY","").replace("id=\"notify", "style=\"display:none;\" id=\"notify")
                                     		         .replace("$MESSAGE", Util.getI18NMsg(language,"IAM.TPL.SECONDARY.UPDATE.MESSAGE"))
                                                     .replace("$BOTTOM_NOTE","");
				
                	String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support");
				
                	String supportHelpText = Util.getI18NMsg(language, "IAM.TPL.SECONDARY.UPDATE.SUPPORT", supportHelpLink, supportEmailId);

                	confirmation = confirmation.replace("$SUPPORT_TEXT", supportHelpText);
                	confirmationTxt = confirmationTxt.replace("$SUPPORT_TEXT", supportHelpText);
                }
            }
			else{
				subject = getSubject("IAM.USER.SECONDARY.MAIL.ADD.SUBJECT",language);

				confirmation = confirmation.replace("$NOTIFY","").replace("id=\"notify", "style=\"display:none;\" id=\"notify")
				                           .replace("$MESSAGE",Util.getI18NMsg(language,"IAM.TPL.SECONDARY.ADD.MESSAGE"))
				                           .replace("$BOTTOM_NOTE","");
					
				confirmationTxt = confirmationTxt.replace("$NOTIFY","").replace("id=\"notify", "style=\"display:none;\" id=\"notify")
				                                 .replace("$MESSAGE",Util.getI18NMsg(language,"IAM.TPL.SECONDARY.ADD.MESSAGE"))
				                                 .replace("$BOTTOM_NOTE","");

				String supportHelpLink = AccountsConfiguration.getConfiguration("support.help.link", "https://help.company.example/portal/support");
				
				String supportHelpText = Util.getI18NMsg(language, "IAM.TPL.SECONDARY.ADD.SUPPORT", supportHelpLink, supportEmailId);

				confirmation = confirmation.replace("$SUPPORT_TEXT", supportHelpText);
				confirmationTxt = confirmationTxt.replace("$SUPPORT_TEXT", supportHelpText);
			}
            
			serviceURL = Util.isValid(serviceURL)?serviceURL:Util.getIAMURL();
			
			String fName = user.getDisplayName();
            String from = Util.getAdminEmailId();
            String currentTime = System.currentTimeMillis()+"";
            String argsData ="";
            JSONObject json = new JSONObject();
            json.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), emailid);
            json.put("Generated_Time", currentTime);
            argsData = json.toString();
            long expiryTime = System.currentTimeMillis() + getConfirmationPeriod();
			// The digest has the same shape as in SEND, with type ACCOUNT_CONFIRMATION, so CONFIRM
			// handles links from all three mail modes the same way.
			Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(Account.Digest.newBuilder().setZid(user.getZuid()).setZidType("user").setEmailId(emailid).setServiceUrl(serviceURL).setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue()).setArgsData(argsData).setExpiryTime(expiryTime).build());
            String digest = digestUri.getResourceInstance();
			digest = CryptoUtil.decrypt("iamsecret", digest);
            String url = Util.getIAMURL() + "/confirm?DIGEST=" + Util.encode(digest);
            String message = confirmation.replace("$FULL_NAME", escapeHtml(fName)).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", escapeHtml(ip)).replace("$EMAIL_ID", escapeHtml(emailid));
            String plainTxt = confirmationTxt.replace("$FULL_NAME", fName).replace("$URL", url).replace("$EXPIRY_DAYS", alloweddays).replace("$IP", ip).replace("$EMAIL_ID", emailid);
			// Here the account type comes from isOrgUser, not from the account record as in
			// sendSecondaryWelcomeEmail.
			AccountType accountType = (user.isOrgUser() ? AccountType.ORG : AccountType.PERSONAL);
            // All three modes use the CONFIRM_EMAIL mail type.
            com.adventnet.zoho.SendMail.DO(from, emailid, subject, message, plainTxt, language, true, SendMail.MailType.CONFIRM_EMAIL, accountType);
            
            logger.log(Level.FINE, "Confirmation mail sent to {0}", fName);

            return true;
        } 
		catch (Exception e) {
            logger.log(Level.WARNING, "", e);
            return false;
        }
    }
}
