package com.zoho.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.zoho.protobuf.Message;
import com.zoho.resource.ResourceException;
import com.zoho.resource.ResourceType;
import com.zoho.resource.internal.LocalTransferer;
import com.zoho.resource.internal.ResultTableHandler;

/**
 * The rows of a result table as messages of a resource. A table of more cells (rows times
 * columns) than allowed is refused, so that no query fills the memory.
 */
public class ResultTableProcessor
{
	private static volatile long maxAllowedCells = 5000000L;

	private final List<Message> messages;

	ResultTableProcessor(ResourceType type, ResultTableHandler rth) throws ResourceException
	{
		long cells = (long) rth.rows.size() * rth.columns.size();
		if (cells > maxAllowedCells)
		{
			throw new ResourceException(type.getResourceName(), ResourceException.ResourceErrorCode.Z101, "Result of " + cells + " cells exceeds " + maxAllowedCells); //No I18N
		}
		List<Message> rows = new ArrayList<Message>(rth.rows.size());
		for (Object[] row : rth.rows)
		{
			rows.add(LocalTransferer.toMessage(type, rth.convertToMap(row)));
		}
		this.messages = Collections.unmodifiableList(rows);
	}

	public static void setMaxAllowedCells(long cells)
	{
		maxAllowedCells = cells;
	}

	public List<Message> getMessages()
	{
		return messages;
	}
}
