/*
 * Runs doTask between listener callbacks: onTaskStart first, then onTaskError if doTask throws,
 * otherwise onTaskSuccess, never both. The listener is also passed to doTask for percent updates.
 */
package miriren.core.task;

/**
 * 带事件监听的任务
 * 
 *
 */
public abstract class EventTask implements TaskPool.Task {
	
	public interface ProgressListener extends PercentListener {
		
		void onTaskStart(EventTask task);
		void onTaskError(EventTask task);
		void onTaskSuccess(EventTask task);
	}
	
	public interface PercentListener {

		void onPercentChannged(int percent);
	}
	
	private ProgressListener mTaskEvent;
	
	public EventTask(ProgressListener listener) {
		mTaskEvent = listener;
	}
	
	protected abstract void doTask(PercentListener listener) throws Exception;
	
	public final void execute() {
		mTaskEvent.onTaskStart(this);
		try {
			doTask(mTaskEvent);
		} catch (Exception e) {
			e.printStackTrace();
			mTaskEvent.onTaskError(this);
			return;
		}
		mTaskEvent.onTaskSuccess(this);
	}
}
