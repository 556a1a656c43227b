package Services.problems.repository;

import flowchart.algorithm.Problem;

import server.Server_FileName;

/**
 * The solution of a user to an exercise, a row of the solutions of the
 * exercise: {userLink, userName, userFullName, percentage, problemPoints,
 * dateSolution}. The key of the row is the user (its link).
 */
public class DataProblemSheet {

    /**
     * Folder of the user in the site, "/code/users/hash/".
     */
    public String userLink;
    public String userName;
    public String userFullName;
    public int percentage;
    public double problemPoints;
    public long dateSolution;

    /**
     * @param p <code>Problem</code> : the problem solved, with its user.
     */
    public DataProblemSheet(Problem p) {
        // The link is built from the user's code and email, so it stays the same for the same user
        // and is the key of the row.
        userLink = Server_FileName.getUserHome(p.getUser().getCode(), p.getUser().email);
        userName = p.getUser().getName();
        userFullName = p.getUser().getFullName();
        percentage = p.getClassificationPercentage100();
        problemPoints = p.getPointsInServer();
        dateSolution = p.getDateEvaluation();
    }

    /**
     * @param row <code>String[]</code> : a row written by
     * <code>toStringArray</code>.
     */
    public DataProblemSheet(String[] row) {
        // Six cells, in the order toStringArray writes them. A short row throws
        // ArrayIndexOutOfBoundsException, and a bad number throws NumberFormatException.
        int index = 0;
        userLink = row[index++];
        userName = row[index++];
        userFullName = row[index++];
        percentage = Integer.parseInt(row[index++]);
        problemPoints = Double.parseDouble(row[index++]);
        dateSolution = Long.parseLong(row[index++]);
    }

    public String[] toStringArray() {
        // This order is the stored row format that the String[] constructor reads back.
        return new String[]{userLink, userName, userFullName, percentage + "", problemPoints + "", dateSolution + ""};
    }
}
