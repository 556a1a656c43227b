/*
 * Wraps HTTP calls to fixed endpoints. The getters return the JSON response of a synchronous
 * request keyed by file name and an optional timestamp. The sendFile overloads turn a path, a byte
 * array, a program or a memory file into a Base64 "name"/"data" post, and the last three all end
 * in sendFile(MemoryFile). Only sendFile(String) returns the response; the others discard it.
 */
package Services.webservice;

import flowchart.algorithm.Program;
import flowchart.utils.zip.MemoryFile;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.simple.JSONObject;

import ui.NorrenoLogger;

/**
 * Sends files to and requests files from the remote PHP web services.
 */
public class WebServices {

	private static final String urlSendFile = "http://webservice.example:81/WEB/file/sendFile.php";
	private static final String urlRequestFile = "http://webservice.example:81/WEB/file/getFile.php";
	private static final String urlRequestTimeStamps = "http://webservice.example:81/WEB/file/getFileTimestamps.php";
	private static final String urlRequestFileTimeStamp = "http://webservice.example:81/WEB/file/getFileByTimestamp.php";
	private static final String mailURL = "http://webservice.example:81/WEB/email/sendEmail.php";

	public static JSONObject getFile(String fileName, String timestamp) throws ConnectException {
		return HttpUtility.syncRequest(urlRequestFile, 0, "name", fileName, "timestamp", timestamp);
	}

	public static JSONObject getFile(String fileName) throws ConnectException {
		return HttpUtility.syncRequest(urlRequestFile, 0, "name", fileName);
	}

	public static JSONObject getTimeStamps(String fileName) throws ConnectException {
		return HttpUtility.syncRequest(urlRequestTimeStamps, 0, "name", fileName);
	}

	/**
	 * Reads the whole file into memory and posts it under the path exactly as given, so the remote
	 * name includes any directories.
	 */
	public static JSONObject sendFile(String fileName) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(fileName));
		NorrenoLogger.getLogger().log(Level.WARNING, "SAVE IN REPOSITORY " + fileName + " Size " + data.length + "bytes");

		return HttpUtility.syncRequest(urlSendFile, 1, "name", fileName, "data", new String(Base64.getEncoder().encode(data)));
	}

	public static void sendFile(String fileName, byte data[]) throws IOException {
		sendFile(new MemoryFile(fileName, data));
	}

	public static void sendFile(Program program) throws Exception {
		MemoryFile memFile = new MemoryFile(program);
		// The name joins the user's file name, a space and the problem file's base name, so "u1"
		// and "/x/p.alg" give "u1 p.alg". myProblem and its user must not be null.
		memFile.setFileName(program.myProblem.getUser().getFileName() + " " + new File(program.myProblem.problemFile).getName());
		sendFile(memFile);
	}

	/**
	 * The whole content is Base64-encoded in memory before the post. The response is ignored, and
	 * the log line is written only after the request returns without throwing.
	 */
	public static void sendFile(MemoryFile file) throws IOException {

		HashMap<String, String> params = new HashMap<>();
		params.put("name", file.getFileName());
		params.put("data", new String(Base64.getEncoder().encode(file.getData())));

		HttpUtility.newRequest(false, urlSendFile, 1, params, null);
		NorrenoLogger.getLogger().log(Level.WARNING, "SAVE IN REPOSITORY " + file.getFileName() + " Size " + file.getSize() + "bytes");

	}
}
