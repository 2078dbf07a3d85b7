/*
 * Builds the settings for the audit message producer and exposes named configuration lookups, each
 * reading one key through AccountsConfiguration with a fallback default. getConfig puts together
 * the broker list, a string serializer and single-acknowledgement mode, and adds the custom
 * partitioner only when the load-balancing flag is true. The percentage and refresh-rate getters
 * return raw strings, so callers must parse them.
 */
package com.adventnet.iam.internal.audit;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.DeploymentSpecificConfiguration;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import kafka.producer.ProducerConfig;

public class IAMKafkaConfiguration 
{
	private static final Logger LOGGER = Logger.getLogger(IAMKafkaConfiguration.class.getName());

	
	/**
	 * Each call builds a new Properties and ProducerConfig, so a changed configuration value takes
	 * effect on the next call.
	 */
	public static ProducerConfig getConfig()
	{
		Properties props = new Properties();
		props.put("metadata.broker.list", getKafkaBrokerList());
		props.put("serializer.class", "kafka.serializer.StringEncoder");
		props.put("request.required.acks", "1");
		// Boolean.parseBoolean is true only for a case-insensitive "true", so any other value
		// keeps the default partitioner.
		if(Boolean.parseBoolean(getPartitionLoadBalancing())) {
			LOGGER.log(Level.INFO, "Using Custom Load Balancing Partitioner");
			props.put("partitioner.class","com.adventnet.iam.internal.audit.IAMKafkaPartitioner");
		}
		ProducerConfig config = new ProducerConfig(props);
		return config;
	}
	
	public static String getKafkaBrokerList()
	{
		// The key is prefixed with the current deployment name, so each deployment can name its
		// own brokers. The value is a comma-separated host:port list that IAMKafkaUtil later
		// splits.
		return AccountsConfiguration.getConfiguration(DeploymentSpecificConfiguration.getDeployment()+"_metadata.broker.list","172.20.5.70:9092,172.20.11.198:9092,172.20.6.218:9092");
	}
	
	public static String getTopicName() 
	{
		return AccountsConfiguration.getConfiguration("kafka.topic.name","AccountsAudit");
	}
	public static String getVerificationTopicName() 
	{
		return AccountsConfiguration.getConfiguration("kafka.verification.topic.name","AccountsVerificationAudit");
	}
	public static String getValidationTopicName() 
	{
		return AccountsConfiguration.getConfiguration("kafka.validation.topic.name","AccountsValidationAudit");
	}
	public static String getKafkaConsumerHost()
	{
		return AccountsConfiguration.getConfiguration("kafka.consumer.ip", "");
	}
	
	public static String getActivePartitionPercentage() {
		return AccountsConfiguration.getConfiguration("kafka.producer.activePartition","70");
	}
	
	public static String getMaxActivePartitionPercentage() {
		return AccountsConfiguration.getConfiguration("kafka.producer.maxActivePartition", "90");
	}
	
	public static String getMessageRefreshRate() {
		return AccountsConfiguration.getConfiguration("kafka.producer.messageRefreshRate","10000");
	}
	
	public static String getPartitionLoadBalancing() {
		return AccountsConfiguration.getConfiguration("kafka.producer.isLoadBalanced","false");
	}
}
