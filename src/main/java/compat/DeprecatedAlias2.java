package compat;

import secondary.SecondaryAliasTarget;

/**
 * Deprecated alias that only inherits SecondaryAliasTarget and adds no members.
 */
@Deprecated
public class DeprecatedAlias2 extends SecondaryAliasTarget {
}
