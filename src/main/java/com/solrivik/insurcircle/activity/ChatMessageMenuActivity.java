package com.solrivik.insurcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrivik.chat.ChatConfig;
import com.solrivik.insurcircle.R;
import com.solrivik.insurcircle.context.BaseActivity;

/**
 * Menu of a long-pressed chat message (action ACTION_MENU_ENABLED). Copy is offered for text
 * messages only, resend only for a message that failed to send. The chosen operation is the
 * result code, with the message's "item" position handed back.
 */
public class ChatMessageMenuActivity extends BaseActivity implements View.OnClickListener {

    private int mItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_menu);

        Intent intent = getIntent();
        // -1 when the caller gave no position. It is handed back unchanged.
        mItem = intent.getIntExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, -1);
        boolean needResend = intent.getBooleanExtra(ChatConfig.EXTRA_NEED_RESEND, false);
        // Without a type the message counts as text, so copy is shown.
        int type = intent.getIntExtra(ChatConfig.EXTRA_MSG_TYPE, ChatConfig.REQ_TEXT_MSG);

        View copy = findViewById(R.id.tv_menu_copy);
        View resend = findViewById(R.id.tv_menu_resend);
        // Delete is always shown. Copy and resend depend on the extras.
        copy.setVisibility(type == ChatConfig.REQ_TEXT_MSG ? View.VISIBLE : View.GONE);
        resend.setVisibility(needResend ? View.VISIBLE : View.GONE);
        copy.setOnClickListener(this);
        resend.setOnClickListener(this);
        findViewById(R.id.tv_menu_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int op;
        switch (v.getId()) {
            case R.id.tv_menu_copy:
                op = ChatConfig.RESULT_OP_COPY;
                break;
            case R.id.tv_menu_resend:
                op = ChatConfig.RESULT_OP_RESEND;
                break;
            // Delete and any other clickable view end up here.
            default:
                op = ChatConfig.RESULT_OP_DELETE;
                break;
        }
        Intent data = new Intent();
        data.putExtra(ChatConfig.EXTRA_MSG_ITEM_POSITION, mItem);
        // The operation is the result code itself, not RESULT_OK. Callers must compare resultCode
        // with the RESULT_OP_ constants.
        setResult(op, data);
        finish();
    }
}
