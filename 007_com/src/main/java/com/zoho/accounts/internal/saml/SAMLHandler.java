/*
 * Abstract base for code that acts on a processed SAML response, holding the request and response,
 * login id, digest, response attributes and the domain's SAML settings. There are no setters, so
 * these values stay as passed to the constructor. Subclasses do their work in handleSAMLResponse
 * by reading them through the getters.
 */
package com.zoho.accounts.internal.saml;

import com.zoho.accounts.AccountsProto;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class SAMLHandler {

	private HttpServletRequest request;
	private HttpServletResponse response;
	private String loginId;
	private String digest;
	private JSONObject samlRespAttrs;
	private AccountsProto.Account.AuthDomain.Saml saml;

	public HttpServletRequest getHttpRequest() {
		return request;
	}

	public HttpServletResponse getHttpResponse() {
		return response;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getDigest() {
		return digest;
	}

	public JSONObject getSamlRespAttrs() {
		return samlRespAttrs;
	}

	public AccountsProto.Account.AuthDomain.Saml getSaml() {
		return saml;
	}

	public SAMLHandler(HttpServletRequest request, HttpServletResponse response, String loginId, String digest,
			JSONObject samlRespAttrs, AccountsProto.Account.AuthDomain.Saml saml) {
		this.request = request;
		this.response = response;
		this.loginId = loginId;
		this.digest = digest;
		this.samlRespAttrs = samlRespAttrs;
		this.saml = saml;
	}

	/**
	 * Takes no arguments and returns nothing, so implementations report results and errors by
	 * writing to the held HTTP response.
	 */
	public abstract void handleSAMLResponse();
}
