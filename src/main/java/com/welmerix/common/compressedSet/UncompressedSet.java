/*
 * Keeps a sorted set of int elements in a ByteBuffer, stored as fixed-size slots after a header
 * that holds the cardinality. addElement and putElement ask binarySearch for an insertion slot,
 * shift the higher elements up one slot and write the new value. addElement also updates the
 * header, while putElement leaves that to its caller. union feeds each element of one buffer into
 * the other through addElement. convertToV2 sorts unsorted raw elements with insertionSort and
 * rewrites the header fields, which binarySearch needs because it assumes ascending order.
 */
package com.welmerix.common.compressedSet;

import java.nio.ByteBuffer;

class UncompressedSet {
	
	public static ByteBuffer addElement(ByteBuffer buffer, int element) {
		
		int cardinality = getCardinality(buffer);
		int pos = binarySearch(buffer, element, cardinality);
		// A -1 means the element is already present, so the buffer is returned with no write.
		if(pos == -1)
			return buffer;
		
		// Shifts from the top down so each slot is copied before it is overwritten; e.g.
		// cardinality 3 and pos 1 copy slot 2 to 3, then slot 1 to 2, and the element then goes
		// into slot 1.
		for(int i = cardinality; i > pos ; i--) {
			buffer = ByteBufferManager.setUncompressedInt(buffer, i, ByteBufferManager.getUncompressedInt(buffer, i-1));
		}
		buffer = ByteBufferManager.setUncompressedInt(buffer, pos, element);
		cardinality ++;
		buffer = setCardinality(buffer, cardinality);
		// The payload size tracks the new count, e.g. 4 elements give 4 * ELEMENT_SIZE, stored as
		// a short.
		buffer = buffer.putShort(Configuration.V2_PAYLOAD_SIZE_POS, (short)(cardinality * Configuration.ELEMENT_SIZE));
		
		return buffer;
	}
	
	public static int getCardinality(ByteBuffer buffer) {
		return ByteBufferManager.getUncompressedCardinality(buffer);
	}
	
	/**
	 * Each element of b1 is added to b2, so duplicates collapse. The returned buffer is b2 after
	 * all additions, and b1 is only read.
	 */
	public static ByteBuffer union(ByteBuffer b1, ByteBuffer b2, Configuration config) {
		
		int b1Card = getCardinality(b1);
		for(int i = 0; i < b1Card ; i++) {
			int val = ByteBufferManager.getUncompressedInt(b1, i);
			b2 = addElement(b2, val);
		}
		
		
		return b2;
	}
	
	public static int getElement(ByteBuffer buffer, int pos) {
		
		return ByteBufferManager.getUncompressedInt(buffer, pos);
	}
	
	static ByteBuffer setCardinality(ByteBuffer buffer, int cardinality) {
		
		return ByteBufferManager.setUncompressedCardinality(buffer, (short) cardinality);
	}
	
	
	public static ByteBuffer convertToV2(ByteBuffer buffer) {
		// The count is read from the older header position before the header is rewritten, and it
		// is then copied to the V2 position.
		int card = buffer.getShort(Configuration.UNCOMPRESSED_CARD_POS);
		insertionSort(buffer, card);
		buffer = buffer.put(Configuration.VERSION_POS, (byte) 0x02);
		buffer = buffer.put(Configuration.V2_TYPE_POS, (byte) 0x00);
		buffer = buffer.putShort(Configuration.V2_PAYLOAD_SIZE_POS, (short) (card * Configuration.ELEMENT_SIZE));
		buffer = buffer.putShort(Configuration.V2_UNCOMPRESSED_CARD_POS, (short) card);
		return buffer;
	}
	/**
	 * Same insertion as addElement, but the header is not touched: the caller gets the new count
	 * and must store it itself.
	 */
	static int putElement(ByteBuffer buffer, int element, int cardinality) {
		
		
		int pos = binarySearch(buffer, element, cardinality);
		if(pos == -1)
			return cardinality;
		
		for(int i = cardinality; i > pos ; i--) {
			buffer = ByteBufferManager.setUncompressedInt(buffer, i, ByteBufferManager.getUncompressedInt(buffer, i-1));
		}
		buffer = ByteBufferManager.setUncompressedInt(buffer, pos, element);
		cardinality ++;
		return cardinality;
	}
	
	
	
	// Sorts the int elements stored from byte offset 8 onwards in place.
	static void insertionSort(ByteBuffer buf, int card) {
		int e = Configuration.ELEMENT_SIZE;
		// j walks the byte offsets of elements 1 through card-1, so a card of 0 or 1 does no pass.
		for(int j=  Configuration.HEADER_SIZE + e; j < Configuration.HEADER_SIZE + e*card; j += e) {
			int temp = buf.getInt(j);
			for(int i=j-e; i>=Configuration.HEADER_SIZE; i-=e) {
				
				int comp = buf.getInt(i);
				
				// Once a smaller or equal element is found, temp settles just above it. Otherwise
				// the larger element moves up and temp moves down one slot.
				if(comp <= temp) {
					buf = buf.putInt(i+e, temp);
					break;
				}
				else {
					buf = buf.putInt(i+e, comp);
					buf = buf.putInt(i, temp);
				}
				
			}
			
		}
		
		
	}
	// Returns the insertion position for the element, or -1 if it is already present.
	static int binarySearch(ByteBuffer buf, int element, int cardinality) {
		
		if(cardinality == 0)
			return 0;
		int num;
		int start = 0;
		int end = cardinality;
		// Out-of-range fast paths also set up the loop's bounds, because the element then lies
		// between the first and last values.
		if(element < ByteBufferManager.getUncompressedInt(buf, start))
			return start;
		if(element > ByteBufferManager.getUncompressedInt(buf, end - 1))
			return end;
		while(true) {
			
			int mid = (start + end)/ 2;
			num = ByteBufferManager.getUncompressedInt(buf, mid);
			
			// The range has narrowed to one slot. E.g. [2,5,9] with 6 goes to start=1 and end=2,
			// then mid=1 holds 5≠6, so 6 is inserted at 2.
			if(mid == start) {
				if(num == element)
					return -1;
				else
					return end;
			}
			if(element == num)
				return -1;
			else if(element > num)
				start = mid;
			else
				end = mid;
		}
		
		
	}

}
