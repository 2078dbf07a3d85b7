/*
 * Holds the scope and action constants and passes post-operation calls on to a backend that is
 * picked once, by type string, when the object is built.
 */
package com.zoho.sas.component.configuration;

import java.util.Objects;

public class ComponentConfiguration
{
	public static final int APPLICATION_SCOPE = 1;
	public static final int CLUSTER_SCOPE     = 2;
	public static final int CATEGORY_SCOPE     = 3;

	public static final String CONFIG_FETCH   = "FETCH";
	public static final String CONFIG_UPDATE  = "UPDATE";
	public static final String CONFIG_REMOVE  = "REMOVE";
    private AbstractComponentConfiguration abstractComponentConfiguration;

    /**
     * Only "REDIS", in any letter case, selects a backend; any other type, or null, leaves the
     * delegate null.
     */
    public ComponentConfiguration(String type)
    {
        if("REDIS".equalsIgnoreCase(type)){
            this.abstractComponentConfiguration  = new RedisConfiguration();
        }
    }

    /**
     * When no backend was selected this does nothing and returns normally, so calls for unknown
     * types have no effect.
     */
    public void postOperation(String configAction, int confScope, String configuration, String category, String cip) throws Exception{
        if(Objects.nonNull(this.abstractComponentConfiguration) ){
            this.abstractComponentConfiguration.postOperation(configAction,confScope,configuration,category,cip);
        }
    }

}
