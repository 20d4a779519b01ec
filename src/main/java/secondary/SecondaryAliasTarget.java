package secondary;

/**
 * The class that compat.DeprecatedAlias2 stands for.
 */
public class SecondaryAliasTarget {
}
