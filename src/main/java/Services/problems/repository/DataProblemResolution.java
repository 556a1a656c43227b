package Services.problems.repository;

import flowchart.algorithm.Problem;
import flowchart.utils.FileUtils;

/**
 * The resolution of an exercise by a user, a row of the worksheet of the
 * user: {nameSheet, title, percentage, dificulty, dateSolution, message,
 * problemPoints, maximumPoints}. The key of the row is the exercise (the name
 * of its program).
 */
public class DataProblemResolution {

    /**
     * Name of the program of the exercise, which is also the folder of the
     * resolution.
     */
    public String nameSheet;
    public String title;
    public int percentage;
    public int dificulty;
    public long dateSolution;
    /**
     * Message of the evaluation (in time or expired).
     */
    public String message;
    public double problemPoints;
    public double maximumPoints;

    /**
     * @param p <code>Problem</code> : the problem solved.
     * @param evalMessage <code>String</code> : message of the evaluation.
     */
    public DataProblemResolution(Problem p, String evalMessage) {
        // The extension is dropped, so the name matches the exercise's folder.
        nameSheet = FileUtils.getFileWithoutExtension(p.problemFile);
        title = p.title;
        percentage = p.getClassificationPercentage100();
        dificulty = p.dificulty;
        dateSolution = p.getDateEvaluation();
        message = evalMessage;
        problemPoints = p.getPointsInServer();
        maximumPoints = p.getMaximumPoints();
    }

    /**
     * @param row <code>String[]</code> : a row written by
     * <code>toStringArray</code>.
     */
    public DataProblemResolution(String[] row) {
        // Fields are read in the order toStringArray writes them. A row with fewer than eight
        // cells throws ArrayIndexOutOfBoundsException, and a bad number throws
        // NumberFormatException.
        int index = 0;
        nameSheet = row[index++];
        title = row[index++];
        percentage = Integer.parseInt(row[index++]);
        dificulty = Integer.parseInt(row[index++]);
        dateSolution = Long.parseLong(row[index++]);
        message = row[index++];
        problemPoints = Double.parseDouble(row[index++]);
        maximumPoints = Double.parseDouble(row[index++]);
    }

    public String[] toStringArray() {
        // This order is the stored row format, so changing it breaks rows already saved. Doubles
        // are written with Double.toString, so parseDouble reads them back exactly; for example
        // 7.5 gives "7.5".
        return new String[]{nameSheet, title, percentage + "", dificulty + "", dateSolution + "",
            message, problemPoints + "", maximumPoints + ""};
    }
}
