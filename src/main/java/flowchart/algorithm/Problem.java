/*
 * Holds one exercise of the flowchart tool together with its evaluation: statement text and image,
 * the teacher's solver program, input examples with teacher and student outputs, per-example run
 * statistics and the grading values derived from them. addStatistics appends student and teacher
 * costs in pairs, and the efficiency, classification and points getters read them along with
 * evalValue. serialize writes the fields as KEY:value lines, appends an authentication value over
 * that text and an integrity value over the student's source, then encodes and locks the whole
 * block. load reverses these steps and returns null unless the authentication check passes.
 * getClone builds on this round trip, and generateRandomInputsFromTemplates refills the input list
 * from templates.
 */
package flowchart.algorithm;

import core.data.exception.FlowchartException;

import flowchart.algorithm.run.RunStatistics;
import flowchart.utils.Base64;
import flowchart.utils.ProgramFile;
import flowchart.utils.UserName;
import flowchart.utils.image.ImageUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import ui.NorrenoLogger;
import ui.FProperties;
import ui.flowchart.console.InputTemplate;
import ui.flowchart.console.randomData.RandomInputData;
import ui.utils.StringUtils;

import utils.SecureData;

public class Problem implements Serializable {

    /**
     * Factor that setClassificationPercentage applies to a classification evaluated after
     * dateLimitResolution, unless the problem is an evaluation one (difficulty above 5), where the
     * result is 0 instead; e.g. 0.8 becomes 0.4.
     */
    public static final double PENALIZATION_OUT_OF_TIME_SEND = 0.5;
    /**
     * Target size of the input list in generateRandomInputsFromTemplates, which spends at most
     * twice this many generation attempts, so fewer inputs remain if random values repeat.
     */
    public static final int MINIMUM_OF_INPUTS_EXAMPLES = 10;
    /**
     * Bounds used by setImage: a larger image is scaled down proportionally to fit inside 700x500
     * before being stored.
     */
    public static final int defaultIMAGE_WIDTH = 700;
    public static final int defaultIMAGE_HEIGHT = 500;
    public static final String defaultCOPYRIGHT = "(c)Example Author 2021";
    public static final String defaultCODE = "IPT";
    /**
     * Fallback that setProblemID stores when given a blank string; defaultCODE plays the same role
     * for setProblemCode and getProblemCode.
     */
    public static final String defaultID = "Exercicios";
    // string to know that the data represent the question information
    public static String PROBLEM_TAG = "PROBLEM";
    /**
     * Owner of the problem. Its email enters getIntegrity, its signature becomes the USER line,
     * and toString and getInformation read its name, so those calls dereference it.
     */
    private UserName user = null;
    public String problemID = "";
    public String problemCode = defaultCODE;
    /**
     * Copied into the solver program's fileName when getSolver parses the token form.
     */
    public String problemFile = "";
    public String title = "";

    /**
     * Initialize the problem.
     */
    public Problem(UserName user) {
        // A null argument falls back to the user configured in FProperties.
        if (user == null) {
            user = FProperties.getUser();
        }
        this.user = user;
    }

    /**
     * @param orig the originality to set. The value is a percentage
     */
    public void setOriginality(double orig) {
        this.originality = orig;
    }

    /**
     * @return the originality. The value is a double between [0,1] represent a
     * percentage.
     */
    public double getOriginality() {
        return originality;
    }

    /**
     * @return the originality. The value is an Int between [0,100] represent a
     * percentage.
     */
    public double getOriginalityPercentage() {
        // Scaling by 1000/10 equals scaling by 100, and the int cast truncates, e.g. 0.456 gives
        // 45.6 and then 45, returned as the double 45.0.
        return ((int) (originality * 1000.0 / 10.0));
    }

    /**
     * @param orig the similarity to set. The value is a percentage
     */
    public void setSimilarity(double orig) {
        this.similarity = orig;
    }

    /**
     * @return the similarity. The value is a double between [0,1] represent a
     * percentage.
     */
    public double getSimilarity() {
        return similarity;
    }

    /**
     * @return the similarity. The value is an Int between [0,100] represent a
     * percentage.
     */
    public double getSimilarityPercentage() {
        // Same truncation as getOriginalityPercentage, e.g. 0.999 gives 99.0.
        return ((int) (similarity * 1000.0 / 10.0));
    }

    public String getSecurity() {
        return this.security;
    }

    public String getIntegrity() {
        return this.integrity;
    }

    /**
     * This efficiency is the average between the efficiency of each input
     * example and teh evaluation. The value is between [0,100].
     *
     * @return the efficiency of the program, if the classification is lower
     * than 0.9, the efficiency is zero.
     */
    public double getEfficiencyPercentage() {
        // No statistics, or a classification below 0.9, yields 0 without looking at the
        // per-example values.
        if (intructionsStudent.isEmpty() || getClassification() < 0.9) {
            return 0;
        }
        double sum = 0;
        // Each example's score comes from getEfficiencyPercentage(int), which also returns 0 for
        // examples whose evaluation is under 0.8, so such examples pull the mean down.
        for (int i = 0; i < intructionsStudent.size(); i++) {
            sum += getEfficiencyPercentage(i);
        }
        // Eficiencia do calculo é a media de todos os testes.

        sum /= intructionsStudent.size();
        // The mean is truncated to an int (the *100/100 leaves it unchanged) and given a floor: 10
        // for a perfect classification, 1 otherwise. E.g. example scores 80 and 65 give 72.5,
        // returned as 72, while scores of 0 and 0 give 10 or 1.
        if (this.getClassification() == 1) {
            return Math.max((int) (sum * 100.0 / 100.0), 10);
        }
        return Math.max((int) (sum * 100.0 / 100.0), 1);
    }

    /**
     * This efficiency is the efficiency of one input example. If the
     * evaluation of the example is lower than 0.8 the efficiency is zero. The
     * value is between [0,100].
     *
     * @return the efficiency of the program
     */
    public double getEfficiencyPercentage(int index) {
        // Reads evalValue at index, so evalValue needs at least index+1 entries; load pads it to
        // the input count.
        if (evalValue.get(index) < 0.8) {
            return 0;
        }

        // An example without recorded statistics scores 0.
        if (intructionsStudent.size() <= index) {
            return 0;
        }

        // The cost of a run is the plain sum of instructions, operations and peak memory bytes,
        // and the score is teacher cost over student cost.
        double student = intructionsStudent.get(index) + calculusStudent.get(index) + memoryStudent.get(index);
        double teacher = intructionsTeacher.get(index) + calculusTeacher.get(index) + memoryTeacher.get(index);
        double ratio = teacher / student;
        // The ratio is capped at 1, so a student cheaper than the teacher scores 100. Runs where
        // the teacher used fewer than 10 operations or instructions also score 100. E.g. teacher
        // 50+20+1000=1070 against student 100+40+2000=2140 gives 0.5, returned as 50.
        if (ratio > 1 || calculusTeacher.get(index) < 10 || intructionsTeacher.get(index) < 10) {
            ratio = 1;
        }

        return ((int) (ratio * 100.0));
    }

    /**
     * Empties the eight statistic lists but leaves evalValue, messages and outputs; calling it
     * before a new series of addStatistics calls makes the indexes start again at 0.
     */
    public void clearStatistics() {
        intructionsStudent.clear();
        memoryStudent.clear();
        calculusStudent.clear();
        timeStudent.clear();

        intructionsTeacher.clear();
        memoryTeacher.clear();
        calculusTeacher.clear();
        timeTeacher.clear();
    }

    /**
     * Appends one entry to each of the eight lists, so entry i in all of them describes the same
     * run pair; getEfficiencyPercentage(int) relies on this pairing.
     */
    public void addStatistics(RunStatistics teacher, RunStatistics student) {
        intructionsStudent.add(student.numberOfInstructions);
        memoryStudent.add(student.maxOfMemoryInBytes);
        calculusStudent.add(student.numberOfOperations);
        timeStudent.add(student.time);

        intructionsTeacher.add(teacher.numberOfInstructions);
        memoryTeacher.add(teacher.maxOfMemoryInBytes);
        calculusTeacher.add(teacher.numberOfOperations);
        timeTeacher.add(teacher.time);
    }

    public boolean isFromEvaluation() {
        // Difficulty above 5 marks an evaluation problem, for which late classifications drop to
        // 0.
        return dificulty > 5;
    }

    public boolean isDemonstration() {
        // Difficulty 0 marks a demonstration; load then sets dateLimitResolution to
        // Long.MAX_VALUE.
        return this.dificulty == 0;
    }

    public void setCopyright(String copy) {
        copyright = copy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProblemID(String txt) {
        // Trims first, and a blank value falls back to defaultID; a null argument throws
        // NullPointerException.
        txt = txt.trim();
        problemID = txt.isEmpty() ? defaultID : txt;
    }

    public void setProblemCode(String txt) {
        txt = txt.trim();
        problemCode = txt.isEmpty() ? defaultCODE : txt;
    }
    /**
     * Together with title, compared against other problems by getSimilarity(Problem) and checked
     * by isEmpty.
     */
    public String description = "";
    public String videoDemoURL = "";
    /**
     * Holds either the solver's token string (from load, or the initial empty string) or a parsed
     * Program. getSolver converts the first form into the second on demand, and serialize writes a
     * String as it is without parsing it.
     */
    private Object solver = "";
    public String studentResolution = "";
    /**
     * Input examples. serialize writes the per-example lists (teacher outputs, evaluation values
     * and messages, student outputs, statistics) at the same indexes as this list.
     */
    public List<String> input = new ArrayList<>();
    /**
     * Mix of fixed inputs and random-data templates, consumed by
     * generateRandomInputsFromTemplates.
     */
    public List<String> inputTemplate = new ArrayList<>();

    public void setDescription(String description) {
        this.description = description;
    }
    public List<String> outputTeacher = new ArrayList<>();

    public void setSolver(Program solver) {
        // The solver is detached from any problem, and the owner becomes the teacher user, before
        // non-executable elements are stripped from the program.
        solver.myProblem = null;
        this.solver = solver;
        this.setUser(UserName.TEACHER);
        ((Program) this.solver).cleanNonExecutableElements();
    }

    public Program getSolver() {
        try {
            // Lazy parse: the token text from load is turned into a Program once, and the result
            // replaces the string so later calls reuse it.
            if (!(solver instanceof Program)) {
                solver = ProgramFile.buildFromTokens((String) solver);
                ((Program) solver).cleanNonExecutableElements();
                ((Program) solver).fileName = problemFile;
            }
        } catch (FlowchartException ex) {
            ex.printStackTrace();
        }
        return (Program) solver;
    }
    /**
     * Teacher run statistics per example, filled by addStatistics in the same order as the student
     * lists.
     */
    public List<Long> intructionsTeacher = new ArrayList<>();
    public List<Long> calculusTeacher = new ArrayList<>();
    public List<Long> memoryTeacher = new ArrayList<>();
    public List<Long> timeTeacher = new ArrayList<>();

    public void setMaximumPoints(double maximumPoints) {
        this.maximumPoints = maximumPoints;
    }
    public List<String> outputStudent = new ArrayList<>();
    public List<Long> intructionsStudent = new ArrayList<>();
    public List<Long> calculusStudent = new ArrayList<>();
    public List<Long> memoryStudent = new ArrayList<>();

    public long getDateEvaluation() {
         return this.dateEvaluation;
    }

    public void setDateEvaluation(long date) {
        this.dateEvaluation =date;
    }
    public List<Long> timeStudent = new ArrayList<>();

    /**
     * A result counts as late when dateEvaluation is after dateLimitResolution. With the default
     * limit of 0, any positive evaluation date counts as late unless a limit is set or load marks
     * a demonstration. E.g. c=0.87, late on a difficulty-3 problem, gives 0.435, stored as 0.43.
     */
    public void setClassificationPercentage(double c) {
        if (dateEvaluation > dateLimitResolution  && isFromEvaluation()) {
            setTrueClassificationPercentage(0);
        } else if (dateEvaluation > dateLimitResolution) {
            c = c * PENALIZATION_OUT_OF_TIME_SEND;
            setTrueClassificationPercentage(c);
        } else {
            setTrueClassificationPercentage(c);
        }
    }

    private void setTrueClassificationPercentage(double c) {
        // Truncates to two decimals: 0.876 becomes 87.6, then 87, then 0.87.
        classificationPercentage = ((int) (c * 100.0)) / 100.0;
    }

    public double getClassification() {
        return classificationPercentage;
    }

    /**
     * Arithmetic mean of the per-example evaluation values, and 0 when there are none; e.g. 1.0,
     * 0.5 and 0.0 give 0.5.
     */
    public double getMeanOfEvaluations() {
        double val = 0;
        if (this.evalValue == null || this.evalValue.isEmpty()) {
            return 0;
        }

        for (Double d : evalValue) {
            val += d;
        }
        return val / evalValue.size();
    }

    /**
     * Stores the value without the lateness rules or the two-decimal truncation of
     * setClassificationPercentage.
     */
    public void setClassification(double c) {
        this.classificationPercentage = c;
    }

    public int getClassificationPercentage100() {
        // Truncates, so 0.875 gives 87.
        return (int) (classificationPercentage * 100.0);
    }
    public List<Double> evalValue = new ArrayList<>();

    public double getMaximumPoints() {
        // A non-positive maximum is replaced by the difficulty, and the field keeps that value
        // afterwards, so serialize writes it from then on.
        if (this.maximumPoints <= 0) {
            this.maximumPoints = dificulty;
        }
        return this.maximumPoints;
    }
    public List<String> evalMessage = new ArrayList<>();

    public double getPointsInServer() {
        // Points stay 0 until an evaluation date is set. Otherwise they are maximum points times
        // classification, rounded to two decimals; e.g. 3 points and 0.87 give 261 hundredths, so
        // 2.61.
        if (dateEvaluation > 0) {
            return (Math.round(getMaximumPoints() * classificationPercentage * 100.0) / 100.0);
        }
        return 0;
    }
    /**
     * JPEG bytes; an empty array means no image, and serialize then writes an empty IMG value.
     */
    public byte[] image = new byte[0];
    /**
     * Epoch milliseconds, as are the other dates; updateCreationDate resets it.
     */
    public long dateCreation = new Date().getTime();
    /**
     * Zero means not evaluated, and getPointsInServer returns 0 in that state.
     */
    private long dateEvaluation = 0;
    public long dateSubmission = 0;
    public long dateLimitResolution = 0;
    /**
     * Difficulty drives several rules: 0 is a demonstration, above 5 an evaluation problem, and it
     * is the fallback for maximumPoints.
     */
    public int dificulty = 3;
    private double classificationPercentage = 0; // [0,1]
    private double eficiency = 0; // [0,1]
    /**
     * Starts at -1, below the documented [0,1] range, until setOriginality or load sets it.
     */
    private double originality = -1; // [0,1]
    private double similarity = 0; // [0,1]
    /**
     * Both integrity and security are set by serialize and read back by load. Security
     * authenticates the serialized text, and integrity binds the student's source code to that
     * security value.
     */
    private String integrity = "";
    private String security = "";
    /**
     * Stays at -1 until set; getMaximumPoints substitutes the difficulty for any value of 0 or
     * less.
     */
    private double maximumPoints = -1;
    public String copyright = defaultCOPYRIGHT;

    public void setIO(List<String> input, List<String> output) {
        // The lists are stored by reference, not copied, so later changes made by the caller show
        // up here.
        this.input = input;
        this.outputTeacher = output;
    }

    public void setImage(ImageIcon img) {
        // Only images wider or taller than the default bounds are resized; smaller ones keep their
        // size, and both are then encoded as JPEG bytes.
        if (img.getIconWidth() > defaultIMAGE_WIDTH
                || img.getIconHeight() > defaultIMAGE_HEIGHT) {
            img = ImageUtils.resizeProportional(img, defaultIMAGE_WIDTH, defaultIMAGE_HEIGHT);
        }
        image = ImageUtils.getJpegByteArray(img);
    }
    /**
     * Tags to serialize.
     */
    private static final String ID = "ID";
    /**
     * Keys of the KEY:value lines in serialize and load, also used as labels in getInformation.
     * Each key must stay distinct and free of ':' because load splits a line at its first colon.
     */
    private static final String CODE = "CODE";
    private static final String FILE = "FILE";
    private static final String TITLE = "TITLE";
    private static final String DESC = "DESC";
    private static final String VIDEO = "VIDEO";
    private static final String USER = "USER";
    private static final String IMG = "IMG";
    private static final String SOLVER = "SOLVER";
    private static final String PROBLEM_RESOLUTION = "RESOLUTION";
    private static final String INPUT = "INPUT";
    private static final String INPUT_TEMPLATE = "INPUT_TEMPLATE";
    private static final String OUTPUT = "OUTPUT";
    private static final String EVAL_OUTPUT = "EVAL_OUTPUT";
    private static final String EVAL_VALUE = "EVAL_VALUE";
    private static final String INSTR_TEACHER = "INSTR_TEACHER";
    private static final String CALCULUS_TEACHER = "CALC_TEACHER";
    private static final String MEMORY_TEACHER = "MEM_TEACHER";
    private static final String TIME_TEACHER = "TIME_TEACHER";
    private static final String INSTR_STUDENT = "INSTR_STUDENT";
    private static final String CALCULUS_STUDENT = "CALC_STUDENT";
    private static final String MEMORY_STUDENT = "MEM_STUDENT";
    private static final String TIME_STUDENT = "TIME_STUDENT";
    private static final String EVAL_MSG = "EVAL_MESSAGE";
    private static final String DATE_CREATION = "CREATED";
    private static final String DATE_EVAL = "EVAL_DATE";
    private static final String DATE_SUBMISSION = "SUBMISSION";
    private static final String DATE_LIMIT = "LIMITDATE";
    private static final String DIFICULTY = "DIFICULTY";
    private static final String CLASSIFICATION = "CLASSIFICATION";
    private static final String EFFICIENCY = "EFFICIENCY";
    private static final String ORIGINALITY = "ORIGINALITY";
    private static final String SIMILARITY = "SIMILARITY";
    /**
     * load finds the authenticated text by the last occurrence of this key, so the SECURITY line
     * must come after every line it covers.
     */
    private static final String SECURITY = "SECURITY";
    private static final String INTEGRITY = "INTEGRITY";
    private static final String POINTS = "POINTS";
    private static final String COPYRIGHT = "COPYRIGHT";

    /**
     * @param newUser the user to set
     */
    public void setUser(UserName newUser) {
        user = newUser;
    }

    /**
     * @return the user representation
     */
    public UserName getUser() {
        return user;
    }

    public String getProblemCode() {
        // Trims and falls back to defaultCODE when blank, even if problemCode was assigned
        // directly.
        return this.problemCode.trim().isEmpty() ? defaultCODE : this.problemCode.trim();
    }

    /**
     * @return the image. If the image was not initialize the return is null.
     */
    public ImageIcon getImage() {
        try {
            return ImageUtils.getByteArrayJpeg(image);
        } catch (Exception ex) {
            return null;
        }
    }

    public ImageIcon getImage(double zoom) {
        try {
            return ImageUtils.getByteArrayJpeg(image, zoom);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * @return true if both the title and the description are empty.
     */
    public boolean isEmpty() {
        // A null title or description makes the problem count as non-empty.
        return title != null && title.isEmpty() && description != null && description.isEmpty();
    }

    /**
     * @return the string with the Problem. The return can be used as input in
     * method load later. In case of serialization error, the return string is
     * the 'PROBLEM_TAG'.
     */
    public String serialize(String sourceCode) {
        try {
            StringBuilder txtProblem = new StringBuilder();
            // Each line is KEY:value, with the value passed through Base64.encodeString; numbers
            // are written as their decimal text first.
            txtProblem.append(DATE_CREATION + ":" + Base64.encodeString(dateCreation + "") + "\n");
            txtProblem.append(DATE_EVAL + ":" + Base64.encodeString(dateEvaluation + "") + "\n");
            txtProblem.append(DATE_SUBMISSION + ":" + Base64.encodeString(dateSubmission + "") + "\n");
            txtProblem.append(DATE_LIMIT + ":" + Base64.encodeString(dateLimitResolution + "") + "\n");
            txtProblem.append(DIFICULTY + ":" + Base64.encodeString(dificulty + "") + "\n");
            txtProblem.append(COPYRIGHT + ":" + Base64.encodeString(copyright) + "\n");

            txtProblem.append(CLASSIFICATION + ":" + Base64.encodeString(classificationPercentage + "") + "\n");
            txtProblem.append(EFFICIENCY + ":" + Base64.encodeString(eficiency + "") + "\n");
            txtProblem.append(ORIGINALITY + ":" + Base64.encodeString(originality + "") + "\n");
            txtProblem.append(SIMILARITY + ":" + Base64.encodeString(similarity + "") + "\n");
            txtProblem.append(POINTS + ":" + Base64.encodeString(maximumPoints + "") + "\n");

            if (this.problemID != null) {
                txtProblem.append(ID + ":" + Base64.encodeString(problemID) + "\n");
            }
            if (this.problemID != null) {
                txtProblem.append(FILE + ":" + Base64.encodeString(problemFile) + "\n");
            }
            if (this.problemCode != null) {
                txtProblem.append(CODE + ":" + Base64.encodeString(problemCode) + "\n");
            }
            if (this.title != null) {
                txtProblem.append(TITLE + ":" + Base64.encodeString(title.trim()) + "\n");
            }
            if (this.description != null) {
                txtProblem.append(DESC + ":" + Base64.encodeString(description.trim()) + "\n");
            }
            if (this.videoDemoURL != null) {
                txtProblem.append(VIDEO + ":" + Base64.encodeString(videoDemoURL.trim()) + "\n");
            }

            // The default user is left out, so a problem loaded from such data keeps the default
            // user that load gives it. The signature is written without Base64 and read back by
            // UserName.createUser.
            if (this.user != null && !this.user.isDefaultUser()) {
                txtProblem.append(USER + ":" + user.digitalSignature() + "\n");
            }

            // Image bytes go through encodeBytes with the GZIP option, and load reads them back
            // through decode with the same option.
            if (image != null && image.length > 0) {
                txtProblem.append(IMG + ":" + Base64.encodeBytes(image, Base64.GZIP) + "\n");
            } else {
                txtProblem.append(IMG + ":\n");
            }

            // A string solver is written as it is, while a parsed Program is turned back into
            // tokens; both forms produce the same kind of SOLVER line.
            if (solver != null) {
                if (solver instanceof String) {
                    txtProblem.append(SOLVER + ":" + Base64.encodeString((String) solver) + "\n");
                } else {
                    txtProblem.append(SOLVER + ":" + Base64.encodeString(getSolver().getTokens()) + "\n");
                }
            } else {
                txtProblem.append(SOLVER + ":\n");
            }

            // The sourceCode argument, not studentResolution, is stored as the resolution.
            txtProblem.append(PROBLEM_RESOLUTION + ":" + Base64.encodeString(sourceCode) + "\n");

            // Template entries whose encoding throws are skipped without writing a line.
            if (inputTemplate != null) {
                for (int i = 0; i < inputTemplate.size(); i++) {
                    try {
                        txtProblem.append(INPUT_TEMPLATE + ":" + Base64.encodeString(inputTemplate.get(i).trim()) + "\n");
                    } catch (Exception e) {
                    }
                }
            }

            if (input != null) {
                // For each input example a fixed group of lines follows: OUTPUT, EVAL_VALUE,
                // EVAL_MSG, EVAL_OUTPUT, four student statistics and four teacher statistics. A
                // missing or failing entry is written as an empty string or "0", so an example
                // without results still gets its lines.
                for (int i = 0; i < input.size(); i++) {
                    try {
                        txtProblem.append(INPUT + ":" + Base64.encodeString(input.get(i).trim()) + "\n");
                    } catch (Exception e) {
                    }
                    try {
                        txtProblem.append(OUTPUT + ":" + Base64.encodeString(outputTeacher.get(i).trim()) + "\n");
                    } catch (Exception e) {
                        txtProblem.append(OUTPUT + ":" + Base64.encodeString("") + "\n");
                    }
                    try {
                        txtProblem.append(EVAL_VALUE + ":" + Base64.encodeString(evalValue.get(i) + "") + "\n");
                    } catch (Exception e) {
                        txtProblem.append(EVAL_VALUE + ":" + Base64.encodeString("0") + "\n");
                    }
                    try {
                        txtProblem.append(EVAL_MSG + ":" + Base64.encodeString(evalMessage.get(i).trim()) + "\n");
                    } catch (Exception e) {
                        txtProblem.append(EVAL_MSG + ":" + Base64.encodeString("") + "\n");
                    }
                    try {
                        txtProblem.append(EVAL_OUTPUT + ":" + Base64.encodeString(outputStudent.get(i).trim()) + "\n");
                    } catch (Exception e) {
                        txtProblem.append(EVAL_OUTPUT + ":" + Base64.encodeString("") + "\n");
                    }

                    try {
                        txtProblem.append(INSTR_STUDENT + ":" + Base64.encodeString(intructionsStudent.get(i) + "") + "\n");
                        txtProblem.append(CALCULUS_STUDENT + ":" + Base64.encodeString(calculusStudent.get(i) + "") + "\n");
                        txtProblem.append(MEMORY_STUDENT + ":" + Base64.encodeString(memoryStudent.get(i) + "") + "\n");
                        txtProblem.append(TIME_STUDENT + ":" + Base64.encodeString(timeStudent.get(i) + "") + "\n");
                    } catch (Exception e) {
                        txtProblem.append(INSTR_STUDENT + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(CALCULUS_STUDENT + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(MEMORY_STUDENT + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(TIME_STUDENT + ":" + Base64.encodeString("0") + "\n");
                    }

                    try {
                        txtProblem.append(INSTR_TEACHER + ":" + Base64.encodeString(intructionsTeacher.get(i) + "") + "\n");
                        txtProblem.append(CALCULUS_TEACHER + ":" + Base64.encodeString(calculusTeacher.get(i) + "") + "\n");
                        txtProblem.append(MEMORY_TEACHER + ":" + Base64.encodeString(memoryTeacher.get(i) + "") + "\n");
                        txtProblem.append(TIME_TEACHER + ":" + Base64.encodeString(timeTeacher.get(i) + "") + "\n");
                    } catch (Exception e) {
                        txtProblem.append(INSTR_TEACHER + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(CALCULUS_TEACHER + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(MEMORY_TEACHER + ":" + Base64.encodeString("0") + "\n");
                        txtProblem.append(TIME_TEACHER + ":" + Base64.encodeString("0") + "\n");
                    }
                }
            }

            String txt = txtProblem.toString().trim();
            // The authentication value covers the trimmed text of every line written so far, which
            // is the text load recovers by cutting at the last SECURITY key and trimming. It is
            // also kept in the security field of this object.
            security = getSecurity(txt);
            txtProblem.append(SECURITY + ":" + Base64.encodeString(security) + "\n");

            // Integrity is computed after security because getIntegrity feeds the new security
            // value into it. The INTEGRITY line sits after SECURITY and so lies outside the
            // authenticated text.
            integrity = getIntegrity(sourceCode);
            txtProblem.append(INTEGRITY + ":" + Base64.encodeString(integrity) + "\n");

            // The whole block is Base64-encoded once more and passed to lockData; if locking
            // throws, the encoded text is returned unlocked.
            return lockData(Base64.encodeString(txtProblem.toString()));
        } catch (IOException ex) {
            NorrenoLogger.getLogger().log(Level.WARNING, "Problem Serialize {0}", ex.getMessage());
        }
        return PROBLEM_TAG;
    }

    /**
     * @return the problem built from the serialized data. If the data can not
     * be read the return is null.
     */
    public static Problem load(String txtProblem) {
        try {
            // Starts from the default user, and a USER line, when present, replaces it.
            Problem p = new Problem(UserName.getDefaultUser());
            // Reverses serialize: unlock, decode the outer Base64, then read one KEY:value line at
            // a time. unlockData passes the text through unchanged if unlocking throws.
            txtProblem = unlockData(txtProblem);
            String newd = Base64.decodeString(txtProblem);
            String[] data = newd.split("\n");
            for (String txt : data) {
                // A line is split at its first ':'. A line without one makes substring throw, and
                // the outer catch turns that into a null result.
                String field = txt.substring(0, txt.indexOf(":"));
                txt = txt.substring(txt.indexOf(":") + 1);
                // A scalar key overwrites its field, so a repeated key keeps its last value. List
                // keys append in file order, which is what keeps the per-example lists aligned,
                // and unknown keys are ignored.
                switch (field) {
                    case DATE_CREATION:
                        p.dateCreation = Long.valueOf(Base64.decodeString(txt));
                        break;
                    case DATE_EVAL:
                        p.dateEvaluation = Long.valueOf(Base64.decodeString(txt));
                        break;
                    case DATE_SUBMISSION:
                        p.dateSubmission = Long.valueOf(Base64.decodeString(txt));
                        break;
                    case DATE_LIMIT:
                        p.dateLimitResolution = Long.valueOf(Base64.decodeString(txt));
                        break;
                    case DIFICULTY:
                        p.dificulty = Integer.valueOf(Base64.decodeString(txt));
                        break;

                    case CLASSIFICATION:
                        p.classificationPercentage = Double.valueOf(Base64.decodeString(txt));
                        break;
                    case EFFICIENCY:
                        p.eficiency = Double.valueOf(Base64.decodeString(txt));
                        break;
                    case ORIGINALITY:
                        p.originality = Double.valueOf(Base64.decodeString(txt));
                        break;
                    case SIMILARITY:
                        p.similarity = Double.valueOf(Base64.decodeString(txt));
                        break;
                    case SECURITY:
                        p.security = Base64.decodeString(txt);
                        break;
                    case INTEGRITY:
                        p.integrity = Base64.decodeString(txt);
                        break;
                    case POINTS:
                        p.maximumPoints = Double.valueOf(Base64.decodeString(txt));
                        break;
                    case COPYRIGHT:
                        p.copyright = Base64.decodeString(txt);
                        break;
                    case ID:
                        p.problemID = Base64.decodeString(txt);
                        break;
                    case FILE:
                        p.problemFile = Base64.decodeString(txt);
                        break;
                    case CODE:
                        p.problemCode = Base64.decodeString(txt);
                        break;
                    case TITLE:
                        p.title = Base64.decodeString(txt);
                        break;
                    case DESC:
                        p.description = Base64.decodeString(txt);
                        break;
                    case VIDEO:
                        p.videoDemoURL = Base64.decodeString(txt);
                        break;
                    case INPUT_TEMPLATE:
                        txt = Base64.decodeString(txt);
                        p.inputTemplate.add(txt);
                        break;
                    case INPUT:
                        txt = Base64.decodeString(txt);
                        p.input.add(txt);
                        break;
                    case OUTPUT:
                        txt = Base64.decodeString(txt);
                        p.outputTeacher.add(txt);
                        break;
                    case EVAL_VALUE:
                        txt = Base64.decodeString(txt);
                        p.evalValue.add(Double.valueOf(txt));
                        break;
                    case EVAL_MSG:
                        txt = Base64.decodeString(txt);
                        p.evalMessage.add(txt);
                        break;
                    case EVAL_OUTPUT:
                        txt = Base64.decodeString(txt);
                        p.outputStudent.add(txt);
                        break;
                    case IMG:
                        p.image = Base64.decode(txt, Base64.GZIP);
                        break;
                    case SOLVER:
                        // A SOLVER or RESOLUTION value that fails to decode leaves the field at
                        // its default instead of failing the whole load.
                        try {
                            p.solver = Base64.decodeString(txt);
                        } catch (Exception ex) {
                        }
                        break;
                    case PROBLEM_RESOLUTION:
                        try {
                            p.studentResolution = Base64.decodeString(txt);
                        } catch (Exception ex) {
                        }
                        break;
                    case USER:
                        // The raw text is passed on without Base64 decoding, matching how
                        // serialize wrote the signature.
                        p.user = UserName.createUser(txt);
                        break;
                    case INSTR_TEACHER:
                        p.intructionsTeacher.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case CALCULUS_TEACHER:
                        p.calculusTeacher.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case MEMORY_TEACHER:
                        p.memoryTeacher.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case TIME_TEACHER:
                        p.timeTeacher.add(Long.valueOf(Base64.decodeString(txt)));
                        break;

                    case INSTR_STUDENT:
                        p.intructionsStudent.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case CALCULUS_STUDENT:
                        p.calculusStudent.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case MEMORY_STUDENT:
                        p.memoryStudent.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    case TIME_STUDENT:
                        p.timeStudent.add(Long.valueOf(Base64.decodeString(txt)));
                        break;
                    // Matches a line that starts with ':'; it falls through to default and is
                    // ignored.
                    case "":
                        // ignore, only to avoid warnings
                    default:
                        break;
                }
            }

            // Pads teacher outputs, messages, student outputs and evaluation values to the input
            // count with empty strings and 0.0, so lookups by example index stay in range. The
            // statistic lists are not padded.
            for (int i = 0; i < p.input.size(); i++) {
                while (p.outputTeacher.size() <= i) {
                    p.outputTeacher.add("");
                }
                while (p.evalMessage.size() <= i) {
                    p.evalMessage.add("");
                }
                while (p.outputStudent.size() <= i) {
                    p.outputStudent.add("");
                }
                while (p.evalValue.size() <= i) {
                    p.evalValue.add(0.0);
                }
            }

            // Demonstrations get the largest limit, so setClassificationPercentage never treats
            // them as late.
            if (p.isDemonstration()) {
                p.dateLimitResolution = Long.MAX_VALUE;
            }
            // The authenticated part is everything before the last SECURITY key, trimmed. A
            // missing key or a failed verification rejects the whole problem with a warning and a
            // null result.
            int indexSecurity = newd.lastIndexOf(SECURITY);
            if (indexSecurity >= 0) {
                newd = newd.substring(0, indexSecurity).trim();
            }
            if (indexSecurity < 0 || !SecureData.verifyAutentication(p.security, newd)) {
                NorrenoLogger.getLogger().log(Level.WARNING, "Problem load - Security Violated " + p.title);
                return null;
            }
            return p;
        } catch (Exception ex) {
            NorrenoLogger.getLogger().log(Level.SEVERE, "Problem load {0}", ex.getMessage());
        }
        return null;
    }

    public Problem getClone(String programCode) {
        // Deep copy through a full serialize/load round trip, with programCode as the resolution.
        // It returns null if load rejects the data, and, as serialize does, it refreshes this
        // object's security and integrity fields.
        return Problem.load(this.serialize(programCode));
    }

    public String getIntegrity(String sourceCode) {
        try {
            // Authenticates the trimmed source code together with the current security value and
            // the user's email. Any exception, such as a null source or user, gives an empty
            // string.
            return SecureData.getAutentication(security, user.email, sourceCode.trim());
        } catch (Exception ex) {
            return "";
        }
    }

    private static String getSecurity(String msg) {
        try {
            // Any exception yields an empty string, which serialize still writes as the SECURITY
            // value.
            return SecureData.getAutentication(msg);
        } catch (Exception ex) {
            return "";
        }
    }

    private static String lockData(String msg) {
        try {
            String data = SecureData.lock(msg);
            return data;
        } catch (Exception ex) {
            return msg;
        }
    }

    private static String unlockData(String msg) {
        try {
            String data = SecureData.unLock(msg);
            return data;
        } catch (Exception ex) {
            return msg;
        }
    }

    public void setEvaluation(Problem original) {
        // Copies evaluation results from another instance. The three lists are shared with it, not
        // copied, so edits through either object affect both; statistics, originality and
        // similarity are not taken over.
        dateEvaluation = original.dateEvaluation;
        dateSubmission = original.dateSubmission;
        classificationPercentage = original.classificationPercentage;
        evalMessage = original.evalMessage;
        outputStudent = original.outputStudent;
        evalValue = original.evalValue;
    }

    public double getSimilarity(Problem other) {
        // Keeps only ASCII letters, digits, '.' and '-', so spacing, punctuation and accented
        // letters do not count; e.g. "Soma, 2 números!" becomes "Soma2nmeros".
        String t1 = this.title.replaceAll("[^A-Za-z0-9.-]", "");
        String t2 = other.title.replaceAll("[^A-Za-z0-9.-]", "");
        String d1 = this.description.replaceAll("[^A-Za-z0-9.-]", "");
        String d2 = other.description.replaceAll("[^A-Za-z0-9.-]", "");
        // Title and description are joined before StringUtils.getSimilarity compares the two
        // texts.
        return StringUtils.getSimilarity(t1 + d1, t2 + d2);
    }
    private static final long serialVersionUID = 201512131758L;

    @Override
    public String toString() {
        // Dereferences user, so the owner must be non-null.
        return user.getName() + " " + this.dificulty + " " + this.problemID + " " + this.title;
    }

    public void updateCreationDate() {
        // Evaluation and submission dates go back to 0, so getPointsInServer gives 0 until the
        // problem is evaluated again.
        dateCreation = new Date().getTime();
        dateEvaluation = 0;
        dateSubmission = 0;
    }
    
    public void generateRandomInputsFromTemplates () {
        // Without templates, one is derived from the current inputs when InputTemplate accepts
        // them as randomizable; otherwise the inputs stay as they are.
        if (inputTemplate.isEmpty()) {
            if (!InputTemplate.isRandomizableInput(this.input)) {
                return;
            }
            inputTemplate.add(InputTemplate.getTemplate(this.input));
        }
        ArrayList<String> templates = new ArrayList<>();
        // Inputs and teacher outputs are rebuilt from scratch, and entries of inputTemplate that
        // are not templates are kept as fixed inputs.
        this.input.clear();
        this.outputTeacher.clear();
        for (String example : inputTemplate) {
            if (InputTemplate.isInputTemplate(example)) {
                templates.add(example);
            } else {
                this.input.add(example);
            }
        }
        // With no real templates the fixed inputs are final, and an empty list gets the single
        // placeholder "EMPTY".
        if (templates.isEmpty()) {
            if (input.isEmpty()) {
                input.add("EMPTY");
            }
            return;
        }
        // Generates inputs until 10 exist or 20 attempts run out. The post-decremented counter
        // also picks the template round-robin; e.g. with two templates, attempts 19, 18 and 17 use
        // indexes 1, 0 and 1. Duplicate inputs are dropped, so the result may stay below 10.
        int attempts = MINIMUM_OF_INPUTS_EXAMPLES*2;
        while (this.input.size() < MINIMUM_OF_INPUTS_EXAMPLES && (attempts--) > 0) {
            String randomInput = RandomInputData.generateData(templates.get(attempts%templates.size()));
            if (!input.contains(randomInput)) {
                this.input.add(randomInput);
            } 
        }
    }
    
    public String getInformation() {
        // Human-readable dump without Base64, using the same keys. Dates use dd/MM/yyyy HH:mm in
        // the default time zone, so an unset date prints as the epoch moment.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        StringBuilder txtProblem = new StringBuilder();
        txtProblem.append(ID + ":" + problemID + "\n");
        txtProblem.append(FILE + ":" + problemFile + "\n");
        txtProblem.append(CODE + ":" + problemCode + "\n");
        txtProblem.append(TITLE + ":" + this.title.trim() + "\n");
        // Dereferences user, like toString.
        txtProblem.append(USER + ":" + this.user.email + "-" + user.getFullName() + "\n");
        txtProblem.append(DATE_CREATION + ":" + dateFormat.format(dateCreation) + "\n");
        txtProblem.append(DATE_EVAL + ":" + dateFormat.format(dateEvaluation) + "\n");
        txtProblem.append(DATE_SUBMISSION + ":" + dateFormat.format(dateSubmission) + "\n");
        txtProblem.append(DATE_LIMIT + ":" + dateFormat.format(dateLimitResolution) + "\n");
        txtProblem.append(DIFICULTY + ":" + dificulty + "\n");
        txtProblem.append(COPYRIGHT + ":" + copyright + "\n");

        txtProblem.append(CLASSIFICATION + ":" + classificationPercentage + "\n");
        txtProblem.append(EFFICIENCY + ":" + eficiency + "\n");
        txtProblem.append(ORIGINALITY + ":" + originality + "\n");
        txtProblem.append(SIMILARITY + ":" + similarity + "\n");
        txtProblem.append(POINTS + ":" + maximumPoints + "\n");
        return txtProblem.toString();
    }
}
