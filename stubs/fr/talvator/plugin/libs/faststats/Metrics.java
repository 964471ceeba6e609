// Stand-in for the rest of the vendored FastStats library (not served by any registry); nothing starts metrics.
package fr.talvator.plugin.libs.faststats;

import fr.talvator.plugin.libs.faststats.data.Metric;

public interface Metrics {

    interface Factory {
        Factory addMetric(Metric<?> metric) throws IllegalArgumentException;

        Factory onFlush(Runnable callback);

        Metrics create() throws IllegalStateException;
    }
}
