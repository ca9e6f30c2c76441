package com.welmerix.common.compressedSet;

import java.nio.ByteBuffer;

/**
 * Probabilistic Counting with Stochastic Average (PCSA)
 * This interface manages only v0 PCSA payload
 * 
 *
 */
class PCSA {
	
	/**
	 * Converts pcsa payload to v2
	 * @param buffer
	 * @param config
	 * @return bytebuffer
	 */
	public static ByteBuffer convertToV2(ByteBuffer buffer, Configuration config) {
		
		// Default: 3596 * 8 / 32 = 899 maps, which matches hllcNMaps, so each map becomes one HLL
		// register.
		int nMaps = config.pcsaSize() * 8/config.pcsaMapSize(); 
		int size = config.pcsaMapSize();
		
		
		//go over maps and put max bit set for each in different positions:-
		
		for(int i=0; i<nMaps;i++) {
			
			int offset = i*size;
			byte max = -1;
			
			for(int j=0; j < size ; j++){
				if(ByteBufferManager.getPCSABit(buffer, (j+offset), config)) {
					max = (byte)j;
				}
			}
			
			// The stored value is the highest set bit index plus one, and 0 for an empty map.
			max++;
			buffer = buffer.put(config.v1PCSAOffset() + i , max);
		}
		
		//write v2 compressed header
		
		buffer = buffer.put(Configuration.VERSION_POS, (byte) 2);
		buffer = buffer.put(Configuration.V2_TYPE_POS, (byte) 1);
		// 1399 is the 899 HLL bytes plus the 500 linear counter bytes.
		buffer = buffer.putShort(Configuration.V2_PAYLOAD_SIZE_POS, Configuration.V2_COMPRESSED_SIZE);
		
		//useless for compressed
		buffer = buffer.putShort(Configuration.V2_UNCOMPRESSED_CARD_POS, (short)-1);
		
		return buffer;
	}

}
