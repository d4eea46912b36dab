package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * <p>Description: Reads the error stream of a child process on a background thread, so that
 * the child never blocks on a full pipe, and writes each line to standard error.</p>
 */
public class StreamSucker
{
	/**
	 * Starts a background thread that reads the error stream of the process and writes each
	 * line behind the prefix.
	 * @param proc The child process.
	 * @param prefix The text written before each line.
	 */
	public static void eatErrorStream(final Process proc, final String prefix)
	{
		Thread reader = new Thread()
		{
			/**
			 * Reads the error stream until it ends.
			 */
			public void run()
			{
				try
				{
					BufferedReader bfr = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
					String line;
					while ((line = bfr.readLine()) != null)
					{
						System.err.println(prefix + line);
					}
					bfr.close();
				}
				catch (IOException e)
				{
					System.err.println(prefix + e);
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
