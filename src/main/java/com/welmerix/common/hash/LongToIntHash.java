/*
 * Folds a long into an int with one shared MurmurHash3: the hash is truncated to 32 bits, then
 * taken modulo Integer.MAX_VALUE, so negatives remain possible.
 */
package com.welmerix.common.hash;

public class LongToIntHash {

    public static int hash(long given) {
        return ((int) M3.hashFunc(given)) % Integer.MAX_VALUE;
    }

    private static final MurmurHash3 M3 = new MurmurHash3();
}
