package com.welmerix.common.compressedSet;

import java.nio.ByteBuffer;

/**
 * Maintains Multiple counters the way we do shards
 *
 */
public class HyperLogLogCounter {
	
	private final static long ONE = 1;
	private final static long TWO_RAISED_32 = ONE<<32;
	private final static double CORRECTOR = TWO_RAISED_32 / 30.0; 
	
	/**
	 * Insert hash into hyperloglogcounter
	 * @param buffer
	 * @param hash
	 * @param config
	 * @return result bytebuffer
	 */
	public static ByteBuffer addElement(ByteBuffer buffer, long hash, Configuration config) {
		// The remainder picks one of 899 registers and the quotient gives the rank.
		long posFinder = hash / config.hllcNMaps();
		int mapFinder = (int)(hash%config.hllcNMaps());
		if(mapFinder < 0) {
			// long % yields a negative remainder for a negative hash.
			mapFinder *= -1;
		}
		
		byte rank=1;

		// Rank is 1 plus the trailing zeros of the quotient, and 1 for a zero quotient. Example:
		// 12 (binary 1100) gives rank 3.
		while ( posFinder != 0 && ((posFinder & 1) == 0)){
			rank++; posFinder >>>= 1; 
		}
		
		mapFinder += config.hllcOffset();
		
		// Each register keeps the highest rank seen. Ranks reach at most 64, so they fit a signed
		// byte.
		if(rank > buffer.get(mapFinder)) {
			buffer = buffer.put(mapFinder,rank);
		}
		return buffer;
	}
	

	/**
	 * Return hyperloglog counter cardinality
	 * @param buffer
	 * @param config
	 * @return cardinality of the hyperloglog counter
	 */
	public static long getCardinality(ByteBuffer buffer, Configuration config) {
		
		double z=0;
		int numZeros = 0;
		for(int i=0;i<config.hllcNMaps();i++) {
			int val = buffer.get(config.hllcOffset() + i);
			if(val == 0) {
				numZeros++;
			}
			z += Math.pow(0.5,val);
		}

		double ALPHA = 0.7213/(1+ (1.079/(config.hllcNMaps())));
		
		double e = (ALPHA * config.hllcNMaps() *config.hllcNMaps())/z;
		
	    // The small-range bound uses integer arithmetic: 5 * 899 / 2 = 2247. Below it, linear
	    // counting over the empty registers is used when any exist.
	    if(e <= (5*config.hllcNMaps()/2)) {
	      if(numZeros != 0) {
	    	      return (long)(config.hllcNMaps() * Math.log(config.hllcNMaps() * 1.0 / numZeros)); 
	      } else {
	    	  return (long)e;
	      }
	    }

	    // Above 2^32 / 30 the large-range correction is applied.
	    if(e<=CORRECTOR) {
	    	return (long)e;
	    }

	    return (long)(-1 * TWO_RAISED_32 *Math.log(1 - e / TWO_RAISED_32 ));
	}
	
	/**
	 * Computes hyperloglog union by taking maximum of correspodning values
	 * @param b1
	 * @param b2
	 * @param config
	 * @return result union bytebuffer
	 */
	public static ByteBuffer union(ByteBuffer b1, ByteBuffer b2, Configuration config) {
		
		// A register-wise maximum is correct because each register already holds the maximum rank
		// of its own inputs.
		for(int i=config.hllcOffset(); i<config.hllcNMaps() + config.hllcOffset();i++) {
			byte byt2 = b2.get(i);
			if(byt2 > b1.get(i)) {
				b1 = b1.put(i, byt2);
			}
		}

		return b1;
	}
}
