/*
 * Traces the percent error of the PCSA estimate as random ints from the inclusive range args[0] to
 * args[1] are inserted one at a time, printing one CSV line of exact size and percent error per
 * insertion.
 */
package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.pcsa.PCSAFunction;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class ErrorAnalysis {
  public static void main(final String args[]) {

    int min = Integer.parseInt(args[0]);
    int max = Integer.parseInt(args[1]);
    int howMany = Integer.parseInt(args[2]);
    long seed = Long.parseLong(args[3]);

    // The seed from args[3] makes the sequence, and so the output, repeatable.
    Random rand = new Random(seed);

    Set<Integer> actual = new HashSet<Integer>();
    PCSAFunction adaptivePCSAFunction = new PCSAFunction ();
    ByteBuffer byteBuffer = adaptivePCSAFunction.newByteBuffer();

    for (int i = 0; i < howMany; i ++) {
      int value = rand.nextInt(max - min + 1) + min; 
      actual.add(value);
      byteBuffer = adaptivePCSAFunction.apply(byteBuffer, value);
      int actualSize = actual.size();
      double approximateSize = adaptivePCSAFunction.toDouble(byteBuffer);
      System.out.println(actualSize + "," + Math.abs(actualSize - approximateSize) / actualSize * 100d);
    }

  }

}
