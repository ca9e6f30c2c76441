package com.welmerix.common.pcsa;

import com.welmerix.common.BinaryFunction;
import com.welmerix.common.compressedSet.CompressedSet;
import com.welmerix.common.hash.LongToIntHash;

import java.nio.ByteBuffer;

@Deprecated
public class PCSAFunction implements BinaryFunction {

	private CompressedSet compressedSet =  new CompressedSet();
	
	@Override
	public double toDouble(ByteBuffer byteBuffer) {
		return compressedSet.cardinality(byteBuffer);
	}

	public ByteBuffer applyString(ByteBuffer buffer, String element) {
		return compressedSet.addString(buffer, element);
	}

	@Override
	public ByteBuffer applyLong(ByteBuffer bitArray1, long measure) {
		return compressedSet.addInt(bitArray1, LongToIntHash.hash(measure));
	}
	
	@Override
	public ByteBuffer apply(ByteBuffer bitArray1, int measure) {
		return compressedSet.addInt(bitArray1, measure);
	}

	@Override
	public ByteBuffer merge(ByteBuffer byteBuffer1, ByteBuffer byteBuffer2) {
		return compressedSet.union(byteBuffer1, byteBuffer2);
	}

	@Override
	public ByteBuffer newByteBuffer() {
		return compressedSet.newByteBuffer();
	}

	@Override
	public String toHexString(ByteBuffer bf) {
		return compressedSet.toHexString(bf);
	}

	@Override
	public ByteBuffer hexStringToByteBuffer(String hexString) {
		return compressedSet.fromHexString(hexString);
	}

	@Override
	public int getByteArrayWidth(ByteBuffer byteBuffer) {
		// Reports the space the given buffer actually occupies, unlike the static
		// requiredByteArrayWidth, which delegates to the static CompressedSet method.
		return compressedSet.actualOccupiedSpace(byteBuffer);
	}
	
	public static int requiredByteArrayWidth(ByteBuffer source) {
		return CompressedSet.requiredByteArrayWidth(source);
	}
	
	/**
	 * Produces the same output as toHexString, since both call compressedSet.toHexString.
	 */
	public String toReadableHexString(ByteBuffer byteBuffer) {
		return compressedSet.toHexString(byteBuffer);
	}
	public String toRequiredHexString(ByteBuffer buffer) {
		return compressedSet.toRequiredHexString(buffer);
	}

	@Override
	public void bulkUnion(Iterable<ByteBuffer> buffers, ByteBuffer destination) {
		compressedSet.bulkUnion(buffers, destination);
	}

	@Override
	public ByteBuffer convertToV2(ByteBuffer buf) {
		return compressedSet.convert(buf);
	}
}
