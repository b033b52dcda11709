/*
 * Builds a Dialog from a DialogBuilder. The constructor applies the theme and cancelable; onCreate
 * sets the layout and the optional fixed width, then runs the subclass hooks. The builder stays in
 * a protected field, so hooks read the message and button settings from it. BaseDialog itself uses
 * only layout, width, theme and cancelable.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog built from a {@link DialogBuilder}; subclasses fill it in {@link #initData()},
 * {@link #initViews()} and {@link #bindListeners()}, which run in that order in onCreate.
 */
public abstract class BaseDialog extends Dialog {
    protected final DialogBuilder builder;

    public BaseDialog(Activity activity, DialogBuilder builder) {
        super(activity, builder.theme);
        this.builder = builder;
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks so their findViewById calls find the layout's views.
        setContentView(builder.layout);
        // A width of 0, the default, keeps the theme's width. Otherwise, e.g., 600 gives a window
        // 600 px wide whose height wraps its content.
        if (builder.width > 0 && getWindow() != null) {
            getWindow().setLayout(builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initData();
        initViews();
        bindListeners();
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void bindListeners() {
    }

    protected void addClickListener(int id, View.OnClickListener listener) {
        // Usable only once onCreate has set the content; the id must belong to that layout.
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * Every setter returns the builder for chaining, and a repeated call keeps the last value.
     * Unset fields stay 0, false or null.
     */
    public static class DialogBuilder {
        /**
         * A layout resource id; 0 means unset.
         */
        int layout;
        int width;
        int theme;
        boolean cancelable;
        CharSequence message;
        CharSequence positiveText;
        CharSequence negativeText;
        /**
         * A null listener lets subclasses leave the button out, as CommonDialog does.
         */
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        public DialogBuilder layout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilder width(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }
    }
}
