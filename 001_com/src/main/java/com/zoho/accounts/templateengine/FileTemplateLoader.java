/*
 * Loads FreeMarker templates from disk: each lookup reads the file whose path is the template name
 * rooted at "/", puts its text into the inherited string store and keeps a copy that
 * getFileTemplate returns. Callers reach it through the lazily made shared instance or through
 * getTPLConfiguration, which gives each new configuration a loader of its own. Because every
 * lookup ends in StringTemplateLoader's store, text read once stays available under its name even
 * if a later read fails.
 */
package com.zoho.accounts.templateengine;

import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTemplateLoader extends StringTemplateLoader {
    private static final Logger LOGGER = Logger.getLogger(ScreenTemplateLoader.class.getName());
    private String fileLocation;
    private Map<String, String> fileMap = null;

    public FileTemplateLoader(String fileLocation) {
        if (fileLocation == null || fileLocation.isEmpty()) {
            throw new IllegalArgumentException("Location cannot be NULL/EMPTY");
        }

        this.fileLocation = fileLocation;
    }

    @Override
    public Object findTemplateSource(String name) {
        // The name becomes an absolute path, so "mail/a.tpl" is read from "/mail/a.tpl"; both
        // stores are keyed by this prefixed form, so getFileTemplate needs the slash too.
        name = "/"+name;
        try {
                InputStream is = new FileInputStream(name);
                String s = Util.getAsString(is);
                putTemplate(name, s);
                addFileTemplate(name,s);
          } catch (FileNotFoundException e1) {
                // A missing file is only logged; the lookup below then returns text stored earlier
                // under this name, or null.
                LOGGER.log(Level.WARNING, null, e1);
        }
        return super.findTemplateSource(name);
    }
    private FileTemplateLoader addFileTemplate(String name, String template) {
          if (fileMap == null) {
            fileMap = new HashMap<>();
           }
          fileMap.put(name, template);
        return this;
    }

    public String getFileTemplate(String name) {
        return fileMap != null ? fileMap.get(name) : null;
    }

    public String getFileName() {
        return fileLocation;
    }

    private static FileTemplateLoader instance = null;

    /**
     * One loader for all, over the server home as getTPLConfiguration's.
     */
    public static synchronized FileTemplateLoader getInstance() {
        // Created on the first call; the method is synchronized so that concurrent first calls
        // share one loader.
        if (instance == null) {
            instance = new FileTemplateLoader(Util.getServerHome());
        }
        return instance;
    }

    /**
     * A configuration that reads templates by their full file path, as the screen and mail
     * templates under the server home are named.
     */
    public static Configuration getTPLConfiguration() {
        Configuration templateConfig = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        templateConfig.setLocalizedLookup(false);
        templateConfig.setLocale(I18NUtil.getDefaultLocale());
        templateConfig.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
        templateConfig.setTemplateLoader(new FileTemplateLoader(Util.getServerHome()));
        return templateConfig;
    }

}
