package ui.editor.problemEditor;

/**
 * The pages of the problems of a worksheet.
 */
public class SaveProblemHTML {

    /**
     * Start of the names of the images of the flowcharts of a program,
     * followed by the number of the image.
     */
    public static String IMG_FLOWCHART = "flowchart";
}
