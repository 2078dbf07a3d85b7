package com.zoho.iam.rest;

import com.zoho.iam.rest.authorization.AccessControlData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/**
 * The REST configuration that resources.yml gives. Its top keys: handler, the ICRESTHandler class,
 * and apis, a list of URI groups. Each group has a path (the prefix of its URIs, e.g.
 * /webclient/v1), a uri_handler (the ICRESTUriHandler that authorizes its calls) and resources. A
 * resource is keyed by its name and may give an identifier (the name of its id field), a handler
 * (its ICRESTResourceHandler), access (roles by method) and resources of its own.
 */
public class ICRESTConfiguration {

	private static final Logger LOGGER = Logger.getLogger(ICRESTConfiguration.class.getName());

	private static volatile ICRESTHandler restHandler;
	private static volatile List<API> apis = Collections.emptyList();

	/** One URI group of resources.yml. */
	static class API {
		final String path;
		final String uriHandlerClassName;
		final Map<String, ResourceMetaData> resources;

		API(String path, String uriHandlerClassName, Map<String, ResourceMetaData> resources) {
			this.path = path;
			this.uriHandlerClassName = uriHandlerClassName;
			this.resources = resources;
		}
	}

	public static void initRESTConfig(String configFile) {
		try(InputStream in = new FileInputStream(configFile)) {
			initRESTConfig(in);
			LOGGER.log(Level.INFO, "REST configuration loaded from {0}", configFile); //No I18N
		}
		catch(IOException e) {
			LOGGER.log(Level.SEVERE, "Unable to read the REST configuration " + configFile, e); //No I18N
		}
	}

	@SuppressWarnings("unchecked")
	static void initRESTConfig(InputStream in) {
		Map<String, Object> config = (Map<String, Object>) new Yaml().load(in);
		String handlerClassName = (String) config.get("handler"); //No I18N
		ICRESTHandler handler = null;
		if(handlerClassName != null) {
			try {
				handler = (ICRESTHandler) Class.forName(handlerClassName).getDeclaredConstructor().newInstance();
			}
			catch(ReflectiveOperationException | LinkageError e) {
				LOGGER.log(Level.SEVERE, "Unable to create the REST handler " + handlerClassName, e); //No I18N
			}
		}
		List<API> loaded = new ArrayList<API>();
		List<Map<String, Object>> apiList = (List<Map<String, Object>>) config.get("apis"); //No I18N
		if(apiList != null) {
			for(Map<String, Object> api : apiList) {
				String path = (String) api.get("path"); //No I18N
				while(path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				Map<String, ResourceMetaData> resources = new LinkedHashMap<String, ResourceMetaData>();
				addResources(null, (Map<String, Object>) api.get("resources"), resources); //No I18N
				loaded.add(new API(path, (String) api.get("uri_handler"), resources)); //No I18N
			}
		}
		// A later file (the on-premise sign-in's) adds its groups ahead of those loaded before.
		loaded.addAll(apis);
		// The longest path is matched first, so /api/v1/internal wins over /api/v1.
		loaded.sort((a, b) -> b.path.length() - a.path.length());
		restHandler = handler != null ? handler : restHandler;
		apis = loaded;
	}

	@SuppressWarnings("unchecked")
	private static void addResources(ResourceMetaData parent, Map<String, Object> config, Map<String, ResourceMetaData> into) {
		if(config == null) {
			return;
		}
		for(Map.Entry<String, Object> entry : config.entrySet()) {
			Map<String, Object> resource = entry.getValue() instanceof Map ? (Map<String, Object>) entry.getValue() : Collections.<String, Object>emptyMap();
			ResourceMetaData rmd = new ResourceMetaData(entry.getKey(), (String) resource.get("identifier"), parent, (String) resource.get("handler")); //No I18N
			Map<String, Object> access = (Map<String, Object>) resource.get("access"); //No I18N
			if(access != null) {
				for(Map.Entry<String, Object> acl : access.entrySet()) {
					rmd.setAccessControlData(ICRESTConstants.Method.valueOf(acl.getKey().toUpperCase()), new AccessControlData(String.valueOf(acl.getValue())));
				}
			}
			into.put(entry.getKey(), rmd);
			addResources(rmd, (Map<String, Object>) resource.get("resources"), rmd.getChildren()); //No I18N
		}
	}

	public static ICRESTHandler getICRESTHandler() {
		return restHandler;
	}

	static List<API> getAPIs() {
		return apis;
	}
}
