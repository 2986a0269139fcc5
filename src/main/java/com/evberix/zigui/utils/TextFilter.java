/*
 * Shows the delete icon only while the watched text is non-empty, and clears the EditText when the
 * icon is tapped; the instance must also be added to that EditText as its TextWatcher, since
 * setEditeTextClearListener only wires the icon.
 */
package com.evberix.zigui.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 输入框监听：有内容时显示删除图标，点击图标清空输入框
 */
public class TextFilter implements TextWatcher {

    private ImageView deleteIcon;

    public TextFilter() {
    }

    public TextFilter(EditText editText) {
    }

    /**
     * 给删除图标添加监听
     */
    public void setEditeTextClearListener(final EditText editText, ImageView deleteIcon) {
        this.deleteIcon = deleteIcon;
        // Sets the icon from the text already present, before any edit arrives.
        updateIcon(editText.getText());
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }

    private void updateIcon(CharSequence s) {
        if (deleteIcon != null) {
            // GONE rather than INVISIBLE, so an empty field gives up the icon's space.
            deleteIcon.setVisibility(s != null && s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateIcon(s);
    }
}
