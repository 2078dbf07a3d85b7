package com.adventnet.iam;

/**
 * Validates API keys (zapikey) as DefaultOAuthTokenManager validates OAuth tokens: Accounts
 * loads the key and its scopes for the service; the server caches them under the key and "_atm".
 */
public class APIKeyManager extends DefaultOAuthTokenManager {

	private static final String CACHEBALE_EXTENSION = "_atm"; //No I18N

	public APIKeyManager(String token) {
		super(token);
	}

	@Override
	public OAuthToken loadTicketObj() throws IAMException {
		return IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateAPIKey(ticket);
	}

	@Override
	protected VO loadServiceBasedInfo(VO ticketObj) throws IAMException {
		OAuthToken oauth = (OAuthToken) ticketObj;
		String deviceId = oauth.getDeviceDetails() == null ? null : oauth.getDeviceDetails().getMdmToken();
		return IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).validateAPIKeyForService(ticket, oauth.getClientZID(), serviceName, getRemoteIp(), getHeader("User-Agent"), vMode, deviceId); //No I18N
	}

	@Override
	public IAMUtil.TokenType getTokenType() {
		return IAMUtil.TokenType.ZAPIKEY;
	}

	@Override
	public String getCacheableExtension() {
		return CACHEBALE_EXTENSION;
	}

	public static String getCachableTicketForClearCache(String token, boolean isInvokerIAM2Used) {
		return new StringBuilder(token).append(CACHEBALE_EXTENSION).toString();
	}

	public static void clearCache(String ticket, boolean isInvokerIAM2Used) {
		clearCache(getCachableTicketForClearCache(ticket, isInvokerIAM2Used));
	}
}
