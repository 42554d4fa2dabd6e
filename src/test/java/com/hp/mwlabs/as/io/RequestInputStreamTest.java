/*
 * Checks line reading: readLine into an array counts the newline, returns a last line that has no
 * newline, then returns -1 at the end of the stream.
 */
package com.hp.mwlabs.as.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.hp.mwlabs.as.io.http.HttpRequestInputStream;

public class RequestInputStreamTest {
    private static RequestInputStream over(byte[] bytes) throws Exception {
        RequestInputStream in = new HttpRequestInputStream();
        in.setInputStream(new ByteArrayInputStream(bytes), 4);
        return in;
    }

    @Test
    public void linesAreReadUpToTheEndOfTheStream() throws Exception {
        RequestInputStream in = over("ab\ncd".getBytes("ISO-8859-1"));
        byte[] line = new byte[10];
        // The count is 3 for a, b and the newline; cd then counts 2 because no newline follows it.
        assertEquals(3, in.readLine(line, 0, line.length));
        assertEquals(2, in.readLine(line, 0, line.length));
        assertEquals("cd", new String(line, 0, 2, "ISO-8859-1"));
        assertEquals(-1, in.readLine(line, 0, line.length));

        // The String form decodes byte 0xE9 as é, as ISO-8859-1 does, and leaves the newline out.
        assertEquals("caf\u00e9", over(new byte[] {'c', 'a', 'f', (byte) 0xE9, '\n'}).readLine());
    }
}
