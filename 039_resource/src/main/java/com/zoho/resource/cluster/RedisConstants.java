package com.zoho.resource.cluster;

/**
 * Names of the settings of the Redis caches of the resources.
 */
public class RedisConstants {

	public enum RedisConstant {
		/**
		 * Whether the rows are cached in the Redis cluster.
		 */
		IAM3_CLUSTER_STATUS("iam3.cluster.status"), //No I18N
		/**
		 * Whether the rows are cached in Redis.
		 */
		IAM3_REDIS_STATUS("iam3.redis.status"), //No I18N
		/**
		 * Whether the rows are cached in Tarantool.
		 */
		IAM3_TARANTOOL_STATUS("iam3.tarantool.status"); //No I18N

		private final String name;

		RedisConstant(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
