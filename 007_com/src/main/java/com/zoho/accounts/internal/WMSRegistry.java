/*
 * Builds a holder for an anonymous user's WMS id and access token, created only through the static
 * factory because both constructors are private. The factory asks AccountsSetup for an anonymous
 * user keyed by the ticket, then for an access token for that user, and for mobile callers also
 * copies the mobile domain and subdomain. Any missing value or exception ends in a null result,
 * with exceptions logged.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WMSRegistry {

  private static final Logger LOGGER = Logger.getLogger(WMSRegistry.class.getName());
  private String wmsID = null;
  private String wmsAccessToken = null;

  /**
   * The mobile fields are filled only when the factory is called with mobile true and a domain
   * table is returned; otherwise they stay null.
   */
  private String wmsMobileDomain = null;
  private String wmsMobileSubDomain = null;

  private WMSRegistry() {
    //not available globally
  }

  private WMSRegistry(String wmsID, String wmsAccessToken) {
    this.wmsID = wmsID;
    this.wmsAccessToken = wmsAccessToken;
  }

  public String getWmsID() {
    return this.wmsID;
  }

  public String getWmsAccessToken() {
    return this.wmsAccessToken;
  }

  public void setWmsMobileDomain(String wmsMobileDomain) {
    this.wmsMobileDomain = wmsMobileDomain;
  }

  public String getWmsMobileDomain() {
    return this.wmsMobileDomain;
  }

  public void setWmsMobileSubDomain(String wmsMobileSubDomain) {
    this.wmsMobileSubDomain = wmsMobileSubDomain;
  }

  public String getWmsMobileSubDomain() {
    return this.wmsMobileSubDomain;
  }

  /**
   * Returns null when no valid id or token comes back or when any exception is thrown, so callers
   * must check the result for null.
   */
  public static WMSRegistry createAndGetAnnonUserParams(String ticket, boolean mobile) {
    try {
      Hashtable<String, String> anonUser = AccountsSetup.getInstance().createAnnonUser(ticket);
      String wmsId = null;
      if (anonUser != null) {
        // The anonymous-user table maps the ticket to the new user's id.
        wmsId = anonUser.get(ticket);
      }

      if (!IAMUtil.isValid(wmsId)) {
        return null;
      }

      // The token response is nested: first by ticket, then by user id, so it is read with two
      // lookups.
      Hashtable<String, Hashtable<String, String>> accessTokenResponse = AccountsSetup.getInstance().createAccessTokenForAnnonUsers(anonUser);
      String wmsAccessToken = null;
      if (accessTokenResponse != null && accessTokenResponse.containsKey(ticket)) {
        wmsAccessToken = accessTokenResponse.get(ticket).get(wmsId);
      }

      if (!IAMUtil.isValid(wmsAccessToken)) {
        return null;
      }

      WMSRegistry wmsParams = new WMSRegistry(wmsId, wmsAccessToken);
      if (mobile) {
        Hashtable wmsDomainForMobile = AccountsSetup.getInstance().getWmsDomainForMobile();

        if(wmsDomainForMobile != null) {
          // String.valueOf turns a missing "domain" or "subdomain" entry into the text "null"
          // rather than a null field.
          wmsParams.setWmsMobileDomain(String.valueOf(wmsDomainForMobile.get("domain")));
          wmsParams.setWmsMobileSubDomain(String.valueOf(wmsDomainForMobile.get("subdomain")));
        }
      }

      return wmsParams;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while generating WMS", e);
    }
    return null;
  }
}
