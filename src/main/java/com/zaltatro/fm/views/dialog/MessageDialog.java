/*
 * Base two-button message dialog. The constructor inflates the layout, looks up the content text
 * and the cancel and confirm buttons, and sets placeholder text. Subclasses then call setContent,
 * setSureButton and setCancelButton, which work only because findViews already ran in the
 * constructor.
 */
package com.zaltatro.fm.views.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.framework.component.base.BaseDialog;

public class MessageDialog extends BaseDialog {
    private TextView contentView;
    private Button cancelButton;
    private Button sureButton;

    public MessageDialog(Activity context) {
        super(context);

        // Must come before findViews, because the lookups search this inflated layout.
        setContentView(R.layout.dialog_download_delete_all);

        findViews();

        setDefaultText();

        initExtra();
    }

    private void findViews() {
        contentView = (TextView) findViewById(R.id.common_dialog_textview_content);
        cancelButton = (Button) findViewById(R.id.common_dialog_button_cancel);
        sureButton = (Button) findViewById(R.id.common_dialog_button_sure);
    }

    private void setDefaultText() {
        contentView.setText("默认文本");
    }

    private void initExtra() {
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /**
     * Null or empty text keeps the label from the layout. The listener is assigned every time,
     * even when it is null.
     */
    public void setSureButton(String text, View.OnClickListener ls) {
        if (text != null && text.length() > 0) {
            sureButton.setText(text);
        }
        sureButton.setOnClickListener(ls);
    }

    /**
     * Same rule as setSureButton: blank text keeps the layout's label, and the listener is always
     * replaced.
     */
    public void setCancelButton(CharSequence text, View.OnClickListener ls) {
        if (text != null && text.length() > 0) {
            cancelButton.setText(text);
        }
        cancelButton.setOnClickListener(ls);
    }
}
