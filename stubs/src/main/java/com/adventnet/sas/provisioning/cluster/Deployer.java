/*
 * Stand-in for the grid provisioning's deployers (com.adventnet.sas.provisioning.cluster), which no
 * registry serves and which install database servers on other machines. The stand-in runs each
 * installation as the operation of the same name of the grid's provisioning runner, on the
 * download server (see SASSshUtil: only this host can be reached).
 */
package com.adventnet.sas.provisioning.cluster;

import com.adventnet.sas.provisioning.Configuration;
import com.zoho.sas.ssh.SASSshUtil;

import java.util.List;

public class Deployer implements DeployerInterface {

    private final List<String> type;

    private Deployer(List<String> type) {
        this.type = type;
    }

    /**
     * The deployer of clusters of the types.
     */
    public static DeployerInterface getProxy(List<String> type) {
        return new Deployer(type);
    }

    public void installMaster(ClusterDetail detail) throws Exception {
        run("installMaster", detail); //No I18N
    }

    public void installSlave(ClusterDetail detail) throws Exception {
        run("installSlave", detail); //No I18N
    }

    public void installSecondarySlave(ClusterDetail detail) throws Exception {
        run("installSecondarySlave", detail); //No I18N
    }

    public void isResurectable(FailureDetail detail) throws Exception {
        run("isResurectable", detail); //No I18N
    }

    private void run(String operation, ClusterDetail detail) throws Exception {
        String command = "PROV-CMD " + operation + " " + String.join(",", type) + " " + detail.publicIP + " " + detail.masterIP + " " + detail.slaveIP //No I18N
                + " " + String.join(",", detail.secondarySlaves) + (detail instanceof FailureDetail ? " " + ((FailureDetail) detail).peerIP : ""); //No I18N
        SASSshUtil.execute(Configuration.getDownloadServerIP(), Configuration.convert(command));
    }
}
