/*
 * Connects an alphabet index bar to the contact list. When the bar reports a letter position,
 * letterListener shows that letter in a centered popup and scrolls the list to the matching
 * section header. The popup and the indicator view are created on the first selection and reused
 * after that, and onSelectionCleared dismisses the popup. The adapter and list it is given are
 * only read and scrolled.
 */
package com.meltalia.duanqu.index;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.meltalia.duanqu.InviteFriendsActivity;
import com.meltalia.duanqu.R;
import com.meltalia.duanqu.widget.Ruler;

public final class IndexBarController {
    private TextView indicatorView;
    private LetterPopup popup;
    private InviteFriendsActivity.ContactAdapter adapter;
    private ListView listView;
    private Context context;
    /**
     * The bar's which indexes into this string: 0 is 'A', 25 is 'Z' and 26 is '#'; an index
     * outside 0 to 26 makes charAt throw.
     */
    private String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    public IndexBarController(InviteFriendsActivity.ContactAdapter a, ListView lv, Context c) {
        adapter = a;
        listView = lv;
        context = c;
    }

    public Ruler.OnLetterSelectedListener letterListener = new Ruler.OnLetterSelectedListener() {
        @Override
        public void onLetterSelected(int which) {
            char multiChar = letters.charAt(which);

            // The popup and the indicator view are built together on the first selection only.
            if (popup == null) {
                LayoutInflater inflate = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                indicatorView = (TextView) inflate.inflate(
                        R.layout.alphabet_indicator, null);
                popup = new LetterPopup(context);
            }

            String letter = Character.valueOf(multiChar).toString();

            LetterPopup popup1 = popup;
            String text = letter;
            ListView parent = listView;
            View view = indicatorView;
            // Centers using the screen size: with a screen 480 pixels wide and an indicator 100
            // pixels wide, x = (480 - 100) / 2 = 190.
            int x = (InviteFriendsActivity.getScreenWidth() - indicatorView
                    .getWidth()) / 2;
            int y = (InviteFriendsActivity.getScreenHeight() - indicatorView
                    .getHeight()) / 2;
            // The content is set and the popup shown only when it is not already showing; later
            // selections just change the text and move the popup.
            if (!popup1.popupWindow.isShowing()) {
                popup1.popupWindow.setContentView(view);
                view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                popup1.popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
            }
            ((TextView) popup1.popupWindow.getContentView()).setText(text);
            popup1.popupWindow.update(x, y, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT, true);
            // When auto-dismiss is set, any pending dismiss is replaced by one 300 ms later, so
            // the popup stays up while selections keep arriving.
            if (popup1.autoDismiss) {
                popup1.dismissHandler.removeMessages(1);
                popup1.dismissHandler.sendEmptyMessageDelayed(1, 300L);
            }

            // 定位到该字母对应的分组
            int mCharSelectedIndex = -1;
            // Section headers are String items equal to the letter. The first match wins and items
            // of other types are skipped; with no match the list does not move.
            for (int i = 0; i < adapter
                    .getCount(); i++) {
                Object obj = adapter.getItem(i);
                if (obj instanceof String
                        && letter.equals(obj.toString())) {
                    mCharSelectedIndex = i;
                    break;
                }
            }

            if (mCharSelectedIndex != -1) {
                // Adapter positions do not count list header views, so one is added whenever any
                // header exists; for example, item 5 becomes position 6.
                if (listView.getHeaderViewsCount() > 0) {
                	mCharSelectedIndex++;
                }
                listView.setSelection(mCharSelectedIndex);
            }
        }

        @Override
        public void onSelectionCleared() {
            if (popup != null) {
                popup.popupWindow.dismiss();
            }
        }
    };
}
