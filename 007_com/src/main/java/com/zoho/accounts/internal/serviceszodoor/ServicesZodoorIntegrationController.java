/*
 * Handles a GET request that starts a service integration for a member of the domain named by the
 * services.zodoor.domain setting. doGet runs its checks in order: org type, email, signed-in user,
 * then domain and admin identity. It then finds or adds the member and passes the IDs to the
 * integration ServiceFactory picks. Each check throws IAMException, which the catch in doGet turns
 * into a failure JSON. Success and failure bodies both go through IAMEncoder.encodeJavaScript.
 */
package com.zoho.accounts.internal.serviceszodoor;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ServicesZodoorIntegrationController extends HttpServlet {

  private static final long serialVersionUID = 1L;
  static final Logger LOGGER = Logger.getLogger(ServicesZodoorIntegrationController.class.getName());

  /**
   * Each helper below either returns a value or throws, so a failed step skips every later one,
   * including member creation.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("application/json");
    JSONObject responseJson = new JSONObject();
    try {
      int orgTypeInt = validateOrgTypeInt(request);
      AccountsConstants.OrgType orgType = validateOrgType(orgTypeInt);
      String emailId = validateEmail(request);
      User adminUser = validateAdminUser();
      OrgDomain orgDomain = validateOrgDomain(emailId, adminUser);
      String memberZuid = getOrCreateUser(emailId, orgDomain);
      // A null ZUID means the add did not succeed or the email belongs to a user in another org;
      // neither case throws, so it is answered here.
      if (!IAMUtil.isValid(memberZuid)) {
        LOGGER.log(Level.WARNING, "Error while getting or creating user");
        sendFailureResponse(response, "Error_getting_or_creating_user");
        return;
      }
      // The factory is consulted only after the member is found or added, so an org type it
      // rejects fails after that step.
      ServicesZodoorIntegration szInteg = ServiceFactory.createServiceInstance(orgType);
      responseJson = szInteg.initServiceIntegration(orgTypeInt, emailId, adminUser.getZuid(), memberZuid, String.valueOf(orgDomain.getZOID()));
      response.getWriter().write(IAMEncoder.encodeJavaScript(responseJson.toString()));
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception while services zodoor integration", e);
      // The reason is whatever e.getMessage returns, for example the NumberFormatException text
      // from a non-numeric orgtype.
      sendFailureResponse(response, e.getMessage());
    }
  }

  private void sendFailureResponse(HttpServletResponse response, String reason) throws IOException {
    JSONObject responseJson = new JSONObject();
    responseJson.put("status", "failure");
    responseJson.put("reason", reason);
    response.getWriter().write(IAMEncoder.encodeJavaScript(responseJson.toString()));
  } 

  private String getOrCreateUser(String emailId, OrgDomain orgDomain) throws IAMException {
    String memberZuid = null;
    // A missing account is added to the org; an existing one is accepted only if its zoid equals
    // the org's ZOID as a string.
    User user = Util.USERAPI.getUser(emailId);
    if (user == null) {
      String result = Util.USERAPI.addUserToOrg(orgDomain.getZOID(), emailId, null, true, false);
      if (IAMUtil.isValid(result) && result.startsWith("SUCCESS")) {
        // A result such as SUCCESS:123 is split on colons and the second field, 123, becomes the
        // member ZUID; any other result leaves it null.
        memberZuid = result.split(":")[1];
      }
    } else {
      if (!String.valueOf(orgDomain.getZOID()).equals(user.getZoid())) {
        LOGGER.log(Level.WARNING, " User is not under services zodoor domain");
        return null;
      }
      memberZuid = user.getZuid();
    }
    return memberZuid;
  }

  private int validateOrgTypeInt(HttpServletRequest request) throws IAMException {
    // A missing parameter maps to -1 and is rejected, as is an explicit -1; non-numeric text makes
    // parseInt throw instead.
    int oType = request.getParameter("orgtype") != null ? Integer.parseInt(request.getParameter("orgtype")) : -1;
    if (oType == -1) {
      LOGGER.log(Level.WARNING, "Invalid orgtype provided");
      throw new IAMException(IAMException.IAMErrorCode.SZ03);
    }
    return oType;
  }

  private AccountsConstants.OrgType validateOrgType(int oType) throws IAMException {
    AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(oType, true, true, true);
    if (orgType == null) {
      LOGGER.log(Level.WARNING, "Invalid orgtype provided");
      throw new IAMException(IAMException.IAMErrorCode.SZ03);
    }
    return orgType;
  }

  private String validateEmail(HttpServletRequest request) throws IAMException {
    String email = request.getParameter("email");
    if (!IAMUtil.isValidEmailId(email)) {
      throw new IAMException(IAMException.IAMErrorCode.U104);
    }
    return email;
  }

  private User validateAdminUser() throws IAMException {
    User adminUser = IAMUtil.getCurrentUser();
    if (!IAMUtil.isValid(adminUser)) {
      throw new IAMException(IAMException.IAMErrorCode.ACL12);
    }
    return adminUser;
  }

  private OrgDomain validateOrgDomain(String emailId, User adminUser) throws IAMException {
    String servicesZodoorDomain = AccountsConfiguration.getConfiguration("services.zodoor.domain", null);
    if (!IAMUtil.isValid(servicesZodoorDomain)) {
      LOGGER.log(Level.WARNING, "Services.zodoor.domain config is not configured");
      throw new IAMException(IAMException.IAMErrorCode.O104);
    }
    OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(servicesZodoorDomain);
    if (orgDomain == null) {
      LOGGER.log(Level.SEVERE, "Domain : {0} doesn't exist ::: ", new Object[] { servicesZodoorDomain });
      throw new IAMException(IAMException.IAMErrorCode.O104);
    }
    if (!servicesZodoorDomain.equalsIgnoreCase(IAMUtil.getDomainFromEmail(emailId))) {
      LOGGER.log(Level.WARNING, "Email provided should be in services.zodoor domain");
      throw new IAMException(IAMException.IAMErrorCode.SZ01);
    }
    String adminEmail = "admin@" + servicesZodoorDomain;
    if (!adminEmail.equalsIgnoreCase(adminUser.getVerifiedPrimaryEmail())) {
      LOGGER.log(Level.WARNING, "Current user should be serviceszodoor admin");
      throw new IAMException(IAMException.IAMErrorCode.SZ02);
    }
    return orgDomain;
  }
}
