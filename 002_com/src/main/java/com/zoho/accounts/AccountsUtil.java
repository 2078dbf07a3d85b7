package com.zoho.accounts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Helpers of the accounts server: permalinks, bit sets stored as numbers, number parsing, cookies
 * and URLs.
 */
public class AccountsUtil {

	private static final String RANDOM_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"; //No I18N
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final ThreadLocal<Boolean> IAM2_SLAVE_FETCH = new ThreadLocal<Boolean>();

	/**
	 * The key a value is stored under where the value itself can't be a path segment (a URL, a
	 * domain, a token, a name): the SHA-256 hex digest of the trimmed value in lower case, so that
	 * values differing only in case or surrounding blanks share one key.
	 */
	public static String computeAutoPermaLink(String value) {
		if (value == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)); //No I18N
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The bits of a stored number: bit i is set when 2^i is part of it.
	 */
	public static BitSet toBitSet(long value) {
		return BitSet.valueOf(new long[] {value});
	}

	public static BitSet toBitSet(int value) {
		return toBitSet(value & 0xFFFFFFFFL);
	}

	/**
	 * The bits of a bit set stored as base64url text (see toBase64URLEncodedString(BitSet)); no
	 * bits for a blank value.
	 */
	public static BitSet toBitSet(String value) {
		return value == null || value.trim().isEmpty() ? new BitSet() : BitSet.valueOf(Base64.getUrlDecoder().decode(value.trim()));
	}

	public static int toInt(BitSet bits) {
		return (int) toLong(bits);
	}

	private static long toLong(BitSet bits) {
		long[] words = bits.toLongArray();
		return words.length == 0 ? 0L : words[0];
	}

	/**
	 * The number the bits make, as text, for a stored field.
	 */
	public static String toString(BitSet bits) {
		return String.valueOf(toLong(bits));
	}

	/**
	 * The bits as base64url text (without padding), for a bit set that travels in a URL.
	 */
	public static String toBase64URLEncodedString(BitSet bits) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bits.toByteArray());
	}

	/**
	 * The number an object holds or spells, or -1 when it holds none.
	 */
	public static long getLong(Object value) {
		return getLong(value, -1L);
	}

	public static long getLong(Object value, long defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? defaultValue : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The number an object holds or spells, or -1 when it holds none.
	 */
	public static int getInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? -1 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean isValid(Object value) {
		return value != null && !value.toString().trim().isEmpty();
	}

	public static String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8"); //No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the whole value matches the pattern, ignoring case: "GET|POST" matches "get".
	 */
	public static boolean isMatches(String pattern, String value) {
		return pattern != null && value != null && Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}

	public static boolean startsWithHttp(String url) {
		return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8)); //No I18N
	}

	/**
	 * The URL with https: an http URL is switched, a URL without scheme gets one.
	 */
	public static String toHTTPS(String url) {
		if (url == null) {
			return null;
		}
		if (url.regionMatches(true, 0, "http://", 0, 7)) { //No I18N
			return "https://" + url.substring(7); //No I18N
		}
		return url.regionMatches(true, 0, "https://", 0, 8) ? url : "https://" + url; //No I18N
	}

	public static String convertToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * A random code of the given length, of letters and digits that can't be mistaken for others.
	 */
	public static String generateRandomCode(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CODE_CHARS.charAt(RANDOM.nextInt(RANDOM_CODE_CHARS.length())));
		}
		return sb.toString();
	}

	public static Cookie getCookie(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null && name != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie;
				}
			}
		}
		return null;
	}

	/**
	 * Sets a cookie on the server's cookie domain (when configured) for the whole site; a negative
	 * age keeps it for the browser session.
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, int maxAge, boolean httpOnly) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		cookie.setHttpOnly(httpOnly);
		String domain = AccountsConfiguration.COOKIE_DOMAIN.toStringValue();
		if (isValid(domain)) {
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
	}

	public static void removeCookie(HttpServletResponse response, String name) {
		addCookie(response, name, "", 0, true);
	}

	/**
	 * Whether users may configure their second factors (tfa.configuration.enabled, on unless set).
	 */
	public static boolean isTFAConfigurationEnabled() {
		return AccountsConfiguration.getConfigurationTyped("tfa.configuration.enabled", true); //No I18N
	}

	/**
	 * Whether sign-in no longer issues the old model's tickets, only token pairs
	 * (iam.ticket.model.disabled, off unless set).
	 */
	public static boolean isIAMTicketModelDisabled() {
		return AccountsConfiguration.getConfigurationTyped("iam.ticket.model.disabled", false); //No I18N
	}

	/**
	 * The accounts server's URL, with https when asked for.
	 */
	public static String getAccountsServerURL(boolean https) {
		String url = AccountsConfiguration.ACCOUNTS_SERVER_URL.toStringValue();
		return https ? toHTTPS(url) : url;
	}

	public static String removeParamsFromQueryString(HttpServletRequest request, List<String> paramsToRemove) {
		return removeParamsFromQueryString(request, paramsToRemove, request.getRequestURI());
	}

	/**
	 * The path with the request's query string less the given parameters.
	 */
	public static String removeParamsFromQueryString(HttpServletRequest request, List<String> paramsToRemove, String path) {
		StringBuilder query = new StringBuilder();
		String queryString = request.getQueryString();
		if (queryString != null) {
			for (String pair : queryString.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				try {
					name = URLDecoder.decode(name, "UTF-8"); //No I18N
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					// the name stays as it came
				}
				if (paramsToRemove == null || !paramsToRemove.contains(name)) {
					query.append(query.length() == 0 ? "" : "&").append(pair);
				}
			}
		}
		return query.length() == 0 ? path : path + "?" + query;
	}

	/**
	 * Whether the current thread's reads may be served by a replica; a caller switches it on
	 * around a bulk read and off again after it.
	 */
	public static boolean isIAM2SlaveFetchEnabled() {
		return Boolean.TRUE.equals(IAM2_SLAVE_FETCH.get());
	}

	public static void setIAM2SlaveFetchEnabled(boolean enabled) {
		if (enabled) {
			IAM2_SLAVE_FETCH.set(Boolean.TRUE);
		} else {
			IAM2_SLAVE_FETCH.remove();
		}
	}

	// ---- the credentials of the current thread ----

	/**
	 * The credentials that the current thread's calls carry.
	 */
	public static com.zoho.resource.AuthHeader getCurrentAuthHeader() {
		return com.zoho.resource.AuthHeader.getCurrentAuthHeader();
	}

	/**
	 * The zaid of the client portal that the request is made in; null outside a portal.
	 */
	public static String getCurrentPortal() {
		return com.adventnet.iam.IAMUtil.getCurrentClientPortal();
	}

	// ---- token pairs ----

	/**
	 * Whether the ticket is the cookie form of a token pair: "adt#bdt", optionally "#" and the
	 * client flag after it (TokenPairManager.TokenPairAuthHeader).
	 */
	public static boolean isTokenPairCookie(String ticket) {
		if (!isValid(ticket)) {
			return false;
		}
		String[] tokens = ticket.split(TokenPairManager.TokenPairAuthHeader.TOKENPAIR_SEPARATOR);
		return tokens.length >= 2 && tokens.length <= 3 && isValid(tokens[0]) && isValid(tokens[1]);
	}

	/**
	 * Whether the ticket is the API form of a token pair: the zuid and at least two more parts
	 * joined by "-" ("zuid-...-...").
	 */
	public static boolean isTokenPairAPI(String ticket) {
		if (!isValid(ticket) || ticket.contains(TokenPairManager.TokenPairAuthHeader.TOKENPAIR_SEPARATOR)) {
			return false;
		}
		String[] ids = ticket.split(TokenPairManager.TokenPairAuthHeader.TOKENPAIR_TOKEN_SEPARATOR);
		return ids.length > 2 && getLong(ids[0]) > 0;
	}

	public static boolean isTokenPair(String ticket) {
		return isTokenPairCookie(ticket) || isTokenPairAPI(ticket);
	}

	// ---- OAuth clients ----

	private static final String CLIENT_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"; //No I18N

	/**
	 * A new client id (the app group id, ".", and 30 capitals and digits: the group that
	 * OAuth2Util.getOAuthGroupForClientID reads back) or client secret (42 hex digits) for an
	 * OAuth client of the given zid and app group; both are random.
	 */
	public static String generateClientCredentials(String zid, String appGroupId, boolean isClientId) {
		StringBuilder sb = new StringBuilder();
		if (isClientId) {
			sb.append(appGroupId).append('.');
			for (int i = 0; i < 30; i++) {
				sb.append(CLIENT_ID_CHARS.charAt(RANDOM.nextInt(CLIENT_ID_CHARS.length())));
			}
		} else {
			byte[] bytes = new byte[21];
			RANDOM.nextBytes(bytes);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
		}
		return sb.toString();
	}

	/**
	 * The entries of the JSON object, nested objects and arrays as maps and lists.
	 */
	public static java.util.Map<String, Object> convertToMap(org.json.JSONObject json) {
		return json == null ? new java.util.HashMap<String, Object>() : json.toMap();
	}

	/**
	 * The IP address condition of the policy; null when the policy has none.
	 */
	public static com.adventnet.iam.ConditionalAccess getIPConditionalAccessFromPolicy(com.adventnet.iam.ConditionalPolicy policy) {
		if (policy == null || policy.getAllConditionAccessList() == null) {
			return null;
		}
		for (com.adventnet.iam.ConditionalAccess access : policy.getAllConditionAccessList()) {
			if (access.getConditionType() == com.adventnet.iam.ConditionalAccess.ConditionType.IP_ADDRESS) {
				return access;
			}
		}
		return null;
	}

	// ---- members that reach the API (IAMProxy), kept apart until it builds ----

	/**
	 * Checks the configurations of the type that the routing policy names, as a routing policy is
	 * checked when it is written: each must exist for the org, else SA001, JA001 or OA001. A
	 * missing policy, or one naming none of the type, passes. The method is the operation the
	 * policy is read or written for.
	 */
	public static void validateIdentityProvider(String zaid, com.adventnet.iam.RoutingPolicy policy, com.adventnet.iam.IdentityProviderApp.IDPAuthType authType, com.zoho.resource.Transferer.Method method) throws com.adventnet.iam.IAMException {
		if (policy == null || authType == null) {
			return;
		}
		com.adventnet.iam.RoutingPolicyAPI api = com.adventnet.iam.IAMProxy._getIAMInstance().getRoutingPolicyAPI();
		String[] ids = authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.SAML ? policy.getSAMLAuthIds() : authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.JWT ? policy.getJWTAuthIds() : policy.getOIDCAuthIds();
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			Object idp = authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.SAML ? api.getSAMLAuthentication(zaid, id) : authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.JWT ? api.getJWTAuthentication(zaid, id) : api.getOIDCAuthentication(zaid, id);
			if (idp == null) {
				com.adventnet.iam.IAMException.IAMErrorCode error = authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.SAML ? com.adventnet.iam.IAMException.IAMErrorCode.SA001 : authType == com.adventnet.iam.IdentityProviderApp.IDPAuthType.JWT ? com.adventnet.iam.IAMException.IAMErrorCode.JA001 : com.adventnet.iam.IAMException.IAMErrorCode.OA001;
				throw new com.adventnet.iam.IAMException(error, "Routing policy " + policy.getPolicyId() + " of " + zaid + " names no " + authType + " configuration " + id + " on " + method); //No I18N
			}
		}
	}

	/**
	 * Checks the IP ids that the conditional policy's IP condition names: each must be an IP
	 * address of the org, else IP106. The method is the operation the policy is read or written
	 * for.
	 */
	public static void validateIPRestriction(String zaid, com.adventnet.iam.ConditionalPolicy policy, List<String> ipIds, com.zoho.resource.Transferer.Method method) throws com.adventnet.iam.IAMException {
		if (policy == null || ipIds == null || ipIds.isEmpty()) {
			return;
		}
		java.util.Map<String, List<com.adventnet.iam.IPRange>> orgIPs = com.adventnet.iam.IAMProxy._getIAMInstance().getConditionalPolicyAPI().getAllOrgIPAddress(zaid);
		for (String ipId : ipIds) {
			if (orgIPs == null || !orgIPs.containsKey(ipId)) {
				throw new com.adventnet.iam.IAMException(com.adventnet.iam.IAMException.IAMErrorCode.IP106, "IP restriction of " + zaid + " names no IP address " + ipId + " on " + method); //No I18N
			}
		}
	}

	/**
	 * The OAuth token that the request was authenticated with (set by the filter that validated
	 * it); null when none.
	 */
	public static com.adventnet.iam.OAuthToken getCurrentOAuthToken() {
		return CURRENT_OAUTH_TOKEN.get();
	}

	public static void setCurrentOAuthToken(com.adventnet.iam.OAuthToken token) {
		if (token == null) {
			CURRENT_OAUTH_TOKEN.remove();
		} else {
			CURRENT_OAUTH_TOKEN.set(token);
		}
	}

	/**
	 * The value that the ticket is stored under: the digest of the ADT (its part after the zuid,
	 * once decrypted) for the cookie form of a token pair; the ticket itself for any other.
	 */
	public static String getTokenPairDBValue(String ticket) throws com.adventnet.iam.IAMException {
		if (!isTokenPairCookie(ticket)) {
			return ticket;
		}
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null, false);
		try {
			String rawAdt = com.adventnet.iam.CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", header.getAdtToken(), true); //No I18N
			String[] ids = rawAdt == null ? new String[0] : rawAdt.split(TokenPairManager.TokenPairAuthHeader.TOKENPAIR_TOKEN_SEPARATOR);
			if (ids.length <= 1) {
				throw new com.adventnet.iam.IAMException(com.adventnet.iam.IAMException.IAMErrorCode.Z113);
			}
			return ids[1];
		} catch (com.adventnet.iam.IAMException e) {
			throw e;
		} catch (Exception e) {
			throw new com.adventnet.iam.IAMException(com.adventnet.iam.IAMException.IAMErrorCode.Z113, e);
		}
	}



	private static final ThreadLocal<com.adventnet.iam.OAuthToken> CURRENT_OAUTH_TOKEN = new ThreadLocal<com.adventnet.iam.OAuthToken>();
}
