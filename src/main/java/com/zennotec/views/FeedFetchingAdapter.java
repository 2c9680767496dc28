/*
 * Wraps a list adapter with paging state for a feed of moments. Subclasses supply the fetch calls,
 * the merge step and a footer view, while this class runs each fetch as a BackgroundTask and
 * tracks whether a fetch is running, whether the feed is exhausted and whether a fetch failed. The
 * two fetch starters set the busy flag before starting a task; the task hooks record errors or end
 * of feed, clear the busy flag and redraw the footer. A click on the footer's refresh control
 * clears the error and calls forceRefresh.
 */
package com.zennotec.views;

import android.view.View;
import android.widget.ListAdapter;

import com.zennotec.act.BaseActivity;
import com.zennotec.model.Moment;
import com.zennotec.model.Response;
import com.zennotec.task.BackgroundTask;

import java.io.IOException;

import www.enjoysay.com.R;

public abstract class FeedFetchingAdapter extends AdapterWrapper {
    private final BaseActivity activity;
    private boolean busyFetching;
    private boolean reachedEndOfFeed;
    private boolean thereWasAnException;
    
    public FeedFetchingAdapter(BaseActivity baseactivity, ListAdapter listadapter) {
        super(listadapter);
        activity = baseactivity;
        forceRefreshClickListener = new android.view.View.OnClickListener() {

            public void onClick(View view) {
                clearErrors();
                forceRefresh();
            }

        };
    }

    private void updateFooterView(View footerView) {
        if(footerView != null) {
            View progressBar = (View)footerView.findViewById(R.id.progressbar);
            // 0 and 8 are View.VISIBLE and View.GONE: the spinner shows while there is no error
            // and the feed is not exhausted.
            progressBar.setVisibility(((byte)(!thereWasAnException && !reachedEndOfFeed ? 0 : 8)));
            View forceRefresh = (View)footerView.findViewById(R.id.force_refresh);
            if(forceRefresh != null) {
            	forceRefresh.setOnClickListener(forceRefreshClickListener);
            	// The refresh control shows only after an error, before end of feed and while no
            	// fetch runs, so the pre-execute redraw, made while busyFetching is still true,
            	// hides it.
            	forceRefresh.setVisibility(((byte)(!thereWasAnException || reachedEndOfFeed || busyFetching ? 8 : 0)));
            }
        }
    }

    public boolean anyErrors() {
        return thereWasAnException;
    }

    public final void appendMoreContent() {
        busyFetching = true;
        (new AppendMore()).execute();
    }

    public abstract void appendMoments(Response response);

    public void clearErrors() {
        thereWasAnException = false;
    }

    public abstract boolean containsMomentId(String s);

    public abstract void forceRefresh();

    public final void fetchInitialContent() {
        busyFetching = true;
        (new FetchInitialContent()).execute();
    }

    public boolean fetchingContent() {
        return busyFetching;
    }

    public abstract Response getFeedContentOlderThanLastMoment()
            throws IOException;

    public abstract View getFooterView();

    public abstract Response getInitialFeedContent() throws IOException;
    public abstract Moment getLastMoment();
    public boolean reachedEndOfContent() {
        return reachedEndOfFeed;
    }

    /**
     * Leaves busyFetching alone, so a running fetch still clears it when it finishes.
     */
    public void reset() {
        reachedEndOfFeed = false;
        thereWasAnException = false;
    }

    private final android.view.View.OnClickListener forceRefreshClickListener;
    private class AppendMore extends AppendFeedTask {
        public Object call() throws Exception {
            return getFeedContentOlderThanLastMoment();
        }
    }
    
    abstract class AppendFeedTask extends GetFeedTask {
        public void onSuccess(Object obj) {
        	Response response = (Response)obj;
            // A null or empty page ends the feed. Otherwise, if the adapter already holds the
            // page's last moment id, the page overlaps loaded content and the feed counts as
            // ended, yet the page still goes to appendMoments.
            if(response == null || response.moments == null || response.moments.isEmpty()) {
                reachedEndOfFeed = true;
            } else {
                int i = response.moments.size() - 1;
                String s = response.moments.get(i).id;
                if(containsMomentId(s))
                    reachedEndOfFeed = true;
            }
            if(response != null)
                appendMoments(response);
        }
    }
    
    abstract class GetFeedTask extends BackgroundTask {
        public void onException(Exception exception) {
            thereWasAnException = true;
            super.onException(exception);
        }
        public void onFinally() {
            // The busy flag is cleared before the footer redraw so the refresh control can
            // reappear after a failure.
            busyFetching = false;
            updateFooterView(getFooterView());
        }
        public void onPreExecute() {
            updateFooterView(getFooterView());
        }
    }
    private class FetchInitialContent extends AppendFeedTask {
        public Object call() throws Exception {
            return getInitialFeedContent();
        }

    }
    
}
