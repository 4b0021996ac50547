package app.stream;

import app.stream.b_2;
import app.stream.c_2;

import java.util.List;

/**
 * Every callback in NO_OP_LISTENER returns true, so no stream or header set is refused.
 */
public interface StreamListener {

    // Accepts every stream and discards incoming data.
    StreamListener NO_OP_LISTENER = new StreamListener() {

        @Override
        public boolean onRequestHeaders(int streamId, List<c_2> requestHeaders) {
            return true;
        }

        @Override
        public boolean onHeaders(int streamId, List<c_2> responseHeaders, boolean isLast) {
            return true;
        }

        @Override
        public boolean onData(int streamId, k6.e_2 data, int streamBytesCount, boolean isLast) {
            // Skips exactly streamBytesCount bytes, so this stream's data is discarded rather than
            // left unread.
            data.skip(streamBytesCount);
            return true;
        }

        @Override
        public void onReset(int streamId, b_2 error) {
        }
    };

    boolean onRequestHeaders(int streamId, List<c_2> requestHeaders);

    boolean onHeaders(int streamId, List<c_2> responseHeaders, boolean isLast);

    boolean onData(int streamId, k6.e_2 data, int streamBytesCount, boolean isLast);

    void onReset(int streamId, b_2 error);
}
