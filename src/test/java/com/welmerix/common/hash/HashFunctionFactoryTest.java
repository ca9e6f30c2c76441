/*
 * Checks which HashFunction getHash returns for each enum constant, and that LongToIntHash is
 * derived from MurmurHash3's 64-bit hash.
 */
package com.welmerix.common.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

class HashFunctionFactoryTest {

  @Test
  void getHashPicksTheFunctionAndJenkinsForAnythingElse() {
    assertInstanceOf(JenkinsLk3Hash.class, HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.JENKINSLK3));
    assertInstanceOf(MurmurHash2.class, HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.MURMUR2));
    assertInstanceOf(MurmurHash3.class, HashFunctionFactory.getHash(HashFunctionFactory.HashFunctions.MURMUR3));
    // Null falls back to the Jenkins hash instead of throwing.
    assertInstanceOf(JenkinsLk3Hash.class, HashFunctionFactory.getHash(null));
  }

  @Test
  void longToIntHashKeepsTheLowBitsOfMurmur3() {
    for (long value : new long[] {0, 1, -1, 1L << 40}) {
      // The int cast keeps the low 32 bits of the hash, and Java's remainder keeps the sign, so
      // Integer.MIN_VALUE maps to -1 and Integer.MAX_VALUE to 0.
      assertEquals(((int) new MurmurHash3().hashFunc(value)) % Integer.MAX_VALUE, LongToIntHash.hash(value));
    }
  }
}
