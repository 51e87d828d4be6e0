/*
 * Builds and shows three kinds of AlertDialog: message boxes, single-field input boxes with
 * optional validation, and single-choice lists. It also shows an info box that formats app and
 * device details into a message box. Before showing, each dialog reads a shared preference; when
 * it is set and the context is an Activity, the current screen orientation is pinned, and the
 * dialog's dismiss listener releases it again. Resource-id overloads resolve ids to strings or
 * drawables and forward to a string-based method. Callers hook in through IActionHandler,
 * IValidateInput and ISelectActionHandler. All members are static and no state is kept between
 * calls.
 */
package com.melsatia.androidlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * MessageBox
 * 
 * 
 */
public final class JMsgBoxHelper
{
	/**
	 * Passed as fixedInputType to showInputBox to replace whatever input type the layout gives the
	 * EditText, here digits only.
	 */
	public final static int INPUTTYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;
	/**
	 * Text input that capitalizes each word and disables suggestions; the flags are OR-ed onto the
	 * text class.
	 */
	public final static int INPUTTYPE_TEXT_STARTCAP = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
			| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

	/**
	 * The preference key and its fallback both come from resources, so an unset preference takes
	 * the boolean resource default; each dialog calls this once when it opens.
	 */
	public static boolean getLockOrientation(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return JPreferencesHelper.getBooleanFromPreferences(prefs, context.getString(R.string.key_dialoglockorientation),
				context.getResources().getBoolean(R.bool.def_dialoglockorientation));
	}

	/**
	 * Only static helpers, so no instances.
	 */
	private JMsgBoxHelper()
	{

	}

	/**
	 * Shows a message box
	 * 
	 * @param title
	 * @param message
	 * @param icon
	 * @param okButton
	 * @param cancelButton
	 * @param okButtonPressed
	 */
	public static void showMsgBox(final Context context, final String title, final String message, final Drawable icon,
			String okButton, String cancelButton, final Runnable okButtonPressed, boolean bCloseOnTouchOutside)
	{
		// Captured once and used again in the dismiss listener, so the unlock happens only when
		// this call did the lock, even if the preference changes while the dialog is open.
		final boolean bLockOrientation = getLockOrientation(context);

		if (bLockOrientation)
		{
			lockOrientation(context);
		}

		// A null title, message or icon is skipped, so that part is simply left out of the dialog.
		AlertDialog alert = new AlertDialog.Builder(context).create();
		if (title != null)
		{
			alert.setTitle(title);
		}
		if (message != null)
		{
			alert.setMessage(message);
		}
		if (icon != null)
		{
			alert.setIcon(icon);
		}
		alert.setCanceledOnTouchOutside(bCloseOnTouchOutside);

		if (okButton != null)
		{
			// With no callback the listener stays null, and the button only closes the dialog.
			OnClickListener onClickListener = null;
			if (okButtonPressed != null)
			{
				onClickListener = new OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						okButtonPressed.run();
					}
				};
			}
			// The positive button exists only when okButton text is given; if okButton is null,
			// okButtonPressed is never run even when supplied.
			alert.setButton(DialogInterface.BUTTON_POSITIVE, okButton, onClickListener);
		}
		if (cancelButton != null)
		{
			// The negative button has no callback; pressing it only dismisses the dialog.
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, (OnClickListener) null);
		}

		// Dismiss fires on every way of closing (either button, back, outside touch), so the
		// orientation lock is always released when the dialog goes away.
		alert.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (bLockOrientation)
				{
					unlockOrientation(context);
				}
			}
		});

		alert.show();
	}

	/**
	 * Like the overloads below that pass neither button text, this shows no buttons and ignores
	 * outside touches, so the dialog can only be closed while it remains cancelable, for example
	 * with back.
	 */
	public static void showMsgBox(final Context context, final String title, final String message, final Drawable icon)
	{
		showMsgBox(context, title, message, icon, null, null, null, false);
	}

	public static void showMsgBox(final Context context, final String title, final String message)
	{
		showMsgBox(context, title, message, null, null, null, null, false);
	}

	public static void showMsgBox(final Context context, final String message)
	{
		showMsgBox(context, null, message, null, null, null, null, false);
	}

	public static void showMsgBox(final Context context, final String message, final Drawable icon)
	{
		showMsgBox(context, null, message, icon, null, null, null, false);
	}

	public static void showMsgBox(final Context context, final String title, final String message, final Drawable icon,
			boolean bCloseOnTouchOutside)
	{
		showMsgBox(context, title, message, icon, null, null, null, bCloseOnTouchOutside);
	}

	/**
	 * Each id of 0 becomes null and that part is dropped; for example titleTextId 0 and
	 * messageTextId set gives a message box with no title.
	 */
	public static void showMsgBox(final Context context, final int titleTextId, final int messageTextId, final int iconId,
			final int okButtonTextId, final int cancelButtonTextId, final Runnable okButtonPressed, boolean bCloseOnTouchOutside)
	{
		String sTitle = null;
		if (titleTextId != 0)
		{
			sTitle = context.getString(titleTextId);
		}
		String sMessage = null;
		if (messageTextId != 0)
		{
			sMessage = context.getString(messageTextId);
		}
		Drawable drawable = null;
		if (iconId != 0)
		{
			drawable = context.getResources().getDrawable(iconId);
		}
		String sOkText = null;
		if (okButtonTextId != 0)
		{
			sOkText = context.getString(okButtonTextId);
		}
		String sCancelText = null;
		if (cancelButtonTextId != 0)
		{
			sCancelText = context.getString(cancelButtonTextId);
		}

		showMsgBox(context, sTitle, sMessage, drawable, sOkText, sCancelText, okButtonPressed, bCloseOnTouchOutside);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final int messageTextId, final int iconId,
			final int okButtonTextId, boolean bCloseOnTouchOutside)
	{
		// OK button with no callback and no cancel button.
		showMsgBox(context, titleTextId, messageTextId, iconId, okButtonTextId, 0, null, bCloseOnTouchOutside);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final int messageTextId, final int iconId)
	{
		showMsgBox(context, titleTextId, messageTextId, iconId, 0, 0, null, false);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final int messageTextId)
	{
		// Goes through the six-argument overload with iconId 0 and okButtonTextId 0, so the box
		// has neither icon nor buttons.
		showMsgBox(context, titleTextId, messageTextId, 0, 0, false);
	}

	public static void showMsgBox(final Context context, final int messageTextId)
	{
		showMsgBox(context, 0, messageTextId, 0, 0, false);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final int messageTextId, final int iconId,
			boolean bCloseOnTouchOutside)
	{
		showMsgBox(context, titleTextId, messageTextId, iconId, 0, bCloseOnTouchOutside);
	}

	/**
	 * Confirm box with platform OK and library Cancel labels that also closes on an outside touch;
	 * only OK runs okButtonPressed.
	 */
	public static void showMsgBox(final Context context, final int titleTextId, final String message, final int iconId,
			final Runnable okButtonPressed)
	{
		showMsgBox(context, titleTextId, message, iconId, android.R.string.ok, R.string.cancel, okButtonPressed, true);
	}

	/**
	 * Same id resolution as above, but the message is a literal string passed through as is, so a
	 * null message means no message text.
	 */
	public static void showMsgBox(final Context context, final int titleTextId, final String message, final int iconId,
			final int okButtonTextId, final int cancelButtonTextId, final Runnable okButtonPressed, boolean bCloseOnTouchOutside)
	{
		String sTitle = null;
		if (titleTextId != 0)
		{
			sTitle = context.getString(titleTextId);
		}
		Drawable drawable = null;
		if (iconId != 0)
		{
			drawable = context.getResources().getDrawable(iconId);
		}
		String sOkText = null;
		if (okButtonTextId != 0)
		{
			sOkText = context.getString(okButtonTextId);
		}
		String sCancelText = null;
		if (cancelButtonTextId != 0)
		{
			sCancelText = context.getString(cancelButtonTextId);
		}

		showMsgBox(context, sTitle, message, drawable, sOkText, sCancelText, okButtonPressed, bCloseOnTouchOutside);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final String message, final int iconId,
			final int okButtonTextId, boolean bCloseOnTouchOutside)
	{
		showMsgBox(context, titleTextId, message, iconId, okButtonTextId, 0, null, bCloseOnTouchOutside);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final String message, final int iconId,
			boolean bCloseOnTouchOutside)
	{
		showMsgBox(context, titleTextId, message, iconId, 0, 0, null, bCloseOnTouchOutside);
	}

	public static void showMsgBox(final Context context, final int titleTextId, final String message, final int iconId)
	{
		showMsgBox(context, titleTextId, message, iconId, 0, 0, null, false);
	}

	/**
	 * No additions; the debug layout is used only when the app's debuggable flag is set.
	 */
	public static void showInfoMsgBox(final Context context, final int eMail, final int title, final int icon)
	{
		showInfoMsgBox(context, eMail, title, icon, null);
	}

	public static void showInfoMsgBox(final Context context, final int eMail, final int title, final int icon, boolean bDebug)
	{
		showInfoMsgBox(context, eMail, title, icon, null, bDebug);
	}

	public static void showInfoMsgBox(final Context context, final int eMail, final int title, final int icon, String additions)
	{
		showInfoMsgBox(context, eMail, title, icon, additions, false);
	}

	/**
	 * eMail, title and icon are resource ids; the email id is resolved to a string and passed into
	 * the template.
	 */
	public static void showInfoMsgBox(final Context context, final int eMail, final int title, final int icon, String additions,
			boolean bDebug)
	{
		PackageManager pm = context.getPackageManager();
		// If the package lookup for the version name fails, the exception is caught and no box is
		// shown.
		try
		{
			String versionInfo = null;
			// The extended template with display details is chosen when bDebug is set or the
			// installed app is flagged debuggable.
			if (bDebug || ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0))
			{
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(metrics);

				int rotation;
				// Display.getRotation is only available from API 8; older systems fall back to the
				// deprecated getOrientation, which returns the same kind of rotation code.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					rotation = display.getRotation();
				}
				else
				{
					@SuppressWarnings("deprecation")
					int dispOrientation = display.getOrientation();
					rotation = dispOrientation;
				}

				// Arguments fill the debug template in order: label, version name, email text,
				// additions, kernel version, release, SDK level, width, height, screen size class,
				// density dpi, rotation, orientation. A template that asks for more arguments or
				// other types than these makes String.format throw.
				versionInfo = String.format(
						context.getString(R.string.info_debug_template),
						pm.getApplicationLabel(context.getApplicationInfo()).toString(),
						pm.getPackageInfo(context.getPackageName(), 0).versionName,
						context.getString(eMail),
						(additions != null && additions.length() > 0 ? "\n\n" + additions : ""),
						System.getProperty("os.version"), android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
						metrics.widthPixels, metrics.heightPixels, context.getResources().getConfiguration().screenLayout
								& Configuration.SCREENLAYOUT_SIZE_MASK, metrics.densityDpi, rotation, context.getResources()
								.getConfiguration().orientation);
			}
			else
			{
				// Additions such as "v2" become "\n\nv2", so they sit below the other text; null
				// or empty additions add nothing.
				versionInfo = String.format(context.getString(R.string.info_template),
						pm.getApplicationLabel(context.getApplicationInfo()).toString(),
						pm.getPackageInfo(context.getPackageName(), 0).versionName,
						context.getString(eMail),
						(additions != null && additions.length() > 0 ? "\n\n" + additions : ""),
						System.getProperty("os.version"), android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);
			}

			// Shown with only an OK button and no outside-touch dismissal.
			showMsgBox(context, title, versionInfo, icon, android.R.string.ok, false);

		}
		catch (NameNotFoundException e)
		{

		}
	}

	/**
	 * Uses the library's default layout and its EditText; with no validator, OK is always enabled,
	 * and fixedInputType replaces the field's input type.
	 */
	public static void showInputBox(final Context context, final int titleId, final int iconId, final IActionHandler action,
			int fixedInputType)
	{
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, iconId, null, null, 0, 0, true, false, fixedInputType);
	}

	public static void showInputBox(final Context context, final int titleId, final int iconId, final IActionHandler action)
	{
		// Forwards with a null message and data, default button labels, and a cancelable dialog.
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, iconId, null, null, null, 0, 0, true, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final String title, final int iconId,
			final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType, final Object data)
	{
		// Custom layout, but the field id is always R.id.name, so that layout must contain an
		// EditText with that id.
		showInputBox(context, dialogLayout, R.id.name, action, title, iconId, null, validateInput, data, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final String title, final int iconId, final IActionHandler action,
			final IValidateInput validateInput, boolean bStartInputType, final Object data)
	{
		showInputBox(context, R.layout.input_name, R.id.name, action, title, iconId, null, validateInput, data, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int titleId, final int iconId, final IActionHandler action,
			final IValidateInput validateInput, boolean bStartInputType, final Object data)
	{
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, iconId, null, validateInput, data, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId, final int iconId,
			String message, final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, iconId, message, validateInput, null, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId, final int iconId,
			final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, iconId, null, validateInput, null, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId, final int iconId,
			final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType, final Object data, boolean bNotCancelable)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, iconId, null, validateInput, data, 0, 0, bStartInputType, bNotCancelable);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final String title, final int iconId,
			final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType, final Object data, boolean bNotCancelable)
	{
		showInputBox(context, dialogLayout, editNameId, action, title, iconId, null, validateInput, data, 0, 0, bStartInputType, bNotCancelable);
	}

	public static void showInputBox(final Context context, final int titleId, final int iconId, final IActionHandler action,
			final IValidateInput validateInput, boolean bStartInputType, int fixedInputType)
	{
		// bStartInputType only matters when a validator is given: it sets whether OK starts
		// enabled before any typing.
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, iconId, validateInput, null, 0, 0, bStartInputType, false, fixedInputType);
	}

	public static void showInputBox(final Context context, final int titleId, final int iconId, final IActionHandler action,
			final IValidateInput validateInput, boolean bStartInputType)
	{
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, iconId, null, validateInput, null, 0, 0, bStartInputType, false);
	}

	/**
	 * No icon is shown because iconId 0 fails the greater-than-zero check in the main method.
	 */
	public static void showInputBox(final Context context, final int titleId, final IActionHandler action,
			final IValidateInput validateInput, boolean bStartInputType)
	{
		showInputBox(context, R.layout.input_name, R.id.name, action, titleId, 0, null, validateInput, null, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId,
			final IActionHandler action, final IValidateInput validateInput, boolean bStartInputType)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, 0, null, validateInput, null, 0, 0, bStartInputType, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId, final int iconId,
			final IActionHandler action, final Object data)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, iconId, null, null, data, 0, 0, true, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId, final int iconId,
			final IActionHandler action)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, iconId, null, null, null, 0, 0, true, false);
	}

	public static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final int titleId,
			final IActionHandler action)
	{
		showInputBox(context, dialogLayout, editNameId, action, titleId, 0, null, null, null, 0, 0, true, false);
	}

	/**
	 * titleId must be a real string resource, since getString is called without a zero check,
	 * unlike in showMsgBox. No message is passed on.
	 */
	private static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final IActionHandler action,
			final int titleId, final int iconId, final IValidateInput validateInput, final Object data, final int okButtonTextId, final int cancelButtonTextId,
			boolean bStartInputType, boolean bNotCancelable, int fixedInputType)
	{
		showInputBox(context, dialogLayout, editNameId, action, context.getString(titleId), iconId, null, validateInput, data, okButtonTextId, cancelButtonTextId,
				bStartInputType, bNotCancelable, fixedInputType);
	}

	/**
	 * Resolves the title and keeps the message, then forwards to the string-title variant.
	 */
	private static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final IActionHandler action,
			final int titleId, final int iconId, final String message, final IValidateInput validateInput, final Object data, final int okButtonTextId, final int cancelButtonTextId,
			boolean bStartInputType, boolean bNotCancelable)
	{
		showInputBox(context, dialogLayout, editNameId, action, context.getString(titleId), iconId, message, validateInput, data, okButtonTextId, cancelButtonTextId,
				bStartInputType, bNotCancelable);
	}

	private static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final IActionHandler action,
			final String title, final int iconId, final String message, final IValidateInput validateInput, final Object data, final int okButtonTextId, final int cancelButtonTextId,
			boolean bStartInputType, boolean bNotCancelable)
	{
		// TYPE_NULL acts as the marker for keeping the layout's own input type.
		showInputBox(context, dialogLayout, editNameId, action, title, iconId, message, validateInput, data, okButtonTextId, cancelButtonTextId,
				bStartInputType, bNotCancelable, InputType.TYPE_NULL);
	}

	private static void showInputBox(final Context context, final int dialogLayout, final int editNameId, final IActionHandler action,
			final String title, final int iconId, final String message, final IValidateInput validateInput, final Object data, final int okButtonTextId, final int cancelButtonTextId,
			boolean bStartInputType, boolean bNotCancelable, int fixedInputType)
	{
		// Locking happens before the dialog is built; the dismiss listener below releases it.
		final boolean bLockOrientation = getLockOrientation(context);

		if (bLockOrientation)
		{
			lockOrientation(context);
		}

		AlertDialog.Builder builder = new Builder(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		final View viewDialog = inflater.inflate(dialogLayout, null);

		// editNameId must name an EditText inside dialogLayout, because edit is used without a
		// null check in the listeners and watcher below.
		final EditText edit = (EditText) viewDialog.findViewById(editNameId);

		if (message != null)
		{
			builder.setMessage(message);
		}
		// Any value other than TYPE_NULL replaces the inflated field's input type.
		if (fixedInputType != InputType.TYPE_NULL)
		{
			edit.setInputType(fixedInputType);
		}

		builder.setView(viewDialog);

		// Icon and title use greater-than-zero and non-empty checks, so an empty title string
		// shows no title.
		if (iconId > 0)
			builder.setIcon(iconId);
		if (title != null && title.length() > 0)
			builder.setTitle(title);
		// Zero or negative label ids fall back to the platform labels. On click, the keyboard is
		// hidden first, then okAction gets the field's current text.
		builder.setPositiveButton((okButtonTextId > 0 ? context.getString(okButtonTextId) : context.getString(android.R.string.ok)),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						JInputHelper.hideInput(context, edit);
						if (action != null)
						{
							action.okAction(context, edit.getText().toString(), data, viewDialog);
						}
					}
				});
		// A box that cannot be cancelled has no negative button at all.
		if (!bNotCancelable)
		{
			builder.setNegativeButton((cancelButtonTextId > 0 ? context.getString(cancelButtonTextId) : context.getString(android.R.string.cancel)),
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							JInputHelper.hideInput(context, edit);
							if (action != null)
							{
								// cancelAction runs only from this button; back or an outside
								// touch closes the dialog without calling it.
								action.cancelAction(context, data);
							}
						}
					});
		}

		final AlertDialog alertDialog = builder.create();
		// Not cancelable blocks both back and outside touch, so the only way to close it is OK.
		// Otherwise an outside touch closes the dialog.
		if (bNotCancelable)
		{
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
		}
		else
		{
			alertDialog.setCanceledOnTouchOutside(true);
		}

		alertDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (bLockOrientation)
				{
					unlockOrientation(context);
				}
			}
		});
		// show comes before getButton because AlertDialog buttons are only available once the
		// dialog is shown; before that, okBtn would be null and validation would be skipped.
		alertDialog.show();

		final Button okBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (validateInput != null && okBtn != null)
		{
			// Example: a validator that rejects empty text with bStartInputType false keeps OK
			// disabled until the first keystroke makes validate return true.
			okBtn.setEnabled(bStartInputType);
			edit.addTextChangedListener(new TextWatcherAdapter()
			{
				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
				{
					okBtn.setEnabled(validateInput.validate(context, s.toString(), data, viewDialog));

				}
			});
		}

		// initAction runs after the watcher is attached, so text it puts into the field is
		// validated at once. It may also add further fields to the list for validation.
		if (action != null)
		{
			ArrayList<EditText> additional = new ArrayList<EditText>();

			action.initAction(context, data, edit, viewDialog, additional);

			if (validateInput != null && okBtn != null)
			{
				// Each extra field's watcher passes only that field's own text to validate; a rule
				// that spans several fields has to read the others through dialogView.
				for (EditText editText : additional)
				{
					if (editText != null)
					{
						editText.addTextChangedListener(new TextWatcherAdapter()
						{
							@Override
							public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
							{
								okBtn.setEnabled(validateInput.validate(context, s.toString(), data, viewDialog));

							}
						});
					}
				}
			}
		}

		// Asks for the soft keyboard on the dialog window once it is shown.
		JInputHelper.showInput(alertDialog.getWindow());
	}

	/**
	 * Return true to enable OK. It is called with the text of whichever watched field just
	 * changed.
	 */
	public interface IValidateInput
	{
		public boolean validate(Context context, String input, Object data, View dialogView);
	}

	/**
	 * initAction runs once after the dialog is shown; okAction or cancelAction runs from the
	 * matching button after the keyboard is hidden.
	 */
	public interface IActionHandler
	{
		public void initAction(Context context, Object data, EditText edit, View dialogView, ArrayList<EditText> additionalTextWatcher);

		public void okAction(Context context, String value, Object data, View dialogView);

		public void cancelAction(Context context, Object data);
	}

	/**
	 * Handler whose methods do nothing, for subclassing. The five-argument initAction forwards to
	 * the four-argument one, so overriding the shorter form is enough.
	 */
	public static class JActionAdapter implements IActionHandler
	{

		public void initAction(Context context, Object data, EditText edit, View dialogView)
		{

		}

		@Override
		public void okAction(Context context, String value, Object data, View dialogView)
		{

		}

		public void selectAction(Context context, int which, Object data, DialogInterface dialog)
		{

		}

		@Override
		public void cancelAction(Context context, Object data)
		{

		}

		@Override
		public void initAction(Context context, Object data, EditText edit, View dialogView, ArrayList<EditText> additionalTextWatcher)
		{
			initAction(context, data, edit, dialogView);

		}

	}

	/**
	 * Only an Activity can request an orientation; any other context is left unlocked, and the
	 * matching unlockOrientation does nothing for it either.
	 */
	public static void lockOrientation(Context context)
	{
		if (context instanceof Activity)
		{
			lockOrientation((Activity) context);
		}
	}

	/**
	 * Combines display rotation with the current portrait or landscape setting to choose a fixed
	 * orientation. Example: rotation 90 with a landscape setting gives LANDSCAPE, while rotation
	 * 90 with a portrait setting, as on a device whose natural orientation is landscape, gives
	 * REVERSE_PORTRAIT. ROTATION_0 falls to default.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void lockOrientation(Activity activity)
	{
		Display display = activity.getWindowManager().getDefaultDisplay();
		int orientation = activity.getResources().getConfiguration().orientation;

		switch (display.getRotation())
		{
			case Surface.ROTATION_90:
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				break;

			case Surface.ROTATION_180:
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;

			case Surface.ROTATION_270:
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				break;

			default:
				if (orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
		}

	}

	public static void unlockOrientation(Context context)
	{
		if (context instanceof Activity)
		{
			unlockOrientation((Activity) context);
		}
	}

	/**
	 * Always sets UNSPECIFIED, not whatever orientation the activity requested before the lock.
	 */
	public static void unlockOrientation(Activity activity)
	{
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * initAction runs before the list dialog is shown; selectAction gets the tapped index.
	 */
	public static interface ISelectActionHandler
	{
		public void initAction(Context context, Object data);

		public void selectAction(Context context, int index, Object data);
	}

	/**
	 * Both methods do nothing, so subclasses override only what they need.
	 */
	public static class JSelectActionAdapter implements ISelectActionHandler
	{

		public JSelectActionAdapter()
		{
		}

		@Override
		public void selectAction(Context context, int index, Object data)
		{
		}

		@Override
		public void initAction(Context context, Object data)
		{
		}
	}

	/**
	 * Resolves the title id and forwards with a cancelable dialog and null data.
	 */
	public static void showSingleSelectBox(final Context context, final int titleId, final int iconId, final ListAdapter adapter, final int selectedItem,
			final ISelectActionHandler action)
	{
		showSingleSelectBox(context, context.getString(titleId), iconId, adapter, selectedItem, action, false, null);
	}
	
	public static void showSingleSelectBox(final Context context, final String title, final int iconId, final ListAdapter adapter, final int selectedItem,
			final ISelectActionHandler action)
	{
		showSingleSelectBox(context, title, iconId, adapter, selectedItem, action, false, null);
	}

	public static void showSingleSelectBox(final Context context, final int titleId, final int iconId, final ListAdapter adapter, final int selectedItem,
			final ISelectActionHandler action, boolean bNotCancelable, final Object data)
	{
		showSingleSelectBox(context, context.getString(titleId), iconId, adapter, selectedItem, action, bNotCancelable, data);
	}
	
	public static void showSingleSelectBox(final Context context, final String title, final int iconId, final ListAdapter adapter, final int selectedItem,
			final ISelectActionHandler action, boolean bNotCancelable, final Object data)
	{
		// The Object casts select the private implementation; without them the call would resolve
		// to this same overload and recurse endlessly.
		showSingleSelectBox(context, title, iconId, (Object)adapter, (Object)selectedItem, action, bNotCancelable, data);
	}

	@SuppressWarnings("unused")
	public static void showSingleSelectBox(final Context context, final int titleId, final int iconId, final String[] items, final int selectedItem,
			final ISelectActionHandler action)
	{
		showSingleSelectBox(context, context.getString(titleId), iconId, items, selectedItem, action, false, null);
	}
	
	public static void showSingleSelectBox(final Context context, final String title, final int iconId, final String[] items, final int selectedItem,
			final ISelectActionHandler action)
	{
		showSingleSelectBox(context, title, iconId, items, selectedItem, action, false, null);
	}

	@SuppressWarnings("unused")
	public static void showSingleSelectBox(final Context context, final int titleId, final int dialogIconId, final String[] items, final int selectedItem,
			final ISelectActionHandler action, boolean bNotCancelable, final Object data)
	{
		showSingleSelectBox(context, context.getString(titleId), dialogIconId, items, selectedItem, action, bNotCancelable, data);
	}

	
	public static void showSingleSelectBox(final Context context, final String title, final int dialogIconId, final String[] items, final int selectedItem,
			final ISelectActionHandler action, boolean bNotCancelable, final Object data)
	{
		// Boxes the array and index into Objects for the shared implementation, which tells the
		// two forms apart by runtime type.
		showSingleSelectBox(context, title, dialogIconId, (Object) items, (Object) selectedItem, action, bNotCancelable, data);
	}
	

	/**
	 * Locks orientation, builds the list, releases the lock on dismiss, calls initAction, then
	 * shows the dialog.
	 */
	private static void showSingleSelectBox(final Context context, final String title, final int iconId, final Object items, final Object sel,
			final ISelectActionHandler action, boolean bNotCancelable, final Object data)
	{
		final boolean bLockOrientation = getLockOrientation(context);

		if (bLockOrientation)
		{
			lockOrientation(context);
		}

		AlertDialog.Builder builder = new Builder(context);

		if (iconId > 0)
			builder.setIcon(iconId);

		if (title != null && title.length() > 0)
			builder.setTitle(title);

		// If items is neither a String array nor a ListAdapter, the dialog is shown with no list.
		if (items instanceof String[] && sel instanceof Integer)
		{
			// A tap reports the index and closes the dialog at once, since there are no buttons.
			// If selectAction throws, the exception is caught, dismiss is skipped and the dialog
			// stays open.
			builder.setSingleChoiceItems(((String[]) items), ((Integer) sel).intValue(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						if (action != null)
							action.selectAction(context, which, data);

						dialog.dismiss();
					}
					catch (Exception e)
					{
					}
				}
			});
		}
		else if (items instanceof ListAdapter && sel instanceof Integer)
		{
			// Same tap handling as the array form, with rows taken from the adapter.
			builder.setSingleChoiceItems(((ListAdapter) items), ((Integer) sel).intValue(), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					try
					{
						if (action != null)
							action.selectAction(context, which, data);

						dialog.dismiss();
					}
					catch (Exception e)
					{
					}
				}
			});

		}

		final AlertDialog alertDialog = builder.create();
		// Not cancelable means only a tap on an item closes the list.
		if (bNotCancelable)
		{
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
		}
		else
		{
			alertDialog.setCanceledOnTouchOutside(true);
		}

		alertDialog.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (bLockOrientation)
				{
					unlockOrientation(context);
				}
			}
		});

		// Unlike the input box, initAction runs before show, so the dialog's views are not yet on
		// screen.
		if (action != null)
		{
			action.initAction(context, data);
		}

		alertDialog.show();
	}

}
