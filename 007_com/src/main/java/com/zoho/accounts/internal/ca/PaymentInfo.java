/*
 * Builds a view of one paid service's license from a store license JSON. The constructor looks up
 * the owner's display name and turns a relative subscription path into a full store URL. It also
 * copies chosen plan fields into licenseDetails, rewriting two dates in the current user's format.
 * Callers then adjust the admin and cancel flags through setters before calling toJson. The static
 * readers parse that same serialized form, so the PAID, STORE_API_INPUT and IS_MANDATORY_CANCEL
 * keys must match between toJson and them.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.PaidServiceInfo;
import com.zoho.accounts.webclient.util.WebClientUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PaymentInfo {
  
  public static final String PAID = "paid"; 
  
  private static final String IS_MANDATORY_CANCEL = "is_mandatory_cancel";
  private static final String STORE_API_INPUT = "store_api_input";	
  
  private String appId;
  private String serviceName;
  private long serviceID;
  private String zid;
  private String displayName;
  private String portalName;	
  /**
   * These flags default to true and stay true unless a setter clears them before toJson.
   */
  private boolean isMandatoryCancel = true;
  private boolean isCurrentUserAdmin = true;
  private boolean isAdminUnderCurrentUserOrg = true;
  private boolean isOrgSubscription = true;
  private String ownerZuid;
  private String ownerEmailId;
  private String ownerName;
  private boolean isPaid = true;
  private String subscriptionURL;
  private JSONObject licenseDetails;

  public String getPortalName() {
    return portalName;
  }
  
  public void setPortalName(String portalName) {
    this.portalName = portalName;
  }
  
  public String getServiceName() {
    return serviceName;
  }
  
  public String getZid() {
    return zid;
  }
  
  public String getOwnerZuid() {
    return ownerZuid;
  }
  
  public String getDisplayName() {
    return displayName;
  }
  
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  public void setAppId(String appId) {
    this.appId = appId;
  }
  
  /**
   * getJSONObject throws if "licensedetails" is absent, so that object is required. The other
   * fields use opt* calls and fall back to empty strings or 0.
   */
  public PaymentInfo(JSONObject zidLicense) {
    JSONObject licenseInfo = zidLicense.getJSONObject("licensedetails");
    
    this.ownerZuid = licenseInfo.optString("primaryzuid");
    this.ownerEmailId = licenseInfo.optString("emailid");
    
    // A failed or empty owner lookup is ignored, and ownerName stays null in the output JSON.
    try {
      User user = Util.USERAPI.getUserFromZUID(ownerZuid);
      if (user != null) {
        this.ownerName = IAMEncoder.encodeHTML(user.getDisplayName());
      }
    }
    catch (Exception e) { }
    
    
    String subscriptionURI = licenseInfo.optString("subscription_url");
    if(com.zoho.accounts.internal.util.Util.isValid(subscriptionURI)) {
      // A path that does not start with "http" is treated as relative to the store URL. One
      // trailing slash is cut from the store URL first, so a store URL ending in "/" and a path
      // starting with "/" join with a single slash.
      if(!subscriptionURI.startsWith("http")) {
        String storeURL = PaidServiceInfo.getStoreURL(); 
        if(com.zoho.accounts.internal.util.Util.isValid(storeURL)) {
          storeURL = storeURL.endsWith("/") ? storeURL.substring(0, storeURL.length() - 1) : storeURL;
          subscriptionURL = storeURL+subscriptionURI;
        }
      }
    }
    // optLong gives 0 when "serviceid" is missing. getInputForStoreAPI and isMailDomain read 0 as
    // having no service ID.
    this.serviceID = zidLicense.optLong("serviceid");
    this.zid = zidLicense.optString("zsoid");
    this.serviceName = zidLicense.optString("servicename");
    // The display name comes from the inner license object's "servicename", while serviceName
    // comes from the outer object's field of the same name.
    this.displayName = licenseInfo.optString("servicename");
    this.portalName = licenseInfo.optString("companyname");
    
    populateLicenseDetails(licenseInfo);
  }
  
  /**
   * These are the only license fields copied into plan_info. A key missing from the license is
   * left out rather than stored as null.
   */
  private static final String[] PAYMENTS_JSON_KEYS = {
      "status", "emailid", "next_payment_amount", "currencyid", "currencycode", 
      "payperiod","nextduedateinlong","next_payment_date","first_purchased_date",
      "planname","paidusercount","maxusercount", "subscription_type","purchase_type" 
  };
  
  /**
   * Each found value is stored raw first, so any formatting failure leaves the original value in
   * place. Only first_purchased_date and next_payment_date are reformatted.
   */
  private void populateLicenseDetails(JSONObject licenseInfo) {
    licenseDetails = new JSONObject();
    DateFormat dateFormat = null;
    
    // The user's format depends on the current request and user. If either is unavailable,
    // dateFormat stays null and the dates keep their store text.
    try {
      dateFormat = WebClientUtil.getUserDateFormat(IAMUtil.getCurrentRequest(), IAMUtil.getCurrentUser());
    }
    catch (Exception e) { }
    
    for (String key : PAYMENTS_JSON_KEYS) {
      Object value = licenseInfo.opt(key);
      if (value != null) {
        licenseDetails.put(key, value);
        
        if (dateFormat != null && (key.equals("first_purchased_date") || key.equals("next_payment_date"))) {
          try {
            // The store text must match "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is
            // swallowed and the raw value put earlier remains.
            SimpleDateFormat storeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = storeDateFormat.parse(String.valueOf(value));
            String text = dateFormat.format(date);
            licenseDetails.put(key, text);
          }
          catch (Exception e) { }
        }
      }
    }
  }
  
  public void setMandatoryCancel(boolean mandatoryCancel) {
    this.isMandatoryCancel = mandatoryCancel;
  }
  
  public void setIsCurrentUserAdmin(boolean currentUserAdmin) {
    isCurrentUserAdmin = currentUserAdmin;
  }

  public void setIsAdminCurrentUsersOrgMember(boolean adminMemberOfCurrentUserOrg) {
    isAdminUnderCurrentUserOrg = adminMemberOfCurrentUserOrg;
  } 
  
  /**
   * Produces the form that SubscriptionsPageUtil caches and later reads back. The display and org
   * names are HTML-encoded here, while ownerName was already encoded in the constructor. The photo
   * URL is built from ownerZuid even when that value is empty.
   */
  public JSONObject toJson() {
    String photoUrl = IAMProxy.getProfileServerURL()+"/file?fs=thumb&ID="+ownerZuid+"&nps=404&allowCORP=true";
    
    JSONObject js = new JSONObject()
                            .put(STORE_API_INPUT,getInputForStoreAPI())
                            .put("app_id", appId)		
                            .put("paid", isPaid)
                            .put("service_name", getServiceName())
                            .put("display_name", IAMEncoder.encodeHTML(getDisplayName()))
                            .put("org_name", IAMEncoder.encodeHTML(getPortalName()))
                            .put("subscription_url", subscriptionURL)
                            .put("is_org_subscription", isOrgSubscription)
                            .put("is_current_user_admin", isCurrentUserAdmin)
                            .put("is_admin_org_member", isAdminUnderCurrentUserOrg)
                            .put(IS_MANDATORY_CANCEL, isMandatoryCancel)
                            .put("owner_zuid", ownerZuid)
                            .put("owner_email", ownerEmailId)
                            .put("owner_name", ownerName)
                            .put("owner_photo_url", photoUrl)
                            .put("plan_info", licenseDetails);
    // "is_domain" is added only when true, so readers must treat its absence as false.
    if (isMailDomain()) {
      js.put("is_domain", isMailDomain());
    }
    
    return js;
  }	
  
  /**
   * This object is what SubscriptionsPageUtil sends to PaidServiceInfo for paid apps. "serviceid"
   * is added only when positive, so a missing ID (0) never appears in it.
   */
  public JSONObject getInputForStoreAPI() {
    JSONObject js = new JSONObject().put("servicename", serviceName)
                                               .put("zsoid", zid);
    if(serviceID > 0) {
      js.put("serviceid", serviceID);
    }
    return js;
  }
  private boolean isMailDomain() {
    // The serviceID > 0 check keeps a missing ID of 0 from ever matching the mail domain service
    // ID.
    return serviceID > 0 && serviceID == CloseAccountInternalUtil.getMailDomainServiceId();
  }
  public static boolean isPaid(JSONObject paymentInfoJson) {
    // optBoolean returns false when the key is absent or not a boolean.
    return paymentInfoJson.optBoolean(PAID);
  }
  
  public static JSONObject getStoreAPIInput(JSONObject paymentInfoJson) {
    // getJSONObject throws if the entry has no "store_api_input" object.
    return paymentInfoJson.getJSONObject(STORE_API_INPUT);
  }
  
  /**
   * The mandatory-cancel flag only counts when the app is still marked paid. This lets a
   * downgrade, which clears "paid", release the block.
   */
  public static boolean isMandatoryCancelRequired(JSONObject paymentInfoJson) {
    return paymentInfoJson.optBoolean(PAID) && paymentInfoJson.optBoolean(IS_MANDATORY_CANCEL);
  }

}
