/*
 * Gives every thread it creates the same name, batch-thread, leaving all other thread settings at
 * their defaults.
 */
package com.telbetix.kokos.me.batch;

import java.util.concurrent.ThreadFactory;

public class BatchThreadFactory implements ThreadFactory {

	private static final String BATCH_THREAD_NAME = "batch-thread";

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, BATCH_THREAD_NAME);
	}

}
