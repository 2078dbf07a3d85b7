/*
 * Builds a JSON redirect for the data center named in the multi-DC info. It generates a reauth
 * state for the current location and points to that DC's origin-DC page, passing the encoded
 * serviceurl request parameter and the state; otherwise it yields null.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsProto.Account.User.UserMultiDCInfo;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.SigninUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MultiDCAuthFactor extends AuthFactor {
   
  private UserMultiDCInfo multidcInfo;
  
  public MultiDCAuthFactor(UserMultiDCInfo multidcInfo, User user, HttpServletRequest request) {
    super(null, user, request);
    this.multidcInfo = multidcInfo;
  }
  
  @Override
  public JSONObject toJson() {
    // Callers must handle null: it comes back when there is no multi-DC info or when the state is
    // not valid.
    if(multidcInfo!= null) {
      String state = SigninUtil.generateMultiDCStateParam(DCLUtil.getLocation(),AccountsConstants.UserOperation.REAUTH);
      if(IAMUtil.isValid(state)) {
        JSONObject multiDcObj = new JSONObject();
        // The target server comes from the info's DC, not from the current location used for the
        // state.
        StringBuilder redirectBuildr = new StringBuilder(DCLUtil.getServerUrl(DCLUtil.getDCLocation(multidcInfo.getDc())))
            .append(Util.AccountsUIURLs.MULTIDC_ORIGINDC_PAGE.getURI()).append("?serviceurl=").append(Util.encode(getRequest().getParameter("serviceurl")))
            .append("&state=").append(state);
        multiDcObj.put("redirect_uri", redirectBuildr.toString());
        return multiDcObj;
      }
    }
    return null;
  }

}
