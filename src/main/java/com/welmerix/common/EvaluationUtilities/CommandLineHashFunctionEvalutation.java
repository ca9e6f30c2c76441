/*
 * Prints each integer read from standard input together with its hash, so the outputs of the
 * chosen hash function can be inspected. args[0] picks Jenkins (-JK) or Murmur2 (-M2), and any
 * other flag falls back to Murmur3.
 */
package com.welmerix.common.EvaluationUtilities;

import com.welmerix.common.hash.HashFunction;
import com.welmerix.common.hash.HashFunctionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandLineHashFunctionEvalutation {
  public static void main(final String [] args) throws IOException {
    final HashFunction HASH;
    if (args[0].equals("-JK")) {
      HASH = HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.JENKINSLK3);
    } else if (args[0].equals("-M2")) {
      HASH = HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.MURMUR2);
    }
    else {
      HASH = HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.MURMUR3);
    }

    BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    String line;
    while ((line = stdin.readLine()) != null) {
      // Each line must parse as an int; otherwise Integer.parseInt throws and the run stops.
      int value = Integer.parseInt(line);
      long hashValue = HASH.hashFunc(value);
      System.out.println(value + " " + hashValue);
    }
  }
}
