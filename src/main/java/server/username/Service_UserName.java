package server.username;

import Services.Config;
import Services.webservice.NorrenoMail;
import Services.webservice.WebServices;

import core.Info;

import flowchart.algorithm.Program;
import flowchart.utils.AlgorithmSystem;
import flowchart.utils.FileUtils;
import flowchart.utils.StringUtils;
import flowchart.utils.Theme;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;

import i18n.utils.EditorI18N;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;

import server.RemoteData;
import server.Server_FileName;

import ui.NorrenoLogger;
import ui.FProperties;

/**
 * Service -> RemoteData
 */
public class Service_UserName {
    
    public static String htmlUSER;
    
    static {
        // Template do email do utilizador
        try {
            // If any resource fails, the error is logged and the class still loads. htmlUSER may
            // then be null or only partly filled.
            htmlUSER = new String(AlgorithmSystem.getResource("wwwServices/mail/html/userName.html"), StandardCharsets.UTF_8);
            // The logo is embedded as Base64, so the email carries the image inline.
            String norrenoLogo = Base64.getEncoder().encodeToString(AlgorithmSystem.getResource("ui/images/logo.png"));
            htmlUSER = htmlUSER.replace("_LOGO_IMAGE_", norrenoLogo);
            htmlUSER = htmlUSER.replace("_NORRENO_VERSION_", Info.getFullVersion());
            htmlUSER = htmlUSER.replace("_COPYRIGHT_", Info.getCopyright());
        } catch (Exception ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, null, ex);
        }
    }
    
    
    static private final long serialVersionUID = 201611221439L;

    /** 
     * Load User from Server & write the login to the user log file
     * @param remote RemoteData with the serialized UserName
     * @return user file to send in the response
     */
    public static MemoryFile loginUser(RemoteData remote){
        
        MemoryFile file = remote.mem;
        
        // Recebe os dados do utilizador
        UserName user = FProperties.loadUserFromData(file.getData());
        remote.logToServer = user.norrenoVersion + " " + user.getEmail() + " - " + user.getName() +" - "+ user.getFullName();

        // Only users who send evaluations are logged and stored. Others get their own data back
        // unchanged.
        if(user.isSendEvaluationToServer()){
            // Dados estão disponiveis para o Teacher
            writeLog(remote.user, "LOGIN",1, ((new Date()).getTime()) + "");

            String fileNameUser = Server_FileName.getUserHomePath(user.getCode(),user.email) + "username.user";
            
            // Verifica se existe o utilizador no servidor
            file.setFileName(fileNameUser);
            // The first login stores the client's copy. After that, the server copy replaces what
            // the client sent.
            if( !file.exists() ) {
                // Guarda UserName
                saveUser(user);
            }
            else{
                // Le utilizador do servidor
                user = FProperties.loadFromFile(fileNameUser);
            }
        }
  
        // Poe o utilizador no file para enviar na response
        MemoryFile fileUser = new MemoryFile(user);
        fileUser.lock();
        return fileUser;
    }

     /**
     * Log out to a remote server
     * 1) Load user name from the received data
     * 2) save the user if it is not yet on the server
     * @param remote RemoteData
     * @return error message info
     */
    public static String logOut(RemoteData remote){        
        MemoryFile file = remote.mem;
        // Receives a UserName.user from file    
        UserName user = remote.user;
        // If the data cannot be parsed, remote.user is used instead.
        try {
            user = FProperties.loadUserFromData(file.getData());
        }
        catch(Exception e){
            NorrenoLogger.getLogger().log(Level.WARNING, "Logout {0} - {1}", new Object[]{user.getEmail(),user.getFileName()} );
        }
        
        remote.logToServer = user.getEmail()+ " - " + user.getFullName();
        
        if(user.isSendEvaluationToServer()){
            // Dados estão disponiveis para o Teacher
            writeLog(remote.user, "LOGOUT",2, ((new Date()).getTime()) + "");
        
            file.setFileName(Server_FileName.getUserHomePath(user.getCode(),user.email) + 
                                UserName.getUserFileName(user.getCode(),user.email) + ".zip");
            
            // Saves only when the zip is missing. An existing zip returns "OK" without writing.
            if( !file.exists() ) {
                // Guarda UserName
                return saveUser(user);
            }
            return "OK";
        }
        // Also returned for users who do not send evaluations, not only on failures.
        return "ERROR";
    }
    

    /**
     * Create a new user and send it to the user's email
     * @param remote Memory "remote.mem"
     * @return html message with the result
     */
    public static String createNewUser(RemoteData remote){        
        MemoryFile file = remote.mem;
        UserName user = FProperties.loadUserFromData(file.getData());
        
        remote.logToServer = user.getEmail()+ " - " + user.getCode();
        
    
        file.setFileName(Server_FileName.getUserHomePath(user.getCode(),user.email) + Config.SERVER_USERS_FILENAME);
        
        // An existing user is never overwritten; only a message naming it is returned.
        if( file.exists() ) {
            // Procur no Disco existe user
            user = FProperties.loadUserFromFile(file.getFileName());
            // Erro ja existe este user 
            return Theme.messageHtml(EditorI18N.get("REMOTE.user.alreadyExists"), new String[]{user.getEmail(), user.getName()});
        }
        // Guarda UserName
        if( !"OK".equals(saveUser(user)) ) {
            return "ERROR";
        }
        writeLog(remote.user, "CREATE",3, ((new Date()).getTime()) + "");
        return sendEmail(user);
    }
    
    
    /**
     * Save User remote Internet
     * @param remote remote save user
     * @return report
     */
    public static String saveUser(RemoteData remote){
        MemoryFile file = remote.mem;
        // Recebe os dados do utilizador
        UserName user = FProperties.loadUserFromData(file.getData());
        // dados
        remote.logToServer = user.getCode() + user.getEmail()+ " - " + user.getFullName();
        // Save to Remote
        String saved = saveUser(user);
        // send zip & email to user
        sendUserToEmail(user);
        // Reports the save result, not the email result.
        return saved;
    }
    
    
    public static String saveUser(UserName user){
        // The HTML is updated before the file is sent. Only IOException becomes "ERROR"; other
        // exceptions reach the caller.
        try {
           HTML_Users.updateUserInfo(user);
           WebServices.sendFile(new MemoryFile(user));
        } catch (IOException ex) {
            NorrenoLogger.logException("SAVE USER " + user.getEmail(), ex);
            return "ERROR";
        }
        return "OK";
    }
    
    
    /************************************
     * Recover USER 
     ***********************************
     * Le o UserName guardado no servidor e envia-o para o seu email com a
     * nova password recebida; o UserName guardado nao muda
     * 
     * @param remote RemoteData com o UserName
     * @return lista de texto com o indicativo de OK ou erro 
     */
    static public String getUser(RemoteData remote) {
        UserName userSaved ;
        String fileName = Server_FileName.getUserHomePath(remote.user.getCode(),remote.user.email) + Config.SERVER_USERS_FILENAME;
        
        // Procur no Disco existe user
        if( FileUtils.fileExists(fileName)){
            // Le o UserName; a nova password so vai na copia enviada para o seu email
            userSaved = FProperties.loadUserFromFile(fileName);
            // The new password is set only on this in-memory copy. The saved file is not
            // rewritten.
            userSaved.setHashedPassword(remote.user.getHashedPassword());
            
            // recebe UserName ja existe da inscricao
            remote.logToServer =  userSaved.getEmail()+ " - " + userSaved.getFullName();

            // A default user is answered as if it did not exist.
            if( !userSaved.isDefaultUser() ){
                 NorrenoLogger.logUserCommand(Level.INFO, "OK GET USER", userSaved,RemoteData.RECOVER_USERNAME);
                // Passa a ter um user diferente
                remote.user = userSaved;
                writeLog(remote.user, "RECOVER",4, ((new Date()).getTime()) + "");
                // Envia o student
                return sendEmail(userSaved);
            }
        }
        
        return Theme.messageHtml(EditorI18N.get("REMOTE.user.notExists"), new String[]{remote.user.getCode() + " - " + remote.user.email  });
    }
    
    
    /**
     * Send user previously recorded to the user's email
     * @param user UserName
     * @return html message with the result
     */
    public static String sendUserToEmail(UserName user){
        
        String fileName = Server_FileName.getUserHomePath(user.getCode(),user.getEmail()) + Config.SERVER_USERS_FILENAME;
        
        // Procur no Disco existe user
        if( FileUtils.fileExists(fileName)){
            UserName userSaved = FProperties.loadUserFromFile(fileName);
            return sendEmail(userSaved);
        }
        return Theme.messageHtml(EditorI18N.get("REMOTE.user.notExists"), new String[]{ user.getEmail()  });
        
    }
    
     /**
     * Envia um utilizador por email
     * @param user utilizador
     * @return html com o estado do envio
     */
    public static String sendEmail(UserName user) {
        // Errors while building attachments land in the outer catch, which returns the raw
        // exception message instead of HTML.
        try {
            StringBuilder message = new StringBuilder();
            
            // file to send
            MemoryFile userFile = new MemoryFile(user);
            userFile.setFileName(user.getFileName());
            // Image
            MemoryFile userImage = new MemoryFile(user.getAvatar(),"userImage.jpg");
            
            // Mail errors land here and produce the localized failure message.
            try {
                // Envio do e-mail para recuperar backup
                String to    = user.getEmail();
                String title = user.getName() + " User " + Info.getVersion();
              
                String body  = HTML_Users.getHTMLUserEmail(user);
                MemoryFile[] files = new MemoryFile[2];
                files[0] = userFile;
                files[1] = userImage;
       
                // Send Email to relevant email
                NorrenoMail.sendEmail(to, title, body, files);
                message.append(Theme.messageHtml(EditorI18N.get("REMOTE.email.userSend.success"), new String[]{user.getName() + "- " + user.getFullName(), user.getEmail()}));
                NorrenoLogger.logUserCommand(Level.INFO, "OK RECOVER USER", user,RemoteData.RECOVER_USERNAME );                

            } catch (Exception ex) {
                message.append(Theme.messageHtml(EditorI18N.get("REMOTE.email.userSend.fail"), new String[] {user.getEmail(), ex.getLocalizedMessage()}));
                NorrenoLogger.logUserCommand(Level.SEVERE, "ERROR RECOVER USER", user,RemoteData.RECOVER_USERNAME);                
            }
            return message.toString();
            
        } catch (Exception ex) {
            NorrenoLogger.logException("SEND EMAIL", ex);
            return ex.getMessage();
        }
    }

    /**
     * Report a Bug send remote server
     * @param prog Program to send
     * @param user User sending
     * @param bug HTML message
     */
    public static void sendProgramBug(Program prog, UserName user, String bug) {
        // Send in a different thread
        Thread send = new Thread(() -> {
            // Runs on its own thread, which inherits the caller's daemon status. The caller
            // returns at once, and failures are only logged.
            try {
                // File Program to send
                MemoryFile progFile = new MemoryFile(prog);
                progFile.setFileName(FileUtils.getFileFromPath(prog.fileName));
                // File Image to Send
                MemoryFile imageFile = new MemoryFile(user.getAvatar(),"user.jpg");
                // When present, the problem image replaces the avatar as the second attachment.
                if( prog.myProblem != null && prog.myProblem.getImage() != null)
                    imageFile = new MemoryFile(prog.myProblem.getImage(),"program.jpg");
                
               
                try {
                    String to    = "bug-reports@mail.example";
                    String title = "BUG norreno : " + user.getEmail()+ " " + FileUtils.getFileFromPath(prog.fileName);
                    String body  = bug;
                    MemoryFile[] files = new MemoryFile[2];
                    files[0] = progFile;
                    files[1] = imageFile;

                    // Send Email to relevant email
                    NorrenoMail.sendEmail(to, title, body, files);
                    NorrenoLogger.logUserCommand(Level.INFO, "REPORT BUG", user,RemoteData.RECOVER_USERNAME );                

                } catch (Exception ex) {
                    /* nao da para enviar avisar */
                    NorrenoLogger.logException("REPORT BUG", ex);
                }
            } catch (Exception ex) {
                NorrenoLogger.logException("REPORT BUG", ex);
            }
        });
        // Start the thread
        send.start();
    }
    
    
    /** 
     * Name of the user log file
     */
    public static String USER_DATA_FILE="log.txt";
    
    /**
     * Write log to log file directly from remote server
     * @param user User
     * @param field Field title
     * @param column Column
     * @param data Data 
     */
    public static void writeLog(UserName user, String field, int column, String data) {
        String path = Server_FileName.getUserHomePath(user.getCode(),user.email) + USER_DATA_FILE;
        
        // Each column adds a 15-wide cell ending in ";", so the data lands in slot number column.
        // For example, LOGOUT (2) is preceded by two such cells.
        StringBuilder txt = new StringBuilder(String.format("\r\n%20s ; %15s ,", StringUtils.getNow(), field));
        for(int i=0; i<column;i++){
            txt.append(String.format("%15s", ";"));
        }
        txt.append(data);
                
        try {
            // APPEND alone fails when the file is missing, so the retry adds CREATE. Parent
            // directories are not created, and a missing one is only logged.
            Files.write(Paths.get(path), txt.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        } catch (IOException e) {
            try {
                Files.write(Paths.get(path), txt.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ex) {
                NorrenoLogger.logException(null, ex);
            }
        }        
    }
}
