package com.welmerix.common.compressedSet;

import java.nio.ByteBuffer;

/**
 *  Simply store 0 or 1 depending upon hash%m 
 *  
 *
 */
class LinearProbabilisticCounter {
	
	
	/**
	 * Insert hash into linear probabilistic counter
	 * @param buffer
	 * @param hash
	 * @param config
	 * @return result bytebuffer
	 */
	public static ByteBuffer addElement(ByteBuffer buffer, long hash, Configuration config) {
		// Default: 500 bytes give 4000 bits. The bit index is hash mod 4000, made non-negative.
		int lcSize = config.lcSize() * 8;

		if (lcSize <= 0) {
			return buffer;
		}
		int position = (int) (hash % lcSize);

		if (position < 0) {
			position *= -1;
		}

		return ByteBufferManager.setLCBit(buffer, position, config);
	}

	
	
	/**
	 * Estimates cardinality of a set using linear probabilistic counting
	 * Returns -1 if estimated cardinality is more than trustable as there is a scope of no bits set
	 * @param buffer backing cardinality set
	 * @param config configuration with linear probabilistic counter size and load factor
	 * @return cardinality of set. -1 if cardinality can be more than probabilistic trustworthy limit.
	 */
	public static long getCardinality(ByteBuffer buffer, Configuration config) {
		int lcSize = config.lcSize() * 8;
		if (lcSize <= 0) {
			return -1;
		}

		double loadFactor = config.lcLoadFactor();

		// count the number of set bits - must be < lcSize
		int weight = 0;

		for (int i = 0; i < lcSize; i++) {
			if (ByteBufferManager.getLCBit(buffer, i, config)) {
				weight++;
			}
		}

		// This is the fraction of zero bits. When every bit is set it is 0, and the result is -1.
		double div = (double) (lcSize - weight) / lcSize;
		if (div == 0) {
			return -1;
		}

		// The estimate is -m ln(V). Example: with 1000 of 4000 bits set, V = 0.75 and the count is
		// about 1150.
		long count = (long) (-1 * lcSize * Math.log(div));

		// Estimates above bits * load factor (12000 by default) are reported as untrusted.
		if (count <= lcSize * loadFactor && count >= 0) {
			return count;
		}
		return -1;
	}
	
	
	/**
	 * Does union the lc byte array by doing bitwise OR operation.
	 * @param b1 : lc byte array
	 * @param b2 : lc byte array
	 * @param config configuration with linear probabilistic counter size
	 * @return Bytebuffer - union is stored in this
	 */
	public static ByteBuffer union(ByteBuffer b1, ByteBuffer b2, Configuration config) {
		
		for(int i=0; i <config.lcSize(); i++) {
			byte bitwiseOR = (byte)(ByteBufferManager.getLCByte(b1, i, config) | ByteBufferManager.getLCByte(b2, i, config));
			
			b1 = ByteBufferManager.setLCByte(b1, i, bitwiseOR,config);
		}
		return b1;
	}

}
