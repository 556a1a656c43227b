package ui.flowchart.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ui.flowchart.console.randomData.RandomInputData;

/**
 * Templates derived from example inputs give random inputs of the same shape.
 */
public class InputTemplateTest {

    @Test
    public void templateFromExamplesGeneratesValuesInRange() {
        List<String> examples = Arrays.asList(
                "3\n2.5\ntrue\nname\n-1",
                "10\n0.25\nfalse\nname\n7");
        assertTrue(InputTemplate.isRandomizableInput(examples));
        String template = InputTemplate.getTemplate(examples);
        assertEquals("{int:3:10}\n{real:0.25:2.5}\n{logic}\nname\n{int:-1:7}", template);
        assertTrue(InputTemplate.isInputTemplate(template));

        for (int i = 0; i < 200; i++) {
            String[] lines = RandomInputData.generateData(template).split("\n", -1);
            assertEquals(5, lines.length);
            int first = Integer.parseInt(lines[0]);
            assertTrue(first >= 3 && first <= 10);
            assertTrue(lines[1].contains("."));
            double real = Double.parseDouble(lines[1]);
            assertTrue(real >= 0.25 && real <= 2.5);
            assertTrue(lines[2].equals("true") || lines[2].equals("false"));
            assertEquals("name", lines[3]);
            int last = Integer.parseInt(lines[4]);
            assertTrue(last >= -1 && last <= 7);
        }
        String other = RandomInputData.generateData("{text:5}|{list:a;b;c}|{int:9:1}");
        assertTrue(other, other.matches("[A-Za-z]{5}\\|[abc]\\|[1-9]"));
    }

    @Test
    public void textWithoutPlaceholdersIsUnchanged() {
        for (String text : new String[] {"", "5\n7\n", "{int:a:b}\n{color}\n{list:}\n{ x }"}) {
            assertFalse(InputTemplate.isInputTemplate(text));
            assertEquals(text, RandomInputData.generateData(text));
        }
    }

    @Test
    public void examplesOfDifferentShapesAreNotRandomizable() {
        // different line counts, kinds, texts; no example at all
        assertFalse(InputTemplate.isRandomizableInput(Arrays.asList("1\n2", "1")));
        assertFalse(InputTemplate.isRandomizableInput(Arrays.asList("1", "1.5")));
        assertFalse(InputTemplate.isRandomizableInput(Arrays.asList("true", "2")));
        assertFalse(InputTemplate.isRandomizableInput(Arrays.asList("ana\n1", "rui\n2")));
        assertFalse(InputTemplate.isRandomizableInput(Arrays.asList()));
        assertNull(InputTemplate.getTemplate(Arrays.asList("1", "x")));
    }
}
