/*
 * Dispatches notification actions by name. A static map, filled once when the class loads, ties
 * each of eight action strings to an alert method, and executeAction runs the matched method on
 * this centre. Every alert method here throws UnsupportedOperationException, so a subclass
 * overrides only the alerts its channel sends, and an unsupported alert fails when dispatched.
 */
package com.zoho.accounts.internal.notification;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public abstract class NotificationCentre {

	/**
	 * Written only in the static block below and only read afterwards.
	 */
	private static Map<String, Consumer<NotificationCentre>> methodMap = new HashMap<String, Consumer<NotificationCentre>>();

	static {
		// Maps each action type to its alert method
		methodMap.put("SIGNIN", NotificationCentre::notifySignin);
		methodMap.put("CHANGE_PASSWORD", NotificationCentre::notifyPasswordChange);
		methodMap.put("PASSWORD_EXPIRY", NotificationCentre::notifyPasswordExpiry);
		methodMap.put("MFA_UPDATE", NotificationCentre::notifyMFAUpdate);
		methodMap.put("MFA_DISABLE", NotificationCentre::notifyMFADisable);
		methodMap.put("NEW_DEVICE_ADDITION", NotificationCentre::notifyNewDeviceAddition);
		methodMap.put("ORG_ROLE_CHANGE", NotificationCentre::notifyOrgRoleChange);
		methodMap.put("USER_EXPIRY", NotificationCentre::notifyUserExpiry);
	}

	/**
	 * The name must match a key exactly, such as CHANGE_PASSWORD. An unknown or null name throws
	 * IllegalArgumentException; a known but unsupported one throws from its default method.
	 */
	void executeAction(String actionType) {
		Consumer<NotificationCentre> action = methodMap.get(actionType);
		if (action != null) {
			action.accept(this);
		} else {
			throw new IllegalArgumentException("Invalid Action: " + actionType);
		}
	}

	// Default alert methods, which throw an unsupported exception unless overridden
	public void notifySignin() {
		throw new UnsupportedOperationException("Signin Alert was not supported for the ");
	}
	
	public void notifyNewDeviceAddition() {
		throw new UnsupportedOperationException("New Device Alert was not supported for the ");
	}
	
	public void notifyOrgRoleChange() {
		throw new UnsupportedOperationException("Org Role Change Alert was not supported for the ");
	}

	public void notifyPasswordChange() {
		throw new UnsupportedOperationException("Password Change Alert was not supported for the ");
	}

	public void notifyPasswordExpiry() {
		throw new UnsupportedOperationException("Password Expiry Alert was not supported for the ");
	}

	public void notifyMFAUpdate() {
		throw new UnsupportedOperationException("MFA Update Alert was not supported for the ");
	}

	public void notifyMFADisable() {
		throw new UnsupportedOperationException("MFA Disable Alert was not supported for the ");
	}
	
	public void notifyUserExpiry() {
		throw new UnsupportedOperationException("User Expiry Alert was not supported for the ");
	}

}
