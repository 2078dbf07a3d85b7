package com.adventnet.sas.provisioning;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.Counter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The grid's provisioning records.
 */
public class ProvisioningBean {

	/**
	 * Adds the Redis cluster category (RedisClusterCategory), or changes its replication (null
	 * leaves it as it is); returns its ID.
	 */
	public static Long addOrUpdateRedisClusterCategory(String category, Integer replication) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement update = con.prepareStatement("UPDATE RedisClusterCategory SET REPLICATION = COALESCE(?, REPLICATION) WHERE CATEGORY = ?")) { //No I18N
				update.setObject(1, replication);
				update.setString(2, category);
				update.executeUpdate();
			}
			try (PreparedStatement select = con.prepareStatement("SELECT ID FROM RedisClusterCategory WHERE CATEGORY = ?")) { //No I18N
				select.setString(1, category);
				try (ResultSet rs = select.executeQuery()) {
					if (rs.next()) {
						return rs.getLong(1);
					}
				}
			}
			long id = Counter.nextValue("RedisClusterCategory"); //No I18N
			try (PreparedStatement insert = con.prepareStatement("INSERT INTO RedisClusterCategory (ID, CATEGORY, REPLICATION) VALUES (?, ?, ?)")) { //No I18N
				insert.setLong(1, id);
				insert.setString(2, category);
				insert.setObject(3, replication);
				insert.executeUpdate();
			}
			return id;
		}
	}
}
