package com.welmerix.common.hash;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 64-bit MurmurHash2 of a long's eight little-endian bytes, computed by commons-codec.
 */
public class MurmurHash2 implements HashFunction {

    @Override
    public long hashFunc(long given) {
        return org.apache.commons.codec.digest.MurmurHash2.hash64(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(given).array(), 8);
    }
}
