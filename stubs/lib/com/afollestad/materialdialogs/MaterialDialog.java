/*
 * Stand-in for material-dialogs (com.afollestad.materialdialogs): MaterialDialog and its Builder,
 * built on android.support.v7.app.AlertDialog. A dialog has a title, a text, a list of items or a text
 * input, and a positive and a negative button. A button or a list row runs its callback and closes the
 * dialog; the input callback gets the typed text when the positive button is pressed.
 */
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

public class MaterialDialog extends AlertDialog {
    private final Builder builder;

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        this.builder = builder;
        if (builder.title != null) {
            SpannableString title = new SpannableString(builder.title);
            if (builder.titleColor != 0) {
                title.setSpan(new ForegroundColorSpan(builder.titleColor), 0, title.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            setTitle(title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.items != null) {
            ListView list = new ListView(builder.context);
            list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_1, builder.items));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (builder.listCallback != null) {
                        builder.listCallback.a(MaterialDialog.this, position);
                    }
                    dismiss();
                }
            });
            setView(list);
        }
        final EditText input = builder.inputCallback == null ? null : new EditText(builder.context);
        if (input != null) {
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            setView(input);
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (input != null) {
                        builder.inputCallback.a(input.getText());
                    }
                    if (builder.onPositive != null) {
                        builder.onPositive.a(MaterialDialog.this);
                    }
                }
            });
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.onNegative != null) {
                        builder.onNegative.a(MaterialDialog.this);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist once the dialog is created.
        if (builder.positiveColor != 0 && getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
        if (builder.negativeColor != 0 && getButton(BUTTON_NEGATIVE) != null) {
            getButton(BUTTON_NEGATIVE).setTextColor(builder.negativeColor);
        }
    }

    /** A positive or negative button was pressed. */
    public interface SingleButtonCallback {
        void a(MaterialDialog dialog);
    }

    /** The text typed in, on the positive button. */
    public interface InputCallback {
        void a(CharSequence input);
    }

    /** A list row was chosen. */
    public interface ListCallback {
        void a(MaterialDialog dialog, int position);
    }

    /** Colours are colour values; 0 keeps the theme's colour. */
    public static class Builder {
        final Context context;
        CharSequence title;
        int titleColor;
        CharSequence content;
        CharSequence[] items;
        ListCallback listCallback;
        CharSequence inputHint;
        CharSequence inputPrefill;
        InputCallback inputCallback;
        CharSequence positiveText;
        int positiveColor;
        CharSequence negativeText;
        int negativeColor;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        /** title */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** titleColor */
        public Builder a(int color) {
            this.titleColor = color;
            return this;
        }

        /** content */
        public Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** items */
        public Builder a(CharSequence[] items) {
            this.items = items;
            return this;
        }

        /** itemsCallback */
        public Builder a(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        /** input */
        public Builder a(CharSequence hint, CharSequence prefill, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputCallback = callback;
            return this;
        }

        /** positiveText */
        public Builder c(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** positiveColor */
        public Builder b(int color) {
            this.positiveColor = color;
            return this;
        }

        /** negativeText */
        public Builder d(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** negativeColor */
        public Builder c(int color) {
            this.negativeColor = color;
            return this;
        }

        /** onPositive */
        public Builder a(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /** onNegative */
        public Builder b(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** build */
        public MaterialDialog b() {
            return new MaterialDialog(this);
        }

        /** show */
        public MaterialDialog c() {
            MaterialDialog dialog = b();
            dialog.show();
            return dialog;
        }
    }
}
