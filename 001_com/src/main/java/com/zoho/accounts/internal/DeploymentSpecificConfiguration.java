/*
 * Reads the active deployment name from a file under the configuration path and loads deployment
 * config records from a REST resource into a static map. The map is keyed by config name plus
 * deployment, and it holds records for every DEPLOYMENTS group. getConfiguration and getDeployment
 * load it lazily on first use, and clearConfigMap resets the state so the next call loads it
 * again. valueOf maps a string, including any finer-grained name a group lists, to its DEPLOYMENTS
 * group.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.util.RESTUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeploymentSpecificConfiguration {
    private static Boolean isInited = false;
    public static boolean isInited()
    {
        return isInited;
    }
    /**
     * Finer-grained deployment names; a group in DEPLOYMENTS matches each of these only if it
     * lists it.
     */
    public static enum SASDeployments {
        DEV, CT1, CT2, NICLabs1, SL1, SL2, AU1, AU2, CA1, CA2, CN2, CN3, EU1, EU2, IN1, IN2, IN1Arattai, IN2Arattai, JP1, JP2, IN1NIC, IN2NIC, SA1, SA2, UK1, UK2, US3, US4, US4Pilot1, US4Pilot2, US3Charm, US4Charm, UBI1, UBI2
    }

    /**
     * Groups of SASDeployments, and the unit under which configs are stored and looked up; DEV
     * lists none, so its deps is an empty array and it matches only its own name.
     */
    public static enum DEPLOYMENTS {
        LZ(SASDeployments.CT1, SASDeployments.NICLabs1, SASDeployments.SL1), LZRO(SASDeployments.CT2, SASDeployments.SL2),
        US3(SASDeployments.US3, SASDeployments.US3Charm),
        US4(SASDeployments.US4, SASDeployments.US4Charm),
        EU1(SASDeployments.EU1), EU2(SASDeployments.EU2),
        IN1(SASDeployments.IN1, SASDeployments.IN1Arattai, SASDeployments.IN1NIC, SASDeployments.UBI1),
        IN2(SASDeployments.IN2, SASDeployments.IN2Arattai, SASDeployments.IN2NIC, SASDeployments.UBI2),
        AU1(SASDeployments.AU1), AU2(SASDeployments.AU2),
        CN2(SASDeployments.CN2), CN3(SASDeployments.CN3),
        JP1(SASDeployments.JP1), JP2(SASDeployments.JP2),
        CA1(SASDeployments.CA1), CA2(SASDeployments.CA2),
        UK1(SASDeployments.UK1), UK2(SASDeployments.UK2),
        SA1(SASDeployments.SA1), SA2(SASDeployments.SA2),
        DEV;
        private SASDeployments[] deps;
        private DEPLOYMENTS(SASDeployments ... deps)
        {
            this.deps = deps;
        }
        /**
         * Case-insensitive match on the group's own name or any listed name, e.g. "us4charm"
         * matches US4.
         */
        public boolean isMatching(String value)
        {
            if(name().equalsIgnoreCase(value))
            {
                return true;
            }
            if(deps != null)
            {
                for(SASDeployments dep : deps)
                {
                    if(dep.name().equalsIgnoreCase(value))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static Map<String, AppResourceProto.DeploymentConfig> configMap = null;

    private static final Logger LOGGER = Logger.getLogger(DeploymentSpecificConfiguration.class.getName());
    /**
     * Stays DEV until a load succeeds; clearConfigMap does not reset it.
     */
    private static DEPLOYMENTS deployment = DEPLOYMENTS.DEV;
    public static void initDeploymentConfigurations()
    {
        synchronized(isInited)
        {
            if(!isInited())
            {
                reInitDeploymentConfigurations();
            }
        }
    }
    /**
     * Builds the new map locally and publishes it only after every query succeeds, so a failure
     * leaves the previous configMap and isInited untouched.
     */
    private static synchronized void reInitDeploymentConfigurations() {
        File file = null;
        BufferedReader br = null;
        if(!isInited())
        {
            try {
                Map<String, AppResourceProto.DeploymentConfig> map = new HashMap<>();
                file = new File(getDeploymentFilePath());
                br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // The first line must be an exact, case-sensitive DEPLOYMENTS name; an unknown
                // name or an empty file throws, the exception is logged below, and nothing is
                // marked loaded.
                deployment = DEPLOYMENTS.valueOf(br.readLine());
                for (DEPLOYMENTS dep : DEPLOYMENTS.values()) {
                    AppResource.DeploymentConfigURI uri = AppResource.getDeploymentConfigURI();
                    // Queries DEPLOYMENTCONFIG rows whose DEPLOYMENT_NAME equals this group's
                    // name, one query per group.
                    uri.getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.DEPLOYMENTCONFIG.table(), AppResource.RESOURCE.DEPLOYMENTCONFIG.DEPLOYMENT_NAME.name(), Criteria.Comparator.EQUALS, dep.name(), false));
                    AppResourceProto.DeploymentConfig[] configs = uri.GETS();
                    if (configs != null && configs.length > 0) {
                        for (AppResourceProto.DeploymentConfig c : configs) {
                            // Key is configName_GROUP, e.g. "timeout_IN1"; if two rows share a
                            // config name within one group, the later row wins.
                            map.put(c.getConfigName() + "_" + dep, c);
                        }
                    }
                }
                // Hands the loaded deployment name to the REST layer's default properties.
                RESTProperties.getDefaultInstance().setDeployment(deployment.name());
                LOGGER.log(Level.INFO, "{0} Deployment[ {2} ]Specific Configurations Loadded !!! {1}", new Object[] { map.size(), map, deployment });
                // Assigns the map before setting the flag, so a caller that sees isInited true
                // also finds configMap set.
                configMap = map;
                isInited = true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING , "Error in init deployment configurations", e);
            } finally {
                RESTUtil.safeClose(br);
            }
        }
    }
    private static String getDeploymentFilePath()
    {
        return new StringBuilder().append(Main.getConfPath())
                .append("/").append("Accounts").append("/deployment").toString();
    }
    /**
     * Returns the value for the current deployment, or defaultValue when it is absent or has a
     * null value. If loading failed, configMap is still null, the lookup throws and is caught, and
     * defaultValue is returned.
     */
    public static String getConfiguration(String confName, String defaultValue)
    {
        String confValue = null;
        if(!isInited() || configMap == null)
        {
            initDeploymentConfigurations();
        }
        try
        {
            AppResourceProto.DeploymentConfig conf = configMap.get(confName+"_"+deployment);
            if(conf != null)
            {
                confValue = conf.getConfigValue();
            }
        } catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "error in get deployment specific config", e);
        }
        if(confValue == null)
        {
            confValue = defaultValue;
        }
        return confValue;
    }
    public static void clearConfigMap()
    {
        // Only drops the cached state; the deployment file and records are read again on the next
        // getConfiguration or getDeployment call.
        isInited = false;
        configMap = null;
        LOGGER.log(Level.INFO, "Cleared Deployment Specific Config "+new Date());
    }
    public static String getDeployment() {
        if(!isInited())
        {
            initDeploymentConfigurations();
        }
        return deployment.name();
    }
    /**
     * Returns the first group in declaration order that matches, or null when IAMUtil.isValid
     * rejects the value or no group matches.
     */
    public static DEPLOYMENTS valueOf(String value)
    {
        if(IAMUtil.isValid(value))
        {
            for(DEPLOYMENTS dep : DEPLOYMENTS.values())
            {
                if(dep.isMatching(value))
                {
                    return dep;
                }
            }
        }
        return null;
    }
}
