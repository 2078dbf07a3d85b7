/*
 * Runs anti-spam checks from resource handlers when a user, screen name, email, full name, display
 * name or org domain is added or changed, and records or enforces the outcome. Each check reads
 * identifiers from the handler's row and its related rows, works out a service name from the
 * current request, and asks IAMSpamUtil for a status. A blocked result raises an IAMException with
 * AS101, or AS103 for domains; other failures are logged and the handler's row is returned.
 * handleAddUser puts its status on the URI as "antispam.status" for addSpamStaus to persist, and
 * caches it in request attributes keyed "antispam.validated." plus a lowercased value, which the
 * later handlers probe through HandlerUtil.isAntiSpamValidated before calling out. The two
 * activation handlers act only when the watched column value is 1.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.internal.IAMSpamStatus;
import com.adventnet.iam.internal.IAMSpamUtil;
import com.adventnet.iam.internal.IAMSpamUtil.AntiSpamEvent;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static handler methods and a logger, so no state is kept between calls; anything
 * shared travels on the URI attributes or the servlet request.
 */
public class AntiSpamHandler {
	
	/**
	 * Shared by every handler to log the failures they catch and do not rethrow.
	 */
	private static final Logger LOGGER = Logger.getLogger(AntiSpamHandler.class.getName());
	 
	/**
	 * Screens a new user at account creation and always returns the same row it was given. It
	 * reuses a status already placed on the URI, or else builds one from the email, screen name,
	 * mobile, name and admin details.
	 */
	public static Row handleAddUser(HandlerInfo handlerinfo) throws Exception
    {
        Row row = handlerinfo.getRow();
        
        try
        {
        	
        	// Close-account, user and DC migrations, and requests with no URI, skip the whole
        	// check, so the row comes back with no status attached.
        	if(!HandlerUtil.isCloseAccountMigration(handlerinfo.getURI()) && handlerinfo.getURI() != null && ( !HandlerUtil.isUserMigration(handlerinfo.getURI()) && !HandlerUtil.isDCMigration(handlerinfo.getURI()))) {
        		
        		// A status set earlier under "asresponse" replaces the remote call made further
        		// down; when it is present, the mobile and admin lookups are skipped.
        		IAMSpamStatus asresponse = (IAMSpamStatus)handlerinfo.getURI().getAttribute("asresponse");
        		AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
        		AccountsDataObject ado = (AccountsDataObject)handlerinfo.getDataObject();
        		// Each related row may be absent from the data object; the matching value then
        		// stays as the empty string set below.
        		Row ueRow = (Row)ado.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
        		Row snRow = (Row)ado.getRow(Accounts.RESOURCE.SCREENNAME.sqlname(), row);
        		Row umScreenName = (Row)ado.getRow(Accounts.RESOURCE.MOBILESCREENNAME.sqlname(), row);
        		Row accRow = (Row)ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
        		AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
        		
        		// These start as empty strings, not null, so a user with no email row is sent as
        		// "" rather than null.
        		String emailID = "";
        		String userName = "";
        		String phoneWithDial = "";
        		
        		if(ueRow != null) {
        			emailID = (String) ueRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
        		}
        		if(snRow != null) {
        			userName = (String) snRow.get(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME.column());
        		}
        		if(umScreenName != null) {
        			phoneWithDial = (String) umScreenName.get(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME.column());
        		}
        		
        		// "AaaServer" survives only when there is no current request. With a request, the
        		// servicename parameter wins, then InvokerUtil's request service name, then
        		// "AaaServer". Unlike the other handlers, this name is not passed through
        		// resolveServiceName.
        		String serviceName = "AaaServer";
                if(URI.getCurrentRequest() != null) {
                    serviceName = URI.getCurrentRequest().getParameter("servicename") != null ? URI.getCurrentRequest().getParameter("servicename") : null;
                    if(serviceName == null) {
                        serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                    }
                }
                String fullName = userRow.getFirstName();
                // First and last names are joined with no separator: "Ann" and "Lee" give
                // "AnnLee", "Ann" alone gives "Ann", and an invalid first name yields the last
                // name as it is, which may be null.
                fullName = (IAMUtil.isValid(fullName)) ? ((IAMUtil.isValid(userRow.getLastName())) ? fullName+userRow.getLastName() : fullName) : userRow.getLastName();
                
                if(fullName == null && emailID != null && emailID.indexOf('@') >= 0) {
                    fullName = emailID.substring(0, emailID.indexOf('@'));
                }
                // Builds the request data for a fresh check only when no precomputed status was
                // found on the URI.
                if(asresponse == null) {
                	
                	Row umRow = (Row)ado.getRow(Accounts.RESOURCE.USERMOBILE.sqlname(), row);
                	String zaid = accObj.getZaid();
                	// The USERMOBILE row is used only when there is no mobile screen name. The
                	// country code is turned into an ISD code through SMSUtil.getISDCode, or left
                	// blank, before formatting with the number.
                	if(umRow != null && !Util.isValid(phoneWithDial)) {
                		String phoneNumber = "";
                		String dialingCode = "";
                		dialingCode = (String) umRow.get(Accounts.RESOURCE.USERMOBILE.COUNTRY_CODE.column());
                		dialingCode = Util.isValid(dialingCode) ? ""+SMSUtil.getISDCode(dialingCode) : "";
                		phoneNumber = (String) umRow.get(Accounts.RESOURCE.USERMOBILE.MOBILE.column());
                		phoneWithDial = UserPhone.formatToIAMMobile(dialingCode, phoneNumber);
                	}
                	
                	String displayName = IAMUtil.isValid(userRow.getDisplayName()) ? userRow.getDisplayName() : "";
                	String resType =    handlerinfo.getURI().getResourceType();
                	String adminEmailID = null;
                	String adminIPAddress = null;
                	String orgZaid = null;
                	
                	// For any resource type other than the account table, the account's zaid is
                	// sent as orgZaid along with the creator's registration IP and primary email.
                	// For account-level requests, all three stay null.
                	if(resType != null && !Accounts.RESOURCE.ACCOUNT.table().equalsIgnoreCase(resType)) {
                		orgZaid = zaid;
                		String adminZuid = null;		
                		adminZuid = accObj.getCreatedBy();
                		AccountsProto.Account.User adminUser = null;
                		if(IAMUtil.isValid(adminZuid)) {
                			// Requests the USEREMAIL subresource so that the returned user carries
                			// its email list; the creator is fetched only when the account records
                			// one.
                			adminUser = (AccountsProto.Account.User) Accounts.getUserURI(zaid, adminZuid).addSubResource(Accounts.RESOURCE.USEREMAIL.table()).GET();
                		}
                		if(adminUser != null) {
                			adminIPAddress = adminUser.getRegistrationIpAddress();
                			List<UserEmail> emails = adminUser.getUserEmailList();
                			if(emails != null) {
                				// The first email flagged primary is taken and the loop stops;
                				// with none flagged, adminEmailID stays null.
                				for(UserEmail ue : emails) {
                					if( ue.getIsPrimary()) {
                						adminEmailID = ue.getEmailId();
                						break;
                					}
                				}
                			}
                		}
                	}
                	
                	
                    // Sends the name of the identity provider constant that matches the user's
                    // numeric idp value.
                    String idpType = AccountsConstants.IdentityProvider.valueOfInt(userRow.getIdp()).name();

                    // Arguments are positional. The eleventh is always null here, and fullName
                    // falls back to the email's local part computed above.
                    asresponse =  IAMSpamUtil.getAccountCreationASpamResponse(emailID, userName, orgZaid, fullName, displayName, accObj.getAccountType(), adminEmailID, phoneWithDial, idpType, serviceName, null, adminIPAddress);
                }
                
                // The status can still be null if the util returned none, and then nothing is
                // thrown, cached or placed on the URI.
                if (asresponse != null) {
                	
                    // The check fails only when the current service appears in the status's
                    // blocked-service list; any other status lets the user through.
                    boolean isBlockedService  = IAMSpamUtil.isBlockedService(serviceName, asresponse.getBlockedServicesAsList());
					if (isBlockedService) {
                        throw new IAMException(IAMErrorCode.AS101, asresponse.getMessage());
                    }
                    else {
						
						// Caches the status under each valid value, lowercased: screen name "Ann"
						// is stored as "antispam.validated.ann". Later handlers in the same
						// request look these keys up to skip a second check.
						HttpServletRequest request = IAMUtil.getCurrentRequest();
						if (request != null) {
							if (IAMUtil.isValid(userName)) {
								request.setAttribute("antispam.validated." + userName.toLowerCase(),
										asresponse);
							}
							if (IAMUtil.isValid(emailID)) {
								request.setAttribute("antispam.validated." + emailID.toLowerCase(),
										asresponse);
							}
							if (IAMUtil.isValid(fullName)) {
								request.setAttribute("antispam.validated." + fullName.toLowerCase(),
										asresponse);
							}
						}
					}
                	// Set even when there is no servlet request; addSpamStaus reads it from this
                	// URI attribute.
                	handlerinfo.getURI().addAttribute("antispam.status", asresponse);
                }
        	}
            
        }
        catch(ResourceException e)
        {
        	// A ResourceException carrying AS101 is rethrown so that the block reaches the caller;
        	// any other error code falls through to the warning.
        	if(e.getErrorCodeObj() == IAMErrorCode.AS101) {
        		throw e;
        	}
            LOGGER.log(Level.WARNING, "Error Updating user system properties",e);
        }
        catch(Exception e)
        {
            // Any other failure is only logged, and the row is still returned below.
            LOGGER.log(Level.WARNING, "Error Updating user system properties",e);
        }
        return row;
    }
	
	
/**
 * Persists the status that handleAddUser left on the URI into the user's system properties as
 * spamCheckStatus, using POSTONPUT. Nothing is written when there is no URI, no status, or the
 * status is in the excluded list.
 */
public static void addSpamStaus(HandlerInfo handlerinfo) throws Exception
{
    IAMSpamStatus status = handlerinfo.getURI() != null ? (IAMSpamStatus) handlerinfo.getURI().getAttribute("antispam.status") : null;
    
    // A comma-separated list of lowercase status names that are never stored; it defaults to
    // "unknown".
    String excludedASProperties = AccountsConfiguration.getConfiguration("antispam.db.exclude.properties", "unknown");
	// Entries are split on commas without trimming, so "unknown, spam" yields " spam", which can
	// never match a status.
	List<String> excProps = Arrays.asList(excludedASProperties.split(","));
    
    // The status is lowercased before the lookup: "UNKNOWN" becomes "unknown", matches the default
    // list, and nothing is stored.
    if(status != null && status.getSpamStatus() != null && !excProps.contains(status.getSpamStatus().toLowerCase())) {
    	Row row = handlerinfo.getRow();
    	AccountsDataObject dataObject = (AccountsDataObject)handlerinfo.getDataObject();
		String zaid = dataObject.getIAMAccount().getZaid();
		IAMUser userRow = new AccountsDataObject.IAMUser(row);
    	// Stores the status's DB message, not the spam status string checked above.
    	Accounts.getUserSystemPropertiesURI(zaid,userRow.getZuid()).POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setSpamCheckStatus(status.getDBMessage()).build());
    }
}
    
	 /**
	  * Turns a service name into the name held by its service object. An invalid or unrecognised
	  * name falls back to InvokerUtil's request service name, or "AaaServer", and that name is
	  * looked up instead.
	  */
	 private static String resolveServiceName(String serviceName) throws Exception
	 {
		 if(IAMUtil.isValid(serviceName) && com.adventnet.iam.internal.Util.getServiceObject(serviceName) != null) {
			 return com.adventnet.iam.internal.Util.getServiceObject(serviceName).getServiceName();
		 }
		 String requestServiceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
		 return com.adventnet.iam.internal.Util.getServiceObject(requestServiceName).getServiceName();
	 }

	 /**
	  * Screens a screen name being added. It returns the row untouched on migrations, with no URI,
	  * when the URI attribute "skip.antispam" is the string "true", or when the name was already
	  * validated in this request.
	  */
	 public static Row handleAddUserName(HandlerInfo handlerinfo) throws Exception
	    {
	        Row row = handlerinfo.getRow();
	        
	        try
	        {
	        	
	        	// The skip flag is compared with String.equals, so a Boolean true stored under
	        	// "skip.antispam" does not skip the check.
	        	if(HandlerUtil.isCloseAccountMigration(handlerinfo.getURI()) || HandlerUtil.isUserMigration(handlerinfo.getURI()) || handlerinfo.getURI() == null || "true".equals(handlerinfo.getURI().getAttribute("skip.antispam"))) {
	        		return row;
	        	}
	        	
	        	AccountsDataObject.IAMUserScreenName screenNameRow = new AccountsDataObject.IAMUserScreenName(row);
	     		String userName = screenNameRow.getScreenName();

	     		// A screen name already cached by handleAddUser in this request returns here
	     		// without a second check.
	     		if(HandlerUtil.isAntiSpamValidated(IAMUtil.getCurrentRequest(), userName)) {
	     			return row;
	     		}
	     		
	     		AccountsDataObject ado = (AccountsDataObject)handlerinfo.getDataObject();
	     		Row usrRow = (Row)ado.getRow(Accounts.RESOURCE.USER.sqlname(), row);
	     		Row accRow = (Row)ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
	     		IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
	     		IAMUser userRow = new AccountsDataObject.IAMUser(usrRow);
	     		
	     		String zaid = accObj.getZaid();
	     		String zuid = userRow.getZuid();

                // The name stays null when there is no current request, and that null is what the
                // spam lookup and the remote check then receive.
                String serviceName = null;
                if(URI.getCurrentRequest() != null) {
                	serviceName = URI.getCurrentRequest().getParameter("servicename") != null ? URI.getCurrentRequest().getParameter("servicename") : null;
                	if(!IAMUtil.isValid(serviceName)) {
                		serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                	}
                	serviceName = resolveServiceName(serviceName);
                }
                
                
                // Runs before any remote call: a user already marked spam for this service fails
                // with AS101, and the message names the service.
                if(com.zoho.accounts.internal.util.Util.isUserSpamForService(serviceName,zaid, zuid)) {
                    throw new IAMException(IAMErrorCode.AS101, "Marked as SPAM in the Service : "+serviceName);
				}

	     		
	     		// The remote check runs only when the screen-name row's email flag is true;
	     		// otherwise only the service spam lookup above applies.
	     		if(screenNameRow.getIsZohoEmailId())
				{
	     			// Loads the full user by zuid, parsed to a long, so the anti-spam call sees
	     			// the existing account.
	     			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(zuid));

					// The screen name goes in the username position of the USERNAME_REGISTRATION
					// event; the other identity fields are null.
					IAMSpamStatus asresponse = IAMSpamUtil.getASResponse(IAMSpamUtil.AntiSpamEvent.USERNAME_REGISTRATION, serviceName, userName, null, null, null, null, accObj.getAccountType(), true, null, null, null, null, IAMUtil.getCurrentRequest(), user);
					
					if(asresponse != null) {
						
						boolean isSpamUser  = IAMSpamUtil.isBlockedService(serviceName,asresponse.getBlockedServicesAsList());
                        if (isSpamUser) {
                            throw new IAMException(IAMErrorCode.AS101, asresponse.getMessage());
                        }
						
						HttpServletRequest request = IAMUtil.getCurrentRequest();
						if(request != null && IAMUtil.isValid(userName)) {
							// Only the screen name is cached, lowercased, for later handlers in
							// the same request.
							request.setAttribute("antispam.validated."+(userName.toLowerCase()), asresponse);
						}
						
					}
					
				}
	     		
	        }
	        catch(ResourceException e)
	        {
	        	if(e.getErrorCodeObj() == IAMErrorCode.AS101) {
	        		throw e;
	        	}
	            LOGGER.log(Level.WARNING, "Error while checking spam status for username",e);
	        }
	        catch(Exception e)
	        {
	            LOGGER.log(Level.WARNING, "Error while checking spam status for username",e);
	        }
	        return row;
	    }
	 
	 /**
	  * Screens an email address being added to an existing user. It returns the row without
	  * checking on migrations, with no URI, when the address was already validated, or when it
	  * contains the mail domain.
	  */
	 public static Row handleAddEmail(HandlerInfo handlerinfo) throws Exception
	    {
	        Row row = handlerinfo.getRow();
	        
	        try
	        {
	        	
	        	if(handlerinfo.getURI() == null || HandlerUtil.isUserMigration(handlerinfo.getURI()) || HandlerUtil.isDCMigration(handlerinfo.getURI())) {
	        		return row;
	        	}
	        	
	        	
	        	AccountsDataObject.IAMUserEmail userEmail = new AccountsDataObject.IAMUserEmail(row);
	     		String newemailID = userEmail.getEmailId();
	     		
	     		if(HandlerUtil.isAntiSpamValidated(IAMUtil.getCurrentRequest(), newemailID)) {
	     			return row;
	     		}
	     		
	     		// This is a substring test, so any address whose text contains the mail domain
	     		// anywhere is skipped, not just addresses ending in it.
	     		if(newemailID.contains(IAMProxy.getMailDomain())) {
		        		return row;
		        	}
	     		
	     		AccountsDataObject ado = (AccountsDataObject)handlerinfo.getDataObject();
	     		Row usrRow = (Row)ado.getRow(Accounts.RESOURCE.USER.sqlname(), row);
	     		Row accRow = (Row)ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
	     		IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
	     		IAMUser userRow = new AccountsDataObject.IAMUser(usrRow);
	     		
	     		String zaid = accObj.getZaid();
	     		String zuid = userRow.getZuid();
	     		String accType = accObj.getAccountType();

                String serviceName = null;
                if(URI.getCurrentRequest() != null) {
                	serviceName = URI.getCurrentRequest().getParameter("servicename") != null ? URI.getCurrentRequest().getParameter("servicename") : null;
                	if(!IAMUtil.isValid(serviceName)) {
                		serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                	}
                	serviceName = resolveServiceName(serviceName);
                }
                
                // A user already marked spam for the resolved service is refused before the remote
                // check is made.
                if(com.zoho.accounts.internal.util.Util.isUserSpamForService(serviceName,zaid, zuid)) {
                    throw new IAMException(IAMErrorCode.AS101, "Marked as SPAM in the Service : "+serviceName);
				}

	     		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(zuid));

				// The new address goes in the email position of the ADD_EMAIL_ADDRESS event.
				// Unlike the username path, a passing result is not cached on the request.
				IAMSpamStatus asresponse = IAMSpamUtil.getASResponse(IAMSpamUtil.AntiSpamEvent.ADD_EMAIL_ADDRESS, serviceName,null, newemailID, null, null, null, accType, true, null, null, null, null, IAMUtil.getCurrentRequest(), user);
				
				if(asresponse != null) {
					
					boolean isSpamUser  = IAMSpamUtil.isBlockedService(serviceName,asresponse.getBlockedServicesAsList());
                    if (isSpamUser) {
                        throw new IAMException(IAMErrorCode.AS101, asresponse.getMessage());
                    }
					
				}
	     		
	        }
	        catch(ResourceException e)
	        {
	        	if(e.getErrorCodeObj() == IAMErrorCode.AS101) {
	        		throw e;
	        	}
	            LOGGER.log(Level.WARNING, "ResourceException  while checking spam status for email",e);
	        }
	        catch(Exception e)
	        {
	            LOGGER.log(Level.WARNING, "Error while checking spam status for email",e);
	        }
	        return row;
	    }
	 
	 /**
	  * Screens a user's concatenated first and last name on add, and returns nothing. Only an
	  * AS101 ResourceException leaves the method; everything else is logged.
	  */
	 public static void handleAddFullName(HandlerInfo handlerinfo) throws com.zoho.resource.ResourceException
	    {
	        
	        try
	        {
	        	if(handlerinfo.getURI() == null || HandlerUtil.isUserMigration(handlerinfo.getURI()) || HandlerUtil.isDCMigration(handlerinfo.getURI())) {
	        		return;
	        	}
	        	
	        	Row row = handlerinfo.getRow();
	     		IAMUser userRow = new AccountsDataObject.IAMUser(row);
	     		AccountsDataObject dataObject = (AccountsDataObject)handlerinfo.getDataObject();
	     		Row accRow = (Row)dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
	     		IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
	     		
	     		String zaid = account.getZaid();
	     		String accType = account.getAccountType();
	     		String zuid = userRow.getZuid();


                String serviceName = null;
                String fullName = userRow.getFirstName();
                // Same joining as in handleAddUser: "Ann" and "Lee" give "AnnLee", with no space.
                fullName = (IAMUtil.isValid(fullName)) ? ((IAMUtil.isValid(userRow.getLastName())) ? fullName+userRow.getLastName() : fullName) : userRow.getLastName();
                
	     		// Both names missing leaves an empty string, which is still validated and sent
	     		// rather than skipped.
	     		if(fullName == null)
	     		{
	     			fullName = "";
	     		}
	     		
	     		HttpServletRequest request = IAMUtil.getCurrentRequest();
	 			// The current request, possibly null, is handed on as it is; a name already
	 			// cached, such as the one set by handleAddUser, ends the check here.
	 			if(HandlerUtil.isAntiSpamValidated(request, fullName)) {
	     			return;
	     		}

	 			if(request != null) {
                	serviceName = request.getParameter("servicename");
					serviceName = serviceName != null ? serviceName : null;
                	if(!IAMUtil.isValid(serviceName)) {
                		serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                	}
                	serviceName = resolveServiceName(serviceName);
				}
	 			
                // A user already marked spam for the service fails with AS101 before the remote
                // check.
                if(com.zoho.accounts.internal.util.Util.isUserSpamForService(serviceName,zaid, zuid)) {
                    throw new IAMException(IAMErrorCode.AS101, "Marked as SPAM in the Service : "+serviceName);
				}

	 			
	 			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(zuid));
	     		
	     		// The full name is the tenth argument of the UPDATE_FULL_NAME event; the identity
	     		// fields before it are null.
	     		IAMSpamStatus spamResponse = IAMSpamUtil.getASResponse(AntiSpamEvent.UPDATE_FULL_NAME, serviceName, null, null, null, null, null, accType, true, fullName, null, null, null, request, user);

				if (spamResponse != null) {
					
					boolean isSpamUser  = IAMSpamUtil.isBlockedService(serviceName,spamResponse.getBlockedServicesAsList());
                    if (isSpamUser) {
                        throw new IAMException(IAMErrorCode.AS101, spamResponse.getMessage());
                    }
					
					// Caches the passing result under the lowercased full name so that later
					// handlers in the same request can skip it.
					request.setAttribute("antispam.validated."+(fullName.toLowerCase()), spamResponse);
				}

	        }
	        catch(ResourceException e)
	        {
	        	if(e.getErrorCodeObj() == IAMErrorCode.AS101) {
	        		throw e;
	        	}
	            LOGGER.log(Level.WARNING, "ResourceException  while checking spam status for Full Name",e);
	        }
	        catch(Exception e)
	        {
	            LOGGER.log(Level.WARNING, "Error while checking spam status for Full Name",e);
	        }
	    }

	 /**
	  * Screens a user's display name on update, following the same sequence as handleAddFullName
	  * but with the UPDATE_DISPLAY_NAME event. A passing result is not cached afterwards.
	  */
	 public static void handleUpdateDisplayName(HandlerInfo handlerinfo) throws com.zoho.resource.ResourceException
	    {
	        
	        try
	        {
	        	if(handlerinfo.getURI() == null || HandlerUtil.isUserMigration(handlerinfo.getURI()) || HandlerUtil.isDCMigration(handlerinfo.getURI())) {
	        		return;
	        	}
	        	
	        	Row row = handlerinfo.getRow();
	     		IAMUser userRow = new AccountsDataObject.IAMUser(row);
	     		AccountsDataObject dataObject = (AccountsDataObject)handlerinfo.getDataObject();
	     		Row accRow = (Row)dataObject.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
	     		IAMAccount account = new AccountsDataObject.IAMAccount(accRow);
	     		
	     		String zaid = account.getZaid();
	     		String accType = account.getAccountType();
	     		String zuid = userRow.getZuid();


                String serviceName = null;
                // An invalid display name becomes "", and the empty string is still validated and
                // sent.
                String displayName = IAMUtil.isValid(userRow.getDisplayName()) ? userRow.getDisplayName() : "";
	     		
	     		HttpServletRequest request = IAMUtil.getCurrentRequest();
	 			if(HandlerUtil.isAntiSpamValidated(request, displayName)) {
	     			return;
	     		}

	 			if(request != null) {
                	serviceName = request.getParameter("servicename");
					serviceName = serviceName != null ? serviceName : null;
                	if(!IAMUtil.isValid(serviceName)) {
                		serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                	}
                	serviceName = resolveServiceName(serviceName);
	 			}

                // A user already marked spam for the resolved service fails with AS101 before the
                // remote check.
                if(com.zoho.accounts.internal.util.Util.isUserSpamForService(serviceName,zaid, zuid)) {
                    throw new IAMException(IAMErrorCode.AS101, "Marked as SPAM in the Service : "+serviceName);
				}
	 			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(zuid));
	     		
	     		// The display name is the eleventh argument, one place after the full-name slot
	     		// used by handleAddFullName.
	     		IAMSpamStatus spamResponse = IAMSpamUtil.getASResponse(AntiSpamEvent.UPDATE_DISPLAY_NAME, serviceName, null, null, null, null, null, accType, true, null, displayName, null, null, request, user);

				if (spamResponse != null) {

					boolean isSpamUser  = IAMSpamUtil.isBlockedService(serviceName,spamResponse.getBlockedServicesAsList());
                    if (isSpamUser) {
                        throw new IAMException(IAMErrorCode.AS101, spamResponse.getMessage());
                    }
					
				}

	        }
	        catch(ResourceException e)
	        {
	        	if(e.getErrorCodeObj() == IAMErrorCode.AS101) {
	        		throw e;
	        	}
	            LOGGER.log(Level.WARNING, "ResourceException  while checking spam status for Full Name",e);
	        }
	        catch(Exception e)
	        {
	            LOGGER.log(Level.WARNING, "Error while checking spam status for Full Name",e);
	        }
	    }
	 
	 /**
	  * Screens a domain being added to an organisation account. Only a DC migration skips it, and
	  * only account types whose isOrg is true are checked; the row is always returned.
	  */
	 public static Row handleAddDomain(HandlerInfo handlerinfo) throws Exception
	 {
		 Row row = handlerinfo.getRow();
			try
			{
				
				if(HandlerUtil.isDCMigration(handlerinfo.getURI())) {
	        		return row;
	        	}
				
				AccountsDataObject ado = (AccountsDataObject)handlerinfo.getDataObject();
				Row accRow = (Row)ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
		 		IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
		 		// An account type string with no matching constant gives null, and the check is
		 		// skipped.
		 		com.zoho.accounts.AccountsConstants.AccountType type = AccountsConstants.AccountType.getAccountType(accObj.getAccountType());
		 		if(type != null && type.isOrg())
				{

					// The URI's auth header supplies the acting user when it carries both zaid and
					// zuid.
					com.zoho.resource.AuthHeader header = handlerinfo.getURI().getAuthHeader();
		     		String accType = accObj.getAccountType();

                    String serviceName = null;
                    User user = null; 
                    if(URI.getCurrentRequest() != null) {
            	        serviceName = URI.getCurrentRequest().getParameter("servicename") != null ? URI.getCurrentRequest().getParameter("servicename") : null;
                        if(!IAMUtil.isValid(serviceName)) {
                    		serviceName = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
                    	}
                        serviceName = resolveServiceName(serviceName);
                        
                    }
                    // Fall back to the current auth header when the URI's header is incomplete
                    if((header == null || header.getZaid() == null || header.getZuid() == null) && AccountsUtil.getCurrentAuthHeader() != null) {
                    	header = AccountsUtil.getCurrentAuthHeader();
                    }
                    // When neither header has both ids, user stays null and the check runs without
                    // a user.
                    if(header != null && header.getZaid() != null && header.getZuid() != null) {
                    	user = IAMProxy._getIAMInstance().getUserAPI().getUser(IAMUtil.getLong(header.getZuid()));	
                    }
                    
		     		AccountsDataObject.IAMAccountDomain accDomain = new AccountsDataObject.IAMAccountDomain(row);
			 		String domainName =accDomain.getDomain();
					
		     		// The domain is the twelfth argument of the DOMAIN_REGISTRATION event.
		     		IAMSpamStatus asresponse = IAMSpamUtil.getASResponse(IAMSpamUtil.AntiSpamEvent.DOMAIN_REGISTRATION, serviceName, null, null, null, null, null, accType, true, null, null, domainName, null, IAMUtil.getCurrentRequest(), user);
		                
					if(asresponse != null) {
						
						// The status is mapped to an error code for this service, and any non-null
						// code fails the add with AS103, with that code as the message.
						String asErrorCode = IAMSpamUtil.getASErrorCodeForDomainRegistration(serviceName,asresponse.getSpamStatus());
                        if (asErrorCode != null) {
                            throw new IAMException(IAMErrorCode.AS103, asErrorCode);
                        }
					}
					
				}
			 		
			}
       catch(ResourceException e)
       {
      	// Only AS103 is rethrown here; a ResourceException with any other code, AS101 included, is
      	// logged.
      	if(e.getErrorCodeObj() == IAMErrorCode.AS103) {
      		throw e;
      	}
          LOGGER.log(Level.WARNING, "Error while checking spam status for domain",e);
       }
       catch(Exception e)
       {
          LOGGER.log(Level.WARNING, "Error while checking spam status for domain",e);
       }
			return row;
	 }
	 
	 /**
	  * Runs when a watched column changes. When the new value is 1, it overwrites the user's
	  * stored spamCheckStatus with "NOT_SPAM" instead of deleting the properties record.
	  */
	 public static void checkAndRemoveSpamEntryUponUserActivation(HandlerInfo handlerinfo) throws Exception
       {
		 
		 // The handler's row is a user service details row; the user row is found from it, and the
		 // account row from the user row.
		 Integer changedColumn = (Integer) handlerinfo.getColumnValue();

		 // The null test comes first because comparing an Integer with 1 unboxes it.
		 if(changedColumn != null && changedColumn == 1) {
			 AccountsDataObject adO =(AccountsDataObject) handlerinfo.getDataObject();
			 Row userServiceDetailsRow = handlerinfo.getRow();
			 Row usrRow= adO.getRow(Accounts.RESOURCE.USER.sqlname(), userServiceDetailsRow);
			 Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), usrRow);
			 AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
			 AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(usrRow);
			 
			 UserSystemProperties usp = null;
			 if(accObj != null) {
				 try {
					usp = Accounts.getUserSystemPropertiesURI(accObj.getZaid(),userRow.getZuid()).GET();
					
					// Uses PUT only when a properties record already exists, so a user without one
					// gets none created; failures are logged and not rethrown.
					if(usp != null) {
						Accounts.getUserSystemPropertiesURI(accObj.getZaid(),userRow.getZuid()).PUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setSpamCheckStatus("NOT_SPAM").build());
					}
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING, "Exception while deleting UserSystemProperties for removing SPAM details",e);
				}
			 }
		 }
		 
       }

/**
 * Guards the change of a user's service-details column. When the new value is 1 and the user is
 * marked spam for that row's service, only requests in an admin role may pass; everyone else gets
 * R106.
 */
public  static Object checkIAMAdminForSpamUserActivation(HandlerInfo handlerinfo) throws Exception 
{
	
	 Integer changedColumn = (Integer) handlerinfo.getColumnValue();
 			 
		 
	 if(changedColumn != null && changedColumn == 1)
	 {

		 AccountsDataObject adO =(AccountsDataObject) handlerinfo.getDataObject();
		 Row userServiceDetailsRow = handlerinfo.getRow();
		 Row usrRow= adO.getRow(Accounts.RESOURCE.USER.sqlname(), userServiceDetailsRow);
		 Row accRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), usrRow);
		 AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
		 AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(usrRow);
		 AccountsDataObject.IAMUserServiceDetails userServiceDet = new AccountsDataObject.IAMUserServiceDetails(userServiceDetailsRow);
		 String serviceIDStr = userServiceDet.getAppId();
		 // The app id must be numeric; a non-numeric value throws NumberFormatException, which is
		 // not caught in this method.
		 int serviceID = Integer.parseInt(serviceIDStr);
		 Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceID);
		 String appName = service.getServiceName();
		 // The service's name, not its id, is what the spam lookup is keyed by.
		 boolean isSpamUser = com.zoho.accounts.internal.util.Util.isUserSpamForService(appName,accObj.getZaid(),userRow.getZuid());			 

		 if(isSpamUser) 	
		 {
			 HttpServletRequest request = URI.getCurrentRequest();
			 // The role names are checked exactly as spelled, so a role with any other spelling
			 // does not pass.
			 if(request != null && (request.isUserInRole("IAMAdmininistrator") || request.isUserInRole("IAMOperator") || request.isUserInRole("IAMSupportAdmin")))
				{
					return handlerinfo.getColumnValue();
				}
				else
				{
							// Without a current user, the warning records -1 as the accessing
							// zuid.
							long accessedUser = -1;
							if(IAMUtil.getCurrentUser() != null) {
								accessedUser = IAMUtil.getCurrentUser().getZUID();
							}
							LOGGER.log(Level.WARNING,"trying to update spam user zuid :: "+userRow.getZuid() + "  by "+accessedUser);
							throw new com.zoho.resource.ResourceException(com.zoho.resource.ResourceException.ResourceErrorCode.R106);
				}
			}
		 }
		 // When the value is not 1 or the user is not marked spam, the column value is returned
		 // unchanged.
		 return handlerinfo.getColumnValue();
	  
	 }

}
