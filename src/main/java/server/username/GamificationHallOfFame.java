/*
 * Caches each group's user summary rows in memory, keyed first by group code and then by the row's
 * first element, and queues the codes of groups whose rows changed. update lazily starts one
 * SaveSharedIndex thread that shares this queue and map. It loads a group's rows from disk on
 * first use, then stores the new row and queues the code.
 */
package server.username;

import Services.Config;

import flowchart.utils.UserName;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import server.ServerTXTdata;

public class GamificationHallOfFame {
  
  private static Map<String,Map<String,String[]>> usersData = new ConcurrentHashMap<>();
  private static ArrayBlockingQueue<String>       updateFile = new ArrayBlockingQueue<>(100);
  public static   SaveSharedIndex                 saveIndex = null;

  public synchronized static void  update(DataUserIndex userIndex, UserName user){
    if ( saveIndex==null ) {
        saveIndex = new SaveSharedIndex(updateFile, usersData);
        saveIndex.start();
    }

    Map<String, String[]> index = usersData.get(user.getCode().trim());
    if ( index==null ) {
      index           = loadDataFromFile( Config.SERVER_FILES + "/" + user.getCode().trim() + "/" + Config.SERVER_USERS_PATH+"/"+Config.FILE_DATA_NAME);
    }
    
    String[]  dataUsrSheet  = userIndex.toStringArray();
    index.put(dataUsrSheet[0], dataUsrSheet);
    usersData.put(user.getCode().trim(), index);
    // A code that is already pending is not queued twice. offer does not block, so when 100 codes
    // are already pending a new one is not added.
    if ( !updateFile.contains(user.getCode().trim()) ){
        updateFile.offer(user.getCode().trim());
    }
  }
  
  
  public static ReentrantLock lockFileIndex = new ReentrantLock();
  private static final long serialVersionUID  = 2011171523L;
  /**
   *  load data form file 
   * @param file
   * @return 
   */
  public synchronized static Map<String, String[]> loadDataFromFile(String file)  {
    Map<String, String[]> data = null;
    try {
      lockFileIndex.lock();
      data = new ConcurrentHashMap<>( ServerTXTdata.loadDataFromFile(file) );
    } finally {
      lockFileIndex.unlock();
    }
    return data;
  }
}
