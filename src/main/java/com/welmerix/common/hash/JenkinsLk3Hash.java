package com.welmerix.common.hash;

import org.apache.hadoop.util.hash.JenkinsHash;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bob Jenkins' lookup3 hash of a long's eight little-endian bytes, computed by Hadoop's JenkinsHash;
 * its 32-bit result is returned from 0 to 2^32 - 1.
 */
public class JenkinsLk3Hash implements HashFunction {

    @Override
    public long hashFunc(long given) {
        return Integer.toUnsignedLong(JenkinsHash.getInstance().hash(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(given).array()));
    }
}
