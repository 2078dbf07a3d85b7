/*
 * Gives a new custom field row the lowest free column number counting up from 2, and a generated
 * ID when none was supplied.
 */
package com.zoho.accounts.handler;

import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.internal.HandlerInfo;

import javax.naming.LimitExceededException;

public class CustomFieldHandler
{
	public static Row assignNextAvailableColumn(HandlerInfo handlerInfo) throws Exception 
	{
		AccountsDataObject ado=(AccountsDataObject)handlerInfo.getDataObject();
		
		String zaid = ado.getIAMAccount().getZaid();
		
		AccountsDataObject.IAMCustomFields cfRow = new AccountsDataObject.IAMCustomFields(handlerInfo.getRow());
		
		int cn = 2;
		// Existing fields are fetched ordered by column number; with exactly 15 the add is
		// refused. The loop stops at the first gap, so stored numbers 2,3,5 yield 4, and no stored
		// fields yield 2.
		AccountsProto.Account.CustomFields[] cfs = Accounts.getCustomFieldsURI(zaid).getQueryString().setOrderBy("COLUMN_NUMBER", true).build().GETS();
		if(cfs != null) 
		{
			if(cfs.length == 15) 
			{
		        	throw new LimitExceededException("Custom fields max limit exceeded !");
			}
			
			for (AccountsProto.Account.CustomFields customField : cfs) 
			{
				if(customField.getColumnNumber() == cn) 
				{
					cn++;
				} 
				else 
				{
					break;
				}
			}
		}
		cfRow.setColumnNumber(cn);
		if(cfRow.getCustomFieldId() == null) 
		{
			// The fallback ID is built from the current time in milliseconds.
			cfRow.setCustomFieldId("field_"+System.currentTimeMillis());
		}
		return cfRow.getRow();
	}
}
