package app.factory;

import app.random.RandomBase;

/**
 * Builds the platform-specific parts that objects use, such as their random source.
 */
public abstract class BaseFactory {
    /**
     * Subclasses supply the random source for their platform.
     */
    public abstract RandomBase createRandom();
}
