/*
 * Stand-in for dmax's spots-dialog 1.x (only 0.4 and 0.7, without its Builder, are served here):
 * a plain progress dialog that shows its message.
 */
package dmax.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class SpotsDialog extends ProgressDialog {

    private SpotsDialog(Context context) {
        super(context);
    }

    /**
     * Offers only setContext; the library's Builder also sets message, theme and cancelable.
     */
    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public SpotsDialog build() {
            return new SpotsDialog(context);
        }
    }
}
