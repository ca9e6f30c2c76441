/*
 * Reads and writes fields of a fixed-size set buffer by absolute index, so the buffer's position
 * never moves. It covers a header (version, type, payload size, uncompressed cardinality), ints
 * stored after the header, and bit or byte regions whose start comes from a Configuration. setBit
 * and getBit share the mask tables.
 */
package com.welmerix.common.compressedSet;

import com.welmerix.common.hash.MurmurHash3;

import java.nio.ByteBuffer;

class ByteBufferManager {

  /**
   * readMask[i] has only bit i set, counting from the most significant end: readMask[0] is 0x80
   * and readMask[7] is 0x01.
   */
  private static final byte[] readMask;
  private static final byte[] writeMask;

  static {
    readMask = new byte[8];
    readMask[7] = 0x01;

    for (int i = 6; i >= 0; i--) {
      readMask[i] = (byte) (readMask[i + 1] << 1);
    }

    // Shift-and-add-one builds the complement of readMask: writeMask[7] is 0xFE, writeMask[6] is
    // 0xFD and writeMask[0] is 0x7F, so ANDing with it clears exactly one bit.
    writeMask = new byte[8];
    writeMask[7] = (byte) 0xFE;

    for (int i = 6; i >= 0; i--) {
      writeMask[i] = (byte) ((writeMask[i + 1] << 1) + 1);
    }
  }

  public static ByteBuffer create() {

    // ByteBuffer.allocate zero-fills, so the type byte starts at 0 and isCompressed reports false.
    ByteBuffer b = ByteBuffer.allocate(Configuration.TOTAL_SIZE);
    b = b.put(Configuration.VERSION_POS, (byte) 2);
    b = b.putShort(Configuration.V2_PAYLOAD_SIZE_POS, (short) 0);
    return b;

  }

  private static ByteBuffer setBit(final int absolutePos, final boolean val, ByteBuffer buffer) {
    // Positions count bits across the whole buffer: position 13 is byte 1, with mask readMask[5] =
    // 0x04.
    final int bytePos = absolutePos / 8;
    final int bitPos = absolutePos % 8;
    if (val) {
      buffer = buffer.put(bytePos, (byte) (buffer.get(bytePos) | readMask[bitPos]));
    } else {
      buffer = buffer.put(bytePos, (byte) (buffer.get(bytePos) & writeMask[bitPos]));
    }
    return buffer;
  }

  public static ByteBuffer setLCBit(ByteBuffer buffer, final int position, final Configuration config) {
    // lcOffset() is a byte offset, so it is scaled by 8 before the bit position is added;
    // setLCByte and getLCByte use it unscaled.
    final int lcOffset = (config.lcOffset() * 8) + position;
    return setBit(lcOffset, true, buffer);
  }

  public static ByteBuffer setLCByte(ByteBuffer buffer, final int position, final byte b, final Configuration config) {
    final int lcOffset = config.lcOffset() + position;
    return buffer.put(lcOffset, b);
  }

  public static ByteBuffer setUncompressedInt(ByteBuffer buffer, int pos, final int value) {
    // Element indexes start right after the header, each ELEMENT_SIZE bytes apart.
    pos*=Configuration.ELEMENT_SIZE;
    pos+=Configuration.HEADER_SIZE;
    return buffer.putInt(pos, value);
  }

  public static ByteBuffer setUncompressedCardinality(ByteBuffer buffer, final short cardinality) {
    return buffer.putShort(Configuration.V2_UNCOMPRESSED_CARD_POS, cardinality);
  }

  public static ByteBuffer setState(ByteBuffer buffer, final int state) {
    return buffer.put(Configuration.V2_TYPE_POS, (byte) state);
  }

  public static ByteBuffer setPayloadSize(ByteBuffer buf, final int size) {
    // Stored as a signed short, which getOccupiedBufferWidth reads back and adds to HEADER_SIZE.
    return buf.putShort(Configuration.V2_PAYLOAD_SIZE_POS, (short) size);
  }

  public static ByteBuffer markCompressed(ByteBuffer buffer) {
    buffer = buffer.putShort(Configuration.V2_PAYLOAD_SIZE_POS, Configuration.V2_COMPRESSED_SIZE);
    return buffer.put(Configuration.V2_TYPE_POS, (byte) 1);
  }

  public static ByteBuffer copyHeader(final ByteBuffer from, ByteBuffer to) {
    // Relies on the header occupying bytes 0 to HEADER_SIZE - 1 in both buffers.
    for (int i = 0; i < Configuration.HEADER_SIZE; i++) {
      to = to.put(i, from.get(i));
    }
    return to;
  }

  public static boolean isCompressed(final ByteBuffer buffer) {
    // Any nonzero type byte counts as compressed, not only the 1 written by markCompressed.
    if (buffer.get(Configuration.V2_TYPE_POS) != 0) {
      return true;
    }
    return false;
  }

  public static int getState(final ByteBuffer buffer) {
    return buffer.get(Configuration.V2_TYPE_POS);
  }

  private static boolean getBit(final int absolutePos, final ByteBuffer buffer) {
    final int bytePos = absolutePos / 8;
    final int bitPos = absolutePos % 8;
    if ((buffer.get(bytePos) & readMask[bitPos]) != 0) {
      return true;
    }

    return false;
  }

  public static boolean getLCBit(final ByteBuffer buffer, final int position, final Configuration config) {
    final int lcOffset = (config.lcOffset() * 8) + position;
    return getBit(lcOffset, buffer);
  }

  public static boolean getPCSABit(final ByteBuffer buffer, final int position, final Configuration config) {
    final int pcsaOffset = (config.pcsaOffset() * 8) + position;
    return getBit(pcsaOffset, buffer);
  }

  public static byte getLCByte(final ByteBuffer buffer, final int position, final Configuration config) {
    final int lcOffset = config.lcOffset() + position;
    return buffer.get(lcOffset);
  }

  public static int getUncompressedInt(final ByteBuffer buffer, int pos) {
    pos*=Configuration.ELEMENT_SIZE;
    pos += Configuration.HEADER_SIZE;
    return buffer.getInt(pos);
  }

  public static int getUncompressedCardinality(final ByteBuffer buffer) {
    return buffer.getShort(Configuration.V2_UNCOMPRESSED_CARD_POS);
  }

  public static long checksum(final ByteBuffer buffer) {
    // Hashes the entire backing array with seed 0, including bytes beyond the occupied width, and
    // keeps the first 64 bits of the 128-bit result.
    final byte [] array = buffer.array();
    long[] hashes = MurmurHash3.MurmurHash3_x64_128(array, 0);
    return hashes[0];
  }

  /**
   * The occupied buffer width is the size of the header, plus the payload.
   */
  public static int getOccupiedBufferWidth(ByteBuffer buffer) {
    return buffer.getShort(Configuration.V2_PAYLOAD_SIZE_POS) + Configuration.HEADER_SIZE;
  }

  public static int getVersion(ByteBuffer buf) {
    return buf.get(Configuration.VERSION_POS);
  }

}
