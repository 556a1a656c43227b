/*
 * Sends mail by posting the recipient, subject, body and exactly two Base64 attachment slots to a
 * remote HTTP endpoint, and validates addresses with a regular expression. The static initializer
 * preloads a logo and an icon as Base64 text that fill any slot the caller leaves empty.
 */
package Services.webservice;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import ui.NorrenoLogger;

public class NorrenoMail {
	/**
	 * Default attachment contents; they stay null if loading fails.
	 */
	static String norrenoLogo, norrenoIcon;

	private static final long serialVersionUID = 202009251701L;

	static {
		try {
			norrenoLogo = Base64.getEncoder().encodeToString(AlgorithmSystem.getResource("Services/webservices/html/logo.png"));
			norrenoIcon = Base64.getEncoder().encodeToString(AlgorithmSystem.getResource("Services/webservices/html/norreno.png"));
		} catch (Exception ex) {
			NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
		}
	}

	public final static String mailURL = "http://webservice.example:81/WEB/email/sendEmail.php";

	/**
	 * Maps files to the two slots. With 0 files both defaults are kept; 1 file goes to file2 while
	 * file1 keeps the logo; 2 files replace both; 3 or more are zipped into file2 and file1 keeps
	 * the logo. The files array must not be null. Returns the request's response string.
	 */
	public static String sendEmail(String cc, String title, String emailBody, MemoryFile[] files) throws Exception {
		String file1Name = "logo.png";
		String file1 = norrenoLogo;
		String file2Name = "icon.png";
		String file2 = norrenoIcon;
		switch (files.length) {
		case 0:
			break;
		case 1:
			file2Name = files[0].getFileNameOnly();
			file2 = new String(Base64.getEncoder().encode(files[0].getData()));
			break;
		case 2:
			file1Name = files[0].getFileNameOnly();
			file1 = new String(Base64.getEncoder().encode(files[0].getData()));

			file2Name = files[1].getFileNameOnly();
			file2 = new String(Base64.getEncoder().encode(files[1].getData()));
			break;
		default:
			// more than two attachments are sent as a single zip
			MemoryFile zip = Zip.zipTo("Norreno.zip", files);
			file2Name = "Norreno.zip";
			file2 = new String(Base64.getEncoder().encode(zip.getData()));
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("to", cc);
		params.put("subject", title);
		params.put("body", emailBody);
		params.put("file1", file1);
		params.put("file1Name", file1Name);
		params.put("file2", file2);
		params.put("file2Name", file2Name);

		return HttpUtility.newRequest(true, mailURL, 1, params, null);
	}

	/**
	 * Verifies an E-mail address.
	 */
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private static final Pattern pattern = Pattern.compile(EMAIL_PATTERN);

	/**
	 * The whole string must match, and a null email throws NullPointerException from matcher.
	 */
	public static boolean validateEmail(String email) {
		return (pattern.matcher(email).matches());
	}
}
