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
		TICKET("ticket", Category.WEB), //No I18N
		OAUTHTOKEN("oauthtoken", Category.OAUTH), //No I18N
		ISCTICKET("iscticket", Category.INTERNAL), //No I18N
		ZAPIKEY("zapikey", Category.OAUTH), //No I18N
		PASSWORD("basic", Category.PASSWORD), //No I18N
		SIGNIN_TOKEN(null, Category.WEB),
		MAILCLIENT("mailclient", Category.PASSWORD), //No I18N
		WMSTOKEN(null, Category.WEB),
		SCHEDULER_TOKEN("scheduler", Category.INTERNAL), //No I18N
		LDAP_AUTH(null, Category.PASSWORD),
		RADIUS_AUTH(null, Category.PASSWORD),
		MDM_SKIP_INTERNAL_TICKET(null, Category.INTERNAL),
		AUTHOKEN("authtoken", Category.INTERNAL); //No I18N

		/**
		 * How a credential reaches the server, which decides the conditions of a conditional
		 * access policy that apply to it: a browser session all of them, an OAuth client all
		 * but the routing policy, a password its days, times and addresses, a call between
		 * servers none.
		 */
		public enum Category {
			WEB(ConditionalAccess.ConditionType.values()),
			OAUTH(ConditionalAccess.ConditionType.DAY, ConditionalAccess.ConditionType.TIME, ConditionalAccess.ConditionType.PLATFORM, ConditionalAccess.ConditionType.MANAGED_DEVICE, ConditionalAccess.ConditionType.IP_ADDRESS, ConditionalAccess.ConditionType.LOCATION),
			PASSWORD(ConditionalAccess.ConditionType.DAY, ConditionalAccess.ConditionType.TIME, ConditionalAccess.ConditionType.IP_ADDRESS, ConditionalAccess.ConditionType.LOCATION),
			INTERNAL();

			private final List<ConditionalAccess.ConditionType> conditionTypes;

			Category(ConditionalAccess.ConditionType... conditionTypes) {
				this.conditionTypes = java.util.Collections.unmodifiableList(Arrays.asList(conditionTypes));
			}
		}

		private final String schemeName;
		private final Category category;

		TokenType(String schemeName, Category category) {
			this.schemeName = schemeName;
			this.category = category;
		}

		public Category getCategory() {
			return category;
		}

		/**
		 * The conditions of a conditional access policy that apply to a credential of this type.
		 */
		public List<ConditionalAccess.ConditionType> getConditionType() {
			return category.conditionTypes;
		}

		public boolean isAllowedCondition(ConditionalAccess.ConditionType conditionType) {
			return category.conditionTypes.contains(conditionType);
		}

		/**
		 * The clients that a routing policy names: a browser session is the web client, any
		 * other credential a third party client.
		 */
		public ConditionalPolicy.ClientApp getClientApp() {
			return category == Category.WEB ? ConditionalPolicy.ClientApp.WEBCLIENT : ConditionalPolicy.ClientApp.TPCLIENT;
		}

		/**
		 * The scheme of the Authorization header that carries a credential of this type; none
		 * for a type that no header carries.
		 */
		public com.zoho.resource.AuthHeader.Scheme getScheme() {
			for (com.zoho.resource.AuthHeader.Scheme scheme : com.zoho.resource.AuthHeader.Scheme.values()) {
				if (scheme.name().equals(schemeName)) {
					return scheme;
				}
			}
			return com.zoho.resource.AuthHeader.Scheme.none;
		}

		/**
		 * The type of the credential that a header of the scheme carries: a user name and password
		 * (basic, zuid, username) is a PASSWORD; null for a scheme of no credential.
		 */
		public static TokenType getTokenTypeFromScheme(com.zoho.resource.AuthHeader.Scheme scheme) {
			if (scheme == null) {
				return null;
			}
			switch (scheme.name()) {
				case "zuid": //No I18N
				case "username": //No I18N
					return PASSWORD;
				default:
					for (TokenType type : values()) {
						if (scheme.name().equals(type.schemeName)) {
							return type;
						}
					}
					return null;
			}
		}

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

	/**
	 * The kinds of zid that an auth domain or a SAML app lists as its users; the stored value is
	 * the ordinal (USER 1, GROUP 2, as AccountsConstants.ZidTypes).
	 */
	public enum ZIDType {
		NONE, USER, GROUP;

		public int getOperationType() {
			return ordinal();
		}
	}

	/**
	 * The actions that the accounts server asks a service to do on its data (its handleiamaction
	 * URL gets the name in lower case).
	 */
	public enum Action {
		GET_ORG_DATA,
		UPDATE_ZOID
	}

	public static final Pattern onlyNumbers = Pattern.compile("^[0-9]+$"); //No I18N
	/** A user name is of letters, digits, '.', '_' and '-', starts and ends with a letter or digit and holds no ".." . */
	public static final Pattern USERNAME_VALID_CHARS = Pattern.compile("^[A-Za-z0-9._\\-]+$"); //No I18N
	public static final Pattern STARTS_WITH_PAT = Pattern.compile("^[A-Za-z0-9].*$"); //No I18N
	public static final Pattern END_WITH_PAT = Pattern.compile("^.*[A-Za-z0-9]$"); //No I18N
	public static final Pattern contDots = Pattern.compile("^.*\\.\\..*$"); //No I18N
	/** The trusted domains of partners and of client portals, read once from the configuration; null reads them again. */
	public static Pattern trustedPartnerDomainPattern = null;
	public static Pattern trustedPortalDomainPattern = null;

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%'+\\-]+@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}$"); //No I18N
	private static final Pattern STANDARD_EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9._\\-]*@([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}$"); //No I18N
	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{5,15}$"); //No I18N
	private static final Pattern IAM_MOBILE_PATTERN = Pattern.compile("^(\\+?[0-9]{1,4}-)?[0-9]{5,15}$"); //No I18N
	private static final Pattern USERNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._\\-]{1,100}$"); //No I18N
	private static final Pattern USERNAME_CHARS_PATTERN = Pattern.compile("^[A-Za-z0-9._\\-]+$"); //No I18N
	private static final Pattern SCREENNAME_PATTERN = Pattern.compile("^[A-Za-z0-9._]{1,100}$"); //No I18N
	private static final Pattern DOMAIN_LABEL = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9\\-]{0,61}[A-Za-z0-9])?$"); //No I18N
	private static final Pattern PORTAL_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9\\-]{1,61}[A-Za-z0-9])?$"); //No I18N
	private static final Pattern IP4_PATTERN = Pattern.compile("^((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$"); //No I18N
	private static final Pattern IP6_PATTERN = Pattern.compile("^[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*$"); //No I18N
	private static final Pattern URL_PATTERN = Pattern.compile("(?i)(https?://|ftp://|www\\.)\\S+|\\b[A-Za-z0-9\\-]+\\.(com|net|org|in|io|co|info|biz)\\b"); //No I18N
	private static final Pattern ALPHABETS_PATTERN = Pattern.compile("^[A-Za-z]+$"); //No I18N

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
		if (value instanceof VOMap) {
			return !((VOMap<?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(value) > 0;
		}
		return true;
	}

	/**
	 * True when every value given is valid in the sense of {@link #isValid(Object)}.
	 */
	public static boolean isValid(Object first, Object... rest) {
		if (!isValid(first)) {
			return false;
		}
		for (Object value : rest) {
			if (!isValid(value)) {
				return false;
			}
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

	/**
	 * Whether the name holds only the characters of a user name; with checkLength, also at most
	 * the length that isValidUserName(String) allows.
	 */
	public static boolean isValidUserName(String userName, boolean checkLength) {
		return checkLength ? isValidUserName(userName) : isValid(userName) && USERNAME_CHARS_PATTERN.matcher(userName.trim()).matches();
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

	/**
	 * Whether the text holds only characters of base64 (either alphabet, the padding and
	 * whitespace), as the PEM text of a certificate (its BEGIN/END lines too), an encoded SAML
	 * message or relay state do; XML or a URL does not.
	 */
	public static boolean checkIfBase64Encoded(String value) {
		return isValid(value) && org.apache.commons.codec.binary.Base64.isBase64(value);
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

	public static List<String> convertToStringList(Object[] values) {
		return values == null ? null : convertToStringList(Arrays.asList(values));
	}

	public static String[] convertToStringArray(Object[] values) {
		return values == null ? null : convertToStringArray(Arrays.asList(values));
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

	public static Long[] convertToLongArray(Object[] values) {
		return values == null ? null : Arrays.stream(values).map(IAMUtil::getLong).toArray(Long[]::new);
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

	/**
	 * The base64 text of data, on one line when singleLine, else in MIME lines of 76 characters.
	 */
	public static String BASE64_ENCODE(byte[] data, boolean singleLine) {
		return singleLine || data == null ? BASE64_ENCODE(data) : Base64.getMimeEncoder().encodeToString(data);
	}

	public static byte[] BASE64_DECODE(String data) {
		return data == null ? null : Base64.getMimeDecoder().decode(data.trim());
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
	 * Whether the request comes straight from a private address (another server of the site).
	 */
	public static boolean isPrivateIP(HttpServletRequest request) {
		return request != null && isPrivateIP(request.getRemoteAddr());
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
	 * As above; a high priority cookie is sent with Priority=High.
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, String domain, long maxAge, boolean secure, boolean httpOnly, boolean highPriority) {
		addCookie(response, name, value, domain, maxAge, secure, httpOnly, highPriority, -1L);
	}

	/**
	 * @param browserTime the time on the browser's clock in milliseconds, by which Expires is
	 * written; -1 for the server's clock
	 */
	public static void addCookie(HttpServletResponse response, String name, String value, String domain, long maxAge, boolean secure, boolean httpOnly, boolean highPriority, long browserTime) {
		IAMCookie cookie = new IAMCookie(name, value);
		if (domain != null) {
			cookie.setDomain(domain);
		}
		cookie.setMaxAge((int) Math.max(Math.min(maxAge, Integer.MAX_VALUE), -1));
		cookie.setSecure(secure);
		cookie.setHttpOnly(httpOnly);
		if (highPriority) {
			cookie.setCookiePriority(IAMCookie.CookiePriority.HIGH);
		}
		cookie.setCurrentBrowserTime(browserTime);
		addCookie(response, cookie);
	}

	/**
	 * Expires the cookie for the given domain (null for the request's own host).
	 */
	public static void removeCookie(String name, String domain, HttpServletResponse response) {
		addCookie(response, name, "", domain, 0, false, true);
	}

	/**
	 * Expires the cookie for the request's own host.
	 */
	public static void removeCookie(HttpServletResponse response, String name) {
		removeCookie(name, null, response);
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
		CURRENT_IAM_TICKET_VALUE.remove();
		CURRENT_USER_IN_TICKET_CACHE.remove();
		com.zoho.accounts.AccountsUtil.setCurrentOAuthToken(null);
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
	/**
	 * Whether the chat bar may be shown on the domain: the domain is one of
	 * "wms.chatbar.allowed.domains" (joined by commas).
	 */
	public static boolean isWMSChatBarAllowedDomain(String zuid, String domain) {
		return isValid(domain) && java.util.Arrays.asList(com.zoho.accounts.AccountsConfiguration.getConfiguration("wms.chatbar.allowed.domains", "").toLowerCase().split("\\s*,\\s*")).contains(domain.trim().toLowerCase()); //No I18N
	}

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

	/**
	 * True when the user may be sent to the URL (see isUserTrustedDomain); a failed lookup of the
	 * user or the org counts as not trusted.
	 */
	public static boolean isTrustedDomain(long zuid, String url) {
		try {
			return isUserTrustedDomain(zuid, url);
		} catch (IAMException e) {
			LOGGER.log(Level.FINE, null, e);
			return false;
		}
	}

	// ---- org policies, and what the current thread holds ----

	private static final ThreadLocal<String> CURRENT_IAM_TICKET_VALUE = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> CURRENT_USER_IN_TICKET_CACHE = new ThreadLocal<>();

	/**
	 * The service org or app account that the request is made in: the service org when one is
	 * set, else the app account.
	 */
	public static AppService getCurrentAppService() {
		ServiceOrg serviceOrg = getCurrentServiceOrg();
		return serviceOrg != null ? serviceOrg : getCurrentAppAccount();
	}

	public static AppServiceMember getCurrentAppServiceMember() {
		ServiceOrgMember member = getCurrentServiceOrgMember();
		return member != null ? member : getCurrentAccountMember();
	}

	/**
	 * The zaid of the client portal that the request is made in; null outside a portal.
	 */
	public static String getCurrentPortalZAID() {
		return getCurrentClientPortal();
	}

	/**
	 * Whether the request is made by a user of a client portal.
	 */
	public static boolean isClientUser() {
		return getCurrentClientPortal() != null;
	}

	/**
	 * The value that the session's ticket is stored under (the digest of a token pair's ADT), as
	 * the filter set it; else the ticket that the request carried.
	 */
	public static String getCurrentIAMTicketValue() {
		String value = CURRENT_IAM_TICKET_VALUE.get();
		return value != null ? value : getCurrentTicket();
	}

	public static void setCurrentIAMTicketValue(String value) {
		set(CURRENT_IAM_TICKET_VALUE, value);
	}

	/**
	 * Marks whether the current user was taken from the ticket cache; clearing a ticket from the
	 * cache unmarks it.
	 */
	public static void setCurrentUserInTicketCache(boolean inCache) {
		set(CURRENT_USER_IN_TICKET_CACHE, inCache ? Boolean.TRUE : null);
	}

	/**
	 * A value kept for the request (see addToIAM2ThreadLocalStore), as text; null when none.
	 */
	public static String getThreadLocalCacheValue(String key) {
		Object value = getFromIAM2ThreadLocalStore(key);
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The hash of the ISC ticket that the request carried; null when it carried none.
	 */
	public static String getCurrentISCTicketHash() {
		String ticket = getCurrentTicket();
		return ticket != null && getCurrentTokenType() == TokenType.ISCTICKET ? sha512Hex(new String[] {ticket}) : null;
	}

	/**
	 * The domain of the request's credentials (where its ticket was issued); null when unknown.
	 */
	public static String getCurrentTicketDomain() {
		com.zoho.resource.AuthHeader header = com.zoho.resource.AuthHeader.getCurrentAuthHeader();
		if (header != null && isValid(header.getDomain())) {
			return header.getDomain();
		}
		HttpServletRequest request = getCurrentRequest();
		return request == null ? null : request.getServerName();
	}

	/**
	 * The token pair that the request's cookies carry (for the current client portal, if any),
	 * in the form of its ticket; null when they carry none.
	 */
	public static String getCurrentCookieValue() {
		HttpServletRequest request = getCurrentRequest();
		if (request == null) {
			return null;
		}
		String portal = getCurrentClientPortal();
		com.zoho.resource.AuthHeader header = com.zoho.accounts.TokenPairManager.initTokenPairAuthHeaderFromCookie(request, portal, portal != null);
		return header == null ? null : header.getAuthtoken();
	}

	/**
	 * The signature of the address of the user behind the request, which a service that gets a
	 * call forwarded with it can check (SecurityUtil.verifySignatureAndGetData).
	 */
	public static String generateRemoteUserIPSignature(HttpServletRequest request) {
		String ip = getRemoteUserIPAddress(request);
		return ip == null ? null : com.adventnet.iam.security.SecurityUtil.generateSignature(ip);
	}

	// ---- ids ----

	/**
	 * Whether a value read from the cache is a value: the cache keeps the text "null" for a
	 * lookup that found nothing.
	 */
	public static boolean isValidFromCache(String value) {
		return isValid(value);
	}

	// ---- the accounts server's URLs ----

	private static String getAccountsURL() {
		String url = com.zoho.accounts.AccountsUtil.getAccountsServerURL(!String.valueOf(IAMProxy.getIAMServerURL()).startsWith("http://")); //No I18N
		return url == null ? "" : (url.endsWith("/") ? url.substring(0, url.length() - 1) : url); //No I18N
	}

	public static String getLoginURL() {
		return getAccountsURL() + "/signin"; //No I18N
	}

	/**
	 * The path of the sign-out, with the service and the URL to come back to.
	 */
	public static String getLogoutURIWithParams(String serviceName, String serviceUrl) {
		String uri = "/logout"; //No I18N
		if (isValid(serviceName)) {
			uri = appendParam(uri, "servicename", java.net.URLEncoder.encode(serviceName, StandardCharsets.UTF_8)); //No I18N
		}
		if (isValid(serviceUrl)) {
			uri = appendParam(uri, "serviceurl", java.net.URLEncoder.encode(serviceUrl, StandardCharsets.UTF_8)); //No I18N
		}
		return uri;
	}

	/**
	 * The callers handle an IAMException (a page with the sign-out link fails as a servlet error).
	 */
	public static String getLogoutURL(String serviceName, String serviceUrl) throws IAMException {
		return getAccountsURL() + getLogoutURIWithParams(serviceName, serviceUrl);
	}

	/**
	 * The domain of the given type that the service has in the named grid (its AppGridInfo), or
	 * the default URL when the grid is not named or holds no such domain for the service.
	 */
	public static String getServiceDomain(Service service, com.zoho.accounts.AccountsConstants.ServerDomainType domainType, String gridName, String defaultUrl) {
		if (service == null || !isValid(gridName)) {
			return defaultUrl;
		}
		String domain = null;
		try {
			com.zoho.accounts.AppResourceProto.GridName.AppGridInfo info = com.zoho.accounts.AppResource.getAppGridInfoURI(gridName.toLowerCase(), service.getServiceId()).GET();
			if (info != null && domainType == com.zoho.accounts.AccountsConstants.ServerDomainType.EXTERNAL_DOMAIN) {
				domain = info.getExternalDomain();
			}
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "No grid info of service " + service.getServiceName() + " in grid " + gridName, e); //No I18N
		}
		return isValid(domain) ? domain : defaultUrl;
	}

	/**
	 * The page that asks the signed in user for the password again ("reauth.url.path"), then
	 * returns to the URL.
	 */
	public static String getReauthURL(HttpServletRequest request, String serviceUrl) {
		String url = getAccountsURL() + com.zoho.accounts.AccountsConfiguration.REAUTH_URL_PATH.toStringValue();
		String serviceName = request == null ? null : request.getParameter("servicename"); //No I18N
		if (isValid(serviceName)) {
			url = appendParam(url, "servicename", java.net.URLEncoder.encode(serviceName, StandardCharsets.UTF_8)); //No I18N
		}
		return isValid(serviceUrl) ? appendParam(url, "serviceurl", java.net.URLEncoder.encode(serviceUrl, StandardCharsets.UTF_8)) : url; //No I18N
	}

	/**
	 * The key that the time of a re-authentication for an action of a service is kept under.
	 */
	public static String getReauthActionIdHash(String actionId, String serviceName) {
		return sha512Hex(new String[] {serviceName == null ? "" : serviceName.toLowerCase(), ":", actionId}); //No I18N
	}

	/**
	 * Where the domain's owner points the CNAME record that proves the domain is theirs
	 * ("domain.cname.destination", else the accounts server's host).
	 */
	public static String getDomainCNAMEDestination() {
		return com.zoho.accounts.AccountsConfiguration.getConfiguration("domain.cname.destination", getDomain(getAccountsURL())); //No I18N
	}

	/**
	 * The domain that the cookies of the URL's host are set for: the configured cookie domain
	 * when the host lies in it, else the host's wildcard domain.
	 */
	public static String getCookieDomain(String url) {
		String host = getDomain(url);
		if (host == null) {
			return null;
		}
		String cookieDomain = com.zoho.accounts.AccountsConfiguration.COOKIE_DOMAIN.toStringValue();
		if (isValid(cookieDomain)) {
			String bare = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain; //No I18N
			if (host.equals(bare) || host.endsWith("." + bare)) { //No I18N
				return cookieDomain;
			}
		}
		return getWildCardDomain(host);
	}

	/**
	 * The query string without the parameters that carry a ticket ("ticket", "authtoken",
	 * "iamcsrcoo" and the like), for a URL to pass on.
	 */
	public static String removeTicket(String queryString) {
		if (queryString == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String pair : queryString.split("&")) { //No I18N
			String name = pair.indexOf('=') < 0 ? pair : pair.substring(0, pair.indexOf('='));
			if (pair.isEmpty() || TICKET_PARAMS.matcher(name).matches()) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "&").append(pair); //No I18N
		}
		return sb.toString();
	}

	private static final Pattern TICKET_PARAMS = Pattern.compile("(?i)ticket|authtoken|iscticket|iamcsrcoo|_iamadt|_iambdt"); //No I18N

	/**
	 * The ticket that the request carries: its token pair cookies, else the ticket parameter.
	 */
	public static String getTicket(HttpServletRequest request) {
		if (request == null) {
			return null;
		}
		String portal = getCurrentClientPortal();
		com.zoho.resource.AuthHeader header = com.zoho.accounts.TokenPairManager.initTokenPairAuthHeaderFromCookie(request, portal, portal != null);
		if (header != null) {
			return header.getAuthtoken();
		}
		String ticket = request.getParameter("ticket"); //No I18N
		return isValid(ticket) ? ticket : null;
	}

	/**
	 * The name of the cookie that carries the session to the messaging bar of the portal (null
	 * for the accounts server's own).
	 */
	public static String getWMSCookieName(String portalID) {
		return com.zoho.accounts.TokenPairManager.TokenPairAuthHeader.getWmsCookieName(portalID);
	}

	/**
	 * The query string with the value of each ticket parameter hidden, for a log.
	 */
	public static String redActTicketParam(String queryString) {
		if (queryString == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String pair : queryString.split("&")) { //No I18N
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			sb.append(sb.length() == 0 ? "" : "&").append(eq >= 0 && TICKET_PARAMS.matcher(name).matches() ? name + "=*****" : pair); //No I18N
		}
		return sb.toString();
	}

	/**
	 * The text of the exception and of its causes, with at most depth frames of each (-1 for all),
	 * on one line or on several, leaving out frames of the JDK when asked.
	 */
	public static String getMinimalErrorTrace(Throwable exception, int depth, boolean includeCauses, boolean skipJDKFrames) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = exception; t != null; t = includeCauses && t.getCause() != t ? t.getCause() : null) {
			if (sb.length() > 0) {
				sb.append(" Caused by: "); //No I18N
			}
			sb.append(t);
			int count = 0;
			for (StackTraceElement frame : t.getStackTrace()) {
				if (depth >= 0 && count >= depth) {
					break;
				}
				if (skipJDKFrames && (frame.getClassName().startsWith("java.") || frame.getClassName().startsWith("jdk.") || frame.getClassName().startsWith("sun."))) { //No I18N
					continue;
				}
				sb.append(" at ").append(frame); //No I18N
				count++;
			}
		}
		return sb.toString();
	}

	/**
	 * A token made from the value and the key: the value encrypted with AES under a key derived
	 * from the given key (its SHA-256), as hex.
	 */
	public static String encrypt(String key, String value) {
		try {
			byte[] secret = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16); //No I18N
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding"); //No I18N
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(secret, "AES")); //No I18N
			return BASE16_ENCODE(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- org types of services ----

	private static final Map<String, Integer> SERVICE_ORG_TYPES = new java.util.concurrent.ConcurrentHashMap<>();
	private static final Map<String, Integer> APP_ACCOUNT_TYPES = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * The type of the service orgs of the service; -1 when it has none.
	 */
	public static int getServiceOrgType(String serviceName) {
		if (serviceName == null) {
			return -1;
		}
		return SERVICE_ORG_TYPES.computeIfAbsent(serviceName, name -> {
			com.zoho.accounts.AccountsConstants.OrgType type = com.zoho.accounts.AccountsConstants.OrgType.getServiceOrgType(name);
			return type == null ? -1 : type.getType();
		});
	}

	/**
	 * The type of the app accounts of the service; -1 when it has none.
	 */
	public static int getAppAccountTypeByServiceName(String serviceName) {
		if (serviceName == null) {
			return -1;
		}
		return APP_ACCOUNT_TYPES.computeIfAbsent(serviceName, name -> {
			com.zoho.accounts.AccountsConstants.OrgType type = com.zoho.accounts.AccountsConstants.OrgType.getAppAccountOrgType(name);
			return type == null ? -1 : type.getType();
		});
	}

	/**
	 * Forgets the org types found so far, so that the next lookups find them again.
	 */
	public static void clearOrgTypeCache() {
		SERVICE_ORG_TYPES.clear();
		APP_ACCOUNT_TYPES.clear();
	}

	/**
	 * Whether the accounts of the org type may have app passwords: the types of app accounts,
	 * unless "app.password.supported.orgtypes" lists the types that may.
	 */
	public static boolean isAppPasswordSupported(int orgType) {
		List<String> supported = com.zoho.accounts.AccountsConfiguration.getPartitionedValueAsList("app.password.supported.orgtypes"); //No I18N
		if (!supported.isEmpty()) {
			return supported.contains(String.valueOf(orgType));
		}
		return com.zoho.accounts.AccountsConstants.OrgType.isAppAccountType(orgType);
	}

	// ---- addresses and domains that are trusted ----

	/**
	 * Whether the host of the URL may make cross origin calls ("trusted.cors.domains").
	 */
	public static boolean isCorsDomain(String url) {
		String host = getDomain(url);
		Pattern cors = com.zoho.accounts.AccountsConfiguration.TRUSTED_CORS_DOMAINS.getValue();
		return host != null && cors != null && cors.matcher(host).matches();
	}

	/**
	 * Whether the host of the URL is trusted for client portals ("portal.trusted.domain.pattern").
	 */
	public static boolean isPortalTrustedDomain(String url) {
		String host = getDomain(url);
		if (host == null) {
			return false;
		}
		Pattern pattern = trustedPortalDomainPattern;
		if (pattern == null) {
			pattern = Pattern.compile(com.zoho.accounts.AccountsConfiguration.getConfiguration("portal.trusted.domain.pattern", "(?!)")); //No I18N
			trustedPortalDomainPattern = pattern;
		}
		return pattern.matcher(host).matches();
	}

	/**
	 * Whether the user belongs to the client portal of the zaid.
	 */
	public static boolean isUserInCurrentPortal(User user, String portalZAID) {
		return user != null && portalZAID != null && portalZAID.equals(user.getZaid());
	}

	/**
	 * Whether the page at the URL holds the verification code, as the owner of a domain puts it
	 * there to prove the domain is theirs.
	 */
	public static boolean verifyDomainUsingHTML(String url, String verificationCode) {
		if (!isValid(url) || !isValid(verificationCode)) {
			return false;
		}
		try {
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() != 200) {
				return false;
			}
			try (java.io.InputStream in = connection.getInputStream()) {
				return new String(in.readNBytes(64 * 1024), StandardCharsets.UTF_8).contains(verificationCode.trim());
			}
		} catch (java.io.IOException e) {
			LOGGER.log(Level.INFO, "Unable to read the domain verification page " + url, e); //No I18N
			return false;
		}
	}

	/**
	 * The login name of an address of the blocked email domain: such an address stands for a
	 * user who signed up with a login name only. Null for any other address.
	 */
	public static String getUserNameFromBlockedEmail(String emailId) {
		if (!isValidEmailId(emailId) || !isEmailHavingBlockedEmailDomain(emailId)) {
			return null;
		}
		return emailId.substring(0, emailId.lastIndexOf('@')).trim();
	}

	// ---- IP restrictions and managed devices ----

	// ---- the deployment ----

	/**
	 * Whether this server runs on its own, without the grid of the other data centres
	 * ("standalone.grid").
	 */
	public static boolean isStandAloneGrid() {
		return com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("standalone.grid", Boolean.FALSE); //No I18N
	}

	/**
	 * Whether sign-in makes tokens for the one domain of the request only
	 * ("single.domain.token.generation.enabled").
	 */
	public static boolean isSingleDomainTokenGenerationEnabled() {
		return com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("single.domain.token.generation.enabled", Boolean.FALSE); //No I18N
	}

	/**
	 * Whether a token is accepted only on the domain it was made for
	 * ("single.domain.token.validation.enabled").
	 */
	public static boolean isSingleDomainTokenValidationEnabled() {
		return com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("single.domain.token.validation.enabled", Boolean.FALSE); //No I18N
	}

	// ---- auth domains in their org's order ----

	// ---- more checks ----

	/**
	 * Whether the text is a value of the class: a number of a number class, true or false of
	 * Boolean, any text of String.
	 */
	public static boolean validateJavaClassOfTheStringValue(Class<?> valueClass, String value) {
		if (valueClass == null || value == null) {
			return false;
		}
		try {
			if (valueClass == Integer.class || valueClass == int.class) {
				Integer.parseInt(value.trim());
			} else if (valueClass == Long.class || valueClass == long.class) {
				Long.parseLong(value.trim());
			} else if (valueClass == Double.class || valueClass == double.class || valueClass == Float.class || valueClass == float.class) {
				Double.parseDouble(value.trim());
			} else if (valueClass == Boolean.class || valueClass == boolean.class) {
				return "true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim()); //No I18N
			} else {
				return valueClass.isInstance(value);
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Whether the code is an ISO 3166 country code, in any case.
	 */
	public static boolean isValidIAMSupportedCountryCode(String countryCode) {
		return isValid(countryCode) && Arrays.asList(java.util.Locale.getISOCountries()).contains(countryCode.trim().toUpperCase());
	}

	/**
	 * Whether the code is an ISO 639 language code, in any case.
	 */
	public static boolean isValidIAMSupportedLanguageCode(String languageCode) {
		return isValid(languageCode) && Arrays.asList(java.util.Locale.getISOLanguages()).contains(languageCode.trim().toLowerCase());
	}

	/**
	 * Whether the user of an OAuth token of the client type may use it: the user is active.
	 */
	public static boolean isOAuthTokenUserActive(User user, int clientType) {
		return user != null && user.isActive();
	}

	/**
	 * Whether the configuration is kept for each portal under its zaid
	 * ("portal.zaid.configurations" lists those).
	 */
	public static boolean isZAIDPortalConfiguration(String zaid, String configName) {
		return isValid(zaid) && com.zoho.accounts.AccountsConfiguration.checkCommaSeparatedList("portal.zaid.configurations", configName, true); //No I18N
	}

	/**
	 * The value with the part before the delimiter hidden but its first and last letters
	 * ("j***n@zoho.com"), for a log.
	 */
	public static String getMorphedValue(String delimiter, String value) {
		if (value == null) {
			return null;
		}
		int end = delimiter == null ? -1 : value.indexOf(delimiter);
		String head = end < 0 ? value : value.substring(0, end);
		String tail = end < 0 ? "" : value.substring(end);
		if (head.length() <= 2) {
			return "*".repeat(head.length()) + tail; //No I18N
		}
		return head.charAt(0) + "*".repeat(head.length() - 2) + head.charAt(head.length() - 1) + tail; //No I18N
	}

	/**
	 * The token pair that the request's cookies carry, as its ticket (for the current client
	 * portal's cookies, when forPortal and the request is made in one); null when none.
	 */
	public static String GET_TOKENPAIR_COOKIE(HttpServletRequest request, boolean forPortal) {
		String portal = forPortal ? getCurrentClientPortal() : null;
		com.zoho.resource.AuthHeader header = com.zoho.accounts.TokenPairManager.initTokenPairAuthHeaderFromCookie(request, portal, portal != null);
		return header == null ? null : header.getAuthtoken();
	}

	/**
	 * Sends the browser to sign in, to come back to the page asked for.
	 */
	public static void handleLogin(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
		String back = request.getRequestURL() + (request.getQueryString() == null ? "" : "?" + removeTicket(request.getQueryString())); //No I18N
		response.sendRedirect(appendParam(getLoginURL(), "serviceurl", java.net.URLEncoder.encode(back, StandardCharsets.UTF_8))); //No I18N
	}

	// ---- members that reach the API (IAMProxy), kept apart until it builds ----

	/**
	 * Whether the org of the user lets the user do the operation that the policy names: a user of
	 * no org may; else the user's role must be at least the role the policy holds (the policy's
	 * default where the org has not set it), and -1 lets no one.
	 */
	public static boolean checkOrgPolicy(User user, String policyName) throws IAMException {
		if (user == null || !isValid(policyName)) {
			return false;
		}
		if (!user.isOrgUser()) {
			return true;
		}
		OrgPolicy policy = IAMProxy.getInstance().getOrgAPI().getOrgPolicy(user.getZOID());
		if (policy == null) {
			return true;
		}
		int allowedRole = policy.getAllowedUserRole(policyName);
		return allowedRole != -1 && user.getUserRole() >= allowedRole;
	}

	/**
	 * checkOrgPolicy for the current user; true when there is none (no org's policy binds a signed-out
	 * request, as a sign-up), false when the policy can't be read.
	 */
	public static boolean isCurrentUserAllowed(String policyName) {
		User user = getCurrentUser();
		try {
			return user == null || checkOrgPolicy(user, policyName);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to read the org policy " + policyName + " of the current user", e); //No I18N
			return false;
		}
	}

	/**
	 * The org of the current user; null when there is no current user or the user is of no org.
	 */
	public static Org getCurrentUserOrg() throws IAMException {
		User user = getCurrentUser();
		if (user == null || !user.isOrgUser()) {
			return null;
		}
		return IAMProxy.getInstance().getOrgAPI().getOrg(user.getZOID());
	}

	/**
	 * The auth domains of the user, in the order of their org (the first decides where several
	 * hold a policy); null for a user of no org.
	 */
	public static ArrayList<com.zoho.accounts.AccountsProto.Account.AuthDomain> getUserAuthDomainsInOrder(User user) throws IAMException {
		if (user == null || !user.isOrgUser()) {
			return null;
		}
		AuthDomainAPI authDomainAPI = IAMProxy.getInstance().getAuthDomainAPI();
		List<com.zoho.accounts.AccountsProto.Account.AuthDomain> domains = authDomainAPI.getUserAuthDomains(user.getZuid());
		if (domains == null) {
			return null;
		}
		ArrayList<com.zoho.accounts.AccountsProto.Account.AuthDomain> ordered = new ArrayList<>(domains);
		List<String> order = authDomainAPI.getAuthDomainNamesInOrder(user.getZoid());
		if (order != null) {
			ordered.sort(java.util.Comparator.comparingInt(domain -> {
				int index = order.indexOf(domain.getDomainName());
				return index < 0 ? Integer.MAX_VALUE : index;
			}));
		}
		return ordered;
	}

	/**
	 * Whether the cookies of a session must be secure: the service URL is https, or the org of
	 * the user (zoid, -1 for none) demands secure access always.
	 */
	public static boolean isSecure(long zoid, String serviceUrl) {
		if (serviceUrl != null && serviceUrl.regionMatches(true, 0, "https://", 0, 8)) { //No I18N
			return true;
		}
		if (zoid <= 0) {
			return false;
		}
		try {
			OrgPolicy policy = IAMProxy.getInstance().getOrgAPI().getOrgPolicy(zoid);
			Object value = policy == null ? null : policy.getData().get(OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName());
			return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim())); //No I18N
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to read the secure access policy of the org " + zoid, e); //No I18N
			return false;
		}
	}

	/**
	 * Whether the id lies in the range of the ids of client portals (their users and orgs).
	 */
	public static boolean isValidPortalIdRange(String zid) {
		try {
			return isValidZid(zid) && com.zoho.accounts.ZIDValidator.isPortalId(zid);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to check the portal id range of " + zid, e); //No I18N
			return false;
		}
	}

	/**
	 * Whether the id lies in the range of the ids of the accounts server's own users and orgs.
	 */
	public static boolean isValidZohoIdRange(String zid) {
		try {
			return isValidZid(zid) && com.zoho.accounts.ZIDValidator.isZid(zid);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to check the id range of " + zid, e); //No I18N
			return false;
		}
	}

	/**
	 * Whether the id is a zid of either range.
	 */
	public static boolean isValidZidRange(String zid) {
		return isValidZohoIdRange(zid) || isValidPortalIdRange(zid);
	}

	/**
	 * Whether the address is one of the administrators' ("admin.ip").
	 */
	public static boolean isTrustedIP(String ip) {
		try {
			return isValid(ip) && IAMProxy.getInstance().getServiceAPI().isTrustedIP(ip);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to check the trusted IP " + ip, e); //No I18N
			return false;
		}
	}

	public static boolean isUserTrustedDomain(long zuid, String url) throws IAMException {
		return isUserTrustedDomain(zuid, url, false);
	}

	/**
	 * Whether the user may be sent to the URL (or domain, when isDomain): it is trusted by the
	 * accounts server, the user chose to trust it, or it lies in a verified domain of the user's org.
	 */
	public static boolean isUserTrustedDomain(long zuid, String url, boolean isDomain) throws IAMException {
		String host = isDomain ? (url == null ? null : url.trim().toLowerCase()) : getDomain(url);
		if (host == null) {
			return false;
		}
		if (isTrustedDomain("https://" + host)) { //No I18N
			return true;
		}
		User user = IAMProxy.getInstance().getUserAPI().getUser(zuid);
		if (user != null && com.zoho.accounts.internal.AuthenticationUtil.isTrustedDomain(user.getZaid(), user.getZuid(), "https://" + host, false)) { //No I18N
			return true;
		}
		if (user == null || !user.isOrgUser()) {
			return false;
		}
		return isVerifiedOrgDomain(user.getZOID(), host);
	}

	/**
	 * Whether the host (in lower case) is a verified domain of the org, or a subdomain of one.
	 */
	public static boolean isVerifiedOrgDomain(long zoid, String host) throws IAMException {
		List<OrgDomain> domains = IAMProxy.getInstance().getOrgAPI().getAllOrgDomain(zoid);
		if (domains != null) {
			for (OrgDomain domain : domains) {
				String name = domain.getDomainName() == null ? null : domain.getDomainName().toLowerCase();
				if (name != null && domain.isVerified() && (host.equals(name) || host.endsWith("." + name))) { //No I18N
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether the current session was made trusted for the domain (signed in from it).
	 */
	public static boolean isSessionTrustedDomain(String domain) {
		User user = getCurrentUser();
		String ticket = getCurrentTicket();
		if (user == null || !isValid(domain) || ticket == null) {
			return false;
		}
		try {
			List<String> domains = IAMProxy.getInstance().getAuthAPI().getSessionTrustedDomains(user.getZaid(), user.getZuid(), ticket);
			return domains != null && domains.contains(domain.trim().toLowerCase());
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to read the trusted domains of the session", e); //No I18N
			return false;
		}
	}

	/**
	 * Whether the user has an email address of the domain.
	 */
	public static boolean isUserInDomain(String zuid, String domain) throws IAMException {
		if (!isValidZid(zuid) || !isValid(domain)) {
			return false;
		}
		User user = IAMProxy.getInstance().getUserAPI().getUser(getLong(zuid));
		if (user == null || user.getEmails() == null) {
			return false;
		}
		for (UserEmail email : user.getEmails()) {
			if (domain.trim().equalsIgnoreCase(getDomainFromEmail(email.getEmailId()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The authorized IP ranges of the auth domains of the user, for the service.
	 */
	public static List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIPsOfUser(String zoid, String serviceName, String zuid) throws IAMException {
		User user = IAMProxy.getInstance().getUserAPI().getUser(getLong(zuid));
		List<String> names = getAuthDomainNames(user);
		if (names.isEmpty()) {
			return null;
		}
		return IAMProxy.getInstance().getAuthDomainAPI().getAuthorizedIPs(zoid, names.toArray(new String[0]), serviceName);
	}

	private static List<String> getAuthDomainNames(User user) throws IAMException {
		List<String> names = new ArrayList<>();
		List<com.zoho.accounts.AccountsProto.Account.AuthDomain> domains = getUserAuthDomainsInOrder(user);
		if (domains != null) {
			for (com.zoho.accounts.AccountsProto.Account.AuthDomain domain : domains) {
				names.add(domain.getDomainName());
			}
		}
		return names;
	}

	/**
	 * Whether the address lies in one of the ranges.
	 */
	private static boolean isInAuthorizedIPs(String ip, List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> ranges) {
		for (com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp range : ranges) {
			String to = isValid(range.getToIp()) ? range.getToIp() : range.getFromIp();
			if (isIPWithinRange(ip, range.getFromIp(), to)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the user may come from the address: the user's own allowed IPs and locations either
	 * restrict nothing or take it, and, for a user of an org, the auth domains of the user either
	 * authorize no address or authorize this one.
	 */
	public static boolean isIPAllowed(User user, String ip) throws IAMException {
		return isIPAllowed(TokenType.TICKET, user, ip) == null;
	}

	/**
	 * Null when the user may come from the address with a credential of the type, else why not:
	 * the user's own allowed IPs or locations (T102, GEO100; a mail client's as a third-party
	 * client's), or the authorized IPs of the user's auth domains (T102).
	 */
	public static IAMException.IAMErrorCode isIPAllowed(TokenType tokenType, User user, String ip) throws IAMException {
		if (user == null) {
			return null;
		}
		IAMException.IAMErrorCode code = getUserIPErrorCode(tokenType == TokenType.MAILCLIENT ? com.zoho.accounts.AccountsConstants.AuthMode.TPCLIENT : com.zoho.accounts.AccountsConstants.AuthMode.ALL_OTHER, user, ip);
		if (code != null || !user.isOrgUser()) {
			return code;
		}
		List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> ranges = getAuthorizedIPsOfUser(user.getZoid(), null, user.getZuid());
		if (ranges == null || ranges.isEmpty() || isInAuthorizedIPs(ip, ranges)) {
			return null;
		}
		return com.adventnet.iam.ConditionalAccess.ConditionType.IP_ADDRESS.getIAMErrorCode();
	}

	/**
	 * isIPAllowed, where a managed device of the user's org (its MDM token) lets the user in from
	 * any address.
	 */
	public static IAMException.IAMErrorCode isIPAllowed(TokenType tokenType, User user, String ip, String mdmToken) throws IAMException {
		ManagedDeviceDetails device = validateAndGetDeviceDetails(mdmToken);
		if (user != null && device != null && device.checkForDeviceAccess(user.getZOID(), user.getZuid())) {
			return null;
		}
		return isIPAllowed(tokenType, user, ip);
	}

	public static IAMException.IAMErrorCode isIPAllowed(TokenType tokenType, Ticket ticket, String ip) throws IAMException {
		return isIPAllowed(tokenType, (User) ticket, ip);
	}

	/**
	 * isIPAllowed for the password that a mail client signs in with.
	 */
	public static IAMException.IAMErrorCode isIPAllowedForMailClient(User user, String ip) throws IAMException {
		return isIPAllowed(TokenType.MAILCLIENT, user, ip);
	}

	/**
	 * The managed device of the current user's org that the MDM token names; null when the token
	 * names none (or there is no current user).
	 */
	public static ManagedDeviceDetails validateAndGetDeviceDetails(String mdmToken) throws IAMException {
		User user = getCurrentUser();
		if (!isValid(mdmToken) || user == null || !user.isOrgUser()) {
			return null;
		}
		return IAMProxy.getInstance().getOrgAPI().getManagedDeviceDetails(user.getZoid(), mdmToken, true);
	}

	/**
	 * The device details already known for the token when they are of the same token, else the
	 * ones found for it.
	 */
	public static ManagedDeviceDetails validateAndGetDeviceDetails(String mdmToken, ManagedDeviceDetails known) throws IAMException {
		if (known != null && mdmToken != null && mdmToken.equals(known.getMdmToken())) {
			return known;
		}
		return validateAndGetDeviceDetails(mdmToken);
	}

	/**
	 * Null when the user's own allowed IPs and locations for the auth mode take the address (or
	 * there are none), else why not (T102, GEO100), as the user API's check answers.
	 */
	private static IAMException.IAMErrorCode getUserIPErrorCode(com.zoho.accounts.AccountsConstants.AuthMode authMode, User user, String ip) throws IAMException {
		try {
			return IAMProxy.getInstance().getUserAPI().isUserIPAllowed(authMode, user.getZaid(), user.getZuid(), user.isOrgUser(), ip) ? null : IAMException.IAMErrorCode.T102;
		} catch (IAMException e) {
			return e.getErrorCodeObj();
		}
	}

	/**
	 * How the user is let in from the address: from an authorized device of the org, from an
	 * address that the user's own allowed IPs or locations or the org's authorized IPs take
	 * (IP_ADDRESS), or with no restriction; USER_IP_ADDRESS_MISMATCH or
	 * USER_GEO_LOCATION_MIS_MATCH when the user's own allowed IPs or locations leave the address
	 * out; null when the org's authorized IPs leave it out.
	 */
	public static com.zoho.accounts.AccountsConstants.DeviceVerificationMode getUserVerificationMode(User user, String ip, ManagedDeviceDetails device) throws IAMException {
		if (user == null) {
			return null;
		}
		if (device != null && device.checkForDeviceAccess(user.getZOID(), user.getZuid())) {
			return com.zoho.accounts.AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE;
		}
		IAMException.IAMErrorCode code = getUserIPErrorCode(com.zoho.accounts.AccountsConstants.AuthMode.SIGNIN, user, ip);
		if (code != null) {
			return code == IAMException.IAMErrorCode.GEO100 ? com.zoho.accounts.AccountsConstants.DeviceVerificationMode.USER_GEO_LOCATION_MIS_MATCH : com.zoho.accounts.AccountsConstants.DeviceVerificationMode.USER_IP_ADDRESS_MISMATCH;
		}
		GeoInfo geoInfo = IAMProxy.getInstance().getUserAPI()._getGeoInfoV1(com.zoho.accounts.AccountsConstants.AuthMode.SIGNIN, user.getZaid(), user.getZuid(), user.isOrgUser());
		boolean restricted = geoInfo != null && (isValid(geoInfo.getIPRanges(ConditionalPolicy.ClientApp.WEBCLIENT)) || isValid(geoInfo.getGeoLocations(com.zoho.accounts.AccountsConstants.AuthMode.SIGNIN)));
		List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> ranges = user.isOrgUser() ? getAuthorizedIPsOfUser(user.getZoid(), null, user.getZuid()) : null;
		if (ranges == null || ranges.isEmpty()) {
			return restricted ? com.zoho.accounts.AccountsConstants.DeviceVerificationMode.IP_ADDRESS : com.zoho.accounts.AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
		}
		return isInAuthorizedIPs(ip, ranges) ? com.zoho.accounts.AccountsConstants.DeviceVerificationMode.IP_ADDRESS : null;
	}

	public static com.zoho.accounts.AccountsConstants.DeviceVerificationMode getUserVerificationMode(User user, String ip, String mdmToken) throws IAMException {
		return getUserVerificationMode(user, ip, validateAndGetDeviceDetails(mdmToken));
	}

	public static com.zoho.accounts.AccountsConstants.DeviceVerificationMode getUserVerificationMode(Ticket ticket, String ip, String mdmToken) throws IAMException {
		return getUserVerificationMode((User) ticket, ip, mdmToken);
	}

	/**
	 * Forgets the cached ticket of the request (its cookie ticket and the current one) and the
	 * cached user of it, so that the next call loads them again.
	 */
	public static void clearTicketCache(HttpServletRequest request, String ticketOrService) {
		TicketManager.clearCurrentUserCache();
		String ticket = getTicket(request);
		if (ticket != null) {
			TicketManager.clearCache(ticket);
		}
		if (ticketOrService != null && !ticketOrService.equals(ticket)) {
			TicketManager.clearCache(ticketOrService);
		}
	}

	/**
	 * The values of the map, by auth domain name, in the order of the org's auth domains; the
	 * values of domains the order does not know come last.
	 */
	public static <T> ArrayList<T> getDataInAuthDomainNamesOrder(String zoid, Map<String, T> data) throws IAMException {
		ArrayList<T> ordered = new ArrayList<>();
		if (data == null) {
			return ordered;
		}
		List<String> order = IAMProxy.getInstance().getAuthDomainAPI().getAuthDomainNamesInOrder(zoid);
		java.util.Set<String> added = new java.util.HashSet<>();
		if (order != null) {
			for (String name : order) {
				if (data.containsKey(name) && added.add(name)) {
					ordered.add(data.get(name));
				}
			}
		}
		for (Map.Entry<String, T> entry : data.entrySet()) {
			if (!added.contains(entry.getKey())) {
				ordered.add(entry.getValue());
			}
		}
		return ordered;
	}

	/**
	 * The authorized IP ranges of the first of the user's auth domains, in the org's order (the
	 * user's own when the org has stored none), that has any; null when none has.
	 */
	public static List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> getAuthorizedIpsOfUser(List<String> order, List<String> userDomains, String zoid, String serviceName) throws IAMException {
		for (String name : order != null ? order : userDomains) {
			if (userDomains.contains(name)) {
				List<com.zoho.accounts.AccountsProto.Account.AuthDomain.AuthorizedIp> ips = IAMProxy.getInstance().getAuthDomainAPI().getAuthorizedIPs(zoid, name, serviceName);
				if (ips != null && !ips.isEmpty()) {
					return ips;
				}
			}
		}
		return null;
	}

	/**
	 * The managed device policy ("trusted_device_access") of the first of the user's auth
	 * domains, in the org's order, that sets one; NONE when none does.
	 */
	public static ManagedDeviceDetails.ManagedDevicePolicyValue getManagedDevicePolicy(List<String> order, List<String> userDomains, long zoid) throws IAMException {
		for (String name : order) {
			if (userDomains.contains(name)) {
				Map<String, String> policies = IAMProxy.getInstance().getAuthDomainAPI().getAuthDomainPolicyValue(zoid, name);
				String value = policies == null ? null : policies.get(com.zoho.accounts.AccountsConstants.AuthDomainPolicy.TRUSTED_DEVICE_ACCESS.getPolicyName());
				if (isValid(value)) {
					return ManagedDeviceDetails.ManagedDevicePolicyValue.getPolicy(getInt(value), true);
				}
			}
		}
		return ManagedDeviceDetails.ManagedDevicePolicyValue.NONE;
	}

	/**
	 * The password policy of the first of the user's auth domains, in the org's order, that has
	 * one; null when none has.
	 */
	public static com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy getHighPriorityPasswordPolicy(User user) throws IAMException {
		for (String name : getAuthDomainNames(user)) {
			com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy policy = IAMProxy.getInstance().getAuthDomainAPI().getPasswordPolicy(user.getZaid(), name);
			if (policy != null) {
				return policy;
			}
		}
		return null;
	}

	/**
	 * Whether the zaid is one of a client portal.
	 */
	public static boolean isClientPortalZaid(String zaid) {
		return isValidPortalIdRange(zaid);
	}

	/**
	 * Whether the API is one of app accounts or service orgs, which are called in an app service.
	 */
	public static boolean isAppServiceAPI(Class<?> api) {
		return api != null && (AppAccountVOAPIAgentCache.class.isAssignableFrom(api) || ServiceOrgAPIAgentCache.class.isAssignableFrom(api) || AppAccountAPI.class.isAssignableFrom(api));
	}

	/**
	 * The URL that serves a photo (PhotoUtil.getPhotoURL): photoType counts from 1 in the order of
	 * PhotoUtil.Type (a user's photo when it names none), fileSizeType is PhotoUtil.Size's (2 the
	 * thumbnail, NORMAL when it names none), an orgType of -1 names none.
	 */
	public static String getPhotoURL(long zid, long orgType, int photoType, int fileSizeType, boolean isSecure) {
		com.zoho.accounts.PhotoUtil.Type[] types = com.zoho.accounts.PhotoUtil.Type.values();
		com.zoho.accounts.PhotoUtil.Size size = com.zoho.accounts.PhotoUtil.Size.NORMAL;
		for(com.zoho.accounts.PhotoUtil.Size each : com.zoho.accounts.PhotoUtil.Size.values()) {
			size = each.fileSizeType == fileSizeType ? each : size;
		}
		return com.zoho.accounts.PhotoUtil.getPhotoURL(new com.zoho.accounts.PhotoUtil.PhotoRequestInfo((int) orgType, String.valueOf(zid), photoType > 0 && photoType <= types.length ? types[photoType - 1] : com.zoho.accounts.PhotoUtil.Type.USER, size), isSecure);
	}

}
