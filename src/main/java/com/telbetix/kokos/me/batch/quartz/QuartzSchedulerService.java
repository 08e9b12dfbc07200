/*
 * Holds one process-wide Quartz scheduler. initScheduler creates it from properties, starts it and
 * logs the jobs it holds. listAllKokosJobs flattens the stored jobs into one KokosJob per trigger.
 * scheduleOneShotAfterSeconds stores a program run as a QuartzJob with a single delayed trigger.
 * The scheduler sits in a static field, so listAllKokosJobs and scheduleOneShotAfterSeconds depend
 * on initScheduler having completed first.
 */
package com.telbetix.kokos.me.batch.quartz;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.me.batch.KokosProgramCallable;
import com.telbetix.kokos.me.batch.dto.KokosUserInfoDTO;
import com.telbetix.kokos.sdk.model.dto.ExecutionContextDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton Quartz scheduler:
 * 
 * This class:
 * - initializes the Quartz Scheduler instance through initScheduler() and starts it
 * - logs all Quartz jobs found in the scheduler with their next fire time
 */
public class QuartzSchedulerService {

	private final static Logger LOGGER = LoggerFactory.getLogger(QuartzSchedulerService.class);

	private static QuartzSchedulerService quartzSchedulerService;
	/**
	 * Static, so every caller of getInstance works with the same scheduler.
	 */
	private static Scheduler scheduler;

	private QuartzSchedulerService() {
	}

	public static QuartzSchedulerService getInstance() {
		if (quartzSchedulerService == null) {
			quartzSchedulerService = new QuartzSchedulerService();
		}
		return quartzSchedulerService;
	}

	/**
	 * Synchronized with a null check, so after one successful start any further call does nothing.
	 */
	public synchronized void initScheduler(Properties properties) {

		if (scheduler == null) {
			try {
				LOGGER.info("Init scheduler");

				StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
				// StdSchedulerFactory takes its thread pool, job store and data source settings
				// from the org.quartz.* keys in these properties.
				schedulerFactory.initialize(properties);

				scheduler = schedulerFactory.getScheduler();

				// Triggers start firing only after start, including triggers already stored in the
				// job store tables.
				scheduler.start();

				listAllJobs();

			} catch (Exception e) {
				throw new RuntimeException("Exception when initializing scheduler", e);
			}
		}
	}

	private void listAllJobs() throws Exception {
		LOGGER.info("List all jobs in scheduler:");
		
		if (scheduler.getJobGroupNames() != null && !scheduler.getJobGroupNames().isEmpty()) {
			
			for (String groupName : scheduler.getJobGroupNames()) {
				for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					
					String jobName = jobKey.getName();
					String jobGroup = jobKey.getGroup();

					// get job's trigger
					List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jobKey);
					Date nextFireTime = null;
					
					if (triggers != null && !triggers.isEmpty()) {
						// Only the first trigger's next fire time is logged, even when a job has
						// several triggers.
						nextFireTime = triggers.get(0).getNextFireTime();
					}

					LOGGER.info(
							"jobName: " + jobName +
							", groupName: " + jobGroup +
							", next fire time: " + nextFireTime
							);
				}
			}	
		}
		else {
			LOGGER.info("No jobs found...");
		}
	}
	
	public List<KokosJob> listAllKokosJobs() throws Exception {
		List<KokosJob> jobs = new ArrayList<>();
		if (scheduler.getJobGroupNames() != null && !scheduler.getJobGroupNames().isEmpty()) {
			for (String groupName : scheduler.getJobGroupNames()) {
				for (JobKey jobKey : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(groupName))) {
					String jobGroup = jobKey.getGroup();

					// get the job's triggers (can be more of one trigger)
					List<Trigger> triggers = (List<Trigger>) scheduler.getTriggersOfJob(jobKey);
					//get the job detail
					JobDetail detail = scheduler.getJobDetail(jobKey);
					// A job with no triggers adds nothing. A job with two triggers adds two
					// KokosJob entries sharing the same detail.
					for (Trigger trigger : triggers) {
						KokosJob job = new KokosJob();
						// For jobs made by scheduleOneShotAfterSeconds, the trigger name equals
						// the job name.
						job.setName(trigger.getKey().getName());
						job.setGroup(jobGroup);
						job.setDetail(detail);
						job.setTrigger(trigger);
						jobs.add(job);
					}
				}
			}
		}
		return jobs;
	}

	/**
	 * The delay counts from now. For example, 30 schedules a single run about thirty seconds
	 * later.
	 */
	public void scheduleOneShotAfterSeconds(KokosProgramCallable program, int seconds) throws Exception {
		
		JobDataMap jobDataMap = new JobDataMap();
		jobDataMap.put("programName", program.getProgramName());
		// The job store keeps this map in the database, so parameters go in as StringValueDTO
		// copies and the context as JSON text. QuartzJob turns both back.
		jobDataMap.put("entry", MapValueToMapValueDTOConverter.convert(program.getProgramParams()));
		jobDataMap.put("userInfo", new KokosUserInfoDTO(program.getContext().getUser()));
		jobDataMap.put("context", new ObjectMapper().writeValueAsString(new ExecutionContextDTO(program.getContext())));
		LOGGER.debug("Quartz Scheduler Program Name: " + jobDataMap.get("programName").toString());
		LOGGER.debug("Quartz Scheduler entry: " + new ObjectMapper().writeValueAsString(jobDataMap.get("entry")));
		LOGGER.debug("Quartz Scheduler context: " + jobDataMap.get("context").toString());

		// Create JobDetail
		JobDetail jobDetail = JobBuilder.newJob().ofType(QuartzJob.class)
				.withIdentity(program.getProgramName() + "+" + (UUID.randomUUID().toString()), "GPE")
				.withDescription(program.getProgramName())
				.usingJobData(jobDataMap).build();

		// Create Trigger  
		Trigger trigger = TriggerBuilder.newTrigger()
				.withIdentity(jobDetail.getKey().getName(), "GPE")
				.startAt(DateBuilder.futureDate(seconds, DateBuilder.IntervalUnit.SECOND))
				.withSchedule(SimpleScheduleBuilder.simpleSchedule()
						.withMisfireHandlingInstructionFireNow()).build();
		
		// Stores the job and its trigger together. Quartz rejects a job key that already exists.
		scheduler.scheduleJob(jobDetail, trigger);

	}
}
