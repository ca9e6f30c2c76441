/*
 * Contract for hashing a long into another long value.
 */
package com.welmerix.common.hash;

public interface HashFunction {
    long hashFunc(long given);
}
