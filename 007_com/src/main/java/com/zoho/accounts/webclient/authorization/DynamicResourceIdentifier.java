package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.User;

/**
 * Static accessors returning the given user's zuid or zaid, called by name through reflection in
 * getNodeIdentifier.
 */
public class DynamicResourceIdentifier {

    public static String getCurrentUserzuid(  User user)  {
        
        return user.getZuid();
    }

    public static String getCurrentUserzaid(  User user)  {
        return user.getZaid();
    }

}
