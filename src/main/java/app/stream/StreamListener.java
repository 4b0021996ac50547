/*
 * Callbacks through which HTTP/2 stream events reach their handler, keyed by stream id: request
 * headers, response headers, body data and resets.
 */
package app.stream;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Header;

import java.io.IOException;
import java.util.List;

public interface StreamListener {

    // Accepts every stream and discards incoming data.
    StreamListener NO_OP_LISTENER = new StreamListener() {

        @Override
        public boolean onRequestHeaders(int streamId, List<Header> requestHeaders) {
            return true;
        }

        @Override
        public boolean onHeaders(int streamId, List<Header> responseHeaders, boolean isLast) {
            return true;
        }

        @Override
        public boolean onData(int streamId, okio.BufferedSource data, int streamBytesCount, boolean isLast) throws IOException {
            // Skips exactly streamBytesCount bytes, so the data of this call is consumed and the
            // source moves past it.
            data.skip(streamBytesCount);
            return true;
        }

        @Override
        public void onReset(int streamId, ErrorCode error) {
        }
    };

    boolean onRequestHeaders(int streamId, List<Header> requestHeaders);

    boolean onHeaders(int streamId, List<Header> responseHeaders, boolean isLast);

    boolean onData(int streamId, okio.BufferedSource data, int streamBytesCount, boolean isLast) throws IOException;

    void onReset(int streamId, ErrorCode error);
}
