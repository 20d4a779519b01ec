package app.random;

/**
 * A source of random values.
 */
public abstract class RandomBase {
}
