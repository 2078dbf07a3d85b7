package com.zoho.resource.cluster;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lua scripts of the Redis clusters, read from the classpath: lua/&lt;cluster&gt;/&lt;name&gt;.lua, else
 * lua/&lt;name&gt;.lua for a script that every cluster shares.
 */
public class LuaUtil {

	private static final Logger LOGGER = Logger.getLogger(LuaUtil.class.getName());
	private static final ConcurrentHashMap<String, String> SCRIPTS = new ConcurrentHashMap<String, String>();

	/**
	 * Returns null when no such script is found.
	 */
	public static String getLuaScript(String clusterName, String name) {
		String key = clusterName + "/" + name; //No I18N
		String script = SCRIPTS.get(key);
		if (script == null) {
			script = read("lua/" + key + ".lua"); //No I18N
			if (script == null) {
				script = read("lua/" + name + ".lua"); //No I18N
			}
			if (script != null) {
				SCRIPTS.put(key, script);
			}
		}
		return script;
	}

	private static String read(String path) {
		try (InputStream in = LuaUtil.class.getClassLoader().getResourceAsStream(path)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to read lua script " + path, e); //No I18N
			return null;
		}
	}
}
