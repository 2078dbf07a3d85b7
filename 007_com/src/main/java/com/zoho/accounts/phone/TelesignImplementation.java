/*
 * Implements the provider operations of MobileTransactionApi for Telesign. Each supported
 * operation builds an ampersand-joined parameter string from SMSData and sends it through a
 * TelesignRestAPI created with the matching request type. The response is parsed as JSON and
 * serialized again before it is returned. In call, status, phone identity and bulk SMS, failures
 * are logged and turned into an IAMException with a TS5xx code, while sendSMS lets exceptions
 * reach the caller. Anomaly score, push notification and WhatsApp OTP throw
 * UnsupportedOperationException.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TelesignImplementation extends MobileTransactionApi
{
    private static final Logger LOGGER = Logger.getLogger(TelesignImplementation.class.getName());

    @Override
    public String sendSMS(SMSData smsData) throws Exception 
    {
        String response = null;
        TelesignRestAPI telesignRestAPI= new TelesignRestAPI (TelesignRestAPI.RestRequestType.VerifySMS );

        StringBuilder param = new StringBuilder ( "" );
        param.append ( "phone_number=" ).append ( smsData.getPhoneNo() );
        // The Telesign language code is derived from both the language code and its variant.
        param.append ( "&language=" ).append( SMSUtil.getTelesignLanguageCode ( smsData.getLangCode(), smsData.getLangVariant() ) );
        String verifyCode = smsData.getVerifyCode();
        
        // Optional parameters are appended only when Util.isValid accepts the value, so otherwise
        // they are absent from the request.
        if( Util.isValid( verifyCode ) )
        {
            param.append ( "&verify_code=" ).append ( verifyCode );
            
        }
        
        String message = smsData.getMessage();
        if(Util.isValid( message ) )
        {
            param.append ( "&template=" ).append ( message );
        }

        response = telesignRestAPI.connectAndGet ( param.toString() );
       
        // Parsing here means a response that is not a JSON object throws, and sendSMS has no
        // catch, so that exception goes to the caller.
        JSONObject jsonResponse = new JSONObject ( response );
        return jsonResponse.toString();
    }

    @Override
    public String sendCall ( SMSData smsData) throws IAMException 
    { 
        
        try
        {
            TelesignRestAPI telesignRestAPI = new TelesignRestAPI( TelesignRestAPI.RestRequestType.VerifyCALL );

            StringBuilder param = new StringBuilder ( "" );
            param.append ( "phone_number=" ).append ( smsData.getPhoneNo() );
            param.append ( "&language=" ).append ( SMSUtil.getTelesignLanguageCode ( smsData.getLangCode(), smsData.getLangVariant() ) );
            // Unlike sendSMS, a call always sends verify_code, without a validity check.
            param.append ( "&verify_code=" ).append ( smsData.getVerifyCode() );
            
            // Boolean.parseBoolean ignores case, so "TRUE" also adds pressx=1, while any other
            // value, including the default "false", leaves it out.
            if( Boolean.parseBoolean ( AccountsConfiguration.getConfiguration ( "enable.voice.press.number", "false" ) ) )
            {
                param.append ( "&pressx=1" );
            }
            
            String response = telesignRestAPI.connectAndGet ( param.toString() );
            
            JSONObject jsonResponse = new JSONObject( response );
            return jsonResponse.toString();
        }
        catch(Exception ex)
        {
            // Any failure, including a JSON parse error on the response, ends as TS502 after
            // logging.
            LOGGER.log( Level.WARNING, "Error in sending the verification call, PhoneNo :: {0}, CountryCode :: {1}, ex :: {2}", new Object[]{ smsData.getPhoneNo(), smsData.getLangCode(), ex } );
            throw new IAMException( IAMException.IAMErrorCode.TS502 );
        }
    }

    @Override
    public String requestStatus( String referenceID ) throws IAMException 
    { 
        
        try
        {
            TelesignRestAPI telesignRestAPI = new TelesignRestAPI ( referenceID, TelesignRestAPI.RestRequestType.VerifySTATUS );
            String response = telesignRestAPI.connectAndGet();
            
            JSONObject jsonResponse = new JSONObject ( response );
            return jsonResponse.toString();
        }
        catch(Exception ex)
        {
            // Status lookups take only the reference ID, passed to the constructor, with no
            // parameter string.
            LOGGER.log( Level.WARNING, "Error in requesting the status, ReferenceId :: {0} and Exception :: {1}", new Object[]{ referenceID, ex } );
            throw new IAMException( IAMException.IAMErrorCode.TS500 );
        }
    }

    @Override
    public String getPhoneIdentity( SMSData smsData ) throws IAMException 
    {
        
        try
        {
            // equals is case-sensitive here, so only the exact lowercase "true" switches to the
            // scored lookup, unlike the parseBoolean check in sendCall.
            if( "true".equals( AccountsConfiguration.getConfiguration( "phoneid.score.enabled", "false" ) ) )
            {
                return getPhoneIdScore ( smsData.getPhoneNo(), smsData.getCountryCode(), smsData.getIpAddress() );
            }
            // Without scoring, the phone number is given to the constructor and the request
            // carries no parameters.
            TelesignRestAPI telesignRestAPI = new TelesignRestAPI ( smsData.getPhoneNo(), TelesignRestAPI.RestRequestType.PhoneID );
            
            String response = telesignRestAPI.connectAndGet();
            JSONObject jsonResponse = new JSONObject( response);
            return jsonResponse.toString();
        }
        catch(Exception ex)
        {
            LOGGER.log( Level.WARNING, "Error in requesting the phone identity, PhoneNo :: {0}, ex :: {1}", new Object[]{ smsData.getPhoneNo(), ex } );
            // This also catches the IAMException from getPhoneIdScore, so a scored lookup that
            // fails reaches callers as TS501, not TS500.
            throw new IAMException( IAMException.IAMErrorCode.TS501 );
        }
    }

    @Override
    String getAnomalyScore(SMSData smsData) throws IAMException 
    {
        throw new UnsupportedOperationException( "Anomaly Score operation is not supported for Telesign" );
    }
    
    public String getPhoneIdScore( String phoneNo, String countryCode, String ipAddress ) throws IAMException
    {
        try 
        {
            TelesignRestAPI telesignRestAPI = new TelesignRestAPI ( phoneNo, TelesignRestAPI.RestRequestType.PhoneIDScore);
            // The use-case id is fixed and the caller's IP address is sent as originating_ip. The
            // phone number goes to the constructor, not the parameter string.
            String response = telesignRestAPI.connectAndGet("ucid=BACS&originating_ip="+ipAddress);
            
            JSONObject jsonResponse = new JSONObject ( response );
            return jsonResponse.toString();
        }
        catch(Exception ex)
        {
            LOGGER.log( Level.WARNING,"Error in requesting the phone identity, PhoneNo :: {0}, ex :: {1}",new Object[]{ phoneNo, ex } );
            throw new IAMException( IAMException.IAMErrorCode.TS500 );
        }
    }
    
    @Override
    SMSUtil.SMSProviders getProvider() 
    {
        return SMSUtil.SMSProviders.telesign;
    }

    @Override
    String sendBulkSMS(SMSData smsData) throws Exception 
    {
        
        try
        {
            TelesignRestAPI telesignRestAPI= new TelesignRestAPI ( TelesignRestAPI.RestRequestType.BulkSMS );

            StringBuilder param = new StringBuilder ( "" );
            // Both recipients and template are appended unconditionally, and the phone number
            // field is used as given for the recipient list.
            param.append ( "recipients=" ).append ( smsData.getPhoneNo() );
            param.append ( "&template=" ).append ( smsData.getMessage() );

            String response = telesignRestAPI.connectAndGet ( param.toString() );
            JSONObject jsonResponse = new JSONObject ( response );
            return jsonResponse.toString();
            
        }
        catch(Exception ex)
        {
            LOGGER.log( Level.WARNING, "Error in requesting bulk sms : ex :: {0}", new Object[]{ ex } );
            // The thrown exception carries the original exception's message text.
            throw new IAMException( IAMException.IAMErrorCode.TS500, "Problem while sending bulk SMS in telesign : " + ex.getMessage() );
        }
    }

    @Override
    public boolean sendPushNotification(String deviceToken, String deviceType, JSONObject appData, PushUtil.PushType type, String collapseKey) throws Exception {
        throw new UnsupportedOperationException( "Push Notification operation is not supported for Telesign" );
    }
    
    @Override
    String sendOTPViaWhatsApp(SMSData smsData) throws Exception {
        throw new UnsupportedOperationException( "OTP via Whatsapp operation is not supported for Telesign" );
    }

}
