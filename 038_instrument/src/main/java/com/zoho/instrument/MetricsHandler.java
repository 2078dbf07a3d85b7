package com.zoho.instrument;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Groups request and call stats into one ServerMetrics per rounded minute; the DelayQueue releases
 * each bucket once its delay expires.
 */
public class MetricsHandler {

    private static Map<Long,ServerMetrics> timeMap = new ConcurrentHashMap<Long,ServerMetrics>();
    private static BlockingQueue<ServerMetrics> queue = new DelayQueue<ServerMetrics>();
    private static Logger logger = Logger.getLogger(MetricsHandler.class.getName());

    public static void onReqComplete(Request request) {
        try {
            long endTime = request.getStartTime() + request.getDuration();    // completion time of the request
            ServerMetrics serverMetrics = addInTimeMapAndQueue(endTime);   // return the serverMetrics object for the given endTime, which will be used to
                                                                           // add necessary stats related to both request and call objects
            String url = request.getURL();
            URLMetrics urlMetrics = serverMetrics.addInUrlMap(url, getReqChain(request), request.getRequestType());
            urlMetrics.modifyUrlParameters(request);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding to time map", e);
        }
    }
    /**
     * A null request chain becomes the empty string.
     */
    private static String getReqChain(Request req) {
        return req.getReqChain() == null?"":req.getReqChain();
    }

    public static void onCallComplete(Call call, Request req, Destination destination, boolean isNewDest) {
        try {
            // Adding the request start time treats the call start as an offset from the request
            // start, giving an absolute end time.
            long endTime = call.getStartTime()+call.getDuration() + req.getStartTime();
            ServerMetrics serverMetrics = addInTimeMapAndQueue(endTime);
            String url = req.getURL();
            URLMetrics urlMetrics = serverMetrics.addInUrlMap(url, getReqChain(req), req.getRequestType());
            urlMetrics.modifyDestParameters(call, destination, isNewDest);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while adding to time map", e);
        }
    }

    private static ServerMetrics addInTimeMapAndQueue(long endTime) {
        Long timeWindow = DateUtil.getRoundOffMinute(endTime);             // round off the endTime into timeWindow
        ServerMetrics oldServerMetrics = timeMap.get(timeWindow);        // check whether timeWindow is already present in the map
        if(oldServerMetrics == null) {                                   // if there is no previous object for the given timeWindow in the map,
            ServerMetrics newServerMetrics = new ServerMetrics();        // then create a new object and insert it into the map
            // putIfAbsent lets only one of several concurrent creators win; the others use the
            // winner's object, so each window is queued exactly once.
            oldServerMetrics = timeMap.putIfAbsent(timeWindow , newServerMetrics);
            if(oldServerMetrics == null) {                               // if the new object is successfully inserted into the map, then (if there is no prior
                oldServerMetrics = newServerMetrics;                     // object) put it into the queue and set the object that needs to be used to the new object
                oldServerMetrics.setDelayTime(timeWindow);               // If there is a prior object for the given timeWindow,
                queue.offer(oldServerMetrics);                           // then the prior old object will be set
            }                                   
        }
        return oldServerMetrics;
    }


    /**
     * Blocks until a window expires; after removal from timeMap, a late request for that minute
     * creates a fresh bucket that is queued again.
     */
    public static ServerMetrics getExpiredObject() throws Exception{
        ServerMetrics serverMetrics = queue.take();
        timeMap.remove(serverMetrics.getTimeWindow());
        return serverMetrics;
    }
}
