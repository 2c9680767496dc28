/*
 * Hosts one step of a multi-screen compose flow. onCreate inflates the subclass layout, binds a
 * header title and two buttons, and labels or hides each button from the subclass's text. Clicks
 * on the left button go through onBackPressed and clicks on the right one call onNext. A plain
 * back returns momentData to the caller with RESULT_SAVE_STATE. A subclass that supplies a warning
 * message instead gets a confirm dialog whose OK closes the screen. momentData is shared state
 * that subclasses fill in and pass on to the next screen.
 */
package com.zennotec.act.funcs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennotec.act.BaseActivity;
import com.zennotec.dialogs.SafeDialog;

import www.enjoysay.com.R;

public abstract class FuncActivity extends BaseActivity {
    private TextView header;

    protected Button nextButton;

    protected Button prevButton;

    /**
     * Result code set on a plain back press; the Intent carries momentData under the "data" extra
     * so the caller can keep what was built so far.
     */
    protected static final int RESULT_SAVE_STATE = 778;

    protected static final int RETURN_FROM_SUCCESSFUL_SHARE = 99;

    private String okText;

    private String cancelText;

    private String defaultTitle;

    /**
     * Built while the object is being constructed, so getMomentType runs before any subclass field
     * initializer and overrides must not depend on subclass fields; ShareMomentActivity replaces
     * this instance in its onCreate.
     */
    protected ShareMomentActivity.MomentData momentData = makeShareMomentData();

    protected abstract int getMomentType();

    protected abstract String getName();

    protected abstract int getResourceId();

    protected abstract String getNextButtonText();

    protected abstract String getPrevButtonText();

    protected abstract void onNext();

    /**
     * Debounce interval in milliseconds; FuncMusicActivity waits this long after the last
     * keystroke before it searches.
     */
    protected static final int KEYBOARD_DELAY_MS = 250;

    /**
     * Runs after setUpViews and reassigns the same three fields, so the left, right and top_title
     * views are the ones the buttons setup and subclasses end up using.
     */
    private void initHeader () {
        prevButton = (Button)findViewById(R.id.left);
        nextButton = (Button)findViewById(R.id.right);
        header = (TextView)findViewById(R.id.top_title);

        findViewById(R.id.logo).setVisibility(View.GONE);

        // With a null name the title keeps whatever visibility the layout gives it.
        if(getName() != null) {
            header.setVisibility(View.VISIBLE);
            header.setText(getName());
        }

    }

    private void initNextButton() {
        // A null label hides the button; any other value shows it and wires it to clickListener,
        // which dispatches by view id.
        if (getNextButtonText() == null) {
            // Hide the button.
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setBackgroundDrawable(null);
            nextButton.setText(getNextButtonText());
            nextButton.setOnClickListener(clickListener);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void initPrevButton() {
        if (getPrevButtonText() == null) {
            // Hide the button.
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setBackgroundDrawable(null);
            prevButton.setText(getPrevButtonText());

            prevButton.setOnClickListener(clickListener);
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    protected ShareMomentActivity.MomentData makeShareMomentData    () {
        ShareMomentActivity.MomentData ret = new ShareMomentActivity.MomentData();
        ret.momentType = getMomentType();
        return ret;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatch by id works because initHeader bound prevButton to R.id.left and nextButton
            // to R.id.right; the left button goes through onBackPressed, so it gets the same
            // warning check as the system Back key.
            switch (view.getId()) {
                case R.id.left:
                    FuncActivity.this.onBackPressed();
                    break;
                case R.id.right:
                    onNext();
                    break;
            }
        }

    };

    /**
     * Positive button of the back warning: confirming closes the Activity with finish, without the
     * RESULT_SAVE_STATE result that the plain back path sets.
     */
    private DialogInterface.OnClickListener dialogClickListener =
            new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * Returns the warning message displayed when the user attempts to back out
     * of this Activity.
     * Implementers should override this method to provide a warning message,
     * otherwise the Activity will be allowed to close without prompt.
     */
    protected String getBackPressedWarningMessage() {
        return null;
    }

    /**
     * Returns the title of the warning dialog shown when the user attempts to
     * back out.
     */
    protected String getBackPressedWarningTitle() {
        return defaultTitle;
    }

    /**
     * Only the presence of a message decides whether to warn; a title on its own has no effect.
     */
    private boolean shouldWarnOnBackPressed() {
        return getBackPressedWarningMessage() != null;
    }

    @Override
    protected final boolean caresAboutLocation() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public void onBackPressed() {
        if (!shouldWarnOnBackPressed()) {
            Intent intent = new Intent();
            intent.putExtra("data", momentData);
            setResult(RESULT_SAVE_STATE, intent);
            super.onBackPressed();
        } else {
            // okText and cancelText are loaded in onCreate, so this branch relies on onCreate
            // having run; the negative button has no listener and only dismisses the dialog,
            // leaving the Activity open.
            SafeDialog.show(new AlertDialog.Builder(this)
                    .setTitle(getBackPressedWarningTitle())
                    .setMessage(getBackPressedWarningMessage())
                    .setPositiveButton(okText, dialogClickListener)
                    .setNegativeButton(cancelText, null)
                    .create(),
                    this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must be inflated before any lookup below, or findViewById returns
        // null for every view.
        setContentView(getResourceId());
        okText = getString(R.string.confirm);
        cancelText = getString(R.string.cancel);
        // setUpViews must come before initHeader, because initHeader overwrites its fields and the
        // button setup that follows uses the values initHeader leaves.
        setUpViews();
        initHeader();
        initNextButton();
        initPrevButton();
    }

    private void setUpViews() {
        header = (TextView) findViewById(R.id.header);
        prevButton = (Button) findViewById(R.id.prev_button);
        nextButton = (Button) findViewById(R.id.next_button);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
