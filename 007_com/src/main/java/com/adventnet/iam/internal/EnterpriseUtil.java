package com.adventnet.iam.internal;

import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.IAMException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the enterprise domains by their name or by their API key, and keeps those found in this
 * server until clearEnterpriseCache is called (after a domain is added, changed or deleted).
 */
public class EnterpriseUtil {

	private static final Map<String, EnterpriseDomain> DOMAINS_BY_NAME = new ConcurrentHashMap<>();
	private static final Map<String, EnterpriseDomain> DOMAINS_BY_APIKEY = new ConcurrentHashMap<>();

	/**
	 * The domain of that name; null when there is none.
	 */
	public static EnterpriseDomain getEnterpriseDomain(String domainName) throws IAMException {
		return get(DOMAINS_BY_NAME, domainName, false);
	}

	/**
	 * The domain that the API key belongs to; null when there is none.
	 */
	public static EnterpriseDomain getEnterpriseDomainByApikey(String apiKey) throws IAMException {
		return get(DOMAINS_BY_APIKEY, apiKey, true);
	}

	public static void clearEnterpriseCache() {
		DOMAINS_BY_NAME.clear();
		DOMAINS_BY_APIKEY.clear();
	}

	private static EnterpriseDomain get(Map<String, EnterpriseDomain> cache, String key, boolean isAPISecretKey) throws IAMException {
		if (key == null) {
			return null;
		}
		EnterpriseDomain domain = cache.get(key);
		if (domain == null) {
			// A domain that is not found is looked up again next time.
			domain = CSPersistenceAPIImpl.getEnterpriseDomain(key, isAPISecretKey);
			if (domain != null) {
				cache.put(key, domain);
			}
		}
		return domain;
	}
}
