/*
 * Builds a dialog that shows one tappable text row for each string given to the Builder. Tapping
 * row i calls the stored listener with the dialog and index i, then dismisses the dialog. The
 * Builder keeps the items and listener until create() is called. Each call to create() inflates
 * fresh views.
 */
package net.quatenex.szxy.zj.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.zj.android.R;

public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChooseDialog(Context context) {
        super(context);
    }

    /**
     * create() reads the fields when it runs, so setItems must be called before it.
     */
    public static class Builder {
        private final Context context;
        private List<String> messages;
        private DialogInterface.OnClickListener oclListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setItems(List<String> messages, DialogInterface.OnClickListener oclListener) {
            this.messages = messages;
            this.oclListener = oclListener;
        }

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog is final so that each row's click callback can pass it to the listener
            // and dismiss it.
            final Dialog dialog = new Dialog(context, R.style.dialog);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_conform_del, null);
            // The inflated layout is emptied first, so only the generated rows are shown.
            layout.removeAllViews();
            if (!Validators.isEmpty(this.messages)) {
                for (int i = 0; i < this.messages.size(); i++) {
                    // A per-row copy of the loop index is captured, so the third row reports which
                    // = 2.
                    final int which = i;
                    TextView v = (TextView) inflater.inflate(R.layout.dialog_chooese_item, null);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener runs before the dismiss call, while the dialog is still
                            // showing.
                            oclListener.onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                    v.setText(this.messages.get(i));
                    layout.addView(v);
                }
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
