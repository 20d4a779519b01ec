/*
 * Factory whose createRandom returns a new ThreadLocalRandomProvider on each call.
 */
package app.model;

import app.factory.BaseFactory;
import app.random.RandomBase;
import app.util.random.ThreadLocalRandomProvider;

public class ModelFactory extends BaseFactory {
    @Override
    public RandomBase createRandom() {
        return new ThreadLocalRandomProvider();
    }
}
