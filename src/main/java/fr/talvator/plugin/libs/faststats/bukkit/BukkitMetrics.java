package fr.talvator.plugin.libs.faststats.bukkit;

import fr.talvator.plugin.libs.faststats.Metrics;
import fr.talvator.plugin.libs.faststats.data.Metric;

/**
 * Represents a metrics instance for a Bukkit/Paper plugin.
 */
public sealed interface BukkitMetrics extends Metrics permits BukkitMetricsImpl {

  /**
   * Factory for creating {@link BukkitMetrics} instances.
   */
  sealed interface Factory extends Metrics.Factory permits BukkitMetricsImpl.Factory {
    /**
     * Narrows the return type so chained calls keep the Bukkit factory type and reach the Bukkit
     * create().
     */
    @Override
    Factory addMetric(Metric<?> metric) throws IllegalArgumentException;

    @Override
    Factory onFlush(Runnable callback);

    /**
     * Creates the {@link BukkitMetrics} instance with the configured settings.
     *
     * @return The created metrics instance.
     */
    @Override
    BukkitMetrics create() throws IllegalStateException;
  }
}
