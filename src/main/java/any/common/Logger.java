package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.PrintStream;
import java.util.Vector;

/**
 * <p>Description: Writes the log lines of a collector: its entry information, debug, warning
 * and error lines, and the messages it returns. The lines go to standard error, or to standard
 * output once setAppendToStdout(true) is called.</p>
 */
public class Logger
{
	/**
	 * The collector whose lines are written.
	 */
	private CollectorV2 collector;

	/**
	 * True when the lines go to standard output.
	 */
	private boolean appendToStdout = false;

	/**
	 * @param collector The collector whose lines are written.
	 */
	public Logger(CollectorV2 collector)
	{
		this.collector = collector;
	}

	/**
	 * @param appendToStdout True to write the lines to standard output.
	 */
	public void setAppendToStdout(boolean appendToStdout)
	{
		this.appendToStdout = appendToStdout;
	}

	/**
	 * Writes the collector's class name, its release and each parameter with its values.
	 */
	public void logCollectorEntryInformation()
	{
		PrintStream out = getStream();
		out.println("Collector: " + collector.getClass().getName() + " release " + collector.getReleaseNumber());
		Vector parameters = collector.getParameters();
		for (int i = 0; i < parameters.size(); i++)
		{
			String name = (String)parameters.elementAt(i);
			out.println("Parameter " + name + ": " + collector.getParameterValues(name));
		}
	}

	/**
	 * @param text The debug line to write.
	 */
	public void debug(String text)
	{
		getStream().println("DEBUG: " + text);
	}

	/**
	 * @param text The warning line to write.
	 */
	public void warn(String text)
	{
		getStream().println("WARN: " + text);
	}

	/**
	 * @param text The error line to write.
	 */
	public void error(String text)
	{
		getStream().println("ERROR: " + text);
	}

	/**
	 * Writes every returned message: its table name, then each row with its fields separated
	 * by " | ", or the error's id and text.
	 * @param messages The messages that the collector returns.
	 */
	public void logResultMessages(Message[] messages)
	{
		PrintStream out = getStream();
		for (int i = 0; i < messages.length; i++)
		{
			if (messages[i].getMessageId() != null)
			{
				out.println(messages[i].getMessageId() + " " + messages[i].getText());
				continue;
			}
			out.println("Table " + messages[i].getTableName() + ":");
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++)
			{
				Object[] row = (Object[])rows.elementAt(j);
				StringBuffer line = new StringBuffer();
				for (int k = 0; k < row.length; k++)
				{
					line.append(k == 0 ? "" : " | ").append(row[k]);
				}
				out.println(line);
			}
		}
	}

	/**
	 * @return The stream that the lines go to.
	 */
	private PrintStream getStream()
	{
		return appendToStdout ? System.out : System.err;
	}
}
