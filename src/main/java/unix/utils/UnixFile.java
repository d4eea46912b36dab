package unix.utils;

import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Description: File helpers of the Unix collectors: the mount points of network
 * filesystems, and the permission record of a file.</p>
 */
public class UnixFile
{
	/**
	 * The mount tables tried in order; the first that exists is read. Each line holds the
	 * device, the mount point and the filesystem type.
	 */
	private static final String[] MOUNT_TABLES = { "/proc/mounts", "/etc/mtab", "/etc/mnttab" };

	/**
	 * The filesystem types that lie on another machine.
	 */
	private static final Set REMOTE_TYPES = new HashSet(Arrays.asList(new String[] {
		"nfs", "nfs4", "cifs", "smbfs", "smb3", "afs", "ncpfs", "coda", "9p", "fuse.sshfs",
	}));

	/**
	 * The permission letters, from the owner's read bit down to the others' execute bit.
	 */
	private static final String PERMISSION_LETTERS = "rwxrwxrwx";

	/**
	 * @return The mount points of the network filesystems in the system's mount table.
	 * @throws LocalizedException The mount table cannot be found or read.
	 */
	public static String[] getMountedRemoteFileSystems() throws LocalizedException
	{
		File table = null;
		for (int i = 0; i < MOUNT_TABLES.length && table == null; i++)
		{
			if (new File(MOUNT_TABLES[i]).exists())
			{
				table = new File(MOUNT_TABLES[i]);
			}
		}
		if (table == null)
		{
			throw new LocalizedException("No mount table was found.");
		}
		Vector mountPoints = new Vector();
		try
		{
			BufferedReader bfr = new BufferedReader(new FileReader(table));
			try
			{
				String line;
				while ((line = bfr.readLine()) != null)
				{
					StringTokenizer tokenizer = new StringTokenizer(line);
					if (tokenizer.countTokens() < 3)
					{
						continue;
					}
					tokenizer.nextToken();
					// The table writes a space in a mount point as \040, a tab as \011.
					String mountPoint = tokenizer.nextToken().replace("\\040", " ").replace("\\011", "\t");
					if (REMOTE_TYPES.contains(tokenizer.nextToken()))
					{
						mountPoints.add(mountPoint);
					}
				}
			}
			finally
			{
				bfr.close();
			}
		}
		catch (IOException e)
		{
			throw new LocalizedException("The mount table " + table + " cannot be read: " + e);
		}
		return (String[])mountPoints.toArray(new String[mountPoints.size()]);
	}

	/**
	 * @param file The file to describe.
	 * @param unusedFirst Not read; the collector passes null.
	 * @param unusedSecond Not read; the collector passes null.
	 * @param unusedThird Not read; the collector passes null.
	 * @param unusedFlag Not read; the collector passes true.
	 * @param scanRemote False to skip a file on a network filesystem.
	 * @return The UNIX_KEY_FILE_PERMS_V1 row of the file: its absolute path, its ls -l style
	 * text, its four-digit octal mode, its owner and its group. Null when the file does not
	 * exist, or when it lies on a network filesystem and scanRemote is false.
	 * @throws LocalizedException The mount table cannot be read.
	 * @throws IOException The attributes of the file cannot be read.
	 */
	public static Object[] getAttributes(File file, Object unusedFirst, Object unusedSecond, Object unusedThird,
		boolean unusedFlag, boolean scanRemote) throws LocalizedException, IOException
	{
		String path = file.getAbsolutePath();
		if (!file.exists())
		{
			return null;
		}
		if (!scanRemote)
		{
			String[] remote = getMountedRemoteFileSystems();
			for (int i = 0; i < remote.length; i++)
			{
				if (path.equals(remote[i]) || path.startsWith(remote[i].endsWith("/") ? remote[i] : remote[i] + "/"))
				{
					return null;
				}
			}
		}
		Path nioPath = file.toPath();
		int mode = ((Integer)Files.getAttribute(nioPath, "unix:mode")).intValue();
		PosixFileAttributes attributes = Files.readAttributes(nioPath, PosixFileAttributes.class);
		return new Object[] {
			path,
			getTextPermissions(mode),
			String.format("%04o", new Object[] { Integer.valueOf(mode & 07777) }),
			attributes.owner().getName(),
			attributes.group().getName(),
		};
	}

	/**
	 * @param mode The st_mode of a file.
	 * @return The ls -l style text: the type letter and nine permission letters, with s, S, t
	 * and T for the setuid, setgid and sticky bits.
	 */
	private static String getTextPermissions(int mode)
	{
		StringBuffer text = new StringBuffer();
		switch (mode & 0170000)
		{
			case 0040000: text.append('d'); break;
			case 0120000: text.append('l'); break;
			case 0020000: text.append('c'); break;
			case 0060000: text.append('b'); break;
			case 0010000: text.append('p'); break;
			case 0140000: text.append('s'); break;
			default: text.append('-'); break;
		}
		for (int i = 0; i < 9; i++)
		{
			text.append((mode & (0400 >> i)) != 0 ? PERMISSION_LETTERS.charAt(i) : '-');
		}
		// setuid and setgid show on the owner's and group's execute place, sticky on the others'.
		setSpecialLetter(text, 3, (mode & 04000) != 0, 's');
		setSpecialLetter(text, 6, (mode & 02000) != 0, 's');
		setSpecialLetter(text, 9, (mode & 01000) != 0, 't');
		return text.toString();
	}

	/**
	 * Writes a special bit on an execute place: the lower-case letter over x, the upper-case
	 * one over -.
	 * @param text The ls -l style text.
	 * @param index The execute place.
	 * @param isSet True when the special bit is set.
	 * @param letter The lower-case letter of the bit.
	 */
	private static void setSpecialLetter(StringBuffer text, int index, boolean isSet, char letter)
	{
		if (isSet)
		{
			text.setCharAt(index, text.charAt(index) == 'x' ? letter : Character.toUpperCase(letter));
		}
	}
}
