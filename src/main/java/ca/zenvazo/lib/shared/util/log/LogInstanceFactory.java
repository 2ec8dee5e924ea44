/*
 * Package-private, so Log implementations can be supplied by tag only from within this package.
 */
package ca.zenvazo.lib.shared.util.log;

/**
 * Creates the {@link Log} instances handed out by {@link LogFactory}.
 */
@Deprecated
interface LogInstanceFactory {

  Log newInstance(String tag);
}
