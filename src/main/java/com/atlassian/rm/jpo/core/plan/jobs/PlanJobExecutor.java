/*
 * Subclasses supply run, and execute wraps each request in a task for one worker thread, stores
 * its Future under a fresh UUID and returns that id for polling through get. The task sets the
 * caller's user before run and clears it afterwards.
 */
package com.atlassian.rm.jpo.core.plan.jobs;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jakarta.annotation.PreDestroy;

/**
 * Runs requests one after the other in the background, each as the user who made it, and keeps their outcome by
 * job id.
 */
public abstract class PlanJobExecutor<R, T>
{
    /**
     * One thread, so jobs run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, Future<T>> jobs = new ConcurrentHashMap<>();
    private final JiraAuthenticationContext authenticationContext;

    protected PlanJobExecutor(final JiraAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    protected abstract T run(R request) throws Exception;

    /**
     * Returns the job's id.
     */
    public String execute(final R request)
    {
        // Read here on the caller's thread and handed to the worker inside the task.
        final ApplicationUser user = authenticationContext.getLoggedInUser();
        final String jobId = UUID.randomUUID().toString();
        jobs.put(jobId, executor.submit(() -> {
            authenticationContext.setLoggedInUser(user);
            try
            {
                return run(request);
            }
            finally
            {
                // Cleared in finally, even when run throws, so the worker thread holds no user
                // between jobs.
                authenticationContext.setLoggedInUser(null);
            }
        }));
        return jobId;
    }

    public Optional<Future<T>> get(final String jobId)
    {
        // Empty for an id this executor never issued; otherwise the Future's get blocks until the
        // job is done and throws ExecutionException wrapping whatever run threw.
        return Optional.ofNullable(jobs.get(jobId));
    }

    @PreDestroy
    public void shutdown()
    {
        // Called when the container destroys the bean; shutdownNow interrupts the running job and
        // drops the queued ones.
        executor.shutdownNow();
    }
}
