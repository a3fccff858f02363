/*
 * Reads the project limit from a JVM system property on every call to get(), so a changed property
 * shows up on the next call.
 */
package com.atlassian.rm.jpo.core.configuration;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * The plug-in's configuration, from the settings jpo.&lt;name&gt;.
 */
@Component("com.atlassian.rm.jpo.core.configuration.ConfigurationService")
public class ConfigurationService
{
    public Configuration get()
    {
        // Long.getLong gives null when the property is missing or not a number, which becomes an
        // empty Optional.
        return new Configuration(Optional.ofNullable(Long.getLong("jpo.projectLimit")));
    }

    public static final class Configuration
    {
        private final Optional<Long> projectLimit;

        private Configuration(final Optional<Long> projectLimit)
        {
            this.projectLimit = projectLimit;
        }

        /**
         * The most projects a plan takes issues from; empty for the default.
         */
        public Optional<Long> getProjectLimit()
        {
            return projectLimit;
        }
    }
}
