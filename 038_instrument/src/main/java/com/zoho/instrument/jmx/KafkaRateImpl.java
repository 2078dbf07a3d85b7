/*
 * Adapts RateImpl labels for Kafka beans: old-style single-Value beans report under the configured
 * name, and topic-level entities report each topic as the parameter, with the attribute name as
 * the category.
 */
package com.zoho.instrument.jmx;

import java.util.Map;

public class KafkaRateImpl extends RateImpl {

    private boolean old = false;
    private String name = "default";

    public KafkaRateImpl() {

    }

    public KafkaRateImpl(String name,boolean old) {
        this.name = name;
        this.old = old;
    }

    protected String getParamName(String paramName,Map<String,String> nameMap) {
        String par = paramName;
        if(old && paramName.equals("Value")){
            par = name;
        }
        // For example, entity kafka-producer-topic, bean topic=orders and attribute byte-rate give
        // parameter orders and category byte-rate.
        if(getEntity().endsWith("-topic") && nameMap.containsKey("topic")) {
            String topicName = nameMap.get("topic");
            par = topicName;
        }
        return par;
    }

    protected String getCategory(String paramName,Map<String,String> nameMap) {
        String cat = getCategory();
        if(getEntity().endsWith("-topic") && nameMap.containsKey("topic")) {
            cat = paramName;
        }
        return cat;
    }
}
