/*
 * Checks that logResultMessages writes nothing to standard output until setAppendToStdout(true) is
 * called, and after that writes each table's name, then its rows joined by " | ", and each error
 * as its id and text.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unix.any.SecurityKeysV1;

/**
 * How the Logger prints the messages that a collector returns.
 */
public class LoggerTest
{
	@Test
	public void printsEachTableWithItsRowsAndEachErrorWithItsId() throws Exception
	{
		// The collector only builds the error message and feeds the Logger; MessageFormat puts the
		// path in place of {0}.
		SecurityKeysV1 collector = new SecurityKeysV1();
		Message table = new Message("UNIX_SSH_SERVER_KEY_BITS_V1");
		table.getDataVector().add(new String[] { "SERVER_KEY_BITS" });
		// A one-cell row holding null, which StringBuffer.append writes as "null".
		table.getDataVector().add(new Object[] { null });
		Message keys = new Message("UNIX_PRIVATE_SUB_KEYS_V1");
		keys.getDataVector().add(new Object[] { "A1", "B2", "RSA", 1024 });
		Message error = collector.errorMessage("HCVHC0003E", null, "File {0} does not exist.", new Object[] { "/etc/passwd" });
		Logger log = new Logger(collector);

		// Before setAppendToStdout the lines go to System.err, which print swaps for a throwaway
		// buffer, so standard output stays empty.
		assertEquals("", print(log, new Message[] { table }));
		log.setAppendToStdout(true);
		assertEquals("Table UNIX_SSH_SERVER_KEY_BITS_V1:\nSERVER_KEY_BITS\nnull\n"
			+ "Table UNIX_PRIVATE_SUB_KEYS_V1:\nA1 | B2 | RSA | 1024\n"
			+ "HCVHC0003E File /etc/passwd does not exist.\n",
			print(log, new Message[] { table, keys, error }));
	}

	/**
	 * @return What the Logger prints on standard output for the messages.
	 */
	private static String print(Logger log, Message[] messages)
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
		try
		{
			log.logResultMessages(messages);
		}
		finally
		{
			// Restored in finally, so a failing call cannot leave later tests writing into the
			// buffers.
			System.setOut(stdout);
			System.setErr(stderr);
		}
		return buffer.toString();
	}
}
