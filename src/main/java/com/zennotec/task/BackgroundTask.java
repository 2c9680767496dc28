/*
 * Runs the subclass's call() in the background. onPostExecute passes its value to onSuccess only
 * if it returned normally, then calls onFinally either way. An exception is posted to the main
 * looper and reaches onException unless cancel() has been called by the time that Runnable runs.
 * All three callbacks are empty here.
 */
package com.zennotec.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * AsyncTask与UI同步操作
 */
abstract public class BackgroundTask extends AsyncTask<Object, Object, Object> implements Callbacks, Callable{
    /**
     * Set only by cancel(); it suppresses onException alone, not the work, onSuccess or onFinally.
     */
    private boolean shouldCancel = false;
    private boolean successed = false;

    @Override
    protected final Object doInBackground(Object... params) {
        Object obj = null;
        try {
        	obj = call();
        	// Reached only when call() returns without throwing.
        	successed = true;
        }catch (Exception e) {
        	e.printStackTrace();
        	enqueueToUiThread(new CallOnException(e));
        }
        return obj;
    }
    
    /** 后台执行结束后，返回结果 */
    @Override 
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	if (successed) {
    		onSuccess(result);
    	}
    	onFinally();
    }

    private void enqueueToUiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    private boolean shouldCancel() {
        return shouldCancel;
    }

    public void cancel() {
        this.shouldCancel = true;
    }

    @Override
    public abstract Object call() throws Exception;

    class CallOnException implements Runnable {
        private final Exception e;

        public CallOnException(Exception e) {
            this.e = e;
        }

        @Override
        public void run() {
            if (!shouldCancel()) {
                onException(e);
            }
        }
    }
    /** 请求抛异常 */
	@Override
	public void onException(Exception e) {
		
	}

	@Override
	public void onSuccess(Object result) {

	}

	@Override
	public void onFinally() {

	}
    
}
