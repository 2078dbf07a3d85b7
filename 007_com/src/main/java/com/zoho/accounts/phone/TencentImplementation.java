/*
 * Implements the MobileTransactionApi operations that Tencent supports: sending a verification
 * code as a text SMS or as a voice call. Each request is signed by combining a Unix time in
 * seconds and a random six-digit value with the app key and the normalized phone number into a
 * SHA-256 hex signature placed in the JSON body. The app id and the same random value go into the
 * URL query. Every other operation throws UnsupportedOperationException.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.resource.ResourceException;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentImplementation extends MobileTransactionApi
{
    private static final Logger LOGGER = Logger.getLogger( TencentImplementation.class.getName() );
    
    /**
     * The app id and key are read once for each instance, when it is constructed.
     */
    String appid = SMSUtil.getTencentAppId();
    String appkey = SMSUtil.getTencentAppkey();
    
    
    public static long getCurrentTime()
    {
        // Integer division drops the milliseconds: 1700000000123 ms becomes 1700000000.
        return (System.currentTimeMillis()/1000L);
    }
    
    /**
     * floorMod returns 0..899999 even when nextLong is negative, so adding 100000 always gives six
     * digits. A remainder of 42 gives 100042.
     */
    public static long getRandom()
    {   
        // six-digit value in the range 100000..999999
        return (Math.floorMod(new SecureRandom().nextLong(), 900000L) + 100000L);
    }
    
    /**
     * The fields are joined in the fixed order appkey, random, time, mobile, for example
     * "appkey=K&random=100042&time=1700000000&mobile=N", and hashed to a 64-character lowercase
     * hex string.
     */
    public static String calculateSignature(String appkey, long random, long time, String phoneNumber)
    {
        StringBuffer buffer = new StringBuffer("appkey=");
        buffer.append(appkey).append("&random=").append(random)
                .append("&time=").append(time)
                .append("&mobile=").append(phoneNumber);
        return DigestUtils.sha256Hex( buffer.toString() );
    }

    @Override
    public String sendSMS(SMSData smsData) throws Exception
    {
        long time = getCurrentTime();
        long random = getRandom();

        JSONObject request = new JSONObject();
        JSONObject phoneDetails = new JSONObject();

        // The same normalized number goes into tel.mobile and into the signature, so the signed
        // value matches the one the body carries.
        String phoneNo = PhoneUtil.getValidPhoneNumber( smsData.getCountryCode(), smsData.getPhoneNo() );

        phoneDetails.put("mobile", phoneNo );
        phoneDetails.put("nationcode", SMSUtil.getISDCode( smsData.getCountryCode() ) );

        // The $$CODE$$ placeholder in the stored message is replaced by the verification code.
        String message = smsData.getMessage().replace ( "$$CODE$$", smsData.getVerifyCode () ) ;
        request.put("msg", message);
        request.put("sig", calculateSignature(appkey,random,time,phoneNo));
        request.put("tel", phoneDetails);
        request.put("time", time);
        request.put("type", 0);

        // The random in the query is the same value that was signed into sig.
        StringBuilder param = new StringBuilder("?");
        param.append("sdkappid=").append(appid).append("&random=").append(random);
        return CSUtil.connectAndPost(SMSUtil.getTencentSMSUrl()+param.toString() , 3000, request.toString(), "", false );
    }

    @Override
    public String sendCall( SMSData smsData ) throws ResourceException 
    {
        String response = null;
        
        long time = getCurrentTime();
        long random = getRandom();
        // The default localized message is formatted with "$$CODE$$" as its argument, so the
        // placeholder survives and is replaced by the code on the next line.
        String message  = AccountsConfiguration.getConfiguration( "mobile.verification.message", I18NUtil.getMessage( I18NUtil.getLocale( smsData.getLangCode() ), "IAM.ZOHO.TFA.CN.VERIFICATION.MSG", new Object[]{ "$$CODE$$" } ) );
        
        message = message.replace ( "$$CODE$$", smsData.getVerifyCode() );
        
        JSONObject request = new JSONObject();
        JSONObject phoneDetails = new JSONObject();
        
        String phoneNo = PhoneUtil.getValidPhoneNumber( smsData.getCountryCode(), smsData.getPhoneNo() );
        
        try
        {
            phoneDetails.put("mobile", phoneNo );
            phoneDetails.put("nationcode", SMSUtil.getISDCode( smsData.getCountryCode() ) );
            
            request.put("playtimes", 2);
            request.put("promptfile", message);
            request.put("prompttype", 2);
            request.put("sig", calculateSignature( appkey, random, time, phoneNo ) );
            request.put("tel", phoneDetails);
            request.put("time", time);
        }
        catch( JSONException e )
        {
            // A JSON error is only logged, and the request built so far is still sent.
            LOGGER.log( Level.WARNING, "@@TencentImplementation: Exception while forming JSON object", e );
        }
        
        StringBuilder param = new StringBuilder();
        param.append("?").append("sdkappid=").append(appid).append("&random=").append(random);
        
        // Unlike sendSMS, this uses the two-argument connectAndPost, and the provider's response
        // is returned without parsing.
        response = CSUtil.connectAndPost( SMSUtil.getTencentCallUrl() + param.toString(), request.toString() );
        
        return response;
    }

    @Override
    String requestStatus( String referenceID ) throws ResourceException 
    {
        // Status lookup, phone identity, anomaly score, bulk SMS, push notification and WhatsApp
        // OTP are not offered for this provider and always throw.
        throw new UnsupportedOperationException( "Request status operation is not supported for Tencent" );
    }

    @Override
    String getPhoneIdentity( SMSData data ) throws ResourceException
    {
        throw new UnsupportedOperationException( "Get Phone Identity operation is not supported for Tencent" );
    }

    @Override
    String getAnomalyScore(SMSData smsData) throws ResourceException 
    {
        throw new UnsupportedOperationException( "Anomaly Score operation is not supported for Tencent" );
    }

    @Override
    SMSUtil.SMSProviders getProvider() 
    {
        return SMSUtil.SMSProviders.tencent;
    }

    @Override
    String sendBulkSMS(SMSData smsData) throws Exception 
    {
        throw new UnsupportedOperationException( "bulk is not supported for Tencent" );
    }

    @Override
    public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
        throw new UnsupportedOperationException( "Push Notification operation is not supported for Tencent" );
    }
    
    @Override
    String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
        throw new UnsupportedOperationException( "OTP via Whatsapp operation is not supported for Tencent" );
    }

}
