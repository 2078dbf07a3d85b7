/*
 * Handles POST calls that drive cluster migration, where the "method" parameter picks the action:
 * add a migration job, start a background data copy, run a job's locked-account removal, report
 * DataCopyTask's DD sync check, or answer a ping. Results go back mainly as response headers, with
 * dcm_action set to success or error. The request switches the thread to the main database and
 * restores the earlier setting afterwards.
 */
package com.zoho.sas.clustermigration;

import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.util.SiteReplicationUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MigrationServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(MigrationServlet.class.getName());

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) {
        Object oldTh = null;
        try {
            // Keeps the previous thread-local value for the finally block; if this call throws,
            // oldTh stays null and nothing is restored.
            oldTh = SASThreadLocal.setToMainDatabase();
            // On a slave grid, addJob registers a DR job tied to the given mgJobID instead of
            // creating a new job.
            boolean dr = SiteReplicationUtil.isSlaveGrid();
            String operation = req.getParameter("operation");//NO I18N
            String method = req.getParameter("method");//NO I18N
            String clusterIP = req.getParameter("clusterIP");//NO I18N
            String upgradeMethod = req.getParameter("upgradeMethod");//NO I18N
            String toVersion = req.getParameter("toVersion");//NO I18N
            String mgJobId = req.getParameter("mgJobID");//NO I18N
            String build = req.getParameter("build");//NO I18N
            MigrationJob job = null;
            LOGGER.info("Build for migration : " + build);
            // A null method makes the switch throw NullPointerException, reported as error; an
            // unknown method matches no case yet still reports success.
            switch (method) {
                case "addJob": {
                    // Any missing node parameter becomes a null entry in this three-slot array.
                    String offLineNodes[] = {req.getParameter("OFFLINE_NODE1"), req.getParameter("OFFLINE_NODE2"), req.getParameter("OFFLINE_NODE3")};
                    if (dr) {
                        // mgJobID must parse as a long; a missing or non-numeric value throws
                        // NumberFormatException and the response reports error.
                        Long mg_jobid = Long.parseLong(mgJobId);
                        job = MigrationJob.addDRJob(clusterIP, mg_jobid, offLineNodes);
                    } else {
                        job = MigrationJob.addJob(clusterIP, operation, upgradeMethod, toVersion, -1L, build, offLineNodes);
                    }
                    resp.setHeader("dcm_response", "Job Added : " + job.jobID);
                    resp.setHeader("dcm_jobid", "" + job.jobID);
                    break;
                }
                case "copyData": {
                    Long mg_jobid = Long.parseLong(mgJobId);
                    job = new MigrationJob(mg_jobid);
                    // The copy runs on its own thread, so the response returns at once and says
                    // nothing about whether the copy succeeds.
                    Thread task = new Thread(new DataCopyTask(job));
                    task.start();
                    resp.setHeader("dcm_response", "copyData initiated for  : " + job.jobID);
                    break;
                }
                case "pretask": {
                    Long mg_jobid = Long.parseLong(mgJobId);
                    job = new MigrationJob(mg_jobid);
                    job.removeLockedAccounts();
                    break;
                }
                case "ddSync": {
                    StringBuilder builder = new StringBuilder();
                    boolean sync = DataCopyTask.isDDinSync(builder);
                    resp.setHeader("dcm_ddsync", Boolean.toString(sync));
                    resp.getWriter().println(builder.toString());
                    break;
                }
                case "ping": { //NO I18N
                    resp.setHeader("dcm_ping", "OK"); //NO I18N
                    //Build compatability check enabled
                    resp.setHeader("build_compatability", "OK"); //NO I18N
                    break;
                }
            }
            // Reached only when no case threw.
            resp.setHeader("dcm_action", "success");
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "failed", ex);
            resp.setHeader("dcm_action", "error");
            resp.setHeader("dcm_response", ex.getMessage());
        } finally {
            // Restores the earlier database context so later work on this thread does not keep the
            // main-database setting.
            if (oldTh != null) {
                try {
                    SASThreadLocal.setThreadLocal(oldTh);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "reset thread local failed", ex);
                }
            }
        }
    }
}
