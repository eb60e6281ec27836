/*
 * Holds the popup that shows the selected index letter: not focusable or touchable, sized to its
 * content, with no background. Its fields are package-visible so IndexBarController shows, updates
 * and dismisses it directly.
 */
package com.meltalia.duanqu.index;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public final class LetterPopup {
    PopupWindow popupWindow;
    boolean autoDismiss = false;

    public LetterPopup(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(false);
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);

        // dismissHandler is created only when autoDismiss is true at this point; any message it
        // receives dismisses the popup on the thread that built it.
        if (autoDismiss) {
            dismissHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    popupWindow.dismiss();
                }
            };
        }
    }

    Handler dismissHandler;

}
