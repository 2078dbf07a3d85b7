package com.zoho.resource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The credentials a request is made with: a scheme and what it needs (a token, a user name and
 * password, a captcha and its digest), with the ids of the user and account it stands for. Its
 * text form, as sent in the Z-Authorization header, is the prefix, the scheme, a space and the
 * credentials, such as "Zoho-ticket abc".
 */
public class AuthHeader {

	private static final String AUTH_HEADER_PREFIX = "Zoho-"; //No I18N

	private static final ThreadLocal<AuthHeader> CURRENT = new ThreadLocal<AuthHeader>();
	private static final ThreadLocal<RemoteRequest> REMOTE_REQUEST = new ThreadLocal<RemoteRequest>();
	private static final Map<String, String> COOKIE_NAMES = new ConcurrentHashMap<String, String>();
	private static volatile String defaultCookieName;

	public enum Scheme {
		none,
		basic,
		ticket,
		authtoken,
		oauthtoken,
		openid,
		captcha,
		mailclient,
		acpsecret,
		zapikey,
		scheduler,
		zuid,
		username,
		iscticket,
		saml
	}

	private Scheme scheme = Scheme.none;
	private String authtoken;
	private String domain;
	private String zaid;
	private String zuid;
	private String username;
	private String password;
	private String openid;
	private String samlEmail;
	private String captcha;
	private String captchaDigest;

	public AuthHeader() {
	}

	/**
	 * Reads the text form (see the class comment). The scheme is matched ignoring case; for basic
	 * the credentials are the base64 of user:password.
	 */
	public AuthHeader(String headerStr) {
		String text = headerStr.trim();
		if (isStartsWithAuthHeaderPrefix(text)) {
			text = text.substring(AUTH_HEADER_PREFIX.length());
		}
		int space = text.indexOf(' ');
		String schemeName = space < 0 ? text : text.substring(0, space);
		String credentials = space < 0 ? null : text.substring(space + 1).trim();
		for (Scheme s : Scheme.values()) {
			if (s.name().equalsIgnoreCase(schemeName)) {
				scheme = s;
			}
		}
		if (scheme == Scheme.basic && credentials != null) {
			String userPass = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
			int colon = userPass.indexOf(':');
			username = colon < 0 ? userPass : userPass.substring(0, colon);
			password = colon < 0 ? null : userPass.substring(colon + 1);
		} else if (scheme == Scheme.openid) {
			openid = credentials;
		} else {
			authtoken = credentials;
		}
	}

	/**
	 * A ticket-scheme header carrying ticket, for the given domain.
	 */
	public static AuthHeader getInstance(String ticket, String domain) {
		if (ticket == null) {
			return null;
		}
		AuthHeader header = new AuthHeader();
		header.setAuthtoken(ticket, domain);
		header.setScheme(Scheme.ticket);
		// A token of the form zaid.zuid.digest (TokenHandler's) names the user it belongs to.
		String[] ids = ticket.split("\\."); //No I18N
		if (ids.length == 3) {
			header.setZaid(ids[0]);
			header.setZuid(ids[1]);
		}
		return header;
	}

	/**
	 * A header of the given scheme carrying ticket, for the given domain.
	 */
	public static AuthHeader getInstance(String ticket, Scheme scheme, String domain) {
		AuthHeader header = getInstance(ticket, domain);
		if (header != null) {
			header.setScheme(scheme);
		}
		return header;
	}

	/**
	 * Names the cookie that carries the ticket of the cookie domain cookieDomain; the name also
	 * serves the domains that none is named for.
	 */
	public static void initCookieDomain(String cookieName, String cookieDomain) {
		defaultCookieName = cookieName;
		if (cookieDomain != null && cookieName != null) {
			COOKIE_NAMES.put(cookieDomain.toLowerCase(), cookieName);
		}
	}

	/**
	 * The name of the cookie that carries this header's ticket: the one named for its domain (the
	 * domain or a cookie domain it falls under), else the default one.
	 */
	public String getCookieName() {
		if (domain != null) {
			String host = domain.toLowerCase();
			for (Map.Entry<String, String> entry : COOKIE_NAMES.entrySet()) {
				String cookieDomain = entry.getKey().startsWith(".") ? entry.getKey().substring(1) : entry.getKey(); //No I18N
				if (host.equals(cookieDomain) || host.endsWith("." + cookieDomain)) { //No I18N
					return entry.getValue();
				}
			}
		}
		return defaultCookieName;
	}

	public static String getAuthHeaderPrefix() {
		return AUTH_HEADER_PREFIX;
	}

	public static boolean isStartsWithAuthHeaderPrefix(String headerStr) {
		return headerStr != null && headerStr.regionMatches(true, 0, AUTH_HEADER_PREFIX, 0, AUTH_HEADER_PREFIX.length());
	}

	/**
	 * The header of the request the current thread serves; null clears it.
	 */
	public static void setCurrentAuthHeader(AuthHeader authHeader) {
		if (authHeader == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(authHeader);
		}
	}

	public static AuthHeader getCurrentAuthHeader() {
		return CURRENT.get();
	}

	/**
	 * The server that made the request the current thread serves, when another server made it;
	 * null clears it.
	 */
	public static void setRemoteRequest(RemoteRequest remoteRequest) {
		if (remoteRequest == null) {
			REMOTE_REQUEST.remove();
		} else {
			REMOTE_REQUEST.set(remoteRequest);
		}
	}

	public static RemoteRequest getRemoteRequest() {
		return REMOTE_REQUEST.get();
	}

	public AuthHeader setScheme(Scheme scheme) {
		this.scheme = scheme;
		return this;
	}

	public Scheme getScheme() {
		return scheme;
	}

	public AuthHeader setAuthtoken(String authtoken, String domain) {
		this.authtoken = authtoken;
		this.domain = domain;
		return this;
	}

	public AuthHeader setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
		return this;
	}

	public String getAuthtoken() {
		return authtoken;
	}

	public String getDomain() {
		return domain;
	}

	public AuthHeader setZaid(String zaid) {
		this.zaid = zaid;
		return this;
	}

	public String getZaid() {
		return zaid;
	}

	public AuthHeader setZuid(String zuid) {
		this.zuid = zuid;
		return this;
	}

	public String getZuid() {
		return zuid;
	}

	/**
	 * Basic-scheme credentials.
	 */
	public AuthHeader setUsernamePassword(String username, String password) {
		this.username = username;
		this.password = password;
		this.scheme = Scheme.basic;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public AuthHeader setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * An acpsecret-scheme header carrying secret.
	 */
	public AuthHeader setAcpSecret(String secret) {
		this.scheme = Scheme.acpsecret;
		this.authtoken = secret;
		return this;
	}

	public AuthHeader setOpenid(String openid) {
		this.scheme = Scheme.openid;
		this.openid = openid;
		return this;
	}

	public String getOpenid() {
		return openid;
	}

	public AuthHeader setSAMLEmail(String samlEmail) {
		this.scheme = Scheme.saml;
		this.samlEmail = samlEmail;
		return this;
	}

	public String getSAMLEmail() {
		return samlEmail;
	}

	public AuthHeader setCaptcha(String captcha) {
		this.captcha = captcha;
		return this;
	}

	public String getCaptcha() {
		return captcha;
	}

	public AuthHeader setCaptchaDigest(String captchaDigest) {
		this.captchaDigest = captchaDigest;
		return this;
	}

	public String getCaptchaDigest() {
		return captchaDigest;
	}

	public boolean isEmpty() {
		return scheme == Scheme.none && authtoken == null && username == null;
	}

	/**
	 * The text form; see the class comment.
	 */
	@Override
	public String toString() {
		String credentials;
		if (scheme == Scheme.basic) {
			credentials = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8)); //No I18N
		} else if (scheme == Scheme.openid) {
			credentials = openid;
		} else {
			credentials = authtoken;
		}
		return AUTH_HEADER_PREFIX + scheme.name() + (credentials == null ? "" : " " + credentials); //No I18N
	}
}
