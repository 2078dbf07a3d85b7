/*
 * Signs the caller out through SignOutUtil.remoteLogout, passing false, and then performs the
 * logout redirect only when that call returns a status code; POST requests are handled the same as
 * GET.
 */
package com.zoho.accounts.servlet;

import com.adventnet.iam.IAMStatusCode;
import com.zoho.accounts.internal.signout.SignOutUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SignoutServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res) {
		IAMStatusCode.StatusCode code = SignOutUtil.remoteLogout(req, res, false);
		if(code != null) {
			SignOutUtil.handleLogoutRedirection(code, req, res);
		}
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) {
		doGet(req,res);
	}
	
}
