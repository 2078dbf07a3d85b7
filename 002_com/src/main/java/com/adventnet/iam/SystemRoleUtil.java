package com.adventnet.iam;

/**
 * The role helper of one service; the accounts server's own ("AaaServer") is kept here, those of
 * other services by the subclasses that cache them.
 */
public class SystemRoleUtil {

	private static final String ACCOUNTS_SERVICE = "AaaServer"; //No I18N

	private static volatile SystemRoleUtil instance;

	private final String serviceName;

	protected SystemRoleUtil(String serviceName) {
		this.serviceName = serviceName;
	}

	public static SystemRoleUtil getInstance() {
		SystemRoleUtil current = instance;
		if (current == null) {
			synchronized (SystemRoleUtil.class) {
				if (instance == null) {
					instance = new SystemRoleUtil(ACCOUNTS_SERVICE);
				}
				current = instance;
			}
		}
		return current;
	}

	public String getServiceName() {
		return serviceName;
	}

	public static void clear() {
		instance = null;
	}
}
