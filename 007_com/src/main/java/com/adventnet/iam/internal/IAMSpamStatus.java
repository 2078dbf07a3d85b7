/*
 * Holds a spam verdict and the services blocked for an activity, built from a JSON result carrying
 * a numeric score, from a map keyed SPAMRESULT and BLOCKSERVICES, or from a stored
 * "status-services" string. The score constructor turns the score into a status using two
 * configurable thresholds. The getters then derive behaviour from that status, with SPAM and JUNK
 * standing for every service being blocked. getDBMessage writes the hyphen-joined form that the
 * two-argument constructor reads back, and getData uses the same keys that the map constructor
 * reads.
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

public class IAMSpamStatus extends VO{
	private static final Logger LOGGER = Logger.getLogger(IAMSpamStatus.class.getName());

	public static enum SpamStatus {
		SPAM("SPAM"), POSSIBLESPAM("POSSIBLESPAM"), JUNK("JUNK");
		
		private String status = null;
		SpamStatus(String status) {
			this.status = status;
		}
		
		public String getStatus() {
			return this.status;
		}
	}  

	
    private String spamStatus = null;
    private String blockedServices = null;
    private String activityId = null;

    
    public IAMSpamStatus(String xmlString) {
    	if(xmlString == null) {
    		return;
    	}
    	// Although the parameter is named xmlString, the text is parsed as a JSON object. A null
    	// argument leaves all three fields null.
    	JSONObject spamResult = new JSONObject(xmlString);
    	this.activityId = spamResult.optString("activityId",null);
    	int score = IAMUtil.getInt(spamResult.optString("SCORE") );
    	// The SPAM threshold is checked first, so a score at or below it never becomes
    	// POSSIBLESPAM. With the fallbacks -70 and -30, a score of -80 gives SPAM, -50 gives
    	// POSSIBLESPAM, and -10 leaves spamStatus null.
    	if(score <= IAMUtil.getInt(AccountsConfiguration.getConfiguration("spam.score.check","-70"))) {
    		this.spamStatus = SpamStatus.SPAM.getStatus();
    	}else if(score <= IAMUtil.getInt(AccountsConfiguration.getConfiguration("posiblespam.score.check","-30") )) {
    		this.spamStatus = SpamStatus.POSSIBLESPAM.getStatus();
    	}
    	if(spamResult.has("BLOCKED_SERVICE")) {
    		JSONArray blockedService = spamResult.optJSONArray("BLOCKED_SERVICE");
    		// optJSONArray yields null when BLOCKED_SERVICE is not an array, so only an array
    		// value is stored, as its JSON text.
    		if(blockedService != null) {
    			this.blockedServices = blockedService.toString();
    		}
    	}
    }
    public IAMSpamStatus(Map<String, Object> spamResultMap) {
        init(spamResultMap);
    }
    
    public IAMSpamStatus(String dbSpamStatus,boolean isFromUSP) {
    	// Splits only on a hyphen. "SPAM-crm,mail" gives status SPAM and services "crm,mail".
    	// "SPAM-" gives a one-element array, so blockedServices stays null.
    	if(dbSpamStatus.contains("-"))
    	{
    		String[] spm = dbSpamStatus.split("-");
    		this.spamStatus = spm[0];
    		if(spm.length == 2)
    		{
    			this.blockedServices = spm[1];
    		}
    	}else {
    		this.spamStatus = dbSpamStatus;
    	}
    }
    private void init(Map<String, Object> spamResultMap) {
        if (spamResultMap == null || spamResultMap.isEmpty()) {
            return;
        }
        
        // Hands the map to the VO superclass before the two spam fields are read from it.
        super.initialize(spamResultMap);
       
        
        this.spamStatus = (String) spamResultMap.get("SPAMRESULT");
        this.blockedServices = (String) spamResultMap.get("BLOCKSERVICES");
    }
    
    private Map<String, Object> xml2Map(String xmlString) {
    	
    	Map<String, Object> map = null;
    	try {
    		// Reads the root element's children into a map of child name to the value of its first
    		// child. Any exception is logged, and null is returned instead of a partial map.
    		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            InputStream in = new ByteArrayInputStream(xmlString.getBytes()); 
            Document doc = docBuilder.parse(in);
            Node rootNode = doc.getDocumentElement();
            NodeList nodeList =  rootNode.getChildNodes();
            map = new HashMap<String, Object>();
            for (int i = 0; i < nodeList.getLength(); i++) {
            	Node node = nodeList.item(i);
            	Node cnode = node.getFirstChild();
				map.put(node.getNodeName(), cnode.getNodeValue());
			}

    	} catch (Exception e) {
    		LOGGER.log(Level.WARNING, null, e);
    		return null;
		}
    	return map;
    }
    
    /**
     * getBlockedServices
     * @return blockedServices
     */
    public String getBlockedServices() {
    	// This check is case-sensitive, unlike isSpam. A SPAM or JUNK status returns "all"
    	// whatever services were stored.
    	if (this.spamStatus != null
				&& (this.spamStatus.equals(SpamStatus.SPAM.getStatus()) || this.spamStatus.equals(SpamStatus.JUNK.getStatus()))) {
			LOGGER.log(Level.INFO, "" + "Spam Status - {0}",
					new Object[] { this.spamStatus });
			return "all";
		}
        return blockedServices;
    }

	/**
	 * getSpamStatus
	 * @return spamStatus
	 */
	public String getSpamStatus() {
		return spamStatus;
	}
	
	public List<String> getBlockedServicesAsList() {
		String str = getBlockedServices();
		if (str != null) {
			// " CRM, Mail" becomes [crm, mail]. A SPAM or JUNK status yields [all]. Null comes
			// back when no services are known.
			String[] services = str.split(",");
			List<String> servicesList = new ArrayList<String>();
			for (String s : services) {
				servicesList.add(s.trim().toLowerCase());
			}
			return servicesList;
		}
		return null;
	}
	
	/**
	 * isSpam
	 * @return boolean
	 */
	public  boolean  isSpam() {
		if(SpamStatus.SPAM.getStatus().equalsIgnoreCase(this.spamStatus)) {
			return true;
		}
		return false;
	}
	
	
    public  String  getMessage() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Spam Status").append(" : ").append(getSpamStatus());
    	sb.append("Blocked services").append(" : ").append(getBlockedServices());
		return sb.toString();
    }
    
    public  String  getDBMessage() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(getSpamStatus());
    	sb.append("-");
    	// Because this goes through getBlockedServices, a SPAM status is written as "SPAM-all" and
    	// reads back with blockedServices "all".
    	if(com.zoho.accounts.internal.util.Util.isValid(getBlockedServices())) {
    		sb.append(getBlockedServices());
    	}
		return sb.toString();
    }

	public Map<String, Object> getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Stores the raw field rather than the "all" substitution, so a map round trip keeps the
		// original services.
		map.put("SPAMRESULT", this.spamStatus);
		map.put("BLOCKSERVICES", this.blockedServices);
		return map;
	}
	
	/**
     * getActivityId
     * @return activityId
     */
    public String getActivityId() {
        return activityId;
    }
}
