/*
 * Handles the service-organisation invitation endpoint. It validates the org type, the
 * organisation id and the current user, then finds a status-0 invitation addressed to one of the
 * user's confirmed email or mobile entries. It looks up the matching invitation digest, decrypts
 * it and redirects to the acceptance URL built from it. Failures end on the shared error JSP with
 * a status code chosen by where they occurred; because getInvitation may forward to that page
 * itself, doGet checks whether the response is already committed before forwarding again.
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

public class ServiceOrgInviteServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	static final Logger LOGGER = Logger.getLogger(ServiceOrgInviteServlet.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String uri = request.getRequestURI();
		String cPath = request.getContextPath();
		// Only this exact path under the context is handled; any other URI returns without writing
		// a response.
		if (uri.equals(cPath + "/serviceorg/restapi/invite/endpoint")) {
			String type = request.getParameter("orgtype");
			String zsoid = request.getParameter("zsoid");
			try {
				// A missing or non-numeric orgtype throws NumberFormatException, which the catch
				// maps to GENERAL_ERROR.
				int orgType = Integer.parseInt(type);
				Invitation invitation = getInvitation(orgType, zsoid, request, response);
				// A null invitation comes either from an early validation return, where nothing
				// was sent yet, or after getInvitation already forwarded; a completed forward
				// commits the response, so this check prevents a second forward.
				if (invitation == null) {
					if (!response.isCommitted()) {
						this.forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
					}
					return;
				}
				String emailId = invitation.getEmailId();
				String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, false);
				if(!IAMUtil.isValid(serviceName)) {
					LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid Service Name -> ORG_TYPE {0}, ZSOID {1}, EMAIL_ID {2} ", 
							new Object[] {orgType, zsoid, emailId});
					this.forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
					return;
				}
				// The digest must match the invitee email, this organisation id with type sorg,
				// and the service name; results are ordered by creation time.
				Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, emailId)
						.and(Accounts.RESOURCE.DIGEST.ZID, zsoid)
						.and(Accounts.RESOURCE.DIGEST.ZID_TYPE, "sorg")
						.and(Accounts.RESOURCE.DIGEST.APP_NAME, serviceName);
				AccountsProto.Account.Digest digest = (AccountsProto.Account.Digest) Accounts.getDigestURI("system").getQueryString()
						.setCriteria(criteria).setOrderBy(Accounts.RESOURCE.DIGEST.CREATED_TIME.column(),false).build().GET();
				if (digest == null) {
					LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid Digest -> ZSOID {0}, EMAIL_ID {1} ",
							new Object[]{zsoid, emailId});
					this.forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
					return;
				}
				// The decrypted digest value is what SendMail uses to build the acceptance link; a
				// null URLInfo is treated as an invalid invitation.
				String decryptedValue = CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", digest.getDigest(), true);
				SendMail.URLInfo info = SendMail.URLInfo.newInstance(SendMail.MailType.INVITE_ACCOUNT, "AaaServer", AccountsConstants.AccountType.PERSONAL, "system", decryptedValue);
				if(info != null) {
					LOGGER.log(Level.INFO, "Redirecting current user to accept the serviceOrg invitation");
					response.sendRedirect(info.getURL());
				} else {
					LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid URLInfo -> ZSOID {0}, EMAIL_ID {1} ",
							new Object[]{zsoid, emailId});
					this.forwardToErrorPage(request, response, IAMStatusCode.StatusCode.INVALID_SORG_INVITATION);
				}
				return;
			} catch (Exception ex) {
				IAMStatusCode.StatusCode statusCode = null;
				// IAMException is reported as an invalid invitation; any other failure, including
				// number parsing errors, as a general error.
				if (ex instanceof IAMException) {
					statusCode = IAMStatusCode.StatusCode.INVALID_SORG_INVITATION;
				} else {
					statusCode = IAMStatusCode.StatusCode.GENERAL_ERROR;
				}
				LOGGER.log(Level.WARNING, "Exception occured while getting invitation Accept URL, ex :: {0}", ex);
				this.forwardToErrorPage(request, response, statusCode);
				return;
			}
		}
	}

	private Invitation getInvitation(int orgType, String zsoid, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The first three checks return null without forwarding, leaving doGet to show
		// INVALID_SORG_INVITATION.
		if (AccountsConstants.OrgType.valueOf(orgType, true, false) == null) {
			LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid OrgType : {0} ", orgType);
			return null;
		}
		if (!IAMUtil.isValidZohoIdRange(zsoid)) {
			LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid ZSOID range : {0} ", zsoid);
			return null;
		}
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			LOGGER.log(Level.SEVERE, "@@@ Failure :: Invalid CurrentUser");
			return null;
		}
		boolean isUserConfirmed = false;
		boolean isValidInvitation = false;
		List<UserEmail> userEmails = user.getEmails();
		// Each email or mobile entry counts only when confirmed; the first invitation with status
		// 0 found for such an entry is returned at once.
		for (UserEmail email : userEmails) {
			if((email.isEmailId() && email.isConfirmed()) || (email.isPhoneNumber() && email.isMobileLoginNameConfirmed())) {
				isUserConfirmed = true;
				String emailId = email.getEmailId();
				Invitation invitation = Util.serviceOrgAPI.getInvitation(orgType, Long.valueOf(zsoid), emailId);
				if (invitation != null) {
					isValidInvitation = true;
					if (invitation.getStatus() == 0) {
						return invitation;
					}
				}
			}
		}
		// The status reflects how far the search got: no confirmed entry gives USER_NOT_CONFIRMED,
		// and confirmed entries without any invitation give INVALID_SORG_INVITATION. Invitations
		// whose status is never 0 give USER_PENDING_INVITATION_NOT_EXISTS; e.g. one confirmed
		// email whose only invitation has status 1 yields this last code.
		IAMStatusCode.StatusCode statusCode = IAMStatusCode.StatusCode.USER_PENDING_INVITATION_NOT_EXISTS;
		if (!isUserConfirmed) {
			statusCode = IAMStatusCode.StatusCode.USER_NOT_CONFIRMED;
		} else if (!isValidInvitation) {
			statusCode = IAMStatusCode.StatusCode.INVALID_SORG_INVITATION;
		}
		// After this forward, doGet sees a committed response and does not forward again.
		this.forwardToErrorPage(request, response, statusCode);
		LOGGER.log(Level.SEVERE, "@@@ Failure :: {0} -> ORG_TYPE {1}, ZSOID {2}, ZUID {3} ",
				new Object[]{statusCode.getMessage(), orgType, zsoid, user.getZuid()});
		return null;
	}

	private void forwardToErrorPage(HttpServletRequest request, HttpServletResponse response, IAMStatusCode.StatusCode statusCode)
			throws ServletException, IOException {
		// The status code is set as a request attribute before forwarding so the error JSP
		// receives it on the same request.
		request.setAttribute("statuscode", statusCode);
		request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
	}

}
