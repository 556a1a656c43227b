/*
 * Builds the users' HTML pages from classpath templates: a personal page listing one user's
 * sheets, a ranked index of a group's users, a hall-of-fame page and an email body. updateUserInfo
 * prepares the user's folder and avatar images, fills the personal template and hands it to
 * updateExercises. updateExercises merges the given sheet row into the user's data file, writes
 * the page with totals and, when a row was given, pushes the user's summary to
 * GamificationHallOfFame. updateUsersIndex merges a summary row into the group's data file, sorts
 * the rows by rank and writes both the index and the hall of fame. User-supplied text is
 * HTML-escaped before insertion.
 */
package server.username;

import Services.Config;

import core.Info;

import flowchart.utils.AlgorithmSystem;
import flowchart.utils.StringUtils;
import flowchart.utils.UserName;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import javax.imageio.ImageIO;

import server.SaveFileWithLock;
import server.ServerTXTdata;
import server.Server_FileName;

import ui.FProperties;
import ui.editor.evaluate.ProblemInfo;

public class HTML_Users {

  public static String TEMPLATE_USER, TEMPLATE_USER_EMAIL, TEMPLATE_USER_INDEX, TEMPLATE_USER_HALL_OF_FAME;

  static {
    TEMPLATE_USER = null;
    TEMPLATE_USER_EMAIL = null;
    TEMPLATE_USER_INDEX = null;
    TEMPLATE_USER_HALL_OF_FAME = null;

    // Templates load in the order below. If a resource cannot be read, the exception is discarded
    // and that template and every later one stay null.
    try {
        if (TEMPLATE_USER == null) {
        TEMPLATE_USER                   = new String(AlgorithmSystem.getResource("server/html/template_User.html"               ), StandardCharsets.UTF_8);
        TEMPLATE_USER_EMAIL             = new String(AlgorithmSystem.getResource("server/html/template_User_Email.html"         ), StandardCharsets.UTF_8);
        TEMPLATE_USER_HALL_OF_FAME      = new String(AlgorithmSystem.getResource("server/html/template_Users_HallOfFame.html"   ), StandardCharsets.UTF_8);
        
        TEMPLATE_USER_INDEX             = new String(AlgorithmSystem.getResource("server/html/template_Users_Index.html"        ), StandardCharsets.UTF_8);
      }
    } catch (Exception e) {
    }
  }

  private static final long serialVersionUID           = 201809031815L;

  /**
   * Escapes the five HTML-special characters so user text renders literally, e.g. a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;; null is returned as null.
   */
  public static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':  out.append("&amp;");  break;
        case '<':  out.append("&lt;");   break;
        case '>':  out.append("&gt;");   break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;");  break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * replaceAll treats $ and \ in the replacement as group references, so the escaped text is also
   * quoted to be inserted verbatim.
   */
  private static String htmlReplacement(String text) {
    return Matcher.quoteReplacement(escapeHtml(text));
  }


  /**
   * Passing no sheet row makes updateUserInfo rewrite the profile and avatars and skip the
   * hall-of-fame update.
   */
  public static void updateUserInfo(UserName user) throws IOException {
    updateUserInfo(null, user);
  }

  /**
   * Fills the email template with the user's links and escaped details and returns the result
   * without writing anything. The placeholders are regex patterns matched by replaceAll.
   */
  public static String getHTMLUserEmail(UserName user) {
    String htmlUser = TEMPLATE_USER_EMAIL;
    htmlUser = htmlUser.replaceAll("_USER.HOME.PAGE_", Server_FileName.getUserHomeWWW( user ));
    htmlUser = htmlUser.replaceAll("_SIMPLE.NAME_", htmlReplacement(user.getName()));
    htmlUser = htmlUser.replaceAll("_FULL.NAME_", htmlReplacement(user.getFullName()));
    htmlUser = htmlUser.replaceAll("_CODE_", htmlReplacement(user.getCode()));
    htmlUser = htmlUser.replaceAll("_EMAIL_", htmlReplacement(user.getEmail()));
    htmlUser = htmlUser.replaceAll("_NORRENO.PAGE_", Server_FileName.getWWWHomeIndex());
    htmlUser = htmlUser.replaceAll("_SERVER.NAME_", "http://" + Config.SERVER_NAME);
    htmlUser = htmlUser.replaceAll("_EXERCISE.LIST_", Server_FileName.getWWWExercisesHome( user ));
    htmlUser = htmlUser.replaceAll("_ALGORITHM.VERSION_", Info.getVersion() + " " + Info.getCopyright());
    return htmlUser;
  }

  
  public static void updateUserInfo(DataUserIndex dataUsrIndex, UserName user) throws IOException {
    String userPath = Server_FileName.getUserHomePath( user.getCode(), user.email );
    File userFile = new File(userPath);
    // The group image is named after the letters and digits of the email, so each email maps to
    // one file under the group's images folder.
    String imageUser = Config.SERVER_FILES + "/" + user.getCode() + "/" + "images" + "/" + StringUtils.getAlphaDigits(user.getEmail()) + ".jpg";
    File fileUserImage = new File(imageUser);
    // With no sheet row, or on a first visit when the user folder does not exist, the profile
    // properties and the avatar are written afresh. The avatar is saved both as folder.jpg and as
    // the group image.
    if (dataUsrIndex == null || !userFile.exists()) {
      userFile.mkdirs();
      FProperties.save(user, userPath+ Config.SERVER_USERS_FILENAME);
      ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", new File(  userPath + "folder.jpg"));

      fileUserImage.getParentFile().mkdirs();
      ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", fileUserImage);
    }
    
    
    // Even when the profile already exists, the group image is recreated if it is missing.
    if (!fileUserImage.exists() ) {
              fileUserImage.getParentFile().mkdirs();
              ImageIO.write((BufferedImage) user.getAvatar().getImage(), "jpg", fileUserImage);
    }

    String   htmlUser = TEMPLATE_USER;
    htmlUser    =   htmlUser.replaceAll("_SIMPLE.NAME_",    htmlReplacement(user.getName()));
    htmlUser    =   htmlUser.replaceAll("_FULL.NAME_",      htmlReplacement(user.getFullName()));
    htmlUser    =   htmlUser.replaceAll("_CODE_",           htmlReplacement(user.getCode()));
    htmlUser    =   htmlUser.replaceAll("_EMAIL_",          htmlReplacement(user.getEmail()));
    htmlUser    =   htmlUser.replaceAll("_LANGUAGE_",       htmlReplacement(user.getLanguage()));
    

    htmlUser    =   htmlUser.replaceAll("_SERVER_NAME_",    "http://" + Config.SERVER_NAME);
    htmlUser    =   htmlUser.replaceAll("_SERVER_INFO_",    Info.getVersion() );

    htmlUser  =   htmlUser.replaceAll("_HOME.PAGE_",        Server_FileName.getWWWHomeIndex());
    // replace matches the placeholder literally, unlike the replaceAll calls around it.
    htmlUser  =   htmlUser.replace("_EXERCISE.HOME_",       Server_FileName.getWWWExercisesHome( user ));
    
    
    htmlUser  =   htmlUser.replaceAll("_HOME_",             Server_FileName.getWWWHome());
    htmlUser  =   htmlUser.replaceAll("_USER.HOME_",        Server_FileName.getUserHomeWWW( user ));
    htmlUser  =   htmlUser.replaceAll("_EXERCISE.LIST_",    Server_FileName.getWWWExercisesHome( user ));
    
    htmlUser  =   htmlUser.replaceAll("_ALGORITHM.VERSION_", Info.getVersion() + "<br>" + Info.getCopyright());
    
    // The partly filled page still holds the sheet-list and total placeholders; updateExercises
    // fills them and writes the page.
    updateExercises(dataUsrIndex, user, htmlUser);
    
  }

    /**
     * Merges data into the user's stored sheet rows, saves them, and renders into htmlUser one
     * table row per sheet plus a totals row. Rows are keyed by userHome, so a second row for the
     * same sheet replaces the first.
     */
    public static void updateExercises(DataUserIndex data, UserName user, String htmlUser) throws IOException {
        double      userPoints =0, totalPoints = 0;
        int         userExercises = 0, totalExercises = 0;
        long        lastAccess = 0;
        int         numSheets = 0;

        StringBuilder listUserSheet = new StringBuilder();
        String userPath = Server_FileName.getUserHomePath(user.getCode(), user.email);

        Map<String, String[]> userData = ServerTXTdata.loadDataFromFile(userPath + Config.FILE_DATA_NAME);
        if ( data!=null ) {
          String[]  dataUsrSheet  = data.toStringArray();
          userData.put(dataUsrSheet[0], dataUsrSheet);
        }
        
        // save data to disk 
        ServerTXTdata.saveDataFromString(userData, userPath + Config.FILE_DATA_NAME);

        numSheets=0;
        for (String[] sheet : userData.values()) {
          DataUserIndex values = new DataUserIndex(sheet);
            
          userPoints      +=values.userPoints;
          totalPoints     +=values.totalPoints;
          userExercises   +=values.userExercises;
          totalExercises  +=values.totalExercises;
          ++numSheets;
          if ( values.lastAccess>lastAccess ) {
            lastAccess = values.lastAccess;
          }
          
          String imageSheet = Server_FileName.getExerciseHomeURL(values.ID, values.userHome) +"folder.jpg";
          listUserSheet.append("\n<tr>");
          listUserSheet.append("\n<td> <a href = \""+escapeHtml(values.userHome) + "/index.html\"><img src=\""+escapeHtml(imageSheet)+"\" height=\"42\" width=\"42\" align=\"middle\">" + escapeHtml(values.ID)  + " - " +escapeHtml(values.userHome) + "</a></td>");
          // Percentages use double division truncated by the int cast, so 7.5 of 10 points gives
          // 75. A total of 0 yields NaN or Infinity, which the cast turns into 0 or
          // Integer.MAX_VALUE.
          listUserSheet.append("\n<td align=\"center\">" + (int)(values.userPoints * 100.0 / values.totalPoints) + " % </td>");
          listUserSheet.append("\n<td align=\"center\">" + String.format("%6.2f - %6.2f", values.userPoints, values.totalPoints) + "</td>");

          listUserSheet.append("\n<td align=\"center\">" + (int)(values.userExercises * 100.0 / values.totalExercises)+ " % </td>");
          listUserSheet.append("\n<td align=\"center\">" + values.userExercises + " - " + values.totalExercises  + "</td>");
          listUserSheet.append("<td align=\"center\">" + ProblemInfo.formatDate(values.lastAccess) + "</td>");
          listUserSheet.append("\n</tr>\n");
        
        }
        // The totals row shows the number of sheets, the summed points and exercises, and the
        // newest lastAccess among the sheets.
        listUserSheet.append("\n<tr>");
        listUserSheet.append("\n<th>" + numSheets+ " </th>");
        listUserSheet.append("\n<th>" + (int)(userPoints * 100.0 / totalPoints) + " % </th>");
        listUserSheet.append("\n<th>" + String.format("%6.2f - %6.2f", userPoints, totalPoints) + "</td>");

        listUserSheet.append("\n<th>" + (int)(userExercises * 100.0 / totalExercises)+ " % </th>");
        listUserSheet.append("\n<th>" + userExercises + " - " + totalExercises + "</th>");
        listUserSheet.append("<th>" + ProblemInfo.formatDate( lastAccess) + "</th>");
        listUserSheet.append("\n</tr>\n");
        htmlUser  =   htmlUser.replace("_MENU.EXERCISES_", listUserSheet.toString());
        
        // These placeholders match only together with their leading space, which is replaced along
        // with them.
        htmlUser  =   htmlUser.replace(" _TOTAL.SHEETS_", numSheets+"" );
        htmlUser  =   htmlUser.replace(" _TOTAL.POINTS_", userPoints+"" );
        htmlUser  =   htmlUser.replace(" _TOTAL.EXERCS_", totalExercises+"" );
        
        SaveFileWithLock.writeFile(userPath + Config.SERVER_FILE_INDEX, htmlUser.getBytes(StandardCharsets.UTF_8), lockUsersFile);
        
        // Without a sheet row the page is refreshed, but the shared summary cache is left
        // unchanged.
        if ( data==null ) {
            return;
        }
        
        // The summary is keyed by the user's hash, and its ID has the form name - full
        // name(email). updateUsersHallOfFame later keeps only the text before the first '-'.
        DataUserIndex dt = new DataUserIndex(
                Server_FileName.getUserHash(user.email), user.getName()+" - "+user.getFullName()+"("+user.email+")",  userPoints, totalPoints, userExercises, totalExercises,numSheets, user.getNorrenoVersion(), user.getEmail());
        GamificationHallOfFame.update(dt, user);
    }

  /**
   * Serialises the user-page write and the group index read and writes that go through it.
   */
  static ReentrantLock lockUsersFile = new ReentrantLock();
  static ReentrantLock lockTeacherInfo = new ReentrantLock();

  /**
   * Update user index
   * @param user
   * @param data
   * @throws IOException 
   */
  public static synchronized void updateUsersIndex(UserName user, DataUserIndex data ) throws IOException {
        // Adds or replaces data, keyed by its first element, in the group's users data file. It
        // then rebuilds the ranked index page from all rows and the hall of fame from the same
        // sorted list.
        String usersIndexPath = Server_FileName.getUsersListPath(user.getCode());
        String[] dataUsrSheet = data.toStringArray();
        Map<String, String[]> indexData ;
        try {
          lockUsersFile.lock();
          indexData = ServerTXTdata.loadDataFromFile(usersIndexPath+Config.FILE_DATA_NAME);
        } finally {
          lockUsersFile.unlock();
        }
        indexData.put(dataUsrSheet[0], dataUsrSheet);
        ServerTXTdata.saveDataFromString(indexData, usersIndexPath+Config.FILE_DATA_NAME);
        
        StringBuilder menu = new StringBuilder();
        
        List<DataUserIndex> list = new ArrayList<>();
        for(Map.Entry<String, String[]> entry :indexData.entrySet()) {
            list.add(new DataUserIndex(entry.getValue()));
        }
        // Sorting uses DataUserIndex.compareTo, so the highest userPoints comes first and pos
        // gives it rank 1.
        Collections.sort(list);
        
        int     pos = 1;
        for (DataUserIndex index : list ) {
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\"><a href=\""+escapeHtml(index.userHome)+"/index.html\">") ;
            menu.append( pos++ + "\u00ba  <img src=\""+ escapeHtml(index.userHome) + "/folder.jpg\" height=\"32\" width=\"32\" align=\"middle\"></td>" ) ;
            menu.append("\n<td align=\"center\"> <strong> "+String.format("%6.2f ", index.userPoints ) + " </strong></td>" ) ;
            menu.append("\n<td> <a href=\""+escapeHtml(index.userHome)+"/index.html\">"+ escapeHtml(index.ID)+"</td>" ) ;
            menu.append("\n<td align=\"center\"> <strong> "+ (int)(index.userPoints*100.0/index.totalPoints) +" % </strong> (" + String.format("%6.2f - %6.2f", index.userPoints, index.totalPoints)+")</td>" ) ;
            menu.append("\n<td align=\"center\"> <strong> "+ (int)(index.userExercises*100.0/index.totalExercises) +" % </strong> (" + index.userExercises + " - " +index.totalExercises+")</td>" ) ;
            menu.append("\n<td align=\"center\">"+ index.totalSheetsSolved +"</td>");
            menu.append("<td align=\"center\"> "+ escapeHtml(index.norrenoVersion) +"</td>");
            
            // The last-access date links to the user's raw data file.
            menu.append("\n<td align=\"center\"><a href = \""+escapeHtml(index.userHome)+"/"+Service_UserName.USER_DATA_FILE+"\">" + ProblemInfo.formatDate(index.lastAccess) + "</td>");
        
            menu.append("\n<tr>\n");
            
        }
        String   htmlUserIndex = TEMPLATE_USER_INDEX;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex  =   htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex  =   htmlUserIndex.replace("_CODE_", escapeHtml(user.getCode()));
        
        try {
          lockUsersFile.lock();
          // The ranking page is written under the index file name prefixed with four underscores,
          // while the hall-of-fame page below uses the plain name.
          Files.write(Paths.get(usersIndexPath+"____"+Config.SERVER_FILE_INDEX), htmlUserIndex.getBytes(StandardCharsets.UTF_8));
        } finally {
          lockUsersFile.unlock();
        }
        updateUsersHallOfFame(user, list);
    }
  
  
   /**
    * Writes a public ranking showing only position, points, the part of each ID before the first
    * '-', and version. Rows follow the order of list as given.
    */
   public static synchronized void  updateUsersHallOfFame(UserName user, List<DataUserIndex> list) throws IOException {

        String usersIndexPath = Config.SERVER_FILES + "/" + user.getCode()+ "/" + Config.SERVER_USERS_PATH + "/";

        StringBuilder menu = new StringBuilder();
        int     pos = 1;
        for (DataUserIndex index : list ) {
            menu.append("\n<tr>");
            menu.append("\n<td  align=\"center\">"+(pos++)+"</td>");
            menu.append("\n<td align=\"center\"> <strong> "+String.format("%6.2f ", index.userPoints ) + " </strong></td>" ) ;
            // An ID with no '-' makes indexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            menu.append("\n<td  align=\"center\"> " + escapeHtml(index.ID.substring(0, index.ID.indexOf("-"))) + "</td>");
            menu.append("<td align=\"center\"> " + escapeHtml(index.norrenoVersion) + "</td>");
            menu.append("\n<tr>\n");
        }
        String   htmlUserIndex = TEMPLATE_USER_HALL_OF_FAME;
        htmlUserIndex = htmlUserIndex.replaceAll("_HOME.PAGE_", Server_FileName.getWWWHome());
        htmlUserIndex  =   htmlUserIndex.replace("_MENU.USERS_", menu.toString());
        htmlUserIndex  =   htmlUserIndex.replace("_CODE_", escapeHtml(user.getCode()));
        
        try {
          lockUsersFile.lock();
          Files.write(Paths.get(usersIndexPath+Config.SERVER_FILE_INDEX), htmlUserIndex.getBytes(StandardCharsets.UTF_8));
        } finally {
          lockUsersFile.unlock();
        }
    }
  
   
  
  
}
