package e4;

/**
 * Base of the range helpers in f_2.
 */
class e_2 {
}
