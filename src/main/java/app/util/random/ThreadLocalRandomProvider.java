/*
 * Provides the calling thread's ThreadLocalRandom after passing it through
 * Checks.checkExpressionValue; the returned Random belongs to that thread, so use it only there.
 */
package app.util.random;

import app.lang.Checks;
import app.random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public Random provide() {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        Checks.checkExpressionValue(threadLocalRandom, "ThreadLocalRandom.current()");
        return threadLocalRandom;
    }
}
