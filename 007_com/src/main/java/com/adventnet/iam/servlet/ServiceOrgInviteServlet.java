/*
 * Handles GET requests to the service-org invite endpoint. It checks the orgtype and zsoid query
 * parameters against the signed-in user's confirmed emails or phone numbers and finds a pending
 * invitation. It then looks up a "sorg" digest for that email, zsoid and service name, decrypts
 * it, and redirects the browser to the accept URL built from it. Each failed check forwards to the
 * shared error JSP, with a status code stored in the "statuscode" request attribute. getInvitation
 * sometimes forwards before returning null, so doGet forwards in that case only while the response
 * is uncommitted.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is an entry point Servlet to accept the Invitation for the cases where it is sent for SORG type.
 * If the current user is confirmed and has a pending invitation, redirect the user to accept the invitation by email digest.
 */
public class ServiceOrgInviteServlet extends HttpServlet
{
 private static final long serialVersionUID = 1L;
 static final Logger LOGGER = Logger.getLogger(ServiceOrgInviteServlet.class.getName());

  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException
  {
    String uri = request.getRequestURI();
    String cPath = request.getContextPath();
    // Requests on any other path handled by this servlet fall through, and this method writes
    // nothing for them.
    if (uri.equals(cPath + "/serviceorg/restapi/invite/endpoint"))
    {
      String type = request.getParameter("orgtype");
      String zsoid = request.getParameter("zsoid");

      try {
        // A missing or non-numeric orgtype makes parseInt throw NumberFormatException. The catch
        // below maps that to GENERAL_ERROR because it is not an IAMException.
        int orgType = Integer.parseInt(type);
        Invitation invitation = getInvitation(orgType, zsoid, request, response);
        if (invitation == null)
        {
          // getInvitation forwards by itself when a user exists but has no pending invitation. Its
          // earlier null returns (bad org type, zsoid out of range, no current user) do not
          // forward. This check keeps the first case from being forwarded a second time.
          if(!response.isCommitted())
          {
              forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
          }
          return;
        }
        
        String emailId = invitation.getEmailId();
        // A name that IAMUtil.isValid rejects ends the flow here, because the digest query below
        // filters on the app name.
        String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false);
        if (!IAMUtil.isValid(serviceName))
        {
          LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid Service Name -> ORG_TYPE {0}, ZSOID {1}, EMAIL_ID {2} ", new Object[]{orgType, zsoid, emailId});
          forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
          return;
        }

        // All four conditions must match. The result is ordered on CREATED_TIME, and GET returns a
        // single Digest or null.
        Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId).and(Accounts.RESOURCE.DIGEST.ZID, zsoid).and(Accounts.RESOURCE.DIGEST.ZID_TYPE, "sorg").and(Accounts.RESOURCE.DIGEST.APP_NAME, serviceName);
        AccountsProto.Account.Digest digest = (AccountsProto.Account.Digest) Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).setOrderBy(Accounts.RESOURCE.DIGEST.CREATED_TIME.column(),false).build().GET();
        if(digest == null)
        {
          LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid Digest -> ZSOID {0}, EMAIL_ID {1} ", new Object[]{zsoid, emailId});
          forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
          return;
        }

        // The stored digest is encrypted. Its decrypted value is what URLInfo.newInstance takes to
        // build the INVITE_ACCOUNT URL that the user is redirected to.
        String decryptedValue = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", digest.getDigest(), true);
        SendMail.URLInfo info = SendMail.URLInfo.newInstance(SendMail.MailType.INVITE_ACCOUNT, "AaaServer", AccountsConstants.AccountType.PERSONAL, "system", decryptedValue);//NO I18N
        if(info != null)
        {
          LOGGER.log(Level.INFO, "Redirecting current user to accept the serviceOrg invitation");
          response.sendRedirect(info.getURL());
        }
        else
        {
          LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid URLInfo -> ZSOID {0}, EMAIL_ID {1} ", new Object[]{zsoid, emailId});
          forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
        }
      } 
      catch(Exception ex)
      {
          // An IAMException from any of the lookups above is shown as an invalid invitation. Any
          // other exception, including the parse failure, is shown as a general error.
          IAMStatusCode.StatusCode statusCode = null;
          if(ex instanceof IAMException)
          {
             statusCode = IAMStatusCode.StatusCode.INVALID_SORG_INVITATION;  
          }
          else
          {
             statusCode = IAMStatusCode.StatusCode.GENERAL_ERROR; 
          }
          LOGGER.log(Level.WARNING, "Exception occured while getting invitation Accept URL, ex :: {0}",ex);
          forwardToErrorPage(request, response, statusCode);
      }
    }
   }

  /**
   * Returns the first invitation with status 0 found for any of the current user's confirmed
   * emails, or confirmed mobile login names. Otherwise it returns null and chooses the error
   * itself. An unconfirmed user gets USER_NOT_CONFIRMED. A confirmed user with no invitation at
   * all gets INVALID_SORG_INVITATION. If invitations exist but none is pending, the default is
   * kept. Example: one confirmed email whose invitation has status 1 sets both flags true, so
   * USER_PENDING_INVITATION_NOT_EXISTS is forwarded.
   */
  private Invitation getInvitation(int orgType, String zsoid, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    if(AccountsConstants.OrgType.valueOf(orgType, true, false) == null)
    {
      LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid OrgType : {0} ", orgType);
      return null;
    }

    // zsoid is range-checked here before it reaches Long.valueOf in the per-email lookup below.
    if(!IAMUtil.isValidZohoIdRange(zsoid))
    {
      LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid ZSOID range : {0} ", zsoid);
      return null;
    }

    User user = IAMUtil.getCurrentUser();
    if(user == null)
    {
      LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid CurrentUser");
      return null;
    }
    
    boolean isUserConfirmed = false; 
    boolean isValidInvitation = false; 
    List<UserEmail> userEmails = user.getEmails();
    for(UserEmail email: userEmails)
    {
      if((email.isEmailId() && email.isConfirmed()) || (email.isPhoneNumber() && email.isMobileLoginNameConfirmed()))
      {
        isUserConfirmed = true;
        String emailId = email.getEmailId();
        Invitation invitation = Util.serviceOrgAPI.getInvitation(orgType, Long.valueOf(zsoid), emailId);
        if(invitation != null)
        {
          isValidInvitation = true;
          // status 0 is a pending invitation
          if(invitation.getStatus() == 0)
          {
            return invitation;
          }
        }
      }
    }
    
    IAMStatusCode.StatusCode statusCode = IAMStatusCode.StatusCode.USER_PENDING_INVITATION_NOT_EXISTS; 
    if(!isUserConfirmed)
    {
       statusCode = IAMStatusCode.StatusCode.USER_NOT_CONFIRMED; 
    }
    else if(!isValidInvitation)
    {
      statusCode = IAMStatusCode.StatusCode.INVALID_SORG_INVITATION;  
    }
    // The forward runs before the log and commits the response. doGet relies on isCommitted to
    // avoid a second forward.
    forwardToErrorPage(request, response, statusCode);
    LOGGER.log(Level.SEVERE, "@@@ Failure :: {0} -> ORG_TYPE {1}, ZSOID {2}, ZUID {3} ", new Object[]{statusCode.getMessage(), orgType, zsoid, user.getZuid()});
    return null;
  }

  /**
   * A RequestDispatcher forward fails with IllegalStateException once the response is committed,
   * so callers must reach this before any output is flushed.
   */
  private void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, IAMStatusCode.StatusCode statusCode) throws ServletException, IOException
  {
    request.setAttribute("statuscode", statusCode);
    request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
  }
}
