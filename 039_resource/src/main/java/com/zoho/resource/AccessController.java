package com.zoho.resource;

/**
 * Decides whether a request on a URI is allowed. The one installed with setAccessController is
 * asked before every request a URI makes: when isACCheckNeeded says so, doACCheck runs and throws
 * when the request is not allowed.
 */
public abstract class AccessController {

	private static volatile AccessController accessController;

	/**
	 * Installs the controller; null removes it, and requests are then not checked.
	 */
	public static void setAccessController(AccessController controller) {
		accessController = controller;
	}

	public static AccessController getAccessController() {
		return accessController;
	}

	public abstract boolean isACCheckNeeded(URI uri, Transferer.Method httpMethod) throws Exception;

	public abstract void doACCheck(URI uri, Transferer.Method httpMethod) throws ResourceException;

	/**
	 * Checks one operation on one resource type of a URI's request (acd); throws when it is not
	 * allowed. A controller that checks nothing more than doACCheck allows it.
	 */
	public void check(AccessControllerData acd, URI uri) throws ResourceException {
	}

	/**
	 * Runs the installed controller's check on a request; a failure of isACCheckNeeded denies it.
	 */
	static void checkAccess(URI uri, Transferer.Method httpMethod) throws ResourceException {
		AccessController controller = accessController;
		if (controller == null) {
			return;
		}
		boolean needed;
		try {
			needed = controller.isACCheckNeeded(uri, httpMethod);
		} catch (ResourceException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceException(ResourceException.ResourceErrorCode.A103, e);
		}
		if (needed) {
			controller.doACCheck(uri, httpMethod);
		}
	}
}
