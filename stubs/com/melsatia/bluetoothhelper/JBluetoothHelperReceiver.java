/*
 * Stand-in for the Bluetooth helper, a separate app (package com.melsatia.bluetoothhelper) that
 * can't be had here. It speaks the protocol of BluetoothDefines: an ACTION_CMD broadcast with
 * LIST_KEY is answered with the bonded devices of the BluetoothAdapter (or STATE_KEY false when
 * the adapter is off); between the commands "start" and "stop" it reports Bluetooth devices
 * connecting and disconnecting to the RETURN_KEY action. The start and the tests register it.
 */
package com.melsatia.bluetoothhelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.melsatia.audioplayer.BluetoothDefines;

import java.util.ArrayList;

public final class JBluetoothHelperReceiver extends BroadcastReceiver
{
	private BroadcastReceiver m_connectionReceiver = null;

	/** Registers a helper on the ACTION_CMD broadcast, as the installed helper app would listen. */
	public static JBluetoothHelperReceiver register(Context context)
	{
		final JBluetoothHelperReceiver helper = new JBluetoothHelperReceiver();
		registerExported(context.getApplicationContext(), helper, new IntentFilter(BluetoothDefines.ACTION_CMD));
		return helper;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Context appContext = context.getApplicationContext();
		final String cmd = intent.getStringExtra(BluetoothDefines.CMD_KEY);
		if (intent.getBooleanExtra(BluetoothDefines.LIST_KEY, false))
			setResultExtras(listDevices());
		else if ("start".equals(cmd))
			start(appContext, intent.getStringExtra(BluetoothDefines.RETURN_KEY));
		else if ("stop".equals(cmd))
			stop(appContext);
	}

	private static Bundle listDevices()
	{
		final Bundle result = new Bundle();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
		{
			result.putBoolean(BluetoothDefines.STATE_KEY, false);
			return result;
		}
		final ArrayList<String> addresses = new ArrayList<String>();
		final ArrayList<String> names = new ArrayList<String>();
		for (BluetoothDevice device : adapter.getBondedDevices())
		{
			addresses.add(device.getAddress());
			names.add(device.getName());
		}
		result.putStringArrayList(BluetoothDefines.DEVICES_ADDR_KEY, addresses);
		result.putStringArrayList(BluetoothDefines.DEVICES_NAME_KEY, names);
		return result;
	}

	private void start(Context context, final String returnAction)
	{
		stop(context);
		if (returnAction == null)
			return;
		m_connectionReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null)
				{
					final Intent report = new Intent(returnAction);
					report.putExtra(BluetoothDefines.STATE_KEY, BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction()));
					report.putExtra(BluetoothDefines.DEVICE_ADDR_KEY, device.getAddress());
					context.sendBroadcast(report);
				}
			}
		};
		final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerExported(context, m_connectionReceiver, filter);
	}

	private void stop(Context context)
	{
		if (m_connectionReceiver != null)
		{
			context.unregisterReceiver(m_connectionReceiver);
			m_connectionReceiver = null;
		}
	}

	private static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
