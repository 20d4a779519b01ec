package compat;

import primary.PrimaryAliasTarget;

/**
 * Deprecated alias that only inherits PrimaryAliasTarget and adds no members.
 */
@Deprecated
public class DeprecatedAlias1 extends PrimaryAliasTarget {
}
