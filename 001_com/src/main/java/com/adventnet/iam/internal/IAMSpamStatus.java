/*
 * Holds an anti-spam verdict as two strings, a status and a comma-separated list of blocked
 * services, built from one of three inputs: a JSON reply whose SCORE is compared with configured
 * thresholds, a map of stored columns, or a "status-services" string. The accessors derive views
 * from that pair: getBlockedServices widens SPAM and JUNK to "all", getBlockedServicesAsList
 * splits and lower-cases that result, and getDBMessage joins status and services with a hyphen,
 * the form the String-and-boolean constructor splits again. getData and init share the SPAMRESULT
 * and BLOCKSERVICES keys, so a map written by one is read by the other.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IAMSpamStatus extends VO {
    private static final Logger LOGGER = Logger.getLogger(IAMSpamStatus.class.getName());

    /**
     * The set of all supported anti spam statuses.
     */
    public enum SpamStatus {

        /**
         * Each status string equals its constant name. The JSON constructor only ever assigns SPAM
         * or POSSIBLESPAM, so JUNK can arrive only through stored data or a split string.
         */
        SPAM("SPAM"), POSSIBLESPAM("POSSIBLESPAM"), JUNK("JUNK");

        private String status;

        SpamStatus(String status) {
            this.status = status;
        }

        /**
         * Gets the existing SpamStatus's status
         *
         * @return spam status
         */
        public String getStatus() {
            return this.status;
        }
    }

    /**
     * Holds the SpamStatus value based on the score and the blocked services
     */
    private String spamStatus = null;
    /**
     * Holds whatever text the constructor received: the JSONArray's toString form, a stored
     * BLOCKSERVICES column, or the part after the hyphen.
     */
    private String blockedServices = null;


    /**
     * Parses the argument as a JSON object, not XML; a null argument leaves both fields null. A
     * score matching neither threshold also leaves the status null, e.g. a SCORE of -10 with the
     * default thresholds.
     */
    public IAMSpamStatus(String xmlData) {
        if (xmlData == null) {
            return;
        }

        // Initializes the spamStatus from SCORE and BLOCKED_SERVICE attr
        JSONObject spamResult = new JSONObject(xmlData);
        int score = IAMUtil.getInt(spamResult.optString("SCORE"));
        // The spam threshold (default -70) is checked before the possible-spam one (default -30)
        // because a very low score satisfies both: -80 gives SPAM, -50 gives POSSIBLESPAM.
        if (score <= IAMUtil.getInt(AccountsConfiguration.getConfiguration("spam.score.check", "-70"))) {
            this.spamStatus = SpamStatus.SPAM.getStatus();
        } else if (score <= IAMUtil.getInt(AccountsConfiguration.getConfiguration("posiblespam.score.check", "-30"))) {
            this.spamStatus = SpamStatus.POSSIBLESPAM.getStatus();
        }
        // BLOCKED_SERVICE is kept only when it is a JSON array; any other value type makes
        // optJSONArray return null, so the field stays null.
        if (spamResult.has("BLOCKED_SERVICE")) {
            JSONArray blockedService = spamResult.optJSONArray("BLOCKED_SERVICE");
            if (blockedService != null) {
                this.blockedServices = blockedService.toString();
            }
        }
    }

    public IAMSpamStatus(Map<String, Object> data) {
        init(data);
    }

    /**
     * Reads the getDBMessage form. "SPAM-mail,crm" gives status SPAM and services "mail,crm",
     * while "POSSIBLESPAM-" gives only the status because split drops the trailing empty part.
     * Text with two or more hyphens keeps only the first part as the status and leaves the
     * services null. The argument must be non-null, and the boolean is not read.
     */
    public IAMSpamStatus(String spamStatus, boolean isFromUSP) {
        if (spamStatus.contains("-")) {
            String[] splitted = spamStatus.split("-");
            this.spamStatus = splitted[0];
            if (splitted.length == 2) {
                this.blockedServices = splitted[1];
            }
        } else {
            this.spamStatus = spamStatus;
        }
    }

    /**
     * A null or empty map leaves the instance untouched. Otherwise the base VO initialization runs
     * first, and then the two columns are read, each cast to String.
     */
    private void init(Map<String, Object> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        super.initialize(data);
        this.spamStatus = (String) data.get("SPAMRESULT");
        this.blockedServices = (String) data.get("BLOCKSERVICES");

    }

    private Map<String, Object> xml2Map(String xmlStr) {
        Map<String, Object> result = null;
        try {
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            InputStream in = new ByteArrayInputStream(xmlStr.getBytes());
            Document doc = docBuilder.parse(in);

            Node root = doc.getDocumentElement();

            NodeList childs = root.getChildNodes();

            result = new HashMap<String, Object>();

            for (int i = 0; i < childs.getLength(); i++) {
                Node cnode = childs.item(i);
                Node val = cnode.getFirstChild();
                result.put(cnode.getNodeName(), val.getNodeValue());
            }
            return result;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }

    /**
     * returns the blocked service of the spam status.
     * If spamStatus is {@link SpamStatus#SPAM} or {@link SpamStatus#JUNK} then returns "all"
     *
     * @return the blocked services
     */
    public String getBlockedServices() {
        // SPAM and JUNK override any recorded services, so isBlockedService sees "all" and blocks
        // every service. POSSIBLESPAM or a null status returns the stored text, which may be null.
        // The comparison here is case-sensitive.
        if (spamStatus != null && (spamStatus.equals(SpamStatus.SPAM.getStatus()) || spamStatus.equals(SpamStatus.JUNK.getStatus()))) {
            LOGGER.log(Level.INFO, "Spam Status - {0}", new Object[]{this.spamStatus});
            return "all";
        }
        return this.blockedServices;
    }

    /**
     * returns the spam status.
     *
     * @return the spam status
     */
    public String getSpamStatus() {
        return spamStatus;
    }

    /**
     * returns the blocked services as list.
     *
     * @return the blocked services
     */
    public List<String> getBlockedServicesAsList() {
        // Goes through getBlockedServices, so SPAM or JUNK yields the single element "all".
        // Entries are trimmed and lower-cased, so "Mail, CRM" becomes [mail, crm], which matches
        // the lower-cased name that isBlockedService looks up.
        String serviceList = getBlockedServices();
        if (serviceList != null) {
            String serviceArr[] = serviceList.split(",");
            List<String> services = new ArrayList<String>();
            for (String s : serviceArr) {
                services.add(s.trim().toLowerCase());
            }
            return services;
        }
        return null;
    }

    /**
     * returns whether the status is spam.
     *
     * @return true if spamStatus is set as {@link SpamStatus#SPAM}
     */
    public boolean isSpam() {
        // Case-insensitive, unlike getBlockedServices, so a stored "spam" counts as spam here but
        // does not widen the services to "all".
        if (SpamStatus.SPAM.getStatus().equalsIgnoreCase(this.spamStatus)) {
            return true;
        }
        return false;
    }

    /**
     * returns the antispam response message.
     */
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        // Uses the getters, so for SPAM and JUNK the services part shows "all" rather than the
        // stored list.
        builder.append("Spam Status").append(" : ").append(getSpamStatus());
        builder.append("Blocked services").append(" : ").append(getBlockedServices());
        return builder.toString();
    }

    /**
     * Produces the status-hyphen-services text that the String-and-boolean constructor reads back.
     * The hyphen is always written, so a status with no valid services gives e.g. "POSSIBLESPAM-".
     * Because this goes through getBlockedServices, a SPAM record is written as "SPAM-all" rather
     * than with its original list.
     */
    public String getDBMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append(getSpamStatus());
        builder.append("-");
        if (com.zoho.accounts.internal.util.Util.isValid(getBlockedServices())) {
            builder.append(getBlockedServices());
        }
        return builder.toString();
    }

    /**
     * Writes the raw fields, without the "all" widening, under the keys init reads, so the map can
     * be passed back to the Map constructor.
     */
    @Override
    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("SPAMRESULT", this.spamStatus);
        data.put("BLOCKSERVICES", this.blockedServices);
        return data;
    }
}
