package com.adventnet.iam;

import java.util.Map;

import com.zoho.accounts.KYCContact;

/**
 * A KYC contact of a service org, as ProtoToZliteUtil.toServiceOrgKYCContact fills it: the
 * contact's columns as KYCContact reads them, with ZID the service org's id and ORG_TYPE.
 */
public class ServiceOrgKYCContact extends KYCContact {

	private static final long serialVersionUID = 1L;

	public ServiceOrgKYCContact(Map<String, Object> map) {
		super(map);
	}
}
