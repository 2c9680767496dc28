/*
 * Repeats one task on a private single-thread pool at a minimum period of mTimeout milliseconds.
 * Job re-queues itself, runs the task, then waits out the remainder: with a timeout of 1000 and a
 * 300 ms run, it waits 700 ms. start is allowed again only after stop.
 */
package miriren.core.task;

/**
 * 用于任务轮询逻辑
 * 
 *
 */
public class Pacemaker {
	
	private TaskPool mTasks;
	private int mTimeout;
	
	public void start(TaskPool.Task task, int timeout) {
		if (mTasks != null) {
			throw new IllegalStateException("Timer has been started before.");
		}
		mTasks = new TaskPool();
		mTimeout = timeout;
		Job job = new Job(task);
		mTasks.addTask(job);
	}
	
	public void stop() {
		if (mTasks != null) {
			mTasks.invalid();
			mTasks = null;
		}
	}
	
	private class Job implements TaskPool.Task {

		private TaskPool.Task mTask;
		
		Job(TaskPool.Task task) {
			if (task == null) {
				throw new IllegalArgumentException();
			}
			mTask = task;
		}
		
		public void execute() {
			// Queuing the next run before executing means the single worker picks it up right
			// after this call returns. Once stop invalidates the pool, this throws instead.
			mTasks.addTask(this);
			long now = System.currentTimeMillis();
			mTask.execute();
			long timer = System.currentTimeMillis() - now;
			if (mTimeout > timer) {
				synchronized (this) {
					try {
						wait(mTimeout - timer);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
