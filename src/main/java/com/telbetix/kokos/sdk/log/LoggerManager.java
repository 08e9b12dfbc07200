package com.telbetix.kokos.sdk.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import com.telbetix.kokos.sdk.configuration.MicroExecutorConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.LoggerFactory;

/**
 * Logging of a micro executor. BASE_DIR/<id>/logback.xml, when present, replaces the classpath
 * logback.xml: it can turn on the jariko.<channel> loggers (data, loop, expression, statement,
 * performance, resolution, error) and the reload logger, which are off by default.
 */
public class LoggerManager {

    public static final String LOGBACK_FILENAME = "logback.xml";

    public static void init(String microExecutorId) throws Exception {
        Path logbackPath = MicroExecutorConfiguration.BASE_DIR.resolve(microExecutorId).resolve(LOGBACK_FILENAME);
        if (Files.exists(logbackPath)) {
            LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            loggerContext.reset();
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(loggerContext);
            configurator.doConfigure(logbackPath.toFile());
        }
    }
}
