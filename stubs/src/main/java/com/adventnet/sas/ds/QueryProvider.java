/*
 * Stand-in for the application-server framework's QueryProvider (com.adventnet.sas.ds), which no
 * registry serves: the host's named SQL templates, read from the resources sas-queries.properties
 * on the class path, filled in with java.text.MessageFormat. The host's template file is not part
 * of this project: a name that no file on the class path holds fails.
 */
package com.adventnet.sas.ds;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

public class QueryProvider {

    private static Properties templates;

    private static synchronized Properties templates() throws Exception {
        if (templates == null) {
            Properties loaded = new Properties();
            Enumeration<URL> files = QueryProvider.class.getClassLoader().getResources("sas-queries.properties"); //No I18N
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    loaded.load(in);
                }
            }
            templates = loaded;
        }
        return templates;
    }

    public static String get(String name, Object... args) throws Exception {
        String template = templates().getProperty(name);
        if (template == null) {
            throw new Exception("No SQL template named " + name); //No I18N
        }
        return new MessageFormat(template).format(args);
    }
}
