/*
 * Declares the single hook that a component backend implements after a configuration change.
 */
package com.zoho.sas.component.configuration;

public abstract class AbstractComponentConfiguration
{
    public abstract void postOperation(String configAction, int confScope, String configuration, String category, String cip) throws Exception;


}
