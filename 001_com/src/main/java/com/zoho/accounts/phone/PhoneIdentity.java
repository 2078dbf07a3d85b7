/*
 * Holds what is known about one phone number, built from a number/country pair, a
 * semicolon-separated key=value text reply, or a JSON reply. The JSON constructor reads two
 * layouts chosen by resource_name: a compact phoneid form with number, country and recommendation,
 * and a richer form with numbering, phone type, blocklisting, status, location, risk and carrier
 * sections. When the JSON constructor hits a parse error, it catches it and records errorCode 1
 * with a description, which isErrorOccurred and getErrorMessage report. isValidPhoneNumber turns
 * the type, cleansing and block codes into one accept or reject decision.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.IAMUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneIdentity
{
	private static final Logger LOGGER = Logger.getLogger(PhoneIdentity.class.getName());
	public String originalPhoneNumber 			= null;
	public String cleansedPhoneNumber 			= null;
	public String city 							= null;
	public int tsCountryCode					= 0;
	public String isoCountryCode 				= null;
	public String countryCode 					= null;
	public String state 						= null;
	public String zipCode 						= null;
	public String countryName 					= null;
	public String phoneType 					= null;
	/**
	 * The -1 defaults for typeCode, cleansingCode and blockCode match no blocking case, so an
	 * identity with none of them filled passes isValidPhoneNumber.
	 */
	public int typeCode 						= -1;
	public String imsi 							= null;
	/**
	 * -1 means no risk section was read; recommendation stays allow unless a response sets it.
	 */
	private int score 							= -1;
	private SMSUtil.Recommendation recommendation 		= SMSUtil.Recommendation.allow;
	private String level 						= null;
	private String carrier 						= null;
	private String referenceId 					= null;
	private String resourceUri 					= null;
	private String subResource 					= null;
	private int errorCode 						= 0;
	private String description 					= null;
	private String timeUpdatedOn 				= null;
	private int statusCode 						= -1;
	private String statusDescription 			= null;
	private String codeState 					= null;
	private String actualResponse 				= null;
	private int cleansingCode 					= -1;
	public int  blockCode 						= -1;
	public boolean isBlocked 					= false;
			
	public PhoneIdentity(String phoneNumber,String countryCode)
	{
		originalPhoneNumber 		= phoneNumber;
		this.countryCode 	= countryCode;
	} 
	
	/**
	 * Expects a reply like "status=OK;imsi=<id>;location=<cc>": at least two pairs, and the first
	 * value must equal OK ignoring case, while its key is not checked. Each pair keeps only the
	 * text between the first and second '='. Only imsi and location are copied; location goes into
	 * countryCode.
	 */
	public PhoneIdentity(String clxResponse)
	{
		if(IAMUtil.isValid(clxResponse))
		{
			String[] details	= clxResponse.split(";"); 
			if(details != null && details.length >= 2 && details[0].split("=")[1].equalsIgnoreCase("OK"))
			{
				HashMap<String, String> dataMap = new HashMap<>();
				for(String iter : details)
				{
					String[] data = iter.split("=");
					dataMap.put(data[0], data[1]);
				}
				
				this.imsi = dataMap.get("imsi");
				this.countryCode = dataMap.get("location");
				
				this.errorCode  = 0;
				this.actualResponse = clxResponse;
				this.timeUpdatedOn = String.valueOf(System.currentTimeMillis());
			}
			else
			{
				this.errorCode = 1;
				// The description is the second '='-separated piece of the whole reply, so
				// "status=FAIL" gives "FAIL"; a reply with no '=' gets the fixed message.
				this.description	= (clxResponse.split("=").length >= 2) ? clxResponse.split("=")[1] : "Error in CLX Response.";
			}
		}
		else
		{
			this.errorCode = 1;
			this.description = "Invalid response received.";
		}
	}
	
	public PhoneIdentity(JSONObject jsonObj) throws JSONException
	{
		JSONObject jo;
		JSONObject jsonObject;
		JSONArray errorObj;
		
		try
		{
			if(jsonObj.optString("resource_name").equals("phoneid"))
			{
				jo = jsonObj.optJSONObject("phoneid");
				// Both a phoneid object and status_code 200 are required. Recommendation.valueOf
				// throws for an empty or unknown value, and the outer catch turns that into
				// errorCode 1.
				if(jo!=null && jsonObj.optInt("status_code")==200)
				{
					this.cleansedPhoneNumber   = jo.optString("mobile_no");
					this.countryCode   = jo.optString("country_code");
					this.recommendation = SMSUtil.Recommendation.valueOf(jo.optString("recommendation"));
				}

				else
				{
					this.errorCode=1;
					// Only the first error's message is used, and an empty one is replaced by a
					// fixed text; with no errors array the description stays null while errorCode
					// is still 1.
					errorObj=jsonObj.optJSONArray("errors");
					if(errorObj!=null) {
						this.description = errorObj.getJSONObject(0).optString("message");
						if(this.description.equals(""))
						{
							this.description = "Error in MTS Response.";
						}

					}



				}
			}
			else
			{
				this.referenceId 		    = jsonObj.optString("reference_id");
				this.resourceUri 		    = jsonObj.optString("resource_uri");
				this.subResource 		    = jsonObj.optString("sub_resource");

				jsonObject 					= (JSONObject) jsonObj.opt("numbering");
				if(jsonObject != null)
				{
					// org.json's get throws when the key is missing, unlike opt, so a numbering
					// section without "original" ends in the catch below. Fields already set stay
					// filled.
					jo						= (JSONObject) jsonObject.get("original");
					if(jo != null)
					{
						this.cleansedPhoneNumber   				= jo.optString("complete_phone_number");
						// An empty or non-numeric country_code makes parseInt throw, which also
						// lands in the catch.
						this.tsCountryCode              		= Integer.parseInt(jo.optString("country_code"));
						this.originalPhoneNumber     			= jo.optString("phone_number");
					}
					jo = (JSONObject) jsonObject.opt("cleansing");
					if(jo != null)
					{
						jo = (JSONObject) jo.opt("call");
						if(jo != null)
						{
							this.cleansingCode = jo.optInt("cleansed_code");
						}
					}
				}

				jsonObject							= (JSONObject) jsonObj.opt("phone_type");
				if(jsonObject != null)
				{
					this.phoneType 				= jsonObject.optString("description");
					this.typeCode 			    = jsonObject.optInt("code");
				}
				
				jsonObject							= (JSONObject) jsonObj.opt("blocklisting");
				if(jsonObject != null)
				{
					this.isBlocked 			    = jsonObject.optBoolean("blocked");
					this.blockCode 				= jsonObject.optInt("block_code");
				}
				
				// status and location are read with get, so a reply missing either ends in the
				// catch with errorCode 1; each cast likewise throws if the value is not an object.
				jsonObject				            = (JSONObject) jsonObj.get("status");
				if(jsonObject != null)
				{
					this.statusCode 			= jsonObject.optInt("code");
					this.statusDescription 		= jsonObject.optString("description");
					this.timeUpdatedOn         	= jsonObject.optString("updated_on");
				}
				
				jsonObject                          = (JSONObject) jsonObj.get("location");
				if(jsonObject != null)
				{
					this.city                   	= jsonObject.optString("city");
					this.state                  	= jsonObject.optString("state");
					this.zipCode                    = jsonObject.optString("zip");
					jsonObject 						= (JSONObject) jsonObject.get("country");
					if(jsonObject != null)
					{
						this.isoCountryCode     	= jsonObject.optString("iso3");
						this.countryName 			= jsonObject.optString("name");
						// In this layout countryCode ends up as the two-letter ISO code, while
						// tsCountryCode keeps the numeric code from the numbering section.
						this.countryCode     		= jsonObject.optString("iso2");
					}
				}

				JSONObject jsonScore 					= (JSONObject) jsonObj.opt("risk");
				if(jsonScore != null)
				{
					this.score 					= IAMUtil.getInt(jsonScore.optString("score"));
					this.level 					= jsonScore.optString("level");
					// The risk recommendation overrides the allow default; an unrecognised value
					// throws and is caught as an error.
					this.recommendation 		= SMSUtil.Recommendation.valueOf(jsonScore.optString("recommendation"));
				}
				JSONObject jsonCarrier 					= (JSONObject) jsonObj.opt("carrier");
				if(jsonCarrier != null)
				{
					this.carrier 				= jsonCarrier.optString("name");
				}
			}
		}
		catch (Exception ex)
		{
			this.errorCode = 1;
			this.description 				= "Error in Response.";
			LOGGER.log(Level.FINE, ex.getMessage(), ex);
		}
		// Set after the catch, so toString returns the raw JSON even when parsing failed.
		this.actualResponse = jsonObj.toString();
	}
	
	public int getPhoneIdScore()
	{
		return this.score;
	}
	
	public SMSUtil.Recommendation getRecommendation()
	{
		return this.recommendation;
	}

	public String getRiskLevel()
	{
		return this.level;
	}

	public String getPhoneType()
	{
		return this.phoneType;
	}

	/**
	 * Returns the number as first given, which the phoneid layout and the text reply never set;
	 * those fill only cleansedPhoneNumber or nothing.
	 */
	public String getPhoneNumber()
	{
		return this.originalPhoneNumber;
	}

	public String getCountryCode()
	{
		return this.countryCode;
	}
	
	public String getCarrier()
	{
		return this.carrier;
	}
	
	public int getTypeCode()
	{
		return this.typeCode;
	}
	
	public String getCity()
	{
		return this.city;
	}
	
	public int getCleansedCode()
	{
		return this.cleansingCode;
	}
	
	public int getBlockedCode()
	{
		return this.blockCode;
	}
	
	/**
	 * Only cleansing codes 102 to 105 block. Codes 100, 101 and any other value, including the -1
	 * default, allow the number.
	 */
	private boolean isBlockedCleansedCode(int code)
	{
		switch (code)
		{
			case 100:
				return false;// "Valid SMS Number"; // these numbers are allowed
			case 101: //"Unable to check SMS Validation (allowed by default)"; // these numbers are allowed
				return false;
			case 102: 
				return true; //"Invalid SMS number";
			case 103: 
				return true; //"Invalid Country Code";
			case 104:
				return true; //"Premium / Special Rate Number";
			case 105: 
				return true; //"Unknown Account";
		}
		
		return false;
	}
	
	/**
	 * Only type codes 4, 8 and 9 block; every other listed code, and any unlisted value such as
	 * -1, allows the number.
	 */
	private boolean isPhoneTypeBlocked(int typeCode)
	{
		switch (typeCode)
		{
			case 1:   // SMS Enabled, Good Number
				return false;
			case 2:   // Disconnected Number
				return false;
			case 3:  //Premium Rate
				return false;
			case 4:  //Virtual
				return true;
			case 5: //  Invalid Number
				return false;
			case 6: 			//Business Number
				return false;
			case 7:  //Mobile Checked Number
				return false;
			case 8:   				//Red Listed Mobile Phone Number
				return true;
			case 9:    //ROUTABLE
				return true;
			case 10:    //Disposable
				return false;
			case 11: 					//Do not call
				return false;
			case 20:        //Number Blocked 
				return false;
		}
		return false;
	}
	
	/**
	 * Rejects the number when any one check blocks. Type 1 with cleansing 100 and block 0 passes,
	 * type 4 fails, and blockCode 1 fails whatever the other codes are. The isBlocked flag is not
	 * consulted.
	 */
	public boolean isValidPhoneNumber()
	{
		if(isPhoneTypeBlocked(this.typeCode) || isBlockedCleansedCode(this.cleansingCode) || this.blockCode == 1)
		{
			return false;
		}
		return true;
	}

	public boolean isErrorOccurred()
	{
		return this.errorCode!=0;
	}
	
	public String getErrorMessage()
	{
		return this.description;
	}
	
	public String getStatusDescription()
	{
		return this.statusDescription;
	}
	
	public String getReferenceId()
	{
		return this.referenceId;
	}
	
	@Override
	public String toString()
	{
		return this.actualResponse;
	}
	  
	public String  getCodeState()
	{
		return this.codeState;
	}
}
