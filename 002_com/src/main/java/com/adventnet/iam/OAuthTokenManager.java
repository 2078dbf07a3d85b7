package com.adventnet.iam;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.iam.security.IPUtil;

/**
 * What the OAuth token managers share: the operations that a scope can allow, the check of a
 * token's scopes against those that an API takes, the check of the client's allowed IPs, the key
 * of a request (IP and device) and the masked form of a token for the logs.
 */
public class OAuthTokenManager {

	private static final Logger LOGGER = Logger.getLogger(OAuthTokenManager.class.getName());

	/**
	 * The operations of a scope, each by the bit it sets in a scope's allowed operations. READ,
	 * CREATE, UPDATE and DELETE are the operations themselves, CREATE, UPDATE and DELETE the write
	 * operations; ALL and WRITE stand for all of those and all the write ones, NONE for a scope
	 * granted with no operation and CUSTOM for a scope named without an operation.
	 */
	public enum OAuthScopeOperation {
		NONE(0, false, false, false),
		READ(1, true, false, true),
		CREATE(2, true, true, true),
		UPDATE(3, true, true, true),
		DELETE(4, true, true, true),
		ALL(5, false, false, true),
		WRITE(6, false, false, true),
		CUSTOM(7, false, false, false);

		private final int value;
		private final boolean operation;
		private final boolean writeOperation;
		private final boolean xmlConfigurable;

		OAuthScopeOperation(int value, boolean operation, boolean writeOperation, boolean xmlConfigurable) {
			this.value = value;
			this.operation = operation;
			this.writeOperation = writeOperation;
			this.xmlConfigurable = xmlConfigurable;
		}

		public int getValue() {
			return value;
		}

		public boolean getIsOpeartion() {
			return operation;
		}

		public boolean getIsWriteOpeartion() {
			return writeOperation;
		}

		/**
		 * The operation as a scope names it (the last part of "app.scope.OPERATION").
		 */
		public String getDescription() {
			return name();
		}

		public boolean isXmlConfigurable() {
			return xmlConfigurable;
		}

		/**
		 * The operation of the name (any case); null for a name that is none.
		 */
		public static OAuthScopeOperation getValue(String name) {
			if (name != null) {
				for (OAuthScopeOperation ops : values()) {
					if (ops.name().equalsIgnoreCase(name.trim())) {
						return ops;
					}
				}
			}
			return null;
		}

		public static List<OAuthScopeOperation> getAllValuesAsList() {
			return Arrays.asList(values());
		}

		/**
		 * True when the list holds every operation.
		 */
		public static boolean isAllOperationType(Collection<OAuthScopeOperation> operations) {
			for (OAuthScopeOperation ops : values()) {
				if (ops.operation && !operations.contains(ops)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * True when the list holds every write operation.
		 */
		public static boolean isWriteOperationType(Collection<OAuthScopeOperation> operations) {
			for (OAuthScopeOperation ops : values()) {
				if (ops.writeOperation && !operations.contains(ops)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * True when the allowed operations (bits) hold this one; ALL and WRITE need each operation
		 * that they stand for.
		 */
		boolean isAllowedIn(long allowed) {
			if (this == ALL || this == WRITE) {
				for (OAuthScopeOperation ops : values()) {
					if ((this == ALL ? ops.operation : ops.writeOperation) && (allowed & (1L << ops.value)) == 0) {
						return false;
					}
				}
				return true;
			}
			return (allowed & (1L << value)) != 0;
		}
	}

	/**
	 * Checks that the token grants one of the scopes that the API takes (the org scopes for a
	 * token of an org, else the user scopes) with the operation asked for; OA106 when it grants
	 * none. A scope is matched by its name in lower case, with or without its service's prefix.
	 */
	public static void checkForAllowedScopes(OAuthToken token, List<String> userScope, List<String> orgScope, OAuthScopeOperation ops) throws IAMException {
		List<String> required = token.isOrgAuth() ? orgScope : userScope;
		Map<String, Object> granted = token.getOAuthScopeAndOrgInfo().getScope();
		if (required != null && granted != null) {
			for (String scope : required) {
				Object allowed = scope == null ? null : granted.get(scope.toLowerCase());
				if (allowed == null && scope != null && scope.indexOf('.') > 0) {
					allowed = granted.get(scope.substring(scope.indexOf('.') + 1).toLowerCase());
				}
				if (allowed != null && (ops == null || ops.isAllowedIn(toBits(allowed)))) {
					return;
				}
			}
		}
		LOGGER.log(Level.FINE, "Token {0} holds none of the scopes {1} for {2}", new Object[]{maskOAuthToken(token.getAuthToken()), required, ops}); //No I18N
		throw new IAMException(IAMException.IAMErrorCode.OA106);
	}

	static long toBits(Object allowed) {
		if (allowed instanceof Number) {
			return ((Number) allowed).longValue();
		}
		return Long.parseLong(String.valueOf(allowed).trim());
	}

	/**
	 * True when the IP lies in one of the client's ranges, or the client names none.
	 */
	public static boolean isAllowedIpForClient(List<OAuthClientAccessIp> ipList, String ip) {
		if (ipList == null || ipList.isEmpty()) {
			return true;
		}
		long ipLong = IPUtil.IP_LONG(ip);
		for (OAuthClientAccessIp range : ipList) {
			if (range.isInRange(ipLong)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The key of a request that a token was validated for: the IP, the device's MDM token and the
	 * user agent as far as they are given, joined by "_".
	 */
	public static String constructRequestInfo(String ip, String mdmToken, String userAgent) {
		StringBuilder sb = new StringBuilder(String.valueOf(ip));
		if (IAMUtil.isValid(mdmToken)) {
			sb.append('_').append(mdmToken);
		}
		if (IAMUtil.isValid(userAgent)) {
			sb.append('_').append(userAgent);
		}
		return sb.toString();
	}

	/**
	 * The token object of a JWT access token ("jwt_" left off) with its scopes and org user for
	 * the service, checked against its signature, expiry and jti as JWTOAuthTokenManager checks
	 * it; isInternalRequest as AbstractTokenManager.setInternalRequest.
	 */
	public static OAuthToken constructOAuthTokenObjectFromJWT(String oauthJwt, String serviceName, boolean isInternalRequest) throws IAMException {
		JWTOAuthTokenManager manager = new JWTOAuthTokenManager("jwt_" + oauthJwt); //No I18N
		manager.init(serviceName, null, null);
		manager.setInternalRequest(isInternalRequest);
		OAuthToken token = manager.loadTicketObj();
		token.setOAuthScopeAndOrgInfo((OAuthTokenForService) manager.loadServiceBasedInfo(token));
		return token;
	}

	/**
	 * The token as the server's cache holds it for the request (null when it holds none), checked
	 * against the request; the scopes and operation are those that the API takes.
	 */
	public static OAuthToken getTicket(String token, List<String> userScope, List<String> orgScope, String serviceName, String remoteIp, HttpServletRequest request, String operationType, String clientPortalZaid, String bearerType, String customScopeData) throws IAMException {
		return getTokenManager(token, userScope, orgScope, serviceName, request, operationType, clientPortalZaid, customScopeData).getTicketObj();
	}

	/**
	 * The token from the cache or else from Accounts (then cached), checked against the request.
	 */
	public static OAuthToken loadOAuthToken(String token, List<String> userScope, List<String> orgScope, String serviceName, String remoteIp, HttpServletRequest request, String operationType, String clientPortalZaid, String bearerType, String customScopeData) throws IAMException {
		return getTokenManager(token, userScope, orgScope, serviceName, request, operationType, clientPortalZaid, customScopeData).fetchTicket();
	}

	private static DefaultOAuthTokenManager getTokenManager(String token, List<String> userScope, List<String> orgScope, String serviceName, HttpServletRequest request, String operationType, String clientPortalZaid, String customScopeData) {
		DefaultOAuthTokenManager manager;
		if (customScopeData != null) {
			manager = new CustomOAuthTokenManager(token, customScopeData);
		} else if (token.startsWith("jwt_")) { //No I18N
			manager = new JWTOAuthTokenManager(token);
		} else {
			manager = new NormalOAuthTokenManager(token);
		}
		manager.init(serviceName, clientPortalZaid, request);
		if (customScopeData == null) {
			manager.initRequestAttributes(first(userScope), first(orgScope), OAuthScopeOperation.getValue(operationType));
		}
		return manager;
	}

	private static String first(List<String> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The token as the logs show it: its last four characters after a run of stars; null and
	 * short tokens show as stars alone.
	 */
	public static String maskOAuthToken(String token) {
		if (token == null || token.length() <= 8) {
			return "********"; //No I18N
		}
		return "********" + token.substring(token.length() - 4); //No I18N
	}
}
