package com.melsatia.androidlib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class JInputHelper {
	/**
	 * Hide an input window, working only if an inputText field has focus.
	 * @param context The context this call is comes from.
	 * @param focusView The view who has focus (usually a EditText box).
	 */
	public static void hideInput(Context context, View focusView) {
		// The service may be null; without a focused view there is no window token to hide the
		// keyboard from.
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null && focusView != null) {
			inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * Force to show a input window.
	 * @param dialogWindow The Dialog or Main window where the call come from.
	 */
	public static void showInput(Window dialogWindow) {
		// This works through the window's soft input mode, so it applies to that window, not to
		// one view.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

}
