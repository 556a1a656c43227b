/*
 * Publishes a user's submitted flowchart resolution on the server as files and HTML index pages.
 * processZipFile unpacks the uploaded zip, builds a Program from its first entry and hands it to
 * saveProblem. saveProblem keeps the best classification for the resolution, updates the user's
 * per-sheet data file and index page, stores the zip entries in the user's home and then calls
 * publishResolutionInExerciseSheet. That method records the solution in the exercise's shared
 * solutions table and rebuilds that table's index page under a shared lock. Finally saveProblem
 * logs the event and, if asked, sends the program to the web service.
 */
package Services.problems.repository;

import Services.Config;
import Services.problems.DataProblemSheetIndex;
import Services.username.save.HTML_Users;
import Services.username.save.Service_UserName;
import Services.webservice.WebServices;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.AlgorithmSystem;
import flowchart.utils.FileUtils;
import flowchart.utils.ProgramFile;
import flowchart.utils.StringUtils;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import languages.Language_Java;

import server.RemoteData;
import server.SaveFileWithLock;
import server.ServerTXTdata;
import server.Server_FileName;
import server.username.DataUserIndex;

import ui.NorrenoLogger;
import ui.editor.evaluate.ProblemInfo;
import ui.editor.evaluate.SaveSolutionHTML;

public class HTML_User_Exercise {

	private static final long serialVersionUID = 201809032014L;
	/**
	 * File name, inside each resolution folder, that holds the best classification stored so far
	 * as plain decimal text.
	 */
	public static String FILE_CLASSIFICATION = "classification.txt";
	/**
	 * Zip entries whose names start with this prefix are treated as flowchart images.
	 */
	public static String IMG_FLOWCHART = "flowchart";

	/**
	 * Returns a summary such as "= 7.5  (75% ) " on success, or "SERVER  ERROR" when unpacking,
	 * parsing or saving throws; each failure is logged first.
	 */
	public static String processZipFile(RemoteData homework) {
		StringBuilder msg = new StringBuilder();
		try {
			MemoryFile zipFile = homework.mem;
			// Cleared first, so a failed parse leaves no summary from an earlier upload on the
			// same object.
			homework.logToServer = "";
			List<MemoryFile> progs = Zip.unzipFromMemory(zipFile);
			// Only the first zip entry is parsed as the program, but every entry is passed on to
			// saveProblem.
			String code = new String(progs.get(0).getData(), StandardCharsets.UTF_8);
			Program program = ProgramFile.buildFromTokens(code);
			Problem prob = program.myProblem;

			if (prob != null) {
				homework.logToServer = prob.getUser().getName() + " " + prob.problemCode
						+ " " + prob.problemFile + " " + prob.getPointsInServer()
						+ " points (" + prob.getClassificationPercentage100() + " % ) "
						+ RemoteData.simpleDate.format(new Date()) + " # "
						+ prob.title;

			}
			msg.append("= " + program.myProblem.getPointsInServer() + "  ("
					+ prob.getClassificationPercentage100() + "% ) ");
			try {
				saveProblem(program, progs, true);
			} catch (Exception ex) {

				NorrenoLogger.logException(
						program.getUserName().toString() + " Saving homework ", ex);
				return "SERVER  ERROR";
			}

		} catch (Exception e) {
			NorrenoLogger.logException(
					"SERVER logging " + homework.user.email
							+ " " + homework.user.getFullName() + " ERROR", e);
			return "SERVER  ERROR";
		}
		return msg.toString();
	}

	/**
	 * Loads the user's per-sheet index template, prefixed by the user's language code; on any
	 * failure it falls back to the English template, and if that also fails the exception leaves
	 * the method.
	 */
	public static String getTemplate_SHEET(UserName user) throws IOException {
		try {
			return new String(AlgorithmSystem.getResource(
					"Services/html/repository/" + user.getLanguageCode() + "_template_problem_index.html"),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return new String(AlgorithmSystem.getResource(
					"Services/html/repository/en_template_problem_index.html"),
					StandardCharsets.UTF_8);

		}
	}

	/**
	 * Same language fallback as getTemplate_SHEET, but for the page listing every user's solutions
	 * to one exercise.
	 */
	public static String getTemplate_SHEET_INDEX(UserName user) throws IOException {
		try {
			return new String(AlgorithmSystem.getResource(
					"Services/html/repository/" + user.getLanguageCode() + "_template_sheet_resolution_index.html"),
					StandardCharsets.UTF_8);
		} catch (Exception e) {
			return new String(AlgorithmSystem.getResource(
					"Services/html/repository/en_template_sheet_resolution_index.html"),
					StandardCharsets.UTF_8);

		}
	}

	public static void saveProblem(Program program, List<MemoryFile> progs, boolean sendToDatabase) throws Exception {
		Date now = new Date();
		Problem problem = program.myProblem;
		String ID = program.myProblem.problemID;
		UserName user = program.myProblem.getUser();

		String programPath = Server_FileName.getExerciseResolutionHomePath(problem);
		File exerciseFile = new File(programPath);
		new File(programPath).mkdirs();

		double classification = 0;
		// A percentage above 100 is treated as invalid and reset to zero before it is compared
		// with the stored value.
		if (problem.getClassificationPercentage100() > 100) {
			problem.setClassification(0);
		}
		// keep the best classification stored for this resolution
		try {
			// A missing or unparseable file makes the current classification the stored one.
			// Example: stored 0.8 and new 0.6 gives the problem 0.8; a new 0.9 overwrites the file
			// with 0.9.
			classification = Double.valueOf(new String(
					Files.readAllBytes(Paths.get(programPath + FILE_CLASSIFICATION))));
		} catch (Exception e) {
			classification = problem.getClassification();
			Files.write(Paths.get(programPath + FILE_CLASSIFICATION),
					(classification + "").getBytes(StandardCharsets.UTF_8));
		}
		if (classification >= problem.getClassification()) {
			problem.setClassificationPercentage(classification);
		} else {
			Files.write(Paths.get(programPath + FILE_CLASSIFICATION),
					(problem.getClassification() + "").getBytes(StandardCharsets.UTF_8));
		}

		String evalMessage = SaveSolutionHTML.OK;
		// An evaluation date later than the resolution deadline marks the row EXPIRED, but it is
		// still saved.
		if (problem.getDateEvaluation() > problem.dateLimitResolution) {
			evalMessage = SaveSolutionHTML.EXPIRED;
		}

		DataProblemResolution dataProblem = new DataProblemResolution(problem, evalMessage);
		String[] dataProblemIndex = dataProblem.toStringArray();

		// The parent of the resolution folder holds the user's data file for the whole sheet. Rows
		// are keyed by the first field, so resubmitting the same problem replaces its row instead
		// of adding one.
		exerciseFile = exerciseFile.getParentFile();
		Map<String, String[]> sheetData = new TreeMap<>();
		try {
			// A missing or unreadable file leaves the empty map, so the sheet starts over with
			// just this row.
			sheetData = ServerTXTdata.loadDataFromFile(exerciseFile.getAbsolutePath() + "/" + Config.FILE_DATA_NAME);
		} catch (Exception e) {
		}
		sheetData.put(dataProblemIndex[0], dataProblemIndex);
		ServerTXTdata.saveDataFromString(sheetData, exerciseFile.getAbsolutePath() + "/" + Config.FILE_DATA_NAME);
		String htmlIndexSheet = getTemplate_SHEET(problem.getUser());
		StringBuilder list = new StringBuilder();
		double totalPoints = 0;
		int totalExercises = 0;
		double userPoints = 0;
		int userExercises = 0;
		String sheetPath = Server_FileName.getExerciseHomePath(problem);
		String[] sheetResume = null;
		// Sheet totals come from the sheet's own data file. If that fails they stay zero, and the
		// guards below then print 0 % instead of dividing by zero.
		try {
			sheetResume = ServerTXTdata.loadStaticDataLineFromFile(
					sheetPath + Config.FILE_DATA_NAME);
			DataProblemSheetIndex shData = new DataProblemSheetIndex(sheetResume);
			totalPoints = shData.totalPoints;
			totalExercises = shData.totalExercises;
		} catch (Exception e) {
		}
		// Each stored row adds one table row and counts toward the user's points and the number of
		// exercises solved.
		for (String[] exercise : sheetData.values()) {
			DataProblemResolution res = new DataProblemResolution(exercise);
			list.append("\n<tr>");
			list.append("\n<td> <a href = \"" + res.nameSheet + "/index.html\">" + res.nameSheet + "</a></td>");
			list.append("\n<td>" + server.username.HTML_Users.escapeHtml(res.title) + "</td>");
			list.append("\n<td>" + res.percentage + " % </td>");
			list.append("\n<td>" + ProblemInfo.getDificultyName(res.dificulty) + "</td>");
			list.append("\n<td>" + ProblemInfo.formatDate(res.dateSolution) + "</td>");
			list.append("<td>" + res.message + "</td>");
			list.append("\n<td><strong>" + String.format("%3.2f", res.problemPoints) + "</strong> ("
					+ res.maximumPoints + ")</td>");
			list.append("\n</tr>\n");
			userPoints += res.problemPoints;
			userExercises++;
		}
		htmlIndexSheet = htmlIndexSheet.replace("_HOME.PAGE_", "http://" + Config.SERVER_NAME);
		htmlIndexSheet = htmlIndexSheet.replaceAll("_PATH.OF.SHEET_",
				"../../../" + Config.SERVER_EXERCISE_PATH + "/" + ID);
		htmlIndexSheet = htmlIndexSheet.replaceAll("_TITLE.SHEET_", ID);
		htmlIndexSheet = htmlIndexSheet.replaceAll("_CODE_", problem.getProblemCode());
		// Example: 7.5 user points of 10 gives 75 %, truncated to an int.
		htmlIndexSheet = htmlIndexSheet.replace("_CLASSIFICATION_", (totalPoints > 0 ? (int) (userPoints * 100 / totalPoints) : 0) + " %");
		htmlIndexSheet = htmlIndexSheet.replace("_POINTS_", String.format("%3.2f", userPoints) + " - " + totalPoints);
		// Example: 3 solved exercises of 4 gives 75 %.
		htmlIndexSheet = htmlIndexSheet.replace("_RESOLUTION_",
				(totalExercises > 0 ? (int) (userExercises * 100.0 / totalExercises) : 0) + " %");
		htmlIndexSheet = htmlIndexSheet.replace("_EXERCISES_", userExercises + " - " + totalExercises);
		htmlIndexSheet = htmlIndexSheet.replace("_LAST.ACCESS_", ProblemInfo.formatDate(now.getTime()));
		htmlIndexSheet = htmlIndexSheet.replace("_MENU.EXERCISES_", list.toString());
		String exerciseUserIndexPath = Server_FileName.getExerciseUserIndexPath(problem);
		htmlIndexSheet = htmlIndexSheet.replaceAll("_HOME_", Server_FileName.getWWWHome());
		htmlIndexSheet = htmlIndexSheet.replaceAll("_USER.HOME_", Server_FileName.getUserHomeWWW(problem.getUser()));
		htmlIndexSheet = htmlIndexSheet.replaceAll("_EXERCISE.LIST_",
				Server_FileName.getWWWExercisesHome(problem.getUser()) + problem.problemID + "/");
		Files.write(Paths.get(exerciseUserIndexPath + "index.html"), htmlIndexSheet.getBytes(StandardCharsets.UTF_8));
                
                
                // Built from the totals above and only applied after the zip entries are stored.
                DataUserIndex indexUser = new DataUserIndex(ID, problem.getProblemCode(), userPoints, totalPoints, userExercises, totalExercises, 1, user.getNorrenoVersion(),user.getEmail());
		try {

			StringBuilder flowcharts = new StringBuilder();
			String imgExercise = "";

			String userHome = Server_FileName.getUserHomePath(user.getCode(), user.email);
			// An entry is written only if its canonical path stays inside the user's home, so
			// names such as "../x" are skipped. Any failure in this block is logged and does not
			// stop the publishing that follows.
			for (MemoryFile prog : progs) {
				if (!isInsideFolder(userHome, userHome + prog.getFileName())) {
					continue;
				}
				prog.saveAs(userHome + prog.getFileName());
				if (prog.getFileName().startsWith(IMG_FLOWCHART)) {
					flowcharts.append("\n<img src=\"" + prog.getFileName() + "\">");
				}
				if (prog.getFileName().equalsIgnoreCase("folder.jpg")) {
					imgExercise = " <img src=\"folder.jpg\">";
				}
			}

		} catch (Exception ex) {
			NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
		}
                HTML_Users.updateUserInfo(indexUser, user);
		// The exercise-wide table is updated after the user's own pages. A failure there
		// propagates out, so the log entry and the web service call below are skipped.
		publishResolutionInExerciseSheet(program);
		Service_UserName.writeLog(problem.getUser(), "PROBLEM", 5, problem.problemFile + "; "
				+ problem.getClassificationPercentage100() + "% ;" + problem.getPointsInServer() + " ;");
		if (sendToDatabase) {
			WebServices.sendFile(program);
		}
	}

	/**
	 * Synchronized, so concurrent submissions can't interleave reads and writes of the same
	 * solutions data file. It stores the Java translation and the program file in a folder named
	 * from the alphanumeric characters of the user's email, then updates the exercise table.
	 */
	public static synchronized void publishResolutionInExerciseSheet(Program program) throws Exception {
		Problem problem = program.myProblem;
		program.setFileName(program.myProblem.problemFile);
		String nameProg = FileUtils.getFileWithoutExtension(program.myProblem.problemFile);
		String programPath = Server_FileName.getExerciseUserSolutionsPath(problem) + nameProg;
		new File(programPath).mkdirs();
		Language_Java java = new Language_Java();
		String prg_java = java.getProgramSourceCode(program);
		String javaPath = programPath + "/" + StringUtils.getAlphaDigits(program.myProblem.getUser().email) + "/";
		new File(javaPath).mkdirs();
		Files.write(Paths.get(javaPath + java.getOnlyFileName(program)), prg_java.getBytes(StandardCharsets.UTF_8));
		program.saveInFile(javaPath + program.myProblem.problemFile);
		String[] dataProblemIndex = new DataProblemSheet(program.myProblem).toStringArray();

		// This load is not wrapped in a try, so a failure here leaves the method before the index
		// page is written.
		Map<String, String[]> sheetData = ServerTXTdata.loadDataFromFile(programPath + "/" + Config.FILE_DATA_NAME);
		// only a better score replaces the registered solution; an equal one leaves the sheet untouched
		if (sheetData.get(dataProblemIndex[0]) != null) {
			DataProblemSheet oldRegister = new DataProblemSheet(sheetData.get(dataProblemIndex[0]));
			DataProblemSheet newRegister = new DataProblemSheet(program.myProblem);
			// A lower new score keeps the old row, yet the index page is still rebuilt below.
			if (oldRegister.problemPoints < newRegister.problemPoints) {
				sheetData.put(dataProblemIndex[0], dataProblemIndex);
			} else if (oldRegister.problemPoints == newRegister.problemPoints) {
				return;
			}
		} else {
			sheetData.put(dataProblemIndex[0], dataProblemIndex);
		}
		ServerTXTdata.saveDataFromString(sheetData, programPath + "/" + Config.FILE_DATA_NAME);
		String htmlIndexSheet = getTemplate_SHEET_INDEX(problem.getUser());
		StringBuilder list = new StringBuilder();
		double percent = 0, points = 0;
		int numSolutions = 0;
		String sheetExercise = problem.problemID;
		String exercName = FileUtils.getFileWithoutExtension(problem.problemFile);
		String exercPath = sheetExercise + "/" + exercName + "/index.html";

		List<DataProblemSheet> sortedSolutions = new ArrayList<>();
		// Rows are listed in the map's iteration order; no further sorting happens.
		for (String[] exercise : sheetData.values()) {
			sortedSolutions.add(new DataProblemSheet(exercise));
		}
		for (DataProblemSheet solution : sortedSolutions) {
			list.append("\n<tr>");
			list.append("\n<td> <a href = \"" + "http://" + Config.SERVER_NAME + solution.userLink + "index.html\">"
					+ server.username.HTML_Users.escapeHtml(solution.userName) + "</a></td>");
			list.append("\n<td> <a href = \"" + "http://" + Config.SERVER_NAME + solution.userLink + exercPath + "\">"
					+ server.username.HTML_Users.escapeHtml(solution.userFullName) + "</a></td>");
			list.append("\n<td>" + solution.percentage + " % </td>");
			list.append("\n<td><strong>" + String.format("%3.2f", solution.problemPoints) + "</strong></td>");
			list.append("\n<td>" + ProblemInfo.formatDate(solution.dateSolution) + "</td>");
			list.append("\n</tr>");
			points += solution.problemPoints;
			percent += solution.percentage;
			numSolutions++;
		}
		// The count is at least one, because the current key is always present at this point.
		// Example: two solutions with 6 and 8 points show an average of 7.00.
		points /= numSolutions;
		percent /= numSolutions;
		list.append("\n<tr>");
		list.append("\n<td><strong>Solutions </strong></td>");
		list.append("\n<td>" + numSolutions + "</td>");
		list.append("\n<td><strong>" + String.format("%3.2f", percent) + "</strong></td>");
		list.append("\n<td><strong>" + String.format("%3.2f", points) + "</strong></td>");
		list.append("\n<td>" + ProblemInfo.formatDate(new Date().getTime()) + " </td>");
		list.append("\n</tr>");
		// Only an occurrence preceded by a space is replaced, so the template must contain "
		// _TITLE_".
		htmlIndexSheet = htmlIndexSheet.replace(" _TITLE_", server.username.HTML_Users.escapeHtml(program.myProblem.title));
		htmlIndexSheet = htmlIndexSheet.replaceAll("_MENU_SOLUTIONS_", list.toString());
		// The page is written under lockIndexSheets, the same lock used for every exercise index.
		SaveFileWithLock.writeFile(programPath + "/" + Config.SERVER_FILE_INDEX,
				htmlIndexSheet.getBytes(StandardCharsets.UTF_8), lockIndexSheets);
	}

	/**
	 * Shared by every call, so writes to exercise index pages are serialized through
	 * SaveFileWithLock.
	 */
	static ReentrantLock lockIndexSheets = new ReentrantLock();

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
	 * keeps a sibling such as "/home/abc" from matching base "/home/ab", and a path equal to the
	 * base itself returns false.
	 */
	private static boolean isInsideFolder(String base, String path) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		String filePath = new File(path).getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}
}
