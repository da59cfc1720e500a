/*
 * The Builder makes the title and close views once; create() then puts them and the given content
 * into a padded vertical layout that becomes a new dialog's content. Callers set the title text
 * through getTv_Title and may hide the close button before or after create, because both act on
 * the same views.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.DisplayUtil;

/** The cashier's dialog: a title with a close button over the content view the builder was given. */
public class LePayCustomDialog extends Dialog {
    public LePayCustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private final TextView tvTitle;
        private final TextView closeButton;
        /**
         * Optional; without it the dialog shows only the title row.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
            tvTitle = new TextView(context);
            tvTitle.setGravity(Gravity.CENTER);
            closeButton = new TextView(context);
            closeButton.setText("×");
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public void hideCloseButton() {
            closeButton.setVisibility(View.GONE);
        }

        public TextView getTv_Title() {
            return tvTitle;
        }

        public LePayCustomDialog create() {
            final LePayCustomDialog dialog = new LePayCustomDialog(context);
            // Each create() adds the builder's same title and close views to a new layout. A view
            // can have only one parent, so one builder yields one dialog.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // 12 dp of padding, converted to pixels for this screen.
            int pad = DisplayUtil.dip2px(context, 12);
            root.setPadding(pad, pad, pad, pad);
            LinearLayout top = new LinearLayout(context);
            // Width 0 with weight 1 lets the title take all the width the close button leaves,
            // which keeps the button at the end of the row.
            top.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog made by this create call.
                    dialog.dismiss();
                }
            });
            root.addView(top);
            if (contentView != null) root.addView(contentView);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
