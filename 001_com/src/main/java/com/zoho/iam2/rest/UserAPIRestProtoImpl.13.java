package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
        {
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    public boolean changeUserDetails(AccountsProto.Account.User userProto) throws IAMException
        {
        if (userProto == null) 
            {
            return false;
            }
        
        User user = Util.getValidatedUser(userProto.getZuid());
        User currentUser = IAMUtil.getCurrentUser();
        // Access is checked before any field is examined, so a caller without rights gets ACL01
        // without doing any other work.
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
            {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        
        boolean isProfileChanged = false;
        String language = null;
        AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder();

        if (IAMUtil.isValid(userProto.getTimezone())) 
            {
            String timeZone = userProto.getTimezone();
            // The policy check runs whenever a timezone is supplied, so U146 is thrown even when
            // the value equals the current one.
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_TIMEZONE.getName()))
                {
                throw new IAMException(IAMException.IAMErrorCode.U146);
                }
            if (!timeZone.equals(user.getTimezone())) 
                {
                uB.setTimezone(timeZone);
                isProfileChanged = true;
                }
            }
        
        // This compares the untrimmed last name, while the update below compares the trimmed one.
        boolean isFulNameChanged = (IAMUtil.isValid(userProto.getFirstName()) && (!userProto.getFirstName().equals(user.getFirstName()))) || (userProto.hasLastName() && (!userProto.getLastName().equals(user.getLastName())));
        // The full-name policy applies only to users with a valid zoid and only when a current
        // user is known. Without a current user the check is skipped.
        if( IAMUtil.isValidZid(user.getZoid()) && isFulNameChanged && currentUser != null && !IAMUtil.checkOrgPolicy(currentUser, OrgPolicy.Policy.CHANGE_FULL_NAME.getName()))
            {
            throw new IAMException(IAMException.IAMErrorCode.U119);
            }
        
        if (IAMUtil.isValid(userProto.getFirstName()) && (!userProto.getFirstName().equals(user.getFirstName()))) 
            {
            uB.setFirstName(userProto.getFirstName());
            isProfileChanged = true;
            }

        if (userProto.hasLastName() && ( !userProto.getLastName().trim().equals(user.getLastName())) ) 
            {
            uB.setLastName(userProto.getLastName().trim());
            isProfileChanged = true;
            }

        if (IAMUtil.isValid(userProto.getDisplayName().trim()) && ( !userProto.getDisplayName().trim().equals(user.getDisplayName()) )) 
            {
            uB.setDisplayName( userProto.getDisplayName().trim() );
            isProfileChanged = true;
            }

        // A gender is used only when it is non-blank and not purely alphabetic. -1 means none was
        // supplied and leaves the stored gender unchanged.
        int gender = IAMUtil.isValid( userProto.getGender().trim() ) && ( !IAMUtil.isAlphabetsOnly(userProto.getGender() ) ) ? Integer.parseInt( userProto.getGender() ) : -1;       
        if(gender != -1 && user.getGender() != gender)
            {
            uB.setGender(ProtoConverterUtil.getUserGender(gender));
            isProfileChanged = true;
            }
        
        if (userProto.hasDateOfBirth() && (user.getDateOfBirth() != userProto.getDateOfBirth())) 
            {
            uB.setDateOfBirth(userProto.getDateOfBirth());
            isProfileChanged = true;
            }

        if (IAMUtil.isValid(userProto.getCountryCode()) && (!userProto.getCountryCode().equals(user.getCountry()))) 
            {
            uB.setCountryCode(userProto.getCountryCode());
            isProfileChanged = true;
            }
        
        if (IAMUtil.isValid(userProto.getSkypeId()) && (!userProto.getSkypeId().equals(user.getSkypeId()))) 
            {
            uB.setSkypeId(userProto.getSkypeId());
            isProfileChanged = true;
            }

        if (userProto.hasLanguageCode()) 
            {
            // The language code and variant are joined so they can be compared with
            // getLanguageWithVariant. For example, "en" with variant "US" gives "en_US", and "en"
            // with no variant stays "en".
            language = userProto.getLanguageCode() + (IAMUtil.isValid(userProto.getLanguageVariant())? "_"+userProto.getLanguageVariant():"");

            if (IAMUtil.isValid(language) && (!language.equals(user.getLanguageWithVariant()))) 
                {
                uB.setLanguageCode(userProto.getLanguageCode());
                uB.setLanguageVariant(userProto.getLanguageVariant());
                isProfileChanged = true;
                }
            }
        
        if ( userProto.hasDateOfJoining() && (userProto.getDateOfJoining() != user.getDateOfJoining()) ) 
            {
            uB.setDateOfJoining(userProto.getDateOfJoining());
            isProfileChanged = true;
            }
        // A present aboutMe always counts as a change, even when it is equal to the stored value
        // or empty.
        if(userProto.hasAboutMe())
            {
            uB.setAboutMe(userProto.getAboutMe());
            isProfileChanged = true;
            }
        
        // The builder carries only the fields that differ, so the PUT sends just those. When
        // nothing changed, no request is made and true is still returned.
        if (isProfileChanged) 
            {
                Accounts.UserURI uuri = Accounts.getUserURI(user.getZaid(), user.getZuid());
                uuri.addAttribute("X_FWD_IAM2_API", "true");
                RestProtoUtil.PUT(uuri, uB.build());
            }
        return true;
        }
    
    public boolean isOriginAccountExist(String emailOrScreenName) throws IAMException
        {
        User u = Util.USERAPI.getUser(emailOrScreenName);
        // Cloned users do not count as an origin account.
        return (u!=null && !u.isClonedUser());
        }

    @Override
    public boolean deleteUserMobileAppSessions(String zuid,String clientID,boolean removeAllSessions, List<String> encRefreshTokens)throws IAMException
        {
        // A selective removal needs at least one token. Only removeAllSessions may be called
        // without one.
        if(!removeAllSessions && (encRefreshTokens==null || encRefreshTokens.isEmpty()))
            {
            throw new IAMException(IAMException.IAMErrorCode.U137);
            }
        String oauthAppGroupId = OAuth2Util.getOAuthGroupForClientID(clientID);
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(oauthAppGroupId,clientID,false);
        if(oauthclient==null)
            {
            throw new IAMException(IAMException.IAMErrorCode.OA105);
            }
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(user == null)
            {
            throw new IAMException(IAMException.IAMErrorCode.U101);
            }
        OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[] oauthRefreshtokens = null;
        if(removeAllSessions)
            {
            oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId,clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build());
            }
        else
            {
            ArrayList<String> refreshTokens = new ArrayList<>(encRefreshTokens.size() );
            // Tokens are decrypted one by one. If any one fails, the whole call fails with OA107
            // and nothing is deleted.
            try { for (String encToken : encRefreshTokens) { refreshTokens.add(CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", encToken, true)); } }
            catch (Exception e) { throw new IAMException(IAMException.IAMErrorCode.OA107); }
            if (!refreshTokens.isEmpty())
                {
                // The query filters on both the user's zuid and the given tokens, so tokens that
                // belong to other users of this client never match.
                oauthRefreshtokens = (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken[])RestProtoUtil.GETS(OAuthResource.getOAuthRefreshTokenURI(oauthAppGroupId,clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN, Criteria.Comparator.IN, refreshTokens))).build());
                }
            }
        if( (oauthRefreshtokens != null) && (oauthRefreshtokens.length>0))
            {
            OAuth2Util.checkAndDeleteSSOToken(oauthclient,Arrays.asList(oauthRefreshtokens),user,AccountsInternalConst.OAuthTokenRevokeReason.user_revoked,false);
            return true;
            }
        // Reaching here means no matching token was found. The call then fails with U137 instead
        // of returning false, so true always means something was revoked.
        throw new IAMException(IAMException.IAMErrorCode.U137);
        }
    
    public boolean deleteUserConnectedApps(String zuid, List<String> clientZids) throws IAMException 
        {
        // A null or empty list returns false without looking up the user.
        if (clientZids != null && clientZids.size() > 0) 
            {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user == null) 
                {
                throw new IAMException(IAMException.IAMErrorCode.U101);
                }
            else
                {
                return RestProtoUtil.DELETE( Accounts.getOAuthAccessGrantURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria( new Criteria( Accounts.RESOURCE.OAUTHACCESSGRANT.CLIENT_ZID, Criteria.Comparator.IN, clientZids ) ).build());
                }                
            }
        return false;
        }
    
    public Map<String , IAMException.IAMErrorCode> activateUser(String zaid, List<String> zuids, boolean activate) throws IAMException
        {
        if(zuids != null && zuids.size() > 0)
            {
            // Requests larger than the iterator threshold are rejected outright with U122, and no
            // user is changed.
            if(zuids.size() > IAMUtil.getIteratorThreshold())
                {
                throw new IAMException(IAMException.IAMErrorCode.U122);
                }
            // Users are looked up only within zaid, so zuids from other accounts count as
            // failures.
            List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
            List<String> validZuids = new ArrayList<String>();
            Map<String , IAMException.IAMErrorCode> failedUsers = new HashMap<String, IAMException.IAMErrorCode>();
            if(users!=null)
                {
                for(User user : users)
                    {
                    validZuids.add(user.getZuid());
                    }
                }
            // removeAll changes the caller's list, so it must be mutable. Afterwards it holds only
            // the zuids not found under this zaid, and every copy of a found zuid is removed.
            zuids.removeAll(validZuids);            
            if(!validZuids.isEmpty())
                {
                Criteria c = new Criteria( Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])validZuids.toArray() );
                Accounts.UserURI uri = Accounts.getUserURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();             
                // One PUT updates the status of every valid user: 1 when activating, 0 when
                // deactivating.
                RestProtoUtil.PUT(uri,  AccountsProto.Account.User.newBuilder().setUserStatus( activate ? 1 : 0 ).build());
                // Deactivation also deletes the users' all-domain tokens, using the same criteria,
                // and records the RTO value as the signout type.
                if(!activate)
                    {
                    Accounts.UserAllDomainsTokenURI uadURI = Accounts.getUserAllDomainsTokenURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                    uadURI.addAttribute("signout_type".toString(),AccountsConstants.AuditOperation.RTO.dbValue());
                    RestProtoUtil.DELETE(uadURI);
                    }
                }
            if(!zuids.isEmpty())
                {
                for(String zuid : zuids)
                    {
                    // Each zuid that was not found is reported with PH107.
                    failedUsers.put( zuid, IAMException.IAMErrorCode.PH107 );
                    }
                }
            // The method returns a map only when something failed. null means every zuid was
            // updated, or the input was null or empty.
            if(!failedUsers.isEmpty())
                {
                return failedUsers;
                }
            }
        return null;
        }
    
    @Override
    public User getUser( String zaid, String emailorphone ) throws IAMException
        {
        if( Util.isValid( zaid ) && Util.isValid( emailorphone ) )
            {
            Criteria criteria = null;
            // The order of checks matters. An email is tried first, then the IAM mobile format,
            // then a plain phone number (matched as mobile screen name or screen name), and
            // anything else is treated as a screen name.
            if( IAMUtil.isValidEmailId( emailorphone ) )
                {
                criteria = new Criteria( Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone );
                }
            else if( IAMUtil.isValidIAMMobileFormat( emailorphone ) )
                {
                criteria = new Criteria( Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone );
                }
            else if( IAMUtil.isValidPhoneNumber( emailorphone ) )  //A phone number may be stored as mobile screen name or as plain screen name
                {
                criteria = new Criteria( Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone ).or( Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone );
                }
            else
                {
                criteria = new Criteria( Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone );
                }
            Accounts.UserURI uri = Accounts.getUserURI( zaid, "_@DOUBLE_SLASH@" ).getQueryString().setCriteria( criteria ).build();
            return ProtoToZliteUtil.toUser( (AccountsProto.Account.User) RestProtoUtil.GET( ProtoToZliteUtil.toUserURIWithSubResources( uri ) ) );            
            }
        // The method returns null when zaid or the identifier is not valid.
        return null;
        }
    
    public boolean addUserRecoveryMobileNumber(String zuid, String countryCode, String mobileNumber) throws IAMException
        {
        try
            {
            if(!IAMUtil.isValidZid(zuid))
                {
                throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
                }
            User user = Util.USERAPI.getUserFromZUID(zuid);
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()));
            // A missing org policy is treated the same as one that disallows this API.
            if(orgPolicy == null || !orgPolicy.isAddRecoveryMobileApiAllowed())
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL06);
                }
            if(!Util.isValidCountryCode(countryCode))
                {
                throw new IAMException(IAMException.IAMErrorCode.ZCC100);
                }
            if(!IAMUtil.isValidPhoneNumber(mobileNumber))
                {
                throw new IAMException(IAMException.IAMErrorCode.PH105);
                }
            // The user is validated again before the role and SMS policy checks run.
            user = Util.getValidatedUser(user);
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false))
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName()))
                {               
                throw new IAMException(IAMException.IAMErrorCode.OP121);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_RECOVERY_MOBILE_NUMBER.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            // The country code is stored and validated in upper case.
            countryCode = countryCode.toUpperCase();
            MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_recovery_mobile, IAMUtil.getCurrentRequest(), user).validateUserMobile();
            // The recovery number is saved unverified, with verification code "0".
            AccountsProto.Account.User.UserMobile userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
            Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).POST(userMobile);
            return true;
            }
        catch(IAMException e)
            {
            throw e;
            }
        catch (ResourceException e)
            {
            // A duplicate-value error from the resource layer means this user already has the
            // number.
            if(e.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102)
                {
                throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given recovery number already exists for the given user.");
                }
            LOGGER.log(Level.SEVERE, "Exception while adding user recovery mobile number", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while adding user recovery mobile number");
            }        
        }

    public boolean upsertUserMobileScreenName(String zuid, String countryCode, String mobileNumber) throws IAMException 
        {
        try 
            {
            if(!IAMUtil.isValidZid(zuid))
                {
                throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid ZUID parameter passed");
                }
            if(!Util.isValidCountryCode(countryCode))
                {
                throw new IAMException(IAMException.IAMErrorCode.ZCC100);
                }
            if(!IAMUtil.isValidPhoneNumber(mobileNumber))
                {
                throw new IAMException(IAMException.IAMErrorCode.PH105);
                }
            User user = Util.getValidatedUser(zuid);
            if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false))
                {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }        
            // Changing the login number also requires the CHANGE_PRIMARY_EMAIL policy.
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PRIMARY_EMAIL.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.U114);
                }
            if (!IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName())) 
                {
                throw new IAMException(IAMException.IAMErrorCode.OP116);
                }
            countryCode = countryCode.toUpperCase();
            MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber, AccountsInternalConst.MobileSMSUseCase.add_login_mobile, IAMUtil.getCurrentRequest(), user);
            String iamFormatMobile = mnv.getIAMFormatMobile();
            User mobileUser = Util.USERAPI.getUser(iamFormatMobile);
            // The lookup uses the IAM-formatted number. A match on the same user is reported as a
            // duplicate (Z102), and a match on any other user as U138.
            if(mobileUser!=null)     //throw exception if login number already exists
                {
                if(mobileUser.getZuid().equals(user.getZuid()))
                    {
                    throw new IAMException(IAMException.IAMErrorCode.Z102, "Duplicate value, Given Screen Name already exists for the given user."); 
                    }
                else
                    {
                    throw new IAMException(IAMException.IAMErrorCode.U138);
                    }
                }
            // The current mobile screen name is read before the new one is added, so the old
            // number can still be found and removed at the end.
            UserEmail userEmail = user.getMobileScreenName();
            Accounts.UserMobileURI umURI = Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobileNumber);
            AccountsProto.Account.User.UserMobile userMobile = umURI.GET();
            // If the number already exists as a user mobile, it is promoted to screen name. The
            // screen name's status copies the mobile's verified flag (1 verified, 0 not), and an
            // unverified number is validated again first.
            if(userMobile != null)
                {                        
                if(!userMobile.getIsVerified())
                    {
                    mnv.validateMobileScreenName();                                   //In case userMobile exists but is not verified
                    }
                RestProtoUtil.POST(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZuid()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamFormatMobile).setUserMobileStatus(userMobile.getIsVerified() ? 1 : 0).build());
                }
            else
                {
                mnv.validateMobileScreenName();     //validate the number before adding it as screen name
                // A new number is stored unverified with mode RECOVERY_NUMBER, and the attribute
                // asks the POST to also add it as the mobile screen name.
                userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(mobileNumber).setCountryCode(countryCode).setVerificationCode("0").setIsVerified(false).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build();
                RestProtoUtil.POST(umURI.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), userMobile);
                }
            // The previous login number's mobile entry is removed on a best-effort basis. A
            // failure is only logged, so the new screen name stays in place.
            if(userEmail != null)
                {
                try
                    {
                    UserPhone userPhone = new UserPhone(userEmail.getEmailId());
                    Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userPhone.getPhoneNumber()).DELETE();
                    }                
                catch(Exception e)         //to try delete previous mobile screen name if existing
                    {
                    LOGGER.log(Level.SEVERE, "Exception while deleting exisiting user mobile", e);
                    }
                }
            return true;
            } 
        catch(IAMException e)
            {
            throw e;
            }
        catch (ResourceException e)
            {
            // Any other ResourceException is logged and reported as the generic Z101 error.
            if(e.getErrorCodeObj() == IAMException.IAMErrorCode.Z112)
                {
                throw new IAMException(IAMException.IAMErrorCode.Z112, "Given login number already exists in another Data Center"); 
                }
            LOGGER.log(Level.SEVERE, "Exception while updating user screen name & user mobile", e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception while updating user login number");
            }
        }
    
    }
