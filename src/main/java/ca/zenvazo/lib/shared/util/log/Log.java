/*
 * One method per level, named by its initial; only d, w and e have forms that also take a
 * Throwable.
 */
package ca.zenvazo.lib.shared.util.log;

/**
 * Writes tagged messages at levels 0 (verbose) to 4 (error); get one from {@link LogFactory}.
 */
@Deprecated
public interface Log {

  void v(String message);

  void d(String message);

  void d(String message, Throwable throwable);

  void i(String message);

  void w(String message);

  void w(String message, Throwable throwable);

  void e(String message);

  void e(String message, Throwable throwable);
}
