/*
 * Polls the platform MBean server for registered attribute sets and passes each bean's values to
 * the listener registered for that set. initialize registers eight Kafka producer and consumer
 * sets, each with its own KafkaRateImpl, which adds itself here through register. collectData then
 * walks every registered set, queries the beans matching its name pattern, reads the listed
 * attributes and notifies the listener. The static map from attribute set to listener is the only
 * registry, and an equal set can be registered only once.
 */
package com.zoho.instrument.jmx;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class JMXCollector {
    
    public static Logger logger = Logger.getLogger(JMXCollector.class.getName());
    /**
     * Keyed by JMXAttributes, so duplicate detection depends on that class's equals and hashCode.
     */
    public static HashMap<JMXAttributes,JMXListener> listenerList = new HashMap<JMXAttributes,JMXListener>();
    public static Level level = Level.FINE;

    public static void initialize() throws Exception {
        // A failure in any one set is logged inside registerDataSet and does not stop the
        // remaining registrations.
        registerDataSet("Kafka-Producer","kafka.producer:type=producer-metrics,client-id=*",new String[]{"request-rate","outgoing-byte-rate"},new KafkaRateImpl(),"Jvm-Parameters","kafka-producer","all-stats");
        registerDataSet("Kafka-Producer-Topic","kafka.producer:type=producer-topic-metrics,client-id=*,topic=*",new String[]{"record-send-rate","byte-rate"},new KafkaRateImpl(),"Jvm-Parameters","kafka-producer-topic","all-stats");
        registerDataSet("New-Kafka-Consumer","kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*",new String[]{"records-lag-max","fetch-rate","records-consumed-rate","bytes-consumed-rate"},new KafkaRateImpl(),"Jvm-Parameters","kafka-consumer","all-stats");
        registerDataSet("New-Kafka-Consumer-Topic","kafka.consumer:type=consumer-fetch-manager-metrics,client-id=*,topic=*",new String[]{"records-consumed-rate","bytes-consumed-rate"},new KafkaRateImpl(),"Jvm-Parameters","kafka-consumer-topic","all-stats");
        // The older consumer beans expose a single Value attribute per metric name, so the
        // listener is given that name and old=true to report Value under it.
        registerDataSet("Old-Kafka-Consumer-MinFetchRate","kafka.consumer:type=ConsumerFetcherManager,name=MinFetchRate,clientId=*",new String[]{"Value"},new KafkaRateImpl("MinFetchRate",true),"Jvm-Parameters","kafka-consumer","all-stats");
        registerDataSet("Old-Kafka-Consumer-MaxLag","kafka.consumer:type=ConsumerFetcherManager,name=MaxLag,clientId=*",new String[]{"Value"},new KafkaRateImpl("MaxLag",true),"Jvm-Parameters","kafka-consumer","all-stats");
        registerDataSet("Old-Kafka-Consumer-MessagesPerSec","kafka.consumer:type=ConsumerFetcherManager,name=MessagesPerSec,clientId=*",new String[]{"Value"},new KafkaRateImpl("MessagesPerSec",true),"Jvm-Parameters","kafka-consumer","all-stats");
        registerDataSet("Old-Kafka-Consumer-BytesPerSec","kafka.consumer:type=ConsumerFetcherManager,name=BytesPerSec,clientId=*",new String[]{"Value"},new KafkaRateImpl("BytesPerSec",true),"Jvm-Parameters","kafka-consumer","all-stats");
    }

    public static void collectData() throws Exception {
        Set<JMXAttributes> keySet = listenerList.keySet();
        for(JMXAttributes vo : keySet) {
            // Each set is collected independently; an exception is logged together with the set
            // and the loop moves on, so one failing set does not block the others.
            try {
                collectData(vo);
            } catch (Exception excp) {
                logger.log(Level.SEVERE,"Data Collection for the JMXAttributes ha been failed for : "+vo.toString(),excp);
            }
        }
    }


    public static AttributeList collectData( JMXAttributes vo) throws Exception {
        AttributeList list=new AttributeList();

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // getDomainName supplies the ObjectName pattern, e.g. client-id=* matches one bean per
        // client; with no matches the loop is skipped and an empty list is returned.
        Set<ObjectName> mbeans = server.queryNames(vo.getDomainName(),null);
        for(ObjectName obj : mbeans) {
            // Reads only the listed attributes from this bean; under the JMX API, attributes that
            // cannot be read are left out of the returned list instead of raising an exception.
            AttributeList oneList = server.getAttributes(obj,vo.getAttributes());
            JMXListener listener = getListener(vo);
            if(listener != null) {
                listener.notify(oneList,obj);
            }
            // Values go to the listener first and are then appended, so the returned list
            // concatenates the attributes of all matched beans.
            list.addAll(oneList);
        }
        return list;
    }

    public static void register( JMXAttributes vo,  JMXListener listener) throws Exception {
        checkAndAddListener(vo,listener);
    }

    private  static JMXListener getListener( JMXAttributes vo) throws Exception {
        return listenerList.get(vo);
    }

    /**
     * Synchronized so that two registrations of equal sets cannot both pass the check; the second
     * one receives an Exception naming the set.
     */
    public synchronized static void checkAndAddListener( JMXAttributes vo,  JMXListener listener) throws Exception {
        JMXListener oldListener = listenerList.get(vo);
        if(oldListener != null) {
            throw new Exception("JMXAttributes has been already registered with name : "+vo.name);
        }
        listenerList.put(vo,listener);
    }

    public static void registerDataSet(String name,String domain,String[] attributes,JMXListener listener,String module,String entity,String category) throws Exception {
        try {
            JMXAttributes vo = new JMXAttributes(name,domain,attributes);
            // register puts the listener into the registry before its time-series labels are set;
            // a duplicate throws from register, is logged here, and setTSAttributes is skipped.
            listener.register(vo);
            listener.setTSAttributes(module,entity,category);
        }catch (Exception excp) {
            logger.log(Level.SEVERE,"Exception while registering "+name+" stats ",excp);
        }
    }

}
