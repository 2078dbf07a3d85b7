package com.adventnet.iam;

import java.util.List;
import org.json.JSONArray;

/**
 * Search of users and groups by a named query.
 */
public interface SearchAPI {

    SearchResults search(String queryId, Object[] params) throws IAMException;
    List<User> searchUsers(String queryId, Object[] params) throws IAMException;
    List<Group> searchGroups(String queryId, Object[] params) throws IAMException;
    JSONArray getSearch(String queryId, Object[] params) throws Exception;
}
