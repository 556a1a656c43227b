/*
 * One row of a worksheet index, stored as eight strings. The constructor reads them by position
 * and `toStringArray` writes them back in the same order, so the two must change together. A row
 * shorter than eight elements throws `ArrayIndexOutOfBoundsException`, a non-numeric count throws
 * `NumberFormatException`, and extra elements are ignored.
 */
package Services.problems;

public class DataProblemSheetIndex {

    public String ID;// ID-DATA
    public String CODE; // ID-SHEET
    public int totalExercises;
    public int totalDemos;
    public double totalPoints;
    public double totalDificulty;
    public long limitDate;
    public String copyright;

    public DataProblemSheetIndex(String[] value) {
        int index = 0;
        ID = value[index++];
        CODE = value[index++];
        totalExercises = Integer.valueOf(value[index++]);
        totalDemos = Integer.valueOf(value[index++]);

        totalPoints = Double.valueOf(value[index++]);
        totalDificulty = Double.valueOf(value[index++]);

        limitDate = Long.valueOf(value[index++]);

        copyright = value[index++];

    }

    /**
     * Doubles are written as Java renders them, for example 12 becomes "12.0", which
     * `Double.valueOf` reads back unchanged.
     */
    public String[] toStringArray() {
        return new String[]{ID, CODE, totalExercises + "", totalDemos + "",
            totalPoints + "", totalDificulty + "", limitDate + "", copyright
        };
    }
}
