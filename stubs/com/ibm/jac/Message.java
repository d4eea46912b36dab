/*
 * Stand-in for the collector host (package com.ibm.jac), which cannot be had here.
 * It holds only the members that the collector, its helpers and the start call.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * One result of a collector: the rows of a table, or an error with its id and text.
 */
public class Message
{
	/**
	 * The name of the table, null for an error.
	 */
	private String tableName;

	/**
	 * The id of the error, null for a table.
	 */
	private String messageId;

	/**
	 * The filled-in text of the error, null for a table.
	 */
	private String text;

	/**
	 * The rows of the table that the collector fills.
	 */
	private Vector dataVector = new Vector();

	/**
	 * @param tableName The name of the table whose rows this message carries.
	 */
	public Message(String tableName)
	{
		this.tableName = tableName;
	}

	/**
	 * Makes an error message.
	 * @param messageId The id of the error.
	 * @param text The filled-in text of the error.
	 */
	Message(String messageId, String text)
	{
		this.messageId = messageId;
		this.text = text;
	}

	/**
	 * @return The name of the table, null for an error.
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * @return The id of the error, null for a table.
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * @return The filled-in text of the error, null for a table.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return The Vector of rows that the collector fills.
	 */
	public Vector getDataVector()
	{
		return dataVector;
	}
}
