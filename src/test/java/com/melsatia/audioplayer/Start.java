package com.melsatia.audioplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the player in its host, Robolectric, as the launcher starts it, or with
 * -Dstart.file=FILE as another app opens that file. Prints the title and each visible text, and
 * writes target/start.png. Left out of the plain test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Start
{
	@Test
	public void start() throws Exception
	{
		final String given = System.getProperty("start.file", "");
		// An empty property means a launcher start with no file.
		final File file = given.length() > 0 ? new File(given).getAbsoluteFile() : null;
		// Storage is rooted at the opened file's folder, so the player finds the file in its own
		// storage.
		JHost.setUp(file != null ? file.getParentFile() : new File("target/storage").getAbsoluteFile());
		JHost.installBluetoothHelper();
		final MainActivity activity = JHost.launch(file).get();
		JHost.advance(1000);
		System.out.println("Title: " + activity.getTitle());
		final View root = activity.getWindow().getDecorView();
		print(root);
		// Bitmap.createBitmap throws on a zero size. The decor view gets its size from the
		// w360dp-h800dp qualifiers.
		final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	/**
	 * Hidden views are skipped with all their children. Views without an id print as "text".
	 */
	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println((view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "text") + ": "
					+ ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
