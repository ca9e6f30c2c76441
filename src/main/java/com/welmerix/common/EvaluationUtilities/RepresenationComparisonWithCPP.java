/*
 * Inserts the ints 0 to 19999 in order into a PCSA buffer. After each insertion it prints the
 * percent error, the exact and estimated sizes, and the readable hex form of the buffer, so the
 * buffer contents can be followed step by step.
 */
package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.pcsa.PCSAFunction;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class RepresenationComparisonWithCPP {
  public static void main(final String [] args) {
    Set<Integer> actual = new HashSet<Integer>();
    PCSAFunction adaptivePCSAFunction = new PCSAFunction();
    ByteBuffer byteBuffer = adaptivePCSAFunction.newByteBuffer();

    for (int i = 0; i < 20000; i ++) {
      actual.add(i);
      byteBuffer = adaptivePCSAFunction.apply(byteBuffer, i);

      System.out.println("Inserting: " + i);
      final int actualSize = actual.size();
      final double approximateSize = adaptivePCSAFunction.toDouble(byteBuffer);
      // Every inserted value is distinct, so actualSize equals i + 1 and is never zero.
      final double percentError = Math.abs(actualSize - approximateSize) / actualSize * 100d;

      System.out.println("Percent Error:" + percentError + " Actual Size: " + actualSize + " Estimated Size:" + approximateSize);

      System.out.println("Representation:");
      System.out.println("[" + adaptivePCSAFunction.toReadableHexString(byteBuffer) + "]");
    }
  }
}
