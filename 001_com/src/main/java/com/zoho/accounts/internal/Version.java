/*
 * Parses dotted version strings of one to four numeric parts and orders them by number. parse
 * checks the string against VERSION_REGEX before the private constructor splits it into major,
 * minor, security and patch. compareTo splits the stored string again and compares the parts as
 * BigInteger values, so parts of any length compare correctly. Parts that are missing stay null.
 */
package com.zoho.accounts.internal;

import java.math.BigInteger;

public class Version implements Comparable<Version>
{

    private String version;
    private String major;
    private String minor;
    private String security;
    private String patch;
    public static final java.util.regex.Pattern VERSION_REGEX =  java.util.regex.Pattern.compile("^[1-9]([0-9]*)((\\.)[0-9]+){0,3}");

    /**
     * Only reached through parse, so the input has already matched the pattern. For example, "3.1"
     * gives major "3", minor "1", and null security and patch.
     */
    private Version(String version)
    {
        this.version = version;
        String[] arr1 = this.version.split("\\.");
        major = arr1[0];
        if(arr1.length >= 4)
        {
                minor = arr1[1];
                security = arr1[2];
                patch = arr1[3];
        }
        else if(arr1.length >= 3)
        {
                minor = arr1[1];
                security = arr1[2];
        }else if(arr1.length >= 2){
                minor = arr1[1];
        }
    }

    public static Version parse(String version)
    {
        if(version == null)
                throw new RuntimeException("Version is NULL");
        java.util.regex.Matcher matcher = VERSION_REGEX.matcher(version);
        if(!matcher.matches())
                throw new RuntimeException("Invalid Version Specified");
        return new Version(version);
    }

    public static boolean isValidVersion(String version)
    {
    	java.util.regex.Matcher matcher = VERSION_REGEX.matcher(version);
    	if(!matcher.matches())
    		return false;
    	return true;
    }
    
    public String getVersion()
    {
        return this.version;
    }

    public String getMajor()
    {
        return this.major;
    }

    public String getMinor()
    {
        return this.minor;
    }

    public String getPatch()
    {
        return this.patch;
    }

    /**
     * "3.1.7" gives "3.1", and "5" gives "5" because minor is null.
     */
    public String getBaseVersion()
    {
        if(this.minor != null)
                return this.major+"."+this.minor;
        else
                return this.major;
    }

    public int compareTo(Version o)
    {
        String[] arr1 = this.version.split("\\.");
        String[] arr2 = o.version.split("\\.");
        // Loops to the length of the longer array; the branches below handle indexes that exist in
        // only one of the two.
        for(int index = 0; index < arr1.length || index < arr2.length; index++)
        {
                if(index < arr1.length && index < arr2.length)
                {
                        // parts are validated as digits, compare them numerically
                        int result = new BigInteger(arr1[index]).compareTo(new BigInteger(arr2[index]));
                        if(result < 0)
                        {
                                return -1;
                        }
                        else if(result > 0)
                        {
                                return 1;
                        }
                }
                else if(index < arr1.length)
                {
                        return 1;
                }
                else if(index < arr2.length)
                {
                        return -1;
                }
        }
        // Equal only when both have the same number of parts and every pair is equal as a number,
        // e.g. "1.02" equals "1.2".
        return 0;
    }
}
