package com.zoho.accounts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;

import com.opensymphony.xwork2.ActionSupport;

/**
 * The base of the Struts 2 actions: the servlet interceptor hands in the current request and
 * response, and the values an action sets for its page travel as request attributes.
 */
public class ZohoActionSupport extends ActionSupport implements ServletRequestAware, ServletResponseAware {

	private static final long serialVersionUID = 1L;

	protected HttpServletRequest request = null;

	protected HttpServletResponse response = null;

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public void setServletResponse(HttpServletResponse response) {
		this.response = response;
	}

	/** Makes a value available to the page that renders this action's result. */
	public void setValue(String key, Object value) {
		request.setAttribute(key, value);
	}
}
