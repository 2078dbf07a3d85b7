/*
 * Ranks the partitions of a topic by the gap between each partition's newest offset and the offset
 * recorded in Redis for it. The newest offsets come from each partition's leader broker, found
 * through topic metadata. The recorded offsets are read from Redis under deployment-prefixed keys.
 * sortByAverageValue always recomputes these gaps into the shared static offsetDiffMap, while
 * sortByDifferenceValue reuses that map and computes it only when it is empty. Broker and Redis
 * failures are logged and produce empty or partial results instead of exceptions.
 */
package com.adventnet.iam.internal.audit;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;
import com.zoho.resource.cluster.RedisNode;
import com.zoho.resource.redis.JedisPoolUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kafka.api.OffsetRequest;
import kafka.api.PartitionOffsetRequestInfo;
import kafka.cluster.BrokerEndPoint;
import kafka.common.TopicAndPartition;
import kafka.javaapi.OffsetResponse;
import kafka.javaapi.PartitionMetadata;
import kafka.javaapi.TopicMetadata;
import kafka.javaapi.TopicMetadataRequest;
import kafka.javaapi.TopicMetadataResponse;
import kafka.javaapi.consumer.SimpleConsumer;

public class IAMKafkaUtil {

	private static final Logger                     LOGGER                 = Logger.getLogger(IAMKafkaUtil.class.getName());
	private static final int                        KAFKA_BROKER_PORT      = 9092;
	/**
	 * Comma-separated host:port list. It stays null until the first metadata lookup or a call to
	 * refreshBrokerTopicIp.
	 */
	private static String                           brokerListPorts        = null;
	private static String                           currentDeployment      = null;

	/**
	 * Maps partition id to offset gap, where -1 means the gap is unknown or negative. Both public
	 * methods read it, and it is replaced as a whole rather than updated entry by entry.
	 */
	private static Map<Integer, Long>               offsetDiffMap          = new HashMap<Integer, Long>();

	public static void refreshBrokerTopicIp() {
		brokerListPorts = IAMKafkaConfiguration.getKafkaBrokerList();
	}

	private static List<TopicMetadata> getTopicMetaData(List<String> topicList) throws Exception {
		if (brokerListPorts == null) {
			brokerListPorts = IAMKafkaConfiguration.getKafkaBrokerList();
		}
		List<String> brokerList = new ArrayList<>();
		// Only the host part of each entry is kept and KAFKA_BROKER_PORT is used instead. An entry
		// without ':' makes indexOf return -1, and substring then throws out of this method.
		for(String broker : brokerListPorts.split(",")) {
			brokerList.add(broker.substring(0, broker.indexOf(':')));
		}
		List<TopicMetadata> topicMetadata = null;
		// Brokers are tried in list order. The first successful response ends the loop, and a
		// failure is logged before the next broker is tried.
		for (String brokerIP : brokerList) {
			SimpleConsumer consumer = null;
			try {
				consumer = new SimpleConsumer(brokerIP, KAFKA_BROKER_PORT, 100000, 64 * 1024, "leaderLookup");
				TopicMetadataRequest req = new TopicMetadataRequest(topicList);
				TopicMetadataResponse resp = consumer.send(req);
				topicMetadata = resp.topicsMetadata();
				break;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Error communicating with Broker " + brokerIP + " to find Leader for " + topicList + ".", e);
			} finally {
				if (consumer != null) {
					consumer.close();
				}
			}
		}
		// This is still null only if every broker failed.
		if (topicMetadata == null) {
			String msg = "Communication failed with all brokers -" + brokerList + '.';
			throw new Exception(msg);
		}
		return topicMetadata;
	}

	private static List<Integer> getPartitionIdList(String topic) throws Exception {
		ArrayList<String> topicList = new ArrayList<String>(1);
		topicList.add(topic);
		List<TopicMetadata> metaData = getTopicMetaData(topicList);
		// Only one topic was requested, so the first entry holds its metadata.
		TopicMetadata topicMetadata = metaData.get(0);
		List<PartitionMetadata> partitionMetadatas = topicMetadata.partitionsMetadata();
		List<Integer> partitionIds = new ArrayList<Integer>();
		for (PartitionMetadata partitionMetadata : partitionMetadatas) {
			partitionIds.add(partitionMetadata.partitionId());
		}
		return partitionIds;
	}

	/**
	 * Groups the requested partitions by leader broker so that getLatestOffsets can send one
	 * offset request per leader. Partitions without a leader, or not requested, are skipped. count
	 * stops the scan once every requested partition of a topic has been placed.
	 */
	private static Map<BrokerEndPoint, List<TopicAndPartition>> getTopicPartitionGroupedByLeader(Map<String, List<Integer>> topicPartitionDetail) throws Exception {
		List<String> topicList = new ArrayList<>(topicPartitionDetail.keySet());
		Map<BrokerEndPoint, List<TopicAndPartition>> returnTopicPartition = new HashMap<>();

		List<TopicMetadata> metaData = getTopicMetaData(topicList);

		for (TopicMetadata topicMeta : metaData) {
			String topic = topicMeta.topic();
			List<Integer> partitionList = topicPartitionDetail.get(topic);
			int count = partitionList.size();
			for (PartitionMetadata part : topicMeta.partitionsMetadata()) {
				if (count == 0) {
					break;
				}
				BrokerEndPoint leader = part.leader();
				Integer partId = part.partitionId();
				if (leader == null || !partitionList.contains(partId)) {
					continue;
				}
				TopicAndPartition topicAndPartition = new TopicAndPartition(topic, partId);
				if (!returnTopicPartition.containsKey(leader)) {
					returnTopicPartition.put(leader, new ArrayList<TopicAndPartition>());
				}
				returnTopicPartition.get(leader).add(topicAndPartition);
				count--;
			}
		}
		return returnTopicPartition;
	}

	private static Map<Integer, Long> getLatestOffsets(String topic){
		Map<String, List<Integer>> topicPartitionDetail = new HashMap<>();
		List<Integer> partitionIds = null;
		Map<BrokerEndPoint, List<TopicAndPartition>> leaderTopicPartListMap = null;
		try {
			partitionIds = getPartitionIdList(topic);
			topicPartitionDetail.put(topic, partitionIds);
			leaderTopicPartListMap = getTopicPartitionGroupedByLeader(topicPartitionDetail);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while getting partition details from Topic "+topic+".",e);
		}
		Map<Integer, Long> topicPartOffsetMap = new HashMap<Integer, Long>();
		// This is null when the metadata lookup threw, so an empty map is returned.
		if (leaderTopicPartListMap == null) {
			return topicPartOffsetMap;
		}
		SimpleConsumer consumer = null;
		for (Map.Entry<BrokerEndPoint, List<TopicAndPartition>> entry : leaderTopicPartListMap.entrySet()) {
			String broker = entry.getKey().host();
			try {
				consumer = new SimpleConsumer(broker, KAFKA_BROKER_PORT, 100000, 64 * 1024, "offsetChecker");
				Map<TopicAndPartition, PartitionOffsetRequestInfo> requestInfo = new HashMap<TopicAndPartition, PartitionOffsetRequestInfo>();
				for (TopicAndPartition topicAndPartition : entry.getValue()) {
					// LatestTime with a maximum of 1 offset asks for just the newest offset of
					// each partition.
					requestInfo.put(topicAndPartition, new PartitionOffsetRequestInfo(OffsetRequest.LatestTime(), 1));
				}
				kafka.javaapi.OffsetRequest request = new kafka.javaapi.OffsetRequest(requestInfo, OffsetRequest.CurrentVersion(), "offsetChecker");
				OffsetResponse response = consumer.getOffsetsBefore(request);
				for (TopicAndPartition topicAndPartition : entry.getValue()) {
					// Index 0 is that single offset. If one leader fails, only its partitions are
					// missing from the result.
					long latestOffset = response.offsets(topicAndPartition.topic(), topicAndPartition.partition())[0];
					topicPartOffsetMap.put(topicAndPartition.partition(), latestOffset);
				}
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "Error while processing offset details from Broker "+broker+".",e);
			}finally {
				if(consumer != null) {
					consumer.close();
				}
			}
		}
		return topicPartOffsetMap;
	}

	private static Map<Integer, Long> getCurrentOffsets(String topic) {
		Map<Integer, Long> topicPartOffsetMap = new HashMap<Integer, Long>();
		RedisNode jedis = null;
		try {
			List<Integer> partitionIds = getPartitionIdList(topic);
			jedis = (RedisNode) JedisPoolUtil.getCorrectNode(JedisPoolUtil.Pools.KAFKA_POOL,"");
			if(currentDeployment == null) {
				currentDeployment = DeploymentSpecificConfiguration.getDeployment();
			}
			for(Integer partitionId : partitionIds) {
				// For example, deployment "dc1", topic "AccountsAudit" and partition 3 give the
				// key "dc1_KafkaOffset_AccountsAudit_3".
				String key = currentDeployment + "_KafkaOffset_" + topic + "_" + partitionId;
				Long offset = IAMUtil.getLong(jedis.get(key));
				topicPartOffsetMap.put(partitionId, offset);
			}
		}catch(Exception e) {
			// If a failure happens partway through, the map keeps the partitions already read.
			LOGGER.log(Level.WARNING, "Error while getting current offset details from Redis "+jedis+".",e);
		}
		return topicPartOffsetMap;
	}
	
	private static Map<Integer, Long> getOffsetDifference(String topic){
		Long currentOffset = null;
		Long latestOffset = null;
		Long diff = null;
		Map<Integer, Long> topicPartOffsetMap = new HashMap<Integer, Long>();
		// Each of these calls does its own metadata lookup, and getPartitionIdList below does
		// another, so the partition lists may differ slightly.
		Map<Integer, Long> latest = getLatestOffsets(topic);
		Map<Integer, Long> current = getCurrentOffsets(topic);
		try{
			List<Integer> partitionIds = getPartitionIdList(topic);
			for(Integer partitionId : partitionIds) {
				currentOffset = current.get(partitionId);
				latestOffset = latest.get(partitionId);
				// For example, latest 1500 and current 1200 give 300, while current 1600 and
				// latest 1500 give -100, which is stored as -1.
				diff = (currentOffset == null || latestOffset == null) ? null : latestOffset - currentOffset;
				//We are assigning difference as -1 if either of the values are null or the latestOffset is lesser than currentOffset
				if (currentOffset == null || latestOffset == null || diff < 0) {
					topicPartOffsetMap.put(partitionId, -1l);
				}
				else {
					topicPartOffsetMap.put(partitionId, diff);
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while getting difference of offsets", e);
		}
		return topicPartOffsetMap;	
	}
	
	/**
	 * return the partition id's in ascending order of its latest offset difference
	 * @param topic
	 * @return
	 */
	public static List<Integer> sortByDifferenceValue(String topic){
		List<Integer> result = new ArrayList<Integer>();
		try {
			// The cached map is not tied to a topic. Whatever the last sortByAverageValue call
			// stored is sorted here.
			if(offsetDiffMap.isEmpty()) {
				offsetDiffMap = getOffsetDifference(topic);
			}
			List<Map.Entry<Integer, Long>> list = new LinkedList<Map.Entry<Integer, Long>>(offsetDiffMap.entrySet());
			Collections.sort(list, new Comparator<Map.Entry<Integer,Long>>() {
				public int compare(Map.Entry<Integer,Long> o1, Map.Entry<Integer,Long> o2) {
					// Treating -1 as Long.MAX_VALUE sorts partitions with unknown gaps last. For
					// example, {0:50, 1:-1, 2:20} gives [2, 0, 1].
					return (o1.getValue() == -1 ? new Long(Long.MAX_VALUE) : o1.getValue()).compareTo(o2.getValue() == -1 ? new Long(Long.MAX_VALUE) : o2.getValue());
				}
			});
			
			for(Map.Entry<Integer,Long> entry : list) {
				result.add(entry.getKey());
			}  
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while sorting difference of offsets", e);
		}
		return result;
	}
	
	
	/**
	 * Entries of -1 are part of the mean. An empty input or a negative mean gives -1. Otherwise
	 * the result is the mean plus 10%, truncated: {100, 200, 300} gives 200 and then 220, and {-1,
	 * 100} gives 49.5 and then 54.
	 */
	private static long calculateAverage(Collection<Long> values) {
		if(values == null || values.isEmpty()) {
			return -1;
		}
		int size = values.size();
		double avg = 0.0;
		for(Long value : values) {
			// Dividing each value before adding it keeps the running total near the size of one
			// value.
			avg += (1.0 * value)/ size;
		}
		if(avg < 0) {
			return -1;
		}
		long returnVal = (long)(avg + .1 * avg);
		return returnVal;
	}
	
	/**
	 * return all the partitions whose offset difference is at most the partition average plus 10%
	 * @param topic
	 * @return
	 */
	public static List<Integer> sortByAverageValue(String topic){
		List<Integer> returnList = new ArrayList<>();
		try {
			// This always recomputes, so it refreshes the cache that sortByDifferenceValue reads.
			offsetDiffMap.clear();
			offsetDiffMap = getOffsetDifference(topic);
			long avg = calculateAverage(offsetDiffMap.values());
			// An empty gap map or a negative mean gives an empty list.
			if(avg == -1) {
				return returnList;
			}
			for(Map.Entry<Integer,Long> element : offsetDiffMap.entrySet()) {
				// Here avg is at least 0, so partitions marked -1 are always included. The order
				// follows HashMap iteration and is not sorted.
				if(element.getValue() <= avg) {
					returnList.add(element.getKey());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while sorting average of offsets", e);
		}
		return returnList;
	}
}
