/*
 * Provides SLF4J loggers for Jariko. Each channel gets a logger named "jariko.<channel>", cached
 * by name in a concurrent map. getJarikoLoggingConfiguration turns on the channels whose logger is
 * info-enabled. A wrapper built on first request forwards reload database events to the "reload"
 * logger. Callers share the one object returned by getInstance.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.dbnative.log.LoggingLevel;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JarikoLoggerUtils {

    /**
     * Adapts the reload library's logger to the SLF4J "reload" logger.
     */
    final static class ReloadLoggerWrapper {
        private final Logger logger;
        private final com.telbetix.dbnative.log.Logger reloadLogger;

        ReloadLoggerWrapper() {
            logger = LoggerFactory.getLogger("reload");
            LoggingLevel level;
            // The most verbose level enabled on "reload" is used, falling back to INFO. Example:
            // with debug enabled but trace disabled, the level is DEBUG and each event goes to
            // logger.debug.
            if (logger.isTraceEnabled()) level = LoggingLevel.TRACE;
            else if (logger.isDebugEnabled()) level = LoggingLevel.DEBUG;
            else if (logger.isInfoEnabled()) level = LoggingLevel.INFO;
            else if (logger.isWarnEnabled()) level = LoggingLevel.WARN;
            else if (logger.isErrorEnabled()) level = LoggingLevel.ERROR;
            else level = LoggingLevel.INFO;
            reloadLogger = new com.telbetix.dbnative.log.Logger(level,
                    loggingEvent -> {
                // Example: a measured event gives "[key][call][file] * message 12 ms". An
                // unmeasured event ends with a trailing space instead.
                String msg = String.format("[%s][%s][%s] * %s %s",
                        loggingEvent.getEventKey(), loggingEvent.getNativeMethodCall(), loggingEvent.getFileName(),
                        loggingEvent.getMessage(),
                        loggingEvent.isMeasuredEvent() ? loggingEvent.getElapsedTime() + " ms" : "");
                // Events are written at the level chosen at construction, not at their own level.
                // INFO falls to the default branch.
                switch (level) {
                    case TRACE:
                        logger.trace(msg);
                        break;
                    case DEBUG:
                        logger.debug(msg);
                        break;
                    case WARN:
                        logger.warn(msg);
                        break;
                    case ERROR:
                        logger.error(msg);
                        break;
                    default:
                        logger.info(msg);
                }
                return Unit.INSTANCE;
            });
        }
    }

    private static final JarikoLoggerUtils INSTANCE = new JarikoLoggerUtils();

    private enum Channel {
        data,
        loop,
        expression,
        statement,
        performance,
        resolution,
        error
    }

    // Programs running at the same time log through the shared instance.
    private final Map<String, Logger> jarikoLoggers = new ConcurrentHashMap<>();
    /**
     * Empty until getReloadLogger first builds the wrapper.
     */
    private final AtomicReference<ReloadLoggerWrapper> reloadLoggerWrapper = new AtomicReference<>();

    public JarikoLoggerUtils() {
    }

    public Properties getJarikoLoggingConfiguration() {
        Properties conf = new Properties();
        // The tab separator is always set; level and output are set only for channels whose logger
        // is info-enabled. Example: jariko.data info-enabled gives data.level=all and
        // data.output=console.
        conf.setProperty("logger.data.separator", "\t");
        for (Channel channel : Channel.values()) {
            if (getJarikoLoggerByChannel(channel.name()).isInfoEnabled()) {
                conf.setProperty(channel.name() + ".level", "all");
                conf.setProperty(channel.name() + ".output", "console");
            }
        }
        return conf;
    }

    public Logger getJarikoLoggerByChannel(String channel) {
        String name = "jariko." + channel;
        // Creates each logger once per name and reuses it on later calls.
        return jarikoLoggers.computeIfAbsent(name, LoggerFactory::getLogger);
    }

    public com.telbetix.dbnative.log.Logger getReloadLogger() {
        // Builds the wrapper on the first request only and reuses it afterwards.
        if (reloadLoggerWrapper.get() == null)
            reloadLoggerWrapper.set(new ReloadLoggerWrapper());
        return reloadLoggerWrapper.get().reloadLogger;
    }

    public static JarikoLoggerUtils getInstance() {
        return INSTANCE;
    }
}
