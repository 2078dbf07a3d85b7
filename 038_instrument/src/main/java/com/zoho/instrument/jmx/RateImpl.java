/*
 * Turns JMX rate attributes into per-minute counts for the time series. notify keys each bean
 * attribute by canonical bean name plus attribute name and records the minute it was first seen.
 * On later polls it scales the rate by elapsed time, subtracts the previous scaled value, and
 * passes the difference to TimeSeries.sum with module, entity, category and parameter labels.
 * Subclasses override getParamName and getCategory to change those labels.
 */
package com.zoho.instrument.jmx;

import com.zoho.instrument.ParamVO;
import com.zoho.instrument.TimeSeries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

public class RateImpl implements JMXListener {

    private Logger logger = Logger.getLogger(RateImpl.class.getName());
    /**
     * Holds one TimeHolder per bean-attribute key for the life of the listener.
     */
    private ConcurrentHashMap<String,TimeHolder> firstIdentifiedTime = new ConcurrentHashMap<String,TimeHolder>();
    private String entity = "default";
    private String module = "Jvm-Parameters";
    private String category = "default";

    public void register(JMXAttributes vo) throws Exception {
        JMXCollector.register(vo,this);
    }

    public void setTSAttributes(String module,String entity,String category) throws Exception {
        this.entity = entity;
        this.category = category;
        this.module = module;
    }

    public void notify(AttributeList attrList,ObjectName name) throws Exception {
        List<Attribute> list = attrList.asList();
        // All attributes from one poll share one minute-aligned timestamp.
        long currentTime = getRoundedTime(System.currentTimeMillis());
        for(Attribute attr : list) {
            String key = name.getCanonicalName()+":"+attr.getName();
            TimeHolder holder = firstIdentifiedTime.get(key);
            if(holder == null) {
                // The first sighting only records the start minute; no value is reported for it.
                firstIdentifiedTime.putIfAbsent(key,new TimeHolder(currentTime));
                return ;
            }
            long value = getCurrentValue(holder,((Number)attr.getValue()).doubleValue(),currentTime);
            addinTS(attr.getName(),value,currentTime,getNameMap(name));
        }
    }

    public long getValueForMinute(TimeHolder holder,long currentTime,double currentValue) throws Exception {
        long firstTime = holder.firstTime;
        // The rate is multiplied by elapsed seconds plus one minute: e.g. 2.0 per second, first
        // seen at 0 and now at 120000 ms, gives 2.0*(120+60)=360.
        long actualValue = (long) (currentValue * ((currentTime - firstTime)/1000.0 + 60.0));
        return actualValue;
    }

    public long getCurrentValue(TimeHolder holder,double attrValue,long currentTime) throws Exception {
        long actualValue = 0L;
        long value = getValueForMinute(holder,currentTime,attrValue);
        actualValue = value;
        // Continuing that example, a previous value of 240 from the 60000 ms poll gives 120. A
        // value at or below the previous one gives 0. previousValue starts at 0, so the first
        // computed value is reported whole.
        if(actualValue > holder.previousValue) {
            actualValue = (long) (value - holder.previousValue);
        }else {
            actualValue = 0l;
        }
        holder.setPrevTime(value);
        return actualValue;
    }

    public long getRoundedTime(long time) {
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Shifts to local time, floors to the whole minute and shifts back; with offset 0, 125000
        // ms becomes 120000.
        long roundedTime = (time + offset) / (60000) * 60 * 1000 - offset;
        return roundedTime;
    }

    private void addinTS(String param,long value,long currentTime,Map<String,String> nameMap) {
        String moduleName = getModule();
        String entityName = getEntity();
        String categoryName = getCategory(param,nameMap);
        String paramName =  getParamName(param,nameMap);
        ParamVO vo = new ParamVO(moduleName,paramName,entityName,categoryName,currentTime,value);
        vo.setAddInServiceSummary(true);
        TimeSeries.sum(vo);
    }


    private Map<String,String> getNameMap(ObjectName objName) {
        Map<String,String> names = new HashMap<String,String>();
        // Canonical key lists are sorted by key: for example, client-id=p1,type=producer-metrics
        // maps client-id to p1 and type to producer-metrics.
        String[] arr = objName.getCanonicalKeyPropertyListString().split(",");
        for(String s : arr) {
            String k = s.split("=")[0];
            String v = s.split("=")[1];
            names.put(k,v);
        }
        return names;
    }

    public String getEntity () {
        return entity;
    }

    public String getModule () {
        return module;
    }

    public String getCategory () {
        return category;
    }

    protected String getCategory(String paramName,Map<String,String> nameMap) {
        return getCategory();
    }

    protected String getParamName(String paramName,Map<String,String> nameMap) {
        return paramName;
    }

}
