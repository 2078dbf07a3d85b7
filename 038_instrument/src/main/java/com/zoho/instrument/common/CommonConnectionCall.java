/*
 * Records a connection call with one destination string, stored under code 1 in the base call's
 * map and restored on load. On completion it runs checkAndInstrument with a duration threshold
 * taken from configuration, or 2000 when that constant is unset.
 */
package com.zoho.instrument.common;

import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;

import java.util.Map;

public class CommonConnectionCall extends Call {
    String destination;

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination){
        this.destination = destination;
    }

    public Map<Object, Object> asMap() {
        Map map = super.asMap();
        map.put(CommonConnectionCallMarshallerUtil.DESTINATION, getDestination());
        return map;
    }

    public void complete() {
        super.complete();
        // The constant is looked up twice: once for the null test and once for its value, so 2000
        // is used only when the lookup returns null.
        int thresholdDuration = Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION) == null ? 2000 : Configuration.getFromConstantMap(Configuration.Constants.CONNECTION_CALL_DURATION).intValue();
        checkAndInstrument(thresholdDuration);
    }

    static class CommonConnectionCallMarshallerUtil {
        private static final Integer DESTINATION =1;
    }

    public void loadValues(Map map) {
        super.loadValues(map);
        setDestination(map.get(CommonConnectionCallMarshallerUtil.DESTINATION) == null ? null : map.get(CommonConnectionCallMarshallerUtil.DESTINATION).toString());
    }
}
