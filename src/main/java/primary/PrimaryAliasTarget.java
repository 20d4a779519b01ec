package primary;

/**
 * The class that compat.DeprecatedAlias1 stands for.
 */
public class PrimaryAliasTarget {
}
