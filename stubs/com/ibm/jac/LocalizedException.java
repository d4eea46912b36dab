/*
 * Stand-in for the collector host (package com.ibm.jac), which cannot be had here.
 * It holds only the members that the collector, its helpers and the start call.
 */
package com.ibm.jac;

/**
 * The checked exception that the collector's helpers throw with a readable message.
 */
public class LocalizedException extends Exception
{
	/**
	 * @param message The text of the error.
	 */
	public LocalizedException(String message)
	{
		super(message);
	}
}
