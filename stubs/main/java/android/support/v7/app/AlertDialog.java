/*
 * Stand-in for appcompat-v7's android.support.v7.app.AlertDialog, which is served only as an AAR
 * that cannot join this Maven build. It holds just the Builder(Context) the app calls and hands
 * everything on to the platform's android.app.AlertDialog.Builder.
 */
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
