package com.zennotec.act.funcs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zennotec.model.ItunesMusic;
import com.zennotec.utils.AbstractTextWatcher;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.views.helpers.MusicViewHelper;

import java.util.Iterator;
import java.util.List;

import www.enjoysay.com.R;

public class FuncMusicActivity extends FuncActivity {
    private MyMediaPlayer mediaPlayer;
    private ListView listView;
    private EditText searchBox;
    private ArrayAdapter adapter;
    private MusicViewHelper musicViewHelper;
    private final Handler handler = new Handler();
    private final Runnable doSearch = new SearchRunnable();
    private List cachedRecommendations;

    @Override
    protected void onNext() {

    }

    /**
     * Displays the search results retrieved by the background thread.
     * Will display the results only if the search (query) text matches the specified parameter.
     *
     * @param results The most recently retrieved list of music search results.
     */


    private void gotResult(String regardingQuery, List results) {
        // Results from an older query are dropped, so only the latest typed text can replace the
        // list.
        String existingQuery = getEditTextContent(searchBox);
        if (regardingQuery.equals(existingQuery)) {
            // Playback is paused before the list is cleared so no row keeps playing after it
            // leaves the adapter.
            stopPlayback();
            adapter.clear();
            for (Iterator it = results.iterator(); it.hasNext(); ) {
                adapter.add((ItunesMusic)it.next());
            }
        }
    }


    private void onTextChanged () {
        String query = getEditTextContent(searchBox);
    }

    private void resumePlayback() {
        musicViewHelper.onResume();
    }

    /**
     * Pauses the current playback.
     */
    private void stopPlayback() {
        musicViewHelper.onPause();
    }
    @Override
    protected int getMomentType() {
        return 1;
    }
    @Override
    public String getName() {
        return getString(R.id.root_view);
    }


    @Override
    protected String getNextButtonText() {
        return getString(R.id.activity_blurb);
    }

    @Override
    protected String getPrevButtonText() {
        return getString(R.id.page_title_text);
    }

    @Override
    protected int getResourceId() {
        return R.layout.clock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having set the layout; searchBox and listView must be assigned
        // before these calls or they throw.
        searchBox.setHint(R.id.nux_cover_wrapper);

        nextButton.setVisibility(View.GONE);
        MusicStateListener stateListener = new MusicStateListener();
        musicViewHelper = new MusicViewHelper(this, mediaPlayer, stateListener);
        // Resource -1 is never inflated because getView always inflates its own row layout.
        adapter = new MusicItemAdapter(this, -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MusicItemClickListener());
        searchBox.addTextChangedListener(new SearchTextWatcher());
    }
    private class MusicStateListener implements MusicViewHelper.OnStateChangeHandler {
        @Override
        public void onStateChange() {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pausing the helper here stops audio whenever the screen leaves the foreground; onResume
     * resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayback();
    }

    private class SearchRunnable implements Runnable {
        @Override
        public void run() {
            onTextChanged();
        }
    }

    private class SearchTextWatcher extends AbstractTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Removing the pending run first makes rapid typing trigger a single search instead of
            // one per key.
            handler.removeCallbacks(doSearch);
            handler.postDelayed(doSearch, KEYBOARD_DELAY_MS);
        }
    }

    private class MusicItemAdapter extends ArrayAdapter {
        public MusicItemAdapter(Context context, int resource) {
            super(context, resource);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when given, so the helper must fully rebind every field.
            View ret = (convertView != null) ? convertView :
                    getLayoutInflater().inflate(R.layout.compose_music_list_item, null);
            ItunesMusic music = (ItunesMusic) getItem(position);
            return musicViewHelper.bindTo(ret, music);
        }
    }

    private class MusicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ItunesMusic music = (ItunesMusic) adapter.getItem(position);
            // The picked track is written into the shared moment data before it is passed on to
            // the share screen.
            momentData.musicId = music.trackId;
            Intent intent = ShareMomentActivity.intentFor(FuncMusicActivity.this, momentData);
            startActivityForResult(intent, /* requestCode= */ 0);
        }
    }
}
