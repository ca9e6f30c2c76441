package com.welmerix.common.compressedSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class CompressedSetTest {

  private final CompressedSet set = new CompressedSet();

  private ByteBuffer of(int from, int to) {
    ByteBuffer buffer = set.newByteBuffer();
    for (int i = from; i < to; i++) {
      buffer = set.addInt(buffer, i);
    }
    return buffer;
  }

  @Test
  void checksumFollowsTheSet() {
    ByteBuffer ordered = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 1), 2), 3);
    ByteBuffer shuffled = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 3), 1), 2);
    ByteBuffer other = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 1), 2), 4);
    assertEquals(set.checksum(ordered), set.checksum(shuffled));
    assertNotEquals(set.checksum(ordered), set.checksum(other));
    assertEquals(set.checksum(of(0, 2000)), set.checksum(of(0, 2000)));
    assertNotEquals(set.checksum(of(0, 2000)), set.checksum(of(1, 2001)));
  }

  @Test
  void stateTwoIsEnteredOncePastTheLinearCountersRange() {
    ByteBuffer small = of(0, 2000);
    assertEquals(2000, set.cardinality(small), 100);
    assertEquals(1407, set.actualOccupiedSpace(small));
    assertEquals(1, ByteBufferManager.getState(small));

    ByteBuffer read = of(0, 13000);
    assertEquals(1, ByteBufferManager.getState(read));
    assertEquals(13000, set.cardinality(read), 1300);
    assertEquals(2, ByteBufferManager.getState(read));

    ByteBuffer sized = of(0, 13000);
    assertEquals(907, set.actualOccupiedSpace(sized));
    assertEquals(2, ByteBufferManager.getState(sized));
  }

  @Test
  void convertRefusesAnUnknownVersion() {
    ByteBuffer buffer = set.newByteBuffer().put(0, (byte) 3);
    RuntimeException e = assertThrows(RuntimeException.class, () -> set.convert(buffer));
    assertEquals("[PCSA] CORRUPT PCSA BUFFER. Buffer belongs to an unknown version.", e.getMessage());
  }
}
