/*
 * Empty onException and onFinally, so subclasses need only write onSuccess.
 */
package com.zennotec.task;

public abstract class BaseCallbacks implements Callbacks {

	@Override
	public void onException(Exception e) {

	}

	@Override
	public void onFinally() {

	}
}
