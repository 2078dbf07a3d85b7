/*
 * Lazily loads the configuration rows for the current deployment name into a map and serves
 * lookups with a fallback default. The first call to getConfiguration or getDeployment triggers
 * the load. The load records the deployment name, queries rows whose DEPLOYMENT_NAME equals it,
 * and sets the flag only on success. clearConfigMap resets both, so the next access reloads. A
 * separate pair of methods checks a name against a comma-separated allow-list from static
 * configuration.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResource.DeploymentConfigURI;
import com.zoho.accounts.AppResource.RESOURCE;
import com.zoho.accounts.AppResourceProto.DeploymentConfig;
import com.zoho.conf.Configuration;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeploymentSpecificConfiguration {

	private static Boolean isInited = false;
	private static Map<String,DeploymentConfig> configMap = null;
	private static final Logger LOGGER = Logger.getLogger(DeploymentSpecificConfiguration.class.getName());
	/**
	 * Defaults to "DEV" until a load replaces it with the name from IAMProxy; it forms part of
	 * every map key.
	 */
	private static String deployment = "DEV";
	
	public static boolean isInited() {
		return isInited;
	}
	
	public static void initDeploymentConfigurations()
    {
		synchronized (isInited)
		{
			if(!isInited())
			{
				reInitDeploymentConfigurations();
			}
		}
    }
	
	private static synchronized void reInitDeploymentConfigurations()
    {
		// Checked again inside the synchronized method, so a caller that waited while another
		// finished loading does not load a second time.
		if(!isInited())
		{
			try
			{
				Map<String,DeploymentConfig> map = new HashMap<>();
				deployment = IAMProxy.getDeploymentName();
				DeploymentConfigURI uri = AppResource.getDeploymentConfigURI();
				uri.getQueryString().setCriteria(new Criteria(RESOURCE.DEPLOYMENTCONFIG.table(), RESOURCE.DEPLOYMENTCONFIG.DEPLOYMENT_NAME.name(), Criteria.Comparator.EQUALS, deployment,false));
				DeploymentConfig[] configs = uri.GETS();
				if(configs != null && configs.length > 0)
				{
					for (DeploymentConfig c : configs) 
					{
						// Each key is the config name, an underscore and the deployment, so a row
						// named mail.host under DEV is stored as "mail.host_DEV".
						map.put(c.getConfigName()+"_"+deployment,c);
					}
				}
				RESTProperties.getDefaultInstance().setDeployment(deployment);
				LOGGER.log(Level.INFO,"{0} Deployment[ {2} ]Specific Configurations Loadded !!! {1}",new Object[] {map.size(),map,deployment});
				// The map is published only after it is fully built; on an exception the flag
				// stays false, so the next access retries the load.
				configMap = map;
				isInited = true;
			} catch (Exception e)
			{
				LOGGER.log(Level.WARNING,"Error in init deployment configurations",e);
			}
		}
    }
	
	public static String getConfiguration(String confName,String defaultValue)
	{
		String confValue = null;
		if (!isInited() || configMap == null)
		{
			initDeploymentConfigurations();
		}
		try
		{
			// If loading failed, configMap is still null, so this lookup throws; the exception is
			// logged and the default is returned.
			DeploymentConfig conf = configMap.get(confName+"_"+deployment);
			if(conf != null)
			{
				confValue = conf.getConfigValue();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"error in get deployment specific config",e);
		}
		// A missing row and a failed lookup both end with defaultValue.
		if(confValue == null)
		{
			confValue = defaultValue;
		}
		return confValue;
	}

	public static void clearConfigMap() {
		isInited = false;
		configMap = null;
		LOGGER.log(Level.INFO, "Cleared Deployment Specific Config "+new Date());
	}
	
	public static String getDeployment(){
		if(!isInited())
		{
			initDeploymentConfigurations();
		}
		return deployment;
	}
	
	public static String[] getAllowedDeployments()
	{
		String deployConfig = Configuration.getString("allowed.deps",null);
		
		if(deployConfig == null)
		{
			return null;
		}
		
		// Entries are not trimmed, so " CN" in the list will not match "CN".
		String[] deploymentArray = deployConfig.split(",");
		// A value made only of commas, such as ",,", splits to an empty array, is logged as
		// invalid and gives null.
		if(deploymentArray.length > 0)
		{
			return deploymentArray;
		}
		
		LOGGER.log(Level.INFO,"Invalid value set for deployment possibles : {0}", new Object[] {deployConfig});
		return null;
		
	}
	
	public static boolean isValidDeployment(String datacenter)
	{
		String[] deployments = getAllowedDeployments();
		if(deployments == null)
		{
			return false;
		}
		for (String deployment : deployments)
		{
			// The comparison ignores case, so "dev" matches an entry "DEV".
			if(deployment.equalsIgnoreCase(datacenter))
			{
				return true;
			}
		}
		return false;
	}
}
