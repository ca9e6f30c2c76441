package com.welmerix.common.pcsa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PCSAFunctionTest {

  private final PCSAFunction function = new PCSAFunction();

  /** A sketch of the ints from (inclusive) to to (exclusive). */
  private ByteBuffer sketch(int from, int to) {
    ByteBuffer buffer = function.newByteBuffer();
    for (int i = from; i < to; i++) {
      buffer = function.apply(buffer, i);
    }
    return buffer;
  }

  /** Two sketches hold the same set when the bytes they occupy are the same. */
  private void assertSameSet(ByteBuffer expected, ByteBuffer actual) {
    assertEquals(function.toRequiredHexString(expected), function.toRequiredHexString(actual));
  }

  @Test
  void sketchIsExactUpTo1000ValuesThenLinearCounterThenHyperLogLog() {
    ByteBuffer buffer = function.newByteBuffer();
    // A repeated value is not counted again, while fewer than 1000 are held.
    for (int i = 0; i < 1000; i++) {
      buffer = function.apply(buffer, -i / 2 * 7);
      buffer = function.apply(buffer, -i * 7);
    }
    assertEquals(1000.0, function.toDouble(buffer));
    assertEquals(0, buffer.get(1));

    buffer = function.apply(buffer, 1);
    assertEquals(1, buffer.get(1));
    assertEquals(1001, function.toDouble(buffer), 50);
    for (int i = 2; i <= 11000; i++) {
      buffer = function.apply(buffer, i);
    }
    assertEquals(11999, function.toDouble(buffer), 600);
    assertEquals(1, buffer.get(1));

    for (int i = 11001; i <= 30000; i++) {
      buffer = function.apply(buffer, i);
    }
    assertEquals(30999, function.toDouble(buffer), 3100);
    assertEquals(2, buffer.get(1));

    ByteBuffer longs = function.newByteBuffer();
    ByteBuffer strings = function.newByteBuffer();
    for (long value : new long[] {1L << 40, 3, 1L << 40, -3}) {
      longs = function.applyLong(longs, value);
      strings = function.applyString(strings, "v" + value);
    }
    assertEquals(3.0, function.toDouble(longs));
    assertEquals(3.0, function.toDouble(strings));
    // Longs that share their low 32 bits still count apart.
    for (int i = 0; i < 5000; i++) {
      longs = function.applyLong(longs, i * (1L << 33));
    }
    assertEquals(5003, function.toDouble(longs), 250);
  }

  @Test
  void mergeGivesTheUnionOfSmallAndCompressedSketches() {
    // Both small: the merge from the top ends with the source used up first, the destination used
    // up first, or both together.
    ByteBuffer odd = function.apply(function.apply(function.apply(function.newByteBuffer(), 1), 3), 5);
    ByteBuffer even = function.apply(function.apply(function.apply(function.newByteBuffer(), 2), 3), 4);
    ByteBuffer oddCopy = function.hexStringToByteBuffer(function.toHexString(odd));
    assertSameSet(sketch(1, 6), function.merge(even, odd));
    assertSameSet(sketch(1, 6), function.merge(oddCopy, even));
    assertSameSet(sketch(1, 6), function.merge(sketch(1, 6), sketch(1, 6)));
    // Both small, more than 1000 values together: compressed, whichever holds the larger values.
    assertSameSet(sketch(0, 1200), function.merge(sketch(0, 600), sketch(600, 1200)));
    assertSameSet(sketch(0, 1200), function.merge(sketch(600, 1200), sketch(0, 600)));
    // Small with compressed, either way round.
    assertSameSet(sketch(0, 2500), function.merge(sketch(0, 2000), sketch(1500, 2500)));
    assertSameSet(sketch(0, 2500), function.merge(sketch(1500, 2500), sketch(0, 2000)));
    // Both compressed, and one past the linear counter's range.
    assertSameSet(sketch(0, 3000), function.merge(sketch(0, 2000), sketch(1000, 3000)));
    ByteBuffer large = sketch(0, 20000);
    function.toDouble(large);
    ByteBuffer union = function.merge(sketch(15000, 25000), large);
    assertEquals(2, union.get(1));
    assertEquals(25000, function.toDouble(union), 2500);
  }

  @Test
  void bulkUnionWritesTheUnionIntoTheDestination() {
    ByteBuffer small = function.newByteBuffer();
    function.bulkUnion(Arrays.asList(sketch(0, 10), sketch(5, 20), sketch(20, 30)), small);
    assertSameSet(sketch(0, 30), small);

    ByteBuffer grown = function.newByteBuffer();
    function.bulkUnion(Arrays.asList(sketch(0, 600), sketch(600, 1200), sketch(1200, 1300)), grown);
    assertSameSet(sketch(0, 1300), grown);

    ByteBuffer mixed = function.newByteBuffer();
    function.bulkUnion(Arrays.asList(sketch(5000, 5010), sketch(0, 3000), sketch(2990, 3010)), mixed);
    assertSameSet(function.merge(sketch(0, 3010), sketch(5000, 5010)), mixed);
  }

  @Test
  void hexStringsRoundTripAtTheOccupiedWidth() {
    ByteBuffer large = sketch(0, 20000);
    int[] widths = {8 + 3 * 4, 1407, 907};
    ByteBuffer[] buffers = {sketch(0, 3), sketch(0, 2000), large};
    for (int i = 0; i < buffers.length; i++) {
      ByteBuffer buffer = buffers[i];
      assertEquals(widths[i], function.getByteArrayWidth(buffer));
      assertEquals(widths[i], PCSAFunction.requiredByteArrayWidth(buffer));
      String full = function.toHexString(buffer);
      String required = function.toRequiredHexString(buffer);
      assertEquals(2 * 4104, full.length());
      assertEquals(full, function.toReadableHexString(buffer));
      assertEquals(2 * widths[i], required.length());
      assertEquals(full.substring(0, required.length()), required);
      assertEquals(function.toDouble(buffer), function.toDouble(function.hexStringToByteBuffer(required)));
      assertEquals(function.toDouble(buffer), function.toDouble(function.hexStringToByteBuffer(full)));
    }
    assertEquals(2, large.get(1));
  }

  @Test
  void convertToV2ReadsOldUncompressedAndCompressedBuffers() {
    // v0: byte 0 is 0 (uncompressed), the count is the short at 1, unsorted ints from byte 8.
    ByteBuffer v0 = ByteBuffer.allocate(4104).putShort(1, (short) 3).putInt(8, 30).putInt(12, -10).putInt(16, 20);
    ByteBuffer converted = function.convertToV2(v0);
    assertEquals(2, converted.get(0));
    assertEquals(0, converted.get(1));
    assertEquals(12, converted.getShort(2));
    assertEquals(3, converted.getShort(4));
    assertEquals(Arrays.asList(-10, 20, 30), Arrays.asList(converted.getInt(8), converted.getInt(12), converted.getInt(16)));
    converted = function.apply(function.apply(converted, 20), 25);
    assertEquals(4.0, function.toDouble(converted));

    // v1: byte 0 is 1 (compressed), a 500-byte linear counter from byte 8, then 32-bit PCSA maps.
    ByteBuffer v1 = ByteBuffer.allocate(4104).put(0, (byte) 1);
    for (int i = 8; i < 20; i++) {
      v1.put(i, (byte) 0xFF);
    }
    v1.put(20, (byte) 0xF0);
    v1.put(508, (byte) 0x04).put(515, (byte) 0x01);
    converted = function.convertToV2(v1);
    assertEquals(2, converted.get(0));
    assertEquals(1, converted.get(1));
    assertEquals(1399, converted.getShort(2));
    // Each map becomes an HLL register: its highest set bit plus one, and 0 when empty.
    assertEquals(Arrays.asList((byte) 6, (byte) 32, (byte) 0), Arrays.asList(converted.get(8), converted.get(9), converted.get(10)));
    assertEquals((byte) 0xFF, converted.get(907));
    assertEquals((byte) 0xF0, converted.get(919));
    // 100 of 4000 linear counter bits set: -4000 ln(3900 / 4000) = 101.3.
    assertEquals(101.0, function.toDouble(converted));
  }
}
