/*
 * Lists a user's OAuth applications as held by another service. It reads the service name and zid
 * from the current request, then posts to that service's userapps endpoint with the current ticket
 * and a signature. Each entry of the JSON array it gets back becomes a resource object, after its
 * names are HTML-encoded and its ids are turned into strings. Failures are logged and rethrown as
 * ICRESTException, carrying the IAM or OAuth error description when the exception type provides
 * one.
 */
package com.zoho.accounts.apiconsole.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationsResource extends ICRESTResourceHandler {

  private static final Logger LOGGER = Logger.getLogger(ApplicationsResource.class.getName());

  @SuppressWarnings("rawtypes")
public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
    try {
      HttpServletRequest req = IAMUtil.getCurrentRequest();
      String serviceName = req.getParameter("servicename");
      String zid = req.getParameter("zid");
      Service service = Util.SERVICEAPI.getService(serviceName);
      ArrayList<ResourceObject> applicationList = new ArrayList<ResourceObject>();
      // An unknown service name gives null rather than an empty list, so callers must handle both.
      if(service == null) {
        return null;
      }
      // Every query value is URL-encoded before being joined into the query string, since the
      // ticket, signature and zid may contain reserved characters.
      String serviceUrl = service.getWebUrl() + "/oauth/userapps?ticket=" + IAMEncoder.encodeURL(IAMUtil.getCurrentTicket()) + "&iscsignature=" + IAMEncoder.encodeURL(SecurityUtil.sign()) + "&zid=" + (zid != null ? IAMEncoder.encodeURL(zid) : null);
      String serviceResponse = CSUtil.connectAndPost(serviceUrl, 3000, null, req.getRemoteAddr(), false);
      // The response must parse as a JSON array; anything else raises a JSONException, which the
      // final catch wraps.
      JSONArray servicearr = new JSONArray(serviceResponse);
      for(int i=0; i<servicearr.length();i++) {

        JSONObject app = servicearr.getJSONObject(i);
        // getString fails if an entry has no applicationName, and that failure ends the whole
        // listing through the generic catch.
        app.put("applicationName", IAMEncoder.encodeHTML(app.getString("applicationName")));
        // String.valueOf keeps the id as text whether the service sent it as a number or a string.
        app.put("applicationId", String.valueOf(app.get("applicationId")));
        if(app.has("applicationList")) {
          // Nested applications are HTML-encoded the same way, because their names are rendered
          // alongside the outer entries.
          JSONArray ar = app.getJSONArray("applicationList");
          for(int j=0;j<ar.length();j++) {
            JSONObject indApp = ar.getJSONObject(j);
            indApp.put("applicationName", IAMEncoder.encodeHTML(indApp.getString("applicationName")));
            indApp.put("applicationId", String.valueOf(app.get("applicationId")));

          }
        }
        // The same JSONObject that was just edited is wrapped, so the encoded values are what the
        // client receives.
        applicationList.add(new DefaultResourceObject(app));
      }

      return applicationList;
    }catch(IAMException e) {
      LOGGER.log(Level.SEVERE, "Error while fetching application list of the zid", e);
      // The IAM error description replaces the generic message so the caller sees the specific
      // reason.
      throw ICRESTException.getInstance(e).setCustomErrorMessage(e.getErrorDescription());
    }catch(OAuthException e) {
      LOGGER.log(Level.SEVERE, "Error while fetching application list of the zid", e);
      throw ICRESTException.getInstance(e).setCustomErrorMessage(e.getErrorCode().getDescription());
    }catch(Exception e) {
      LOGGER.log(Level.SEVERE, "Error while fetching application list of the zid", e);
      throw ICRESTException.getInstance(e);
    }
  }
}
