/*
 * Holds one log event and checks its arguments when it is built. The tag, time and a non-empty
 * target set are required, and the level must lie between 0 and 4. The target set passes through
 * DefensiveUtil.copySet both when it is stored and when it is read. The other getters return the
 * stored fields as they are.
 */
package ca.zenvazo.lib.shared.util.log;

import ca.zenvazo.lib.shared.exception.BMInvalidArgumentException;
import ca.zenvazo.lib.shared.exception.BMNullArgumentException;
import ca.zenvazo.lib.shared.util.DefensiveUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;

/**
 * A default implementation of {@link LogEvent}.
 */
@Deprecated
class DefaultLogEvent implements LogEvent {

  private final String tag;
  private final int level;
  private final String message;
  private final Throwable throwable;
  private final Date time;
  private final StackTraceElement[] stack;
  private final Set<LogTarget> logTargets;

  DefaultLogEvent(final String tag, final int level, final String message, final Throwable throwable, final Date time,
                  final StackTraceElement[] stack, final Set<LogTarget> logTargets) {
    // The checks run in order and the first failure throws; level 5, for example, raises
    // BMInvalidArgumentException "level can not be above 4". Because of this range,
    // ConsoleLogTarget's wtf branch is never reached for these events.
    if (tag == null) {
      throw new BMNullArgumentException("tag can not be null.");
    } else if (level < 0) {
      throw new BMInvalidArgumentException("level can not be below 0.");
    } else if (level > 4) {
      throw new BMInvalidArgumentException("level can not be above 4.");
    } else if (time == null) {
      throw new BMNullArgumentException("time can not be null.");
    } else if (logTargets == null) {
      throw new BMNullArgumentException("logTargets can not be null.");
    } else if (logTargets.isEmpty()) {
      throw new BMInvalidArgumentException("logTargets can not be empty.");
    }

    this.tag = tag;
    this.level = level;
    // Message and throwable may be null.
    this.message = message;
    this.throwable = throwable;
    this.time = time;
    // A null stack becomes an empty array, so getStack never returns null and ConsoleLogTarget's
    // stack.length check is always valid.
    this.stack = stack == null ? new StackTraceElement[0] : stack;
    this.logTargets = DefensiveUtil.copySet(logTargets);
  }

  @Override
  public String toString() {
    // The stack is left out of this text.
    return "DefaultLogEvent{" + "tag='" + tag + '\'' + ", level=" + level + ", message='" + message + '\'' +
           ", throwable=" + throwable + ", time=" + time + ", logTargets=" +
           Arrays.toString(logTargets.toArray()) + '}';
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public Throwable getThrowable() {
    return throwable;
  }

  @Override
  public StackTraceElement[] getStack() {
    // The stored array itself is returned, so a caller that writes into it changes this event.
    return stack;
  }

  @Override
  public Set<LogTarget> getLogTargets() {
    return DefensiveUtil.copySet(logTargets);
  }
}
