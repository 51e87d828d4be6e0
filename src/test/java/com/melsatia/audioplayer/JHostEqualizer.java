package com.melsatia.audioplayer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Part of the host, like JHost: a plain stand-in for the phone's equalizer, registered for every
 * run in robolectric.properties. Robolectric's own ShadowEqualizer knows only the band count. This
 * one adds five bands with their centre frequencies, a level range of -1500..1500 millibel and a
 * few built-in presets; usePreset sets the bands to that preset's levels, and a band reads back
 * the level last set.
 */
@Implements(Equalizer.class)
public class JHostEqualizer
		extends ShadowEqualizer
{
	/**
	 * Levels are in millibel, so this range is -15 dB to +15 dB.
	 */
	private static final short MIN_LEVEL = -1500;
	private static final short MAX_LEVEL = 1500;
	/** Centre frequencies in milliHertz: 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz. */
	private static final int[] CENTER_FREQ = { 60000, 230000, 910000, 3600000, 14000000 };
	private static final String[] PRESET_NAMES = { "Flat", "Bass", "Rock", "Voice" };
	/** One level per band and preset, in millibel. */
	private static final short[][] PRESET_LEVELS =
	{
		{ 0, 0, 0, 0, 0 },
		{ 600, 300, 0, 0, 0 },
		{ 500, 200, -200, 200, 500 },
		{ -300, 0, 400, 300, -100 },
	};

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param)
	{
		// Duplicate so reading does not move the caller's buffer, in the byte order the
		// AudioEffect helpers use for the returned values.
		final ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
		// The second int is the band or preset index. A four-byte parameter has none and uses 0.
		// An index past the tables throws ArrayIndexOutOfBoundsException.
		final int arg = p.limit() >= 8 ? p.getInt(4) : 0;
		switch (p.getInt(0))
		{
			case Equalizer.PARAM_LEVEL_RANGE:
				return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray(MIN_LEVEL), AudioEffect.shortToByteArray(MAX_LEVEL))));
			case Equalizer.PARAM_CENTER_FREQ:
				return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTER_FREQ[arg])));
			case Equalizer.PARAM_BAND_LEVEL:
				// A band level defaults to 0 millibel.
				return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
			case Equalizer.PARAM_GET_NUM_OF_PRESETS:
				return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) PRESET_NAMES.length)));
			case Equalizer.PARAM_GET_PRESET_NAME:
				return Optional.of(ByteBuffer.wrap(PRESET_NAMES[arg].getBytes(StandardCharsets.ISO_8859_1)));
			default:
				return super.getDefaultParameter(param);
		}
	}

	/** Choosing a preset sets every band to that preset's level. */
	@Override
	@Implementation
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value)
	{
		if (AudioEffect.byteArrayToInt(param) == Equalizer.PARAM_CURRENT_PRESET)
		{
			// The value is one short, the preset index. Indices above 3 throw.
			final short[] levels = PRESET_LEVELS[AudioEffect.byteArrayToShort(value)];
			for (int band = 0; band < levels.length; band++)
			{
				final byte[] bandParam = AudioEffect.concatArrays(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band));
				// Goes through super so the band writes do not come back into this override. The
				// value size is 2, one short.
				super.native_setParameter(bandParam.length, bandParam, 2, AudioEffect.shortToByteArray(levels[band]));
			}
		}
		// The preset itself is still stored, so the current preset reads back as chosen.
		return super.native_setParameter(psize, param, vsize, value);
	}
}
