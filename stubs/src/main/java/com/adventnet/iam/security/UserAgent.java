/*
 * Stand-in for the security filter library's UserAgent parser (com.adventnet.iam.security), which
 * no registry serves. Written from its callers: reads the browser, its version, the operating
 * system, its version and the device out of a User-Agent header. What it does not know is
 * "Other", a version it can't read is -1; the device type is "desktop", "mobile" or "tablet".
 */
package com.adventnet.iam.security;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAgent {

    private static final String OTHER = "Other"; //No I18N

    /** Browser patterns, most specific first: name, pattern whose group 1 is the version. */
    private static final Object[][] BROWSERS = {
        {"Edge", Pattern.compile("Edg(?:e|A|iOS)?/([\\d.]+)")}, //No I18N
        {"Opera", Pattern.compile("(?:OPR|Opera)/([\\d.]+)")}, //No I18N
        {"Firefox", Pattern.compile("(?:Firefox|FxiOS)/([\\d.]+)")}, //No I18N
        {"Chrome", Pattern.compile("(?:Chrome|CriOS)/([\\d.]+)")}, //No I18N
        {"IE", Pattern.compile("(?:MSIE |Trident/.*rv:)([\\d.]+)")}, //No I18N
        {"Safari", Pattern.compile("Version/([\\d.]+).*Safari/")}, //No I18N
    };

    private static final Pattern WINDOWS = Pattern.compile("Windows NT (\\d+)\\.(\\d+)"); //No I18N
    private static final Pattern MAC = Pattern.compile("Mac OS X (\\d+)[_.](\\d+)"); //No I18N
    private static final Pattern IOS = Pattern.compile("(?:iPhone|CPU) OS (\\d+)_(\\d+)"); //No I18N
    private static final Pattern ANDROID = Pattern.compile("Android (\\d+)(?:\\.(\\d+))?"); //No I18N

    private String browserName = OTHER;
    private int[] browserVersion = {-1, -1, -1};
    private String osName = OTHER;
    private int osMajorVersion = -1;
    private int osMinorVersion = -1;
    private String deviceType = "desktop"; //No I18N
    private String deviceName = OTHER;

    public UserAgent(String userAgent) {
        if (userAgent == null) {
            return;
        }
        for (Object[] browser : BROWSERS) {
            Matcher m = ((Pattern) browser[1]).matcher(userAgent);
            if (m.find()) {
                browserName = (String) browser[0];
                String[] parts = m.group(1).split("\\.");
                for (int i = 0; i < 3 && i < parts.length; i++) {
                    browserVersion[i] = parts[i].isEmpty() ? -1 : Integer.parseInt(parts[i]);
                }
                break;
            }
        }
        readOs(userAgent);
        if (userAgent.contains("iPad") || (userAgent.contains("Android") && !userAgent.contains("Mobile"))) { //No I18N
            deviceType = "tablet"; //No I18N
        } else if (userAgent.contains("Mobi") || userAgent.contains("iPhone")) { //No I18N
            deviceType = "mobile"; //No I18N
        }
        if (userAgent.contains("iPhone")) { //No I18N
            deviceName = "iPhone"; //No I18N
        } else if (userAgent.contains("iPad")) { //No I18N
            deviceName = "iPad"; //No I18N
        } else if (userAgent.contains("Android")) { //No I18N
            Matcher model = Pattern.compile("Android[^;)]*;\\s*([^;)]+?)(?:\\s+Build/[^;)]*)?\\)").matcher(userAgent); //No I18N
            deviceName = model.find() ? model.group(1).trim() : "Android"; //No I18N
        }
    }

    /**
     * The user agent of the request, as the header gives it.
     */
    public UserAgent(SecurityRequestWrapper request, String userAgent) {
        this(userAgent);
    }

    private void readOs(String userAgent) {
        Matcher m;
        if ((m = WINDOWS.matcher(userAgent)).find()) {
            osMajorVersion = Integer.parseInt(m.group(1));
            osMinorVersion = Integer.parseInt(m.group(2));
            switch (m.group(1) + "." + m.group(2)) {
                case "5.1": osName = "Windows XP"; break; //No I18N
                case "6.0": osName = "Windows Vista"; break; //No I18N
                case "6.1": osName = "Windows 7"; break; //No I18N
                case "6.2": osName = "Windows 8"; break; //No I18N
                case "6.3": osName = "Windows 8.1"; break; //No I18N
                case "10.0": osName = "Windows 10"; break; //No I18N
                default: osName = "Windows"; //No I18N
            }
        } else if ((m = IOS.matcher(userAgent)).find()) {
            osName = "iOS"; //No I18N
            osMajorVersion = Integer.parseInt(m.group(1));
            osMinorVersion = Integer.parseInt(m.group(2));
        } else if ((m = ANDROID.matcher(userAgent)).find()) {
            osName = "Android"; //No I18N
            osMajorVersion = Integer.parseInt(m.group(1));
            osMinorVersion = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
        } else if ((m = MAC.matcher(userAgent)).find()) {
            osName = "Mac OS X"; //No I18N
            osMajorVersion = Integer.parseInt(m.group(1));
            osMinorVersion = Integer.parseInt(m.group(2));
        } else if (userAgent.contains("CrOS")) { //No I18N
            osName = "Chrome OS"; //No I18N
        } else if (userAgent.contains("Linux")) { //No I18N
            osName = "Linux"; //No I18N
        }
    }

    public String getBrowserName() {
        return browserName;
    }

    public int getBrowserMajorVersion() {
        return browserVersion[0];
    }

    public int getBrowserMinorVersion() {
        return browserVersion[1];
    }

    public int getBrowserPatchVersion() {
        return browserVersion[2];
    }

    public String getOsName() {
        return osName;
    }

    public int getOsMajorVersion() {
        return osMajorVersion;
    }

    public int getOsMinorVersion() {
        return osMinorVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
