package com.welmerix.common.compressedSet;

import com.welmerix.common.hash.MurmurHash3;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Set of Integers/Strings with:-
 * * Uncompressed Set : Sorted Array of short cardinality
 * * Compressed Set : Payload + LinearProbabilisticCounter + HyperLogLogCounter
 * * Payload : PCSA
 * 
 */
public class CompressedSet {
	 
	/**
	 * Configurations defining size of byte array backing the compressed set.
	 */
	private final Configuration config;

	/**
	 * Required broadly by all data structures (can be shared)
	 */
	private static final MurmurHash3 hasher = new MurmurHash3();

	/**
	 * 2^32, used to truncate number to 32 bits. See javadoc of {@link MurmurHash3} hash
	 * methods
	 */
	private static final long MASK = 0x100000000L;
	
	 

	/**
	 * Constructor uses default configurations. One can effectively tweak
	 * configurations (mostly size) using other constructor {@link #CompressedSet(Configuration)} if unsure of ranges of cardinality to be stored in buffer
	 */
	public CompressedSet() {
		// Default sizes: 899 HLL registers, a 500-byte linear counter and at most 1000
		// uncompressed elements.
		config = Configuration.getDefaultConfig();
	}

	/**
	 * 
	 * @param config
	 *            customized config
	 */
	public CompressedSet(Configuration config) {
		this.config = config;
	}

	/**
	 * Determines cardinality of buffer
	 * 
	 * @param buffer
	 * @return cardinality of the buffer
	 */
	public long cardinality(ByteBuffer buffer) {
		// get latest version buffer
		buffer = convert(buffer);
		// State 0 is uncompressed, 1 is small compressed (linear counter still read), 2 is large
		// compressed (only the HLL counter is read).
		int state = ByteBufferManager.getState(buffer);

		if (state == 0) {
			// bytebuffer is uncompressed, count entries
			return UncompressedSet.getCardinality(buffer);
		}

		// bytebuffer is compressed. determine cardinality

		if (state == 1) {
			// try to determine cardinality using linear probabilistic 
			// counter
			long lcCardinality = LinearProbabilisticCounter.getCardinality(
					buffer, config);

			// -1 means the linear counter is past its trusted range. Writing state 2 into the
			// buffer makes later calls skip it, so even this read can modify the buffer.
			if (lcCardinality != -1) {
				return lcCardinality;
			}

			// unable to compute cardinality using linear probabilistic counting.
			// change buffer state and fall back to hyperloglog counting
			buffer.put(config.V2_TYPE_POS, (byte) 2);
		}
		// compute cardinality using hyperloglog counting
		return HyperLogLogCounter.getCardinality(buffer, config);
	}

	/**
	 * Will add integer in the compressed set backed by buffer.
	 * 
	 * @param buffer
	 *            original set
	 * @param element
	 *            element to be added
	 * @return updated buffer with element added
	 */
	public ByteBuffer addInt(ByteBuffer buffer, int element) {
		// get latest version buffer
		buffer = convert(buffer);

		int state = ByteBufferManager.getState(buffer);

		if (state == 0) {
			// bytebuffer is uncompressed

			// try to determine cardinality
			int uncompressedCard = UncompressedSet.getCardinality(buffer);

			// At 1000 elements the set is rehashed into a new compressed buffer. The recursive
			// call runs once only, because the new buffer is no longer in state 0.
			if (uncompressedCard < Configuration.MAX_UNCOMPRESSED_COUNT) {
				// there is still space left in the bytebuffer, insert
				// element
				return UncompressedSet.addElement(buffer, element);

			} else {
				// uncompressed maximum limit reached, convert to compressed
				// input

				ByteBuffer b = compress(buffer);
				return addInt(b, element);
			}

		} else {
			// bytebuffer is compressed

			// hash the input integer value with murmur hash
			long hash = hasher.hash(element);

			// In state 2 the linear counter is never read again, so it is not updated.
			if (state == 1) {
				// add hash to linear probabilistic counter
				buffer = LinearProbabilisticCounter.addElement(buffer, hash,
						config);
			}

			// add hash to hyperloglog counter
			return HyperLogLogCounter.addElement(buffer, hash, config);

		}
	}

	/**
	 * Will add String in the compressed set backed by buffer.
	 * 
	 * @param buffer
	 *            original set
	 * @param element
	 *            element to be added
	 * @return updated buffer with element added
	 */
	public ByteBuffer addString(ByteBuffer buffer, String element) {
		// get integer value of hash of input string
		int hash32 = (int) (hasher.hash(element.getBytes()) % MASK);

		// The string hash is reduced by 2^32 and narrowed to int, and addInt then hashes that int
		// again. String and int elements therefore feed the same counters.
		return addInt(buffer, hash32);
	}

	/**
	 * Will union the set b2 (backed by buffer 2) into set b1 (backed by buffer
	 * 1). Union is considered as OR operation
	 * 
	 * This will change bytebuffer1. User is responsible for storing reference
	 * returned by this method to avoid discrepancies
	 * 
	 * @param buffer1
	 * @param buffer2
	 * @return union buffer
	 */
	public ByteBuffer union(ByteBuffer buffer1, ByteBuffer buffer2) {
		// get latest version buffers

		buffer1 = convert(buffer1);
		buffer2 = convert(buffer2);

		boolean c1 = ByteBufferManager.isCompressed(buffer1);
		boolean c2 = ByteBufferManager.isCompressed(buffer2);

		// both sets are uncompressed , merge them if fit
		if (!c1 && !c2) {
			// Arguments are swapped on purpose: buffer2 is the read-only source and buffer1 is
			// written in place.
			return mergeUncompressedSets(buffer2, buffer1);
		}

		// only one is compressed

		if (c1 && !c2) {

			// keep compressed union compressed
			int card = UncompressedSet.getCardinality(buffer2);

			// Each uncompressed element is rehashed into the compressed side, exactly as addInt
			// would do.
			for (int i = 0; i < card; i++) {
				buffer1 = addInt(buffer1, UncompressedSet.getElement(buffer2, i));
			}
			return buffer1;
		}

		if (!c1 && c2) {
			// keep compressed union compressed
			int card = UncompressedSet.getCardinality(buffer1);

			for (int i = 0; i < card; i++) {
				buffer2 = addInt(buffer2, UncompressedSet.getElement(buffer1, i));
			}

			// Here buffer2 receives the union and buffer1 is left as it was, so only the returned
			// reference holds the result.
			return buffer2;
		}

		// both are compressed
		int s1 = ByteBufferManager.getState(buffer1);
		int s2 = ByteBufferManager.getState(buffer2);

		// The linear counters are ORed only when both are in state 1. A state-2 buffer1 ignores
		// buffer2's linear counter, and a state-1 buffer1 is promoted when buffer2 is in state 2.
		if (s1 == 1
				&& s2 == 1) {
			// if both sets are small, lpc counting can be used

			buffer1 = LinearProbabilisticCounter.union(buffer1, buffer2, config);

		} else if (s1 == 1
				&& s2 == 2) {
			// second set is not small, change lpc in buffer1
			buffer1 = ByteBufferManager.setState(buffer1, 2);
		}
		// s1 == large compressed && s2 == * :

		// lpc of buffer1 is anyways not required
		buffer1 = HyperLogLogCounter.union(buffer1, buffer2, config);

		return buffer1;
	}

	/**
	 * Merges 2 uncompressed sets if it fits in destination buffer
	 * 
	 * @param b1
	 *            source
	 * @param b2
	 *            destination
	 * @return union of 2 sets. compressed set if it does not fit in destination
	 */
	private ByteBuffer mergeUncompressedSets(ByteBuffer b1, ByteBuffer b2) {
		int card1 = UncompressedSet.getCardinality(b1);
		int card2 = UncompressedSet.getCardinality(b2);

		// last element in len +indices array of sorted uncompressed array.
		int dstPos = card2 - 1;
		int srcPos = card1 - 1;

		// write pointer ; goes in reverse order
		int i = Configuration.MAX_UNCOMPRESSED_COUNT - 1;

		boolean shouldCompress = false;

		while (srcPos >= 0 && dstPos >= 0) {
			int destTemp = ByteBufferManager.getUncompressedInt(b2, dstPos);
			int srcTemp = ByteBufferManager.getUncompressedInt(b1, srcPos);

			// The write pointer counts down from 999. Meeting an unread position of a list with a
			// smaller value still pending means the next write would overwrite unread data.
			if (dstPos == i && srcTemp > destTemp || srcPos == i
					&& destTemp > srcTemp) {
				// merging cannot be done by going in reverse order
				shouldCompress = true;
				break;
			}

			// The larger value is written at i, so the merged run in b2 grows downward in sorted
			// order.
			if (destTemp > srcTemp) {
				// destTemp bigger : greater > smaller
				ByteBufferManager.setUncompressedInt(b2, i, ByteBufferManager
						.getUncompressedInt(b2, dstPos));// put destTemp at i;

				dstPos--;
				// srcTemp is indeed smaller but keep it for next iterations

			} else if (destTemp < srcTemp) {
				// srcTemp is bigger : destTemp smaller
				ByteBufferManager.setUncompressedInt(b2, i, ByteBufferManager
						.getUncompressedInt(b1, srcPos));// put srcTemp at i;

				srcPos--;
				// destTemp is indeed smaller but keep it for next iterations
			} else {
				// both are equal, only put one (write srcTemp as destTemp is
				// read only)
				ByteBufferManager.setUncompressedInt(b2, i, ByteBufferManager
						.getUncompressedInt(b1, srcPos));// put srcTemp at i;

				// Equal values advance both lists but are written once, so duplicates collapse.
				dstPos--;
				srcPos--;
			}

			i--;
		}

		if (!shouldCompress) {

			// The merged run fills i+1..999 and is shifted to index 0. Example: 3 merged values
			// leave i = 996, giving cardinality 3 copied from 997..999 to 0..2.
			if (srcPos < 0 && dstPos < 0) {
				// b1 : b2 : i is last entry
				// other way may also work but is risky

				UncompressedSet.setCardinality(b2,
						Configuration.MAX_UNCOMPRESSED_COUNT - i - 1);

				arrayCopy(b2.array(), i + 1, b2.array(), 0,
						Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1));

				// Payload size is the cardinality times 4 bytes per element.
				b2.putShort(config.V2_PAYLOAD_SIZE_POS,
						(short) (UncompressedSet.getCardinality(b2) * config.ELEMENT_SIZE));

				return b2;
			} else if (srcPos < 0) {
				// b1 : b2 : dstPos is last entry
				arrayCopy(b2.array(), i + 1, b2.array(), dstPos + 1,
						Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1));

				UncompressedSet.setCardinality(b2, Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1)
						+ dstPos + 1);

				b2.putShort(config.V2_PAYLOAD_SIZE_POS,
						(short) (UncompressedSet.getCardinality(b2) * config.ELEMENT_SIZE));
				return b2;
			} else if (dstPos < 0) {
				// b1 : b2 : srcPos is last entry

				arrayCopy(b1.array(), 0, b2.array(), 0, srcPos + 1);

				// System.arraycopy behaves as if through a temporary copy, so an overlapping
				// source and destination in b2 are fine.
				arrayCopy(b2.array(), i + 1, b2.array(), srcPos + 1,
						Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1));

				UncompressedSet.setCardinality(b2, Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1)
						+ srcPos + 1);

				b2.putShort(config.V2_PAYLOAD_SIZE_POS,
						(short) (UncompressedSet.getCardinality(b2) * config.ELEMENT_SIZE));
				return b2;
			}
		}
		// i is hypothetical last index
		// destTempVal should be cardinality

		// convert to compressed

		int cardinality = 0;
		// should be hypoythetical last index + 1
		if (srcPos == i && dstPos != i) {

			arrayCopy(b2.array(), i + 1, b2.array(), dstPos + 1,
					Configuration.MAX_UNCOMPRESSED_COUNT - (i + 1));
			// This is (MAX - (i+1)) merged values plus (dstPos+1) kept ones. Example: i = 990 and
			// dstPos = 5 give 9 + 6 = 15.
			cardinality = Configuration.MAX_UNCOMPRESSED_COUNT - i + dstPos;

		} else {
			// both sets van be disjooint, there can also not be a compressed
			// set in this case
			cardinality = Configuration.MAX_UNCOMPRESSED_COUNT;
		}

		// Otherwise all 1000 slots of b2 are taken as its contents before compressing.
		ByteBufferManager.setUncompressedCardinality(b2, (short) cardinality);
		b2.putShort(config.V2_PAYLOAD_SIZE_POS,
				(short) (cardinality * config.ELEMENT_SIZE));

		// get compressed set
		ByteBuffer compress = compress(b2);

		// Source values at srcPos and below were never written into b2, so they are hashed in
		// after compression.
		for (; srcPos >= 0; srcPos--) {
			addInt(compress, ByteBufferManager.getUncompressedInt(b1, srcPos));
		}
		return compress;
	}

	/**
	 * Positions and length are counted in elements and converted to byte offsets after the 8-byte
	 * header. Example: element 3 starts at byte 8 + 12 = 20.
	 */
	public void arrayCopy(byte[] src, int srcPos, byte[] dest, int destPos,
			int length) {
		System.arraycopy(src, srcPos * config.ELEMENT_SIZE + config.HEADER_SIZE,
				dest, destPos * config.ELEMENT_SIZE + config.HEADER_SIZE,
				length * config.ELEMENT_SIZE);
	}

	/**
	 * initialize buffer and provide initialized bytebuffer; byte buffer can be
	 * used as a set then
	 * 
	 * @return ByteBuffer
	 */
	public ByteBuffer newByteBuffer() {
		return ByteBufferManager.create();
	}

	/**
	 * For print purpose , do not send on wire or for save purpose
	 */
	public String toHexString(ByteBuffer byteBuffer) {
		byteBuffer = convert(byteBuffer);
		StringBuilder strbuf = new StringBuilder();

		// This covers the whole capacity, including unused tail bytes.
		for (int i = 0; i < byteBuffer.capacity(); ++i) {
			// A leading zero keeps every byte exactly two hex digits wide.
			if ((byteBuffer.get(i) & 0xff) < 0x10)
				strbuf.append("0");

			strbuf.append(Long.toString(byteBuffer.get(i) & 0xff, 16));
		}

		return strbuf.toString();
	}

	/**
	 * For send over wire
	 */
	public String toRequiredHexString(ByteBuffer byteBuffer) {
		byteBuffer = convert(byteBuffer);
		StringBuilder strbuf = new StringBuilder();

		// The bound is re-evaluated on every pass, and actualOccupiedSpace may promote a state-1
		// buffer to state 2.
		for (int i = 0; i < actualOccupiedSpace(byteBuffer); ++i) {
			if ((byteBuffer.get(i) & 0xff) < 0x10)
				strbuf.append("0");

			strbuf.append(Long.toString(byteBuffer.get(i) & 0xff, 16));
		}

		return strbuf.toString();
	}

	/**
	 * For send over wire
	 * 
	 * @param s
	 *            hex string generated as output of toHexString or
	 *            toRequiredString
	 * @return ByteBuffer
	 */
	public ByteBuffer fromHexString(String s) {
		// The result is always TOTAL_SIZE (4104) bytes and a short string leaves the rest zero. An
		// odd trailing digit is ignored. A string longer than 8208 characters throws
		// ArrayIndexOutOfBoundsException.
		byte[] b = new byte[config.TOTAL_SIZE];

		for (int i = 0; i < s.length() / 2; i++) {
			String s2 = s.substring(i * 2, i * 2 + 2);
			b[i] = (byte) (Integer.parseInt(s2, 16) & 0xff);

		}

		ByteBuffer result = ByteBuffer.wrap(b);
		result = convert(result);
		return result;
	}

	/**
	 * Computes checksum of the buffer.
	 * 
	 * @param buffer
	 * @return long
	 * */
	public long checksum(ByteBuffer buffer) {
		buffer = convert(buffer);
		return ByteBufferManager.checksum(buffer);
	}

	/**
	 * Returns memory occupied by the stored data This length omits useless
	 * space in the backing compressed set This can be leveraged to shrink to
	 * actual space occupied to reduce size to be sent on wire
	 * 
	 * @return
	 */
	public int actualOccupiedSpace(ByteBuffer buffer) {
		buffer = convert(buffer);
		int state = ByteBufferManager.getState(buffer);

		// For state 1, both this check and cardinality() can write state 2 into the buffer.
		// lcCountLimit() is 12000 under the default config: 500 bytes * 8 bits * load factor 3.
		if (state != 1) {
			return ByteBufferManager.getOccupiedBufferWidth(buffer);
		}

		// buffer is compressed. If cardinality is more than 12000,
		// buffer is changed to large compressed state
		if (cardinality(buffer) > config.lcCountLimit()) {
			// change state to large compress
			buffer = ByteBufferManager.setState(buffer, 2);

			// record compressed payload size to use the remaining size to store
			// HLLC

			ByteBufferManager.setPayloadSize(buffer, config.hllcSize());
		}
		return ByteBufferManager.getOccupiedBufferWidth(buffer);
	}

	/**
	 * Does union of set of buffers into single buffer
	 * 
	 * @param buffers
	 * @param destination
	 *            union will be there
	 */
	public void bulkUnion(Iterable<ByteBuffer> buffers, ByteBuffer destination) {
		// find out if one of the buffer is compressed.
		Iterator<ByteBuffer> it = buffers.iterator();
		// i counts the uncompressed buffers seen before the first compressed one. If none is
		// compressed, it equals the number of buffers.
		int i = 0;

		boolean comp = false;
		while (it.hasNext()) {
			ByteBuffer b = it.next();
			b = convert(b);

			// The relative put copies the first compressed buffer's bytes into destination at its
			// current position and advances that position.
			if (ByteBufferManager.isCompressed(b)) {
				// found first element compressed
				destination = destination.put(b.array());
				comp = true;
				break;
			}
			i++;
		}

		if (comp) {
			bulkCompressedUnion(buffers, destination, i);
		} else {
			bulkUncompressedUnionMerge(buffers, destination, i);
		}
	}

	public ByteBuffer convert(ByteBuffer buf) {

		int version = ByteBufferManager.getVersion(buf);

		// Version 2 is returned unchanged. For versions 0 and 1, byte 0 (COMPRESSION_FIELD_POS) is
		// the old compression flag, and a compressed old buffer is rewritten in place.
		if (version == 2) {
			return buf;
		}

		// old version buffer
		if (version != 0
				&& version != 1) {
			throw new RuntimeException(
					"[PCSA] CORRUPT PCSA BUFFER. Buffer belongs to an unknown version.");
		}
		// buffer is v0 or v1

		if (buf.get(Configuration.COMPRESSION_FIELD_POS) == 1) {
			// buffer type is compressed, compressed version is same for all
			// versions, so its uniform

			buf = PCSA.convertToV2(buf, config);

			// switchHLLC and LC
			return switchHLLCAndLC(buf);
		}

		// buffer is uncompressed
		return UncompressedSet.convertToV2(buf);

	}

	private ByteBuffer switchHLLCAndLC(ByteBuffer buf) {

		// With the default config the end is 8 + 500 + 899 = 1407. Bytes 1407..1906 serve as
		// scratch space for the linear counter during the swap.
		int end = config.HEADER_SIZE + config.lcSize() + config.hllcSize();

		// copy lc to new Position
		int i = end;

		// The linear counter must be saved first, because the next loop overwrites its old
		// position at 8..507.
		for (int j = config.v1LCOffset(); j < config.v1PCSAOffset(); j++) {
			buf.put(i, buf.get(j));
			i++;
		}

		// copying hllc to hllcPos
		i = config.hllcOffset();
		// This moves 899 register bytes from 508..1406 down to 8..906. The source is ahead of the
		// destination, so a forward copy is correct.
		for (int j = config.v1PCSAOffset(); j < end; j++) {
			buf.put(i, buf.get(j));
			i++;
		}

		// copying lc to lcPos
		i = config.lcOffset();
		// The linear counter goes to lcOffset (907), right after the HLL registers.
		for (int j = end; j < end + config.lcSize(); j++) {
			buf.put(i, buf.get(j));
			i++;
		}

		if (cardinality(buf) > config.lcCountLimit()) {
			buf = ByteBufferManager.setState(buf, 2);

			buf = ByteBufferManager.setPayloadSize(buf, config.hllcSize());

		}
		return buf;
	}

	private void bulkCompressedUnion(Iterable<ByteBuffer> buffers,
			ByteBuffer destination, int i) {
		// A fresh iterator restarts at the first buffer. The i uncompressed buffers before the
		// compressed one are merged first.
		Iterator<ByteBuffer> it = buffers.iterator();

		// those are not compressed, include them already
		for (int j = 0; j < i; j++) {
			destination = this.union(destination, it.next());
		}

		// This skips the compressed buffer already copied into destination.
		it.next();

		while (it.hasNext()) {
			ByteBuffer b = it.next();
			b = convert(b);
			destination = this.union(destination, b);
		}
	}

	/**
	 * Do union with raw byte arrays than using compressed set union method
	 * 
	 * @param buffers
	 * @param destination
	 * @param max
	 */
	private void bulkUncompressedUnion(Iterable<ByteBuffer> buffers,
			ByteBuffer destination, int max) {
		// max is the number of buffers read from the start. The first one is copied raw, and
		// putElement returns the new count.
		Iterator<ByteBuffer> it = buffers.iterator();

		if (max == 0)
			return;

		destination = destination.put(it.next().array());
		if (max == 1)
			return;

		// current cardinality of destination
		int totalCard = UncompressedSet.getCardinality(destination);

		for (int i = 1; i < max; i++) {

			ByteBuffer b = it.next();

			for (int j = 0; j < UncompressedSet.getCardinality(b); j++) {
				int element = ByteBufferManager.getUncompressedInt(b, j);

				totalCard = UncompressedSet.putElement(destination, element,
						totalCard);

				// Past 1000 elements, everything is rebuilt in compressed form from the first max
				// buffers.
				if (totalCard > Configuration.MAX_UNCOMPRESSED_COUNT) {
					bulkUnionConversion(buffers, destination, max);

					return;
				}
			}

		}

		destination = UncompressedSet.setCardinality(destination, totalCard);

	}

	/**
	 * Do union of uncompressed sets keeping them uncompressed via merge
	 * operations. Possible if uncompressed cardinality exceeds than uncompressed
	 * set size it changes from uncompressed to compressed
	 * 
	 * @param buffers
	 * @param destination
	 * @param max
	 */
	private void bulkUncompressedUnionMerge(Iterable<ByteBuffer> buffers,
			ByteBuffer destination, int max) {
		Iterator<ByteBuffer> it = buffers.iterator();

		if (max == 0)
			return;

		destination = destination.put(it.next().array());
		if (max == 1)
			return;

		while (it.hasNext()) {
			// union may return a newly created compressed buffer, so its bytes are copied back to
			// keep the caller's destination current.
			ByteBuffer destinationTemp = this.union(destination, it.next());

			// merging cannot be done by going in reverse order, convert to
			// compressed and return

			if (destinationTemp != destination) {
				System.arraycopy(destinationTemp.array(), 0,
						destination.array(), 0, destinationTemp.limit());
			}
		}
	}

	/**
	 * Called when uncompressed union cannot be done via merge
	 * 
	 * @param buffers
	 * @param destination
	 * @param max
	 */
	private void bulkUnionConversion(Iterable<ByteBuffer> buffers,
			ByteBuffer destination, int max) {
		Iterator<ByteBuffer> it = buffers.iterator();

		// Zeroing stops old element bytes from being read as counter bits or registers.
		for (int i = 0; i < destination.capacity(); i++) {
			destination = destination.put(i, (byte) 0);
		}

		// mark as version 2
		destination = destination.put(config.VERSION_POS, (byte) 2);
		destination = ByteBufferManager.markCompressed(destination);

		for (int i = 0; i < max; i++) {
			ByteBuffer b = it.next();

			int card = UncompressedSet.getCardinality(b);
			for (int j = 0; j < card; j++) {
				long hash = hasher.hash(ByteBufferManager
						.getUncompressedInt(b, j));
				destination = LinearProbabilisticCounter.addElement(
						destination, hash, config);
				destination = HyperLogLogCounter.addElement(destination, hash,
						config);
			}
		}

	}

	/**
	 * returns converted bytebuffer
	 * 
	 * @param buffer
	 * @return
	 */
	private ByteBuffer compress(ByteBuffer buffer) {
		int card = UncompressedSet.getCardinality(buffer);

		// A new buffer is used and the source is left unchanged. The elements are hashed exactly
		// as in addInt, so later adds agree with them.
		ByteBuffer b = ByteBufferManager.create();
		b = ByteBufferManager.markCompressed(b);

		for (int i = 0; i < card; i++) {
			long hash = hasher.hash(UncompressedSet.getElement(buffer, i));
			b = LinearProbabilisticCounter.addElement(b, hash, config);
			b = HyperLogLogCounter.addElement(b, hash, config);

		}
		return b;
	}

	/**
	 * This doesn't require instance creation
	 * 
	 * To be used for serializing
	 * 
	 * @param buffer
	 * @return
	 */
	@Deprecated
	public static int requiredByteArrayWidth(ByteBuffer buffer) {
		//v2 only
		buffer = dummy.convert(buffer);
		// This always uses the default Configuration, whatever configuration built the buffer.
		return ByteBufferManager.getOccupiedBufferWidth(buffer);
	}
	private static CompressedSet dummy = new CompressedSet();

}
