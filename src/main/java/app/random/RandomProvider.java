package app.random;

import java.util.Random;

/**
 * A source of random values backed by a platform {@link Random}.
 */
public abstract class RandomProvider extends RandomBase {
    /**
     * Returns the platform Random that backs this source.
     */
    public abstract Random provide();
}
