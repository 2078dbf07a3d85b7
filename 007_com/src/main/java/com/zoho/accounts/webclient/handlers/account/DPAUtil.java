package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;

/**
 * The data processing details an org gives about itself: the names of its industry sector and
 * sub-sector, kept as numbers on the org ("12-3" is sector 12, sub-sector 3) and shown by the
 * messages IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY.&lt;sector&gt; and
 * IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY.&lt;sector&gt;-&lt;sub-sector&gt;.
 */
public class DPAUtil {

	private static final String INDUSTRY_KEY_PREFIX = "IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY."; //No I18N

	/** The content type of the JSON bodies posted to the forms service. */
	public static final String contentType = "application/json"; //No I18N

	/** The data processing agreements an org can be shown, each named by its law. */
	public enum DPAType {
		GDPR, CCPA, UKDPA, INDIAN_PRIVACY_TERMS, POPIA_DPA
	}

	/**
	 * The country the user does business from, as kept in the user_country property; null when
	 * none is stored.
	 */
	public static String getUserBusinessCountry(User user) {
		return user == null ? null : user.getUserProperty("user_country"); //No I18N
	}

	public static String getIndustrySectorName(int industrySectorType) {
		return I18NUtil.getMessage(INDUSTRY_KEY_PREFIX + industrySectorType);
	}

	public static String getIndustrySubSectorName(int industrySectorType, int industrySubSectorType) {
		return I18NUtil.getMessage(INDUSTRY_KEY_PREFIX + industrySectorType + "-" + industrySubSectorType); //No I18N
	}
}
