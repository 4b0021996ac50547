package async;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

/**
 * Runs a block later on the main thread.
 */
public final class AsyncRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private AsyncRunner() {
    }

    public static void execute(Function0<?> block) {
        MAIN_HANDLER.post(block::invoke);
    }
}
