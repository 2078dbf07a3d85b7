package com.zoho.accounts.cache;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.CodecUtil;

import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Limits the audit of token validations: one validation of a token by the same app, app service,
 * IP address and user agent is audited once an interval ("audit.appservice.interval.minutes",
 * 30 by default). The time of the last audit is kept in the token's app service audit map
 * (TICKET_AUX pool), one field a combination.
 */
public class IAMAuditLimiterUtil {

	private static final Logger LOGGER = Logger.getLogger(IAMAuditLimiterUtil.class.getName());

	/**
	 * Whether this validation is to be audited: no audit of the same combination within the
	 * interval before auditedTime. When it is, recorder (if any) is handed the map's key and field
	 * to store auditedTime under.
	 */
	public static boolean canAuditForUserAppServiceOrgAudit(String token, int appID, String appServiceID, String ipAddress, String userAgent, long auditedTime, BiConsumer<MemCacheKey, String> recorder) {
		if (token == null) {
			return true;
		}
		MemCacheKey key = MemCacheConstants.getAppServiceAuditKey(token);
		String field = appID + "_" + appServiceID + "_" + ipAddress + "_" + CodecUtil.getTruncatedSHA512HashUsingBase16(null, 16, String.valueOf(userAgent)); //No I18N
		try {
			String lastAudited = MemCacheUtil.getStringFromMap(MemCacheConstants.TICKET_AUX, key, field);
			long intervalInMs = 60000L * AccountsConfiguration.getConfigurationTyped("audit.appservice.interval.minutes", 30); //No I18N
			if (lastAudited != null && !MemCacheUtil.isNullValue(lastAudited) && auditedTime - Long.parseLong(lastAudited) < intervalInMs) {
				return false;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read the last audit time of the token", e); //No I18N
		}
		if (recorder != null) {
			recorder.accept(key, field);
		}
		return true;
	}

	/** The digest (of a password or certificate) masked for the audit: salted with the zuid and hashed. */
	public static String maskTokenDigest(String zuid, String digest) {
		return digest == null ? null : CodecUtil.getTruncatedSHA512HashUsingBase16(zuid, 64, digest);
	}
}
