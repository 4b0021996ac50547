package elveto.activity.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-thread Handler that holds back messages while paused and delivers them on resume.
 * storeMessage decides which messages are kept while paused; the others are dropped.
 */
public abstract class PauseHandler extends Handler {

    private final List<Message> messageBuffer = new ArrayList<>();
    private boolean paused = false;

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    public final void pause() {
        paused = true;
    }

    public final void resume() {
        paused = false;
        while (!messageBuffer.isEmpty()) {
            Message message = messageBuffer.remove(0);
            sendMessage(message);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (paused) {
            if (storeMessage(msg)) {
                Message copy = new Message();
                copy.copyFrom(msg);
                messageBuffer.add(copy);
            }
        } else {
            processMessage(msg);
        }
    }

    /** Whether a message that arrives while paused is kept for resume. */
    protected abstract boolean storeMessage(Message message);

    protected abstract void processMessage(Message message);
}
