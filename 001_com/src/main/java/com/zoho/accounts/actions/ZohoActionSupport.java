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

	/**
	 * Runs an action that answers by the request's method: handleGetRequest for a GET, else
	 * handlePostRequest. Such an action writes its own response, so no result follows.
	 */
	@Override
	public String execute() throws Exception {
		if ("GET".equalsIgnoreCase(request.getMethod())) { //No I18N
			handleGetRequest();
		} else {
			handlePostRequest();
		}
		return NONE;
	}

	public void handleGetRequest() throws Exception {
	}

	public void handlePostRequest() throws Exception {
	}

	/** Makes a value available to the page that renders this action's result. */
	public void setValue(String key, Object value) {
		request.setAttribute(key, value);
	}
}
