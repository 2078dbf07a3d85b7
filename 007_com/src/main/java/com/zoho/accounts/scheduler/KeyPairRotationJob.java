/*
 * Rotates asymmetric key pairs stored per OAuth app group. Each run first removes expired key
 * pairs page by page, calling OAuthDBUtil.createRSAKeys for each removed OAuth-type key. It then
 * decides whether the SYSTEM app group needs a new AgentKeyPair and, if so, generates and stores
 * one. Both steps read joined OAUTHAPPGROUP and OAUTHKEYPAIR rows and write through the REST
 * resource API. Each step catches and logs its own exceptions, so a failure in cleanup still lets
 * generation run.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyPairRotationJob extends SchedulerSetUp
{
    
    private static final Logger LOGGER = Logger.getLogger(KeyPairRotationJob.class.getName());
    
    /**
     * Milliseconds in one hour (3,600,000), multiplied by the keypair.gen.hour setting to size the
     * renewal window.
     */
    private static int oneHourInMSec=3600000;
    
    /**
     * The 1000L makes the whole product long; for example, a 30-day validity gives 2,592,000,000
     * ms, which is past the int range.
     */
    public static final long OAUTHKEYSEXPIRYTIME = (JWTConstants.OAuthKeyType.OAuth.getValidityInDays() * 24 * 60 * 60 * 1000L);
    
    @Override
    public void execute(long jobId) throws Exception
    {
        // One timestamp is shared by both steps, so their expiry checks use the same instant.
        long currentTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Rotating Agent Key Pair started time :: scheduleId - {0},  CurrentTime - {1}", new Object[] { jobId,System.currentTimeMillis() });
        deleteExpiredAgentKeyPair(currentTime);
        //generate a new AgentKeyPair when the active one is close to expiry
        populateNewAgentKeyPair(currentTime);  
        LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Rotating Agent Key Pair ended time :: scheduleId - {0},  CurrentTime - {1}", new Object[] { jobId,System.currentTimeMillis() });
    }
    
    
    /**
     * This method is used to delete expired key pairs from database
     * 
     * @param currentTime : currentTime
     */
    public static void deleteExpiredAgentKeyPair(long currentTime)
    {
        try
        {
            List<String> tableNames = new ArrayList<String>(2);
            tableNames.add(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname());
            tableNames.add(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname());
            
            // Matches key pairs of any type whose EXPIRY_TIME is strictly before currentTime,
            // joined with their app group rows.
            Criteria criteria = new Criteria(Column.getColumn(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname(), OAuthResource.RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column().toUpperCase()), currentTime, com.zoho.resource.Criteria.Comparator.LESS_THAN.getOperatorType());
            SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
            
            // Ranges are 1-based with 1000 rows per page; the loop ends only when a page comes
            // back null or empty.
            int startIdx = 1;
            int limit = 1000;
            DataObject dataObject;
            while(true)
            {
                selectQuery.setRange(new Range(startIdx, limit));
                dataObject = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), selectQuery);
                if(dataObject == null || dataObject.isEmpty())
                {
                    break;
                }
                int delCount = 0;
                int count=0;
                Iterator<Row> rows = dataObject.getRows(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname());
                while (rows.hasNext())
                {
                    Row keyPairRow = rows.next();
                    
                    // The group row joined to this key pair gives the group id that the REST URIs
                    // need.
                    Row oauthAppGroupRow = dataObject.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), keyPairRow);
                    Object keyType = keyPairRow.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column());
                    Object oauthAppGroupID = oauthAppGroupRow.get(OAuthResource.RESOURCE.OAUTHAPPGROUP.OAUTH_APP_GROUP_ID.column());
                    
                    // Every row on the page is counted, but an expired key is deleted only when
                    // the lookup for a same-type key in the same group expiring after currentTime
                    // returns non-null; otherwise it is left and skipped.
                    count++;
                    //querying active key for the corresponding keyPairRow list to create new keyId for the corresponding KeyPairType
                    if (RestProtoUtil.GET(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID).getQueryString().setCriteria(new com.zoho.resource.Criteria(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE, com.zoho.resource.Criteria.Comparator.EQUALS, keyType)
                    .and(OAuthResource.RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME, com.zoho.resource.Criteria.Comparator.GREATER_THAN, currentTime) 
                    ).build()) != null)
                    {
                        // The row's key id addresses the single key pair to delete.
                        String keyID = String.valueOf(keyPairRow.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_ID.column()));
                        RestProtoUtil.DELETE(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID, keyID));
                        // The column value is unboxed to int, so it must be an Integer, or the
                        // cast throws and the outer catch ends the run; only OAuth-type keys get
                        // new keys created with OAUTHKEYSEXPIRYTIME, and other types are just
                        // deleted.
                        if (((int) keyType) ==  JWTConstants.OAuthKeyType.OAuth.getKeyType())
                        {                            
                            OAuthDBUtil.createRSAKeys((String) oauthAppGroupID, OAUTHKEYSEXPIRYTIME);
                        }
                        String expiryTime = String.valueOf(keyPairRow.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column()));
                        LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: Expired KeyPair deleted :: oauthAppGroupID : {0}, keyPairType : {1}, keyLabel - {2}, Expiry Time - {3}, CurrentTime - {4}",new Object[] { oauthAppGroupID, keyType, keyID, expiryTime, currentTime });
                        delCount++;
                    }                   
                }
                
                // Deleted rows drop out of the next query, so the start skips only the rows kept:
                // with 1000 rows and 600 deleted it goes from 1 to 401, and if all are deleted it
                // stays at 1.
                startIdx+=count-delCount;
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@AgentKeyPair Rotation: Exception occured", e);
        }
    }
    
    /**
     * This method is used to populate new AgentKeyPair in to Database
     * 
     * @param currentTime : currentTime
     * 
     */
    public static void populateNewAgentKeyPair(long currentTime)
    {
        try
        {
            
            List<String> tableNames = new ArrayList<String>(2);
            tableNames.add(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname());
            tableNames.add(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname());
            
            // At most 10 AgentKeyPair rows are read, and only those are checked against the
            // renewal window.
            int startIdx = 1;
            int limit=10;
            Criteria criteria = new Criteria(Column.getColumn(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname(), OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column().toUpperCase()),
                                             JWTConstants.OAuthKeyType.AgentKeyPair.getKeyType(),
                com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType()
            );
            
            //Cases of AgentKeyPair generation
            //initial case:       when there is no AgentKeyPair available
            //not initial case:   when already active AgentKeyPair will come to last one hour prior to expiry
            SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
            
            selectQuery.setRange(new Range(startIdx, limit));
            DataObject dataObject = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), selectQuery);
            String oldKeyID = null;
            if (dataObject != null && !dataObject.isEmpty())
            {
                // The window ends keypair.gen.hour hours (default 1) after currentTime; with 1
                // hour and currentTime T it ends at T + 3,600,000 ms.
                Iterator<Row> rows = dataObject.getRows(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname());
                //nextScheduledTime is current time plus pluggable one hour
                long nextScheduledTime =currentTime+((int)(AccountsConfiguration.getConfigurationTyped("keypair.gen.hour", 1))*oneHourInMSec);
                // Any fetched key expiring after the window ends the method with no new key, so
                // generation needs every fetched AgentKeyPair to expire within it; for example, T
                // + 30 minutes qualifies but T + 2 hours does not.
                while (rows.hasNext())
                {
                    Row keyPairRow = rows.next();
                    long expiryTime = IAMUtil.getLong(String.valueOf(keyPairRow.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.EXPIRY_TIME.column())));
                    if (expiryTime > nextScheduledTime)
                        return;
                    // oldKeyID is taken from the first row reached and is not replaced once it
                    // holds a valid value.
                    if (!IAMUtil.isValid(oldKeyID))
                    {
                        oldKeyID = String.valueOf(keyPairRow.get(OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_ID.column()));
                    }
                    
                }
            }
            else
            {
                // With no AgentKeyPair rows, any OAuth-type key pair stops the method; a new
                // AgentKeyPair is made only when neither type exists, and then with no old label.
                criteria = new Criteria(Column.getColumn(OAuthResource.RESOURCE.OAUTHKEYPAIR.sqlname(), OAuthResource.RESOURCE.OAUTHKEYPAIR.KEY_TYPE.column().toUpperCase()),
                                        JWTConstants.OAuthKeyType.OAuth.getKeyType(),
                    com.zoho.resource.Criteria.Comparator.EQUALS.getOperatorType()
                );
                
                selectQuery = QueryConstructor.get(tableNames, criteria);
                selectQuery.setRange(new Range(startIdx, limit));
                dataObject = DBUtil.getDataObjectForScheduler(KeyPairRotationJob.class.getSimpleName(), selectQuery);
                
                if (dataObject != null && !dataObject.isEmpty())
                {
                    return;
                }
            }
            
            // Reached only when no early return fired; the new key always goes to the SYSTEM app
            // group, whatever groups the rows belong to.
            generateNewKeyPair(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), JWTConstants.OAuthKeyType.AgentKeyPair, oldKeyID, currentTime);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@AgentKeyPair Rotation: Exception occured", e);
        }
    }
    
    /**
     * This method is used to generate AgentKeyPair
     * 
     * @param oauthAppGroupID    : OAuthAppGroupID
     * @param keyPairType        : keyTypes
     * @param oldKeyPairLabel    : oldKeyPair
     * @param currentTime        : currentTime
     * 
     */
    private static void generateNewKeyPair(String oauthAppGroupID, JWTConstants.OAuthKeyType keyPairType, String oldKeyPairLabel, long currentTime)
    {
        try
        {
            // The algorithm comes from the key type and the size is fixed at 2048 bits; both
            // encoded keys are stored as raw bytes.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyPairType.getAlgorithm());
            keyGen.initialize(2048);
            KeyPair pair = keyGen.generateKeyPair();
            PrivateKey priv = pair.getPrivate();
            PublicKey pub = pair.getPublic();
            ByteString publicKey = ByteString.copyFrom(pub.getEncoded());
            ByteString privateKey = ByteString.copyFrom(priv.getEncoded());
            
            String newKeyPairLabel = oldKeyPairLabel;
            do
            {
                // nextInt(100000) gives 0 to 99999, so labels run from 1 to 100000; the loop
                // redraws only on a match with the old label, and a null old label never equals a
                // string, so one draw suffices.
                newKeyPairLabel = String.valueOf((new SecureRandom()).nextInt(100000) + 1);
            }while(newKeyPairLabel.equals(oldKeyPairLabel));
            
            // POSTONPUT stores the pair under the new label with expiry at currentTime plus the
            // type's validity in days converted to milliseconds; for example, 7 days adds
            // 604,800,000 ms.
            OAuthResource.getOAuthKeyPairURI(oauthAppGroupID, newKeyPairLabel).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder()
                                                                                                                                       .setKeyId(newKeyPairLabel)
                                                                                                                                       .setPrivateKey(privateKey)
                                                                                                                                       .setPublicKey(publicKey)
                                                                                                                                       .setExpiryTime(currentTime + (keyPairType.getValidityInDays() * 24 * 60 * 60 * 1000))
                                                                                                                                       .setKeyType(keyPairType.getKeyType())
                                                                                                                                       .setAlgorithm(keyPairType.getAlgorithm())
                                                                                                                                       .build()
            );   
            LOGGER.log(Level.INFO, "@@KeyPairRotationJob:: New KeyPair generated :: oauthAppGroupID : {0}, keyPairType : {1}, keyLabel - {2},  CurrentTime - {3}",new Object[] { oauthAppGroupID, keyPairType.getKeyType(), newKeyPairLabel, currentTime });
          }
        catch(Exception e)
        {
            // Any failure, such as an unknown algorithm, is logged with the old label, and the
            // caller sees no error.
            LOGGER.log(Level.WARNING, "@@AgentKeyPair Rotation: Exception while rotating key : "+oldKeyPairLabel, e);
        }
        
       
    }
}
