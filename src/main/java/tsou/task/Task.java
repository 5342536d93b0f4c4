/*
 * Base for work run by TaskManager; its ordering puts higher priority first and, within one
 * priority, earlier-created tasks first, using a process-wide counter.
 */
package tsou.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 后台任务，由 TaskManager 按优先级执行（高优先级先执行）
 */
public abstract class Task implements Runnable, Comparable<Task> {
	public static final int TASK_PRIORITY_NORMAL = 0;
	public static final int TASK_PRIORITY_HEIGHT = 1;

	private static final AtomicLong sSequence = new AtomicLong();

	private int mPriority;
	/** 同优先级按创建顺序执行 */
	private long mSequence = sSequence.getAndIncrement();

	public Task(int priority) {
		mPriority = priority;
	}

	protected abstract void doTask();

	@Override
	public void run() {
		doTask();
	}

	@Override
	public int compareTo(Task another) {
		// 优先级高的排在队列前面
		if (mPriority != another.mPriority) {
			// E.g. this priority 1 against another's 0 gives 0 - 1 = -1, so the high task sorts
			// ahead.
			return another.mPriority - mPriority;
		}
		return Long.compare(mSequence, another.mSequence);
	}
}
