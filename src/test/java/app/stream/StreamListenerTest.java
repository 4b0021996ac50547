/*
 * Checks that NO_OP_LISTENER.onData consumes the given byte count from the buffer and returns
 * true. After 4 bytes of abcdef are skipped, ef remains.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okio.Buffer;

import org.junit.Test;

public class StreamListenerTest {

  @Test
  public void theNoOpListenerSkipsExactlyTheStreamsBytes() throws Exception {
    Buffer data = new Buffer().writeUtf8("abcdef");
    assertTrue(StreamListener.NO_OP_LISTENER.onData(3, data, 4, false));
    assertEquals("ef", data.readUtf8());
  }
}
