/*
 * View helpers: clearing a companion text view whenever an edit field changes, applying a cached
 * asset font, and a set of public string constants "0" to "10".
 */
package com.app.mp3allinone.audioeditor.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class ViewUtil {


	public static void clearOnEdit(EditText editText, final TextView textView) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including a programmatic setText on the edit field.
				textView.setText("");
			}
		});
	}

	public static void applyFont(View v, String s) {
		if (v instanceof TextView) {
			((TextView) v).setTypeface(FontLoader.load(s, v.getContext().getApplicationContext()));
		}
		// The checks are not exclusive: EditText and Button extend TextView, so they receive the
		// typeface twice with the same result; a null font from FontLoader is passed through.
		if (v instanceof EditText) {
			((EditText) v).setTypeface(FontLoader.load(s, v.getContext().getApplicationContext()));
		}
		if (v instanceof Button) {
			((Button) v).setTypeface(FontLoader.load(s, v.getContext().getApplicationContext()));
		}
	}



	public static String index0 = "0";
	public static String index1 = "1";
	public static String index2 = "2";
	public static String index3 = "3";
	public static String index4 = "4";
	public static String index5 = "5";
	public static String index6 = "6";
	public static String index7 = "7";
	public static String index8 = "8";
	public static String index9 = "9";
	public static String index10 = "10";

}
