/*
 * Base type for sign-in risk checks. Subclasses pass the request, user and sign-in params through
 * the package-private constructor and read them back through the package-private getters. Both
 * check methods throw UnsupportedOperationException naming the concrete class unless a subclass
 * overrides them.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.User;

import javax.servlet.http.HttpServletRequest;

public abstract class SuspiciousSignin {
	
	private HttpServletRequest request;
	private User user;
	private SignInParams params;
	
	SuspiciousSignin(HttpServletRequest request,User user, SignInParams params) {
		this.request = request;
		this.user = user;
		this.params = params;
	}
	
	/**
	 * Leaves request, user and params null.
	 */
	public SuspiciousSignin() {
		
	}

	HttpServletRequest getRequest() {
		return request;
	}

	User getUser() {
		return user;
	}
	
	SignInParams params() {
		return params;
	}
	
	/**
	 * Pairs each outcome with an int code, 0 or 1.
	 */
	public static enum Suspicious {
		NOT_SUSPICIOUS(0), SUSPICIOUS(1);
		 private int suspicioustype;
		 Suspicious(int type){suspicioustype=type;}
		 public int getType(){return suspicioustype;}
	}
	
	public static enum ModeOfSuspicious {
		ipbased, scorebased;
	}
	
	public boolean isSuspiciousSignIn() {
		throw new UnsupportedOperationException("Suspicious Sign in is not supported for "+this.getClass().getName());
	}

	public ModeOfSuspicious getModeOfSuspicious() {
		throw new UnsupportedOperationException("Suspicious Sign in mode is not supported for "+this.getClass().getName());
	}
	
}
