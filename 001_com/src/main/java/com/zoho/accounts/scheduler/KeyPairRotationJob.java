/*
 * Rotates signing key pairs on a schedule. `run` first removes expired key pairs that already have
 * a newer replacement of the same type, then makes sure the system app group holds an agent key
 * pair that stays valid past the next run. Both passes read joined OAUTHAPPGROUP/OAUTHKEYPAIR rows
 * through scheduler queries and change key pairs through REST resource calls. Each pass catches
 * and logs its own exceptions, so a failed delete pass does not stop the populate pass.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResource.RESOURCE;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyPairRotationJob extends SchedulerSetUp {

    private static final Logger LOGGER = Logger.getLogger(KeyPairRotationJob.class.getName());
    private static int oneHourInMSec = (60 * 60 * 1000); // 1 hour

    /**
     * Validity of OAuth keys in milliseconds; for example, 30 days gives 30 * 86,400,000 =
     * 2,592,000,000 ms.
     */
    public static final long OAUTHKEYSEXPIRYTIME = JWTConstants.OAuthKeyType.OAuth.getValidityInDays() * 24 * 60 * 60 * 1000L;
    public void run(long scheduleId) throws Exception {
    	
    	long currentTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Rotating Agent Key Pair started time :: scheduleId - {0},  CurrentTime - {1}", new Object[]{scheduleId,System.currentTimeMillis()});
        // Expired rows are cleared before the populate pass checks which agent key pairs are still
        // present.
        deleteExpiredAgentKeyPair(currentTime);
        populateNewAgentKeyPair(currentTime);
        LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Rotating Agent Key Pair ended time :: scheduleId - {0},  CurrentTime - {1}", new Object[]{scheduleId,System.currentTimeMillis()});
    }

    /**
     * Pages through key pairs whose expiry is before currentTime. An expired pair is deleted only
     * when the same app group already has a pair of the same key type that expires later;
     * otherwise it is kept.
     */
    public static void deleteExpiredAgentKeyPair(long currentTime) {
        try {
            List<String> tableNames = new ArrayList<String>(2);
            
            tableNames.add(RESOURCE.OAUTHAPPGROUP.sqlname());
            tableNames.add(RESOURCE.OAUTHKEYPAIR.sqlname());

            // Only rows with EXPIRY_TIME strictly below currentTime are selected.
            Criteria c = new Criteria(Column.getColumn(RESOURCE.OAUTHKEYPAIR.sqlname(), RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column().toUpperCase()), (Object) currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());

            SelectQuery sq = QueryConstructor.get(tableNames, c);
            int startIdx = 1;
            // The range is 1-based and fetches 1000 rows per page.
            int limit = 1000;

            while(true)
            {
	            sq.setRange(new Range(startIdx,limit));
	            DataObject dO = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), sq);
	            // An empty page ends the scan, because every remaining expired row has been
	            // skipped over.
	            if (dO == null || dO.isEmpty()) {
	                return;
	            }
	            int delCount = 0;
	            int count = 0;
	            Iterator<Row> rows = dO.getRows(RESOURCE.OAUTHKEYPAIR.sqlname());
	            while (rows.hasNext()) {
	                Row keyPairRow = (Row) rows.next();
	                // Looks up the app group row joined to this key pair to get its group ID for
	                // the REST lookups.
	                Row oauthAppGroupRow = dO.getRow(RESOURCE.OAUTHAPPGROUP.sqlname(), keyPairRow);
	                
	                Object keyType = keyPairRow.get(RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column());
	                Object oauthAppGroupID = oauthAppGroupRow.get(RESOURCE.OAUTHAPPGROUP.OAUTH_APP_GROUP_ID.column());
	                count++;
	                // The rest call asks for a pair with the same KEY_TYPE and an expiry after
	                // currentTime; a non-null result means a replacement exists.
	                if(RestProtoUtil.GET(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID).getQueryString().setCriteria(new com.zoho.resource.Criteria(RESOURCE.OAUTHKEYPAIR.KEY_TYPE,com.zoho.resource.Criteria.Comparator.EQUALS,keyType).and(RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME,com.zoho.resource.Criteria.Comparator.GREATER_THAN,(Object) currentTime)).build()) != null)
	                {                   
                    
		                String keyID = String.valueOf(keyPairRow.get(RESOURCE.OAUTHKEYPAIR.KEY_ID.column()));
		                RestProtoUtil.DELETE(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID,keyID));
                    
	                    // For the OAuth key type, RSA keys with the standard OAuth validity are
	                    // created after the delete.
	                    if(((int) keyType) == JWTConstants.OAuthKeyType.OAuth.getKeyType())
	                    {
	                        OAuthDBUtil.createRSAKeys((String) oauthAppGroupID,OAUTHKEYSEXPIRYTIME);
	                    }

	                    String expiryTime = String.valueOf(keyPairRow.get(RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column()));

		                LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Expired KeyPair deleted :: oauthAppGroupID : {0}, keyPairType : {1}, keyLabel - {2}, Expiry Time - {3}, CurrentTime - {4}", new Object[]{oauthAppGroupID,keyType,keyID,expiryTime,currentTime});

		                delCount++;
							   
	                }
	            }
	            // Deleted rows drop out of the expired result set, so the window moves forward
	            // only by the rows that were kept. For example, a page of 1000 with 400 deleted
	            // moves startIdx from 1 to 601.
	            startIdx += (count - delCount);
            }    
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"@@AgentKeyPair Rotation: Exception occured",e);
        }       
    }

    /**
     * Generates a new agent key pair for the system app group unless a current one already covers
     * the next run.
     */
    public static void populateNewAgentKeyPair(long currentTime) {
        try {
            List<String> tableNames = new ArrayList<String>(2);
            tableNames.add(RESOURCE.OAUTHAPPGROUP.sqlname());
            tableNames.add(RESOURCE.OAUTHKEYPAIR.sqlname());
            int startIdx = 1;
            // At most 10 rows are examined for each key-type check.
            int limit = 10;


			 Criteria c = new Criteria(Column.getColumn(RESOURCE.OAUTHKEYPAIR.sqlname(), RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column().toUpperCase()), (Object) JWTConstants.OAuthKeyType.AgentKeyPair.getKeyType(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());

            SelectQuery sq = QueryConstructor.get(tableNames, c);
            sq.setRange(new Range(startIdx,limit));
            DataObject dO = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), sq);

            String oldKeyID = null;
            if (dO != null && !dO.isEmpty()) {
                Iterator<Row> rows = dO.getRows(RESOURCE.OAUTHKEYPAIR.sqlname());
                // Sets the deadline an existing key must outlive. With the default of 1 hour this
                // is currentTime + 3,600,000 ms.
                long nextScheduledTime = currentTime + ((int) AccountsConfiguration.getConfigurationTyped("keypair.gen.hour", 1) * oneHourInMSec);

                while (rows.hasNext()) {
                    Row keyPairRow = (Row) rows.next();
                    long expiryTime = IAMUtil.getLong(String.valueOf(keyPairRow.get(RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column())));
                    // Any agent key that expires after the next run is enough, so no new pair is
                    // generated.
                    if (expiryTime > nextScheduledTime) {
                        return;
                    }
                    // Keeps the first row's KEY_ID so the new label can be made different from it.
                    if (!IAMUtil.isValid(oldKeyID)) {
                        oldKeyID = String.valueOf(keyPairRow.get(RESOURCE.OAUTHKEYPAIR.KEY_ID.column()));
                    }
                }
            }
            // When no agent key pair exists at all, a generation is made only if there are also no
            // OAuth-type key pairs.
            if (dO == null || dO.isEmpty()) {

            	c = new Criteria(Column.getColumn(RESOURCE.OAUTHKEYPAIR.sqlname(), RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column().toUpperCase()), (Object) JWTConstants.OAuthKeyType.OAuth.getKeyType(), com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType());

	            sq = QueryConstructor.get(tableNames, c);
	            sq.setRange(new Range(startIdx,limit));
	            dO = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), sq);

                if(dO != null && !dO.isEmpty())
                {
                    return;
                }
            }
            // Reached either when every agent key found expires by the next run, or when neither
            // agent nor OAuth key pairs exist.
            generateNewKeyPair(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), JWTConstants.OAuthKeyType.AgentKeyPair, oldKeyID, currentTime);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"@@AgentKeyPair Rotation: Exception occured",e);
        }
    }

    /**
     * Creates a 2048-bit pair with the key type's algorithm and stores both encoded keys, a random
     * label, an expiry and the type under the given app group. Failures are logged and not
     * rethrown.
     */
    private static void generateNewKeyPair(String oauthAppGroupID, JWTConstants.OAuthKeyType keyPairType, String oldKeyPairLabel, long currentTime) {

        try
        {        	
	        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyPairType.getAlgorithm());
	        keyGen.initialize(2048);
	        KeyPair pair = keyGen.generateKeyPair();
	        PrivateKey priv = pair.getPrivate();
	        PublicKey pub = pair.getPublic();
	
			ByteString publicKey = ByteString.copyFrom(pub.getEncoded());
			ByteString privateKey = ByteString.copyFrom(priv.getEncoded());

	        // Draws labels in 1..100000 until one differs from the old label. When the old label
	        // is null, the first draw is always accepted.
	        String newKeyPairLabel = oldKeyPairLabel;
			do
			{
				newKeyPairLabel = String.valueOf(new Random().nextInt(100000) + 1);
				
			}while(newKeyPairLabel.equals(oldKeyPairLabel));

			// The expiry is currentTime plus the type's validity in days converted to
			// milliseconds.
			OAuthResource.getOAuthKeyPairURI(oauthAppGroupID, newKeyPairLabel).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder().setKeyId(newKeyPairLabel).setPrivateKey(privateKey).setPublicKey(publicKey).setExpiryTime(currentTime + (keyPairType.getValidityInDays() * 24 * 60 * 60 * 1000)) //current time + validity period in ms
						.setKeyType(keyPairType.getKeyType()).setAlgorithm(keyPairType.getAlgorithm()).build());
			LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: New KeyPair generated :: oauthAppGroupID : {0}, keyPairType : {1}, keyLabel - {2},  CurrentTime - {3}", new Object[]{oauthAppGroupID, keyPairType.getKeyType(), newKeyPairLabel,currentTime});
		}
		catch (Exception e) 
        {
        	LOGGER.log(Level.WARNING, "@@AgentKeyPair Rotation: Exception while rotating key : "+oldKeyPairLabel, e);
        }
    }
}
