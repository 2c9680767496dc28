/*
 * Hooks for a request's outcome: the success result, a thrown exception, and a final step.
 */
package com.zennotec.task;

/**
 * 请求回调
 */
public interface Callbacks {
	/** 请求API执行成功后，返回结果 */
	public void onSuccess(Object result);
	public void onException(Exception e);
	public void onFinally();
}
