/*
 * Clears a session ticket at once, from the ticket cache and through
 * NotificationUtil.notifyTicketClear. When a WMS logout is requested, it also queues that logout
 * for a background thread. The thread performs each logout no earlier than one second after it was
 * queued. enQ is the producer, and run drains the shared static queue forever. The thread is
 * started lazily by an enQ that reaches the queueing step.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.AccountsSetup;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PresenceDispatcher extends Thread {

    static final Logger logger = Logger.getLogger(PresenceDispatcher.class.getName());

    private static LinkedBlockingQueue<PresenceInfo> presenceQueue = new LinkedBlockingQueue<>();

    public static void enQ(long ZUID, String ticket, boolean forceLogout, boolean logoutWMS) {
        enQ(ZUID, ticket, forceLogout, logoutWMS, false);
    }

    public static void enQ(long ZUID, String ticket, boolean forceLogout, boolean logoutWMS, boolean sendHashedTicketForWms) {

        String wmsSessionId;
        logger.log(Level.FINE, "In enQ {0} ", ZUID+" forceLogout : "+forceLogout+" logoutWMS : "+logoutWMS+" ticket : "+ticket);

        TicketManager.clearCache(ticket);
        NotificationUtil.notifyTicketClear(ticket);

        if (logoutWMS) {
            if(sendHashedTicketForWms){
                // With sendHashedTicketForWms set, the ticket's session ID is sent only when
                // wms.enable.session.id.based.logout is true (default false). Otherwise nothing is
                // queued, though the cache clearing above has already run.
                if((boolean)AccountsConfiguration.getConfigurationTyped("wms.enable.session.id.based.logout",false)){
                    wmsSessionId = Ticket.getSessionUniqueID(ticket);
                }
                else{
                    return;
                }
            }
            else {
                wmsSessionId = ticket;
            }
            if (!PresenceDispatcher.started) {
                new PresenceDispatcher().start();
            }
            // The queue was built without a capacity, so its bound is Integer.MAX_VALUE and offer
            // fails only at that size.
            if (!presenceQueue.offer(new PresenceInfo(ZUID, wmsSessionId, forceLogout, System.currentTimeMillis()))) {
                logger.log(Level.WARNING, "Error in enQ {0} ", ZUID + " forceLogout : " + forceLogout);
            }
        }
    }
    static boolean started = false;

    @Override
    public void run() {
        started = true;

        logger.log(Level.FINE, "run");
        while(true) {
            PresenceInfo prsInfo = null;
            try {
                logger.log(Level.FINE, "Waiting in presenceQueue.take()");
                prsInfo = presenceQueue.take();
                // Holds each logout until it is one second old: an entry queued 300 ms ago waits
                // 700 ms, and one older than 1000 ms runs at once.
                long delay = (System.currentTimeMillis() - prsInfo.enquedTime);
                if(delay < 1000) {
                    Thread.sleep(1000 - delay);
                }
                logger.log(Level.FINE, "Dequed  presenceQueue : {0} ", prsInfo);
                // forceLogout is not passed on. Only the ZUID as a string and the ticket field,
                // which may hold a session ID, reach logoutWMS.
                AccountsSetup.getInstance().logoutWMS(prsInfo.ZUID + "", prsInfo.ticket);
            } catch (Exception e) {
                // Any failure is logged at FINE and the loop goes on to the next entry.
                logger.log(Level.FINE, null, e);
            }
        }

    }

    public static class PresenceInfo{
        public long ZUID = -1;
        public boolean forceLogout = false;
        public String ticket = null;
        public long enquedTime = -1;

        public PresenceInfo(long ZUID, String ticket, boolean forceLogoutVal, long currentTimeMillis) {
            this.ZUID = ZUID;
            this.ticket = ticket;
            forceLogout = forceLogoutVal;
            enquedTime = currentTimeMillis;
        }

        @Override
        public String toString() {
            return this.ZUID+" ticket : "+ticket+" forceLogout : "+forceLogout+" enquedTime : "+enquedTime;
        }
    }

    public static long getQueueSize(){
        return presenceQueue.size();
    }
}
