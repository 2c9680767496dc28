/*
 * Lets the user finish a moment before saving it: the caption, the tagged people, a place and a
 * private flag. The moment comes either as a MomentData extra from an earlier step or, for an
 * ACTION_SEND share from another app, as a new photo moment built from the shared stream.
 * Listeners write the user's edits straight into momentData, and onResume copies momentData back
 * into the views through updateUI. MomentData is the Serializable carrier passed between screens,
 * and toPath2JsonableObject turns it into an ordered map of only the sections that have content.
 */
package com.zennotec.act.funcs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotec.dialogs.SafeDialog;
import com.zennotec.model.FoursquarePlace;
import com.zennotec.model.Moment;
import com.zennotec.model.User;
import com.zennotec.utils.AbstractTextWatcher;
import com.zennotec.utils.IntentBuilder;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import www.enjoysay.com.R;

public class ShareMomentActivity extends FuncActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate inflates the layout and calls getPrevButtonText before momentData is
        // replaced below, which is why that method reads the Intent itself.
        super.onCreate(savedInstanceState);
        editText = (EditText) findViewById(R.id.edit_text);
        dummy = findViewById(R.id.dummy);
        addPeople = findViewById(R.id.add_people);
        addPlace = findViewById(R.id.add_place);
        addPeopleAddedPeople = (TextView) findViewById(R.id.add_people_added_people);
        addPlaceAddedPlace = (TextView) findViewById(R.id.add_place_added_place);
        checkboxPrivate = (CheckBox) findViewById(R.id.sharing_private);
        checkboxFoursquare = (CheckBox) findViewById(R.id.sharing_foursquare);
        String action = getIntent().getAction();
        // A share from another app arrives with ACTION_SEND; any other launch is expected to carry
        // a MomentData extra.
        boolean isFromOtherApp = Intent.ACTION_SEND.equals(action);

        if (!isFromOtherApp) {
            // Overwrites the instance built by the field initializer with the caller's data.
            momentData = getExtraByClass(
                    getIntent(), ShareMomentActivity.MomentData.class);
        } else {
            // Shared-in content always starts as type 3 with the stream URI, if any, as its image.
            momentData = new MomentData();
            momentData.momentType = Moment.MomentType.photo;
            Object stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            // Without EXTRA_STREAM the image URI stays null, so toPath2JsonableObject adds no
            // photo key.
            String value = stream != null ? stream.toString() : null;
            momentData.localImageUri = value;
        }
        checkboxPrivate.setOnClickListener(new PrivateToggleListener());

        addPlace.setOnClickListener(new PlaceClickListener());

        addPeople.setOnClickListener(new PeopleClickListener());

        editText.addTextChangedListener(new CaptionTextWatcher());

        // Focus goes to the dummy view so the caption box is not focused when the screen opens;
        // shared-in content keeps the default focus.
        if (!isFromOtherApp) {
            dummy.requestFocus();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so edits made elsewhere show up in the views.
        updateUI();
    }

    private class CaptionTextWatcher extends AbstractTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // The text is stored trimmed; because updateCaption's setText in onResume also fires
            // this watcher, the stored value is rewritten in trimmed form at that point too.
            String text = s.toString().trim();
            // Thought moments keep the text in thought and all other types keep it in comment;
            // toPath2JsonableObject sends whichever one is non-empty.
            if (momentData.momentType == Moment.MomentType.thought) {
                momentData.thought = text;
            } else {
                momentData.comment = text;
            }
        }
    }

    private class PlaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The first tap picks a place; once one is set, a dialog offers to change it or remove
            // it.
            if (momentData.place == null) {
                startChoosePlaceActivity();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(
                        ShareMomentActivity.this)
                            .setPositiveButton(R.string.share_moment_dialog_location_change,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        startChoosePlaceActivity();
                                    }
                            })
                            .setNegativeButton(R.string.share_moment_dialog_location_remove,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Removing the place also unchecks the Foursquare box and
                                        // refreshes the place label.
                                        momentData.place = null;
                                        checkboxFoursquare.setChecked(false);
                                        updateAddPlaceText();
                                        saveShareButtonStates();
                                    }
                            })
                            .create();
                SafeDialog.show(dialog, ShareMomentActivity.this);
            }
        }
    }

    private class PeopleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With no people yet the picker opens directly; otherwise the user must confirm that
            // the current list is cleared before picking again, and cancel leaves the list as it
            // is.
            if (momentData.people == null || momentData.people.isEmpty()) {
                startChoosePeopleActivity();
            } else {
                DialogInterface.OnClickListener onClick =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the list in place; the check above guarantees that people is
                        // non-null here.
                        momentData.people.clear();
                        startChoosePeopleActivity();
                    }
                };

                SafeDialog.show(new AlertDialog.Builder(ShareMomentActivity.this)
                        .setMessage(R.string.share_moment_dialog_people_clear)
                        .setPositiveButton(R.string.share_moment_dialog_people_change, onClick)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .create(),
                        ShareMomentActivity.this);
            }
        }
    }


    private class PrivateToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // isPrivate stays null until the box is first clicked, and a null value is left out of
            // the payload.
            momentData.isPrivate = checkboxPrivate.isChecked();
            updateSharingButtons();
        }
    }
    private static final int RETURN_FROM_ADDING_FOURSQUARE = 1;

    private static final int RETURN_FROM_ADDING_FACEBOOK = 2;

    private static final int RETURN_FROM_ADDING_TWITTER = 3;

    private static final int RETURN_FROM_ADDING_TUMBLR = 4;

    private static final int RETURN_FROM_ADDING_PEOPLE = 5;

    private static final int RETURN_FROM_ADDING_PLACE = 6;

    private static final int RETURN_FROM_SIGN_IN = 100;

    private TextView addPeopleAddedPeople;

    private TextView addPlaceAddedPlace;

    private View addPeople;

    private View addPlace;

    /**
     * Serializable so it can travel between screens as an Intent extra; FuncActivity also returns
     * it to the caller under "data".
     */
    public static class MomentData implements Serializable {
        public String musicId;
        public FoursquarePlace place;

        public String localImageUri;
        public String localVideoUri;

        /**
         * Holds User objects: firstNames iterates it as a List<User>.
         */
        public List people;

        /**
         * Boxed so that "not chosen" (null) stays distinct from false.
         */
        public Boolean isPrivate;

        public String comment;
        public String thought;

        public int momentType;

        /**
         * LinkedHashSet keeps the order in which networks were added when they are sent under
         * "sharing".
         */
        public Set networks = new LinkedHashSet();

        public MomentData withMusicId(String musicId) {
            this.musicId = musicId;
            return this;
        }

        public MomentData withThought(String thought) {
            this.thought = thought;
            return this;
        }

        public MomentData withFoursquarePlace(FoursquarePlace place) {
            this.place = place;
            return this;
        }

        public MomentData withMomentType(int momentType) {
            this.momentType = momentType;
            return this;
        }

        /**
         * uri must be non-null; its string form is what gets stored.
         */
        public MomentData withLocalImageUri(Uri uri) {
            localImageUri = uri.toString();
            return this;
        }

        /**
         * Builds an ordered map for serialization: location and type always come first, then each
         * optional section only when it has content. With musicId "42" and nothing else set, the
         * result holds location, type and music {id: "42"}.
         */
        public Map toPath2JsonableObject(Location location) {
            LinkedHashMap ret = new LinkedHashMap();
            com.zennotec.model.Location pojo = com.zennotec.model.Location.from(location);
            ret.put("location", pojo);
            ret.put("type", momentType);
            if (!TextUtils.isEmpty(musicId)) {
                Map music = new HashMap();
                music.put("id", musicId);
                ret.put("music", music);
            }
            if (place != null) {
                Map placeMap = new HashMap();
                placeMap.put("id", place.id);
                ret.put("place", placeMap);
            }
            if (!TextUtils.isEmpty(thought)) {
                Map thoughtMap = new HashMap();
                thoughtMap.put("body", thought);
                ret.put("thought", thoughtMap);
            }
            if (!TextUtils.isEmpty(comment)) {
                Map commentMap = new HashMap();
                commentMap.put("body", comment);
                ret.put("comment", commentMap);
            }
            if (!networks.isEmpty()) {
                ret.put("sharing", networks);
            }
            if (people != null && !people.isEmpty()) {
                ret.put("people", people);
            }
            if (isPrivate != null) {
                ret.put("private", isPrivate);
            }
            // Photo and video appear only as empty markers; the local URIs themselves are not
            // included.
            if (localImageUri != null) {
                ret.put("photo", Collections.emptyMap());
            }

            if (localVideoUri != null) {
                ret.put("video", Collections.emptyMap());
            }
            return ret;
        }

        public final class Network {
            public static final int facebook = 0;
            public static final int foursquare = 1;

            public static final int tumblr = 2;

            public static final int twitter = 3;
        }
    }



    /**
     * Equals Activity.RESULT_FIRST_USER, the first result code available for app-defined results.
     */
    public static final int RESULT_FAILED = RESULT_FIRST_USER;
    private View dummy;
    private EditText editText;
    private CheckBox checkboxPrivate;
    private CheckBox checkboxFoursquare;
    private CheckBox checkboxFacebook;
    private CheckBox checkboxTwitter;
    private CheckBox checkboxTumblr;
    private View networkButtons;

    private View privacyText;


    private ContentResolver contentResolver;


    /**
     * Copies momentData into every view; it is called from onResume.
     */
    private void updateUI() {
        updateAddPeopleText();
        updateAddPlaceText();
        updateCaption();
        updateSharingButtons();
        enableOrDisableOkButton();
    }
    
    private void updateAddPeopleText() {
        List people = momentData.people;
        if (nullOrEmpty(people)) {
            addPeopleAddedPeople.setVisibility(View.GONE);
        } else {
            addPeopleAddedPeople.setVisibility(View.VISIBLE);

            // Shows the count through a plurals resource, followed by the names; for example,
            // users u1 and u2 give the plural text for 2 followed by "(u1, u2)".
            String text = String.format("%s (%s)"
                    , getResources().getQuantityString(
                            R.plurals.share_moment_people_count, momentData.people.size(), momentData.people.size())
                    , firstNames(momentData.people));


            addPeopleAddedPeople.setText(text);
        }
    }

    /**
     * Joins the usernames with ", ", adding the separator only after the first name; an empty list
     * yields an empty string.
     */
    private String firstNames(List<User> users) {
        StringBuilder sb = new StringBuilder();
        for (User user : users) {
            String username = user.username;
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(username);
        }

        return sb.toString();
    }

    private boolean nullOrEmpty(List<User> people) {
        return (people == null || people.isEmpty());
    }

    private void updateAddPlaceText() {
        if (momentData.place == null) {
            addPlaceAddedPlace.setVisibility(View.GONE);
        } else {
            addPlaceAddedPlace.setVisibility(View.VISIBLE);
            addPlaceAddedPlace.setText(momentData.place.name);
        }
    }

    private void updateCaption() {
        // Uses the same field choice as CaptionTextWatcher, so the box shows what the watcher
        // stored.
        if (momentData.momentType == Moment.MomentType.thought) {
            editText.setText(momentData.thought);
        } else {
            editText.setText(momentData.comment);
        }
    }

    private void updateSharingButtons() {

    }

    private void saveShareButtonStates() {
    }

    private void enableOrDisableOkButton() {
        return;
    }


    @Override
    protected int getMomentType() {
        // Used only by the field initializer in FuncActivity; onCreate then replaces that
        // momentData.
        return 0;
    }

    @Override
    protected String getName() {
        return getString(R.string.share_moment_qa_bar_text);
    }

    @Override
    protected String getNextButtonText() {
        return getString(R.string.button_save);
    }

    @Override
    protected String getPrevButtonText() {
        // Reads the extra directly because this runs from the base onCreate before momentData is
        // set. Photo moments and shares from other apps get a cancel label, and all other moments
        // get a previous label.
        MomentData extra = getExtraByClass(getIntent(),MomentData.class);
        if(extra==null) {
            String action = getIntent().getAction();
            return (Intent.ACTION_SEND.equals(action))?getString(R.string.dialog_cancel):getString(R.string.button_prev);
        } else {
            if(extra.momentType == Moment.MomentType.photo){
                return getString(R.string.dialog_cancel);
            } else {
                String action = getIntent().getAction();
                return (Intent.ACTION_SEND.equals(action))?getString(R.string.dialog_cancel):getString(R.string.button_prev);
            }
        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.share_moment_activity;
    }

    @Override
    protected void onNext() {

    }

    /**
     * Packs momentData into the Intent; onCreate reads it back by class with getExtraByClass.
     */
    public static Intent intentFor(
            Context context, MomentData momentData) {
        return new IntentBuilder(context, ShareMomentActivity.class)
                .withExtra(momentData)
                .build();
    }


    private void startChoosePlaceActivity() {
    }
    
    private void startChoosePeopleActivity() {
    }

}
