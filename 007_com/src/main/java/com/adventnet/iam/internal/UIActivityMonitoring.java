/*
 * Audits UI actions described by an AccountsActionRule, pairing the rule's feature type, mode and
 * action values with the response code and status captured by the response wrapper.
 * isMonitoringEnabled is a separate configuration switch, off by default, which monitorUserAction
 * itself does not consult. An action is audited only when its type, mode and action hierarchy is
 * consistent. Any failure during auditing reaches the caller as an IAMSecurityException.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.internal.filter.AccountsActionRule;
import com.adventnet.iam.internal.filter.IAMResponseWrapper;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.audit.AuditProxy;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UIActivityMonitoring {
	private static final Logger LOGGER = Logger.getLogger(UIActivityMonitoring.class.getName());

	public static boolean isMonitoringEnabled() {
		return (boolean) AccountsConfiguration.getConfigurationTyped("enable.ui.activity.monitoring", false);
	}

	/**
	 * A null rule or an inconsistent hierarchy is logged at INFO with the request URI and skipped.
	 * A wrapper with no monitored response is skipped without logging.
	 */
	public static void monitorUserAction(HttpServletRequest request, IAMResponseWrapper iamResponseWrapper,
			AccountsActionRule accountsActionRule) {
		try {
			if (accountsActionRule != null && monitoringPreValidation(accountsActionRule)) {
				IAMResponseWrapper.MonitoredResponse monitoredResponse = iamResponseWrapper.getMonitoredResponse();
				if (monitoredResponse != null) {
					AuditProxy.getAuditAPI().doAccountsUIActivityAudit(accountsActionRule.getFeatureType().getValue(),
							accountsActionRule.getFeatureMode().getValue(),
							accountsActionRule.getFeatureAction().getValue(), monitoredResponse.getResponseCode(),
							monitoredResponse.getResponseStatus());
				}
			} else {
				LOGGER.log(Level.INFO,
						"UI Action Monitoring Failed!!! configuration Mismatch {0}",
						new String[] { request.getRequestURI() });
			}
		} catch (Exception e) {
			// Any exception is rethrown as an IAMSecurityException with error code Z101, the URI,
			// the remote address and the Referer. This includes one from the audit call, a null
			// wrapper or a null rule part in the check. The original exception is not attached.
			throw new IAMSecurityException(IAMException.IAMErrorCode.Z101.getErrorCode(), request.getRequestURI(),
					request.getRemoteAddr(), request.getHeader("Referer"));
		}
	}

	/**
	 * Returns true only when the action's parent set contains the mode and the mode's parent set
	 * contains the type. For example, an action placed under the wrong mode fails the check.
	 */
	private static boolean monitoringPreValidation(AccountsActionRule accountsActionRule) {
		if (accountsActionRule.getFeatureAction().getParent().contains(accountsActionRule.getFeatureMode())
				&& accountsActionRule.getFeatureMode().getParent().contains(accountsActionRule.getFeatureType())) {
			return true;
		}
		return false;
	}
}
