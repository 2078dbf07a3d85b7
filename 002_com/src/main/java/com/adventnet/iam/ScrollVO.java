package com.adventnet.iam;

import java.io.Serializable;
import java.util.List;

/**
 * One page of records that an audit query returns, with the scroll id that AuditAPI.scroll
 * takes to fetch the next page (null when there is none).
 */
public class ScrollVO<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String scrollId;
	private final List<T> records;

	public ScrollVO(String scrollId, List<T> records) {
		this.scrollId = scrollId;
		this.records = records;
	}

	public List<T> getRecord() {
		return records;
	}
}
