// Stand-in for the rest of the vendored FastStats library (not served by any registry): the error-tracker chain.
package fr.talvator.plugin.libs.faststats;

import java.util.Optional;

public class SimpleContext {

    private final ErrorTrackerService errorTrackerService;

    public SimpleContext(ErrorTrackerService errorTrackerService) {
        this.errorTrackerService = errorTrackerService;
    }

    public Optional<ErrorTrackerService> errorTrackerService() {
        return Optional.ofNullable(errorTrackerService);
    }

    public interface ErrorTrackerService {
        ErrorTracker globalErrorTracker();
    }

    public interface ErrorTracker {
        TrackedError trackError(Throwable error);
    }

    public interface TrackedError {
        TrackedError handled(boolean handled);
    }
}
