package ca.zenvazo.optinlibrary.common.utils;

public class LogUtils {

  /**
   * Names up to 23 characters are returned unchanged; longer ones are cut to their first 22
   * characters.
   */
  public static String makeLogTag(String str) {
    if (str.length() > 23) {
      return str.substring(0, 22);
    }

    return str;
  }

  /**
   * WARNING: Don't use this when obfuscating class names with Proguard!
   */
  public static String makeLogTag(Object obj) {
    // The tag comes from the runtime class's simple name, so a renamed class yields a different
    // tag.
    return makeLogTag(obj.getClass());
  }

  /**
   * WARNING: Don't use this when obfuscating class names with Proguard!
   */
  public static String makeLogTag(Class<?> cls) {
    return makeLogTag(cls.getSimpleName());
  }

  // Logging is disabled; the methods below intentionally do nothing.
  public static void LOGD(final String tag, String message) {
  }

  public static void LOGD(final String tag, String message, Throwable cause) {
  }

  public static void LOGW(final String tag, String message) {
  }

  public static void LOGI(final String tag, String message) {
  }

  public static void LOGE(final String tag, String message) {
  }

  public static void LOGE(final String tag, String message, Throwable cause) {
  }

}
