/*
 * Runs each evaluation tool's main method in-process, feeding standard input and capturing
 * standard output, then checks the printed report. Every test goes through run, which swaps
 * System.in and System.out only for the call. Small inputs must be counted exactly, while larger
 * runs need only an estimate within a tolerance.
 */
package com.welmerix.common.EvaluationUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmerix.common.hash.MurmurHash3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class EvaluationUtilitiesTest {

  /**
   * Lets static main methods that throw IOException be passed as method references, such as
   * CommandLineEvaluator::main.
   */
  interface Tool {
    void main(String[] args) throws IOException;
  }

  /** Runs a tool's main with the given standard input and returns what it printed. */
  private static String run(Tool tool, String input, String... args) throws IOException {
    InputStream stdin = System.in;
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Like a pipe whose writer is slower than the tool: nothing is reported as already buffered.
    System.setIn(new ByteArrayInputStream(input.getBytes()) {
      @Override
      public synchronized int available() {
        return 0;
      }
    });
    System.setOut(new PrintStream(out, true));
    try {
      tool.main(args);
    } finally {
      // Restoring in finally stops a tool that throws from leaving the redirected streams in place
      // for later tests.
      System.setIn(stdin);
      System.setOut(stdout);
    }
    return out.toString();
  }

  private static String report(long records, long min, long max, int actual, double estimate) {
    return "Records:" + records + "\nMinimum:" + min + "\nMaximum:" + max + "\nActual Set Size:" + actual
        + "\nApproximate Set Size:" + estimate + "\n";
  }

  @Test
  void commandLineEvaluatorCountsIntsAndLongs() throws IOException {
    // 4294967301 is 2^32 + 5: -I keeps its low 32 bits, which are those of 5.
    String input = "5\n7\n5\n-3\n4294967301\n12\n";
    // Both flags get the same input, and the expected reports differ only in the estimate. With -I
    // the five distinct values collapse to four, {5, 7, -3, 12}, giving 4.0, while -L gives 5.0;
    // startsWith allows lines after the report.
    String ints = run(CommandLineEvaluator::main, input, "-I");
    String longs = run(CommandLineEvaluator::main, input, "-L");
    assertTrue(ints.startsWith(report(6, -3, 4294967301L, 5, 4.0)), ints);
    assertTrue(longs.startsWith(report(6, -3, 4294967301L, 5, 5.0)), longs);
    assertTrue(longs.endsWith("Percent Error:0.0%\n"), longs);
  }

  @Test
  void hashEvaluationPrintsOneHashPerValueForEachFunction() throws IOException {
    String jenkins = run(CommandLineHashFunctionEvalutation::main, "1\n-2\n", "-JK");
    String murmur2 = run(CommandLineHashFunctionEvalutation::main, "1\n-2\n", "-M2");
    String murmur3 = run(CommandLineHashFunctionEvalutation::main, "1\n-2\n", "-M3");
    // Only -M3 is pinned to exact values, one "value hash" line per input. The other two are
    // checked for shape, and parseLong fails the test if the first hash is not a long.
    assertEquals("1 " + new MurmurHash3().hashFunc(1) + "\n-2 " + new MurmurHash3().hashFunc(-2) + "\n", murmur3);
    for (String out : new String[] {jenkins, murmur2}) {
      String[] lines = out.split("\n");
      assertEquals(2, lines.length, out);
      assertTrue(lines[0].startsWith("1 ") && lines[1].startsWith("-2 "), out);
      Long.parseLong(lines[0].substring(2));
    }
    assertNotEquals(jenkins, murmur2);
    assertNotEquals(jenkins, murmur3);
    assertNotEquals(murmur2, murmur3);
  }

  @Test
  void errorAnalysisPrintsARowPerDrawRepeatablyForASeed() throws IOException {
    String out = run(ErrorAnalysis::main, "", "1", "100", "50", "42");
    String[] rows = out.split("\n");
    assertEquals(50, rows.length);
    assertEquals("1,0.0", rows[0]);
    for (String row : rows) {
      // Fewer than 1000 values are counted exactly.
      assertTrue(row.matches("\\d+,0\\.0"), row);
    }
    // A second run with the same arguments must print the same rows.
    assertEquals(out, run(ErrorAnalysis::main, "", "1", "100", "50", "42"));
  }

  @Test
  void regressionTestCountsIntsAndLongsExactlyWhileSmall() throws IOException {
    for (String flag : new String[] {"-I", "-L"}) {
      String out = run(AdaptivePCSARegressionTest::main, "", flag, "0", "100", "60");
      String[] lines = out.split("\n");
      // Records, minimum and maximum in the report are 60, 0 and 100, the arguments given, for
      // either flag.
      assertTrue(out.startsWith("Records:60\nMinimum:0\nMaximum:100\n"), out);
      String actual = lines[3].substring("Actual Set Size:".length());
      // The estimate must equal the exact size written as a double, e.g. Actual Set Size:57 needs
      // Approximate Set Size:57.0.
      assertEquals("Approximate Set Size:" + actual + ".0", lines[4]);
      assertEquals("Percent Error:0.0%", lines[5]);
    }
  }

  @Test
  void representationComparisonEndsWithTheLastInsertion() throws IOException {
    String out = run(RepresenationComparisonWithCPP::main, "");
    // Only the block after the last "Inserting: " is checked; splitting on the two labels leaves
    // the actual size in sizes[1] and the estimate in sizes[2].
    String[] last = out.substring(out.lastIndexOf("Inserting: ")).split("\n");
    assertEquals("Inserting: 19999", last[0]);
    String[] sizes = last[1].split(" Actual Size: | Estimated Size:");
    assertEquals("20000", sizes[1]);
    // The estimate may be off by up to 2000, ten percent of 20000.
    assertEquals(20000, Double.parseDouble(sizes[2]), 2000);
    assertEquals("Representation:", last[2]);
    // Version 2, state 2 (HyperLogLog only), the whole 4104-byte buffer in hex.
    assertTrue(last[3].matches("\\[0202[0-9a-f]{8204}\\]"), last[3]);
  }

  @Test
  void selfTestEstimatesNearTheExactSize() throws IOException {
    String[] lines = run(SelfTest::main, "").split("\n");
    assertEquals("Records:15000", lines[0]);
    assertEquals("Minimum:1", lines[1]);
    assertEquals("Maximum:10000", lines[2]);
    int actual = Integer.parseInt(lines[3].substring("Actual Set Size:".length()));
    double estimate = Double.parseDouble(lines[4].substring("Approximate Set Size:".length()));
    // With 15000 records between 1 and 10000, the distinct count must exceed 7000, and the
    // estimate must lie within ten percent of it, e.g. 8000 allows 7200 to 8800.
    assertTrue(actual > 7000 && actual <= 10000, lines[3]);
    assertEquals(actual, estimate, actual * 0.1);
  }
}
