/*
 * Keeps an EditText within a length limit measured by PentoUtils.calculateLength and shows the
 * remaining count in an optional TextView. The constructor attaches a TextWatcher. After every
 * edit it deletes characters before the cursor until the length fits, then refreshes the tip text.
 * The limit defaults to 140 and can be changed with setMaxCount; a new value takes effect on the
 * next edit or updateLeftCount call.
 */
package com.mibedex.pento.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.mibedex.pento.utils.PentoUtils;

/**
 * 处理输入框相关的交互监听，包括字数的统计
 *
 */
public class EditController {

    private EditText edit;
    private TextView tips;

    private int maxCount;

    public EditController(EditText edit) {
        this(edit, null);
    }

    public EditController(EditText edit, TextView tips) {
        this(edit, tips, 140);
    }

    public EditController(EditText edit, TextView tips, int maxCount) {
        this.edit = edit;
        this.tips = tips;
        this.maxCount = maxCount;

        this.edit.addTextChangedListener(mTextWatcher);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void updateLeftCount(){
        if (tips == null) {
            return;
        }
        // The remaining count can go negative when the limit is lowered below the current length
        // and no edit has happened since.
        tips.setText(String.format("剩余%d", maxCount - getInputCount()));
    }

    //获得当前输入的字符数counts；
    public long getInputCount(){
        return PentoUtils.calculateLength(edit.getText().toString());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The selection is read before trimming because deletion works backwards from the
            // cursor.
            editStart = edit.getSelectionStart();
            editEnd = edit.getSelectionEnd();

            // The watcher is removed while s is edited so that the deletions below do not call
            // afterTextChanged again.
            edit.removeTextChangedListener(mTextWatcher);

            // 超出maxCount时删除光标前多余字符
            while (PentoUtils.calculateLength(s.toString()) > maxCount) {
                // Each pass deletes the character just before the cursor and moves the cursor back
                // one place, repeating until the measured length is at most maxCount.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor where trimming stopped, so typing continues at the point of the cut.
            edit.setSelection(editStart);

            edit.addTextChangedListener(mTextWatcher);

            updateLeftCount();
        }
    };


}
