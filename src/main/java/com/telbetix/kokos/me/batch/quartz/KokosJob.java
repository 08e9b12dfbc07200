/*
 * Plain bean pairing one Quartz trigger with its job detail and group. listAllKokosJobs fills one
 * per trigger and names it after the trigger key.
 */
package com.telbetix.kokos.me.batch.quartz;

import org.quartz.JobDetail;
import org.quartz.Trigger;

public class KokosJob {
	private String name;
	private String group;
	private Trigger trigger;
	private JobDetail detail;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Trigger getTrigger() {
		return trigger;
	}

	public void setTrigger(Trigger trigger) {
		this.trigger = trigger;
	}

	public JobDetail getDetail() {
		return detail;
	}

	public void setDetail(JobDetail detail) {
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
