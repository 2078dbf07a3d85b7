/*
 * Declares the lookups an implementation must supply: services by name or numeric id, role data,
 * an IP check and launcher info keyed by app name.
 */
package com.adventnet.iam;

import java.util.Map;
import java.util.Collection;

public interface ServiceAPIAgentCache
{
	public Collection<Service> getAllServices();

	public Service getService(String name);

	public Service getService(int id);

	/**
	 * Returns the role names for a zaid as one String, not as a collection.
	 */
	public String getRoleNames(String zaid);
	
	public Role getRole(int roleId);
	
	public boolean isTrustedIP(String ip) throws IAMException;

	public Map<String, LauncherInfo> getAllLauncherInfo() throws IAMException;

	public LauncherInfo getLauncherInfo(String appName) throws IAMException;
}
