/*
 * Builds, from YAML files under WEB-INF, a static table that maps request URIs to servlet
 * instances, and picks the servlet for a request. loadServlet reads the root file and any child
 * files it lists. It gathers their security-regexes entries and hands them to the security
 * configuration before any mapping is parsed, because regex paths can refer to named regexes from
 * it. loadFromFile then creates and initializes each servlet, and addPathInfo registers its paths:
 * exact ones in SERVLET_MAP and regex ones in PATTERN_SERVLET_MAP. getServlet reads both shared
 * maps on each request.
 */
package com.zoho.accounts.iservlet;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.yaml.snakeyaml.Yaml;

public class IAMServletLoader {

    /**
     * Holds exact URIs, with the context path prepended and one trailing slash removed. A later
     * registration of the same URI replaces the earlier servlet.
     */
    private static final Map<String, Servlet> SERVLET_MAP = new LinkedHashMap<>();
    
    /**
     * Patterns are tried in insertion order and the first match wins. Pattern does not override
     * equals, so two identical regex strings create two entries.
     */
    private static final Map<Pattern, Servlet> PATTERN_SERVLET_MAP = new LinkedHashMap<>();
    
    private static final Logger LOGGER = Logger.getLogger(IAMServletLoader.class.getName());
    
    /**
     * The request must be an HttpServletRequest, or the cast throws ClassCastException. An exact
     * match is checked before any pattern, and null is returned when nothing matches.
     */
    public static Servlet getServlet(ServletRequest request){
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String path = httpRequest.getRequestURI();
        LOGGER.log(Level.FINE, "Identified Path : {0}", new Object[]{path});
        if(SERVLET_MAP.containsKey(path)) {
            LOGGER.log(Level.FINE, "Returning from Path : {0}", new Object[]{path});
            return SERVLET_MAP.get(path);
        }
        Set<Entry<Pattern,Servlet>> entryset = PATTERN_SERVLET_MAP.entrySet();
        for(Entry<Pattern,Servlet> entry : entryset)
        {
        	Pattern pattern = entry.getKey();
        	
        	// matches() must cover the whole URI. For example, /app/user matches the pattern
        	// /app/user but not /app/user/1.
        	if(pattern.matcher(path).matches())
        	{
        		LOGGER.log(Level.FINE, "Returning from Regex : {0}", new Object[]{path});
        		return entry.getValue();
        	}
        }
        
        LOGGER.log(Level.FINE, "Not Found in mapping : {0}", new Object[]{path});
        return null;
    }

    /**
     * confFiles names the root YAML file relative to WEB-INF and is trimmed. getRealPath returns
     * null when the container cannot map the path to disk, which makes endsWith throw.
     */
    public static void loadServlet(ServletContext context, String confFiles) {
        String path = context.getRealPath("/WEB-INF");
        if(!path.endsWith(File.separator)) 
            path = path + File.separator;
        FileInputStream fis = null;
        try {
            String rootFileName = confFiles.trim();
            fis = new FileInputStream(path + rootFileName);
            Map configMap = (Map) new Yaml().load(fis);
            // WEB-INF is kept here because path is reassigned below for child files, while
            // security-regex files are always resolved against WEB-INF.
            String webInfoPath = path;
            List<String> secXmlFiles = new ArrayList<String>();
            List<String> secFiles = (List) configMap.get("security-regexes");

            if(secFiles != null) {
                secXmlFiles.addAll(secFiles);
            }
            List<Map> childFileConfigs = null;
            if(configMap.containsKey("configFiles"))
            {
                List<String> files = (List)configMap.get("configFiles"); 
                childFileConfigs = new ArrayList<>(files.size());
                // configPath is appended with no separator added, so "conf/" plus child "a.yml"
                // gives WEB-INF/conf/a.yml.
                if(configMap.containsKey("configPath"))
                {
                    String spath = (String) configMap.get("configPath");
                    path = path + spath;
                }
                else
                {
                    // Without configPath, child files resolve against the directory of the root
                    // file. The canonical form is used, with the absolute form as a fallback.
                    File f = new File(path + rootFileName);
                    try
                    {
                        path = f.getParentFile().getCanonicalPath() + "/";
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING,null,e);
                        path = f.getParentFile().getAbsolutePath() + "/";
                    }
                }
                for(String file : files)
                {
                    FileInputStream fisn = null;
                    try
                    {
                        String filewithpath = path + file.trim();
                        LOGGER.log(Level.INFO, "Loading file from Path : {0}", new Object[]{filewithpath});
                        fisn = new FileInputStream(filewithpath);
                        Map configMapn = (Map) new Yaml().load(fisn);
                        secFiles = (List) configMapn.get("security-regexes");
                        if(secFiles != null)
                        {
                            secXmlFiles.addAll(secFiles);
                        }
                        // Child maps are only buffered here, so their servlets are created after
                        // the security configuration is initialized.
                        childFileConfigs.add(configMapn);
                    }
                    finally
                    {
                        if(fisn != null)
                        {
                            try
                            {
                               fisn.close();
                            }
                            catch(IOException  e)
                            {
                               LOGGER.log(Level.FINE,null,e);
                            }
                        }
                    }
                }
            }
            // This must run before loadFromFile, since substituteRegexesInUrl looks up the
            // IAM_SER_FILTER properties.
            initSecurityRegexes(webInfoPath, secXmlFiles);
            // The root file loads first. A child that maps the same exact path replaces the root's
            // servlet, but the root's patterns are still tried first.
            loadFromFile(context, configMap, true);
            if(childFileConfigs != null)
            {
                for(Map map : childFileConfigs)
                {
                    loadFromFile(context, map, false);
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE,null,e);
            throw new RuntimeException(e.getMessage());
        } finally {
            if(fis != null) {
               try
               {     
                 fis.close();
               }
               catch(IOException e)
               {
                  LOGGER.log(Level.FINE,null,e);
               }
            }
        }
    }

    /**
     * Each file name is prefixed with the WEB-INF path. An empty list skips security
     * initialization entirely.
     */
    private static void initSecurityRegexes(String webInfpath, List<String> secXmlFiles) {
        if( secXmlFiles != null && !secXmlFiles.isEmpty() ){
            String[] secXmlarr = new String[secXmlFiles.size()];
            int i = 0;
            for(String s : secXmlFiles) {
                secXmlarr[i] = webInfpath + s;
                i++;
            }
            try {
                SecurityUtil.initSecurityConfiguration(secXmlarr, "IAM_SER_FILTER");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,null,e);
                throw new RuntimeException("Exception while initing security files");
            }
        }
    }

    /**
     * For the root file a missing servlet-mappings is allowed, while a child file must have one.
     */
    private static void loadFromFile(ServletContext context, Map confFiles, boolean isRootFile) {
        Map<String, Map> mappings = (Map) confFiles.get("servlet-mappings");
        if(mappings == null && !isRootFile) {
            throw new RuntimeException("servlet-mappings");
        }
        // the root file may only list child config files
        if(mappings == null) {
            return;
        }
        // url_prefix is an optional list of maps with path, is_regex and include_prefix_only keys,
        // and it applies to every servlet in this file.
        List<Map<String, Object>> urlPrefixList = (List<Map<String, Object>>) confFiles.get("url_prefix");
        Set<Entry<String, Map>> map = mappings.entrySet();
        for(Entry<String, Map> entry : map) {
            String servletname = entry.getKey();
            Map servletmappings = entry.getValue();
            List<Map> paths = (List<Map>) servletmappings.get("servlet-paths");
            String className = (String) servletmappings.get("servlet-class");
            // In the root file, an entry without paths or class ends processing of all the
            // remaining root entries. In a child file it aborts loading.
            if(paths == null || className == null) {
                if(isRootFile) {
                    break;
                }
                else
                    throw new RuntimeException("Invalid Class Name/Path for " + servletname);
            }
            try {
                // The first declared constructor is invoked with no arguments, so it must take
                // none. Any reflection failure is wrapped below.
                Servlet servt = (Servlet) Class.forName(className).getDeclaredConstructors()[0].newInstance();
                // One instance is initialized once and then shared by all of its paths and
                // prefixes.
                initServletConfig(servt, servletname, context, (Map<String, String>) servletmappings.get("servlet-params"));
                if (urlPrefixList != null && urlPrefixList.size() > 0) {
                    // Unprefixed paths are registered once for each prefix that lacks
                    // include_prefix_only. For regex paths this adds duplicate pattern entries.
                    for (Map urlprefix : urlPrefixList) {
                        boolean usePrefixOnly = false;
                        if (urlprefix != null) {
                            // The cast needs a YAML boolean; a value such as "yes" in quotes
                            // throws ClassCastException.
                            usePrefixOnly = (boolean) urlprefix.getOrDefault("include_prefix_only", false);
                        }
                        if (urlprefix != null) {
                            addPathInfo(servt, paths, context.getContextPath(), urlprefix);
                        }
                        if (!usePrefixOnly) {
                            addPathInfo(servt, paths, context.getContextPath(), null);
                        }
                    }
                } else {
                    addPathInfo(servt, paths, context.getContextPath(), null);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE,null, e);
                throw new RuntimeException(e);
            }
        }
    }

    private static void initServletConfig(final Servlet servt, final String servletName, final ServletContext context, final Map params) throws ServletException {
        servt.init(new ServletConfig() {
            
            @Override
            public String getServletName() {
                return servletName;
            }
            
            @Override
            public ServletContext getServletContext() {
                return context;
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                // When servlet-params is absent this returns null, not an empty enumeration.
                if(params == null) {
                    return null;
                }
                return Collections.enumeration(params.keySet());
            }

            @Override
            public String getInitParameter(String name) {
                if(params == null) {
                    return null;
                }
                // String.valueOf turns a missing key into the string "null" rather than null, and
                // a YAML number such as 30 into "30".
                return String.valueOf(params.get(name));
            }
        });
    }

    private static void addPathInfo(Servlet servt, List<Map> paths, String context,Map urlPrefix) {
	boolean loadPrefix=false;
	boolean isprefixRegex=false;
	String prefixpath="";
	if(urlPrefix!=null)
	{
	    // is_regex is required in each prefix map, because unboxing a missing value throws
	    // NullPointerException.
	    isprefixRegex = (boolean)urlPrefix.get("is_regex");
            prefixpath = (String) urlPrefix.get("path");
	    loadPrefix=true;
	}
        for(Map path : paths) {
            Map pathinfo =  (Map) path.get("servlet-path");
            boolean isregex = (boolean)pathinfo.get("is_regex");
            String actpath = (String)pathinfo.get("path");
	    if(loadPrefix)
	    {
		// A regex prefix makes the whole joined path a regex. Otherwise the path's own flag
		// applies.
		isregex = isprefixRegex ? isprefixRegex:isregex;
		actpath = prefixpath + (String)pathinfo.get("path");
	    }
	    // With prefix "/api", path "/user/" and context "/app", this step gives "/api/user" and
	    // the next lines give "/app/api/user". Only one trailing slash is removed.
	    if(actpath.endsWith("/")) {
		actpath=actpath.substring(0, actpath.length()-1);
	    }
	    // A path of "/" becomes empty after trimming and is rejected.
	    if(actpath.isEmpty()) {
		throw new RuntimeException("Cannot load index path"); 
	    }
            // The context is prepended so keys line up with getRequestURI, which includes the
            // context path.
            actpath=context + actpath;
            if(!isregex) {
                LOGGER.log(Level.FINE, "URL Added without regex URL : {0}, Servlet : {1}", new Object[]{actpath,servt.getClass()});
                SERVLET_MAP.put(actpath, servt);
            } else {
		actpath=substituteRegexesInUrl(context,actpath);
                Pattern pat = Pattern.compile(actpath);
	        LOGGER.log(Level.FINE, "URL Added  with regex PATTERN : {0}, Servlet : {1}", new Object[]{pat,servt.getClass()});
                PATTERN_SERVLET_MAP.put(pat, servt);
            }
        }
    }
    
    // Replaces ${name} placeholders with the named regex from the security configuration
    private static String substituteRegexesInUrl(String context, String url)
    {
	int startLoc=0,endLoc;
        // Each ${name} is replaced by the pattern text registered under that name. For example,
        // /app/user/${id} with id bound to [0-9]+ becomes /app/user/[0-9]+.
        while ((startLoc = url.indexOf("${", startLoc)) != -1) {
            // The brace index is relative to startLoc, so it is shifted back to an absolute index
            // below.
            endLoc = url.substring(startLoc).indexOf('}');
            if (endLoc == -1)
                throw new RuntimeException("Path regex is not valid");
            endLoc = endLoc + startLoc;
            String regex = url.substring(startLoc + 2, endLoc);
            Pattern regexPattern = SecurityFilterProperties.getInstance("IAM_SER_FILTER").getRegexPattern(regex);
            // A name that yields no valid pattern aborts loading.
            if (!SecurityUtil.isValid(regexPattern))
                throw new RuntimeException("Path regex is not valid");

            String regexPatternStr = regexPattern.pattern();

            url = url.substring(0, startLoc) + regexPatternStr + url.substring(endLoc + 1);
            // Scanning resumes after the inserted text, so placeholders inside a substituted regex
            // are not expanded.
            startLoc += regexPatternStr.length();
        
	}
	// Escaped \$, \{ and \} become the bare characters, so a\{2\} becomes a{2}. This runs after
	// substitution, so it also affects the inserted regex text.
	url = url.replaceAll("\\\\\\$", "\\$");
        url = url.replaceAll("\\\\\\{", "\\{");
        url = url.replaceAll("\\\\\\}", "\\}");

	return url;
    }

    /**
     * Returns the live shared map rather than a copy, so changes by callers affect lookup.
     */
    public static Map<String, Servlet> getServletURLs()
    {
        return SERVLET_MAP;
    }

    public static Map<Pattern, Servlet> getServletPatterns()
    {
        return PATTERN_SERVLET_MAP;
    }
}
