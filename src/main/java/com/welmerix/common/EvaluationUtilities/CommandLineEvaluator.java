/*
 * Reads one long per line from standard input and tracks the record count, the minimum, the
 * maximum and the exact distinct set. It feeds each value to a PCSA buffer, then prints the
 * estimate beside the exact count with its percent error.
 */
package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.pcsa.PCSAFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class CommandLineEvaluator {
  public static void main(final String [] args) throws IOException {
    Set<Long> actual = new HashSet<Long>();
    PCSAFunction pCSAFunction = new PCSAFunction ();
    ByteBuffer byteBuffer = pCSAFunction.newByteBuffer();

    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    boolean first = true;
    String line = null;

    long recordCounter = 0;
    long min = 0;
    long max = 0;

    while ((line = stdin.readLine()) != null) {
      long value = Long.parseLong(line);
      // The first value seeds both min and max; with no input, both stay 0.
      if (first) {
        first = false;
        min = value;
        max = value;
      } else {
        if (value < min) {
          min = value;
        }
        if (value > max) {
          max = value;
        }
      }
      recordCounter++;
      actual.add(value);
      // -I narrows the value to int for the buffer while the exact set keeps the full long; any
      // other flag leaves the buffer untouched.
      if (args[0].equals("-I")) {
        byteBuffer = pCSAFunction.apply(byteBuffer, (int) value);
      } else if (args[0].equals("-L")) {
        byteBuffer = pCSAFunction.applyLong(byteBuffer, value); 
      }
    }
    final int actualSize = actual.size();
    final double approximateSize = pCSAFunction.toDouble(byteBuffer);

    System.out.println("Records:" + recordCounter);
    System.out.println("Minimum:" + min);
    System.out.println("Maximum:" + max);
    System.out.println("Actual Set Size:" + actualSize);
    System.out.println("Approximate Set Size:" + approximateSize);
    // With no input, actualSize is zero, and the double division yields NaN or Infinity rather
    // than throwing.
    System.out.println("Percent Error:" + Math.abs(actualSize - approximateSize) / actualSize * 100d + "%");
  }
}
