/*
 * Abstract base for SAML protocol bindings, carrying the servlet request, the domain's SAML
 * settings, the user, the login id and an optional digest, all fixed at construction and exposed
 * only through getters. Subclasses produce login and logout requests and logout responses, and
 * validate incoming logout requests. The nested enum maps a stored integer code to a concrete
 * binding class and an artifact flag. Its getInstance methods build that class by reflection, so
 * each concrete binding must declare public-facing constructors with exactly the parameter lists
 * used there.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsProto;
import com.zoho.resource.util.RESTUtil;

import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public abstract class SAMLBinding {

	public static final Logger LOGGER = Logger.getLogger(SAMLBinding.class.getName());
	private HttpServletRequest request;
	private AccountsProto.Account.AuthDomain.Saml saml;
	private User user;
	private String loginId;
	private String digest;

	public HttpServletRequest getRequest() {
		return request;
	}

	public AccountsProto.Account.AuthDomain.Saml getSaml() {
		return saml;
	}

	public User getUser() {
		return user;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getDigest() {
		return digest;
	}

	public SAMLBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user,
			String loginId) {
		// Delegates with a null digest, so getDigest returns null for instances built through this
		// constructor.
		this(request, saml, user, loginId, null);
	}

	public SAMLBinding(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml, User user,
			String loginId, String digest) {
		this.request = request;
		this.saml = saml;
		this.loginId = loginId;
		this.user = user;
		this.digest = digest;
	}

	/**
	 * The flag asks the implementation to also return the request in plain text; the returned JSON
	 * layout is set by each subclass.
	 */
	public abstract JSONObject generateLoginRequest(boolean returnRequestPlainText) throws Exception;

	public abstract Map<String, Object> generateLogoutRequest(String userName, String sessId, String uri)
			throws Exception;

	/**
	 * Validates the received Logout Request
	 * 
	 * @return => true when the request is validated
	 * @throws Exception
	 */
	public abstract boolean validateLogoutRequest() throws Exception;

	/**
	 * 
	 * @param inResponseTo = Request Id
	 * @param status       = saml logout status code
	 * @return saml Logout Response data
	 * @throws Exception
	 */
	public abstract Map<String, Object> generateLogoutResponse(String inResponseTo, String status) throws Exception;

	/**
	 * Redirect and post each appear twice, once plain and once as artifact; only the integer code
	 * and isArtifact tell the pairs apart, since both members of a pair build the same class.
	 */
	public enum SAMLBindingImpl {
		HTTP_REDIRECT(HttpRedirectBinding.class.getName(), 0, false),
		HTTP_POST(HttpPostBinding.class.getName(), 1, false),
		HTTP_ARTIFACT_REDIRECT(HttpRedirectBinding.class.getName(), 2, true),
		HTTP_ARTIFACT_POST(HttpPostBinding.class.getName(), 3, true);

		private String className;
		private int value;
		private boolean isArtifact;

		private SAMLBindingImpl(String impl, int value, boolean isArtifact) {
			this.className = impl;
			this.value = value;
			this.isArtifact = isArtifact;
		}

		public int getValue() {
			return this.value;
		}

		public boolean isArtifact() {
			return this.isArtifact;
		}

		public SAMLBinding getInstance(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml,
				User user, String loginId) throws Exception {
			// Resolves the class from its stored name and calls the constructor whose parameter
			// types exactly match these four; if the class lacks it, getDeclaredConstructor throws
			// NoSuchMethodException, and an exception thrown by the constructor surfaces wrapped
			// in InvocationTargetException.
			return (SAMLBinding) RESTUtil.getClass(this.className)
					.getDeclaredConstructor(new Class[] { HttpServletRequest.class,
							AccountsProto.Account.AuthDomain.Saml.class, User.class, String.class })
					.newInstance(request, saml, user, loginId);
		}

		public SAMLBinding getInstance(HttpServletRequest request, AccountsProto.Account.AuthDomain.Saml saml,
				User user, String loginId, String digest) throws Exception {
			// Same as the four-argument form but targets the five-parameter constructor, so the
			// digest reaches the instance.
			return (SAMLBinding) RESTUtil.getClass(this.className).getDeclaredConstructor(new Class[] {
					HttpServletRequest.class, AccountsProto.Account.AuthDomain.Saml.class, User.class, String.class,
					String.class
			}).newInstance(request, saml, user, loginId, digest);
		}

		/**
		 * Linear scan over the members by integer code: 2 yields HTTP_ARTIFACT_REDIRECT, while an
		 * unknown code such as 4 yields null, which callers must check before calling getInstance.
		 */
		public static SAMLBindingImpl getSAMLBindingImpl(int value) {
			for (SAMLBindingImpl samlBinding : SAMLBindingImpl.values()) {
				if (samlBinding.getValue() == value) {
					return samlBinding;
				}
			}
			return null;
		}
	}
}
