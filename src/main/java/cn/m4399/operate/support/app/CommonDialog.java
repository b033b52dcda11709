/*
 * Shows builder.message with up to two buttons. The default dialog layout is used when the builder
 * has none, and each button is shown only if it has a listener.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * A message with a positive and, when the builder has one, a negative button.
 */
public class CommonDialog extends BaseDialog {
    public CommonDialog(Activity activity, DialogBuilder builder) {
        // When no layout is set, the default one is written into the passed builder itself, so the
        // builder keeps it afterwards.
        super(activity, builder.layout == 0 ? builder.layout(ResourceHelper.layout("m4399_ope_common_dialog")) : builder);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ResourceHelper.id("m4399_ope_id_tv_message"))).setText(builder.message);
        bindButton("m4399_ope_id_btn_positive", builder.positiveText, builder.positiveListener, BUTTON_POSITIVE);
        bindButton("m4399_ope_id_btn_negative", builder.negativeText, builder.negativeListener, BUTTON_NEGATIVE);
    }

    private void bindButton(String id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = findViewById(ResourceHelper.id(id));
        // Without a listener the button is hidden, even if it has text.
        if (listener == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // The listener gets this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog stays
        // open unless the listener dismisses it.
        button.setOnClickListener(v -> listener.onClick(CommonDialog.this, which));
    }
}
