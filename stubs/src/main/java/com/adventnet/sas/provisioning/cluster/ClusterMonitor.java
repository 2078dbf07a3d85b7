/*
 * Stand-in for the grid's cluster monitor (com.adventnet.sas.provisioning.cluster), which no
 * registry serves: the grid monitor runs on a database cluster when a process whose command line
 * holds "gridmon" runs there (asked through SASSshUtil, so only this host can answer).
 */
package com.adventnet.sas.provisioning.cluster;

import com.zoho.sas.ssh.SASSshUtil;

public class ClusterMonitor {

    public static boolean isGridMonRunning(String clusterIP) throws Exception {
        return "0".equals(SASSshUtil.execute(clusterIP, "ps auxwwww | grep -i gridmon | grep -qv grep; echo $?")); //No I18N
    }
}
