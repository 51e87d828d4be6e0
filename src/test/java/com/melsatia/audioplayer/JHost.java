package com.melsatia.audioplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.melsatia.androidbuylib.JBuyApplication;
import com.melsatia.bluetoothhelper.JBluetoothHelperReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Robolectric as the program's host, shared by the start and the tests: external storage mounted
 * at a folder, a duration for each existing sound file (Robolectric's media player stands in for
 * the decoder), the play service created as Android would bind it, the Bluetooth helper stand-in,
 * and MainActivity started as the launcher or another app starts it.
 */
final class JHost
{
	/** Held as Android holds a running service; the binder only keeps a weak reference. */
	private static JPlayService s_service = null;

	private JHost()
	{
	}

	/** Mounts external storage at the folder and gives every existing file a duration. */
	static void setUp(File storage)
	{
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource)
			{
				final File file = new File(path(dataSource));
				// Only existing files get media info.
				return file.isFile() ? new ShadowMediaPlayer.MediaInfo(duration(file), 0) : null;
			}
		});
		final Application app = RuntimeEnvironment.getApplication();
		// An unbind then doesn't call onServiceDisconnected, as on a device.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// a fresh process: what earlier runs in this sandbox left in static state is cleared
		JPlayService.setTestMode(false);
		JBuyApplication.getConfig().setUser(MainActivity.BLUETOOTH_INDEX, false);
		// create() runs onCreate with test mode off, so the call listener and the Bluetooth
		// receiver are registered.
		final ServiceController<JPlayService> service = Robolectric.buildService(JPlayService.class).create();
		final ComponentName name = new ComponentName(app, JPlayService.class);
		s_service = service.get();
		// Every bindService for this component gets this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(name, s_service.onBind(new Intent()));
	}

	/** The path a player was given; DataSource keeps it to itself. */
	private static String path(DataSource dataSource)
	{
		try
		{
			// The field name must match Robolectric's DataSource; if it changes, this throws
			// IllegalStateException.
			final Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(dataSource);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	static JPlayService service()
	{
		return s_service;
	}

	/** WAV files their real length, other files their size at 128 kbit/s, in ms. */
	static int duration(File file)
	{
		try
		{
			final AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
			// E.g. 441000 frames at 44100 Hz give 10000 ms; 1000L keeps the product in long.
			return (int) (1000L * format.getFrameLength() / (long) format.getFormat().getFrameRate());
		}
		catch (Exception e)
		{
			// 128 kbit/s is 16 bytes per ms, e.g. 1600000 bytes give 100000 ms; at least 1 ms even
			// for an empty file.
			return (int) Math.max(1, file.length() * 8 / 128);
		}
	}

	/** Installs the Bluetooth helper's package and registers its stand-in, as a phone with the helper has it. */
	static JBluetoothHelperReceiver installBluetoothHelper()
	{
		final Application app = RuntimeEnvironment.getApplication();
		final PackageInfo info = new PackageInfo();
		info.packageName = "com.melsatia.bluetoothhelper";
		info.versionCode = 1;
		shadowOf(app.getPackageManager()).installPackage(info);
		return JBluetoothHelperReceiver.register(app);
	}

	/** Starts MainActivity from the launcher, or as another app opens the file when one is given. */
	static ActivityController<MainActivity> launch(File file)
	{
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent;
		if (file == null)
		{
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		else
		{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "audio/*");
			intent.setComponent(new ComponentName(app, MainActivity.class));
		}
		// setup() takes the activity through create, start and resume.
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Runs what the start posted, such as binding to the service.
		settle();
		return controller;
	}

	/** Runs what is due on the main looper. */
	static void settle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper (media player events, display updates). */
	static void advance(int ms)
	{
		// Moves the looper clock forward, running the delayed messages that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
