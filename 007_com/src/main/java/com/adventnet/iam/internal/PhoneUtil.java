/*
 * Reads a user's stored mobile numbers through the Accounts user-mobile resource, filtered by mode
 * (TFA or recovery) and by verification state, and picks one for TFA, recovery or SMS use. Every
 * list lookup except hasRecoveryNumbers and getUserUnVerifiedNumber passes its results through
 * getValidUserMobiles. That method rewrites stored numbers beginning with '0' into a form
 * getValidPhoneNumber accepts, persists the change, moves a matching mobile screen name and clears
 * the user cache. A read can therefore write to the store, and the returned arrays may hold
 * rewritten entries. getUserUnVerifiedNumber also writes, turning unverified sign-up numbers into
 * recovery numbers.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.util.AccountsInternalConst.Attributes;
import com.zoho.accounts.internal.util.AccountsInternalConst.UserMobileMode;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceException.ResourceErrorCode;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneUtil {

    private static final Logger LOGGER = Logger.getLogger(PhoneUtil.class.getName());
    
    /**
     * Returns the validator's verdict for the number checked together with its country code; an
     * IAMException from getting or running the validator counts as an invalid number instead of
     * propagating.
     */
    public static boolean isValidNumber(String number, String countryCode)
    {

        try{
            return MobileNoValidator.getInstance(countryCode, number).isValidMobileWithCountryCode();
        }
        catch (IAMException e){
            return false;
        }
    }

    /**
     * Tries up to two trimmed forms of the number against the country code and returns the first
     * that validates, else the caller's original string. Returns null when either argument fails
     * Util.isValid or when any exception is thrown, so callers must handle null.
     */
    public static String getValidPhoneNumber(String ccode, String mobile) {

        try {

            if(Util.isValid(ccode) && Util.isValid(mobile)){

                String originalMob=mobile;

                // Removes one character per pass while two zeros lead, so at most one leading zero
                // survives: "00091234" becomes "091234".
                while (mobile.startsWith("00")){
                    mobile = mobile.substring(1,mobile.length());
                }

                if (MobileNoValidator.isValidMobile(mobile, ccode)) 
                {
                    return mobile;
                } 
                else
                {
                    // The second attempt drops the first character whatever it is; for "091234" it
                    // tries "91234".
                    mobile = mobile.substring(1);
                    if (MobileNoValidator.isValidMobile(mobile, ccode)) 
                    {
                        return mobile;
                    }
                }

                // Neither form validated, so the untrimmed input comes back unchanged;
                // getValidUserMobiles relies on this, using equals to see that nothing needs
                // rewriting.
                return originalMob;
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING,"@@@PhoneUtil PhoneNumberUtil Exception while parsing mobile number "+mobile,ex);
        }
        return null;
    }

    /**
     * Returns the first verified number whose mode is TFA, in the order the lookup returns them.
     * Returns null for a null user or when nothing matches.
     */
    public static UserMobile getUserTFANumber(User user) throws ResourceException {

        if(user != null){
            UserMobile nums[]= PhoneUtil.getUserVerifiedNumbers(user);
            if(nums!= null) {
                for(UserMobile um: nums)
                {
                    if(um.getMode() == UserMobileMode.TFA_NUMBER.getValue())
                    {
                        return um;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getUserTFANumber, but the TFA number must also be primary, so a user whose
     * TFA numbers are all non-primary gets null.
     */
    public static UserMobile getUserPrimaryTFANumber(User user) throws ResourceException {

        if(user != null){
            UserMobile nums[]= PhoneUtil.getUserVerifiedNumbers(user);
            if(nums!= null) {
                for(UserMobile um: nums)
                {
                    if(um.getMode() == UserMobileMode.TFA_NUMBER.getValue() && um.getIsPrimary())
                    {
                        return um;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Unlike the other lookups, this fetches through RestProtoUtil.GETS and declares IAMException.
     * The store-side criteria keep only verified TFA numbers before leading-zero normalization.
     */
    public static UserMobile[] getUserTFANumbers(User user) throws IAMException {

        if(user != null){
            Criteria c1 = new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.TFA_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, true);

            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c1).build();

            UserMobile[] nums= getValidUserMobiles(user, (UserMobile[])RestProtoUtil.GETS(uri));
            return nums;
        }
        return null;
    }

    public static UserMobile[] getUserRecoveryNumbers(User user) throws ResourceException {

        if(user != null){
            Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.RECOVERY_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, true);

            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(c2).build();

            UserMobile[] nums = getValidUserMobiles(user, uri.GETS());
            return nums;
        }
        return null;
    }

    public static UserMobile[] getUnverifiedUserRecoveryNumbers(User user) throws ResourceException {

        if(user != null){
            Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.RECOVERY_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, false);

            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(c2).build();

            UserMobile[] nums = getValidUserMobiles(user, uri.GETS());
            return nums;
        }
        return null;
    }

    /**
     * Checks for any recovery-mode number regardless of verification with a single-resource GET,
     * where a non-null result means one exists. No normalization is applied.
     */
    public static boolean hasRecoveryNumbers(User user) throws ResourceException {

        if(user!=null){
            Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, UserMobileMode.RECOVERY_NUMBER.getValue());

            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(c2).build();

            UserMobile nums = uri.GET();
            if(nums!=null){
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers a primary verified recovery number. With no primary it returns the last entry
     * iterated, because rum is overwritten on each pass. An empty array yields null.
     */
    public static UserMobile getUserRecoveryNumber(User user) throws ResourceException {
        UserMobile nums[]=getUserRecoveryNumbers(user);

        if(nums != null) {
            UserMobile rum=null;
            for(UserMobile um: nums){
                if(um.getIsPrimary())
                {
                    return um;
                }
                rum=um;
            }
            return rum;
        }
        return null;
    }

    /**
     * Despite the getter name, this writes. Each unverified number in the unverified sign-up mode
     * is switched to recovery mode with a PUT. When at least one PUT was issued, the list is
     * fetched again so the returned entries carry the new mode. Results skip leading-zero
     * normalization.
     */
    public static UserMobile[] getUserUnVerifiedNumber(User user) throws ResourceException {

        if(user != null){
            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, false)).build();
            UserMobile[] nums =uri.GETS();
            int flag=0;

            if(nums != null){
                for(UserMobile um: nums)
                {

                    if(um.getMode() == UserMobileMode.UNVERIFIED_SIGNUP_NO.getValue())
                    {
                        flag++;
                        UserMobile.Builder mob=UserMobile.newBuilder().setMode(UserMobileMode.RECOVERY_NUMBER.getValue());
                        Accounts.UserMobileURI muri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), um.getMobile());
                        muri.PUT(mob.build());
                    }
                }
                if(flag>0){
                    nums = uri.GETS();
                }
            }
            return nums;
        }
        return null;
    }


    public static UserMobile[] getUserVerifiedNumbers(User user) throws ResourceException 
    {

        if(user != null){
            Accounts.UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, true)).build();
            UserMobile[] nums =getValidUserMobiles(user, uri.GETS());
            return nums;
        }
        return null;
    }

    /**
     * Picks the primary verified number, else the first verified one. Returns null when there are
     * none or the user is null.
     */
    public static UserMobile getMobileNumberForSMS(User user) throws ResourceException {
        if(user != null)
        {
            UserMobile nums[]=PhoneUtil.getUserVerifiedNumbers(user);

            if(nums!= null) 
            {
                for(UserMobile um: nums){
                    if(um.getIsPrimary())
                    {
                        return um;
                    }
                }
                return nums.length>0?nums[0]:null;
            }
        }
        return null;

    }
    /**
     * For each entry whose stored number starts with '0', rewrites it when getValidPhoneNumber
     * yields a different form. Each rewrite is persisted and put into the caller's array in place,
     * and that same array is returned. An exception before the slot is assigned leaves the
     * original entry; one thrown later, in the screen-name update, comes after the slot was
     * replaced.
     */
    public static UserMobile[] getValidUserMobiles(User user, UserMobile[] userMobiles){

        // The whole pass depends on the enable.existing.db.num.zero.handling setting, which
        // defaults to true. When it is off, or the array is null, the input is returned untouched.
        if(userMobiles!= null && (Boolean)AccountsConfiguration.getConfigurationTyped("enable.existing.db.num.zero.handling", true)) 
        {
            
            for(int index=0; index<userMobiles.length; index++){

                UserMobile um = userMobiles[index];
                
                String mobile = null;
                if(um!=null && (mobile = um.getMobile()).charAt(0)=='0')
                {
                    String validMobile=PhoneUtil.getValidPhoneNumber(um.getCountryCode(), mobile);
                    // Equal strings mean no trimmed form validated, so the entry is left alone;
                    // for example "0987" that already validates is kept.
                    if(!mobile.equals(validMobile)) {
                        try{
                            // The URI is keyed by the old number, so the PUT below renames that
                            // record to validMobile.
                            Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile);
                            um=um.toBuilder().setMobile(validMobile).build();
                            try{
                                umURI.PUT(um);
                            }
                            catch(ResourceException e){
                                // On a Z102 error from the rename, a verified entry is written
                                // onto the record keyed by the new number, limited by criteria to
                                // a record not yet verified. The old-number record is then deleted
                                // whether or not the entry was verified.
                                if(e.getErrorCodeObj() == ResourceErrorCode.Z102){
                                    if(um.getIsVerified()){
                                        Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), validMobile).getQueryString()
                                        .setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, false)).build()
                                        .PUT(um);
                                    }
                                    umURI.DELETE();
                                }
                            }
                            LOGGER.log(Level.INFO,"Preceding 0 handled in usermobile and updated in db for zuid ::: {0}", user.getZuid());
                            // The array now holds the rewritten entry even when the rename took
                            // the Z102 path.
                            userMobiles[index] = um;
                            UserEmail msn = user.getMobileScreenName();
                            String diallingCode = SMSUtil.getISDCode(um.getCountryCode())+ "";

                            // The screen name holds the number combined with its dialling code by
                            // UserPhone.formatToIAMMobile, so the old number is formatted the same
                            // way to test whether it is the one in use.
                            if(msn!=null && msn.getEmailId().equals(UserPhone.formatToIAMMobile(diallingCode, mobile))){
                                AccountsProto.Account.User.MobileScreenName.Builder msnBuilder = AccountsProto.Account.User.MobileScreenName.newBuilder();
                                try{
                                    Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid(), msn.getEmailId())
                                    .addAttribute(Attributes.SKIP_ORGPOLICY_CHECK.getValue(), "true")
                                    .PUT(msnBuilder.setMobileScreenName(UserPhone.formatToIAMMobile(diallingCode, validMobile)).build());
                                }
                                catch(Exception e){
                                    if( e instanceof ResourceException && (ResourceErrorCode.Z102 == ((ResourceException)e).getErrorCodeObj()) 
                                      || (e instanceof IAMException && (IAMErrorCode.Z112 == ((IAMException)e).getErrorCodeObj()))){
                                        // screen name already taken or already updated; nothing to do
                                    }
                                    else{
                                      // Any other exception goes to the outer catch, which only
                                      // logs it, so the mobile rewrite already made stays in
                                      // place.
                                      throw e;
                                    }
                                }
                                LOGGER.log(Level.INFO,"Preceding 0 removed from mobilescreenname and updated in db for zuid ::: {0}", user.getZuid());
                            }
                        }
                        catch(Exception e){
                            LOGGER.log(Level.WARNING, "Exception while trying to update valid mobile no. in db for zuid ::: "+user.getZuid(), e);
                        }
                        finally{
                            // The user cache is cleared after every attempted rewrite, whether it
                            // succeeded or not.
                            Util.clearCurrentUserCache(user);
                        }
                    }
                }
            }
        }
        return userMobiles;
    }
}
