/*
 * Shows the side menu: the stored user name as its title and five rows that share one click
 * listener. The home row sends a broadcast meant to finish the other non-home screens. The path
 * row opens the signed-in user's own profile through ZennoTecUtils. The activity and settings rows
 * start their screens and pass along the uid from the launching intent. Sign-out asks for
 * confirmation, then logs out, finishes and opens EntryPointActivity. onRestart reloads the name,
 * and the menu key is not handled here.
 */
package com.zennotec.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.model.User;
import com.zennotec.utils.HSetting;
import com.zennotec.utils.Hutils;
import com.zennotec.utils.ZennoTecUtils;

import www.enjoysay.com.R;

public class MenuACT extends BaseActivity {

    RelativeLayout my_home, my_path, my_activity, setting, sign_out;
    TextView menu_title;
    private String user_name;

    private String uid;

    private final String TAG = MenuACT.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the window feature to be requested before setContentView, so these two
        // calls must stay in this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.menu);

        Hutils.updateStatistics(this, "menu_click");

        Intent intent = getIntent();
        // This uid is only forwarded to ActivityActivity and SettingsACT; goZennotecACT reads the
        // uid from HSetting instead.
        uid = intent.getStringExtra("uid");
        user_name = HSetting.getUserName(this);
        initView();
    }

    private void initView() {

        my_home = (RelativeLayout) findViewById(R.id.my_home);
        my_path = (RelativeLayout) findViewById(R.id.my_path);
        my_activity = (RelativeLayout) findViewById(R.id.my_activity);
        setting = (RelativeLayout) findViewById(R.id.setting);
        sign_out = (RelativeLayout) findViewById(R.id.sign_out);

        menu_title = (TextView) findViewById(R.id.menu_title);
        menu_title.setText(user_name);

        my_home.setOnClickListener(listener);
        my_path.setOnClickListener(listener);
        my_activity.setOnClickListener(listener);
        setting.setOnClickListener(listener);
        sign_out.setOnClickListener(listener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The name is read again from HSetting when the menu comes back from being stopped, so a
        // name changed on another screen shows up.
        menu_title.setText(HSetting.getUserName(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key returns false without reaching super, so this activity takes no action for
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
            case R.id.my_home:
                sendFinishNonHomeActivitiesBroadcast();

                break;
            case R.id.my_path:

                goZennotecACT(MenuACT.this, v);

                break;

            case R.id.my_activity:

                intent = new Intent(MenuACT.this, ActivityActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);

                break;
            case R.id.setting:
                Hutils.updateStatistics(MenuACT.this, "setting");
                HSetting.saveSetting("", MenuACT.this);

                intent = new Intent(MenuACT.this, SettingsACT.class);
                intent.putExtra("uid", uid);
                startActivity(intent);

                break;

            case R.id.sign_out:
                showLogoutDLG();
                break;
            }
        }
    };

    /**
     * Only the uid and username of the User are filled, both read from the stored settings.
     */
    private void goZennotecACT(Activity activity, View v) {
        String uid = HSetting.getUserUid(activity);
        String name = HSetting.getUserName(activity);

        User user = new User();
        user.uid = uid;
        user.username = name;

        // The ZennoTecUtils clicked flag stops repeated taps from opening several profile views; it
        // is set before viewUser runs.
        if (!ZennoTecUtils.isClicked()) {
            ZennoTecUtils.setClicked(true);
            ZennoTecUtils.viewUser(user, activity);
        }

    }

    private void showLogoutDLG() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.is_logoff)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout runs before finish, and the entry screen is started after both,
                        // which leaves the menu off the back stack.
                        dialog.dismiss();
                        Log.i(TAG, "sign_out------------");
                        Hutils.updateStatistics(MenuACT.this, "logout");
                        logOutOfApp();
                        finish();
                        Intent intent = new Intent(MenuACT.this, EntryPointActivity.class);
                        startActivity(intent);
                    }

                }).setNegativeButton(R.string.cancel, null);

        b.create().show();
    }
}
