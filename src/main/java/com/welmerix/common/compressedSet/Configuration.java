package com.welmerix.common.compressedSet;

/**
 * Configuration class for configuring size of bytebuffer backing the compressed
 * set These Configurations must be consistent in set and usage
 * 
 */
public class Configuration {

	//PCSA
	
	/**
	 * No of bits per map in v0/v1 {@link PCSA} payload.
	 */
	private byte pcsaMapSize = 32;
	
	//LC
	
	/**
	 * Total size of linear probabilistic counting set in (in bytes)
	 */
	private short linearCounterSize = 500;		//500 B
	
	/**
	 * Load factor for linear counter.
	 */
	private byte linearCounterLoadFactor = 3;
	
	//HLLC
	
	/**
	 * Size of hyperloglog counter in bytes
	 */
	private int hllcSize = 899;
	
	/**
	 * Size of map. Same size for all maps for code simplicity.
	 */
	private int hllcMapSize = 8 ;	//b = 8 bits
	
	/**
	 * m = no. of hyperloglog maps.
	 */
	private int hllcNMaps = 899;
	
	/**
	 * 8 header bytes plus a 4096-byte payload.
	 */
	final static short TOTAL_SIZE = 4104;
	
	final static int HEADER_SIZE = 8;
	final static int ELEMENT_SIZE = 4;
	
	/**
	 * In the old layout the compression flag shares byte 0 with the v2 version byte.
	 */
	final static int COMPRESSION_FIELD_POS = 0;
	final static int UNCOMPRESSED_CARD_POS = 1;	//short
	/**
	 * 1000 elements * 4 bytes + 8 = 4008 bytes, which fits within TOTAL_SIZE.
	 */
	final static int MAX_UNCOMPRESSED_COUNT = 1000;
	
	final static int VERSION_POS = 0;
	final static int V2_TYPE_POS = 1;
	final static int V2_PAYLOAD_SIZE_POS = 2;
	final static int V2_UNCOMPRESSED_CARD_POS = 4;
	
	/**
	 * 899 HLL bytes + 500 linear counter bytes.
	 */
	final static short V2_COMPRESSED_SIZE = 1399;
	
	private Configuration() {
	}
	
	/**
	 * 
	 * @return default configuration
	 */
	public static Configuration getDefaultConfig() {
		return new Configuration();
	}
	
	/**
	 * 
	 * @param pcsaMapSize
	 * @param lcSize
	 * @param loadFactor
	 * @return Configuration object matching required parameters
	 */
	static Configuration getConfig(int pcsaMapSize, int lcSize, int loadFactor) {
		
		Configuration c = new Configuration();
		
		// Narrowing casts wrap values above 127 (byte) and above 32767 (short). The HLL sizes stay
		// at their defaults.
		c.pcsaMapSize = (byte) pcsaMapSize;
		
		c.linearCounterSize = (short) lcSize;
		c.linearCounterLoadFactor = (byte) loadFactor;
		
		return c;
	}
	
	/**
	 * 
	 * @return backing array size without header.
	 */
	int payloadSize() {
		return (TOTAL_SIZE - HEADER_SIZE);
	}
	
	/**
	 * @return linear counter start position
	 */
	int lcOffset() {
		// Default: 8 + 899 = 907.
		return HEADER_SIZE + hllcSize;
	}
	
	/**
	 * 
	 * @return linear probabilistic counter size in bytes
	 */
	int lcSize() {
		return linearCounterSize;
	}
	
	/**
	 * 
	 * @return linear counter load factor
	 */
	int lcLoadFactor() {
		return linearCounterLoadFactor;
	}
	
	
	
	/**
	 * 
	 * @return maximum count the linear counter can be trusted for
	 * (lcSize in bits * lcLoadFactor)
	 */
	long lcCountLimit() {
		// Default: 500 * 3 * 8 = 12000.
		return (lcSize() * lcLoadFactor() * 8);	
	}
	
	
	//Below methods are for v0/v1 compatibility. These are used only while converting bytebuffer
	
	@Deprecated
	int pcsaOffset() {
		return HEADER_SIZE + linearCounterSize;
	}
	
	@Deprecated
	int pcsaSize() {
		// Default: 4096 - 500 = 3596 bytes.
		return payloadSize() - linearCounterSize;
	}
	
	/**
	 * 
	 * @return Probabilistic Counting with Stochastic Average (PCSA) map size in bits
	 */
	@Deprecated
	int pcsaMapSize() {
		return pcsaMapSize;
	}

	/**
	 * 
	 * @return hyperloglog counter size in bytes
	 */
	int hllcSize() {
		return hllcSize;
	}
	
	/**
	 * 
	 * @return hllc map size
	 */
	int hllcMapSize() {
		return hllcMapSize;
	}
	
	/**
	 * 
	 * @return hllc start position
	 */
	int hllcOffset() {
		return HEADER_SIZE;
	}

	/**
	 * 
	 * @return hllc number of maps
	 */
	int hllcNMaps() {
		return hllcNMaps;
	}
	
	/**
	 * for v1 Buffers.
	 * @return
	 */
	int v1LCOffset() {
		return HEADER_SIZE;
	}

	/**
	 * for v1 Buffers.
	 * @return
	 */
	int v1PCSAOffset() {
		return HEADER_SIZE + linearCounterSize;
	}
}
