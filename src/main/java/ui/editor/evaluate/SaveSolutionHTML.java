/*
 * Builds in memory every file that publishes an evaluated solution as a small set of web pages.
 * These are the program's token file and a zipped copy, a stylesheet, an index page with the
 * per-test evaluation, a flowchart page, an HTML page plus a raw source file for each target
 * language, and an info.txt describing the runtime environment. saveProblem drives the work: it
 * fills the solution template with the header from getHeader and a row of link buttons, then fills
 * it once with flowchart images and once with the table from getEvaluation. The stylesheet sits
 * directly under the problem ID folder, and every other file sits under ID/programName/.
 */
package ui.editor.evaluate;

import core.Info;

import flowchart.algorithm.Problem;
import flowchart.algorithm.Program;
import flowchart.utils.AlgorithmSystem;
import flowchart.utils.FileUtils;
import flowchart.utils.FluxImage;
import flowchart.utils.StringUtils;
import flowchart.utils.UserName;
import flowchart.utils.zip.MemoryFile;
import flowchart.utils.zip.Zip;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import languages.AbstractLang;
import languages.LanguageSimplifiedPseudoCode;

import server.Server_FileName;

import ui.editor.problemEditor.SaveProblemHTML;
import ui.utils.StringEscapeUtils;

public class SaveSolutionHTML {


    // //////////////////////////////////
    //
    // CONSTANTES E NOME DE VARIAVEIS
    //
    // //////////////////////////////////

    public static String OK     = "OK";  //$NON-NLS-1$
    /**
     * OK and EXPIRED are the two texts getHeader can put into the _OBSERVATIONS_ slot.
     */
    public static String EXPIRED= "Expired (50%)";  //$NON-NLS-1$

    /**
     * Caches for the three language-independent templates; each stays null until its getter first
     * reads the resource, and every later call returns the stored string.
     */
    public static String TEMPLATE_STYLE = null;
    public static String TEMPLATE_SOURCE_CODE = null;
    public static String TEMPLATE_SOLUTION = null;

    /**
     * Reads the per-language source page template as UTF-8 on first call only; saveProblem asks
     * for it once per language, so the cache spares repeated resource reads.
     */
    public static String getSourceCodeTemplate() throws IOException{
        if (TEMPLATE_SOURCE_CODE == null){
            TEMPLATE_SOURCE_CODE = new String(AlgorithmSystem.getResource("Services/html/solutionHomework/exercise_source_code.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }
        return TEMPLATE_SOURCE_CODE ;
    }

    /** @return folha de estilos simples */
    public static String getCSS() throws IOException{
        if (TEMPLATE_STYLE == null){
            TEMPLATE_STYLE = new String(AlgorithmSystem.getResource("Services/html/style.css"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }
        return TEMPLATE_STYLE ;
    }

    /**
     * This template yields both the flowchart page and index.html in saveProblem, which differ
     * only in what fills _SOLUTION_DATA_.
     */
    public static String getSolutionTemplate() throws IOException{
        if (TEMPLATE_SOLUTION == null){
            TEMPLATE_SOLUTION = new String(AlgorithmSystem.getResource("Services/html/solutionHomework/template_resolution.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }
        return TEMPLATE_SOLUTION ;
    }

    /**
     * The resource name starts with the user's language code, so "pt" selects
     * pt_template_homework_header.html; if that read throws, the English header is read instead,
     * and an exception from that fallback propagates. The result is not cached.
     */
    public static String getHeaderTemplate(UserName user) throws IOException{
        try{
            return new String(AlgorithmSystem.getResource("Services/html/solutionHomework/"+user.getLanguageCode()+"_template_homework_header.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }catch(Exception e){
            return new String(AlgorithmSystem.getResource("Services/html/solutionHomework/en_template_homework_header.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }
    }


    /**
     * Same lookup and English fallback as getHeaderTemplate, for the evaluation table template.
     */
    public static String getIOTemplate(UserName user) throws IOException{
        try{
            return new String(AlgorithmSystem.getResource("Services/html/solutionHomework/"+user.getLanguageCode()+"_template_homework_IO.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }catch(Exception e){
            return new String(AlgorithmSystem.getResource("Services/html/solutionHomework/en_template_homework_IO.html"), StandardCharsets.UTF_8) ;  //$NON-NLS-1$
        }
    }


    /**
     * Fills the header template from the program's problem; the result is reused unchanged on
     * every generated page.
     */
    public static String getHeader(Program prog) throws IOException{
        Problem problem = prog.myProblem;

        // header da solução
        String txtHeader = getHeaderTemplate(problem.getUser());
        txtHeader = txtHeader.replaceAll("_USER_HOME_", Server_FileName.getUserHomeWWW(problem.getUser() ));
        txtHeader = txtHeader.replaceAll("_EXERCISE_HOME_",  Server_FileName.getWWWExercisesHome(problem.getUser())+problem.problemID+"/" );
        // Shows the larger of the server points and the local classification, so 70 on the server
        // and 85 locally prints 85.
        txtHeader = txtHeader.replaceAll("_POINTS_", Math.max(problem.getPointsInServer(), problem.getClassification())+"");
        txtHeader = txtHeader.replaceAll("_EFFICACY_", (problem.getClassificationPercentage100())+"%");
        // The cast truncates rather than rounds, so an efficiency of 87.9 prints 87%.
        txtHeader = txtHeader.replaceAll("_EFFICIENCY_", ((int)problem.getEfficiencyPercentage())+"%");
        // A negative originality leaves the slot empty instead of printing a percentage.
        txtHeader = txtHeader.replaceAll("_ORIGINALITY_", problem.getOriginalityPercentage()<0?"":((int)problem.getOriginalityPercentage())+"%");
        txtHeader = txtHeader.replaceAll("_SENT_DATE_", ProblemInfo.formatDate(problem.getDateEvaluation()));
        // Equal dates already count as late: an evaluation date at or past dateLimitResolution
        // gives EXPIRED, except for demonstration problems, which always get OK.
        txtHeader = txtHeader.replaceAll("_OBSERVATIONS_", (problem.getDateEvaluation()>=problem.dateLimitResolution && !problem.isDemonstration())?EXPIRED:OK);

        return txtHeader;
    }


    /**
     * Builds one table row per entry of problem.input, reading the same index from evalValue, the
     * two output lists and evalMessage, so those lists need at least as many entries as input.
     */
    public static String getEvaluation(Program prog) throws IOException{

        Problem problem = prog.myProblem;

        // dados de avaliação
        String txtIO = getIOTemplate(problem.getUser());
        txtIO = txtIO.replaceAll("_FILE_NAME_", problem.problemFile);
        StringBuilder io = new StringBuilder();
        for (int i=0 ; i<problem.input.size() ; i++){
            io.append("<tr>\n");
            // The value is multiplied by 100 and truncated, so 0.756 becomes 75%.
            io.append("<td>"+((int)(problem.evalValue.get(i)*100))+"%</td>\n");
            io.append("<td> "+ ((int)problem.getEfficiencyPercentage(i))+"%</td>\n");
            // Input, student output and teacher output are HTML-encoded before insertion; the
            // evaluation message on the row's last cell is appended as it is.
            io.append("<td><input_output>"+StringEscapeUtils.encodeHtml(String.valueOf(problem.input.get(i)))+"</input_output></td>\n" );
            io.append("<td><input_output><font color=\"#e6ac00\">"+StringEscapeUtils.encodeHtml(String.valueOf(problem.outputStudent.get(i)))+"</font></input_output></td>\n");
            io.append("<td><input_output>"+StringEscapeUtils.encodeHtml(String.valueOf(problem.outputTeacher.get(i)))+"</input_output></td>\n");
            io.append("<td><problem>"+problem.evalMessage.get(i)+"</problem></td>\n");
            io.append("\n</tr>");
        }
        // Literal replace, so the generated rows go into _DATA_ verbatim.
        return txtIO.replace("_DATA_", io.toString());
    }

    /**
     * Produces the plain text saved as info.txt: the current time, the user, the application
     * version and the Java, operating system, processor and memory details.
     */
    public static String getInfo(Program program){


        StringBuilder txt = new StringBuilder();

        // hora
        txt.append("Date "+StringUtils.getNow()+"\n");

        // utilizador e versão do programa
        txt.append("\nUser name                      \t:"+program.getUserName().getName());
        txt.append("\nAlgorithm Version               \t:" + Info.getVersion());
        txt.append("\nAlgorithm Compilation           \t:" + Info.getCompilation());
        txt.append("\n");

        // versão de java e sistema operativo
        txt.append("\nJava Runtime Environment version \t:"+System.getProperty("java.version") );
        txt.append("\nOperating system name            \t:"+System.getProperty("os.name") );
        txt.append("\nOperating system architecture    \t: "+System.getProperty("os.arch") );
        txt.append("\nOperating system version         \t:"+System.getProperty("os.version") );
        txt.append("\n");
        txt.append("\nProcessors \t:"+Runtime.getRuntime().availableProcessors() );
        // Byte counts are divided by 1.024E09, so 2,048,000,000 bytes prints 2.00 gb; the Total
        // line reports maxMemory, the most the JVM may use, not its current size.
        txt.append("\nMemory Free  \t:"+String.format("%3.2f gb", Runtime.getRuntime().freeMemory()/1.024E09) );
        txt.append("\nMemory Total \t:"+String.format("%3.2f gb", Runtime.getRuntime().maxMemory()/1.024E09) );

        return txt.toString();

    }


    /**
     * Gera em memória os ficheiros da resolução: código, zip, css, páginas HTML,
     * imagens do fluxograma, código fonte nas várias linguagens e info.txt.
     */
    public static List<MemoryFile> saveProblem(Program prog) throws Exception{

        //
        // nome do ficheiro
        //
        Problem problem = prog.myProblem;
        // Output paths are relative: the problem ID, then the program file name without its
        // extension.
        String ID = prog.myProblem.problemID;
        String nameProg = FileUtils.getFileWithoutExtension(prog.fileName);
        String pathHTML = ID+"/"+ nameProg+ "/";
        FileUtils.createPathOfFile(pathHTML);


        List<MemoryFile> files = new ArrayList<MemoryFile>();


        //
        // criar ficheiro de codigo
        //
        String progTokens = prog.getTokens();
        // The token file takes the problem's file name; the zip below is built from a second
        // MemoryFile with the same text and path.
        files.add( new MemoryFile(progTokens,  pathHTML +  prog.myProblem.problemFile) );

        //
        // zip
        //
        MemoryFile progZip = Zip.zip( new MemoryFile(progTokens,  pathHTML +  problem.problemFile));
        files.add(progZip);

        //
        // css
        //
        files.add( new MemoryFile(getCSS(),   ID+"/" + "style.css" ) );

        //
        // ficheiro HTML
        //
        String html = getSolutionTemplate();
        // The header is computed once here and reused in every language page below.
        String htmlHeader = getHeader(prog);
        html =html.replaceAll("_HEADER_", htmlHeader);
        html =html.replaceAll("_TITLE_PAGE_", nameProg);
        html =html.replaceAll("_COPYRIGHT_", Info.getCopyright()+"\n<br>"+Info.getFullVersion());
        // Title and description use literal replace, so their text lands unchanged.
        html = html.replace("_TITLE_EXERCISE_", problem.title );
        html = html.replace("_TEXT_EXERCISE_", problem.description);


        // imagem do exercício
        ImageIcon img = problem.getImage();
        String imgHtml ="";  //$NON-NLS-1$
        // The exercise image is written as folder.jpg only when present; otherwise its slot is
        // filled with an empty string.
        if (img!=null){
            files.add(new MemoryFile(img, pathHTML+"folder.jpg") ) ;          //$NON-NLS-1$
            imgHtml ="<img src=\"folder.jpg\">";  //$NON-NLS-1$
        }
        html = html.replaceAll("_IMG_EXERCISE_",imgHtml );


        // botões
        String iconFolder = "http://icons.example/img/langs/"; //$NON-NLS-1$
        StringBuilder buttons =  new StringBuilder();
        // botão executar
        final int ICON_LENGTH = 32;
        // The menu links, in order, to nameProg.html, index.html, the flowchart page and then one
        // page per language; the same menu string fills _BUTTONS_ here and _MENU_ on each language
        // page.
        buttons.append("\n<a style=\"background:lime\"  target=\"_blank\" href=\"" + nameProg+ ".html\">"); //$NON-NLS-1$ //$NON-NLS-2$
            buttons.append("<img src=\""+ iconFolder +"run.png\" height=\""+ICON_LENGTH+"\" width=\""+ICON_LENGTH+"\">");  //$NON-NLS-1$ //$NON-NLS-2$
        buttons.append( "</a> \n");  //$NON-NLS-1$
        // botão resolução
        buttons.append("\n<a href=\"index.html\">");  //$NON-NLS-1$
            buttons.append("<img src=\""+iconFolder +"solution.png\" height=\""+ICON_LENGTH+"\" width=\""+ICON_LENGTH+"\">");  //$NON-NLS-1$ //$NON-NLS-2$
        buttons.append( "</a> \n");  //$NON-NLS-1$
        // botão para ver o fluxograma
        buttons.append("\n<a href=\"" + nameProg+ "_flowchart.html"+"\">");  //$NON-NLS-1$ //$NON-NLS-2$
            buttons.append("<img src=\""+iconFolder +"flowchart.png\" height=\""+ICON_LENGTH+"\" width=\""+ICON_LENGTH+"\">");  //$NON-NLS-1$ //$NON-NLS-2$
        buttons.append( "</a> \n");  //$NON-NLS-1$
        // view codes
        final ArrayList<AbstractLang> langs = (ArrayList<AbstractLang>) AbstractLang.getLanguages();
        langs.add(0, new LanguageSimplifiedPseudoCode());  // coloca em primeiro lugar na lista
        for(AbstractLang lang: langs){
            buttons.append("<a href=\""); //$NON-NLS-1$
            buttons.append( nameProg+"."+lang.getFileExtension()+ ".html\"> ");  //$NON-NLS-1$ //$NON-NLS-2$
            buttons.append("<img src=\""+iconFolder+lang.getFileExtension()+".png" +"\" height=\""+ICON_LENGTH+"\" width=\""+ICON_LENGTH+"\">");  //$NON-NLS-1$ //$NON-NLS-2$
            buttons.append(" </a> \n");   //$NON-NLS-1$
        }

        // substitui os botões
        html =html.replaceAll("_BUTTONS_", buttons.toString());


        // ficheiros de imagens
        StringBuilder  flowcharts = new StringBuilder("<table>\n<tr>");  //$NON-NLS-1$

        // Each image is saved as flowchartN.png and referenced through
        // SaveProblemHTML.IMG_FLOWCHART plus N, so that constant has to produce the same name for
        // the links to resolve.
        List<ImageIcon> imgs = FluxImage.getImageIconAlgorithms(prog, 16);
        for (int i=0; i<imgs.size(); i++){
            files.add(new MemoryFile(( BufferedImage)imgs.get(i).getImage(),"png", pathHTML+"flowchart"+i+".png"));  //$NON-NLS-1$ //$NON-NLS-2$
            flowcharts.append("\n<td valign=top> <img src=\""+ SaveProblemHTML.IMG_FLOWCHART+i+".png"+"\"></td>"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        flowcharts.append("\n</table><br>");  //$NON-NLS-1$

        // botão executar em baixo
        flowcharts.append("\n<a style=\"background:lime\" href=\"" + nameProg+ ".html\"> Executar "+nameProg+" </a> \n");  //$NON-NLS-1$ //$NON-NLS-2$

        // flowcharts
        String solutionFlow = html.replaceAll("_SOLUTION_DATA_", flowcharts.toString());
        files.add( new MemoryFile(solutionFlow, pathHTML + nameProg +"_flowchart.html") );


        //
        // outras linguagens
        //
        for(final AbstractLang lang: langs){
            final String fileName = nameProg+"."+lang.getFileExtension( ); //$NON-NLS-1$
            final String sourceCode =  lang.getSourceCode(prog);

            // código fonte em HTML
            String htmlCode = getSourceCodeTemplate().replace("_COPYRIGHT_", Info.getVersion()+" "+ Info.getCopyright()) ; //$NON-NLS-1$ //$NON-NLS-2$
            htmlCode = htmlCode.replace("_HEADER_", htmlHeader); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_TITLE_EXERCISE_", problem.title); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_TEXT_EXERCISE_", problem.description ); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_IMG_EXERCISE_", imgHtml); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_MENU_", buttons.toString()); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_LANGUAGE_", lang.getLanguageName()); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_SOURCE_FILE_", fileName); //$NON-NLS-1$
            // Only the HTML page gets escaped source; the raw file below receives the unescaped
            // text from a second getSourceCode call.
            htmlCode = htmlCode.replace("_SOURCE_CODE_", StringEscapeUtils.encodeHtml(sourceCode)); //$NON-NLS-1$
            htmlCode = htmlCode.replace("_LANG_ICON_", iconFolder+lang.getFileExtension()+".png"); //$NON-NLS-1$ //$NON-NLS-2$

            files.add( new MemoryFile(htmlCode, pathHTML + fileName + ".html") ); //$NON-NLS-1$

            // código fonte no próprio formato
            files.add( new MemoryFile(lang.getSourceCode(prog), pathHTML + fileName) );
        }


        // Fills the still-open placeholder with the evaluation table; this has to follow the
        // flowchart copy, or both pages would carry the table.
        html =html.replace("_SOLUTION_DATA_", getEvaluation(prog));
        files.add( new MemoryFile(html, pathHTML+"index.html") );


        // The environment report is saved beside the pages as info.txt.
        String info = getInfo(prog);
        files.add( new MemoryFile(info, pathHTML+"info.txt") );


        return files;
    }

}
