/*
 * Checks that CompressedSet's checksum depends on the set's content and not on insertion order,
 * and that convert rejects a buffer whose version byte it does not know.
 */
package com.welmerix.common.compressedSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class CompressedSetTest {

  private final CompressedSet set = new CompressedSet();

  @Test
  void checksumFollowsTheSet() {
    // addInt returns the buffer to keep using, so inserts are chained. The three buffers hold {1,
    // 2, 3}, the same set inserted in another order, and {1, 2, 4}.
    ByteBuffer ordered = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 1), 2), 3);
    ByteBuffer shuffled = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 3), 1), 2);
    ByteBuffer other = set.addInt(set.addInt(set.addInt(set.newByteBuffer(), 1), 2), 4);
    assertEquals(set.checksum(ordered), set.checksum(shuffled));
    assertNotEquals(set.checksum(ordered), set.checksum(other));
  }

  @Test
  void convertRefusesAnUnknownVersion() {
    // Writing 3 into byte 0 is enough for convert to throw with the exact message checked below.
    ByteBuffer buffer = set.newByteBuffer().put(0, (byte) 3);
    RuntimeException e = assertThrows(RuntimeException.class, () -> set.convert(buffer));
    assertEquals("[PCSA] CORRUPT PCSA BUFFER. Buffer belongs to an unknown version.", e.getMessage());
  }
}
