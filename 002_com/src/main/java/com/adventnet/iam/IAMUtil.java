package com.adventnet.iam;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Static checks and conversions shared by the model and its callers, and the request of the
 * current thread.
 */
public class IAMUtil {

	private static final Logger LOGGER = Logger.getLogger(IAMUtil.class.getName());

	private static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();
	private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<>();
	private static final ThreadLocal<User> CURRENT_ACTUAL_USER = new ThreadLocal<>();
	private static final ThreadLocal<String> CURRENT_TICKET = new ThreadLocal<>();
	private static final ThreadLocal<TokenType> CURRENT_TOKEN_TYPE = new ThreadLocal<>();
	private static final ThreadLocal<AppAccount> CURRENT_APP_ACCOUNT = new ThreadLocal<>();
	private static final ThreadLocal<AccountMember> CURRENT_ACCOUNT_MEMBER = new ThreadLocal<>();
	private static final ThreadLocal<ServiceOrg> CURRENT_SERVICE_ORG = new ThreadLocal<>();
	private static final ThreadLocal<ServiceOrgMember> CURRENT_SERVICE_ORG_MEMBER = new ThreadLocal<>();
	private static final ThreadLocal<String> CURRENT_CLIENT_PORTAL = new ThreadLocal<>();
	/** The results of the API calls made in the current request, by the key getThreadLocalKeyName gives. */
	private static final ThreadLocal<Map<String, Object>> IAM2_THREAD_LOCAL_STORE = new ThreadLocal<>();

	/**
	 * The kinds of credential that a request is authenticated with.
	 */
	public enum TokenType {
		TICKET, OAUTHTOKEN, ISCTICKET, ZAPIKEY, PASSWORD, SIGNIN_TOKEN, MAILCLIENT, WMSTOKEN, SCHEDULER_TOKEN, LDAP_AUTH, RADIUS_AUTH, MDM_SKIP_INTERNAL_TICKET;

		/**
		 * The type of the given name, in any case; null for none.
		 */
		public static TokenType getTokenType(String name) {
			for (TokenType type : values()) {
				if (type.name().equalsIgnoreCase(name)) {
					return type;
				}
			}
			return null;
		}
	}

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%'+\\-]+@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}$"); //No I18N
	private static final Pattern STANDARD_EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9._\\-]*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}$"); //No I18N
	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{5,15}$"); //No I18N
	private static final Pattern IAM_MOBILE_PATTERN = Pattern.compile("^(\\+?[0-9]{1,4}-)?[0-9]{5,15}$"); //No I18N
	private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._\\-]{1,100}$"); //No I18N
	private static final Pattern SCREENNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._]{1,100}$"); //No I18N
	private static final Pattern DOMAIN_LABEL = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?$"); //No I18N
	private static final Pattern PORTAL_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9\\-]{1,61}[A-Za-z0-9])?$"); //No I18N
	private static final Pattern IP4_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$"); //No I18N
	private static final Pattern IP6_PATTERN = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*$"); //No I18N
	private static final Pattern URL_PATTERN = Pattern.compile("(?i)(https?://|ftp://|www\\.)\\S+|\\b[A-Za-z0-9\\-]+\\.(com|net|org|in|io|co|info|biz)\\b"); //No I18N
	private static final Pattern ALPHABETS_PATTERN = Pattern.compile("^[A-Za-z]+$"); //No I18N
	private static final Pattern BASE64_PATTERN = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$"); //No I18N

	// ---- validity checks ----

	/**
	 * A string is valid when it holds more than blanks and is not the text "null"; a collection,
	 * map or array when it is not empty; any other object when it is not null.
	 */
	public static boolean isValid(Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof CharSequence) {
			String str = value.toString().trim();
			return !str.isEmpty() && !"null".equalsIgnoreCase(str); //No I18N
		}
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(value) > 0;
		}
		return true;
	}

	public static boolean isValidCollection(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static boolean isValidMap(Map<?, ?> map) {
		return map != null && !map.isEmpty();
	}

	public static boolean isValidArray(Object[] array) {
		return array != null && array.length > 0;
	}

	public static boolean isValidArray(long[] array) {
		return array != null && array.length > 0;
	}

	/**
	 * A zid (ZUID, ZAID, ZAAID, ZGID ...) is a positive number, given as a number or as its text.
	 */
	public static boolean isValidZid(Object zid) {
		return getLong(zid) > 0;
	}

	public static boolean isValidNonNegativeNumber(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue() >= 0;
		}
		if (!isValid(value)) {
			return false;
		}
		String str = value.toString().trim();
		return str.chars().allMatch(Character::isDigit);
	}

	public static boolean isPositiveInt(int value) {
		return value > 0;
	}

	public static boolean isValidEmailId(String emailId) {
		return isValid(emailId) && EMAIL_PATTERN.matcher(emailId.trim()).matches();
	}

	/**
	 * A standard email address starts with a letter or digit and holds no quote, plus or percent
	 * sign in its local part.
	 */
	public static boolean isStandardEmailId(String emailId) {
		return isValid(emailId) && STANDARD_EMAIL_PATTERN.matcher(emailId.trim()).matches();
	}

	public static boolean isValidPhoneNumber(String phone) {
		return isValid(phone) && PHONE_PATTERN.matcher(phone.trim().replaceAll("[\\s()]", "")).matches(); //No I18N
	}

	/**
	 * The mobile form that stands in place of a login id: digits, optionally behind a country code
	 * and a hyphen ("91-9876543210").
	 */
	public static boolean isValidIAMMobileFormat(String mobile) {
		return isValid(mobile) && IAM_MOBILE_PATTERN.matcher(mobile.trim()).matches();
	}

	public static boolean isValidUserName(String userName) {
		return isValid(userName) && USERNAME_PATTERN.matcher(userName.trim()).matches();
	}

	public static boolean isValidScreenName(String screenName) {
		return isValid(screenName) && SCREENNAME_PATTERN.matcher(screenName.trim()).matches();
	}

	public static boolean isValidPortalName(String portalName) {
		return isValid(portalName) && PORTAL_NAME_PATTERN.matcher(portalName.trim()).matches();
	}

	public static boolean isValidSubDomainName(String subDomain) {
		return isValid(subDomain) && DOMAIN_LABEL.matcher(subDomain.trim()).matches();
	}

	/**
	 * A domain name has at least two labels, each of letters, digits and inner hyphens, and a
	 * top level label of letters.
	 */
	public static boolean isValidDomainName(String domain) {
		if (!isValid(domain) || domain.length() > 253) {
			return false;
		}
		String[] labels = domain.trim().split("\\.", -1); //No I18N
		if (labels.length < 2) {
			return false;
		}
		for (String label : labels) {
			if (!DOMAIN_LABEL.matcher(label).matches()) {
				return false;
			}
		}
		return isAlphabetsOnly(labels[labels.length - 1]);
	}

	/**
	 * A domain that an organisation brings from outside: a valid domain name that is no IP
	 * address.
	 */
	public static boolean isValidExternalDomainName(String domain) {
		return isValidDomainName(domain) && !isIP(domain);
	}

	public static boolean isAlphabetsOnly(String value) {
		return isValid(value) && ALPHABETS_PATTERN.matcher(value).matches();
	}

	public static boolean containsURL(String value) {
		return isValid(value) && URL_PATTERN.matcher(value).find();
	}

	public static boolean isMatches(String regex, String value) {
		if (!isValid(regex) || value == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(value).matches();
	}

	public static boolean checkIfBase64Encoded(String value) {
		if (!isValid(value) || !BASE64_PATTERN.matcher(value.trim()).matches()) {
			return false;
		}
		try {
			Base64.getMimeDecoder().decode(value.trim());
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	// ---- conversions ----

	/**
	 * The long value of a number or of its text; -1 when the value is null, blank or not a number.
	 */
	public static long getLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (!isValid(value)) {
			return -1;
		}
		try {
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The int value of a number or of its text; -1 when the value is null, blank or not a number.
	 */
	public static int getInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (!isValid(value)) {
			return -1;
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The number that the leading digits of the text make ("12beta" gives 12); 0 when there are
	 * none.
	 */
	public static int getSafeInt(String value) {
		if (value == null) {
			return 0;
		}
		String str = value.trim();
		int end = 0;
		while (end < str.length() && end < 9 && Character.isDigit(str.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(str.substring(0, end));
	}

	public static List<String> convertToStringList(Collection<?> values) {
		if (values == null) {
			return null;
		}
		List<String> result = new ArrayList<>(values.size());
		for (Object value : values) {
			result.add(value == null ? null : String.valueOf(value));
		}
		return result;
	}

	public static String[] convertToStringArray(Collection<?> values) {
		List<String> list = convertToStringList(values);
		return list == null ? null : list.toArray(new String[0]);
	}

	public static long[] convertToLongArray(Collection<?> values) {
		if (values == null) {
			return null;
		}
		return values.stream().mapToLong(IAMUtil::getLong).toArray();
	}

	public static List<String> convertDelimitedStringToList(String value, String delimiter) {
		if (!isValid(value)) {
			return new ArrayList<>();
		}
		List<String> result = new ArrayList<>();
		for (String part : value.split(Pattern.quote(delimiter))) {
			if (isValid(part)) {
				result.add(part.trim());
			}
		}
		return result;
	}

	public static String concatAllStrings(String[] values) {
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}

	public static String BASE64_ENCODE(byte[] data) {
		return data == null ? null : Base64.getEncoder().encodeToString(data);
	}

	public static String BASE64_DECODE(String data) {
		return data == null ? null : new String(Base64.getMimeDecoder().decode(data.trim()), StandardCharsets.UTF_8);
	}

	public static String BASE16_ENCODE(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	public static byte[] BASE16_DECODE(String data) {
		if (data == null) {
			return null;
		}
		int len = data.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("Odd length of Base16 data"); //No I18N
		}
		byte[] result = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int high = Character.digit(data.charAt(i), 16);
			int low = Character.digit(data.charAt(i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid Base16 data"); //No I18N
			}
			result[i / 2] = (byte) ((high << 4) | low);
		}
		return result;
	}

	public static String MD5(String data) {
		return digestHex("MD5", data); //No I18N
	}

	/**
	 * The SHA-512 of the values joined in order, as hex text.
	 */
	public static String sha512Hex(String[] values) {
		return digestHex("SHA-512", concatAllStrings(values)); //No I18N
	}

	private static String digestHex(String algorithm, String data) {
		if (data == null) {
			return null;
		}
		try {
			return BASE16_ENCODE(MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject tryParseJson(String value) {
		if (!isValid(value)) {
			return null;
		}
		try {
			return new JSONObject(value);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- URLs, domains and addresses ----

	/**
	 * The host of a URL, in lower case; a value without a scheme is read as a host with an
	 * optional path. Null when no host can be read.
	 */
	public static String getDomain(String url) {
		if (!isValid(url)) {
			return null;
		}
		String value = url.trim();
		if (!value.contains("://")) { //No I18N
			value = "http://" + value; //No I18N
		}
		try {
			String host = new URI(value).getHost();
			return host == null ? null : host.toLowerCase();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Not a URL: {0}", url); //No I18N
			return null;
		}
	}

	public static String getDomainFromEmail(String emailId) {
		if (!isValid(emailId) || emailId.lastIndexOf('@') < 0) {
			return null;
		}
		return emailId.substring(emailId.lastIndexOf('@') + 1).trim().toLowerCase();
	}

	/**
	 * The domain that covers the host and its siblings: ".zoho.com" for "accounts.zoho.com". A
	 * host of one or two labels, or an IP address, is returned unchanged.
	 */
	public static String getWildCardDomain(String host) {
		if (!isValid(host) || isIP(host)) {
			return host;
		}
		String[] labels = host.split("\\."); //No I18N
		if (labels.length <= 2) {
			return host;
		}
		return host.substring(host.indexOf('.'));
	}

	/**
	 * Appends name=value to the query of the URL. The value is taken as given (already encoded).
	 */
	public static String appendParam(String url, String name, String value) {
		if (url == null) {
			return null;
		}
		int fragment = url.indexOf('#');
		String base = fragment < 0 ? url : url.substring(0, fragment);
		String tail = fragment < 0 ? "" : url.substring(fragment);
		String separator = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&"); //No I18N
		return base + separator + name + "=" + (value == null ? "" : value) + tail; //No I18N
	}

	public static String toHTTPS(String url) {
		if (url != null && url.regionMatches(true, 0, "http://", 0, 7)) { //No I18N
			return "https://" + url.substring(7); //No I18N
		}
		return url;
	}

	public static boolean isIP4(String ip) {
		return isValid(ip) && IP4_PATTERN.matcher(ip.trim()).matches();
	}

	public static boolean isIP6(String ip) {
		if (!isValid(ip) || !IP6_PATTERN.matcher(ip.trim()).matches()) {
			return false;
		}
		try {
			return InetAddress.getByName(ip.trim()) instanceof java.net.Inet6Address;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public static boolean isIP(String ip) {
		return isIP4(ip) || isIP6(ip);
	}

	/**
	 * True for the loopback, private (10/8, 172.16/12, 192.168/16), link local and unique local
	 * addresses.
	 */
	public static boolean isPrivateIP(String ip) {
		if (!isIP(ip)) {
			return false;
		}
		try {
			InetAddress address = InetAddress.getByName(ip.trim());
			if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
				return true;
			}
			byte[] bytes = address.getAddress();
			return bytes.length == 16 && (bytes[0] & 0xFE) == 0xFC;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * True when ip lies between fromIp and toIp, both included; all three must be of one family.
	 */
	public static boolean isIPWithinRange(String ip, String fromIp, String toIp) {
		if (!isIP(ip) || !isIP(fromIp) || !isIP(toIp)) {
			return false;
		}
		try {
			java.math.BigInteger value = new java.math.BigInteger(1, InetAddress.getByName(ip.trim()).getAddress());
			byte[] from = InetAddress.getByName(fromIp.trim()).getAddress();
			byte[] to = InetAddress.getByName(toIp.trim()).getAddress();
			if (from.length != to.length || from.length != InetAddress.getByName(ip.trim()).getAddress().length) {
				return false;
			}
			return value.compareTo(new java.math.BigInteger(1, from)) >= 0 && value.compareTo(new java.math.BigInteger(1, to)) <= 0;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	public static String getLocalHost() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			LOGGER.log(Level.WARNING, "Unable to get the local host name", e); //No I18N
			return "localhost"; //No I18N
		}
	}

	// ---- the current request, cookies and headers ----

	public static HttpServletRequest getCurrentRequest() {
		return CURRENT_REQUEST.get();
	}

	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			CURRENT_REQUEST.remove();
		} else {
			CURRENT_REQUEST.set(request);
		}
	}

	/**
	 * The address of the user behind the request. The container gives the client's address (its
	 * valves resolve trusted proxies).
	 */
	public static String getRemoteUserIPAddress(HttpServletRequest request) {
		return request == null ? null : request.getRemoteAddr();
	}

	public static String getRemoteIPAddress(HttpServletRequest request) {
		return getRemoteUserIPAddress(request);
	}

	public static String getUserAgent(HttpServletRequest request) {
		return request == null ? null : request.getHeader("User-Agent"); //No I18N
	}

	/**
	 * The query string of the request rebuilt from its parameters (name=value pairs joined by
	 * '&', values URL encoded).
	 */
	public static String getParameterString(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			for (String value : entry.getValue()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(java.net.URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=').append(java.net.URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	public static String getCookie(HttpServletRequest request, String name) {
		if (request == null || name == null || request.getCookies() == null) {
			return null;
		}
		return Arrays.stream(request.getCookies()).filter(c -> name.equals(c.getName())).map(Cookie::getValue).findFirst().orElse(null);
	}

	public static void addCookie(HttpServletResponse response, Cookie cookie) {
		if(cookie instanceof IAMCookie) {
			// The servlet API has no SameSite or Priority: an IAMCookie writes its own header.
			response.addHeader("Set-Cookie", ((IAMCookie) cookie).getHeaderValue()); //No I18N
			return;
		}
		response.addCookie(cookie);
	}

	/**
	 * Adds a cookie for the request's own host, readable by scripts neither.
	 * @param maxAge seconds; -1 keeps it for the browser session
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, int maxAge, boolean secure) {
		addCookie(response, name, value, null, maxAge, secure, true);
	}

	/**
	 * @param domain the cookie domain; null for the request's own host
	 * @param maxAge seconds; -1 keeps it for the browser session
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, String domain, long maxAge, boolean secure, boolean httpOnly) {
		Cookie cookie = new Cookie(name, value);
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setPath("/"); //No I18N
		cookie.setMaxAge((int) Math.max(Math.min(maxAge, Integer.MAX_VALUE), -1));
		cookie.setSecure(secure);
		cookie.setHttpOnly(httpOnly);
		response.addCookie(cookie);
	}

	/**
	 * Expires the cookie for the given domain (null for the request's own host).
	 */
	public static void removeCookie(String name, String domain, HttpServletResponse response) {
		addCookie(response, name, "", domain, 0, false, true);
	}

	/**
	 * Expires the cookie if the request carries it.
	 */
	public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name) {
		if (getCookie(request, name) != null) {
			removeCookie(name, null, response);
		}
	}

	// ---- the credentials of the current thread ----

	/**
	 * The user that the request is made for (set by the filter that authenticated it); null when
	 * none.
	 */
	public static User getCurrentUser() {
		return CURRENT_USER.get();
	}

	public static void setCurrentUser(User user) {
		set(CURRENT_USER, user);
	}

	/**
	 * The user that signed in, where the current user is one that it acts as; else the current
	 * user.
	 */
	public static User getCurrentActualUser() {
		User actual = CURRENT_ACTUAL_USER.get();
		return actual != null ? actual : getCurrentUser();
	}

	public static void setCurrentActualUser(User user) {
		set(CURRENT_ACTUAL_USER, user);
	}

	/**
	 * The ticket or token that the request carried.
	 */
	public static String getCurrentTicket() {
		return CURRENT_TICKET.get();
	}

	public static void setCurrentTicket(String ticket) {
		set(CURRENT_TICKET, ticket);
	}

	public static TokenType getCurrentTokenType() {
		return CURRENT_TOKEN_TYPE.get();
	}

	public static void setCurrentTokenType(TokenType tokenType) {
		set(CURRENT_TOKEN_TYPE, tokenType);
	}

	public static AppAccount getCurrentAppAccount() {
		return CURRENT_APP_ACCOUNT.get();
	}

	public static AccountMember getCurrentAccountMember() {
		return CURRENT_ACCOUNT_MEMBER.get();
	}

	public static void setCurrentAppAccount(AppAccount appAccount, AccountMember member) {
		set(CURRENT_APP_ACCOUNT, appAccount);
		set(CURRENT_ACCOUNT_MEMBER, member);
	}

	public static ServiceOrg getCurrentServiceOrg() {
		return CURRENT_SERVICE_ORG.get();
	}

	public static ServiceOrgMember getCurrentServiceOrgMember() {
		return CURRENT_SERVICE_ORG_MEMBER.get();
	}

	public static void setCurrentServiceOrg(ServiceOrg serviceOrg, ServiceOrgMember member) {
		set(CURRENT_SERVICE_ORG, serviceOrg);
		set(CURRENT_SERVICE_ORG_MEMBER, member);
	}

	/**
	 * The zaid of the client portal that the request is made in; null outside a portal.
	 */
	public static String getCurrentClientPortal() {
		return CURRENT_CLIENT_PORTAL.get();
	}

	public static void setCurrentClientPortal(String zaid) {
		set(CURRENT_CLIENT_PORTAL, zaid);
	}

	/**
	 * Forgets every credential and object that the thread holds for its request, and the results
	 * kept for it.
	 */
	public static void cleanupThreadCredentials() {
		CURRENT_USER.remove();
		CURRENT_ACTUAL_USER.remove();
		CURRENT_TICKET.remove();
		CURRENT_TOKEN_TYPE.remove();
		CURRENT_APP_ACCOUNT.remove();
		CURRENT_ACCOUNT_MEMBER.remove();
		CURRENT_SERVICE_ORG.remove();
		CURRENT_SERVICE_ORG_MEMBER.remove();
		CURRENT_CLIENT_PORTAL.remove();
		clearBeanProxyThreadLocal();
	}

	private static <T> void set(ThreadLocal<T> local, T value) {
		if (value == null) {
			local.remove();
		} else {
			local.set(value);
		}
	}

	// ---- results kept for the request ----

	/**
	 * The key of a call's result: the return type and name of the method, then each argument's
	 * class and value.
	 */
	public static String getThreadLocalKeyName(java.lang.reflect.Method m, Object[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append(m.getReturnType());
		sb.append(m.getName());
		if (args != null) {
			for (Object arg : args) {
				if (arg != null) {
					sb.append(arg.getClass().getSimpleName());
				}
				sb.append(String.valueOf(arg));
			}
		}
		return sb.toString();
	}

	public static Object getFromIAM2ThreadLocalStore(String key) {
		Map<String, Object> store = IAM2_THREAD_LOCAL_STORE.get();
		return store == null ? null : store.get(key);
	}

	/**
	 * Keeps a result for the rest of the request; a null result is not kept.
	 */
	public static void addToIAM2ThreadLocalStore(String key, Object result) {
		if (result == null) {
			return;
		}
		Map<String, Object> store = IAM2_THREAD_LOCAL_STORE.get();
		if (store == null) {
			store = new java.util.HashMap<>();
			IAM2_THREAD_LOCAL_STORE.set(store);
		}
		store.put(key, result);
	}

	public static void clearBeanProxyThreadLocal() {
		IAM2_THREAD_LOCAL_STORE.remove();
	}

	/**
	 * The most entries that one page of an iterating call may ask for ("iam.iterator.threshold").
	 */
	public static int getIteratorThreshold() {
		return com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("iam.iterator.threshold", Integer.valueOf(1000)); //No I18N
	}

	// ---- configured domains ----

	/**
	 * The email domains that no address may be added with ("blocked.email.domain"): domains or
	 * patterns joined by '|'; null when none is configured.
	 */
	public static String getBlockedEmailDomainsPattern() {
		return com.zoho.accounts.AccountsConfiguration.BLOCKED_EMAIL_DOMAIN.toStringValue();
	}

	/**
	 * True when the domain of the address matches the blocked email domains, in any case.
	 */
	public static boolean isEmailHavingBlockedEmailDomain(String emailId) {
		String blocked = getBlockedEmailDomainsPattern();
		String domain = getDomainFromEmail(emailId);
		if (!isValid(blocked) || domain == null) {
			return false;
		}
		return Pattern.compile(blocked.trim(), Pattern.CASE_INSENSITIVE).matcher(domain).matches();
	}

	/**
	 * True when the host of the URL matches the trusted URL patterns of the accounts server
	 * ("accounts.url.trusted.patterns").
	 */
	public static boolean isTrustedDomain(String url) {
		String host = getDomain(url);
		if (host == null) {
			return false;
		}
		Pattern trusted = com.zoho.accounts.AccountsConfiguration.ACCOUNTS_URL_TRUSTED_PATTERNS.getValue();
		return trusted != null && trusted.matcher(host).matches();
	}
}
