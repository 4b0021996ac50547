/*
 * Thrown as an IOException when an HTTP/2 stream is reset, keeping the reset's ErrorCode in a
 * public field.
 */
package app.stream;

import okhttp3.internal.http2.ErrorCode;

import java.io.IOException;

public final class StreamResetException extends IOException {

    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
