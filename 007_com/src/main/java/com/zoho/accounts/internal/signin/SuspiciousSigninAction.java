/*
 * Holds the outcome of a suspicious-sign-in check: the chosen SigninUtil.Action, the
 * trusted-location levels and the location details. Only the action drives the derived answers.
 * VERIFY and ALERT count as suspicious, and each maps to its own audit cause and to the SUSPICIOUS
 * type.
 */
package com.zoho.accounts.internal.signin;

import com.zoho.accounts.AccountsAuditConstants;

import org.json.JSONObject;

public class SuspiciousSigninAction{
		private boolean isTrustedViaMobileAppLocation = false;
		private SigninUtil.TrustedLocation trustedLocationLevel = null;
		private SigninUtil.TrustedLocation trustedMailFetchLocationLevel = null;
		private SigninUtil.Action action = null;
		private JSONObject locationDetails = null;
		public boolean isTrustedViaMobileAppLocation() {
			return isTrustedViaMobileAppLocation;
		}
		public void setTrustedViaMobileAppLocation(boolean isTrustedViaMobileAppLocation) {
			this.isTrustedViaMobileAppLocation = isTrustedViaMobileAppLocation;
		}
		public SigninUtil.TrustedLocation getTrustedLocationLevel() {
			return trustedLocationLevel;
		}
		public void setTrustedLocationLevel(SigninUtil.TrustedLocation trustedLocationLevel) {
			this.trustedLocationLevel = trustedLocationLevel;
		}
		/**
		 * @return the trustedMailFetchLocationLevel
		 */
		public SigninUtil.TrustedLocation getTrustedMailFetchLocationLevel() {
			return trustedMailFetchLocationLevel;
		}
		/**
		 * @param trustedMailFetchLocationLevel the trustedMailFetchLocationLevel to set
		 */
		public void setTrustedMailFetchLocationLevel(SigninUtil.TrustedLocation trustedMailFetchLocationLevel) {
			this.trustedMailFetchLocationLevel = trustedMailFetchLocationLevel;
		}
		public SigninUtil.Action getAction() {
			return action;
		}
		/**
		 * Returns this, so the action can be set and the object returned in one expression.
		 */
		public SuspiciousSigninAction setAction(SigninUtil.Action actionToBeReturned) {
			this.action = actionToBeReturned;
			return this;
		}
		public boolean isSuspicious() {
			return this.action == SigninUtil.Action.VERIFY || this.action == SigninUtil.Action.ALERT;
		}
		/**
		 * VERIFY gives the LOCATION cause, ALERT gives the USERAGENT cause, and any other action
		 * or null gives -1. This matches the -1 unset value that SignInParams uses for the
		 * suspicious cause.
		 */
		public int getSuspiciousCause() {
			return this.action == SigninUtil.Action.VERIFY ? AccountsAuditConstants.SuspiciousCause.LOCATION.getValue() : (this.action == SigninUtil.Action.ALERT ? AccountsAuditConstants.SuspiciousCause.USERAGENT.getValue() : -1);
		}
		public int getSuspiciousType() {
			// Follows isSuspicious, so a null action gives NOT_SUSPICIOUS's type.
			return isSuspicious() ? SuspiciousSignin.Suspicious.SUSPICIOUS.getType() : SuspiciousSignin.Suspicious.NOT_SUSPICIOUS.getType();
		}
		public JSONObject getLocationDetails() {
			return locationDetails;
		}
		public void setLocationDetails(JSONObject locationDetails) {
			this.locationDetails = locationDetails;
		}
	}
