/*
 * Launches the player the way the launcher does, with no file and an empty temporary storage
 * folder, then checks the idle start: the track counter reads 0 / 0, play is disabled, and the
 * title is the app name.
 */
package com.melsatia.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void launcherShowsTheEmptyPlayer()
	{
		JHost.setUp(m_folder.getRoot());
		final MainActivity activity = JHost.launch(null).get();
		assertEquals("0 / 0", ((TextView) activity.findViewById(R.id.track)).getText().toString());
		assertFalse(activity.findViewById(R.id.play).isEnabled());
		assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
	}
}
