package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

/**
 * Random implementation backed by the current thread's ThreadLocalRandom.
 */
public final class PlatformRandom extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        // Fetched on each call because ThreadLocalRandom instances belong to a single thread.
        final Random r = ThreadLocalRandom.current();
        return r;
    }
}
