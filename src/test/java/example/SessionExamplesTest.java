/*
 * Runs SessionExamples.main on conf/examples.xml with System.out captured, then checks the printed
 * lines: the stored id, the session before and after its update, and true for invalidation and its
 * callback.
 */
package example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SessionExamplesTest {

    /** simpleExample and notificationExample print what the session manager did. */
    @Test
    public void examplesRunOnTheShippedConfiguration() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Auto-flush is on, and the finally below restores System.out even when main throws.
        System.setOut(new PrintStream(out, true));
        try {
            SessionExamples.main(new String[] {"conf/examples.xml"});
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        // (?s) lets .* cross lines; the two property lines must follow the id line in this order.
        assertTrue(printed, printed.matches("(?s)The session was stored with id : \\S+\n.* is \\{testProperty=test\\}\n"
            + ".* is \\{testProperty=updated value\\}\n.*"));
        assertTrue(printed, printed.contains("Invalidated session? - true"));
        assertTrue(printed, printed.contains("Invalidation callback? - true"));
    }
}
