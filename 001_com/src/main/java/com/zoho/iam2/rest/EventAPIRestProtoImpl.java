/*
 * Exposes listener registration and event polling over REST proto calls. Registering creates a
 * listener resource only when a GET for its URI returns null, updating PUTs a new pattern and
 * timestamp, and deleting issues a DELETE. getEvents pulls audit events for a listener, throttled
 * by a shared static map of in-flight fetch times and by the listener's last-notified time. Every
 * public method first checks the "disable.listener" setting and returns false or null when it is
 * set.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Event;
import com.adventnet.iam.EventAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.Listener;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AuditUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventAPIRestProtoImpl implements EventAPI
{
    private static final Logger LOGGER = Logger.getLogger(EventAPIRestProtoImpl.class.getName());
    
    /**
     * Default minimum gap of 60000 ms between a listener's last notification and a new fetch;
     * "event.interval.ms" overrides it.
     */
    private static final long EVENT_INTERVAL_IN_MS = 60 * 1000;
    
    /**
     * Maps a listener id to the time its current fetch started; the entry is put before fetching
     * and removed after, so its presence marks a fetch in progress.
     */
    private static Map<String, Long> listenerMap = new HashMap<String, Long>();


    @Override
    public boolean registerListener(Listener listener_id) throws IAMException 
    {
        if(listener_id != null && !EventAPIRestProtoImpl.isDisabled())
        {
            LOGGER.log(Level.INFO, "registerListener call received for {0}",new Object[]{listener_id.getListenerID()});
            // Posts only when the GET returns null, so registering an existing id creates nothing
            // new, yet still returns true.
            if(RestProtoUtil.GET(SystemResource.getListenerURI(listener_id.getListenerID())) == null)
            {
                SystemResourceProto.Listener listenerProto = SystemResourceProto.Listener.newBuilder().setName(listener_id.getListenerID())
                                .setResourceTypePattern(listener_id.getStatementPattern())
                                .build();
                RestProtoUtil.POST(SystemResource.getListenerURI(),listenerProto);
            }
            return true;
        }
        return false;
         
    }

    @Override
    public List<Event> getEvents(String listener_id) throws IAMException 
    {
     
        if(listener_id != null && !EventAPIRestProtoImpl.isDisabled())
        {
            if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.eventapi.debug", "false")))
            {
                LOGGER.log(Level.INFO, "getEvents call received for {0}",new Object[]{listener_id});
            }
            // current time shifted back by 20 secs
            long currTime = System.currentTimeMillis() - 20000; 
            // A recorded fetch younger than "listenerid.cache.duration" (default 1800000 ms) makes
            // this call return null; an older entry is dropped, so an entry that was never removed
            // blocks polling for at most that long.
            if(listenerMap.containsKey(listener_id))
            {
                Long lisTime = listenerMap.get(listener_id);
                long lisCacheDur = Long.parseLong(AccountsConfiguration.getConfiguration("listenerid.cache.duration", String.valueOf(30 * 60 * 1000)));
                if((lisTime != null) && ((currTime - lisTime) < lisCacheDur))
                {
                    return null;
                }
                else
                {
                    listenerMap.remove(listener_id);
                }
            }
            SystemResourceProto.Listener lis = (SystemResourceProto.Listener)RestProtoUtil.GET(SystemResource.getListenerURI(listener_id));
            long eventInterval = Long.parseLong(AccountsConfiguration.getConfiguration("event.interval.ms", String.valueOf(EVENT_INTERVAL_IN_MS)));
            // For example, with a last-notified time of 100000 and currTime of 150000, the gap of
            // 50000 is under the default 60000, so no fetch happens.
            if((lis==null) || (currTime - lis.getLastNotifiedTime())<eventInterval )
            {
                return null;
            }
            
            List<Event> eventList;
            // The interned id gives equal ids the same monitor, so fetches for one listener run
            // one at a time across threads.
            synchronized (listener_id.intern())
            {
                eventList = new ArrayList<Event>();
                listenerMap.put(listener_id, currTime);
                try{
                    List<AuditResourceProto.ResourceAuditTemplate> ras = AuditUtil.getEvents(listener_id);

                    if(ras != null && ras.size()>0)
                    {
                        for(AuditResourceProto.ResourceAuditTemplate ra : ras)
                        {
                            Event event = ProtoToZliteUtil.toEvent(listener_id, ra);
                            if(event != null)
                            {
                                eventList.add(event);
                            }
                        }
                    }
                }
                catch(Exception ex){
                    // Failures in fetching or converting are logged, and events gathered before
                    // the failure are still returned.
                    LOGGER.log(Level.WARNING, null, ex);
                }
                // Cleared after every fetch, failed or not, so the next poll is not blocked by the
                // cache-duration check.
                listenerMap.remove(listener_id);
                if(eventList.size() > 0)
                {
                    return eventList;
                }
                // No events gives null, the same result as a disabled, throttled or unknown
                // listener.
                return null;
            }
        }
        return null;
                
    }

    @Override
    public boolean updateListener(String listener_id, String statement) throws IAMException 
    {
        if(listener_id != null && statement != null && !EventAPIRestProtoImpl.isDisabled())
        {
            LOGGER.log(Level.INFO, "updateListener call received for {0} {1}",new Object[]{listener_id,statement});
            // Only the pattern and update time are set, so the PUT body carries no name.
            SystemResourceProto.Listener listener = SystemResourceProto.Listener.newBuilder().setResourceTypePattern(statement).setLastUpdatedTime(System.currentTimeMillis()).build();
            RestProtoUtil.PUT(SystemResource.getListenerURI(listener_id),listener);
            return true;
        }
        return false;
         
    }

    @Override
    public boolean deletelistener(String listener_id) throws IAMException 
    {
        try
        {
            if(listener_id == null || EventAPIRestProtoImpl.isDisabled())
            {
                return false;
            }
            LOGGER.log(Level.INFO, "deletelistener call received for {0}",new Object[]{listener_id});
            boolean status = RestProtoUtil.DELETE(SystemResource.getListenerURI(listener_id));
             return status;
        }
        catch(Exception ex)
        {
            // An IAMException is rethrown unchanged; any other exception is wrapped with error
            // code Z101.
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }  
            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
        }
         
    }
    
    private static boolean isDisabled(){
         // Falls back to false when the setting is absent.
         return (Boolean)AccountsConfiguration.getConfigurationTyped("disable.listener", false);
     }
    
    
}
