/*
 * Holds one row of per-user progress (points, exercise counts, sheets solved, last access,
 * version, email) and converts it to and from a ten-element string array for text storage. The
 * array constructor reads the fields in the same order toStringArray writes them, so a row
 * survives a round trip. compareTo gives a ranking order with the highest userPoints first.
 */
package server.username;

import java.util.Date;

public class  DataUserIndex implements Comparable<DataUserIndex>{
  public String            userHome, ID;
  public double            userPoints;
  public double            totalPoints;
  public int               userExercises, totalExercises, totalSheetsSolved;
  public long              lastAccess;
  public String        norrenoVersion,userEmail;

  public DataUserIndex(String path, String name, double userPoints, double totalPoints, int userExercises, int totalExercises, int numSheets, String version, String email) {
    this.userHome         = path;
    this.ID               = name;
    this.userPoints       = userPoints;
    this.totalPoints      = totalPoints;
    this.userExercises    = userExercises;
    this.totalExercises   = totalExercises;
    this.totalSheetsSolved= numSheets;
    // lastAccess is not passed in; it is stamped with the current time in milliseconds at
    // construction.
    this.lastAccess       = new Date().getTime();
    this.norrenoVersion= version;
    this.userEmail        = email;
  }

  /**
   * Get data index of user 
   * @param value {userHome, ID, userPoints, totalPoints, userExercises, totalExercises, totalSheetsSolved, lastAccess, norrenoVersion, userEmail}

  */
  public DataUserIndex(String[] value) {
    // The first eight entries are required: a missing one throws ArrayIndexOutOfBoundsException
    // and a non-numeric one throws NumberFormatException.
    int index = 0;
    userHome            = value[index++];
    ID                  = value[index++];
    userPoints          = Double.valueOf(value[index++]);
    totalPoints         = Double.valueOf(value[index++]);
    userExercises       = Integer.valueOf(value[index++]);
    totalExercises      = Integer.valueOf(value[index++]);
    totalSheetsSolved   = Integer.valueOf(value[index++]);
    lastAccess          = Long.valueOf(value[index++]);

    // Rows with only eight or nine entries still load, because the out-of-range read is caught. In
    // that case the version defaults to 0.0 and the email to a fixed default.
    try {
      norrenoVersion   = value[index++];
    } catch (Exception e) {
      norrenoVersion   = "0.0";
    }
    
    try {
      userEmail = value[index++];
    } catch (Exception e) {
      userEmail = "noreply@mail.example";
    }
    
  }

  public String[] toStringArray() {
    return new String[] { userHome, ID, userPoints + "", totalPoints + "", userExercises + "", totalExercises + "", totalSheetsSolved + "", lastAccess + "", norrenoVersion, userEmail};

  }
  @Override
  public int compareTo(DataUserIndex t) { 
    if (userPoints < t.userPoints) {
      return 1;
    }
    if (userPoints > t.userPoints) {
      return -1;
    }
    if (userExercises > t.userExercises) {
      return 1;
    }
    if (userExercises < t.userExercises) {
      return -1;
    }
    // Remaining ties put the larger totalSheetsSolved first.
    return t.totalSheetsSolved - totalSheetsSolved;
  }
 
  
}
