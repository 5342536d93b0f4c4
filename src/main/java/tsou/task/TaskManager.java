/*
 * Runs Tasks on three fixed daemon threads; tasks waiting for a free thread sit in a priority
 * queue ordered by Task.compareTo.
 */
package tsou.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池，等待中的任务按优先级排队
 */
public class TaskManager {
	private static final int POOL_SIZE = 3;

	private static TaskManager sInstance;
	private ThreadPoolExecutor mExecutor;

	private TaskManager() {
		// Equal core and maximum sizes with an unbounded queue mean no extra threads start;
		// priority only reorders tasks that arrive while all three threads are busy.
		mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "TaskManager");
						// Daemon threads do not keep the process alive.
						thread.setDaemon(true);
						return thread;
					}
				});
	}

	public static synchronized TaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new TaskManager();
		}
		return sInstance;
	}

	/** execute 而不是 submit，队列里才是 Task 本身，可以比较优先级 */
	public void submit(Task task) {
		mExecutor.execute(task);
	}
}
