// Stand-in for the rest of the vendored FastStats library (not served by any registry).
package fr.talvator.plugin.libs.faststats.internal;

import org.jspecify.annotations.Nullable;

public interface Logger {

    String caller();

    LoggerFactory factory();

    void print(LogLevel level, @Nullable Throwable throwable, String message);

    enum LogLevel {
        INFO, WARN, ERROR
    }
}
