/*
 * Stand-in for the collector host (package com.ibm.jac), which cannot be had here.
 * It holds only the members that the collector, its helpers and the start call; its main
 * does the host's part: it creates a collector, hands it the parameter values and runs it.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base of all collectors that the host loads.
 */
public abstract class CollectorV2
{
	/**
	 * The values handed in by the host. The key is the parameter name and the value a Vector
	 * of its String values.
	 */
	private Hashtable parameterValues = new Hashtable();

	/**
	 * @return The operating systems on which the collector can be run.
	 */
	public abstract String[] getCompatibleOS();

	/**
	 * @return The release number of the collector.
	 */
	public abstract int getReleaseNumber();

	/**
	 * @return The description of the collector.
	 */
	public abstract String getDescription();

	/**
	 * @return The names of the parameters that the collector accepts.
	 */
	public abstract Vector getParameters();

	/**
	 * @return The tables that the collector fills.
	 */
	public abstract CollectorTable[] getTables();

	/**
	 * Runs the collector.
	 * @return The filled tables, or a single error message.
	 */
	public abstract Message[] executeV2();

	/**
	 * Starts a collector as the host does:
	 * java com.ibm.jac.CollectorV2 CLASS NAME=VALUE ...
	 * @param args The class name of the collector, then its parameter values.
	 * @throws Exception The collector could not be created.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: java com.ibm.jac.CollectorV2 CLASS [NAME=VALUE ...]");
			System.exit(2);
		}
		start(args);
	}

	/**
	 * Creates the named collector, hands it each NAME=VALUE (a name given twice has two
	 * values) and runs it.
	 * @param args The class name of the collector, then its parameter values.
	 * @return What the collector returned.
	 * @throws Exception The collector could not be created, or a value has no '='.
	 */
	public static Message[] start(String[] args) throws Exception
	{
		CollectorV2 collector = (CollectorV2)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 1; i < args.length; i++)
		{
			int separator = args[i].indexOf('=');
			if (separator < 0)
			{
				throw new IllegalArgumentException("Not NAME=VALUE: " + args[i]);
			}
			String name = args[i].substring(0, separator);
			Vector values = (Vector)collector.parameterValues.get(name);
			if (values == null)
			{
				values = new Vector();
				collector.parameterValues.put(name, values);
			}
			values.add(args[i].substring(separator + 1));
		}
		return collector.executeV2();
	}

	/**
	 * @param name The name of a parameter.
	 * @return A new Vector of the values handed in under that name, empty when there are none.
	 */
	public Vector getParameterValues(String name)
	{
		Vector values = (Vector)parameterValues.get(name);
		return values == null ? new Vector() : new Vector(values);
	}

	/**
	 * Prints a trace line on entering a method.
	 * @param object The object whose method is entered.
	 * @param method The name of the method.
	 */
	public void entry(Object object, String method)
	{
		System.err.println("ENTRY " + object.getClass().getName() + "." + method);
	}

	/**
	 * Prints a trace line on leaving a method.
	 * @param object The object whose method is left.
	 * @param method The name of the method.
	 */
	public void exit(Object object, String method)
	{
		System.err.println("EXIT " + object.getClass().getName() + "." + method);
	}

	/**
	 * Prints the stack trace of an exception.
	 * @param throwable The exception.
	 * @param object The object in which it was caught.
	 * @param method The name of the method in which it was caught.
	 */
	public void stackTrace(Throwable throwable, Object object, String method)
	{
		System.err.println("EXCEPTION in " + object.getClass().getName() + "." + method);
		throwable.printStackTrace();
	}

	/**
	 * @param id The id of the message.
	 * @param catalog The message catalog.
	 * @param text The text of the message, with {0} style places for the arguments.
	 * @param args The arguments.
	 * @return A Message that carries the id and the filled-in text.
	 */
	public Message errorMessage(String id, String catalog, String text, Object[] args)
	{
		return new Message(id, MessageFormat.format(text, args));
	}

	/**
	 * Prints the id and the filled-in text of a message on standard output.
	 * @param id The id of the message.
	 * @param catalog The message catalog.
	 * @param text The text of the message, with {0} style places for the arguments.
	 * @param args The arguments.
	 */
	public void logMessage(String id, String catalog, String text, Object[] args)
	{
		System.out.println(id + " " + MessageFormat.format(text, args));
	}

	/**
	 * Prints the id and the text of a message without arguments on standard output.
	 * @param id The id of the message.
	 * @param catalog The message catalog.
	 * @param text The text of the message.
	 */
	public void logMessage(String id, String catalog, String text)
	{
		logMessage(id, catalog, text, new Object[0]);
	}

	/**
	 * The description of a table that a collector fills.
	 */
	public static class CollectorTable
	{
		/**
		 * The name of the table.
		 */
		private String name;

		/**
		 * The columns of the table, in order.
		 */
		private Vector columns = new Vector();

		/**
		 * @param name The name of the table.
		 */
		public CollectorTable(String name)
		{
			this.name = name;
		}

		/**
		 * @param column The next column of the table.
		 */
		public void addColumn(Column column)
		{
			columns.add(column);
		}

		/**
		 * @return The columns of the table, in order.
		 */
		public Vector getColumns()
		{
			return columns;
		}

		/**
		 * The description of one column.
		 */
		public static class Column
		{
			/**
			 * The name of the column.
			 */
			private String name;

			/**
			 * The java.sql.Types type of the column.
			 */
			private int type;

			/**
			 * The length of the column.
			 */
			private int length;

			/**
			 * @param name The name of the column.
			 * @param type The java.sql.Types type of the column.
			 * @param length The length of the column.
			 */
			public Column(String name, int type, int length)
			{
				this.name = name;
				this.type = type;
				this.length = length;
			}

			/**
			 * @return The name of the column.
			 */
			public String getName()
			{
				return name;
			}
		}
	}
}
