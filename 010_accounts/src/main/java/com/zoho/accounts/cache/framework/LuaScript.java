package com.zoho.accounts.cache.framework;

/**
 * A Lua script run on the cache, with the SHA that SCRIPT LOAD gave for it once known.
 */
public class LuaScript {

	private final String scriptName;
	private final String script;
	private volatile String sha;

	public LuaScript(String scriptName, String script) {
		this.scriptName = scriptName;
		this.script = script;
	}

	public String getScriptName() {
		return scriptName;
	}

	public String getScript() {
		return script;
	}

	public String getSHA() {
		return sha;
	}

	public void setSHA(String sha) {
		this.sha = sha;
	}
}
