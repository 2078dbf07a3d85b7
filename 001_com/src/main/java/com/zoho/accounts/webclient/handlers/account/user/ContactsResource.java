/*
 * Lists the signed-in user's contacts as JSON resource objects. fetchAll returns contacts ordered
 * by usage when no search term is given, and search pages through contacts matching the term. Both
 * build the same shape for each contact: the email and name encoded for HTML and, under the "_ejs"
 * keys, for JavaScript, plus a photo source. Contacts without a primary email are skipped. Any
 * exception is printed and turned into a null result instead of an error.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.ContactAPI;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserContact;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ContactsResource extends ICRESTResourceHandler {
	
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		try {
			HttpServletRequest request =  IAMUtil.getCurrentRequest();
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>();

			String photoid = IAMProxy.getContactsServerURL(request.isSecure()) + "/file?fs=thumb&ID=";
			ContactAPI capi = IAMProxy._getIAMInstance().getContactAPI();
			User user = IAMUtil.getCurrentUser();
			
			// Searches are served by search(), not here
			if(IAMUtil.isValid(uri.getSearchValue()) && IAMUtil.isValid(uri.getSearchValue().trim())){
				return null;
			}
			
			Collection<UserContact> collection = capi.getContactsByUsage(user.getZUID(), true, 0, 100);
			// A null collection yields an empty list, not null.
			if(collection != null){
				// The default image path is resolved once, before the loop, and shared by every
				// contact that has no photo.
				String memberDefaultLogo = StaticContentLoader.getStaticFilePath("/v2/components/images/user_2.png");
				for(UserContact userContact : collection){
					if(userContact.getPrimaryEmail() == null){
						continue;
					}
					JSONObject tmpJson = new JSONObject();
					// The values go in both HTML-encoded and JavaScript-encoded forms, so the
					// client can use each in its own context. The photoid value is not encoded.
					tmpJson.put("id", IAMEncoder.encodeHTML(userContact.getPrimaryEmail()));
					tmpJson.put("name", IAMEncoder.encodeHTML(userContact.getFullName()));
					tmpJson.put("id_ejs", IAMEncoder.encodeJavaScript(userContact.getPrimaryEmail()));
					tmpJson.put("name_ejs", IAMEncoder.encodeJavaScript(userContact.getFullName()));
					// Photo precedence: the contact's own URL first, then a thumbnail on the
					// contacts server keyed by its Zoho ID, and the default image when that ID is
					// -1.
					if(userContact.getPhotoUrl() != null){
						tmpJson.put("photoid", userContact.getPhotoUrl());
					} else if(userContact.getZohoID() != -1) {
						tmpJson.put("photoid", photoid + userContact.getZohoID());
					} else {
						tmpJson.put("photoid", memberDefaultLogo);
					}
					arrayList.add(new DefaultResourceObject(tmpJson));
				}
			}
			return arrayList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<ResourceObject> search(ICRESTUri uri) throws ICRESTException{
		try {
			HttpServletRequest request =  IAMUtil.getCurrentRequest();
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>();

			String q = uri.getSearchValue();

			int page = uri.getPage();
			int perPage = uri.getPerPage();
			// Pages are 1-based. For example, page 3 with perPage 10 gives start 20, and page 1
			// gives start 0.
			int start = (page-1)*perPage;
			User user = IAMUtil.getCurrentUser();
			String photoid = IAMProxy.getContactsServerURL(request.isSecure()) + "/file?fs=thumb&ID=";
			ContactAPI capi = IAMProxy._getIAMInstance().getContactAPI();
			// The raw search value is passed as given, and results are sorted on the
			// contact_firstname field.
			Collection<UserContact> uclist  = capi.search(user.getZUID(), q, 0, 
					"contact_firstname", true, start, perPage);
			if(uclist != null){
				String memberDefaultLogo = StaticContentLoader.getStaticFilePath("/v2/components/images/user_2.png");
				for(UserContact userContact : uclist){
					if(userContact.getPrimaryEmail() == null){
						continue;
					}
					JSONObject tmpJson = new JSONObject();
					tmpJson.put("id", IAMEncoder.encodeHTML(userContact.getPrimaryEmail()));
					tmpJson.put("name", IAMEncoder.encodeHTML(userContact.getFullName()));
					tmpJson.put("id_ejs", IAMEncoder.encodeJavaScript(userContact.getPrimaryEmail()));
					tmpJson.put("name_ejs", IAMEncoder.encodeJavaScript(userContact.getFullName()));
					if(userContact.getPhotoUrl() != null){
						tmpJson.put("photoid", userContact.getPhotoUrl());
					} else if(userContact.getZohoID() != -1) {
						tmpJson.put("photoid", photoid + userContact.getZohoID());
					} else {
						tmpJson.put("photoid", memberDefaultLogo);
					}
					arrayList.add(new DefaultResourceObject(tmpJson));
				}
			}
			return arrayList;
		} catch (Exception e) {
			// Errors are only printed, so the caller gets null for a failure and cannot tell it
			// apart from the search branch in fetchAll.
			e.printStackTrace();
		}
		return null;
	}
}
