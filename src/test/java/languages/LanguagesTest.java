/*
 * Round-trips one sample program through the code generators and the parser. Its pseudo-code, in
 * English, in Portuguese and in the compact form, must parse back into a program that prints the
 * same text and gives the same run. Its Java source is compiled and run in a child JVM whose
 * output must match the flowchart interpreter's. Malformed text must fail with a message and a
 * line number, and the list of offered languages must give each its own extension and image.
 */
package languages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static flowchart.algorithm.ProgramTestData.program;

import core.data.exception.FlowchartCompileException;
import core.parser.naturalLanguage.NaturalLanguageParser;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import flowchart.algorithm.Program;
import flowchart.algorithm.run.AutoRunProgram;

import i18n.utils.FTranslator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.FProperties;

/**
 * A program seen as pseudo-code and Java, and pseudo-code read back.
 */
public class LanguagesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void backToEnglish() {
        FProperties.load("en", "US");
    }

    @Test
    public void pseudoCodeParsesBackInEveryLanguage() throws Exception {
        Program program = program();
        LanguagePseudoCode pseudo = new LanguagePseudoCode();
        String english = pseudo.getSourceCodeToEdit(program);
        // The expected text fixes the layout: four spaces of indentation per nesting level, then
        // on the if line, and else on a line of its own.
        assertTrue(english.contains("    if n > 3 then\n        write \"big \" + twice(n)\n    else\n"));

        // A null translator reads the keywords of the loaded language, which is English here
        // because each test ends by loading it.
        Program back = NaturalLanguageParser.parse(english, null);
        assertEquals(english, pseudo.getSourceCodeToEdit(back));
        // Input 5 must give exactly these two lines, so the parsed copy is checked by running it
        // and not only by its text.
        assertEquals("big 10\n15\n", AutoRunProgram.execute(back, "5", null));

        FTranslator portuguese = new FTranslator("pt", "PT");
        String pt = pseudo.getSourceCode(program, portuguese);
        assertTrue(pt.contains("    se n > 3 entao\n"));
        // Portuguese text read with a Portuguese token translator must rebuild the same program,
        // which getSourceCodeToEdit shows in English.
        back = NaturalLanguageParser.parse(pt, new NaturalTokensTranslator("pt", "PT"));
        assertEquals(english, pseudo.getSourceCodeToEdit(back));

        // the compact form, and the same text with the keywords of the current language
        String compact = NaturalLanguageParser.removeDeclareExecute(portuguese, pt);
        // In the compact form a declaration is a type followed by its names and initial values, as
        // "inteiro n, i <- 0".
        assertTrue(compact.contains("\n    inteiro n, i <- 0\n"));
        assertEquals(english, pseudo.getSourceCodeToEdit(NaturalLanguageParser.parse(compact,
                new NaturalTokensTranslator("pt", "PT"))));
        // Once Portuguese is loaded, the editable text is Portuguese, so parsing with the current
        // language and printing again must give the Portuguese text back unchanged.
        FProperties.load("pt", "PT");
        assertEquals(pt, pseudo.getSourceCodeToEdit(NaturalLanguageParser.parse(pt, null)));

        String simplified = new LanguageSimplifiedPseudoCode().getSourceCode(program);
        assertFalse(simplified.contains("//"));
    }

    @Test
    public void javaWritesWhatTheFlowchartWrites() throws Exception {
        Program program = program();
        // The class run below is Sumofn, so the generated name comes from this file name with the
        // spaces and the extension gone.
        program.setFileName("sum of n.prog");
        Language_Java java = new Language_Java();
        File source = new File(folder.getRoot(), java.getOnlyFileName(program));
        Files.write(source.toPath(), java.getProgramSourceCode(program).getBytes(StandardCharsets.UTF_8));
        // ToolProvider gives the compiler of the running JDK; run returns 0 when the source
        // compiles.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        for (String input : new String[]{"5", "2"}) {
            // A child JVM from the same java.home runs the class from the temporary folder; stderr
            // is merged into stdout so an exception would also show up in the compared output.
            Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", folder.getRoot().getPath(), "Sumofn").redirectErrorStream(true).start();
            run.getOutputStream().write((input + "\n").getBytes(StandardCharsets.UTF_8));
            // Closing stdin ends the input, so a read past the given line cannot block the child.
            run.getOutputStream().close();
            String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Inputs 5 and 2 take both branches of the if, and the compiled program must print
            // exactly what the interpreter prints for each.
            assertEquals(AutoRunProgram.execute(program, input, null), output);
        }
    }

    @Test
    public void wrongLinesGiveTheirNumber() throws Exception {
        assertLine("begin\n    define integer x\n    x x\nend\n", 3, "x x is not an instruction.");
        assertLine("begin\n    if x then\n    do\n    endif\nend\n", 4, "endif is not expected here.");
        assertLine("begin\n    write 1\n", 3, "The algorithm that starts at begin has no end.");
        // an error of the compilation is at its line of the text, blank lines and comments counted
        Program program = NaturalLanguageParser.parse("// sum\nbegin\n\n    integer a\n    write b\nend\n", null);
        try {
            program.compile(true);
            fail();
        } catch (FlowchartCompileException ex) {
            assertEquals(5, ex.lineNumber);
        }
        program = NaturalLanguageParser.parse("begin\n\n    integer a\n    if a > 0 then\n    endif\nend\n", null);
        program.compile(true);
        assertNotNull(program.getMemory(4).get("a"));
        // isContainer is true for instructions that hold a block, such as if and do..., and false
        // for simple ones such as write.
        assertTrue(program.isContainer("if") && program.isContainer("do...") && !program.isContainer("write"));
    }

    private static void assertLine(String text, int line, String message) {
        try {
            NaturalLanguageParser.parse(text, null);
            fail(text);
        } catch (FlowchartCompileException ex) {
            assertEquals(message, ex.getTxtMessage());
            assertEquals(line, ex.lineNumber);
        }
    }

    @Test
    public void languagesOffered() {
        List<AbstractLang> languages = AbstractLang.getLanguages();
        languages.add(0, new LanguageSimplifiedPseudoCode());
        // getLanguages builds a new list on each call, so the language added above is not in the
        // next call's two.
        assertEquals(2, AbstractLang.getLanguages().size());
        Set<String> extensions = languages.stream().map(AbstractLang::getFileExtension).collect(Collectors.toSet());
        // The three languages must each have their own file extension and their own image.
        assertEquals(3, new HashSet<>(extensions).size());
        assertEquals(3, AbstractLang.getLanguagesWithImages(languages).size());
    }
}
