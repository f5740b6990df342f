/*
 * Runs test.main with no arguments while capturing standard output and expects the trimmed text to
 * be exactly "1990.0".
 */
package com.brineria.kaouyu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ArithTest {
    @Test
    public void testProgramPrintsExactProduct() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            test.main(new String[0]);
        } finally {
            // Restored even if main throws, so later tests print normally.
            System.setOut(out);
        }
        assertEquals("1990.0", buffer.toString().trim());
    }
}
