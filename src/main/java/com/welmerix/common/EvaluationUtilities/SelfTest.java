/*
 * Runs a fixed check of the PCSA estimate: 15000 random draws from 1 to 10000 go into both a
 * HashSet and the buffer. The exact and estimated distinct counts and their percent error are then
 * printed.
 */
package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.pcsa.PCSAFunction;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class SelfTest {
  public static void main(final String [] args) {

    // Unseeded, so each run draws different values; with 15000 draws over 10000 possible values,
    // duplicates are certain and repeated inserts get exercised.
    Random rand = new Random();

    int min = 1;
    int max = 10000;
    int howMany = 15000;

    Set<Integer> actual = new HashSet<Integer>();
    PCSAFunction pCSAFunction = new PCSAFunction ();
    ByteBuffer byteBuffer = pCSAFunction.newByteBuffer();

    for (int i = 0; i < howMany; i ++) {
      int value = rand.nextInt(max - min + 1) + min; 
      actual.add(value);
      byteBuffer = pCSAFunction.apply(byteBuffer, value);
    }

    final int actualSize = actual.size();
    final double approximateSize = pCSAFunction.toDouble(byteBuffer);

    System.out.println("Records:" + howMany);
    System.out.println("Minimum:" + min);
    System.out.println("Maximum:" + max);
    System.out.println("Actual Set Size:" + actualSize);
    System.out.println("Approximate Set Size:" + approximateSize);
    System.out.println("Percent Error:" + Math.abs(actualSize - approximateSize) * 100d / actualSize + "%");
  }
}
