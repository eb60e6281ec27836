/*
 * A row that shows one letter, inflated from the alphabet layout and filling the width. The letter
 * is set at construction, and setLetter replaces it so the same row can be reused for another
 * letter.
 */
package com.meltalia.duanqu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.duanqu.R;

public class AlphabetView extends LinearLayout {
	private TextView letterView;
	public AlphabetView(Context context, String letter) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.contact_list_alphabet_view, null);
		letterView = (TextView) view.findViewById(R.id.letter);
		letterView.setText(letter);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}
	public void setLetter(String letter) {
		letterView.setText(letter);
	}
}
