/*
 * Builds a request-path-to-servlet routing table from YAML configuration and answers lookups
 * against it. `loadServlet` reads a root file and then any files it lists under `configFiles`. It
 * can first load security regex files, then create one servlet per mapping and register its paths
 * in one of two static maps, exact paths or compiled regexes. `getServlet` reads those same maps
 * on each request, so loading must finish before lookups can find anything.
 */
package com.zoho.accounts.iservlet;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.yaml.snakeyaml.Yaml;

public class IAMServletLoader {
	
	/**
	 * Exact request URIs, built as context path plus optional URL prefix plus configured path; a
	 * later registration of the same URI replaces the earlier servlet.
	 */
	private static final Map<String,Servlet> SERVLET_MAP = new LinkedHashMap<>();
	/**
	 * `Pattern` does not override `equals`, so two entries with the same regex text stay as
	 * separate keys; insertion order decides which is tried first.
	 */
	private static final Map<Pattern,Servlet> PATTERN_SERVLET_MAP = new LinkedHashMap<>();
	private static final Logger LOGGER = Logger.getLogger(IAMServletLoader.class.getName());
	
	
	/**
	 * Requires an HTTP request, since the cast fails otherwise; the URI includes the context path
	 * and excludes the query string, and null is returned when neither map matches.
	 */
	public static Servlet getServlet(ServletRequest request) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String path = httpRequest.getRequestURI();
		LOGGER.log(Level.FINE, "Identified Path : {0}", new Object[]{path});
		if(SERVLET_MAP.containsKey(path)) {
			LOGGER.log(Level.FINE, "Returning from Path : {0}", new Object[]{path});
			return SERVLET_MAP.get(path);
		}
		Set<Entry<Pattern, Servlet>> entryset = PATTERN_SERVLET_MAP.entrySet();
		// `matches()` must cover the whole URI, and the first pattern in load order that does
		// wins.
		for(Entry<Pattern, Servlet> entry:entryset) {
			Pattern pattern = entry.getKey();
			if(pattern.matcher(path).matches()) {
				LOGGER.log(Level.FINE, "Returning from Regex : {0}", new Object[]{path});
				return entry.getValue();
			}
		}
		LOGGER.log(Level.FINE, "Not Found in mapping : {0}", new Object[]{path});
		return null;
	}


	/**
	 * `path` is used as a directory prefix by plain concatenation, so it must end with a
	 * separator. The root file may lack `servlet-mappings`, but each listed child file must have
	 * them; a missing file becomes a `RuntimeException` carrying only the message.
	 */
	public static void loadServlet(String contextName,String path, String confFiles) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path+confFiles.trim());
			Map map = (Map) new Yaml().load(fis);
			loadFromFile(contextName, map, path, true);
			if(map.containsKey("configFiles")){
				List<String> files = (List<String>) map.get("configFiles");
				if(map.containsKey("configPath")){
					String spath = (String) map.get("configPath");
					// Appended as is; e.g. "/app/WEB-INF/" plus "conf/" gives
					// "/app/WEB-INF/conf/", which also becomes the base for child files' security
					// regex paths.
					path+= spath;
				}
				else{
					File f = new File(path+confFiles.trim());
					try {
						// For a root file "/app/WEB-INF/iam.yml" this gives "/app/WEB-INF/"; the
						// absolute path is the fallback if canonicalisation fails.
						path=f.getParentFile().getCanonicalPath()+"/";
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,null,e);
						path=f.getParentFile().getAbsolutePath()+"/";
					}
				}
				for (String file : files) {
					FileInputStream confFis = null;
					try {
						String filePath = path + file.trim();
						LOGGER.log(Level.INFO, "Loading file from Path : {0}", new Object[]{filePath});
						confFis = new FileInputStream(filePath);
						map=(Map) new Yaml().load(confFis);
						loadFromFile(contextName, map, path,false);
					} finally {
						if(confFis != null){
							try {
								confFis.close();
							} catch (IOException ex) {
								LOGGER.log(Level.FINE, null, ex);
							}
						}
					}
				}
			}
		} catch (FileNotFoundException ex) {
			LOGGER.log(Level.SEVERE,null,ex);
			throw new RuntimeException(ex.getMessage());
		} finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException ex) {
					LOGGER.log(Level.FINE, null, ex);
				}
			}
		}
	}

	/**
	 * Security regex files are initialised before any mapping is registered, so `${name}`
	 * placeholders in regex paths can be resolved.
	 */
	private static void loadFromFile(String context, Map config,String webInfpath, boolean isRootFile) {
		Map<String,Map> mappings = (Map)config.get("servlet-mappings");
		if(mappings==null && !isRootFile){
			throw new RuntimeException("servlet-mappings");
		}
		Map urlprefix=(Map)config.get("url_prefix");
		List<String> secXmlFiles = (List)config.get("security-regexes");
		if(secXmlFiles !=null && !secXmlFiles.isEmpty()){
		String[] secXmlarr = new String[secXmlFiles.size()];
		int i=0;
		for(String s:secXmlFiles){
			// Each file name is resolved against the directory of the file being loaded.
			secXmlarr[i]=webInfpath+s;
			i++;
		}
		try {
			SecurityUtil.initSecurityConfiguration(secXmlarr,"IAM_SER_FILTER");
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			throw new RuntimeException("Exception while initing security files");
		}
		}
		// the root file may carry no mappings of its own
		if(mappings == null){
			return;
		}
		Set<Entry<String,Map>> mappingEntries = mappings.entrySet();
		for(Entry<String,Map> entry : mappingEntries){
			String servletname = entry.getKey();
			Map servletmappings = entry.getValue();
			List<Map> paths = (List) servletmappings.get("servlet-paths");
			String className = (String) servletmappings.get("servlet-class");
			if(paths == null || className == null){
				// In the root file an incomplete entry ends loading of the remaining root mappings
				// without error.
				if(isRootFile){
					return;
				}
				throw new RuntimeException("Invalid Class Name/Path for "+servletname);
			}
			try {
				// One instance per mapping serves all its paths, prefixed and unprefixed.
				Servlet servt = (Servlet) Class.forName(className).newInstance();
				addPathInfo(servt, paths, context, null);
				if(urlprefix != null){
					// With a prefix every path is registered a second time, so it answers both
					// with and without the prefix.
					addPathInfo(servt, paths, context, urlprefix);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,null,e);
				throw new RuntimeException(e);
			}
		}
	}


	/**
	 * The `is_regex` flags must be present booleans, since unboxing a missing value throws.
	 */
	private static void addPathInfo(Servlet servt, List<Map> paths, String context, Map urlPrefix) {
		boolean loadPrefix=false;
		boolean isprefixRegex=false;
		String prefixpath="";
		if(urlPrefix != null){
			isprefixRegex = (boolean) urlPrefix.get("is_regex");
			prefixpath = (String) urlPrefix.get("path");
			loadPrefix = true;
		}
		for (Map path : paths) {
			Map pathinfo = (Map) path.get("servlet-path");
			boolean isregex = (boolean) pathinfo.get("is_regex");
			String actpath = context + pathinfo.get("path");
			if(loadPrefix){
				// A regex prefix forces regex handling; a plain prefix keeps the path's own flag.
				isregex=isprefixRegex?isprefixRegex:isregex;
				// E.g. context "/ctx", prefix "/api", path "/user" gives "/ctx/api/user".
				actpath = context + prefixpath + pathinfo.get("path");
			}
			if(!isregex){
				LOGGER.log(Level.FINE, "URL Added without regex URL : {0}, Servlet : {1}", new Object[]{actpath,servt.getClass()});
				SERVLET_MAP.put(actpath, servt);
			}
			else{
				actpath=substituteRegexesInUrl(context, actpath);
				Pattern pat = Pattern.compile(actpath);
				LOGGER.log(Level.FINE, "URL Added  with regex PATTERN : {0}, Servlet : {1}", new Object[]{pat,servt.getClass()});
				PATTERN_SERVLET_MAP.put(pat, servt);
			}
		}
	}
	
	/**
	 * Trace for "/ctx/user/${id}" where `id` maps to "[0-9]+": `startLoc` is 10, the relative `}`
	 * index is 4, so `endLoc` is 14, the name is "id", and the result is "/ctx/user/[0-9]+".
	 */
	private static String substituteRegexesInUrl(String context, String url) {
		int startLoc = 0;
		int endLoc = 0;
		// replace each ${name} with the named regex from the security configuration
		while ((startLoc = url.indexOf("${", startLoc)) != -1) {
			endLoc = url.substring(startLoc).indexOf('}');
			if(endLoc == -1) {
				throw new RuntimeException("Path regex is not valid");
			}
			endLoc += startLoc;
			String regex = url.substring(startLoc+2, endLoc);
			Pattern regexPattern = SecurityFilterProperties.getInstance("IAM_SER_FILTER").getRegexPattern(regex);
			// An unknown name or one failing `SecurityUtil.isValid` stops loading.
			if(!SecurityUtil.isValid(regexPattern)) {
				throw new RuntimeException("Path regex is not valid");
			}
			String regexPatternStr = regexPattern.pattern();
			url = url.substring(0, startLoc) + regexPatternStr + url.substring(endLoc+1);
			// Scanning resumes after the inserted pattern, so its own text is not expanded again.
			startLoc = startLoc + regexPatternStr.length();
		}
		// Each backslash-dollar, backslash-brace pair becomes the bare character, applied after
		// all placeholder substitution.
		url = url.replaceAll("\\\\\\$", "\\$");
		url = url.replaceAll("\\\\\\{", "\\{");
		url = url.replaceAll("\\\\\\}", "\\}");
		return url;
	}
	
	/**
	 * Returns the live static map, so callers see later loads and any changes they make affect
	 * routing.
	 */
	public static Map<String,Servlet> getServletURLs(){
		return SERVLET_MAP;
	}
	
	public static Map<Pattern,Servlet> getServletPatterns(){
		return PATTERN_SERVLET_MAP;
	}

}
