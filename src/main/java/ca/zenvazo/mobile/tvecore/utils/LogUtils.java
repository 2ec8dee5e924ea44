package ca.zenvazo.mobile.tvecore.utils;

/**
 * The app's logging entry point; the tags and log methods are those of the opt-in library.
 */
public class LogUtils extends ca.zenvazo.optinlibrary.common.utils.LogUtils {
}
