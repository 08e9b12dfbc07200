/*
 * Quartz entry point that rebuilds a scheduled program run from the data QuartzSchedulerService
 * stored and runs it on the Quartz worker thread. It reads the program name, the JSON execution
 * context and the parameter map, then turns the parameters back into values with the converter.
 * Next it reloads data sources from the context's libraries and calls KokosProgramCallable
 * synchronously.
 */
package com.telbetix.kokos.me.batch.quartz;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.me.batch.KokosProgramCallable;
import com.telbetix.kokos.me.batch.dto.StringValueDTO;
import com.telbetix.kokos.sdk.configuration.DataSourceConfigurationManager;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.dto.ExecutionContextDTO;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzJob implements Job {

	private final static Logger LOGGER = LoggerFactory.getLogger(QuartzJob.class);

	/**
	 * Quartz's default job factory creates a new instance for each execution through this public
	 * no-argument constructor.
	 */
	public QuartzJob() {
		
	}
	
	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		try {
			LOGGER.info("Executing Job with key: {}", jobExecutionContext.getJobDetail().getKey());

			// The merged map combines the job's data with its trigger's data, and a trigger value
			// overrides a job value with the same key.
			JobDataMap jobDataMap = jobExecutionContext.getMergedJobDataMap();
			String programName = jobDataMap.getString("programName");
			String contextSerialized = jobDataMap.getString("context");
			ExecutionContextDTO context = new ObjectMapper().readValue(contextSerialized, ExecutionContextDTO.class);
			// The "entry" value is the LinkedHashMap of StringValueDTO put there by
			// scheduleOneShotAfterSeconds, which is why this cast holds.
			Map<String, StringValueDTO> entryDTO = (Map<String, StringValueDTO>)jobDataMap.get("entry");
			LinkedHashMap<String, Value> entry = MapValueToMapValueDTOConverter.convertBack(entryDTO);
			
			LOGGER.debug("Quartz Job Program Name: " + programName);
			LOGGER.debug("Quartz Job Entry: " + new ObjectMapper().writeValueAsString(jobDataMap.get("entry")));
			LOGGER.debug("Quartz Job Context: " + contextSerialized);

			ExecutionContext executionContext = new ExecutionContext(context);
			// The stored context has no data sources: they come from its libraries, as for a FUN.
			executionContext.getEnv().setDataSources(DataSourceConfigurationManager.load(executionContext.getEnv().getLibraries()));
			KokosProgramCallable callable = new KokosProgramCallable(programName, entry, new Fun(),
					executionContext);

			// Program errors are logged inside the callable, so only failures while rebuilding the
			// job reach the catch below.
			callable.call();

		} catch (Exception e) {
			LOGGER.error("Error when executing job with key: {}", jobExecutionContext.getJobDetail().getKey(), e);
			// Rethrowing as JobExecutionException reports the failed execution to Quartz.
			throw new JobExecutionException(e);
		}
	}


}
