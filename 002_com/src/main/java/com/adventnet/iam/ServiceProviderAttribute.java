package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents SAML Service Provider Attributes
 *
 */
public class ServiceProviderAttribute extends VO {

    /**
     * Name of the SAML Service Provider attribute.
     */
    private String attributeName = null;

    /**
     * Custom attribute value of the SAML Service Provider attribute.
     */
    private String customAttributeValue = null;

    /**
     * SAML Service Provider attribute value.
     */
    private SAMLServiceProvider.SAMLNameID attributeValue = null;

    /**
     * Represents created time of the SAML Service Provider attribute in milli seconds.
     */
    private long createdTime = -1;

    /**
     * Represents last modified time of the SAML Service Provider attribute in milli seconds.
     */
    private long modifiedTime = -1;

    /**
     * Creates an empty ServiceProviderAttribute object.
     */
    public ServiceProviderAttribute() {
        super();
    }

    /**
     * Creates ServiceProviderAttribute object for given input parameters.
     *
     * @param attributeName name of the attribute.
     * @param attributeValue value of the attribute.
     */
    public ServiceProviderAttribute(String attributeName, SAMLServiceProvider.SAMLNameID attributeValue) {
        // Sets only the SAMLNameID value; customAttributeValue stays null and is left out of
        // getData.
        super();
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
    }

    /**
     * Creates ServiceProviderAttribute object for given input parameters.
     *
     * @param attributeName name of the attribute.
     * @param customAttributeValue custom attribute value.
     */
    public ServiceProviderAttribute(String attributeName, String customAttributeValue) {
        // Sets only the custom string; attributeValue stays null, so ATTRIBUTE_VALUE is left out
        // of getData.
        super();
        this.attributeName = attributeName;
        this.customAttributeValue = customAttributeValue;
    }

    /**
     * Creates a ServiceProviderAttribute object for the given data of the SAMLServiceProvider.
     *
     * @param data data of the SAMLServiceProvider
     */
    public ServiceProviderAttribute(Map<String, Object> data) {
        super(data);
        // Runs once super(data) has returned and the field defaults have been applied.
        initialize(data);
    }

    @Override
    public void initialize(Map<String, Object> data) {
        if (data != null) {
            this.attributeName = (String) data.get("ATTRIBUTE_NAME");
            // Read as an integer code and mapped through getSAMLNameID; getData writes the same
            // code back with getNameID.
            this.attributeValue = SAMLServiceProvider.SAMLNameID.getSAMLNameID(getInteger(data.get("ATTRIBUTE_VALUE")));
            this.customAttributeValue = (String) data.get("CUSTOM_ATTRIBUTE_VALUE");
            this.createdTime = getLong(data.get("CREATED_TIME"));
            this.modifiedTime = getLong(data.get("MODIFIED_TIME"));
        }
        super.initialize(data);
    }

    /**
     * Fetches the service provider attribute name.
     *
     * @return attribute name
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Fetches the service provider attribute value.
     *
     * @return attribute type
     */
    public SAMLServiceProvider.SAMLNameID getAttributeValue() {
        return attributeValue;
    }

    /**
     * The mapped SAML value of the attribute, as getAttributeValue; null for a custom value.
     */
    public SAMLServiceProvider.SAMLNameID getSAMLAttributeValue() {
        return attributeValue;
    }

    /**
     * Fetches the custom value of the attribute.
     *
     * @return custom attribute value
     */
    public String getCustomAttributeValue() {
        return customAttributeValue;
    }

    /**
     * Fetches created time of the attribute.
     *
     * @return created time
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Fetches last modified of the attribute.
     *
     * @return modified time
     */
    public long getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Fetches the map of data of ServiceProviderAttributeObject.
     *
     * @return ServiceProviderAttributeObject object details
     */
    @Override
    public Map<String, Object> getData() {
        // Builds a fresh map on each call. Either kind of value may be absent, and both are
        // written when both are set.
        Map<String, Object> data = new HashMap<>();
        if (IAMUtil.isValid(this.attributeName)) {
            data.put("ATTRIBUTE_NAME", this.attributeName);
        }
        if (this.attributeValue != null) {
            data.put("ATTRIBUTE_VALUE", this.attributeValue.getNameID());
        }
        if (IAMUtil.isValid(this.customAttributeValue)) {
            data.put("CUSTOM_ATTRIBUTE_VALUE", this.customAttributeValue);
        }
        if (this.createdTime != -1) {
            data.put("CREATED_TIME", this.createdTime);
        }
        if (this.modifiedTime != -1) {
            data.put("MODIFIED_TIME", this.modifiedTime);
        }
        return data;
    }
}
