/*
 * Reports exceptions that Paper blames on the given plugin to the context's global error tracker,
 * marking them as unhandled. Exceptions that belong to other plugins, or that are not plugin
 * exceptions, are ignored.
 */
package fr.talvator.plugin.libs.faststats.bukkit;

import com.destroystokyo.paper.event.server.ServerExceptionEvent;
import com.destroystokyo.paper.exception.ServerPluginException;

import fr.talvator.plugin.libs.faststats.SimpleContext;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

record PaperEventListener(Plugin plugin, SimpleContext context) implements Listener {
  @SuppressWarnings("UnstableApiUsage")
  @EventHandler(priority = EventPriority.MONITOR)
  public void onServerException(final ServerExceptionEvent event) {
    if (!(event.getException() instanceof final ServerPluginException exception)) return;
    if (!exception.getResponsiblePlugin().equals(this.plugin)) return;

    // The wrapper's cause is the plugin's real failure, so the wrapper itself is tracked only when
    // it has no cause.
    final Throwable error = exception.getCause() != null ? exception.getCause() : exception;

    this.context.errorTrackerService().ifPresent(service -> service.globalErrorTracker()
      .trackError(error)
      .handled(false));
  }
}
