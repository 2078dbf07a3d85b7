/*
 * Forwards a completed SQLCall's query to a shared query MetricHolder as an SQLObject. The object
 * is tagged with the current request's start time, thread, call number, URL and request type.
 * Nothing is sent until initialize has created the holder.
 */
package com.zoho.instrument.sql;

import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.MetricHolder;
import com.zoho.instrument.Request;

public class SQLHandler {

    private static MetricHolder holder = null;

    public static void initialize() {
        holder = new MetricHolder(MetricHolder.MetricHolderType.QUERY);
    }


    public static void sendQueryToServer(SQLCall sqlCall, Boolean isProb){

        if(holder != null) {
            Request req = InstrumentManager.getCurrentRequest();
            //Maximum 1000 queries are instrumented
            if(sqlCall.getCallNo() == null || sqlCall.getCallNo().intValue() > 1000)
            {
                return;
            }
            SQLObject obj = new SQLObject(req.getStartTime(), req.getThreadID(), sqlCall.getCallNo(), sqlCall, sqlCall.getQuery(), isProb);
            obj.setUrl(req.getURL());
            obj.setReqType(req.getRequestType());
            sqlCall.setQuery("-");
            holder.addMetrics(obj);
        }
    }
}
