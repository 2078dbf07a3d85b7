/*
 * Runs a named search query with its parameters through CSUtil.executeSearch and turns the
 * returned JSON rows into generic results, users or groups. Each of the three lookups returns null
 * when the query id is null or no array comes back, and wraps any exception in an IAMException
 * with code Z101. The user and group lookups read an id from each row and fetch the full records
 * in one bulk call.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SearchAPI;
import com.adventnet.iam.SearchResults;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.CSUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAPIRestProtoImpl implements SearchAPI{

	@Override
	public SearchResults search(String queryId, Object[] params) throws IAMException {
		try{
			if(queryId == null)
			{
				return null;
			}

			JSONArray data = getSearch(queryId,params);
			if(data == null)
			{
				return null;
			}

			SearchResults results = new SearchResults();
			for(int i=0; i<data.length(); i++)
			{
				// Each row becomes one result, in the order the search returned them.
				results.addResult(ProtoUtil.toMap(data.getJSONObject(i)));
			}

			return results;
		}catch (Exception ex) {
			 throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<User> searchUsers(String queryId, Object[] params) throws IAMException {
		try{
			if(queryId == null)
			{
				return null;
			}

			JSONArray data = getSearch(queryId,params);
			if(data == null)
			{
				return null;
			}

			// The set drops duplicate ZUIDs so each user is fetched once, but the loop below still
			// adds one entry per row.
			HashSet<String> zuids = new HashSet<String>(data.length());
			for(int i=0; i<data.length(); i++)
			{
				zuids.add(data.getJSONObject(i).getString("ZUID"));
			}

			Map<String,User> users = Util.bulkUserAPI.getUsers(zuids);
			if(!IAMUtil.isValidMap(users))
			{
				return null;
			}
			List<User> usersList = new ArrayList<User>();

			// Keep the order of the search results
			for(int i=0; i<data.length(); i++)
			{
				JSONObject obj = data.getJSONObject(i);
				String zuid = obj.getString("ZUID");
				usersList.add(users.get(zuid));
			}

			// An empty list is returned as null, matching the other no-result paths.
			return IAMUtil.isValidCollection(usersList)?usersList:null;
		}catch (Exception ex) {
			 throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<Group> searchGroups(String queryId, Object[] params) throws IAMException {
		try{
			if(queryId==null)
			{
				return null;
			}

			JSONArray data = getSearch(queryId,params);
			if(data == null)
			{
				return null;
			}

			Long[] zgids = new Long[data.length()];
			for(int i=0; i<data.length(); i++)
			{
				// Each ZGID must be held as a Long in the row, since any other type fails the cast
				// and surfaces as Z101.
				zgids[i] = (Long)data.getJSONObject(i).get("ZGID");
			}

			return Util.GROUPAPI.getGroups(zgids);
		}catch (Exception ex) {
			 throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	public JSONArray getSearch(String queryId, Object[] params) throws Exception
	{
		return CSUtil.executeSearch(queryId, params);
	}
}
