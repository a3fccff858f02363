// Stand-in of the host's logging helper: hands on to slf4j.
package com.atlassian.pocketknife.api.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Log
{
    private final Logger logger;

    private Log(final Logger logger)
    {
        this.logger = logger;
    }

    public static Log with(final Class<?> type)
    {
        return new Log(LoggerFactory.getLogger(type));
    }

    public void trace(final String message, final Object... args)
    {
        logger.trace(slf4j(message, args), args);
    }

    public void debug(final String message, final Object... args)
    {
        logger.debug(slf4j(message, args), args);
    }

    public void info(final String message, final Object... args)
    {
        logger.info(slf4j(message, args), args);
    }

    public void warn(final String message, final Object... args)
    {
        logger.warn(slf4j(message, args), args);
    }

    public void error(final String message, final Object... args)
    {
        logger.error(slf4j(message, args), args);
    }

    // Messages are written either with {} placeholders or printf-style; the latter are formatted here.
    private static String slf4j(final String message, final Object... args)
    {
        return args.length == 0 || message.contains("{}") || !message.contains("%") ? message : String.format(message, args);
    }

    public void warnDebug(final Throwable e, final String format, final Object... args)
    {
        logger.warn(String.format(format, args), e);
    }

    public void errorDebug(final Throwable e, final String format, final Object... args)
    {
        logger.error(String.format(format, args), e);
    }

    public void exception(final Throwable e)
    {
        logger.error(e.getMessage(), e);
    }
}
