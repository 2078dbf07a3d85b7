/*
 * Keeps a per-JVM cache of account unique-ID generators keyed by account id and ID name, and
 * evicts entries when a Redis notification names the factory. getAccountGenerator asks the
 * ACCOUNT_GENERATOR cache for a generator. The cache's load fetches the stored AccountUniqueId
 * over REST, or starts a new one reserved up to zero when none is returned. remove handles
 * @RedisMessageHandle notifications: it finds the enum constant by name and removes each
 * comma-separated key from that constant's cache.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.cache.BaseJVMCacheFactory;
import com.adventnet.iam.cache.EntityDescriptor;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.messaging.RedisMessageHandle;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.RedisMessageProto;

public class InternalJVMDataFactory {
	/**
	 * Arguments go in as zaid, name, batch size, the order in which constructKey and load read
	 * them by index.
	 */
	public static AccountUniqueIDGenerator.AccountGenerator getAccountGenerator(String zaid, String uniqueIDName, int batchsize) throws IAMException {
		return (AccountUniqueIDGenerator.AccountGenerator) InternalEntityFactory.ACCOUNT_GENERATOR.getInstance().get(new Object[] {zaid,uniqueIDName,batchsize});
	}
	
	@RedisMessageHandle
	public static void remove(RedisMessageProto.IAMNotification msg) {
		if (msg.getFactory() != null) {
			// Name lookup is case-insensitive, and unknown factory names are ignored.
			InternalEntityFactory factory = InternalEntityFactory.getEntityFactory(msg.getFactory().getFactoryname());
			if (factory != null) {
				// The key string may list several keys separated by commas.
				factory.remove(msg.getFactory().getKey());
			}
		}
	}
	
	public enum InternalEntityFactory implements EntityDescriptor{

		ACCOUNT_GENERATOR {
			@Override
			BaseJVMCacheFactory<?,?>  createInstance() {
				return new BaseJVMCacheFactory<String, AccountUniqueIDGenerator.AccountGenerator>() {

					@Override
					public String constructKey(Object... objects) {
						// Key is "<zaid>_<uniqueIDName>", e.g. "123_invoice"; the batch size is
						// not part of the key.
						return objects[0] + "_" + objects[1];
					}

					@Override
					public AccountUniqueIDGenerator.AccountGenerator load(Object... objects) throws IAMException {
						AccountUniqueIDGenerator.AccountGenerator generator = null;
						String zaid = (String) objects[0];
						String uniqueIDName = (String) objects[1];
						// Unboxes, so objects[2] must be a non-null Integer.
						int batchsize = (Integer) objects[2];
						
						AccountsProto.Account.AccountUniqueId accountUniqueIdObj = (AccountsProto.Account.AccountUniqueId) RestProtoUtil.GET(Accounts.getAccountUniqueIdURI(zaid, uniqueIDName));
						if(accountUniqueIdObj != null) {
							generator = new AccountUniqueIDGenerator.AccountGenerator(zaid,accountUniqueIdObj,batchsize);
						}
						else {
							// With no stored record, the generator starts from reservedUpto 0
							// under the requested name.
							AccountsProto.Account.AccountUniqueId.Builder iDBuilder = AccountsProto.Account.AccountUniqueId.newBuilder()
									.setName(uniqueIDName)
									.setReservedUpto(0L);
							generator = new AccountUniqueIDGenerator.AccountGenerator(zaid,iDBuilder.build(),batchsize);
						}
						return generator;
					}
				};
			}
		};
		
		/**
		 * Created on first getInstance and shared by every caller of this constant.
		 */
		private BaseJVMCacheFactory<?,?> fact = null;

		BaseJVMCacheFactory<?, ?> createInstance(){
			// A constant without an override fails on its first getInstance call.
			throw new RuntimeException("Need to implement");
		}
		static InternalEntityFactory getEntityFactory(String entityName) {
			for(InternalEntityFactory entityFactory : InternalEntityFactory.values() ) {
				if(entityName.equalsIgnoreCase(entityFactory.name())) {
					return entityFactory;
				}
			}
			return null;
		}
		
		public BaseJVMCacheFactory<?, ?> getInstance(){
			if (fact == null) {
				// Locks on the interned constant name and checks again, so concurrent first
				// callers create one cache per constant.
				synchronized (name().intern()) {
					if (fact == null) {
						fact = createInstance();
					}
				}
			}
			return fact;
		}
		
		public void remove(String keys) {
			// If this JVM never created the cache, there is nothing to evict.
			if (fact != null) {
				for (String key : keys.split(",")) {
					fact.remove(key);
				}
			}
		}
	}
}
