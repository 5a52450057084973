/*
 * Shows a centered dialog for editing a user's remark name, prefilled from the given User. The
 * optional listener, set through setListener, receives either onSure with the field's current text
 * or onCancel. In both cases the dialog dismisses after the listener call.
 */
package com.tellavo.zao.ui.dialog.center;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.ui.dialog.BaseDialogFragment;

public class RemarkDialog extends BaseDialogFragment {
    private EditText editText;
    private TextView cancelView, sureView;
    private User user;
    private OnRemarkListener listener;
    
    public void setListener(OnRemarkListener listener) {
        this.listener = listener;
    }

    /**
     * This constructor leaves user null, so the field starts empty. Android also recreates
     * fragments through it, so a recreated dialog loses the User.
     */
    public RemarkDialog() {
    }

    public RemarkDialog(User user) {
        this.user = user;
    }

    @Override
    protected void initView(View view) {
        editText = (EditText) view.findViewById(R.id.edittext_dialog);
        // When the user or the remark name is null, setText(null) leaves the field empty.
        String name = user != null ? user.getRemarkname() : null;
        editText.setText(name);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }

        });

        sureView = view.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is passed through exactly as typed: it is not trimmed and may be
                    // empty.
                    listener.onSure(editText.getText().toString());
                }
                dismiss();
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remark_name;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * Calls are made only when a listener is set. Exactly one method fires per button press, and
     * it fires before the dismiss.
     */
    public interface OnRemarkListener {
        void onSure(String remark);

        void onCancel();
    }
}
