/*
 * Callback contract for JMXCollector: a listener registers an attribute set, receives each matched
 * bean's values through notify, and is given module, entity and category labels for its
 * time-series output.
 */
package com.zoho.instrument.jmx;

import javax.management.AttributeList;
import javax.management.ObjectName;

public interface JMXListener {


    public void register(JMXAttributes vo) throws Exception ;

    public void notify(AttributeList attributes,ObjectName objectName) throws Exception ;

    public long getValueForMinute(TimeHolder holder,long currentTime,double currentValue) throws Exception ;

    public void setTSAttributes(String module,String entity,String category) throws Exception ;

}
