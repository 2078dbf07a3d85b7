/*
 * Builds JSON resource lists of the current user's contacts for a REST handler. fetchAll asks the
 * contact API for contacts by usage with fixed arguments 0 and 100, and search runs a paged query
 * over saved contacts. Both skip contacts without a primary email and emit the same shape:
 * HTML-encoded id and name, JavaScript-encoded "_ejs" copies, and a photoid. Any exception is
 * printed and turned into a null return instead of an error.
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

import org.json.JSONObject;

public class ContactsResource extends ICRESTResourceHandler{

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		try {
			IAMUtil.getCurrentRequest();
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>();
			String photoid =  IAMProxy.getProfileServerURL()+"/file?fs=thumb&allowCORP=true&ID=";
			ContactAPI capi =IAMProxy._getIAMInstance().getContactAPI();
			User user = (IAMUtil.getCurrentUser());
			// Checking both the raw and the trimmed value means a whitespace-only search value
			// still lists all contacts, while any non-blank value makes this method return null.
			if (IAMUtil.isValid(uri.getSearchValue()) && IAMUtil.isValid(uri.getSearchValue().trim())) {
				return null;
			}
			Collection<UserContact>	collection=capi.getContactsByUsage(user.getZUID(),true,0L,100L);
			if(collection!=null)
			{
				// Resolved once before the loop and reused for every contact that has neither a
				// photo URL nor a Zoho ID.
				String memberDefaultLogo = StaticContentLoader.getStaticFilePath("/v2/components/images/user_2.png");
				for(UserContact userContact :collection)
				{
					// The id fields are built from the primary email, so contacts without one are
					// left out of the result.
					if(userContact.getPrimaryEmail()==null)
					{
						continue;
					}
					JSONObject tmpJson=new JSONObject();
					tmpJson.put("id",IAMEncoder.encodeHTML(userContact.getPrimaryEmail()));
					tmpJson.put("name",IAMEncoder.encodeHTML(userContact.getFullName()));

					// The same email and name are encoded a second time for JavaScript contexts,
					// so callers can pick the encoding that matches where the value is inserted.
					tmpJson.put("id_ejs",IAMEncoder.encodeJavaScript(userContact.getPrimaryEmail()));
					tmpJson.put("name_ejs",IAMEncoder.encodeJavaScript(userContact.getFullName()));

					// Photo precedence is an explicit URL, then a profile-server thumbnail, then
					// the default image; a Zoho ID of -1 counts as absent, while ID 42 gives the
					// base URL ending in "ID=42".
					if(userContact.getPhotoUrl()!=null)
					{
						tmpJson.put("photoid",userContact.getPhotoUrl());
					}
					else if(userContact.getZohoID()!=-1L)
					{
						tmpJson.put("photoid",photoid+userContact.getZohoID());
					}
					else
					{
						tmpJson.put("photoid", memberDefaultLogo);
					}
					arrayList.add(new DefaultResourceObject(tmpJson));
				}
			}
			return arrayList;
		} catch (Exception e) {
			// Callers get null rather than an empty list on failure, so they must tell the two
			// apart.
			e.printStackTrace();
			return null;
		}
	}

    public List<ResourceObject> search(ICRESTUri uri) throws ICRESTException {
        try {
            IAMUtil.getCurrentRequest();
			List<ResourceObject> arrayList = new ArrayList<ResourceObject>();
			String q = uri.getSearchValue();
			int page = uri.getPage();
			int perPage = uri.getPerPage();
			// The offset is page minus one times 30, so page 1 gives 0 and page 3 gives 60.
			int start = (page-1)*30;
            User user = IAMUtil.getCurrentUser();
            String photoid =  IAMProxy.getProfileServerURL()+"/file?fs=thumb&allowCORP=true&ID=";
            ContactAPI capi= IAMProxy._getIAMInstance().getContactAPI();
			// The query string, computed offset and requested page size are passed straight to the
			// contact API.
			Collection<UserContact>	uclist=capi.search(user.getZUID(),q,0,"contact_firstname",true,start,perPage);//saved contacts search
			if(uclist!=null)
			{
			String memberDefaultLogo = StaticContentLoader.getStaticFilePath("/v2/components/images/user_2.png");
			for(UserContact userContact :uclist)
			{
			if(userContact.getPrimaryEmail()==null){continue;}
			JSONObject tmpJson=new JSONObject();
			tmpJson.put("id",IAMEncoder.encodeHTML(userContact.getPrimaryEmail()));
			tmpJson.put("name",IAMEncoder.encodeHTML(userContact.getFullName()));

			tmpJson.put("id_ejs",IAMEncoder.encodeJavaScript(userContact.getPrimaryEmail()));
			tmpJson.put("name_ejs",IAMEncoder.encodeJavaScript(userContact.getFullName()));

			if(userContact.getPhotoUrl()!=null)
				{tmpJson.put("photoid",userContact.getPhotoUrl());}
			else if(userContact.getZohoID()!=-1L)
				{tmpJson.put("photoid",photoid+userContact.getZohoID());}
			else
				{tmpJson.put("photoid", memberDefaultLogo);}
			arrayList.add(new DefaultResourceObject(tmpJson));
			}//end of for
			}//end of if
            return arrayList;
        } catch (Exception e) {
            // As in fetchAll, a failure yields null, not an empty list.
            e.printStackTrace();
            return null;
        }
    }
		

}
