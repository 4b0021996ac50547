/*
 * Factory methods wrap a file, a string or a range of a byte array in an anonymous RequestBody
 * that reports its media type and length and copies its bytes into an Okio BufferedSink.
 * createFromString encodes the text and hands off to createFromBytes, which hands off to
 * createFromBytesRange. So every in-memory body ends up as one range-backed implementation. The
 * file body is the other implementation and reads the file again on every write.
 */
package app.body;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/** Supplies the body of an HTTP request. */
public abstract class RequestBody {

  public static RequestBody createFromFile(final @Nullable MediaType contentType,
                                                      final File file) {
    // Checked up front, so a null file fails here rather than later inside contentLength or
    // writeTo.
    if (file == null) {
      throw new NullPointerException("file == null");
    }

    return new RequestBody() {
      @Override
      public @Nullable
      MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // Evaluated on each call rather than captured at creation, so it reflects the file's size
        // at the moment the length is asked for.
        return file.length();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
          // A fresh source is opened for every writeTo, so the same body can be written more than
          // once.
          source = Okio.source(file);
          sink.writeAll(source);
        } finally {
          // Runs even when writeAll throws; source is still null if opening the file failed.
          Util.closeQuietly(source);
        }
      }
    };
  }

  public static RequestBody createFromString(@Nullable MediaType contentType, String content) {
    Charset charset = StandardCharsets.UTF_8;
    // With no content type, the text is encoded as UTF-8 and the body has no media type.
    if (contentType != null) {
      charset = contentType.charset();
      if (charset == null) {
        charset = StandardCharsets.UTF_8;
        // A type without a charset gets one appended so the header matches the encoding, e.g.
        // "text/plain" becomes "text/plain; charset=utf-8".
        contentType = MediaType.parse(contentType + "; charset=utf-8");
      }
    }
    byte[] bytes = content.getBytes(charset);
    return createFromBytes(contentType, bytes);
  }

  public static RequestBody createFromBytes(@Nullable MediaType contentType, byte[] content) {
    return createFromBytesRange(contentType, content, 0, content.length);
  }

  public static RequestBody createFromBytesRange(final @Nullable MediaType contentType,
                                                        final byte[] content, final int offset,
                                                        final int byteCount) {
    if (content == null) {
      throw new NullPointerException("content == null");
    }
    // Throws for ranges outside the array, e.g. length 10, offset 8, byteCount 5.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override
      public @Nullable
      MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        // Reports the range length, not the whole array's length.
        return byteCount;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // Writes straight from the captured array, so changes made to it after creation are what
        // get sent.
        sink.write(content, offset, byteCount);
      }
    };
  }

  /**
   * Returns the Content-Type header for this body.
   */
  public abstract @Nullable MediaType contentType();


  /**
   * Returns the number of bytes that will be written to {@code sink} in a call to {@link
   * #writeTo}.
   */
  public abstract long contentLength();


  /**
   * Writes the content of this request to {@code sink}.
   */
  public abstract void writeTo(BufferedSink sink) throws IOException;
}
