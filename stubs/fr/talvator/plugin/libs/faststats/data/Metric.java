// Stand-in for the rest of the vendored FastStats library (not served by any registry).
package fr.talvator.plugin.libs.faststats.data;

public interface Metric<T> {
}
