/*
 * Invites a contact by email address or phone number. The header's left button cancels, and the
 * right button validates the input and submits it. A valid invite builds an XML body with
 * XMLRequestBodyers.SendEmailsXML and wraps it in an XmlProtocol aimed at the user API. It is
 * queued on the application as a task, with the HDialog field as its callback. send opens a
 * progress dialog, and both hit and error close it before showing a toast.
 */
package com.zennotec.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotec.HDialog;
import com.zennotec.XmlProtocol;
import com.zennotec.model.Constants;
import com.zennotec.model.User;
import com.zennotec.parse.HandlerFactory;
import com.zennotec.parse.XMLRequestBodyers;
import com.zennotec.utils.Tools;

import www.enjoysay.com.R;

/**
 * 邀请页面
 * 
 * 
 */
public class InviteACT extends BaseActivity {
    private EditText emailInput;
    private EditText phoneInput;

    // 顶部按钮start
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left:
                InviteACT.this.finish();
                break;
            case R.id.right:
                checkInputAndSub();
                break;
            }
        }
    };
    private ProgressDialog progressDialog;
    private Button left;
    private Button right;

    private TextView top_title;
    /**
     * This holds the activity as a Context for the request builder, the handler factory and the
     * toasts; it is set in onCreate before initView.
     */
    private Context instance;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        this.setContentView(R.layout.friend_finder_email);
        initView();
    }

    private void initView() {
        left = (Button) findViewById(R.id.left);
        right = (Button) findViewById(R.id.right);
        View logo = findViewById(R.id.logo);
        logo.setVisibility(View.GONE);
        top_title = (TextView) findViewById(R.id.top_title);

        left.setBackgroundDrawable(null);
        right.setBackgroundDrawable(null);
        left.setText(R.string.cancel);
        right.setText(R.string.button_send);
        top_title.setVisibility(View.VISIBLE);
        top_title.setText(R.string.invite_by_email_title);

        this.emailInput = (EditText) findViewById(R.id.invite_email_address);
        this.phoneInput = ((EditText) findViewById(R.id.invite_phone));
        left.setOnClickListener(this.clickListener);
        right.setOnClickListener(this.clickListener);
    }

    /**
     * Both fields empty shows the no-input alert. An empty phone with an address that passes
     * isEmail sends the email only. Otherwise the invite is sent whenever the phone passes
     * isGoodNumber, with the email text passed as typed. For example, an empty phone and a bad
     * address fall through to the bad-input alert.
     */
    protected void checkInputAndSub() {
        String email = emailInput.getText().toString();
        String phoneNum = phoneInput.getText().toString();
        if (Tools.isEmpty(email) && Tools.isEmpty(phoneNum)) {
            dialogUtils.showAlertDialog(R.string.invite_by_email_error_title, R.string.invite_by_email_error_no_input,
                    null, null, -1, false);
        } else if (Tools.isEmpty(phoneNum) && Tools.isEmail(email)) {
            this.send(email, phoneNum);
        } else if (Tools.isGoodNumber(phoneNum)) {
            this.send(email, phoneNum);
        } else {
            dialogUtils.showAlertDialog(R.string.invite_by_email_error_title,
                    R.string.invite_by_email_error_bad_input, null, null, -1, false);
        }
    }

    /**
     * The progress dialog is assigned before the task is queued, so the callbacks below can always
     * find and dismiss it.
     */
    private void send(String email, String phoneNum) {
        this.progressDialog = dialogUtils.showProgress(R.string.connecting, false);
        XMLRequestBodyers.SendEmailsXML sendEmailXML = new XMLRequestBodyers.SendEmailsXML(InviteACT.this.instance);
        sendEmailXML.email = email;
        sendEmailXML.phone = phoneNum;
        XmlProtocol emailXML = new XmlProtocol(HandlerFactory.creator(HandlerFactory.TYPE_BY_EMAIL, instance),
                "https://api.socialapp.example/api/real/user", sendEmailXML.invitByEmailAndPhoneXML().getBytes(),
                this.dialog, instance);
        application.addTask(emailXML.asTask(), Constants.TASKTYPE_GET);
    }

    /**
     * show and setPercent are empty, so the only feedback is the progress dialog opened in send
     * and the toast after hit or error.
     */
    private HDialog dialog = new HDialog() {
        @Override
        public void show() {
        }

        @Override
        public void setPercent(int percent) {
        }

        @Override
        public void hit() {
            InviteACT.this.dismissProgress();
            // The result is read back from the application's data creator rather than passed in. A
            // null user shows invite_failure, and a user that is not ok shows the text in
            // user.srsh_s4.
            User user = InviteACT.this.application.dataCreator.getUserInstance();
            if (user != null) {
                if (user.isOk()) {
                    Toast.makeText(InviteACT.this.instance, R.string.invite_sended, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InviteACT.this.instance, user.srsh_s4, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(InviteACT.this.instance, R.string.invite_failure, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void error() {
            InviteACT.this.dismissProgress();
            Toast.makeText(InviteACT.this.instance, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * This guard keeps a callback from failing if no progress dialog was ever opened.
     */
    private void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }
}
