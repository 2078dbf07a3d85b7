/*
 * Gives a new custom field row the lowest free column number, starting at 2, by walking the
 * account's fields sorted by column number. It assigns a time-based ID when none is set.
 */
package com.zoho.accounts.handler;

import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.internal.HandlerInfo;

import javax.naming.LimitExceededException;

/**
 * <p>
 * Handler to add customised values while adding the custom fields
 * </p>
 * 
 *
 */

public class CustomFieldHandler {
	public static Row assignNextAvailableColumn(HandlerInfo handlerInfo) throws Exception {
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			String zaid = ado.getIAMAccount().getZaid();
			AccountsDataObject.IAMCustomFields cfRow = new AccountsDataObject.IAMCustomFields(handlerInfo.getRow());
			
			int cn = 2;
			AccountsProto.Account.CustomFields [] cfs = (AccountsProto.Account.CustomFields[]) Accounts.getCustomFieldsURI(zaid).getQueryString().setOrderBy("COLUMN_NUMBER", true).build().GETS();
					
			if(cfs != null) {
				// Fifteen existing fields raise LimitExceededException. The walk stops at the
				// first gap, so columns 2,3,5 give 4 and columns 2,3,4 give 5.
				if(cfs.length == 15) {
					throw new LimitExceededException("Custom fields max limit exceeded !");
				}
				for(AccountsProto.Account.CustomFields customField : cfs) {
					if(customField.getColumnNumber() != cn) {
						break;
					}
					cn++;	
				}
			}
			cfRow.setColumnNumber(cn);		
			if(cfRow.getCustomFieldId() == null) {
				// The generated ID is "field_" followed by the current time in milliseconds.
				cfRow.setCustomFieldId("field_" + System.currentTimeMillis());
			}
			return cfRow.getRow();
	}
}
