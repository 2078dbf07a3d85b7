package com.zoho.data;

import com.adventnet.persistence.Row;

/**
 * A row of one of the resource tables, written through the persistence beans as the REST layer
 * writes it.
 */
public class HierarchyRow extends Row
{
	public HierarchyRow(String tableName)
	{
		super(tableName);
	}
}
