/*
 * Rebuilds the download package for one problem. The problem text from the request names the
 * stored archive, and each entry in it whose name ends in "prog" is flattened to its bare file
 * name and gathered as an exercise. For each exercise, a solution file with the same base name in
 * the problem's resolution directory is added when it exists. Both lists are zipped separately and
 * the two archives are nested in one outer archive named after the problem ID.
 */
package server.homework;

import Services.Config;

import flowchart.algorithm.Problem;
import flowchart.utils.FileUtils;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.RemoteData;
import server.Server_FileName;

/**
 * Service that packs the exercises and solutions of a problem for the Algoritmi Server
 */
public class Service_Update_Problems {

    private static final long serialVersionUID = 201711100943L;
    
    /**
     * A failure on an entry is wrapped with the entry's name and then again with the archive path,
     * so the thrown IOException carries both.
     */
    public static MemoryFile updateProblemSheet(RemoteData problemTXT) throws IOException {
        MemoryFile memProg = problemTXT.mem;
        Problem prob = Problem.load(new String(memProg.getData(),StandardCharsets.UTF_8));
        String path = Server_FileName.getExercisesIndexPath(prob)+prob.problemID+"/"+prob.problemID+".zip";
        List<MemoryFile> zipFiles = new ArrayList<>();
        List<MemoryFile> exercFiles = new ArrayList<>();
        List<MemoryFile> solutionFiles = new ArrayList<>();
        // Solutions are looked up under the parent directory of the resolution home, with one
        // subdirectory per program name.
        String solutionPath = Config.SERVER_FILES +
                (new File(Server_FileName.getExerciseResolutionHome(prob)).getParent())+"/";

        try {
            zipFiles = Zip.unzipToMemoryFile(path);
            for (MemoryFile file : zipFiles) {
                try {
                    if(!file.getFileName().endsWith("prog")) {
                        continue;
                    }
                    String progName = FileUtils.getFileFromPath(file.getFileName());
                    // Dropping the directory part places the exercise at the root of the new
                    // archive.
                    file.setFileName(progName);
                    exercFiles.add(file);
                    
                    progName = FileUtils.getFileWithoutExtension(progName);
                    // For an entry "sheet1/ex3.prog", this checks for "ex3/ex3.prog" under the
                    // solution path.
                    String pathExerc = solutionPath+progName+"/"+
                            progName+"."+"prog";
                    if(new File(pathExerc).exists()) {
                        MemoryFile memSolution = new MemoryFile(pathExerc);
                        memSolution.setFileName(progName+"."+"prog");
                        solutionFiles.add(memSolution);
                    }
                } catch (Exception e) {
                    throw new IOException(file.getFileName(), e);
                }
            }
        } catch (Exception e) {
            throw new IOException(path, e);
        }
        // The log line records who updated which problem, and is set only after every entry has
        // been read.
        problemTXT.logToServer = prob.getUser().getEmail()+" "+prob.getUser().getFullName()+
                " update "+prob.problemID;
        MemoryFile exercs = Zip.zipTo(exercFiles, Config.SERVER_EXERCISE_PATH+".zip",false);
        MemoryFile resolv = Zip.zipTo(solutionFiles, Config.SERVER_SOLUTIONS_PATH+".zip",false);
        
        return Zip.zipTo(prob.problemID+".zip", exercs,resolv);
    }
}
