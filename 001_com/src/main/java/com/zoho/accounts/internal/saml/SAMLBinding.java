/*
 * Defines the common base for SAML bindings. It holds the servlet request, Saml configuration,
 * user and login id shared by every binding, and declares the four operations each binding must
 * provide. The nested SAMLBindingImpl enum maps a stored binding number to a concrete class and
 * creates that class by reflection. Callers therefore pick a binding by number and then work only
 * through the abstract methods.
 */
package com.zoho.accounts.internal.saml;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.resource.util.RESTUtil;

import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public abstract class SAMLBinding
{
	public static final Logger LOGGER = Logger.getLogger(SAMLBinding.class.getName());

	private HttpServletRequest request;

	private Saml saml;

	private User user;

	private String loginId;

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public Saml getSaml()
	{
		return saml;
	}
	
	public User getUser()
	{
		return user;
	}

	public String getLoginId()
	{
		return loginId;
	}

	/**
	 * The fields are set once here and only read through the getters. This four-argument signature
	 * must be kept, because SAMLBindingImpl.getInstance looks it up reflectively.
	 */
	public SAMLBinding(HttpServletRequest request, Saml saml, User user, String loginId)
	{
		this.request = request;
		this.saml = saml;
		this.loginId = loginId;
		this.user = user;
	}

	public abstract JSONObject generateLoginRequest(boolean isRelogin) throws Exception;

	public abstract Map<String, Object> generateLogoutRequest(String ZUID, String sessionId, String serviceurl) throws Exception;

	public abstract boolean validateLogoutRequest() throws Exception;

	public abstract Map<String, Object> generateLogoutResponse(String requestId, String status) throws Exception;

	public enum SAMLBindingImpl
	{
		/**
		 * The artifact variants reuse the redirect and post classes and differ only in the
		 * isArtifact flag. The number is what getSAMLBindingImpl matches against.
		 */
		HTTP_REDIRECT(HttpRedirectBinding.class.getName(), 0, false), HTTP_POST(HttpPostBinding.class.getName(), 1, false), HTTP_ARTIFACT_REDIRECT(HttpRedirectBinding.class.getName(), 2, true),
		HTTP_ARTIFACT_POST(HttpPostBinding.class.getName(), 3, true);

		private String className;

		private int value;

		private boolean isArtifact;

		SAMLBindingImpl(String className, int value, boolean isArtifact)
		{
			this.className = className;
			this.value = value;
			this.isArtifact = isArtifact;
		}

		public int getValue()
		{
			return this.value;
		}

		public boolean isArtifact()
		{
			return this.isArtifact;
		}

		public SAMLBinding getInstance(HttpServletRequest request, Saml saml, User user, String loginId) throws Exception
		{
			// Loads className through RESTUtil.getClass and invokes its constructor taking
			// request, Saml, User and String. A subclass without that exact constructor makes this
			// call throw.
			return (SAMLBinding) RESTUtil.getClass(className).getDeclaredConstructor(new Class<?>[] { HttpServletRequest.class, Saml.class,User.class, String.class }).newInstance(new Object[] { request, saml,user, loginId });
		}

		public static SAMLBindingImpl getSAMLBindingImpl(int value)
		{
			// A linear scan over the four constants. An unknown number such as 7 returns null, so
			// callers must check the result before calling getInstance.
			for (SAMLBindingImpl impl : values())
			{
				if (impl.getValue() == value)
				{
					return impl;
				}
			}
			return null;
		}
	}
}
