package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows that a named search query found, each as its column map, in the order found.
 */
public class SearchResults extends VO {

	private static final long serialVersionUID = 1L;

	private final List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

	public void addResult(Map<String, Object> result) {
		results.add(result);
	}

	public List<Map<String, Object>> getResults() {
		return results;
	}
}
