/*
 * Supplies the rebrand attribute names and values of one app account for a locale, reading them
 * anew from the account's rebrand L10n entries on every call.
 */
package com.zoho.accounts.templateengine;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebrandDirectiveModel extends DirectiveModel {

    public RebrandDirectiveModel(AccountsProto.Account.AppAccount.Template template) {
        super(template);
    }

    private static final Logger LOGGER = Logger.getLogger(I18NDirectiveModel.class.getName());

    /**
     * Kept for the cache reset in Util.clearCache: this directive holds no cache of its own, as
     * each call reads the rebrand entries anew.
     */
    public static void clearCache() {
    }

    @Override
    public Map<String,String> getAttributesMap(Locale locale) {
        try {
            // Entries for the locale's language come first; only a null result falls back to the
            // default language, so an empty array yields an empty map.
            AccountsProto.Account.AppAccount.Lang.RebrandL10n[] rl10s = Accounts.getRebrandL10nURI(getZaid(), getZaaid(), locale.getLanguage()).GETS();
            if (rl10s == null) {
                rl10s = Accounts.getRebrandL10nURI(getZaid(), getZaaid(), Util.getDefaultLanguage()).GETS();
            }
            if (rl10s == null) {
                return null;
            }

            // Names map to values; when two entries share a name the later one wins.
            Map<String,String> rebrandMap = new HashMap<>(rl10s.length);
            for (AccountsProto.Account.AppAccount.Lang.RebrandL10n rl10 : rl10s) {
                rebrandMap.put(rl10.getRebrandAttributeName(),rl10.getRebrandAttributeValue());
            }
            return rebrandMap;
        } catch (ResourceException e) {
            // A failed read is logged and answered with null, the same as when no entries exist.
            LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }
}
