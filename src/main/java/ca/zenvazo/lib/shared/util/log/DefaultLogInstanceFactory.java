/*
 * Default LogInstanceFactory: each call delegates to DefaultLog.newInstance with the given tag.
 */
package ca.zenvazo.lib.shared.util.log;

@Deprecated
class DefaultLogInstanceFactory implements LogInstanceFactory {

  @Override
  public Log newInstance(final String tag) {
    return DefaultLog.newInstance(tag);
  }
}
