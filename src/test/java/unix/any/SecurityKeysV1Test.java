/*
 * Runs SecurityKeysV1 through CollectorV2.start against users, SSH and GnuPG keys and an
 * sshd_config that setUp makes with shell commands, then checks the returned tables and what was
 * printed on standard output. setUp runs the SSH case for alice once and keeps its messages and
 * output in static fields that several tests read; the other tests make their own runs, and each
 * run overwrites output. The machine's sshd_config is moved aside before the runs and put back
 * afterwards. The users are removed both before they are made and after the class. The commands
 * need root, useradd, ssh-keygen and gpg1.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the collector as the stand-in host does, as root, on users, keys and files made here.
 */
public class SecurityKeysV1Test
{
	/**
	 * alice has RSA and ed25519 keys and an ssh config, bob one key, carol nothing, dave GnuPG
	 * 1.4 keys.
	 */
	private static final String ALICE = "skvalice", BOB = "skvbob", CAROL = "skvcarol", DAVE = "skvdave";

	/**
	 * The folder that holds the sshd_config and the host key.
	 */
	private static File sshdDir;

	/**
	 * The result and the standard output of the SSH run for alice.
	 */
	private static Message[] sshRun;
	/**
	 * A copy of output taken right after the alice run, because every later run overwrites output.
	 */
	private static String sshOutput;

	/**
	 * The standard output of the last run.
	 */
	private static String output;

	/**
	 * The machine's own sshd_config, which the collector reads before any SSHD_CONFIG_PATH, and
	 * the name it is set aside under while the tests run.
	 */
	private static final String SSHD_CONFIG = "/etc/ssh/sshd_config", SSHD_CONFIG_ASIDE = SSHD_CONFIG + ".skvtest";

	/**
	 * Sets the machine's sshd_config aside, makes the users, their keys and the sshd folder, then
	 * runs the collector for alice.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		// The command moves the file only when it exists; when it is absent the test fails and the
		// command exits 0, so sh does not fail.
		sh("[ ! -e " + SSHD_CONFIG + " ] || mv " + SSHD_CONFIG + " " + SSHD_CONFIG_ASIDE);
		// Clears users left behind by an earlier run that stopped early, so useradd does not fail
		// on an existing name.
		removeUsers();
		String[] users = { ALICE, BOB, CAROL, DAVE };
		for (int i = 0; i < users.length; i++)
		{
			sh("useradd -m -s /bin/sh " + users[i]);
		}
		// The config has a commented Ciphers line that must be ignored, and a Ciphers line whose
		// last entry the test expects to be reported as unrecognized.
		sh("su - " + ALICE + " -c 'mkdir -m 700 .ssh && cd .ssh"
			+ " && ssh-keygen -q -t rsa -b 2048 -N \"\" -f id_rsa && ssh-keygen -q -t ed25519 -N \"\" -f id_ed25519"
			+ " && echo \"host1 ssh-ed25519 AAAA\" > known_hosts"
			+ " && printf \"Host *\\n#   Ciphers aes128-cbc\\n  Ciphers aes256-ctr,3des-cbc,chacha20-poly1305@openssh.com\\n\" > config'");
		sh("su - " + BOB + " -c 'mkdir -m 700 .ssh && ssh-keygen -q -t ed25519 -N \"\" -f .ssh/id_ed25519'");
		// gpg1 reads the key parameters from the here-document: a DSA key with an ElGamal subkey,
		// and an RSA key. Each key has its own Preferences line, and the test later expects the
		// cipher names from these lines.
		sh("su - " + DAVE + " -c 'gpg1 --batch --gen-key' <<'EOF'\n"
			+ "Key-Type: DSA\nKey-Length: 1024\nSubkey-Type: ELG-E\nSubkey-Length: 1024\n"
			+ "Name-Real: Dsa Owner\nName-Email: dsa@example.com\nPreferences: S9 S7 S3 S2 mdc ks-modify\n%commit\n"
			+ "Key-Type: RSA\nKey-Length: 1024\nName-Real: Rsa Owner\nPreferences: S4 S1 mdc\n%commit\nEOF");
		sshdDir = Files.createTempDirectory("sshd").toFile();
		// The sshd_config has one real host key, one missing key, ServerKeyBits 1024, and a
		// Ciphers list with a space after the comma. Its commented lines repeat each setting with
		// other values, so reading any of them would change the rows.
		sh("cd " + sshdDir + " && ssh-keygen -q -t rsa -b 2048 -N '' -f ssh_host_rsa_key"
			+ " && printf 'HostKey " + sshdDir + "/ssh_host_rsa_key\\nHostKey /no/such/key\\nServerKeyBits 1024\\nCiphers aes128-ctr, 3des-cbc\\n"
			+ "#HostKey " + sshdDir + "/ssh_host_rsa_key.pub\\n#ServerKeyBits 768\\n# Ciphers and keying\\n#Ciphers aes192-ctr\\n' > sshd_config");
		// SSHD_CONFIG_PATH names the folder that holds sshd_config, with a trailing slash.
		sshRun = run(new String[] { "USER=" + ALICE, "SSHD_CONFIG_PATH=" + sshdDir + "/" });
		sshOutput = output;
	}

	/**
	 * Removes the users made here.
	 */
	@AfterClass
	public static void removeUsers() throws Exception
	{
		// Errors from userdel are discarded, and the final true makes the command exit 0 even for
		// users that do not exist, so this also works inside setUp.
		sh("for u in " + ALICE + " " + BOB + " " + CAROL + " " + DAVE + "; do userdel -r $u 2>/dev/null; done; true");
	}

	/**
	 * Puts the machine's sshd_config back where setUp set it aside.
	 */
	@AfterClass
	public static void restoreSshdConfig() throws Exception
	{
		sh("[ ! -e " + SSHD_CONFIG_ASIDE + " ] || mv " + SSHD_CONFIG_ASIDE + " " + SSHD_CONFIG);
	}

	@Test
	public void returnsTheTablesItDescribesWithTheirColumnNamesFirst() throws Exception
	{
		// There is one returned message per described table, in the same order. Each message's
		// first row is a header with one cell per column, and it starts with the first column's
		// name.
		CollectorV2.CollectorTable[] tables = new SecurityKeysV1().getTables();
		assertEquals(tables.length, sshRun.length);
		for (int i = 0; i < tables.length; i++)
		{
			Object[] header = (Object[])sshRun[i].getDataVector().get(0);
			assertEquals(tables[i].getColumns().size(), header.length);
			assertEquals(((CollectorV2.CollectorTable.Column)tables[i].getColumns().get(0)).getName(), header[0]);
		}
		assertEquals("UNIX_KEY_FILE_PERMS_V1", sshRun[4].getTableName());
	}

	@Test
	public void readsServerSettingsFromSshdConfig()
	{
		String hostKey = sshdDir + "/ssh_host_rsa_key";
		// The server's host key is expected with "host" as its owner, a null third cell, RSA and
		// 2048 bits.
		assertTrue(hasRow(sshRun[0], new Object[] { "host", "SSH", null, hostKey, "RSA", 2048 }));
		// The HostKey that names a missing file leaves no trace in the output.
		assertFalse(sshOutput.contains("/no/such/key"));
		assertFalse(sshOutput.contains("ssh_host_rsa_key.pub") || sshOutput.contains("and keying"));
		// ServerKeyBits alone does not make an RSA1 key row.
		assertNull(findRow(sshRun[0], 4, "RSA1"));
		assertNull(findRow(sshRun[2], 2, "AES192-CTR"));
		// Cipher names are upper-cased and get the owner "default". "aes128-ctr, 3des-cbc" still
		// gives both ciphers, at 128 and 192 bits.
		assertTrue(hasRow(sshRun[2], new Object[] { "default", "SSH", "AES128-CTR", 128 }));
		assertTrue(hasRow(sshRun[2], new Object[] { "default", "SSH", "3DES-CBC", 192 }));
		// The header plus one row: 1024 from ServerKeyBits. The commented value 768 is not read.
		assertEquals(2, sshRun[3].getDataVector().size());
		assertTrue(hasRow(sshRun[3], new Object[] { 1024 }));
	}

	@Test
	public void readsAUsersSshKeysAndConfig()
	{
		String ssh = "/home/" + ALICE + "/.ssh/";
		assertTrue(hasRow(sshRun[0], new Object[] { ALICE, "SSH", null, ssh + "id_rsa", "RSA", 2048 }));
		assertTrue(hasRow(sshRun[0], new Object[] { ALICE, "SSH", null, ssh + "id_ed25519", "ED25519", 256 }));
		// The header plus three rows: the host key and alice's two keys.
		assertEquals(1 + 3, sshRun[0].getDataVector().size());
		assertTrue(hasRow(sshRun[2], new Object[] { ALICE, "SSH", "AES256-CTR", 256 }));
		assertTrue(hasRow(sshRun[2], new Object[] { ALICE, "SSH", "3DES-CBC", 192 }));
		assertNull(findRow(sshRun[2], 2, "AES128-CBC"));
		// The unrecognized cipher is reported as a warning, and the valid ciphers on the same line
		// still give rows.
		assertTrue(sshOutput.contains("HCVHC0028W An entry that is not valid was found in the file " + ssh
			+ "config. The unrecognized entry is: chacha20-poly1305@openssh.com."));
	}

	@Test
	public void listsThePermissionsOfKeyFilesOnly()
	{
		String ssh = "/home/" + ALICE + "/.ssh";
		assertTrue(hasRow(sshRun[4], new Object[] { ssh, "drwx------", "0700", ALICE, ALICE }));
		assertTrue(hasRow(sshRun[4], new Object[] { ssh + "/id_rsa", "-rw-------", "0600", ALICE, ALICE }));
		assertTrue(hasRow(sshRun[4], new Object[] { sshdDir + "/ssh_host_rsa_key", "-rw-------", "0600", "root", "root" }));
		// The header plus exactly four rows. Three are checked above, and the count means no other
		// file in these folders adds a row.
		assertEquals(1 + 4, sshRun[4].getDataVector().size());
	}

	@Test
	public void selectsUsersByInclusionAndExclusion() throws Exception
	{
		// A leading "!" excludes alice. An unknown user gets a warning, and a user without keys
		// (carol) gets the not-present warning.
		Message[] results = run(new String[] { "USER=!" + ALICE, "USER=skvnosuch" });
		// Both USER values reach the collector as one Vector, which prints as a bracketed,
		// comma-separated list.
		assertTrue(output.contains("Parameter USER: [!" + ALICE + ", skvnosuch]"));
		assertTrue(output.contains("HCVHC0024W The user skvnosuch does not exist."));
		assertTrue(output.contains("HCVUA0320W Security keys of implementation SSH are not present for user " + CAROL + "."));
		assertTrue(hasRow(results[0], new Object[] { BOB, "SSH", null, "/home/" + BOB + "/.ssh/id_ed25519", "ED25519", 256 }));
		assertFalse(output.contains("/home/" + ALICE + "/"));

		results = run(new String[] { "USER=" + BOB });
		assertFalse(output.contains(CAROL));
		// No SSHD_CONFIG_PATH is given and the machine's sshd_config is set aside, so bob's key is
		// the only row after the header.
		assertEquals(1 + 1, results[0].getDataVector().size());
	}

	@Test
	public void endsInOneErrorForAWrongParameter() throws Exception
	{
		// Each wrong parameter ends the run with a single error message: a value out of range, two
		// values, or an unknown implementation type.
		assertError("HCVHC0009E Incorrect values for parameter SCAN_REMOTE were specified.", new String[] { "SCAN_REMOTE=2" });
		assertError("HCVHC0010E Parameter SCAN_REMOTE cannot have more than one value.", new String[] { "SCAN_REMOTE=0", "SCAN_REMOTE=1" });
		assertError("HCVHC0009E Incorrect values for parameter IMPLEMENTATION_TYPE were specified.", new String[] { "IMPLEMENTATION_TYPE=pgp" });
	}

	@Test
	public void readsGnupgKeysAndTheCipherPreferencesOfEachKey() throws Exception
	{
		Message[] results = run(new String[] { "IMPLEMENTATION_TYPE=GNUPG", "USER=" + DAVE, "USER=" + CAROL });
		String gnupg = "/home/" + DAVE + "/.gnupg";
		assertEquals(1 + 2, results[0].getDataVector().size());
		// Cell 4 holds the algorithm text, for example "DSA (sign only)".
		Object[] dsa = findRow(results[0], 4, "DSA (sign only)");
		assertNotNull(dsa);
		assertEquals(Arrays.asList(new Object[] { DAVE, "GNUPG", gnupg + "/secring.gpg", 1024 }),
			Arrays.asList(new Object[] { dsa[0], dsa[1], dsa[3], dsa[5] }));
		// Cell 2 holds the key id, checked here only for its length of 16 characters.
		assertEquals(16, ((String)dsa[2]).length());
		assertNotNull(findRow(results[0], 4, "RSA"));
		Object[] sub = (Object[])results[1].getDataVector().get(1);
		// The subkey row points to its primary key through the DSA key id in cell 1.
		assertEquals(Arrays.asList(new Object[] { dsa[2], "Elgamal (encrypt only)", 1024 }), Arrays.asList(new Object[] { sub[1], sub[2], sub[3] }));
		String[] ciphers = { "AES256", "AES", "CAST5", "3DES", "BLOWFISH", "IDEA" };
		for (int i = 0; i < ciphers.length; i++)
		{
			assertNotNull(ciphers[i], findRow(results[2], 2, ciphers[i]));
		}
		// Exactly these six cipher rows follow the header.
		assertEquals(1 + ciphers.length, results[2].getDataVector().size());
		assertTrue(hasRow(results[4], new Object[] { gnupg, "drwx------", "0700", DAVE, DAVE }));
		assertTrue(hasRow(results[4], new Object[] { gnupg + "/secring.gpg", "-rw-------", "0600", DAVE, DAVE }));
		assertTrue(output.contains("HCVUA0320W Security keys of implementation GNUPG are not present for user " + CAROL + "."));
		// A GNUPG run gives no SSH rows.
		assertNull(findRow(results[0], 1, "SSH"));
	}

	/**
	 * Checks that a run ends in the one error given.
	 */
	private static void assertError(String error, String[] args) throws Exception
	{
		Message[] results = run(args);
		assertEquals(1, results.length);
		assertEquals(error, results[0].getMessageId() + " " + results[0].getText());
	}

	/**
	 * Runs the collector through the stand-in host and keeps its standard output.
	 */
	private static Message[] run(String[] args) throws Exception
	{
		String[] all = new String[args.length + 1];
		// start expects the collector's class name as the first argument.
		all[0] = SecurityKeysV1.class.getName();
		System.arraycopy(args, 0, all, 1, args.length);
		PrintStream stdout = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			return CollectorV2.start(all);
		}
		finally
		{
			System.setOut(stdout);
			// Set in finally, so a run that throws still leaves its output.
			output = buffer.toString();
		}
	}

	/**
	 * @return True when the message holds a row equal to the one given.
	 */
	private static boolean hasRow(Message message, Object[] row)
	{
		Vector rows = message.getDataVector();
		// Starts at 1 to skip the header row. Arrays.equals compares cells with equals, so a boxed
		// 2048 matches a cell holding the Integer 2048.
		for (int i = 1; i < rows.size(); i++)
		{
			if (Arrays.equals((Object[])rows.get(i), row))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return The first row whose column holds the value, or null.
	 */
	private static Object[] findRow(Message message, int column, Object value)
	{
		Vector rows = message.getDataVector();
		for (int i = 1; i < rows.size(); i++)
		{
			// Calling equals on the given value lets null cells pass without error. The value
			// itself must not be null.
			if (value.equals(((Object[])rows.get(i))[column]))
			{
				return (Object[])rows.get(i);
			}
		}
		return null;
	}

	/**
	 * Runs a shell command and fails when it fails.
	 */
	private static void sh(String command) throws Exception
	{
		// Merging the error stream into the output means one full read drains the process before
		// waitFor, so a full pipe cannot block it. On failure the message shows the command and
		// its output.
		Process proc = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
		String text = new String(proc.getInputStream().readAllBytes());
		assertEquals(command + "\n" + text, 0, proc.waitFor());
	}
}
