/*
 * Adapts the logger API to one Printer supplied by the caller, and every logger this factory hands
 * out sends its output to that printer. Loggers are inner instances, so each one reports the
 * factory that made it and the class name it was made for.
 */
package fr.talvator.plugin.libs.faststats.internal;

import org.jspecify.annotations.Nullable;

public final class PlatformLoggerFactory extends LoggerFactory {
  private final Printer printer;

  public PlatformLoggerFactory(final Printer printer) {
    this.printer = printer;
  }

  @Override
  public Logger getLogger(final Class<?> clazz) {
    return new PlatformLogger(clazz.getName());
  }

  @FunctionalInterface
  public interface Printer {
    void print(Logger.LogLevel level, @Nullable Throwable throwable, String message);
  }

  final class PlatformLogger implements Logger {
    private final String caller;

    private PlatformLogger(final String caller) {
      this.caller = caller;
    }

    @Override
    public String caller() {
      return this.caller;
    }

    @Override
    public LoggerFactory factory() {
      return PlatformLoggerFactory.this;
    }

    @Override
    public void print(final LogLevel level, @Nullable final Throwable throwable, final String message) {
      // The caller name is not passed on; the printer gets only the level, the throwable and the
      // message.
      PlatformLoggerFactory.this.printer.print(level, throwable, message);
    }
  }
}
