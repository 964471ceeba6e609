// Stand-in for the rest of the vendored FastStats library (not served by any registry): a plain instance, nothing is sent.
package fr.talvator.plugin.libs.faststats.bukkit;

import fr.talvator.plugin.libs.faststats.data.Metric;

final class BukkitMetricsImpl implements BukkitMetrics {

    static final class Factory implements BukkitMetrics.Factory {

        @Override
        public Factory addMetric(Metric<?> metric) {
            return this;
        }

        @Override
        public Factory onFlush(Runnable callback) {
            return this;
        }

        @Override
        public BukkitMetrics create() {
            return new BukkitMetricsImpl();
        }
    }
}
