/*
 * Declares calls keyed by a zid string, most of which also carry a protobuf Message, and that
 * answer with a boolean, a String or a list of strings. Each method carries the same
 * IAMProxy.SwitchRemoteService annotation with one service value, so a method added here needs
 * that annotation to be handled like the others. Every method may throw any Exception.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.protobuf.Message;

import java.util.ArrayList;

public interface RarnAPI
{
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean monitorZID(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean unmonitorZID(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean addCustomData(String zid, Message message) throws Exception;
	
	/**
	 * Returns the custom data as a list of strings rather than a success flag.
	 */
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	ArrayList<String> getCustomData(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean updateCustomData(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean deleteCustomData(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean addClientDomain(String zid, String clientDomain) throws Exception;
	
	
	/**
	 * Unlike monitorZID, takes an organization type and name instead of a zid, and returns a
	 * String.
	 */
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	String monitorCustomZID(AccountsConstants.OrgType orgType, String orgName, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean hasZID(String zid, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean hasCustomZID(String orgName, Message message) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean changeClientDomain(String zid, String existingClientDomain, String newClientDomain) throws Exception;
	
	/**
	 * Same as the three-argument form plus an allowedWhitelistDomain value.
	 */
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	boolean changeClientDomain(String zid, String existingClientDomain, String newClientDomain, String allowedWhitelistDomain) throws Exception;
	
	@IAMProxy.SwitchRemoteService(switchService="ZohoRARN")
	String getCustomZIDScheduledJobResult(String jobId) throws Exception;
}
