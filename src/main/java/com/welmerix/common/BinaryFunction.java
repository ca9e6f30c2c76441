/*
 * Declares the operations on a set summary held in a ByteBuffer: creating one, adding int or long
 * values, merging or bulk-unioning several, estimating a count as a double, converting to and from
 * hex, and converting to version 2.
 */
package com.welmerix.common;

import java.nio.ByteBuffer;

public interface BinaryFunction {

  public double toDouble(final ByteBuffer buffer);

  public ByteBuffer apply(final ByteBuffer buffer, final int value);

  public ByteBuffer applyLong(final ByteBuffer buffer, final long value);

  public ByteBuffer merge(final ByteBuffer inLeft, final ByteBuffer inRight);

  public ByteBuffer newByteBuffer();

  public String toHexString(final ByteBuffer buffer);

  public ByteBuffer hexStringToByteBuffer(final String inHex);
  /**
   * Returns the length of the Byte array, used to generate this
   * byte buffer.
   */
  public int getByteArrayWidth(ByteBuffer buffer);

  public void bulkUnion(Iterable<ByteBuffer> buffers, ByteBuffer resultBuffer);

  public ByteBuffer convertToV2(final ByteBuffer buffer);

}
