package com.welmerix.common.hash;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MurmurHash3, computed by commons-codec. Ints and longs are hashed as their little-endian bytes.
 */
public class MurmurHash3 implements HashFunction {

    /**
     * The 32-bit (x86) MurmurHash3 with seed 0 of the int's four bytes, from 0 to 2^32 - 1.
     */
    public long hash(int given) {
        return hash(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(given).array());
    }

    /**
     * The 32-bit (x86) MurmurHash3 with seed 0 of the array, from 0 to 2^32 - 1.
     */
    public long hash(byte[] data) {
        return Integer.toUnsignedLong(org.apache.commons.codec.digest.MurmurHash3.hash32x86(data));
    }

    /**
     * The first 64 bits of the x64 128-bit MurmurHash3 with seed 0 of the long's eight bytes.
     */
    @Override
    public long hashFunc(long given) {
        return MurmurHash3_x64_128(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(given).array(), 0)[0];
    }

    /**
     * Both 64-bit halves of the x64 128-bit MurmurHash3 of the whole array.
     */
    public static long[] MurmurHash3_x64_128(byte[] data, int seed) {
        return org.apache.commons.codec.digest.MurmurHash3.hash128x64(data, 0, data.length, seed);
    }
}
