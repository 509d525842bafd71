package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped catalogue: it loads, answers the codes the program uses, refuses others, and
 * CodedException2 builds its text from it.
 */
public class MessagesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        CoreFixture.start();
    }

    @Test
    public void knownCodeGivesItsText() {
        assertEquals("Copying", Messages.getMessage(94));
        // The argument is filled into the text of code 57.
        assertEquals("File not found: a.txt", new CodedException2(57, "a.txt").getMessage());
    }

    @Test(expected = RuntimeException.class)
    public void unknownCodeIsRefused() {
        Messages.getMessage(9999);
    }

    @Test
    public void everyCodeTheSourcesUseHasAText() throws Exception {
        // Matches a literal integer right after CodedException2( or
        // Messages.getMessage/getString/get(, with the code in group 3. Codes passed in variables
        // are not checked.
        Pattern use = Pattern.compile("(CodedException2|Messages\\.(getMessage|getString|get))\\(\\s*(\\d+)");
        // The path is relative, so this test must run from the project root.
        int checked = scan(new File("src/main/java"), use);
        // More than 50 matches shows the scan really read the sources; an empty or wrong folder
        // would otherwise pass.
        assertTrue(checked > 50);
    }

    private int scan(File f, Pattern use) throws Exception {
        int n = 0;
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                n += scan(files[i], use);
            }
        } else if (f.getName().endsWith(".java")) {
            BufferedReader in = new BufferedReader(new FileReader(f));
            String line;
            while ((line = in.readLine()) != null) {
                Matcher m = use.matcher(line);
                while (m.find()) {
                    int code = Integer.parseInt(m.group(3));
                    try {
                        Messages.getMessage(code);
                    } catch (RuntimeException e) {
                        fail("no text for code " + code + " used in " + f.getName());
                    }
                    n++;
                }
            }
            in.close();
        }
        return n;
    }
}
