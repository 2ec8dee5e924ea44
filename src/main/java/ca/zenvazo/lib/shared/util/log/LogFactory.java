package ca.zenvazo.lib.shared.util.log;

/**
 * Creates logger instances.
 */
@Deprecated
public class LogFactory {

  /**
   * Created lazily on first use; the check is not synchronized.
   */
  private static LogInstanceFactory logInstanceFactory;


  /**
   * Get a new logger instance.
   *
   * @return A new logger instance.
   */
  public static Log newInstance() {
    // A null tag ends up as the default tag in DefaultLog.
    return newInstance(null);
  }


  /**
   * Get a new logger instance.
   *
   * @param tag The tag used for the log.
   *
   * @return A new logger instance.
   */
  public static Log newInstance(final String tag) {
    if (logInstanceFactory == null) {
      logInstanceFactory = new DefaultLogInstanceFactory();
    }

    return logInstanceFactory.newInstance(tag);
  }
}
