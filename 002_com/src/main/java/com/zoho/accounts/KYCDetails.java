package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.Map;

/**
 * The KYC details of an org or a service org: ZOID or ZID (with ORG_TYPE), ZUID,
 * ORGANISATION_NAME, the industry, EMPLOYEE_COUNT, the contact person (EMAIL_ID, FIRST_NAME,
 * LAST_NAME, MOBILE_NUMBER, DESIGNATION), CONTACTS (the KYCContacts) and ADDRESS.
 */
public class KYCDetails extends VO {

	private static final long serialVersionUID = 1L;

	public KYCDetails(Map<String, Object> map) {
		super(map);
	}
}
