package com.zoho.accounts.phone;

import com.adventnet.iam.IAMUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a phone identity (phone number metadata).
 */
public class PhoneIdentity {

	private static final Logger LOGGER = Logger.getLogger(PhoneIdentity.class.getName());
	
	//Required Params
	public String originalPhoneNumber = null;
	public String cleansedPhoneNumber = null;
	public String city = null;
	/**
	 * Stays 0 unless an MTS numbering response supplies "original".
	 */
	public int tsCountryCode = 0;
	public String isoCountryCode = null;
	public String countryCode = null;
	public String state = null;
	public String zipCode = null;
	public String countryName = null;
	
	//Phone Type Check
	public String phoneType = null;
	public int typeCode = -1;
	
	//CLX Checks
	public String imsi = null;
	
	private int score = -1;
	/**
	 * Stays allow unless the response carries a recommendation.
	 */
	private SMSUtil.Recommendation recommendation = SMSUtil.Recommendation.allow;
	private String level = null;
	private String carrier = null;

	private String referenceId = null;
	private String resourceUri = null;
	private String subResource = null;
	private String errorCode = null;
	private String description = null;
	private String timeUpdatedOn = null;
	private int statusCode = -1;
	private String statusDescription = null;
	private String codeState = null;
	private String actualResponse = null;
	//Cleansing
	private int cleansingCode = -1; 

	//BlockListing
	public int blockCode = -1;		
	public boolean isBlocked = false;

	/**
	 * Only the number and country are set. Score, codes and recommendation keep their defaults.
	 */
	public PhoneIdentity(String phoneNumber, String countryCode) {
		this.originalPhoneNumber = phoneNumber;
		this.countryCode = countryCode;
	}

	/**
	 * Constructs a PhoneIdentity with the given CLX Response.
	 * 
	 * @param clxResponse   the phone identification response from CLX as a String.
	 */
	public PhoneIdentity(String clxResponse) {
		if(IAMUtil.isValid(clxResponse)) {
			String[] details = clxResponse.split(";");
			// Only the value of the first key=value pair is checked, not its key. For example,
			// "x=OK;location=IN" succeeds and sets countryCode to "IN".
			if(details != null && details.length >= 2 && details[0].split("=")[1].equalsIgnoreCase("OK")) {
				HashMap<String, String> dataMap = new HashMap<>();
				for (String iter : details) {
					String[] data = iter.split("=");
					dataMap.put(data[0], data[1]);
				}
				this.imsi = dataMap.get("imsi");
				this.countryCode = dataMap.get("location");
				this.actualResponse = clxResponse;
				// CLX gives no timestamp, so the local epoch milliseconds are stored. The MTS path
				// stores the provider's updated_on text instead.
				this.timeUpdatedOn = String.valueOf(System.currentTimeMillis());
			}
			else {
				this.errorCode = "1";
				// This takes the text between the first and second '='. For "s=FAIL;why=x" it
				// gives "FAIL;why".
				this.description = clxResponse.split("=").length >= 2 ? clxResponse.split("=")[1] : "Error in CLX Response.";
			}
		}
		else {
			this.errorCode = "1";
			this.description = "Invalid response received.";
		}
	}
	
	/**
	 * Constructs a PhoneIdentity with the given MTS Response.
	 * 
	 * @param jsonObj   the MTS phone identification response as a JSONObject.
	 */
	public PhoneIdentity(JSONObject jsonObj) throws JSONException {
		try {
			String resourceName = MTSImplementation.MTSAPI.PHONE_SCORE.getJsonKey();
			if(jsonObj.optString("resource_name").equals(resourceName)) {
				JSONObject jo = jsonObj.optJSONObject(resourceName);
				// A success body needs both the nested resource object and status_code 201. Any
				// other status is read as an error.
				if(jo != null && jsonObj.optInt("status_code") == 201) {
					this.cleansedPhoneNumber = jo.optString("mobile_no");
					this.countryCode = jo.optString("country_code");
					// valueOf throws on an empty or unknown recommendation. The catch block turns
					// that into an error result.
					this.recommendation = SMSUtil.Recommendation.valueOf(jo.optString("recommendation"));
				}
				else {
					JSONArray errorsArr = jsonObj.optJSONArray("errors");
					JSONObject errorObj = (errorsArr != null)?errorsArr.getJSONObject(0):null;
					// Both fields are assigned inside the condition. If there is no error object,
					// or its code or message is empty, both are replaced with the generic pair
					// below. An empty errors array makes getJSONObject(0) throw, and the catch
					// block handles it.
					if(errorObj == null || (this.errorCode = errorObj.optString("code")).isEmpty() || 
						(this.description = errorObj.optString("message")).equals("")) {
						this.errorCode = "1";
						this.description = "Error in MTS Response.";
					}
				}
			}
			else {
			 	this.referenceId = jsonObj.optString("reference_id");
				this.resourceUri = jsonObj.optString("resource_uri");
				this.subResource = jsonObj.optString("sub_resource");
				JSONObject phoneNumberingJson = (JSONObject) jsonObj.opt("numbering");
				if(phoneNumberingJson != null) {
					JSONObject originalJson = (JSONObject) phoneNumberingJson.get("original");
					if(originalJson != null) {
						this.cleansedPhoneNumber = originalJson.optString("complete_phone_number");
						// An empty or non-numeric country_code makes parseInt throw, which turns
						// the result into an error via the catch block.
						this.tsCountryCode = Integer.parseInt(originalJson.optString("country_code"));
						this.originalPhoneNumber = originalJson.optString("phone_number");
					}
					JSONObject cleansingJson = (JSONObject) phoneNumberingJson.opt("cleansing");
					if(cleansingJson != null) {
						JSONObject callJson = (JSONObject) cleansingJson.opt("call");
						if(callJson != null) {
							this.cleansingCode = callJson.optInt("cleansed_code");
						}
					}                	
				}
				JSONObject phoneTypeJson = (JSONObject) jsonObj.opt("phone_type");
				if(phoneTypeJson != null) {
					this.phoneType = phoneTypeJson.optString("description");
					this.typeCode = phoneTypeJson.optInt("code");            	
				}
				JSONObject blockListingJson = (JSONObject) jsonObj.opt("blocklisting");
				if(blockListingJson != null) {
					this.isBlocked = blockListingJson.optBoolean("blocked");
					this.blockCode = blockListingJson.optInt("block_code");
				}
				// Unlike the opt lookups, get throws JSONException when "status" or "location" is
				// absent. The catch block then marks the whole response as errorCode "1",
				// discarding fields already parsed.
				JSONObject statusJson = (JSONObject) jsonObj.get("status");
				if(statusJson != null) {
					this.statusCode = statusJson.optInt("code");
					this.statusDescription = statusJson.optString("description");            	
					this.timeUpdatedOn = statusJson.optString("updated_on");
				}
				JSONObject locationJson = (JSONObject) jsonObj.get("location");
				if(locationJson != null) {
					this.city = locationJson.optString("city");
					this.state = locationJson.optString("state");
					this.zipCode = locationJson.optString("zip");
					JSONObject countryJson = (JSONObject) locationJson.get("country");
					if(countryJson != null) {
						this.isoCountryCode = countryJson.optString("iso3");            	
						this.countryName = countryJson.optString("name");
						// The location's ISO2 code becomes countryCode. The numeric code from
						// "original" goes to tsCountryCode instead.
						this.countryCode = countryJson.optString("iso2");            	
					}
				}
				JSONObject jsonScore = (JSONObject) jsonObj.opt("risk");
				if(jsonScore != null) {
					this.score = IAMUtil.getInt(jsonScore.optString("score"));
					this.level = jsonScore.optString("level");
					this.recommendation = SMSUtil.Recommendation.valueOf(jsonScore.optString("recommendation"));
				}
				JSONObject carrierJson = (JSONObject) jsonObj.opt("carrier");
				if(carrierJson != null) {
				    this.carrier = carrierJson.optString("name");
				}
			}
		}
		catch (Exception ex) {
			this.errorCode = "1";
			this.description = "Error in Response.";
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
		// Set after the try block, so the raw JSON is kept for toString even when parsing failed.
		this.actualResponse = jsonObj.toString();
	}

	/**
	 * Returns the phone score given by MTS.
	 * @return the phone score.
	 */
	public int getPhoneIdScore() {
		return this.score;
	}

	/**
	 * Returns the recommendation given by MTS.
	 * @return the recommendation as Recommendation.
	 */
	public SMSUtil.Recommendation getRecommendation() {
		return this.recommendation;
	}
	
	/**
	 * Return the risk level based on MTS score of the phone number.
	 * @return the risk level as String.
	 */
	public String getRiskLevel() {
	    return this.level;
	}
	
	/**
	 * Return the phone type of the phone number as given by MTS.
	 * @return the phone type as String.
	 */
	public String getPhoneType() {
	    return this.phoneType;
	}

	/**
	 * Returns the phone number.
	 * @return the phone number as String.
	 */
	public String getPhoneNumber() {
	    return this.originalPhoneNumber;
	}
	
	/**
	 * Returns the country code of the phone number.
	 * @return the country code as String.
	 */
	public String getCountryCode() {
	    return this.countryCode;
	}
	
	/**
	 * Returns the carrier of the phone number.
	 * @return the carrier as String.
	 */
	public String getCarrier() {
	    return this.carrier;
	}
	
	/**
	 * Returns the type code of the phone number as given by MTS.
	 *  
	 * @return the type code as int.
	 */
	public int getTypeCode() {
	    return this.typeCode;
	}
	
  /**
   * Returns the city of the phone number.
   * @return the city as String.
   */
	public String getCity() {
	    return this.city;
	} 
	
	/**
	 * Returns the cleansed code of the phone number.
	 * 	
	 * @return the cleansed code as int.
	 */
	public int getCleansedCode() {
	    return this.cleansingCode;
	}
	
	/**
	 * Returns the blocked code of the phone number as given by MTS.
	 * 	
	 * @return the block code as int.
	 */
	public int getBlockedCode() {
	    return this.blockCode;
	}
	
	// Cleansed codes 102 to 105 are treated as blocked.
	private boolean isBlockedCleansedCode(int code) {
		switch(code) {
			case 100: return false;
			case 101: return false;
			case 102: return true;
			case 103: return true;
			case 104: return true;
			case 105: return true;
			default: return false;
		}
	}
	
	// Phone type codes 4, 8 and 9 are treated as blocked.
	private boolean isPhoneTypeBlocked(int typeCode) {
		switch(typeCode) {
			case 1: return false;                              
	        case 2: return false;                              
	        case 3: return false;                             
	        case 4: return true;                              
	        case 5: return false;                          
	        case 6: return false;                             
	        case 7: return false;                               
	        case 8: return true;
	        case 9: return true;                         
	        case 10: return false;                             
	        case 11: return false;
	        case 20: return false;
	        default: return false;
		}
	}
	
	/**
	 * Checks whether the phone number is a valid phone number based on the following contraints:
	 * 
	 * 1. The type code of the phone number should not be BLOCKED as mentioned in #isPhoneTypeBlocked method. 
	 * 2. The cleansed code should not be BLOCKED as mentioned in #isBlockedCleansedCode method.
	 * 3. The block code of the phone number should not be 1.
	 *  
	 * @return true if the phone is a valid phone number else false.
	 */
	public boolean isValidPhoneNumber() {
		// Fields never reported keep their -1 defaults, and -1 passes all three checks. A CLX
		// result or an error result therefore counts as valid.
		if(!isPhoneTypeBlocked(this.typeCode) && !isBlockedCleansedCode(this.cleansingCode) && this.blockCode != 1) {
			return true;
		}
		return false;
	}
    
	/**
	 * Checks whether any errors occurred in MTS.
	 * 
	 * @return true if an error is present in the response from CLX and MTS.
	 */
    public boolean isErrorOccurred() {
    	// Only the failure paths set errorCode, always to "1" or to the provider's code.
    	return this.errorCode != null;
	}
	
    /**
     * Returns the error message returned from MTS, if an error is present else null.
     * @return a error message as String.
     */
    public String getErrorMessage() {
    	return this.description;
	}
    
    /**
     * Returns the status detail given by MTS for the phone number.
     * @return the status detail as String.
     */
    public String getStatusDescription() {
    	return this.statusDescription;
    }
    
    /**
     * Returns the reference id returned from MTS for the phone number.
     * @return the reference id as String.
     */
    public String getReferenceId() {
    	return this.referenceId;
    }
  
  @Override
	public String toString() {
		// This is the raw CLX or MTS response, and it is null for the phone/country constructor.
		return this.actualResponse;
	}

    /**
     * Returns the code state.
     * 
     * @return code state as String.
     */
    public String getCodeState() {
    	return this.codeState;
    }

    /**
     * Returns the error code returned from MTS, if an error is present else null.
     * @return a error code as a String.
     */
	public String getErrorCode() {
		return this.errorCode;
	}
	
}
