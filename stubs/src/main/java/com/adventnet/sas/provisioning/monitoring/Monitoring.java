/*
 * Stand-in for the grid's monitoring of its servers (com.adventnet.sas.provisioning.monitoring),
 * which no registry serves: the memory and processor load of a server, read through SASSshUtil
 * (so only this host can answer).
 */
package com.adventnet.sas.provisioning.monitoring;

import com.zoho.sas.ssh.SASSshUtil;

public class Monitoring {

    /**
     * The used and total memory of the server, such as 1234/7890 MB.
     */
    public static String monitorMemory(String ip) throws Exception {
        return SASSshUtil.execute(ip, "awk '/^MemTotal:/ {t=$2} /^MemAvailable:/ {a=$2} END {printf \"%d/%d MB\", (t-a)/1024, t/1024}' /proc/meminfo"); //No I18N
    }

    /**
     * The load average of the server over the last 1, 5 and 15 minutes.
     */
    public static String monitorCPU(String ip) throws Exception {
        return SASSshUtil.execute(ip, "cut -d' ' -f1-3 /proc/loadavg"); //No I18N
    }
}
