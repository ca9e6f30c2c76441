package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.pcsa.PCSAFunction;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class AdaptivePCSARegressionTest {

  public static void main(final String [] args) {

    Random rand = new Random();

    long min = Long.parseLong(args[1]);
    long max = Long.parseLong(args[2]);
    long howMany = Long.parseLong(args[3]);

    Set<Long> actual = new HashSet<Long>();
    PCSAFunction adaptivePCSAFunction = new PCSAFunction ();
    ByteBuffer byteBuffer = adaptivePCSAFunction.newByteBuffer();

    if (args[0].equals("-I")) {
      for (int i = 0; i < howMany; i ++) {
        // The long draw is narrowed to int before it is stored, so the exact set and the buffer
        // see the same value.
        int value = (int) (getNextLong(rand, max - min + 1) + min); 
        actual.add((long) value);
        byteBuffer = adaptivePCSAFunction.apply(byteBuffer, value);
      }
    } else if (args[0].equals("-L")) {
      for (int i = 0; i < howMany; i ++) {
        long value = getNextLong(rand, max - min + 1) + min; 
        actual.add(value);
        byteBuffer = adaptivePCSAFunction.applyLong(byteBuffer, value);
      }
    }

    final int actualSize = actual.size();
    final double approximateSize = adaptivePCSAFunction.toDouble(byteBuffer);

    System.out.println("Records:" + howMany);
    System.out.println("Minimum:" + min);
    System.out.println("Maximum:" + max);
    System.out.println("Actual Set Size:" + actualSize);
    System.out.println("Approximate Set Size:" + approximateSize);
    System.out.println("Percent Error:" + Math.abs(actualSize - approximateSize) / actualSize * 100d + "%");

  }

  /** Returns a uniformly distributed non-negative long below n. */
  static long getNextLong(Random rng, long n) {
    long bits, val;
    // Shifting left and then unsigned right clears the sign bit. A draw whose block of n values
    // would cross 2^63 makes bits-val+(n-1) overflow to a negative number and is redrawn, so every
    // remainder is equally likely.
    do {
      bits = (rng.nextLong() << 1) >>> 1;
      val = bits%n;
    } while (bits-val+(n-1) < 0L);
    return val;
  }
}
