/*
 * Lets the user pick a music track by searching the server as they type. Each edit restarts a
 * short delay on a main-thread Handler, and only when it expires is a search request built and
 * queued on the application. The reply arrives in SearchDialog.hit, which turns the returned track
 * records into ItunesMusic rows. gotResult shows them only if the search box still holds the same
 * query. Tapping a row stores the track id in the shared momentData and opens ShareMomentActivity.
 * The media player is created in onCreate, playback is paused and resumed with the Activity's
 * lifecycle through MusicViewHelper, and the player is released in onDestroy.
 */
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

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.ItunesMusic;
import com.zennotec.model.Moment;
import com.zennotec.model.Music;
import com.zennotec.parse.MusicData;
import com.zennotec.parse.SchMusicHandler;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.AbstractTextWatcher;
import com.zennotec.utils.MyMediaPlayer;
import com.zennotec.views.helpers.MusicViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import www.enjoysay.com.R;

public class FuncMusicActivity extends FuncActivity {
    private MyMediaPlayer mediaPlayer;
    private ListView listView;
    private EditText searchBox;
    private ArrayAdapter adapter;
    private MusicViewHelper musicViewHelper;
    /**
     * Created on the thread that constructs the Activity, the main thread, so doSearch and
     * therefore onTextChanged run there.
     */
    private final Handler handler = new Handler();
    /**
     * A single shared Runnable, so removeCallbacks in SearchTextWatcher can cancel a pending
     * search before posting a new one.
     */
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
        // A reply that arrives after onDestroy finds the player released, so it is dropped.
        if (isDestroyed())
            return;
        String existingQuery = getEditTextContent(searchBox);
        // Only the reply for the text now in the box is shown: if the user typed "ab" and then
        // "abc", a late reply for "ab" no longer equals "abc" and is ignored.
        if (regardingQuery.equals(existingQuery)) {
            // Playback is paused before the rows it belongs to are replaced.
            stopPlayback();
            adapter.clear();
            // An empty result still clears the list, so a query with no matches shows nothing
            // rather than the previous rows.
            for (Iterator it = results.iterator(); it.hasNext(); ) {
                adapter.add((ItunesMusic)it.next());
            }
        }
    }


    /**
     * Asks the server's music search (schmusic) for the query and hands the tracks found to
     * gotResult.
     */
    private void onTextChanged () {
        // The query is read once and captured by SearchDialog, so the reply can later be compared
        // with whatever the box holds by then.
        final String query = getEditTextContent(searchBox);
        XMLRequestBodyers.SchMusicXML xml = new XMLRequestBodyers.SchMusicXML(this);
        xml.setK1("1");
        xml.setG1(Constants.num_per_page);
        xml.setZ(query);
        SchMusicHandler schMusicHandler = new SchMusicHandler(this);
        schMusicHandler.isFirst();
        XmlProtocol col = new XmlProtocol(schMusicHandler, "http://api.service.example/api/real/",
                xml.toXml().getBytes(), new SearchDialog(query), this);
        // The request is queued on the application as a GET-type task; its outcome comes back
        // through the HDialog passed to XmlProtocol.
        application.addTask(col.asTask(), Constants.TASKTYPE_GET);
    }

    /**
     * Receives the outcome of one search request; only hit does any work, so failures and progress
     * updates change nothing on screen.
     */
    private class SearchDialog implements HDialog {
        private final String query;

        SearchDialog(String query) {
            this.query = query;
        }

        @Override
        public void hit() {
            // The parsed reply is read from application.dataCreator rather than from this object,
            // so hit uses whatever MusicData that holds at the time.
            MusicData musicData = application.dataCreator.getMusicData();
            List results = new ArrayList();
            // When the reply is not ok or lists no tracks, results stays empty and is still passed
            // on, which clears the list for a matching query.
            if (musicData.isOk() && musicData.getMusic().musicInfos != null) {
                Music music = musicData.getMusic();
                for (Music.MusicInfo info : music.musicInfos) {
                    ItunesMusic itunesMusic = new ItunesMusic();
                    itunesMusic.trackId = info.sid;
                    itunesMusic.trackName = info.sn;
                    itunesMusic.artistName = info.si;
                    // Both URLs join a prefix shared by the whole reply with the item's own path;
                    // for example, prefix "base/" and path "a.mp3" give "base/a.mp3".
                    itunesMusic.previewUrl = music.wbm + info.surl;
                    itunesMusic.thumbnailUrl = music.wbi + info.icon;
                    results.add(itunesMusic);
                }
            }
            gotResult(query, results);
        }

        @Override
        public void show() {
        }

        @Override
        public void error() {
        }

        @Override
        public void setPercent(int percent) {
        }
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
        return Moment.MomentType.music;
    }
    @Override
    public String getName() {
        return getString(R.string.compose_music_qa_bar_text);
    }


    @Override
    protected String getNextButtonText() {
        return getString(R.string.button_next);
    }

    @Override
    protected String getPrevButtonText() {
        return getString(R.string.cancel);
    }

    @Override
    protected int getResourceId() {
        return R.layout.compose_music_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchBox = (EditText) findViewById(R.id.search_box);
        listView = (ListView) findViewById(R.id.list_view);
        // The player is owned by this Activity and released in onDestroy.
        mediaPlayer = new MyMediaPlayer();
        searchBox.setHint(R.string.compose_music_hint);

        // Hides the Next button that the base onCreate has just shown; a choice is made by tapping
        // a row instead.
        nextButton.setVisibility(View.GONE);
        MusicStateListener stateListener = new MusicStateListener();
        musicViewHelper = new MusicViewHelper(this, mediaPlayer, stateListener);
        // The resource id -1 is never inflated, because getView below builds every row itself.
        adapter = new MusicItemAdapter(this, -1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MusicItemClickListener());
        searchBox.addTextChangedListener(new SearchTextWatcher());
    }
    /**
     * Redraws all rows whenever the helper reports a playback state change, so each row reflects
     * the current state.
     */
    private class MusicStateListener implements MusicViewHelper.OnStateChangeHandler {
        @Override
        public void onStateChange() {
            adapter.notifyDataSetChanged();
        }
    }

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

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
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
            // Debounce: each edit cancels the pending search and schedules a new one, so typing
            // "a", "b", "c" less than KEYBOARD_DELAY_MS apart sends one request, for "abc", 250 ms
            // after the last key.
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
            // Reuses a recycled row when the list offers one; inflation happens only for new rows.
            View ret = (convertView != null) ? convertView :
                    getLayoutInflater().inflate(R.layout.compose_music_list_item, null);
            ItunesMusic music = (ItunesMusic) getItem(position);
            // The helper fills the row from the track and returns the view to display.
            return musicViewHelper.bindTo(ret, music);
        }
    }

    private class MusicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ItunesMusic music = (ItunesMusic) adapter.getItem(position);
            // Only the chosen track id is written into momentData before it goes to
            // ShareMomentActivity; the result for request code 0 reaches the inherited
            // onActivityResult, which does nothing.
            momentData.musicId = music.trackId;
            Intent intent = ShareMomentActivity.intentFor(FuncMusicActivity.this, momentData);
            startActivityForResult(intent, /* requestCode= */ 0);
        }
    }
}
