/*
 * Bundles one program run (name, ordered parameters, a Fun and an execution context) as a
 * Callable. QuartzJob runs it directly, and QuartzSchedulerService reads it through the getters to
 * build stored job data.
 */
package com.telbetix.kokos.me.batch;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.rpgparser.interpreter.Value;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KokosProgramCallable implements Callable<Object> {

	private final static Logger LOGGER = LoggerFactory.getLogger(KokosProgramCallable.class.getName());


	private final String programName;
	/**
	 * The insertion order of this map is the order in which parameters reach ProgramCaller.
	 */
	private final LinkedHashMap<String, Value> programParams;
	private final Fun fun;
	private final ExecutionContext context;

	public KokosProgramCallable(String programName, LinkedHashMap<String, Value> programParams, Fun fun,
			ExecutionContext context) {
		this.programName = programName;
		this.programParams = programParams;
		this.fun = fun;
		this.context = context;
	}

	@Override
	public Object call() {
		try {
			// Program output is written to a null stream and so discarded.
			new ProgramCaller(fun, context, OutputStream.nullOutputStream()).call(programName, programParams);
		}
		catch (Exception e) {
			// Failures are logged and swallowed, so call always returns null and callers cannot
			// tell success from failure.
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	public String getProgramName() {
		return programName;
	}

	public LinkedHashMap<String, Value> getProgramParams() {
		return programParams;
	}

	public Fun getFun() {
		return fun;
	}

	public ExecutionContext getContext() {
		return context;
	}

}
