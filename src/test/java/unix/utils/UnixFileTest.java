/*
 * Sets modes with chmod on a temporary folder and on a file in it, and checks the row that
 * getAttributes returns. The row must hold the absolute path, the ls -l text, the octal mode, and
 * root as both owner and group, so the test must run as root.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The permission rows that UnixFile.getAttributes gives, as root.
 */
public class UnixFileTest
{
	@Test
	public void writesSpecialBitsOverTheExecutePlaces() throws Exception
	{
		File dir = Files.createTempDirectory("perms").toFile();
		// 1777 shows the sticky bit as t over the others' x. 1770 has no others' execute bit, so
		// it shows T.
		assertRow(dir, "1777", "drwxrwxrwt");
		assertRow(dir, "1770", "drwxrwx--T");
		File file = new File(dir, "key");
		file.createNewFile();
		assertRow(file, "4755", "-rwsr-xr-x");
		// 6644 sets setuid and setgid with no execute bits, so both places show S.
		assertRow(file, "6644", "-rwSr-Sr--");
		assertRow(file, "0640", "-rw-r-----");
	}

	@Test
	public void givesNoRowForAMissingFile() throws Exception
	{
		// A missing file returns null before the mount table is read.
		assertNull(UnixFile.getAttributes(new File("/no/such/file"), null, null, null, true, false));
	}

	/**
	 * Sets the mode of a file and checks its row.
	 */
	private static void assertRow(File file, String octal, String text) throws Exception
	{
		assertEquals(0, new ProcessBuilder("chmod", octal, file.getPath()).start().waitFor());
		Object[] row = UnixFile.getAttributes(file, null, null, null, true, false);
		assertEquals(Arrays.asList(new Object[] { file.getAbsolutePath(), text, octal, "root", "root" }), Arrays.asList(row));
	}
}
