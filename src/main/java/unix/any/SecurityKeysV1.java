package unix.any;

import any.common.Logger;
import any.common.StreamSucker;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * <p>Description: This class is responsible for collecting the security keys and
 * cipher settings from the Unix systems.  This collector recognizes SSH and
 * GNUPG security keys.</p>
 */
public class SecurityKeysV1 extends CollectorV2
{
	/**
	* The name of this Collector. Used for logging.
	*/
	private final String COLLECTOR_NAME = this.getClass().getName();

	/**
	* The release number of this collector.
	*/
	private static final int RELEASE = 6;

	/**
	* The tables created by this Collector.
	*/
	private static final String[] TABLENAME = {
		"UNIX_PRIVATE_KEYS_V1",
		"UNIX_PRIVATE_SUB_KEYS_V1",
		"UNIX_CIPHERS_V1",
		"UNIX_SSH_SERVER_KEY_BITS_V1",
		"UNIX_KEY_FILE_PERMS_V1",
	};

	/**
	 *
	 * The description of this Collector
	 */
	private static final String DESCRIPTION = "Description: The collector collects the properties of security keys and cipher settings.\n"+
	"Default parameters:\n"+
	"IMPLEMENTATION_TYPE: SSH\n"+
	"USER: All users in /etc/passwd file\n"+
	"SCAN_REMOTE: 0 (false), remote user data will not be collected\n"+
	"SSHD_CONFIG_PATH: /etc/ssh\n"+
	"COMMAND_PATH: /bin, /usr/bin, /usr/local/bin\n"+
	"Commands: ssh-keygen, gpg";

	/**
	 * The names of the parameters accepted by this Collector.
	 */
	private static final String[] PARAMETERS = {
		"IMPLEMENTATION_TYPE",
		"USER",
		"SCAN_REMOTE",
		"SSHD_CONFIG_PATH",
		"COMMAND_PATH",
	};

	/**
	 * The operating systems on which this Collector can be run.
	 */
	private static final String[] COMPATIBLE_OS = {
		"AIX",
		"HP-UX",
		"LINUX",
		"SUNOS",
	};

	/**
	 * This table specifies the table column definition.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorV2.CollectorTable.Column[][] {
		{
			new CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
			new CollectorTable.Column("IMPLEMENTATION_TYPE", Types.VARCHAR, 10),
			new CollectorTable.Column("KEY_ID", Types.VARCHAR, 16),
			new CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256),
			new CollectorTable.Column("ENCRYPTION_TYPE", Types.VARCHAR, 30),
			new CollectorTable.Column("KEY_SIZE", Types.INTEGER, 0),
		},
		{
			new CollectorTable.Column("KEY_ID", Types.VARCHAR, 16),
			new CollectorTable.Column("PARENT_KEY_ID", Types.VARCHAR, 16),
			new CollectorTable.Column("ENCRYPTION_TYPE", Types.VARCHAR, 30),
			new CollectorTable.Column("KEY_SIZE", Types.INTEGER, 0),
		},
		{
			new CollectorTable.Column("USER_NAME", Types.VARCHAR, 32),
			new CollectorTable.Column("IMPLEMENTATION_TYPE", Types.VARCHAR, 10),
			new CollectorTable.Column("CIPHER_NAME", Types.VARCHAR, 25),
			new CollectorTable.Column("KEY_SIZE", Types.INTEGER, 0),
		},
		{
			new CollectorTable.Column("SERVER_KEY_BITS", Types.INTEGER, 0),
		},
		{
			new CollectorTable.Column("FILE_NAME", Types.VARCHAR, 256),
			new CollectorTable.Column("TEXT_PERMISSIONS", Types.VARCHAR, 11),
			new CollectorTable.Column("OCTAL_PERMISSIONS", Types.VARCHAR, 4),
			new CollectorTable.Column("OWNER", Types.VARCHAR, 32),
			new CollectorTable.Column("GROUP", Types.VARCHAR, 32),
		},
	};


	/**
	 * Each size must equal the column count of the matching TABLE_DEFINITION row, because rows are
	 * built as Object arrays of this length and filled by index. UNIX_KEY_FILE_PERMS_V1 rows come
	 * from UnixFile.getAttributes instead.
	 */
	private static final int UNIX_PRIVATE_KEYS_V1_SIZE = 6;
	private static final int UNIX_PRIVATE_SUB_KEYS_V1_SIZE = 4;
	private static final int UNIX_CIPHERS_V1_SIZE = 4;
	private static final int UNIX_SSH_SERVER_KEY_BITS_V1_SIZE = 1;

	/**
	 * This variable is used as the path to the
	 * file which contains all the local users.
	 */
	private static final String DEFAULT_PASSWORD_FILE = "/etc/passwd";

	/**
	 * This variable is used as the path to the user changing command
	 */
	private static final String SWITCH_USER_COMMAND = "/bin/su";

	/**
	 * This variable is used as the common name of the ssh command
	 */
	private static final String SSH_COMMAND = "ssh-keygen";

	/**
	 * This variable is used as the common name of the gpg command
	 */
	private static final String GNUPG_COMMAND = "gpg";

	/**
	 * This string variable contains the switch user option
	 */
	private static final String SWITCH_USER_COMMAND_OPTION = "-";

	/**
	 * This string variable contains the switch user option
	 */
	private static final String SWITCH_USER_OPTION = "-c";

	/**
	 * This variable specifies option for listing the SSH1 RSA private keys.
	 * SSH is the Secure Shell protocol.
	 */
	private static final String SSH1_OPTION = "-l -f";

	/**
	 * This variable specifies option for listing the SSH2 private keys.
	 * SSH is the Secure Shell protocol.
	 */
	private final static String SSH2_OPTION =  "-e -f";

	/**
	 * This variable specifies option for listing the GNUPG private keys.
	 */
	private final static String GNUPG_PRIVATE_OPTION =  "--list-secret-keys --with-colons";

	/**
	 * This variable specifies option for show edit menu in interface mode of
	 * for the gpg utilite
	 */
	private final static String GNUPG_EDIT_KEY_OPTION = "--edit-key";

	/**
	 * This variable specifies option of the batch mode for the gpg utilite
	 */
	private final static String GNUPG_BATCH_OPTION = "--batch";

	/**
	 * This variable specifies command for show cipver preferencies for the gpg utilite
	 */
	private static final String GNUPG_PREF_OPTION = "pref";

	/**
	 * This variable specifies command for finishing interactive mode for the gpg utilite
	 */
	private static final String GNUPG_QUIT_OPTION = "quit";

	/**
	 * This variable specifies the token separator for the command.
	 */
	private static final String COMMAND_TOKEN_SEPARATOR = " ";

	/**
	 * This variable is used as the identifier of the
	 * GnuPG security implementations.
	 */
	private static final String GNUPG = "GNUPG";

	/**
	 * This variable is used as the identifier of the SSH security implementations.
	 */
	private static final String SSH = "SSH";

	/**
	 * This variable is used as the name of default username
	 * for ssh in configuration file
	 */
	private static final String SSH_DEFAULT_CIPHER_SETTING_USERNAME = "default";

	/**
	 * This variable is used to store the name of SSH host user
	 */
	private static final String SSH_PRIVATE_HOST_KEY_USERNAME = "host";

	/**
	 * This variable is used to store the name of sshd_config file
	 */
	private static final String SSHD_CONFIG_FILE = "sshd_config";

	/**
	 * This variable is used to store the common suffix of gnupg seckring files
	 */
	private static final String GNUPG_SECRET_RING = "/.gnupg/secring.gpg";

	/**
	 * This variable is used to select main secret keys in the output of gpg command
	 */
	private static final String GNUPG_SECRET_MAIN_KEY = "sec";

	/**
	 * This variable is used to select subkeys in the output of gpg command
	 */
	private static final String GNUPG_SECRET_SUB_KEY = "ssb";

	/**
	 * This variable is used as the value of the RSA encryption type in gnupg implementation
	 */
	private static final String RSA_ENCRYPTION = "RSA";

	/**
	 * This variable is used as the value of the RSA encryption type of the protocol version 1 in openssh implementation
	 */
	private static final String RSA1_ENCRYPTION = "RSA1";

	/**
	 * This variable is used as the value of the DSA and Elgamal encryption type in gnupg implementation
	 */
	private static final String DSA_AND_ELGAMAL_ENCRYPTION = "DSA and Elgamal";

	/**
	 * This variable is used as the value of the Elgamal encrypt only type in gnupg implementation
	 */
	private static final String ELGAMAL_ENCRYPT_ONLY_ENCRYPTION = "Elgamal (encrypt only)";

	/**
	 * This variable is used as the value of the DSA sign only type in gnupg implementation
	 */
	private static final String DSA_SIGN_ONLY_ENCRYPTION = "DSA (sign only)";

	/**
	 * This variable is used as the value of the Elgamal sign and encrypt type in gnupg implementation
	 */
	private static final String ELGAMAL_SIGN_ENCRYPT_ENCRYPTION = "Elgamal (sign and encrypt)";

	/**
	* Name of the executeV2() method.
	*/
	private static final String EXECUTE_METHOD_NAME = "executeV2()";

	/**
	* Common parts Catalog name.
	*/
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	/**
	* Specific Collector catalog name.
	*/
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME+"Messages";

	/**
	 * Maps SSH and GNUPG cipher identifiers to a list holding the cipher name
	 * and its key size.
	 */
	private static final Hashtable cipher = new Hashtable(32);

	/**
	 * This variable is used as the Logger Object that handles all the standard output
	 */
	private Logger log;

	/**
	 * Fill the cipher hash with SSH and GNUPG cipher identifiers
	 */
	static {

		// The table holds two kinds of key: gpg preference IDs S0 to S10 and cipher names as
		// written in ssh config files. Aliases share one list object, as with S0 and none, 3des
		// and S2, and S4 and blowfish. Sizes are decimal strings that Integer.valueOf parses when
		// rows are built.
		ArrayList value;
		// Build the key-value pairs
		value = new ArrayList(2);
		value.add("NONE"); value.add("0");
		cipher.put("S0", value); cipher.put("none", value);

		value = new ArrayList(2);
		value.add("DES/SK"); value.add("56");
		cipher.put("S6", value);

		value = new ArrayList(2);
		value.add("DES-CBC"); value.add("64");
		cipher.put("des-cbc", value);

		value = new ArrayList(2);
		value.add("3DES"); value.add("168");
		cipher.put("3des", value); cipher.put("S2", value);

		value = new ArrayList(2);
		value.add("3DES-CBC"); value.add("192");
		cipher.put("3des-cbc", value);

		value = new ArrayList(2);
		value.add("AES"); value.add("128");
		cipher.put("S7", value);

		value = new ArrayList(2);
		value.add("AES192"); value.add("192");
		cipher.put("S8", value);

		value = new ArrayList(2);
		value.add("AES256"); value.add("256");
		cipher.put("S9", value);

		value = new ArrayList();
		value.add("AES128-CBC"); value.add("128");
		cipher.put("aes128-cbc", value);

		value = new ArrayList(2);
		value.add("AES192-CBC"); value.add("192");
		cipher.put("aes192-cbc", value);

		value = new ArrayList(2);
		value.add("AES256-CBC"); value.add("256");
		cipher.put("aes256-cbc", value);

		value = new ArrayList();
		value.add("AES128-CTR"); value.add("128");
		cipher.put("aes128-ctr", value);

		value = new ArrayList();
		value.add("AES192-CTR"); value.add("192");
		cipher.put("aes192-ctr", value);

		value = new ArrayList(2);
		value.add("AES256-CTR"); value.add("256");
		cipher.put("aes256-ctr", value);

		value = new ArrayList(2);
		value.add("ARCFOUR"); value.add("128");
		cipher.put("arcfour", value);

		value = new ArrayList(2);
		value.add("BLOWFISH"); value.add("128");
		cipher.put("S4", value); cipher.put("blowfish", value);

		value = new ArrayList(2);
		value.add("BLOWFISH-CBC"); value.add("128");
		cipher.put("blowfish-cbc", value);

		value = new ArrayList(2);
		value.add("TWOFISH"); value.add("128");
		cipher.put("S10", value);

		value = new ArrayList(2);
		value.add("TWOFISH-CBC"); value.add("256");
		cipher.put("twofish-cbc", value);

		value = new ArrayList(2);
		value.add("TWOFISH128-CBC"); value.add("128");
		cipher.put("twofish128-cbc", value);

		value = new ArrayList(2);
		value.add("TWOFISH192-CBC"); value.add("192");
		cipher.put("twofish192-cbc", value);

		value = new ArrayList(2);
		value.add("TWOFISH256-CBC"); value.add("256");
		cipher.put("twofish256-cbc", value);

		value = new ArrayList(2);
		value.add("CAST5"); value.add("128");
		cipher.put("S3", value);

		value = new ArrayList(2);
		value.add("CAST128-CBC"); value.add("128");
		cipher.put("cast128-cbc", value);

		value = new ArrayList(2);
		value.add("SERPENT128-CBC"); value.add("128");
		cipher.put("serpent128-cbc", value);

		value = new ArrayList(2);
		value.add("SERPENT192-CBC"); value.add("192");
		cipher.put("serpent192-cbc", value);

		value = new ArrayList(2);
		value.add("SERPENT256-CBC"); value.add("256");
		cipher.put("serpent256-cbc", value);

		value = new ArrayList(2);
		value.add("IDEA"); value.add("128");
		cipher.put("S1", value);

		value = new ArrayList(2);
		value.add("SAFER-SK128"); value.add("128");
		cipher.put("S5", value);
	}

	/**
	 *
	 * Constructor method
	 */
	public SecurityKeysV1()
	{
		log = new Logger(this);
	}

	/**
	 * @return This method returns an array of Strings that identifies the operating system
	 * platform on which this Collector can be run.
	 */
	public String[] getCompatibleOS()
	{ /* getCompatibleOS */
		return(COMPATIBLE_OS);
	} /* getCompatibleOS */

	/**
	 * @return int This method returns the current release number of this
	 * Collector.
	 *
	 */
	public int getReleaseNumber()
	{ /* getReleaseNumber */
		return(RELEASE);
	} /* getReleaseNumber */

	/**
	 * @return String This method returns a description for the Collector.
	 */
	public String getDescription()
	{ /* getDesciption */
	  return(DESCRIPTION);
	} /* getDescription */

	/**
	 *
	 * @return a vector containing all collector parameters
	 */
	public Vector getParameters()
	{
		Vector v = new Vector();
		// A new Vector is built on each call, so callers may change it.
		v.addAll(Arrays.asList(PARAMETERS));
		return v;
	}

	/**
	 * @return This method returns an array of Tables that identify the tables that
	 * are produced by this Collector.  Each Table has a name and the set of
	 * columns defined in TABLE_DEFINITION.
	 *
	 */
	public CollectorV2.CollectorTable[] getTables()
	{ /* getTables */
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

		// TABLE_DEFINITION row i belongs to TABLENAME[i], so both arrays must have the same length
		// and order.
		for(int i=0; i<TABLENAME.length; i++)
		{ /* for */
		  tables[i] = new CollectorTable(TABLENAME[i]);
		  for (int j=0; j<TABLE_DEFINITION[i].length; j++)
			tables[i].addColumn(TABLE_DEFINITION[i][j]);
		} /* for */

		return(tables);
	} /* getTables */

	/**
	* This is the method called by JAC by which the plug-in collector can return
	* data. This method initiates a search for addtional security keys on this Unix system.
	* For example: gnupg, openssh (v1 and v2) implementations are supported.
	* This collector searches in the directories specified by the user by the
	* parameters: sshd_config_path (default /etc/ssh), command_path (default: /bin, /usr/bin, /usr/local/bin)
	* The user accounts are taken from /etc/passwd (all accounts included unless
	* filtered by the USER parameter).
	*
	*/
	public Message[] executeV2()
	{
		Message[] results = null;
		/* List of all selected local users. The key of a hash is the username of the user
		 * and the values of the hash are the pathnames of the home directories of these users
		 */
		Hashtable localUsers = new Hashtable();

		/* This vector contains parameters that specify user accounts programmatically.
		 * These parameters effectively specify which accounts NOT to include in scan.
		 */
		Vector rejectedUsers = null;

		/*
		 * Flag that specify should command-line programs search security keys
		 * on remote filesystems.
		 */
		boolean scanRemote = false;

		// List that contains the pathnames of the host keys read from sshd_config
		ArrayList sshKeys = null;

		Vector sshdConfigPaths = new Vector(1);
		Vector commandPaths = new Vector(3);

		// SSH is scanned by default. GNUPG is scanned only when it is named in
		// IMPLEMENTATION_TYPE.
		boolean isSSHFound = true;
		boolean isGNUPGFound = false;
		/* This list contains a distinct set of file names referenced by other
		 * Vectors created by this method. The Vectors may contain duplicate
		 * filenames which are eliminated when they are placed into this
		 * Set.
		 */
		Set distinctFileNames = new TreeSet();

		String sshKeygenPath = null, gpgPath = null;

		try
		{
			entry( this, EXECUTE_METHOD_NAME );

			// Print parameters into stdout
			log.setAppendToStdout(true);
			log.logCollectorEntryInformation();

			// retrieve the tables and create the corresponding messages
			CollectorTable[] collectorTables = getTables();

			// Create a Vector of all columns defined for each table
			Vector[] allColumns = new Vector[TABLENAME.length];
			// String array that will be used to add to the current Message array
		    String[] dataFields;
			// initialize the results array
			results = new Message[TABLENAME.length];
			// iterate across all tables added to this collector
		    for (int i = 0; i < TABLENAME.length; i++)
		    {
				// create a message for this table
		        results[i] = new Message(TABLENAME[i]);
				// collect all columns from this table
		        allColumns[i] = collectorTables[i].getColumns();
				// initialize the String array in the data field
		        dataFields = new String[allColumns[i].size()];
				// iterate across all columns in this table
		        for (int j = 0; j < allColumns[i].size(); j++)
				{
					// store the column name in the data fields
					dataFields[j] = ((CollectorTable.Column)allColumns[i].elementAt(j)).getName();
				}
				// add the namesof the data fields
				results[i].getDataVector().addElement(dataFields);
			}

			// retrieve data vectors associated with each of the above messages
			Vector privateKeys = (Vector)results[0].getDataVector();
			// Each data vector already starts with the column-name row added above, and records
			// are appended after it. Indexes 0 to 4 follow TABLENAME order, so reordering that
			// array means changing these lines too.
			Vector privateSubKeys = (Vector)results[1].getDataVector();
			Vector ciphers = (Vector)results[2].getDataVector();
			Vector serverKeyBits = (Vector)results[3].getDataVector();
			Vector fileNames = (Vector)results[4].getDataVector();

			/*
			 * This collector recognizes the following parameters:
			 * IMPLEMENTATION_TYPE - param value(GNUPG or SSH only)
	 		 * USER - user or user list(preceeded by '!' character only if the user needs to be excluded)
	 		 * SCAN_REMOTE - 0 or 1
	 		 * SSHD_CONFIG_PATH - directories searched for the sshd_config file
			 * COMMAND_PATH - directories searched for the ssh-keygen and gpg commands
			 */
			Vector implementationType = getParameterValues(PARAMETERS[0]);
			Vector users = getParameterValues(PARAMETERS[1]);
			Vector scanRemoteValues = getParameterValues(PARAMETERS[2]);
			Vector configDirs = getParameterValues(PARAMETERS[3]);
			Vector commandPathValues = getParameterValues(PARAMETERS[4]);

			//Remove null or empty values from the vectors
			removeNullEmptyValues(implementationType);
		    removeNullEmptyValues(users);
		    removeNullEmptyValues(scanRemoteValues);
		    removeNullEmptyValues(configDirs);
		    removeNullEmptyValues(commandPathValues);

			// Verify that only one value for parameter SCAN_REMOTE is specified.
			if (scanRemoteValues.size() > 1)
			{
				// Every early error return assigns results first, so the finally block logs
				// exactly the message array that is returned.
				return(results = new Message[] { errorMessage( "HCVHC0010E", COMMON_MESSAGE_CATALOG, "Parameter {0} cannot have more than one value." , new Object[] { PARAMETERS[2] } ) } );
			}
			else
			{
				// SCAN_REMOTE accepts exactly "0" or "1". When it is absent, users whose home
				// directory is on a remote filesystem are skipped.
				if (scanRemoteValues.size() == 1)
				{
					String scanRemoteValue = (String)scanRemoteValues.elementAt(0);
					if (scanRemoteValue.equals("0"))
					{
						scanRemote = false;
					}
					else
					{
						if (scanRemoteValue.equals("1"))
						{
							scanRemote = true;
						}
						else
						{
							return(results = new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified." , new Object[] { PARAMETERS[2] } ) } );
						}
					}
				}
			}

			// Any given value switches both types off first, so only the listed types are scanned.
			// "GNUPG" alone therefore disables SSH. Values compare case-insensitively, and
			// anything else aborts with HCVHC0009E.
			if (implementationType.size() > 0)
			{
				isSSHFound = false;
				isGNUPGFound = false;
			}

			int i = 0;
			for (i = 0; i < implementationType.size(); i++)
			{
			    // Check if the value specifies in IMPLEMENTATION_TYPE is SSH
				if (((String)implementationType.get(i)).equalsIgnoreCase(SSH))
			    {
					isSSHFound = true;
				}
				else
				{
					// Check if the value specifies in IMPLEMENTATION_TYPE is GNUPG
					if (((String)implementationType.get(i)).equalsIgnoreCase(GNUPG))
					{
						isGNUPGFound = true;
					}
			        else
			        {
						return(results = new Message[] { errorMessage( "HCVHC0009E", COMMON_MESSAGE_CATALOG, "Incorrect values for parameter {0} were specified." , new Object[] { PARAMETERS[0] } ) } );
					}
				}
			}

			// The password file of the system
			File passwdFile = new File(DEFAULT_PASSWORD_FILE);
			// A missing password file aborts the run before any scanning.
			if (!passwdFile.exists())
			{
				return(results = new Message[] { errorMessage( "HCVHC0003E", COMMON_MESSAGE_CATALOG, "File {0} does not exist.", new Object[] { DEFAULT_PASSWORD_FILE }) } );
			}

			// Collect list of users that needs to be filtered
			if (users.size() > 0)
			{
				// getExcludedUsers moves the "!" entries out of users. From this point users holds
				// only names to include.
				rejectedUsers = getExcludedUsers(users);
			}

			// All users of the password file with their home directory and remoteness
			Hashtable allUsers;
			try
			{
				allUsers = getUsers(passwdFile);
			}
			catch (FileNotFoundException fnfe)
			{
				stackTrace(fnfe, this, EXECUTE_METHOD_NAME);
				return(results = new Message[] { errorMessage("HCVHC0001E", COMMON_MESSAGE_CATALOG,
					"An error occurred opening the file {0}.", new Object[] { DEFAULT_PASSWORD_FILE }) });
			}
			catch (IOException ioe)
			{
				stackTrace(ioe, this, EXECUTE_METHOD_NAME);
				return(results = new Message[] { errorMessage("HCVHC0002E", COMMON_MESSAGE_CATALOG,
					"An error occurred reading the file {0}.", new Object[] { DEFAULT_PASSWORD_FILE }) });
			}
			catch (Exception e)
			{
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				return( results =new Message[] { errorMessage( "HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}." ,
					new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() } ) } );
			}

			// An empty password file only warns. The run continues with no users, so only host
			// keys, ServerKeyBits and sshd_config ciphers can appear.
			if (allUsers.size() == 0)
			{
				logMessage("HCVHC0029W", COMMON_MESSAGE_CATALOG, "The file {0} exists but does not contain any valid data.",
						new Object[]{DEFAULT_PASSWORD_FILE});
			}
			else
			{
				/* In this part we apply the rejected and allowed users filters
				 * to the list of users or we just assign the list anyway
				 */
				Enumeration en;
				String username, homedir;
				en = allUsers.keys();
				if ((users != null  && users.size() != 0) || (rejectedUsers != null && rejectedUsers.size() != 0))
				{
					if (users != null)
					{
						for (int j = 0; j < users.size(); j++)
						{
							String soughtUser = (String)users.elementAt(j);
							if (!(allUsers.containsKey(soughtUser)))
							{
								logMessage("HCVHC0024W", COMMON_MESSAGE_CATALOG, "The user {0} does not exist.",
									new Object[]{ soughtUser });
								// Unknown inclusion names are removed after the warning. j-- keeps
								// the loop on the element that moved into slot j.
								users.remove(j);
								j--;
							}
						}// end for
					}
					if (rejectedUsers != null)
					{
						for (int j = 0; j < rejectedUsers.size(); j++)
						{
							String soughtUser = (String)rejectedUsers.elementAt(j);
							if (!(allUsers.containsKey(soughtUser)))
							{
								logMessage("HCVHC0024W", COMMON_MESSAGE_CATALOG,
										"The user {0} does not exist.", new Object[] { soughtUser });
							}
						}// end for
					}

					while (en.hasMoreElements())
					{ /* while enumerating through keys */
						username = ((String)en.nextElement()).trim();
						homedir = (String)((ArrayList)allUsers.get(username)).get(0);
						boolean isRemoteUser =  ( (Boolean) ((ArrayList)allUsers.get(username)).get(1) ).booleanValue();
						// When any exclusion is present, the inclusion list is ignored and every
						// user not excluded is kept. Otherwise only the listed users are kept. In
						// both cases a remote home directory also needs SCAN_REMOTE set to 1.
						if (rejectedUsers != null && rejectedUsers.size() > 0)
						{
							if (!rejectedUsers.contains(username) && (scanRemote || !isRemoteUser) )
							{
								localUsers.put(username, homedir);
							}
						}
						else
						{
							// If every named user turned out to be unknown, users is empty here
							// and no user is selected.
							if (users != null && users.contains(username) && (scanRemote || !isRemoteUser))
							{
								localUsers.put(username, homedir);
							}
						}
					}
				}
				else
				{
					while (en.hasMoreElements())
					{
						username = ((String)en.nextElement()).trim();
						homedir = (String)((ArrayList)allUsers.get(username)).get(0);
						boolean isRemoteUser =  ( (Boolean) ((ArrayList)allUsers.get(username)).get(1) ).booleanValue();
						if (scanRemote || !isRemoteUser)
						{
							localUsers.put(username, homedir);
						}
					}// end while
				}// end if
			}// end else

			log.debug("Found " + localUsers.size() + " not filtered users");

			// Search for the existence of gnupg/gpg and ssh command files in /bin, /usr/bin, /usr/local/bin directories
			// and user defined directories
			sshdConfigPaths.add("/etc/ssh");
			// /etc/ssh is searched before any SSHD_CONFIG_PATH value, and getValidPath returns the
			// first hit. A built-in directory therefore wins over a parameter directory.
			sshdConfigPaths.addAll(configDirs);
			commandPaths.add("/bin");
		    commandPaths.add("/usr/bin");
		    commandPaths.add("/usr/local/bin");
		    commandPaths.addAll(commandPathValues);

			if (isSSHFound)
			{
				sshKeys = new ArrayList();
				// Search for the existence of sshd_config file in /etc/ssh
				// and user defined directories
				String s_path = getValidPath(sshdConfigPaths, SSHD_CONFIG_FILE);
				if (s_path == null)
				{
					log.debug("Valid path for " + SSHD_CONFIG_FILE + " did not find");
					logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG,  "File {0} does not exist.", new Object[]{ SSHD_CONFIG_FILE });
				}
				else
				{
					log.debug("Valid path for " + SSHD_CONFIG_FILE + " found: " + s_path);
					File file = new File(s_path);
					try
					{
						// Cipher rows from sshd_config are stored under the user name "default",
						// and its host keys are later stored under "host".
						sshKeys = readSSHDConfigFile(ciphers, serverKeyBits, file, SSH_DEFAULT_CIPHER_SETTING_USERNAME);
						distinctFileNames.addAll(sshKeys);
					}
					catch (FileNotFoundException fnfe)
					{
						logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG, "An error occurred opening the file {0}.",
							new Object[]{ SSHD_CONFIG_FILE });
					}
					catch (IOException ioe)
					{
						logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG, "An error occurred reading the file {0}.",
							new Object[]{ SSHD_CONFIG_FILE });
					}
				}
				// Search for the existence of ssh-keygen program
				sshKeygenPath = getValidPath(commandPaths, SSH_COMMAND);
				if (sshKeygenPath == null)
				{
					log.debug("Valid path for " + SSH_COMMAND  + " did not find");
					logMessage("HCVHC0057W", COMMON_MESSAGE_CATALOG,  "The {0} command was not found.", new Object[]{ SSH_COMMAND });
				}
				else
				{
					log.debug("Valid path for " + SSH_COMMAND  + " found: " + sshKeygenPath);
					i = 0;
					while (i < sshKeys.size())
					{
						try
						{
							// The index advances inside the argument, so it still moves on when
							// the call throws. Any other Exception is swallowed, so one unreadable
							// host key does not stop the rest.
							addSSHPrivateKeyRecords(privateKeys, sshKeygenPath, (String)sshKeys.get(i++), SSH_PRIVATE_HOST_KEY_USERNAME);
						}
						catch (IOException ioe)
						{
							logMessage("HCVHC0044W", COMMON_MESSAGE_CATALOG,
								"An unexpected error occurred while reading the output from the {1} command. " +
								"The error message returned was: {0}.",
								new Object[]{ ioe.getClass().getName(), sshKeygenPath });
						}
						catch (Exception e) { }
					}
				}
			}

			if (isGNUPGFound)
			{
				// gpg is always run through su as each user. Without /bin/su, gpgPath stays null
				// and GNUPG keys are skipped for every user.
				File switchUserCmd = new File(SWITCH_USER_COMMAND);
				if (!switchUserCmd.exists())
				{
					logMessage("HCVHC0057W", COMMON_MESSAGE_CATALOG, "The {0} command was not found.", new Object[]{ SWITCH_USER_COMMAND });
				}
				else
				{
					// Search for the existence of gpg command
					gpgPath = getValidPath(commandPaths, GNUPG_COMMAND);
					if (gpgPath == null)
					{
						log.debug("Valid path for " + GNUPG_COMMAND  + " did not find");
						logMessage("HCVHC0057W", COMMON_MESSAGE_CATALOG,  "The {0} command was not found.", new Object[]{ GNUPG_COMMAND });
					}
					else
					{
						log.debug("Valid path for " + GNUPG_COMMAND  + " found: " + gpgPath);
					}
				}
			}

			Enumeration userNames;
			File sshdir;
			String username, home_dir;
			String sshd_dirname = "/.ssh", knownhosts_filename = "known_hosts";
			String authkey_filename = "authorized_keys", sshconfig_filename = "config";
			String pubkey_extension = ".pub", gnupg_dirname = "/.gnupg";
			userNames = localUsers.keys();
			// collect security keys and cipher settings for each selected user
			while (userNames.hasMoreElements())
			{
				File[] listFiles;
				username = (String)userNames.nextElement();
				home_dir = (String)localUsers.get(username);
				// Per-user SSH scanning needs ssh-keygen to have been found. GNUPG scanning needs
				// both su and gpg.
				if (sshKeygenPath != null)
				{
					sshdir = new File(home_dir+sshd_dirname);
					if (sshdir.isDirectory())
					{
						log.debug("Searching SSH for user "+ username);
						listFiles = sshdir.listFiles();
						int numberOfFiles = listFiles.length;
						String absolutepath = null;
						{ // searching all the files
							// The .ssh directory itself goes to the permission list whenever it
							// exists, even when it holds no key.
							distinctFileNames.add(home_dir+sshd_dirname);// store the directory
							for (int file_cntr=0; file_cntr < numberOfFiles; file_cntr++)
							{
								absolutepath = (listFiles[file_cntr]).getAbsolutePath();
								// The tests run on the full absolute path, not just the file name.
								// Public keys (.pub), known_hosts and authorized_keys are never
								// handed to ssh-keygen.
								if (absolutepath.indexOf(knownhosts_filename) == -1 && absolutepath.indexOf(authkey_filename) == -1 && !absolutepath.endsWith(pubkey_extension))
								{
									// Any name ending in "config", such as "ssh_config", is read
									// for Cipher lines instead of being tried as a key.
									if (absolutepath.endsWith(sshconfig_filename) )
									{
										try
										{ // It is known ssh configuration file
											addSSHCipherRecords(ciphers, absolutepath, username);
										}
										catch (FileNotFoundException fnfe)
										{
											log.debug("An error occurred opening the file " +  absolutepath  + ": " + fnfe);
											logMessage("HCVHC0022W", COMMON_MESSAGE_CATALOG,
											"An error occurred opening the file {0}.", new Object[]{ absolutepath });
										}
										catch (IOException ioe)
										{
											log.debug("An error occurred reading the file " +  absolutepath  + ": " + ioe);
											logMessage("HCVHC0023W", COMMON_MESSAGE_CATALOG,
												"An error occurred reading the file {0}.", new Object[]{ absolutepath });
										}
									}
									else
									{
										try
										{
											if (addSSHPrivateKeyRecords(privateKeys, sshKeygenPath, absolutepath, username))
											{ // It is a private key
												// store the file name but not the directory itself
												distinctFileNames.add(absolutepath);
											}
										}
										catch (IOException ioe)
										{
											log.debug("An unexpected error occurred while reading the output from the " + sshKeygenPath +" command: " + ioe);
											logMessage("HCVHC0044W", COMMON_MESSAGE_CATALOG,
												"An unexpected error occurred while reading the output from the {1} command. " +
												"The error message returned was: {0}.",
												new Object[]{ ioe.getClass().getName(), sshKeygenPath });
										}
										catch (Exception e)
										{
											e.printStackTrace();
											log.debug("An unexpected error occurred while reading the output from the " + sshKeygenPath +" command: " + e);
										}
									}
								}
							}// for
						}
					}
					else
					{
						logMessage("HCVUA0320W", COLLECTOR_MESSAGE_CATALOG,
							"Security keys of implementation {0} are not present for user {1}.",
							new Object[]{ SSH, username });
						log.debug("Security keys of implementation " + SSH + " are not present for user " + username);
					}
				}
				if (gpgPath != null)
				{
					File gnupgdir = new File(home_dir+gnupg_dirname);
					if (gnupgdir.exists())
					{
						log.debug("Searching " + GNUPG + " for user "+ username);
						try
						{
							File secringfile = new File(home_dir+GNUPG_SECRET_RING);

							// File.length() is 0 both for a missing file and for an empty one. In
							// either case GNUPG is skipped for this user without a warning.
							if (secringfile.length() != 0)
							{
								// Private keys are read first because the user IDs they return
								// drive the cipher preference query.
								Set userIds = addGNUPGPrivateKeyRecords(privateKeys, privateSubKeys, gpgPath, username, home_dir);
								distinctFileNames.add(home_dir+gnupg_dirname);
								distinctFileNames.add(home_dir+GNUPG_SECRET_RING);
								addGNUPGCipherRecords(ciphers, gpgPath, userIds, username);
							}
						}
						catch (IOException ioe)
						{
							log.debug("An unexpected error occurred while reading the output from the " + gpgPath +" command: " + ioe);
							logMessage("HCVHC0044W", COMMON_MESSAGE_CATALOG,
								"An unexpected error occurred while reading the output from the {1} command. " +
								"The error message returned was: {0}.",
								new Object[]{ ioe.getClass().getName(), gpgPath });
						}
						catch (Exception e)
						{
							e.printStackTrace();
							log.debug("An unexpected error occurred while reading the output from the " + gpgPath +" command: " + e);
						}
					}
					else
					{
						log.debug("Security keys of implementation " + GNUPG + " are not present for user " + username);
						logMessage("HCVUA0320W", COLLECTOR_MESSAGE_CATALOG,
						"Security keys of implementation {0} are not present for user {1}.",
						new Object[]{ GNUPG, username });
					}
				}
			}

			//collect file permissions data for all security files
			Iterator iter = distinctFileNames.iterator();

			// The TreeSet yields each path once, in sorted order, even when a path was added both
			// as a host key and as a user file.
			while (iter.hasNext())
			{
				File f = new File( (String)iter.next());

			    // A null record from UnixFile.getAttributes adds no row. scanRemote is passed on
			    // along with the path.
			    Object[] record = UnixFile.getAttributes(f, null, null, null, true, scanRemote);

				if (record != null)
				{
					fileNames.add(record);
				}
			}
		}
		catch (Exception e)
		{
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			results = new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.",
				new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() }) };
		}
		finally
		{
			// Inform the Logger object which results does it have to write
			log.logResultMessages(results);
			exit(this, EXECUTE_METHOD_NAME);
		}
		// Return the Collector result
		return(results);
	}

	/**
	 * The method reads the sshd_config file and returns the paths of the existing hostkeys.
	 * This method also modifies the ciphers vector by adding cipher records and the serverKeys vector
	 * by adding the ServerKeyBits record if exists.
	 * @param ciphers Vector to which all cipher records are added
	 * @param serverKeys Vector to which all serverKey records are added
	 * @param file The file to be read. It cannot be null.
	 * @param user The username to be associated with the cipher records
	 * @throws FileNotFoundException There was a problem opening the specified
	 * file.
	 * @throws IOException There was a problem reading the specified file.
	 * @return ArrayList of strings containing the path names of existing hostkeys.
	 */
	private ArrayList readSSHDConfigFile(Vector ciphers, Vector serverKeys, File file, String user) throws FileNotFoundException, IOException
	{
		final String METHOD_NAME = "readSSHDConfigFile()";
		String buffer = null;
		BufferedReader bfr = null;
		Object[] ciphersFields = null;// fields of the ciphers results
		StringTokenizer tokenizer = null;// tokenizer of the current config file line
		ArrayList hostkeys = new ArrayList();
		// These flags only decide the missing-entry warnings after the loop.
		int hostkeyflag = 0, serverKeyFlag = 0, cipherFlag = 0;
		Set tmpset = new HashSet();
		String tmpstr = null;
		int cipherscount = 0;

		try {
			entry( this, METHOD_NAME );

			String hostKeyCommand = "HostKey";
			String ciphersCommand = "Ciphers";
			String serverkeyCommand = "ServerKeyBits";

			bfr = new BufferedReader(new FileReader(file));

			//read the output line by line
			while( ( buffer = bfr.readLine() ) != null)
			{
				//reading the contents of config file
				buffer = buffer.trim();

				// Skip empty lines and comments
				if (buffer.length() == 0 || buffer.startsWith("#"))
				{
					continue;
				}

				//Note: The ciphers are also retrieved from  this  file if it  presents.
				if ( buffer.indexOf(hostKeyCommand) !=  -1 || buffer.indexOf(ciphersCommand) !=  -1 || buffer.indexOf(serverkeyCommand) !=  -1 )
				{ /* if */
					// Tokenize the line and look for the known keywords
					tokenizer = new StringTokenizer(buffer);
					// token to string key value
					String str_parameterKey;

					// Collect each parameter's values
					while(tokenizer.hasMoreTokens())
					{ /* while */
						str_parameterKey = tokenizer.nextToken().trim();
						if (str_parameterKey.indexOf(hostKeyCommand) >= 0)
						{
							// Only the token right after HostKey is used, and only when a file
							// exists at that path. A missing path is dropped without a warning.
							hostkeyflag = 1;
							if (tokenizer.hasMoreTokens())
							{
								tmpstr = tokenizer.nextToken().trim();
								File f = new File(tmpstr);
								if (f.exists())
								{
									hostkeys.add(tmpstr);
								}
							}
							continue;
						}

						if (str_parameterKey.indexOf(serverkeyCommand) >= 0)
						{
							serverKeyFlag = 1;
							// The ServerKeyBits row is added even when the value is missing or not
							// a number, and its single column is then null.
							ciphersFields = new Object[UNIX_SSH_SERVER_KEY_BITS_V1_SIZE];

							if (tokenizer.hasMoreTokens())
							{
								tmpstr = tokenizer.nextToken().trim();
								try {
									ciphersFields[0] = Integer.valueOf(tmpstr);
								} catch(NumberFormatException ex) { }
							}//if:tokenizer.hasMoreTokens()
							serverKeys.add(ciphersFields);
							continue;
						}

						if (str_parameterKey.indexOf(ciphersCommand) >= 0)
						{

							cipherFlag = 1;

							// Get the substring containing the ciphers
							tokenizer = new StringTokenizer(buffer);
							while(tokenizer.hasMoreTokens()) { /* while */
								// checking for ciphers command
								if( tokenizer.nextToken().trim().indexOf(ciphersCommand) >= 0 ) {

									// all the values separated by ','
									if( tokenizer.hasMoreTokens() ) {
										// This takes everything after the keyword plus one
										// separator character. "Ciphers aes128-ctr, 3des-cbc"
										// gives "aes128-ctr, 3des-cbc", which splits into
										// "aes128-ctr" and "3des-cbc" after trimming.
										tmpstr = buffer.substring( buffer.indexOf(ciphersCommand) + ciphersCommand.length()+1, buffer.length() );
										tokenizer = new StringTokenizer( tmpstr.trim(), ",");

										// add ciphers into the set and remove duplicates
										while( tokenizer.hasMoreTokens()  )
											tmpset.add( (tokenizer.nextToken()).trim() );

									}

								} //if

							} // while

							Iterator ciphersIterator = tmpset.iterator();
							//This part fills the cipher Vector
							while (ciphersIterator.hasNext())
							{
								tmpstr = (String)ciphersIterator.next();
								// Lookup is case-sensitive, so "AES128-CTR" is logged as
								// unrecognized rather than counted.
								ArrayList cipherEntry = (ArrayList)cipher.get(tmpstr);

								if (cipherEntry != null)
								{ // enough length to contain all columns
									ciphersFields = new Object[UNIX_CIPHERS_V1_SIZE];
									ciphersFields[0] = user;
									ciphersFields[1] = SSH;
									ciphersFields[2] = cipherEntry.get(0);
									try {
										ciphersFields[3] = Integer.valueOf((String)cipherEntry.get(1));
									} catch(NumberFormatException ex) { }
									cipherscount++;
									ciphers.addElement(ciphersFields);
								}

								// The string cannot be found in the hashtable
								else
								{
									logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
										"An entry that is not valid was found in the file {0}. " +
										"The unrecognized entry is: {1}.",
										new Object[]{ file, tmpstr });
								}
							}
						} //if (ciphersCommand)
					} // while
				} // if
			} // while

			if (hostkeyflag == 0)
			{
				logMessage("HCVHC0035W", COMMON_MESSAGE_CATALOG,
					"The file {0} exists but does not contain the required entry: {1}.",
					new Object[]{ SSHD_CONFIG_FILE, hostKeyCommand });
			}

			if (serverKeyFlag == 0)
			{
				logMessage("HCVHC0035W", COMMON_MESSAGE_CATALOG,
					"The file {0} exists but does not contain the required entry: {1}.",
					new Object[]{ SSHD_CONFIG_FILE, serverkeyCommand });
			}

			if (cipherFlag == 0)
			{
				logMessage("HCVHC0035W", COMMON_MESSAGE_CATALOG,
					"The file {0} exists but does not contain the required entry: {1}.",
					new Object[]{ SSHD_CONFIG_FILE, ciphersCommand });
			}

			log.debug("Read " + cipherscount + " SSH config files for user " + user);
			// The list may be empty but is never null. executeV2 iterates it directly.
			return hostkeys;

		}// try
		finally
		{
			// Close the stream in all cases.
			closeStream(bfr);
			exit( this, METHOD_NAME );
		}
	}

	/**
	 * This method reads an ssh client configuration file and adds all cipher records
	 * into the ciphers Vector.
	 * @param ciphers Vector to which all cipher records are added
	 * @param sshd_configPath The absolute path to ssh config file. It cannot be null.
	 * @param user The username to be associated with the cipher records
	 * @throws  FileNotFoundException There was a problem opening the specified
	 * file.
	 * @throws IOException There was a problem reading the specified file.
	 */
	private void addSSHCipherRecords(Vector ciphers, String sshd_configPath, String user) throws FileNotFoundException, IOException
	{
		final String METHOD_NAME = "addSSHCipherRecords()";
		BufferedReader bfr = null;
		// "Cipher" also matches "Ciphers". For "Ciphers aes256-ctr" the cut starts one character
		// after "Cipher", which skips the "s", and trim then removes the space. Both forms
		// therefore yield the list.
		String cipherCommand = "Cipher";// keyword of the cipher setting
		String buffer = null;// string data buffer
		Object[] ciphersFields = null;// fields of the ciphers results
		StringTokenizer tokenizer = null;// tokenizer of the current config file line
		// The set collects names from all lines, so each distinct cipher gives one row per file.
		Set ciphersSet = new HashSet();// distinct cipher names
		String ciphersKey = null;
		ArrayList cipherEntry = null;
		String tmpstr = null;
		int cipherscount = 0;

		entry( this, METHOD_NAME );
		bfr = new BufferedReader(new FileReader(sshd_configPath));

		//read the output  line  by line
		while( ( buffer = bfr.readLine() ) != null)
		{
			//reading the contents of config file
			buffer = buffer.trim();

			// Skip empty lines and comments
			if (buffer.length() == 0 || buffer.startsWith("#"))
			{
				continue;
			}
			// checking for  the  cipher  command
			if( buffer.indexOf(cipherCommand) == -1 )
			{
				continue;
			}

			// Split line into tokens
			tokenizer = new StringTokenizer(buffer);
			while(tokenizer.hasMoreTokens())
			{ /* while */

				// check for  the  cipher  command
				if( tokenizer.nextToken().trim().indexOf(cipherCommand) >= 0 )
				{
					if( tokenizer.hasMoreTokens() )
					{
						// identify ciphers names  by splitting the  ciphers command to the substring
						tmpstr = buffer.substring( buffer.indexOf(cipherCommand) + cipherCommand.length()+1,  buffer.length() );
						tokenizer = new StringTokenizer( tmpstr.trim(), ",");

						// add ciphers to the set
						while( tokenizer.hasMoreTokens() )
						{
							ciphersSet.add( (tokenizer.nextToken()).trim() );
						}
					}
				}// if
			} // while
		} // while

		Iterator ciphersIterator = ciphersSet.iterator();

		while (ciphersIterator.hasNext())
		{
			ciphersKey = (String)ciphersIterator.next();
			cipherEntry = (ArrayList) cipher.get(ciphersKey);
			if(cipherEntry != null)
			{
				// create a new cipher record
				ciphersFields = new Object[UNIX_CIPHERS_V1_SIZE];
				ciphersFields[0]  = user;
				ciphersFields[1] = SSH;
				ciphersFields[2]  = cipherEntry.get(0);
				try {
					ciphersFields[3] = Integer.valueOf((String)cipherEntry.get(1));
				} catch(NumberFormatException ex) { }
				cipherscount++;
				// add  information in the  ciphers List
				ciphers.addElement(ciphersFields);
			}
			else//unrecognized entry
			{
				// The string cannot be found in the hashtable
				log.debug("An entry that is not valid was found in the file " + sshd_configPath + ". The unrecognized entry is: " + ciphersKey);
				logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
					"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
					new Object[]{ sshd_configPath, ciphersKey });
			}
		}

		closeStream(bfr);
		log.debug("Found " + cipherscount + " SSH ciupher records for user " + user);
		exit( this, METHOD_NAME );
	}

	/**
	 * @param ciphers Vector which is modified by this method.
	 * @param gpgPath The pathname of the GNUPG utility to use. It cannot be null.
	 * @param userIds String Set containing the user IDs of private keys from which cipher preferencies
	 * should be read.
	 * @param user The name of the user to whom the keys belong.
	 * @throws IOException There was a problem reading from the stream.
	 * @throws  Exception There was some problem in one of the methods called from
	 * within this method.
	 */
	private void addGNUPGCipherRecords(Vector ciphers, String gpgPath, Set userIds, String user) throws IOException, Exception
	{
		final String METHOD_NAME = "addGNUPGCipherRecords()";
		Process proc = null;
		StringBuffer result = new StringBuffer();
		BufferedReader bfr = null;
		String[] mycommand; // command array
		String buffer = null, cKey;
		StringTokenizer tokenizer = null;
		Set ciphersSet = new HashSet();// collection of ciphers
		ArrayList cipherEntry = null;
		Iterator keysIterator = null;
		Object[] ciphersFields;
		int cipherscount = 0;

		try
		{
			entry( this, METHOD_NAME );

			// ierate for gpg keys
			keysIterator = userIds.iterator();

			while( keysIterator.hasNext() )
			{ /* while */
				// Each command below passes through two shells: /bin/sh -c runs su, and su - runs
				// the double-quoted gpg line as the target user. The user ID is therefore
				// shell-quoted for the inner shell first, and then escaped so that it survives the
				// outer double quotes. 2>&1 sends gpg's error text to the same stream as the
				// preference lines.
				tokenizer = null;
				ciphersSet.clear();

				// command to be runned
				mycommand = new String[] {"/bin/sh", "-c",
					"LANG=C " + SWITCH_USER_COMMAND + COMMAND_TOKEN_SEPARATOR + SWITCH_USER_COMMAND_OPTION + COMMAND_TOKEN_SEPARATOR + user + COMMAND_TOKEN_SEPARATOR +
					SWITCH_USER_OPTION + COMMAND_TOKEN_SEPARATOR + "\"" + gpgPath + COMMAND_TOKEN_SEPARATOR +
					GNUPG_BATCH_OPTION + COMMAND_TOKEN_SEPARATOR +
					GNUPG_EDIT_KEY_OPTION + COMMAND_TOKEN_SEPARATOR + escapeForDoubleQuotes(shellQuote((String)keysIterator.next())) + COMMAND_TOKEN_SEPARATOR +
					GNUPG_PREF_OPTION + COMMAND_TOKEN_SEPARATOR + GNUPG_QUIT_OPTION + "\"" + COMMAND_TOKEN_SEPARATOR + "2>&1" };

				log.debug ("Executing " + mycommand[0] + ' ' + mycommand[1] + ' ' + mycommand[2]);
				// run the command
				proc = Runtime.getRuntime().exec(mycommand);

				//get the output
				bfr = new BufferedReader(new InputStreamReader(proc.getInputStream()));

				StreamSucker.eatErrorStream(proc, "SecurityKeysV1 err: ");

				//read the output  line  by line
				while( ( buffer = bfr.readLine() ) != null)
				{ /* while */
					//reading the  contents  of  the  key
					buffer = buffer.trim();

					if (buffer.length() == 0)
					{
						continue;// empty line
					}

					result.append(" ").append( buffer );

					// Only lines holding "[mdc]", which may be followed by "[no-ks-modify]", are
					// treated as the preference list. Every other non-empty line is only appended
					// to result.
					if ( buffer.indexOf("[mdc]") != -1 )
					{
						// get the string  tokens
						tokenizer = new StringTokenizer( buffer );

						while( tokenizer.hasMoreTokens() )
						{
							cKey = tokenizer.nextToken();
							// Only S tokens with an entry in that table are kept, since their
							// entry is read below.
							if (cKey.startsWith("S") && cipher.get(cKey) != null) // Determines the cipher settings.
							{
								ciphersSet.add(cKey);
							}
							// the entry is skiped, it doesn't start with S
						}
					}// if [mdc]
				} // while

				// parse the algorithms  collection and  create  a  new ciphers  object cipher name
				Iterator ciphersIterator = ciphersSet.iterator();

				while( ciphersIterator.hasNext() )
				{ /* while */
				cKey = (String)ciphersIterator.next();
				ciphersFields = new Object[UNIX_CIPHERS_V1_SIZE];
				cipherEntry = (ArrayList) cipher.get(cKey);
				ciphersFields[0] = user;
				ciphersFields[1] = GNUPG;
				ciphersFields[2] = cipherEntry.get(0);
				// ciphers size
				try {
					ciphersFields[3] = Integer.valueOf((String)cipherEntry.get(1));
				} catch(NumberFormatException ex) { }

				// add created object to  the  collection
				cipherscount++;
				ciphers.addElement(ciphersFields);
				}

				// waitFor is called only after stdout has reached end of stream, so the child
				// cannot stall on a full output pipe before it is awaited.
				if( proc.waitFor() != 0 )
				{ /* if */
					log.debug("An unexpected error occurred while parsing the output of the command: " +
					mycommand[0] + (mycommand.length > 1 ? ' ' + mycommand[1] + (mycommand.length > 2 ? ' ' + mycommand[2] : "") : "") + "\n" + "line: " + buffer);
					logMessage("HCVHC0043W", COMMON_MESSAGE_CATALOG,
					"An unexpected error occurred while running the {1} command. The error message returned was: {0}.",
					new Object[]{ buffer, gpgPath });
				}
			}

			log.debug("Found " + cipherscount + " GNUPG cipher records for user " + user);
		}
		finally
		{
			// close the buffered reader
			closeStream(bfr);
			exit( this, METHOD_NAME );
		}
	}

	/**
	 * @param keys The vector to which all ssh key records are added.
	 * @param sshKeygenPath The file pathname of the SSH utility to use.
	 * @param file The file to be read. It cannot be null.
	 * @param user The name of the user to whom the keys belong.
	 * @throws IOException There was a problem reading from the stream.
	 * @throws Exception There was some problem in one of the methods called from
	 * within this method.
	 * @return If true then this file is private, otherwise it is public.
	 */
	private boolean addSSHPrivateKeyRecords(Vector keys, String sshKeygenPath, String file, String user)
		throws IOException, Exception
	{
		// isprivate starts true, and only a non-zero exit of the first ssh-keygen run turns it
		// false. executeV2 adds a user's file to the permission list only when this is true. Host
		// keys from sshd_config are added regardless.
		boolean isprivate = true;
		final String METHOD_NAME = "addSSHPrivateKeyRecords()";
		Process proc = null;
		BufferedReader bfr = null;// bufer reader
		String[] mycommand; // command to be runned
		String buffer = null, privateKey_size = null, privateKey_keytype;
		StringTokenizer tokenizer;
		Object[] SSHfields = null;
		int keysnumber = 0;

		try {
			entry( this, METHOD_NAME );

			// command for  the  SSH1  private  key
			buffer = "LANG=C " + sshKeygenPath + COMMAND_TOKEN_SEPARATOR + SSH1_OPTION + COMMAND_TOKEN_SEPARATOR + shellQuote(file);

			// command to get the key data for the private  key
			mycommand = new String[] { "/bin/sh", "-c", buffer };

			// SSH1_OPTION holds two words ("-l -f"), which works only because /bin/sh splits the
			// string. The file name is shell-quoted, so spaces or quotes in it stay one argument.
			// LANG=C sets the C locale for ssh-keygen, whose text is parsed by fixed strings.
			log.debug("Executing /bin/sh -c '" + buffer + "'");

			// run the command
			proc = Runtime.getRuntime().exec(mycommand);

			//get the output
			bfr = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			StreamSucker.eatErrorStream(proc, "SSH1priv: ");

			//read the output  line  by line
			while((buffer = bfr.readLine()) != null)
			{ /* while */
				buffer = buffer.trim();

				if (buffer.length() == 0)
				{
					continue;// empty line
				}

				// split line into tokens
				tokenizer = new StringTokenizer(buffer);
				// Keysize is the first token
				privateKey_size = tokenizer.nextToken();
				// create  a  new object  for  collecting  file details
				SSHfields = new Object[UNIX_PRIVATE_KEYS_V1_SIZE];
				// KEY_ID (index 2) stays null for every SSH row. The first command gives an RSA1
				// record whose size is the first token, so "2048 ..." gives KEY_SIZE 2048. It is
				// added only when the export below fails.
				SSHfields[0] = user;
				SSHfields[1] = SSH;
				SSHfields[3] = file;
				SSHfields[4] = RSA1_ENCRYPTION;
				try {
					// A non-numeric first token only logs a warning. The row is still added, with
					// a null KEY_SIZE.
					SSHfields[5] = Integer.valueOf(privateKey_size);
				} catch(NumberFormatException e) {
					log.warn("Exception " + e.toString() + " during analize the line: " + buffer);
				}
			} // while

			// check the return code
			if( proc.waitFor() == 0 )
			{
				// Get other ssh keys data like SSH2 or  DSA
				mycommand = new String[] {
					"/bin/sh", "-c",
					"LANG=C " + sshKeygenPath + COMMAND_TOKEN_SEPARATOR + SSH2_OPTION + COMMAND_TOKEN_SEPARATOR + shellQuote(file)
					};

				// close the buffered reader
				closeStream(bfr);

				// The second run exports the key, and its "Comment:" header is the only line read
				// for size and type.
				log.debug("Executing " + mycommand[0] + ' ' + mycommand[1] + ' ' + mycommand[2]);

				proc = Runtime.getRuntime().exec(mycommand);
				bfr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
				StreamSucker.eatErrorStream(proc, "SSH2priv: ");

				//read the output  line  by line
				while((buffer = bfr.readLine()) != null)
				{ /* while */
					buffer = buffer.trim();

					if(buffer.length() == 0)
					{
						continue;// empty line
					}

					//Format  of  buffer is
					//Comment: "1024-bit DSA, converted from OpenSSH ..."
					if (buffer.startsWith("Comment:"))
					{
						tokenizer = new StringTokenizer(buffer);
						// Token "1024-bit" into key size
						// and token "DSA" into key type
						// and skip the rest tokens
						if( tokenizer.countTokens()  >=  3)
						{
							// The first token is  'Comment:'
							tokenizer.nextToken();

							// the second token looks like: "1024-bit (with the leading quote)
							String str_temp = tokenizer.nextToken();
							// The token carries the opening quote of the comment, so "\"1024-bit"
							// gives substring(1, 5) = "1024". A token without '-' makes indexOf
							// return -1 and substring throw StringIndexOutOfBoundsException. That
							// exception leaves this method, and the callers catch Exception.
							privateKey_size = str_temp.substring(1,str_temp.indexOf("-"));

							// the third token looks like DSA,
							str_temp = tokenizer.nextToken();
							// "DSA," becomes "DSA". A third token with no comma throws in the same
							// way as the size token.
							privateKey_keytype = str_temp.substring(0, str_temp.indexOf(","));

							// create a new object for collecting file details
							SSHfields = new Object[UNIX_PRIVATE_KEYS_V1_SIZE];
							SSHfields[0] = user;
							SSHfields[1] = SSH;
							SSHfields[3] = file;
							SSHfields[4] = privateKey_keytype;
							try {
								SSHfields[5] = Integer.valueOf(privateKey_size);
							} catch(NumberFormatException e) {
								log.warn("Exception " + e.toString() + " during analize the line: " + buffer);
							}
							keysnumber++;
							keys.add(SSHfields);
						}
					}
				}//while

				// a key that cannot be exported is an RSA1 key: add its record from the first command
				if ( proc.waitFor() != 0 )
				{
					keysnumber++;
					keys.add(SSHfields);
				}
			}
			else
			{
				isprivate = false;// The file is not private
			}

			log.debug("Found " + keysnumber + " SSH private keys in the file " + file + " for the user " + user);
		}
		finally
		{
			// close the buffered reader
			closeStream(bfr);
			exit( this, METHOD_NAME );
		}
		return isprivate;
	}

	/**
	 * @param keys The vector to which all gnupg key records are added.
	 * @param subKeys The vector to which all gnupg subkey records are added.
	 * @param gpgPath The pathname of the GNUPG utility to use.
	 * @param user String the name of the user to whom the keys belong.
	 * @param home String the home directory of the user of whom the keys belong
	 * @throws IOException There was a problem reading from the stream.
	 * @throws Exception There was some problem in one of the methods called from
	 * within this method.
	 * @return String Set containing the user IDs of all the private keys found,
	 * used by other methods to read the cipher preferences of these keys.
	 */
	private Set addGNUPGPrivateKeyRecords(Vector keys, Vector subKeys, String gpgPath, String user, String home) throws IOException, Exception
	{
		Process proc = null;
		BufferedReader bfr = null;
		String buffer = null, gnupgkeysize = null, keytype = null, encrType = null, keyid=null, masterkeyid = null;
		String[] mycommand;
		Object[] fieldsobject;
		Vector vectorobject;
		int keyscntr = 0;
		int algorithm = 0;            // numeric public key algorithm of the current gpg record
		Set userIds = new HashSet();// collection of the user IDs of the main keys
		String userid = null;

		// gpg runs as the key owner through su -, so it reads that user's own keyring.
		// GNUPG_PRIVATE_OPTION holds two words that the inner shell splits. --with-colons gives
		// one colon-separated record per line, which getAllTokens splits below.
		mycommand = new String[]  {	"/bin/sh",
									"-c", "LANG=C " + SWITCH_USER_COMMAND + COMMAND_TOKEN_SEPARATOR + SWITCH_USER_COMMAND_OPTION +  COMMAND_TOKEN_SEPARATOR +
									user + COMMAND_TOKEN_SEPARATOR +
									SWITCH_USER_OPTION + COMMAND_TOKEN_SEPARATOR + "\"" + gpgPath + COMMAND_TOKEN_SEPARATOR +
									GNUPG_PRIVATE_OPTION + "\"" };

		entry( this, "addGNUPGPrivateKeyRecords()");
		log.debug("Executing " + mycommand[0] + ' ' + mycommand[1] + ' ' + mycommand[2]);
		proc = Runtime.getRuntime().exec(mycommand);

		// get the output
		bfr = new BufferedReader(new InputStreamReader(proc.getInputStream()));
		StreamSucker.eatErrorStream(proc, "GNUPriv: ");

		//read the output  line  by line
		while((buffer  = bfr.readLine()) != null)
		{ /* while */
			buffer = buffer.trim();

			if(buffer.length() == 0)
			{
				continue;// empty line
			}

			if(buffer.startsWith(GNUPG_SECRET_MAIN_KEY) || buffer.startsWith(GNUPG_SECRET_SUB_KEY) )
			{
				vectorobject = getAllTokens( buffer, ":");

				// The user ID is read from index 9, so sec and ssb records with fewer than ten
				// fields are skipped. Example: "sec::1024:17:0123456789ABCDEF:::::Some Name" gives
				// size "1024", algorithm "17", key ID "0123456789ABCDEF" and user ID "Some Name".
				if(vectorobject.size() < 10)
				{ /* if */
					continue;
				} /* if */

				//collect the data
				gnupgkeysize = (String)vectorobject.get(2);
				keytype = (String)vectorobject.get(3); // encID for gpg implementation like
													   // 1,2,3,16,17,18,19,20,254,255
				keyid = (String)vectorobject.get(4);

				try {
					// When field 3 is not an integer, algorithm keeps the previous record's value,
					// or 0 before the first record, and 0 maps to a null type.
					algorithm = Integer.parseInt(keytype);
				} catch (NumberFormatException e) {
				}

				// Collect data for the Keys vector
				if (buffer.startsWith(GNUPG_SECRET_MAIN_KEY))
				{
					// collect files details like type, size of  the  key
					encrType =  getEncrTypeString(algorithm, GNUPG_SECRET_MAIN_KEY);
					// the user ID field
					userid = (String)vectorobject.get(9);

					// A user ID such as "Some Name <...>" is cut to "Some Name". These user IDs,
					// not key IDs, are what this method returns, and they are later passed to
					// --edit-key.
					if(userid.indexOf("<") != -1 )
					{ /* if */
						// keep the part before the e-mail address
						userid = userid.substring(0, userid.indexOf("<")).trim();
					} /* if */

					// store object in the set
					userIds.add(userid);
					// Each following ssb row takes this key ID as its parent. An ssb record that
					// comes before any sec record gets a null PARENT_KEY_ID.
					masterkeyid = keyid;
					fieldsobject = new Object[UNIX_PRIVATE_KEYS_V1_SIZE];
					fieldsobject[0] = user;
					fieldsobject[1] = GNUPG;
					fieldsobject[2] = keyid;
					// secring.gpg is the file where this type of keys is stored
					fieldsobject[3] = home + GNUPG_SECRET_RING;
					fieldsobject[4] = encrType;
					try {
						fieldsobject[5] = Integer.valueOf(gnupgkeysize);
					} catch(NumberFormatException e) { }

					// store in the  keys vector
					keys.addElement(fieldsobject);

				}

				// get sub keys vector
				if (buffer.startsWith(GNUPG_SECRET_SUB_KEY))
				{
					// take the type of the secret key
					encrType =  getEncrTypeString(algorithm, GNUPG_SECRET_SUB_KEY);

					fieldsobject = new Object[UNIX_PRIVATE_SUB_KEYS_V1_SIZE];
					fieldsobject[0] = keyid;
					fieldsobject[1] = masterkeyid;
					fieldsobject[2] = encrType;
					try {
						fieldsobject[3] = Integer.valueOf(gnupgkeysize);
					} catch(NumberFormatException ex) { }
					// Only subkeys are counted, so the debug total leaves out main keys.
					keyscntr++;
					subKeys.addElement(fieldsobject);

				} /* if */
			}
		} /* while */

		closeStream(bfr);

		log.debug("Found " + keyscntr + " GNUPG private keys for the user " + user);
		exit( this, "addGNUPGPrivateKeyRecords()" );
		// The set drops duplicates, so two main keys with the same user ID produce one pref query.
		return userIds;
	}

	/**
	 * @param dirs Vector of String objects containing the pathnames of the directories to
	 * examine.
	 * @param file String containing the name of the file to search for in the specified
	 * directories.
	 * @return String The pathname of the first file that matches the specified name that
	 * is found in the specified directories. Otherwise null is returned.
	 */
	private String getValidPath(Vector dirs, String file)
	{
		final String METHOD_NAME = "getValidPath()";
		File f_path;
		String s_path;
		entry( this, METHOD_NAME );
		// Directories are tried in vector order and the first match wins. A missing directory logs
		// HCVHC0053W but does not stop the search.
		for(int i=0; i<dirs.size(); i++)
		{
			s_path = (String)dirs.get(i);
			// One trailing slash is dropped, so "/etc/ssh/" and "/etc/ssh" both give
			// "/etc/ssh/sshd_config".
			if (s_path.endsWith("/"))
			{
				s_path = s_path.substring(0, s_path.lastIndexOf("/"));
			}

			f_path = new File(s_path);
			// Check for the existence of the directory
			if (!f_path.exists())
			{
				logMessage("HCVHC0053W", COMMON_MESSAGE_CATALOG, "The {0} directory does not exist.", new Object[]{ s_path });
			}
			else
			{
				f_path = new File(s_path+"/" + file);
				if (f_path.exists())
				{
					exit( this, METHOD_NAME );
					return s_path+"/" + file;
				}
			}
		}
		exit( this, METHOD_NAME );
		return null;
	}

	/**
	 * The method which removes empty or null values from a Vector
	 * @param temp The vector object to be modified, it cannot be null.
	 */
	private void removeNullEmptyValues(Vector temp)
	{
		final String METHOD_NAME = "removeNullEmptyValues()";
		String tmp = null;
		entry( this, METHOD_NAME );
		for(int i=0; i<temp.size(); i++)
		{
			tmp = (String)temp.elementAt(i);
			// Whitespace-only values count as empty. Kept values are left untrimmed.
			if(tmp == null || tmp.trim().length()==0)
			{
				temp.remove(i);
				i--;// one element was deleted
			}
		}
		exit( this, METHOD_NAME );
	}

	/**
	 * Split the string using separator into the tokens, and adds them to the
	 * result vector. The last token is added too, so a string made of n
	 * separators gives n+1 empty values.
	 */
	private Vector getAllTokens(String source, String separator)
	{
		// Unlike StringTokenizer, this keeps empty fields, so field positions stay fixed. "a::b"
		// gives "a", "", "b". "root:x:0:0:root:/root:/bin/bash" gives 7 entries with the home
		// directory at index 5.
		Vector result = new Vector();
		String tmpstr = null;
		int nextpos = 0;
		int prepos = 0;
		entry( this, "getAllTokens()" );
		do
		{ /* while */
			// Get pre separator substring from the buffer
			if((nextpos = source.indexOf(separator, prepos)) < 0)
			{
				// don't have  preseparator we must add last splited substring into vector
				result.add(source.substring(prepos));
				break;
			}

			tmpstr = source.substring(prepos, nextpos);
			result.add(tmpstr);
			// The next search starts one character past the match, so the separator must be a
			// single character.
			prepos = nextpos+1;
		} while(true); /* while */
		exit( this, "getAllTokens()" );
		return(result);
	}

	/**
	 *  The method which extracts user names that are meant to be excluded from the scan operation.
	 *  @param defUsers Vector of String objects containing user names to use. these entries may contain
	 *  a exclamation mark character which specifies that a specific user should NOT be included in
	 *  the list of users to collect from.
	 *  @return Vector of String objects containing user names that have been excluded from
	 *  the specified list of user names.
	 */
	private Vector getExcludedUsers(Vector defUsers)
	{
		String tmp = null;
		Vector result = new Vector();
		entry( this, "getExcludedUsers()" );
		for (int i=0; i<defUsers.size(); i++)
		{ /* for */
			tmp = (String)defUsers.elementAt(i);
			if(tmp.startsWith("!"))
			{
				result.addElement(tmp.substring(1));
				// remove(Object) drops the first equal entry. That entry is the one at i, because
				// earlier matches were already removed. The caller's vector is changed in place.
				defUsers.remove(tmp);
				i--; // one element was deleted, we have to take a next element
				// and check it by the same rights
			}
		} /* for */
		exit( this, "getExcludedUsers()" );
		return(result);
	}

	/**
	 * This method parses a User list table.
	 * @param file The Unix password file ('/etc/passwd'). It cannot be null.
	 * @return A Hashtable object whose keys are the usernames and whose values are lists
	 * holding the home directory and whether it is on a remote filesystem.
	 * @throws FileNotFoundException There was a problem opening the specified
	 * file.
	 * @throws IOException There was a problem reading the specified file.
	 * @throws Exception There was some problem in one of the methods called from
	 * within this method.
	 */
	private Hashtable getUsers(File file) throws FileNotFoundException, IOException, Exception
	{
		final String METHOD_NAME = "getUsers()";
		// we use colon as the field separator
		final String COLON = ":";
		BufferedReader bfr = null;
		String tmpstr = null;
		String tmpmember = null;
		String buffer = null;
		String[] remoteFileSystems = null;
		int remoteUserCount = 0;
		ArrayList value = null;

		//holds entries  from the buffer
		Vector sourcecollection;

		boolean isRemote = false;

		//contains all the detailed information
		Hashtable users = new Hashtable();
		String homedirectory = null;
		int userinfocolumns = 7; // the number of fields in the /etc/passwd record

		try
		{
			entry( this, METHOD_NAME );

			// Get list of remote file systems
			try
			{
				log.debug("Calling UnixFile.getMountedRemoteFileSystems...");
				// If the mount list cannot be read, only a warning is logged. remoteFileSystems then
				// stays null, and every user is treated as local.
				remoteFileSystems = UnixFile.getMountedRemoteFileSystems();
				log.debug("Calling UnixFile.getMountedRemoteFileSystems OK");
			}
			catch (LocalizedException e)
			{
				log.error("An error occurred attempting to retrieve the list of mounted filesystems." + e.toString());
				e.printStackTrace();
				logMessage("HCVHC0060W", COMMON_MESSAGE_CATALOG,  "An error occurred attempting to retrieve the list of mounted filesystems.");
			}

			log.debug("Parsing " + file.getAbsolutePath() + " file...");

			bfr = new BufferedReader(new FileReader(file));

			//read the output  line  by line
			while( ( buffer = bfr.readLine() ) != null)
			{
				isRemote = false;
				//reading the contents of /etc/password
				buffer = buffer.trim();

				//skip blank lines and comment lines
				if( ( buffer.length() == 0 ) || buffer.startsWith("+") || buffer.startsWith("-") || buffer.startsWith("#") )
				{
					// Blank lines, "#" comments and NIS-style "+" or "-" entries are skipped
					// before field counting, so they never raise the invalid-entry warning.
					continue;
				}

				// split the record into its fields
				sourcecollection = getAllTokens(buffer, COLON);

				// see the size of the array
				if(sourcecollection.size() != userinfocolumns)
				{
					// Any record without exactly seven fields is logged and left out. An extra ':'
					// in any field makes eight.
					logMessage("HCVHC0028W", COMMON_MESSAGE_CATALOG,
						"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
						new Object[]{ DEFAULT_PASSWORD_FILE, buffer });
					log.warn("Not valid entry in " + file.getAbsolutePath()+ ": " + buffer);
					continue;
				}

				// stores the user name
				tmpmember = (String)sourcecollection.elementAt(0);

				// location  of  the  home directory
				homedirectory = (String)sourcecollection.elementAt(5);

				// A home directory counts as remote when it starts with any mount point in
				// remoteFileSystems.
				for(int i=0; remoteFileSystems != null && i<remoteFileSystems.length; i++)
				{
					tmpstr = remoteFileSystems[i].trim();
					if (homedirectory.startsWith(tmpstr))
					{
						isRemote = true;
						remoteUserCount++;
					}
				}

				// The value layout is [home directory String, Boolean remote], and executeV2 reads
				// it back by index. A duplicate user name overwrites the earlier record.
				value = new ArrayList(2);
				value.add(homedirectory);
				// collector knows about the remoteness of the home directory or not
				value.add(new Boolean(isRemote));
				//store values in the hashtable object
				users.put(tmpmember, value);
			}
		}
		finally
		{
			closeStream(bfr);
			exit( this, METHOD_NAME );
		}


		log.debug("Parsing " + file.getAbsolutePath() + " file OK. Found " + users.size() + " valid users (" +
		 (users.size() - remoteUserCount) + " local, " + remoteUserCount + " remote)");
		// returns the hashtable collection
		return users;
	}


	/**
	 * This method is used for converting the encryption type of the key  to  human
	 * readable form.
	 * @param encryptionint int encyption value according to the GPG splitted string
	 * @param keytype String indicator that shows master or slave key
	 * @return encryptionstring
	 */
	private String getEncrTypeString(int encryptionint, String keytype)
	{
		String encryptionstring = null;

		// Determines the type of keys
		switch(encryptionint)
		{ /* switch */
			// These are the algorithm numbers from field 3 of gpg's colon output. Any other
			// number, including 0 from an unparsable field, returns null and gives a null
			// ENCRYPTION_TYPE.
			case 1:
			{ /* rsa */
				encryptionstring = RSA_ENCRYPTION;
				break;
			} /* rsa */
			// keytype is compared by reference, so callers must pass the GNUPG_SECRET_MAIN_KEY
			// constant itself. An equal string built elsewhere gets the subkey label.
			case 16:
			{ /* elgamal */
				// a main key is DSA and Elgamal, a subkey Elgamal (encrypt only)
				if(keytype == GNUPG_SECRET_MAIN_KEY)
				{ /* dsa */
					encryptionstring = DSA_AND_ELGAMAL_ENCRYPTION;
					break;
				} /* dsa */
				encryptionstring = ELGAMAL_ENCRYPT_ONLY_ENCRYPTION;
				break;
			} /* elgamal */
			case 17:
			{ /* DSA (sign only) */
				encryptionstring = DSA_SIGN_ONLY_ENCRYPTION;
				break;
			} /* DSA (sign only) */
			case 20:
			{ /* Elgamal (sign and encrypt) */
				encryptionstring = ELGAMAL_SIGN_ENCRYPT_ENCRYPTION;
				break;
			} /* Elgamal (sign and encrypt) */
			default:
			{ /* default */
				encryptionstring = null;
				break;
			} /* default */
		} /* switch */

		return(encryptionstring);
	}

	/**
	 * Wraps a value in single quotes so that the shell passes it on as one literal word.
	 */
	private static String shellQuote(String value)
	{
		// Single quotes stop every shell expansion. An embedded quote is closed, escaped and
		// reopened, so it's becomes 'it'\''s'. String.valueOf turns a null value into the word
		// null instead of throwing.
		return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
	}

	/**
	 * Escapes the characters that the shell still interprets inside double quotes.
	 */
	private static String escapeForDoubleQuotes(String value)
	{
		StringBuffer escaped = new StringBuffer();
		// This is applied to text that sits inside the double-quoted su -c argument. The outer
		// /bin/sh strips one level of these escapes, so the inner shell still sees the
		// single-quoted word built by shellQuote. For example, 'a"b' becomes 'a\"b' here and
		// reaches the inner shell as 'a"b'.
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '$' || c == '`')
			{
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * This method is used to close a buffered reader stream.
	 * @param reader A reference to the buffered reader object to close.
	 */
	private void closeStream(BufferedReader reader)
	{
		try
		{ /* try */
			// A null reader is accepted, and errors on close are ignored.
			if (reader != null)
			{
				reader.close();
			}
		} /* try */
		catch (Exception e)
		{ /* catch */
			// Don't care
		} /* catch */
	}
}
