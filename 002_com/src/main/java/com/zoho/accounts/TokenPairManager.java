/*
 * Reads and writes a pair of session tokens, ADT and BDT, kept as two cookies whose names get a
 * per-tenant suffix for client users. initFromCookie builds a manager and adds a
 * TokenPairAuthHeader when both cookies hold valid values. setCookie later takes such headers back
 * out of the inherited header list and writes both cookies to the response. TokenPairAuthHeader
 * holds the pair, joins it into an authtoken string, and can also be built from an "adt#bdt" pair
 * string or an API token. Its nested enum packs both tokens into one single-domain (SDT) cookie
 * value and unpacks them again.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMUtil;
import com.zoho.protobuf.CodedInputStream;
import com.zoho.protobuf.CodedOutputStream;
import com.zoho.resource.AuthHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TokenPairManager extends AuthHeaderManager
{
    /**
     * The configured name is used as is for ordinary users; for client users "_client_" and the
     * zaid are appended, so a configured name "adt" with zaid "42" becomes "adt_client_42" and
     * each tenant gets its own cookie.
     */
    public static String getCookieName(AccountsConfiguration cookieConfig,String zaid,boolean isClientUser) {
        String cookiename = (String)cookieConfig.getValue();
        if(isClientUser) {
            cookiename = cookiename + "_client_" + zaid;
        }
        return cookiename;
    }
    
    /**
     * The manager is returned even when no header was added, so callers get an empty manager
     * rather than null when the cookies are missing.
     */
    public static TokenPairManager initFromCookie(HttpServletRequest request,String zaid,boolean isClientUser){
        TokenPairManager manager = new TokenPairManager(zaid,isClientUser);
        TokenPairAuthHeader tokenPairAuth = initTokenPairAuthHeaderFromCookie(request,zaid,isClientUser);
        if(tokenPairAuth != null) {
            manager.addAuthHeader(tokenPairAuth);
        }
        return manager;
    }
    
    /**
     * A header comes back only when both the ADT and BDT cookies are present and getInstance
     * accepts both values; the BDT cookie is looked up only after the ADT one is found. The
     * request's server name becomes the header's domain.
     */
    public static TokenPairAuthHeader initTokenPairAuthHeaderFromCookie(HttpServletRequest request,String zaid, boolean isClientUser){
        String cookieName1  =  getCookieName(AccountsConfiguration.IAM_ADT_COOKIE_NAME,zaid, isClientUser);
        Cookie cookie1 = AccountsUtil.getCookie(request, cookieName1);
        if(cookie1 != null){
            String cookieName2  =  getCookieName(AccountsConfiguration.IAM_BDT_COOKIE_NAME,zaid,isClientUser);
            Cookie cookie2 = AccountsUtil.getCookie(request, cookieName2);
            if(cookie2 != null) {
                TokenPairAuthHeader tokenPairAuth = TokenPairAuthHeader.getInstance(zaid,cookie1.getValue(),cookie2.getValue(),request.getServerName(), isClientUser);
                return tokenPairAuth;
            }
        }
        return null;
    }
    
    public static AuthHeader initAuthHeaderFromCookieWithConfCheck(HttpServletRequest request,String zaid, boolean isClientUser){
        AuthHeader ah = initTokenPairAuthHeaderFromCookie(request,zaid, isClientUser);
        return ah;
    }
    
    private String zaid = null;
    private boolean isClientUser = false;
    
    public TokenPairManager(String zaid,boolean isClientUser) {
        super();
        this.zaid = zaid;
        this.isClientUser = isClientUser;
    }
    
    @Override
    public void setCookie(HttpServletRequest request,HttpServletResponse response,int remember,boolean isSecure) {
        // These empty values stay when no token pair header is held, so both cookies are then
        // written with empty contents.
        String adtcookievalue = "";
        String bdtcookievalue = "";
        if(authHeaders != null) {
            List<AuthHeader> removeAuthHeader = new ArrayList<>();
            // If several token pair headers are present, the last one's tokens win, since each
            // pass overwrites the two values.
            for(AuthHeader authHeader:authHeaders) {
                if(authHeader instanceof TokenPairAuthHeader) {
                    TokenPairAuthHeader tokenPairAuth = (TokenPairAuthHeader)authHeader;
                    adtcookievalue = tokenPairAuth.getAdtToken();
                    bdtcookievalue = tokenPairAuth.getBdtToken();
                    removeAuthHeader.add(authHeader);
                }
            }
            // Removing after the loop rather than inside it avoids changing the list while
            // iterating over it; every token pair header is dropped, so a second call writes empty
            // cookies.
            authHeaders.removeAll(removeAuthHeader);
        }
        IAMCookie adt = new IAMCookie(getCookieName(AccountsConfiguration.IAM_ADT_COOKIE_NAME,zaid,isClientUser), adtcookievalue);
        String cd = getCookieDomain();
        if(cd != null)
            {
                adt.setDomain(cd);
            }
        adt.setMaxAge(remember);
        adt.setHttpOnly(true);
        adt.setSecure(isSecure);
        // Browsers accept SameSite=None only on Secure cookies, so insecure responses fall back to
        // Lax.
        if(isSecure) {
            adt.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
        } else {
            adt.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
        }
        adt.setCookiePriority(IAMCookie.CookiePriority.HIGH);
        IAMUtil.addCookie(response, adt);

        // The BDT cookie gets the same domain, max age and flags as the ADT cookie so the two stay
        // paired.
        IAMCookie bdt = new IAMCookie(getCookieName(AccountsConfiguration.IAM_BDT_COOKIE_NAME,zaid,isClientUser), bdtcookievalue);
        if(cd != null)
            {
                bdt.setDomain(cd);
            }
        bdt.setMaxAge(remember);
        bdt.setHttpOnly(true);
        bdt.setSecure(isSecure);
        if(isSecure) {
            bdt.setSameSiteCookie(IAMCookie.SameSiteCookie.NONE);
        } else {
            bdt.setSameSiteCookie(IAMCookie.SameSiteCookie.LAX);
        }
        bdt.setCookiePriority(IAMCookie.CookiePriority.HIGH);
        IAMUtil.addCookie(response, bdt);

    }
    
    /**
     * Finds the tenant that an adt token was issued for.
     */
    public abstract static class TenantResolver {
        public abstract String resolveTenant(String adtToken);
    }

    public static class TokenPairAuthHeader extends AuthHeader{
        private String adtToken = null;
        private String bdtToken = null;
        private boolean isClientUser=false;
        public static final String TOKENPAIR_SEPARATOR = "#";
        public static final String TOKENPAIR_TOKEN_SEPARATOR = "-";
        
        private TokenPairAuthHeader(String zaid,String adtToken,String bdtToken,String domain,boolean isClientuser){
            setZaid(zaid);
            // The authtoken joins both tokens and the client flag, so tokens "a" and "b" for a
            // non-client user give "a#b#false".
            setAuthtoken(adtToken+TOKENPAIR_SEPARATOR+bdtToken+TOKENPAIR_SEPARATOR+isClientuser, domain);
            setScheme(AuthHeader.Scheme.ticket);
            this.adtToken = adtToken;
            this.bdtToken = bdtToken;
            this.isClientUser = isClientuser;
        }
        
        /**
         * The API token is split on "-": with three or more parts, e.g. "1-2-3", the first part
         * becomes the zuid and the whole string the authtoken; with fewer parts nothing is set and
         * the header stays empty.
         */
        private TokenPairAuthHeader(String apiToken,String domain, boolean isClientuser){
            String[] ids = apiToken.split(TOKENPAIR_TOKEN_SEPARATOR);
            if(ids.length >2) {
                setZuid(ids[0]);
                setAuthtoken(apiToken, domain);
                this.isClientUser=isClientuser;
            }
        }
        
        public static TokenPairAuthHeader getInstanceForAPIToken(String apiToken,String domain, boolean isClientUser){
            if(apiToken == null) {
                return null;
            }
            TokenPairAuthHeader auth = new TokenPairAuthHeader(apiToken,domain, isClientUser);
            return auth;
        }

        /**
         * Null for headers built from an API token, which set neither token.
         */
        public String getAdtToken() {
            return this.adtToken;
        }
        public String getBdtToken(){
            return this.bdtToken;
        }

        public String getAdtCookieName(){
            return TokenPairManager.getCookieName(AccountsConfiguration.IAM_ADT_COOKIE_NAME,this.getZaid(), this.isClientUser);
        }

        public String getBdtCookieName(){
            return TokenPairManager.getCookieName(AccountsConfiguration.IAM_BDT_COOKIE_NAME,this.getZaid(), this.isClientUser);
        }

        public String getSDTCookieName(){
            return TokenPairManager.getCookieName(AccountsConfiguration.IAM_SDT_COOKIE_NAME,this.getZaid(), this.isClientUser);
        }

        /**
         * The single-domain token cookie value that carries both tokens of the pair.
         */
        public String getSDTToken(){
            return SDTCookieEncodingFormat.BASE64_URL_PROTOBUF_BYTES.buildToken(this.adtToken, this.bdtToken);
        }

        public static String getWmsCookieName(String portalID){
            // The client flag is whether IAMUtil.isValid accepts the portal id, so a valid id gets
            // the "_client_" suffix and any other id gets the configured name unchanged.
            return TokenPairManager.getCookieName(AccountsConfiguration.IAM_WMS_COOKIE_NAME,portalID,IAMUtil.isValid(portalID));
        }
        
        public static TokenPairAuthHeader getInstance(String zaid,String adtToken,String bdtToken,String domain,boolean isClientuser){
            if(!AccountsUtil.isValid(adtToken) || !AccountsUtil.isValid(bdtToken)) {
                return null;
            }
            TokenPairAuthHeader auth = new TokenPairAuthHeader(zaid,adtToken,bdtToken,domain,isClientuser);
            return auth;
        }
        
        /**
         * Only the first two "#"-separated parts are used, so a trailing client flag as in an
         * authtoken is ignored and the isClientuser argument counts instead; e.g. "a#b#true" gives
         * ADT "a" and BDT "b".
         */
        public static TokenPairAuthHeader getInstance(String zaid,String tokenPair,String domain,boolean isClientuser){
            if(!AccountsUtil.isTokenPairCookie(tokenPair)) {
                return null;
            }
            String[] tokens = tokenPair.split(TOKENPAIR_SEPARATOR);
            if(tokens.length >=2) {
                return getInstance(zaid, tokens[0],tokens[1],domain,isClientuser);
            }
            return null;
        }
        
        public static TokenPairAuthHeader getInstance(String tokenPair,String domain, boolean isClientUser){
            return getInstance(null, tokenPair, domain, isClientUser);
        }

        /**
         * The forms of the single-domain token (SDT) cookie, which carries both tokens of a pair in
         * one value.
         */
        public enum SDTCookieEncodingFormat {
            /**
             * The ADT and the BDT as the string fields 1 and 2 of a protobuf message, in URL-safe
             * Base64 without padding.
             */
            BASE64_URL_PROTOBUF_BYTES;

            /**
             * A protobuf tag is the field number shifted left three bits ORed with the wire type,
             * and wire type 2 marks a length-delimited field such as a string, so the ADT tag is
             * 10 and the BDT tag 18.
             */
            private static final int ADT_TAG = (1 << 3) | 2;
            private static final int BDT_TAG = (2 << 3) | 2;

            /**
             * ADT is written as field 1 and BDT as field 2, and the stream is flushed before the
             * byte array is read, since bytes still buffered in the coded stream would otherwise
             * be missing. Writing to a ByteArrayOutputStream does not itself throw IOException;
             * any that arises is rethrown unchecked.
             */
            public String buildToken(String adtToken, String bdtToken) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                    out.writeString(1, adtToken);
                    out.writeString(2, bdtToken);
                    out.flush();
                    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }

            /**
             * The token pair "adt#bdt" that the value holds; null when it is not of this form.
             */
            public String getTokenPairTicket(String cookieValue) {
                try {
                    // A value that is not URL-safe Base64 makes the decoder throw
                    // IllegalArgumentException, caught below, so such values come back as null.
                    CodedInputStream in = CodedInputStream.newInstance(Base64.getUrlDecoder().decode(cookieValue));
                    String adtToken = null;
                    String bdtToken = null;
                    int tag;
                    // readTag returns 0 at the end of input; fields other than 1 and 2 are
                    // skipped, and skipField returning false ends the loop early. A field that
                    // appears twice keeps its last value.
                    while ((tag = in.readTag()) != 0) {
                        if (tag == ADT_TAG) {
                            adtToken = in.readString();
                        } else if (tag == BDT_TAG) {
                            bdtToken = in.readString();
                        } else if (!in.skipField(tag)) {
                            break;
                        }
                    }
                    // Both tokens must be present and valid; the ticket carries no client flag, so
                    // fields "a" and "b" give "a#b".
                    if (AccountsUtil.isValid(adtToken) && AccountsUtil.isValid(bdtToken)) {
                        return adtToken + TOKENPAIR_SEPARATOR + bdtToken;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // not a value of this form
                }
                return null;
            }

            /**
             * The token pair ticket of a session cookie: an SDT cookie is decoded, any other value
             * (a token pair cookie already) is returned as it is.
             */
            public static String getTokenPairTicketFromSessionCookie(String cookieValue) {
                // Invalid values and values already in token pair form are returned unchanged
                // without decoding.
                if (!AccountsUtil.isValid(cookieValue) || AccountsUtil.isTokenPairCookie(cookieValue)) {
                    return cookieValue;
                }
                // Formats are tried in declared order and the first to decode wins; a value none
                // can decode is returned as it came.
                for (SDTCookieEncodingFormat format : values()) {
                    String ticket = format.getTokenPairTicket(cookieValue);
                    if (ticket != null) {
                        return ticket;
                    }
                }
                return cookieValue;
            }
        }
    }
    
}
