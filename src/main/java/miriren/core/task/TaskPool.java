/*
 * Runs queued Task objects in first-in, first-out order on worker threads that belong to this
 * thread group. It starts min workers, adds one per addTask while none is idle and the count is
 * below max, and lets extra workers exit after idling mReleaseDelay ms. invalid wakes and stops
 * all workers and drops pending tasks.
 */
package miriren.core.task;

import java.util.LinkedList;

/** 
 * 执行任务队列的线程池
 * 
 * <p>
 * 创建一个容量的线程池对象，执行添加进来的所有任务
 * </p>
 */
public class TaskPool extends ThreadGroup {

	public static final int DEFAULT_SIZE = 1;
	public static final int DEFAULT_RELEASE_DELAY = 10 * 1000;

	/**
	 * Used only to name the thread group.
	 */
	private static int threadPoolID = 1;

	private LinkedList<Task> mWorkQueue;
	private int mMinSize;
	private int mMaxSize;
	private int mReleaseDelay;

	/**
	 * mCount is the number of live workers; mAvailable is how many are currently waiting in
	 * getTask.
	 */
	private int mCount;
	private int mAvailable;

	private boolean mInvalided = false;

	/**
	 * 创建新的线程池。
	 * <p>
	 * 初始化任务队列，并启动最小线程数个工作线程
	 * </p>
	 * @param min 最小线程数
	 * @param max 最大线程数
	 * @param timeout 空闲线程等待任务的时间
	 */
	public TaskPool(int min, int max, int timeout) {
		super("" + (threadPoolID));
		setDaemon(true);

		mWorkQueue = new LinkedList<Task>();
		mMaxSize = max;
		mMinSize = min;
		mReleaseDelay = timeout;
		mCount = min;
		mAvailable = 0;
		for (int i = 0; i < min; i++) {
			new WorkThread(i).start();
		}
	}

	public TaskPool() {
		this(DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_RELEASE_DELAY);
	}
	
	/**
	 * 创建指定大小的线程池
	 * @param poolSize
	 */
	public TaskPool(int poolSize) {
		// Workers can grow from poolSize up to poolSize + 10.
		this(poolSize, poolSize + 10, DEFAULT_RELEASE_DELAY);
	}

	/**
	 * 添加任务的方法
	 * <p>有等待中的线程时唤醒它，否则线程数小于最大值时再增加一个新的线程</p>
	 * @param task
	 */
	public synchronized void addTask(Task task) {
		if (task != null) {
			if (mInvalided) {
				throw new IllegalStateException();
			}
			mWorkQueue.add(task);
			// An idle worker is woken instead of creating a thread. Once mCount reaches mMaxSize,
			// the task simply waits in the queue.
			if (mAvailable > 0) {
				notify();
			} else if (mCount < mMaxSize){
				new WorkThread(mCount).start();
				mCount += 1;
			}
		}
	}
	
	/**
	 * 获取任务
	 * <p>等待任务，当任务队列为空时，进入等待模式，线程池失效时，直接返回null</p>
	 * <p>当线程数大于最小线程数且任务为空时，返回null使线程退出</p>
	 * <p>有任务时，用removeFirst()取出队列中的第一个任务</p>
	 * @param threadid
	 * @return Task 返回一个任务
	 * @throws InterruptedException
	 */
	private synchronized Task getTask(int threadid) throws InterruptedException {
		Task task = null;
		while (mWorkQueue.size() == 0) {
			if (mInvalided) {
				System.out.println("工作线程" + threadid + "退出.");
				return task;
			}
			System.out.println("工作线程" + threadid + "等待任务..." + mAvailable);
			mAvailable += 1;
			// After a timed wait with the queue still empty, a worker above the minimum count
			// retires by returning null. For min 1 and max 11, surplus workers drop back to one.
			wait(mReleaseDelay);
			mAvailable -= 1;
			if (mCount > mMinSize && mWorkQueue.size() == 0) {
				mCount -= 1;
				return task;
			}
		}
		System.out.println("工作线程" + threadid + "开始执行任务...");
		task = (Task) mWorkQueue.removeFirst();
		return task;
	}

	/**
	 * 设置容量池为无效，同时告知其他线程销毁容量池
	 * <p>检测一个boolean值，当false时，等待任务完成，初始化</p>
	 * <p>將Boolean值设置为true，表示线程池為無效</p>
	 * <p>并将任务队列数据结构清空</p>
	 */
	public synchronized void invalid() {
		// waitFinish sets the invalid flag and wakes all waiting workers, which then return null
		// and exit. The queue is cleared and every thread in the group is interrupted, so running
		// workers stop after their current task.
		if (!mInvalided) {
			waitFinish();
			mInvalided = true;
			mWorkQueue.clear();
			interrupt();
		}
	}
	
	/**
	 * 等待任务完成
	 * <p>同步线程池</p>
	 * <p>标记线程池失效并唤醒所有等待中的线程</p>
	 */
	public void waitFinish() {
		synchronized (this) {
			mInvalided = true;
			notifyAll();
		}
	}
	
	/**
	 * 任务接口
	 *
	 */
	public static interface Task {
		/**
		 * 任务执行的内容
		 */
		void execute();
	}

	private class WorkThread extends Thread {

		private int id;

		public WorkThread(int id) {
			super(TaskPool.this, String.valueOf(id));
			this.id = id;
		}

		/**
		 * 线程执行的主体
		 * <p>不断调用getTask()方法获取任务，并在异常时捕获异常状态</p>
		 * <p>如果task不为空，则执行execute(),捕获异常</p>
		 */
		public void run() {
			// A null task, from invalidation or retirement, ends the thread. A task's own
			// exception is printed and does not kill the worker.
			while (!isInterrupted()) {
				Task task = null;
				try {
					task = getTask(id);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				if (task == null) {
					return;
				}
				try {
					task.execute();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

}
