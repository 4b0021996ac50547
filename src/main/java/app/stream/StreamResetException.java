package app.stream;

import app.stream.b_2;

import java.io.IOException;

public final class StreamResetException extends IOException {

    /**
     * The code is kept as a field so callers can act on it without parsing the message.
     */
    public final b_2 errorCode;

    public StreamResetException(b_2 errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
