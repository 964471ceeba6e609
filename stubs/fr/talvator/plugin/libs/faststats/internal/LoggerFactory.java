// Stand-in for the rest of the vendored FastStats library (not served by any registry).
package fr.talvator.plugin.libs.faststats.internal;

public abstract class LoggerFactory {

    public abstract Logger getLogger(Class<?> clazz);
}
