/*
 * Prepares and starts the clustered Quartz scheduler from a BatchConfiguration and exposes the
 * jobs it holds. initBatch first takes the user and password out of the configured JDBC URL. It
 * then runs the bundled MySQL Quartz script over a connection to that URL. Next it builds Quartz
 * properties that point the job store at the QUARTZ_SCHEMA database on the same server, and hands
 * them to the QuartzSchedulerService singleton. getAllJobs reads from that same singleton, so it
 * depends on initBatch having run.
 */
package com.telbetix.kokos.me.batch;

import com.telbetix.kokos.me.batch.quartz.KokosJob;
import com.telbetix.kokos.me.batch.quartz.QuartzSchedulerService;
import com.telbetix.kokos.me.configuration.BatchConfiguration;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

public class BatchManager {

	private static final String DATABASE_NAME = "QUARTZ_SCHEMA";
	private static final String SCHEDULER_INSTANCE_NAME = "KokosClusteredScheduler";
	private static final String SCHEDULER_INSTANCE_ID = "AUTO";
	private static final String THREADPOOL_CLASS = "org.quartz.simpl.SimpleThreadPool";
	private static final String JOBSTORE_CLASS = "org.quartz.impl.jdbcjobstore.JobStoreTX";
	private static final String JOBSTORE_DRIVER_DELEGATE_CLASS = "org.quartz.impl.jdbcjobstore.StdJDBCDelegate";
	private static final String JOBSTORE_DATASOURCE = "quartzDataSource";
	private static final String JOBSTORE_TABLE_PREFIX = "QRTZ_";
	private static final boolean JOBSTORE_IS_CLUSTERED = true;
	private static final String DATASOURCE_DRIVER = "com.mysql.cj.jdbc.Driver";

	public static void initBatch(BatchConfiguration config) throws Exception {

		URI uri = new URI(config.getJdbcUrl().replaceAll("jdbc:", ""));
		String user = "";
		String password = "";
		// User and password are only filled when the user info splits into exactly two parts. With
		// no colon, or more than one colon, both stay empty.
		if(uri.getRawUserInfo() != null && !uri.getRawUserInfo().isBlank()) {
			String[] tmp = uri.getRawUserInfo().split(":");
			if(tmp.length == 2) {
				user = tmp[0];
				password = tmp[1];
			}
		}
		// The URI is rebuilt with its user info still embedded. The script connection therefore
		// gets its credentials only from the URL.
		String connectionString = "jdbc:"+uri.toString();
		
		// Each non-blank piece between ';' characters is run as one statement. The script must
		// therefore contain no ';' inside a statement.
		String scriptContent = SourceManager.getFileFromResource("scripts/quartz-db-mysql.sql");

		// Loads the MySQL driver class so that DriverManager can resolve the mysql URL.
		Class.forName(DATASOURCE_DRIVER);
		try (Connection connection = DriverManager.getConnection(connectionString)) {
			for (String sql : scriptContent.split(";")) {
				if(!sql.isBlank()) {
					try (Statement stmt = connection.createStatement()) {
						stmt.executeUpdate(sql);
					} catch (Exception e) {
						// Any statement failure aborts initBatch before the scheduler is created.
						// The connection is still closed by try-with-resources.
						throw new Exception(e);
					}
				}
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
		
		// Definisco le proprietà che carico nello scheduler
		Properties p = new Properties();
		p.setProperty("org.quartz.scheduler.instanceName", SCHEDULER_INSTANCE_NAME);
		// AUTO makes Quartz generate a distinct instance id for each node, which a clustered job
		// store needs.
		p.setProperty("org.quartz.scheduler.instanceId", SCHEDULER_INSTANCE_ID);
		p.setProperty("org.quartz.threadPool.class", THREADPOOL_CLASS);
		p.setProperty("org.quartz.threadPool.threadCount", Integer.toString(config.getThreadCount()));
		p.setProperty("org.quartz.threadPool.threadPriority", Integer.toString(config.getThreadPriority()));
		p.setProperty("org.quartz.jobStore.misfireThreshold", Integer.toString(config.getMisfireThreshold()));
		p.setProperty("org.quartz.jobStore.class", JOBSTORE_CLASS);
		p.setProperty("org.quartz.jobStore.driverDelegateClass", JOBSTORE_DRIVER_DELEGATE_CLASS);
		p.setProperty("org.quartz.jobStore.driverDelegateClass", JOBSTORE_DRIVER_DELEGATE_CLASS);
		p.setProperty("org.quartz.jobStore.dataSource", JOBSTORE_DATASOURCE);
		p.setProperty("org.quartz.jobStore.tablePrefix", JOBSTORE_TABLE_PREFIX);
		// With clustering on, nodes sharing the QRTZ_ tables coordinate so that each trigger fires
		// on a single node.
		p.setProperty("org.quartz.jobStore.isClustered", Boolean.toString(JOBSTORE_IS_CLUSTERED));
		p.setProperty("org.quartz.jobStore.clusterCheckinInterval", Integer.toString(config.getClusterCheckInterval()));
		p.setProperty("org.quartz.dataSource.quartzDataSource.driver", DATASOURCE_DRIVER);
		// The schema replaces the URL's path and its query (connection options) follows it.
		p.setProperty("org.quartz.dataSource.quartzDataSource.URL", "jdbc:" + uri.resolve("/" + DATABASE_NAME + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())));
		// These are the user and password split out above, possibly empty. The same user is used
		// for the QUARTZ_SCHEMA URL.
		p.setProperty("org.quartz.dataSource.quartzDataSource.user", user);
		p.setProperty("org.quartz.dataSource.quartzDataSource.password", password);
		
		// The service only initializes its scheduler once, so later calls with different
		// properties have no effect.
		QuartzSchedulerService.getInstance().initScheduler(p);
	}

	/**
	 * Returns one entry per trigger, not per job. Any scheduler failure comes back wrapped in
	 * KokosException, including the case where initBatch never ran.
	 */
	public static List<KokosJob> getAllJobs() throws KokosException {
		try {
			return QuartzSchedulerService.getInstance().listAllKokosJobs();
		} catch (Exception e) {
			throw new KokosException(e);
		}
	}
}
