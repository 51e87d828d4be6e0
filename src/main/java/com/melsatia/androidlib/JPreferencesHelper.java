package com.melsatia.androidlib;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Locale;

/** class JPreferencesHelper, just static functions to set preferences */
public final class JPreferencesHelper
{
	private JPreferencesHelper()
	{
	}

	/** set an String-array to the preferences. this entries are stored with a total entry value<br>
	 * and for each array value a prefix use the array index from 0<br>
	 * for array key "test" you get "test_number" and "test_0", "test_1", "test_2" ...<br>
	 * attention remove the array value in preferences is not so easy<br>
	 * @param strArray array to store
	 * @return stored okay*/
	public static boolean setStringArrayInPreferences(SharedPreferences pref, String strKey, String[] strArray)
	{
		Editor edit = pref.edit();
		// The count is written first under "<key>_number"; readers trust it, so entries beyond a
		// shorter new array stay in the file but are no longer read.
		edit.putInt(strKey + "_number", strArray.length);
		for (int i=0;i<strArray.length;i++)
		{
			// Locale.US keeps the index as ASCII digits, as in the int-array methods, so the keys
			// stay the same whatever the device language.
			edit.putString(String.format(Locale.US, "%s_%d", strKey, i), strArray[i]);
		}
		// commit() writes synchronously and returns false if the write failed; all entries in one
		// editor are stored together or not at all.
		return edit.commit();
	}

	/** set an String-array to the preferences. this entries are stored with a total entry value<br>
	 * and for each array value a prefix use the array index from 0<br>
	 * for array key "test" you get "test_number" and "test_0", "test_1", "test_2" ...<br>
	 * attention remove the array value in preferences is not so easy<br>
	 * @param strArray array to store
	 * @return stored okay*/
	public static boolean setStringArrayInPreferences(SharedPreferences pref, String strKey, ArrayList<String> strArray)
	{
		Editor edit = pref.edit();
		edit.putInt(strKey + "_number", strArray.size());
		for (int i=0;i<strArray.size();i++)
		{
			// Same key scheme as the array overload, so values stored by either overload can be
			// read by either getter.
			edit.putString(String.format(Locale.US, "%s_%d", strKey, i), strArray.get(i));
		}
		return edit.commit();
	}

	/** get an String-array from the preferences<br>
	 * for this function the int-value of number of strings has to be stored before<br>
	 * undefined values (null) set as empty string
	 * @return stored String-array 
	 *        , null if prefs not contain [<i>strKey</i>_number]-value or is smaller 0*/
	public static String[] getStringArrayFromPreferences(SharedPreferences pref, String strKey)
	{
		String[] strArray = null;
		// -1 as default marks "no array stored"; a stored count of 0 gives an empty array rather
		// than null.
		int anzahl = getIntFromPreferences(pref, strKey + "_number", -1);
		if (anzahl >= 0)
		{
		   strArray = new String[anzahl];
		   for (int i=0;i<anzahl;i++)
		   {
			   // A missing element key yields "", never null, so a stored count larger than the
			   // stored entries still gives a full array.
			   strArray[i] = pref.getString(String.format(Locale.US, "%s_%d", strKey, i), "");
		   }
		}
		return strArray;
	}
   
	/** get an String-array from the preferences<br>
	 * for this function the int-value of number of strings has to be stored before<br>
	 * undefined values (null) set as empty string
	 * @return stored String-array 
	 *        , empty list if prefs not contain [<i>strKey</i>_number]-value or is smaller 0*/
	public static ArrayList<String> getStringArrayListFromPreferences(SharedPreferences pref, String strKey)
	{
		ArrayList<String> strArray = null;
		int anzahl = getIntFromPreferences(pref, strKey + "_number", -1);
		// Unlike getStringArrayFromPreferences, a missing or negative count gives an empty list,
		// never null.
		if (anzahl >= 0)
		{
			strArray = new ArrayList<String>(anzahl);
		    for (int i=0;i<anzahl;i++)
		    {
		    	strArray.add(pref.getString(String.format(Locale.US, "%s_%d", strKey, i), ""));
		    }
		}
		else
		{
		    strArray = new ArrayList<String>();
		}
		return strArray;
	}

	/** set an int-array to the preferences. this entries are stored with a total entry value<br>
	 * and for each array value a prefix use the array index from 0<br>
	 * for array key "test" you get "test_number" and "test_0", "test_1", "test_2" ...<br>
	 * attention remove the array value in preferences is not so easy<br>
	 * @param array array to store
	 * @return stored okay*/
	public static boolean setIntArrayInPreferences(SharedPreferences pref, String strKey, int[] array)
	{
		Editor edit = pref.edit();
		edit.putInt(strKey + "_number", array.length);
		for (int i=0;i<array.length;i++)
		{
			// Locale.US keeps the index as ASCII digits, e.g. key "test" and index 2 always give
			// "test_2".
			edit.putInt(String.format(Locale.US, "%s_%d", strKey, i), array[i]);
		}
		return edit.commit();
	}

	/** set an int-array to the preferences. this entries are stored with a total entry value<br>
	 * and for each array value a prefix use the array index from 0<br>
	 * for array key "test" you get "test_number" and "test_0", "test_1", "test_2" ...<br>
	 * attention remove the array value in preferences is not so easy<br>
	 * @param array array to store
	 * @return stored okay*/
	public static boolean setIntArrayInPreferences(SharedPreferences pref, String strKey, ArrayList<Integer> array)
	{
		Editor edit = pref.edit();
		edit.putInt(strKey + "_number", array.size());
		for (int i=0;i<array.size();i++)
		{
			// intValue() unboxes; a null element in the list throws NullPointerException before
			// commit, so nothing is written.
			edit.putInt(String.format(Locale.US, "%s_%d", strKey, i), array.get(i).intValue());
		}
		return edit.commit();
	}

	/** get an int-array from the preferences<br>
	 * for this function the int-value of number of values has to be stored before<br>
	 * undefined values set as 0
	 * @return stored int-array 
	 *        , null if prefs not contain [<i>strKey</i>_number]-value or is smaller 0*/
	public static int[] getIntArrayFromPreferences(SharedPreferences pref, String strKey)
	{
		int[] intArray = null;
		int anzahl = getIntFromPreferences(pref, strKey + "_number", -1);
		if (anzahl >= 0)
		{
		    intArray = new int[anzahl];
		    for (int i=0;i<anzahl;i++)
		    {
		    	// Missing element keys read as 0, which cannot be told apart from a stored 0.
		    	intArray[i] = pref.getInt(String.format(Locale.US, "%s_%d", strKey, i), 0);
		    }
		}
		return intArray;
	}

	/** get an int-array from the preferences<br>
	 * for this function the int-value of number of values has to be stored before<br>
	 * undefined values set as 0
	 * @return stored int-list 
	 *        , empty list if prefs not contain [<i>strKey</i>_number]-value or is smaller 0*/
	public static ArrayList<Integer> getIntArrayListFromPreferences(SharedPreferences pref, String strKey)
	{
		ArrayList<Integer> array = null;
		int anzahl = getIntFromPreferences(pref, strKey + "_number", -1);
		if (anzahl >= 0)
		{
		    array = new ArrayList<Integer>(anzahl);
		    for (int i=0;i<anzahl;i++)
		    {
		    	array.add(Integer.valueOf(pref.getInt(String.format(Locale.US, "%s_%d", strKey, i), 0)));
		    }
		}
		else
		{
			array = new ArrayList<Integer>();
		}
		return array;
	}

	/** set an Int-value to the preferences
	 * @return stored okay*/
	public static boolean setIntToPreferences(SharedPreferences pref, String key, int value)
	{
		Editor edit = pref.edit();
		edit.putInt(key, value);
		return edit.commit();
	}

	/** get an Int-value from the preferences
	 * @param def default value
	 * @return stored value 
	 *        , default if prefs not contain [key]-value*/
	public static int getIntFromPreferences(SharedPreferences pref, String key, int def)
	{
		int value;
		try 
		{
			// getInt throws ClassCastException when the key holds another type; the fallback below
			// then accepts a numeric string such as "42".
			value = pref.getInt(key, def);
		} 
		catch (ClassCastException e) 
		{
		    try 
		    {
		    	String strVal = pref.getString(key, null);
		        if (strVal != null)
		        	value = Integer.parseInt(strVal);
		        else
		        	value = def;
		    } 
		    catch (NumberFormatException | ClassCastException e2)
		    {
		    	value = def;
		    }
		}
		catch (Exception e)
		{
			// Any other failure of the read also yields def, so this method never throws for a
			// stored value of the wrong type.
			value = def;
		}
		return value;
	}

	/** set an long-value to the preferences
	 * @return stored okay*/
	public static boolean setLongToPreferences(SharedPreferences pref, String key, long value)
	{
		Editor edit = pref.edit();
		edit.putLong(key, value);
		return edit.commit();
	}

	/** get an long-value from the preferences
	 * @param def default value
	 * @return stored value 
	 *        , default if prefs not contain [key]-value*/
	public static long getLongFromPreferences(SharedPreferences pref, String key, long def)
	{
		long value;
		try 
		{
			// Same fallback as getIntFromPreferences: a string such as "1234567890123" is parsed,
			// anything else gives def.
			value = pref.getLong(key, def);
		} 
		catch (ClassCastException e) 
		{
		    try 
		    {
		    	String strVal = pref.getString(key, null);
		        if (strVal != null)
		        	value = Long.parseLong(strVal);
		        else
		        	value = def;
		    } 
		    catch (NumberFormatException | ClassCastException e2)
		    {
		    	value = def;
		    }
		}
		catch (Exception e)
		{
			value = def;
		}
		return value;
	}

	/** get an float-value from the preferences
	 * @param def default value
	 * @return stored value 
	 *        , default if prefs not contain [key]-value*/
	public static float getFloatFromPreferences(SharedPreferences pref, String key, float def)
	{
		float value;
		try 
		{
			value = pref.getFloat(key, def);
		} 
		catch (ClassCastException e) 
		{
		    try 
		    {
		    	String strVal = pref.getString(key, null);
		        if (strVal != null)
		        	value = Float.parseFloat(strVal);
		        else
		        	value = def;
		    } 
		    catch (NumberFormatException | ClassCastException e2)
		    {
		    	value = def;
		    }
		}
		catch (Exception e)
		{
			value = def;
		}
		return value;
	}


	/** get an Boolean-value from the preferences
	 * @param def default value
	 * @return stored value 
	 *        , default if prefs not contain [key]-value*/
	public static boolean getBooleanFromPreferences(SharedPreferences pref, String key, boolean def)
	{
		boolean value;
		try 
		{
			value = pref.getBoolean(key, def);
		} 
		catch (ClassCastException e) 
		{
		    try 
		    {
		    	String strVal = pref.getString(key, null);
		    	if (strVal != null)
		    		value = strVal.equalsIgnoreCase("true") || strVal.equals("1");
		    	else
		    		value = def;
		    } 
		    catch (ClassCastException e2)
		    {
		    	value = def;
		    }
		}
		catch (Exception e)
		{
			value = def;
		}
		return value;
	}

	/** set an String-value to the preferences
	 * @return stored okay*/
	public static boolean setStringToPreferences(SharedPreferences pref, String key, String value)
	{
		Editor edit = pref.edit();
		edit.putString(key, value);
		return edit.commit();
	}

	/** set an Boolean-value to the preferences
	 * @return stored okay*/
	public static boolean setBooleanToPreferences(SharedPreferences pref, String key, boolean value)
	{
		Editor edit = pref.edit();
		edit.putBoolean(key, value);
		return edit.commit();
	}

	/** get an string from the preferences<br>
	 * undefined values (null) set as the <i>def</i> value
	 * @param def default string
	 * @return stored string
	 *        , default if prefs not contain [<i>strKey</i>]-key*/
	public static String getStringFromPreferences(SharedPreferences pref, String key, String def)
	{
		return pref.getString(key, def);
	}
	
	/** get an character from the preferences<br>
	 * undefined or empty values set as the <i>def</i> value
	 * @param def default character
	 * @return stored character
	 *        , default if prefs not contain [<i>strKey</i>]-key*/
	public static char getCharacterFromPreferences(SharedPreferences pref, String key, char def)
	{
		// The default "" maps a missing key to def; a stored non-string value throws
		// ClassCastException here.
		String value = pref.getString(key, "");
		if (value.length()>0)
			return value.charAt(0);
		else
			return def; 
	}

	/** get an character from the preferences<br>
	 * undefined or empty values set as the first character of the <i>def</i> value
	 * @param def default character as string
	 * @return stored character
	 *        , default if prefs not contain [<i>strKey</i>]-key, 0 if default is empty too*/
	public static char getCharacterFromPreferences(SharedPreferences pref, String key, String def)
	{
		char value;
		String str = pref.getString(key, "");
		if (str.length()>0)
			value = str.charAt(0);
		else
		{
			// def must not be null; an empty def yields the char 0.
			if (def.length()>0)
				value = def.charAt(0);
			else
				value = 0;
		}
		return value; 
	}

	/** increment value by 1
	 * if loop value is greater zero<br>
	 * and the counter gets greater than it, the counter is reset to zero
	 * @param pref preference
	 * @param key preference key
	 * @param loop is a value greater than zero and it is less than the counter then counter is reset
	 * @return updated value, -1 if write protected*/
	public static int incrementIntPreferences(SharedPreferences pref, String key, int loop)
	{
		int value;
		
		// A missing or unreadable value counts as 0, so the first call returns 1.
		value = getIntFromPreferences(pref, key, 0) + 1;
		// With loop 3 the sequence is 1, 2, 3, 0, 1; loop 0 or less never wraps, so the value can
		// overflow past Integer.MAX_VALUE to negative.
		if (loop > 0 && value > loop)
			value = 0;
		
		Editor edit = pref.edit();
		if (edit != null)
		{
			edit.putInt(key, value);
			// The result of commit is ignored; a failed write still returns the new value.
			edit.commit();
		}
		else
		{
			value = -1;
		}
		return value;
	}

	/** convert a byte-array to a comma separated string
	 * @param array byte-array (can contain negative entries)
	 * @return comma separated string or null if input byte-array was null or the empty string if array.length is zero*/
	public static String byteArrayToString(byte[] array)
	{
		String strResult;
		if (array != null)
		{
			if (array.length == 0)
				strResult = "";
			else
			{
				StringBuilder strBuilder = new StringBuilder();
				for (byte b : array)
				{
					// The separator goes before every element but the first, e.g. {1,-2,3} gives
					// "1,-2,3".
					if (strBuilder.length() > 0)
						strBuilder.append(",");
					strBuilder.append(b);
				}
				strResult = strBuilder.toString();
			}
		}
		else
			strResult = null;
		return strResult;
	}

	/** convert a BYTE-array to a comma separated string<br>
	 * used byte.toString();
	 * @param array BYTE-array (can contain negative entries and null entries)
	 * @return comma separated string or null if input byte-array was null <br>
	 *         or the empty string if array.length is zero<br>
	 *         null entries are stored as "null"*/
	public static String byteArrayToString(Byte[] array)
	{
		String strResult;
		if (array != null)
		{
			if (array.length == 0)
				strResult = "";
			else
			{
				StringBuilder strBuilder = new StringBuilder();
				for (Byte b : array)
				{
					if (strBuilder.length() > 0)
						strBuilder.append(",");
					// null elements are written as "null", which stringToBYTEArray and
					// stringToByteArrayList turn back into null.
					strBuilder.append((b != null)?b.toString():"null");
				}
				strResult = strBuilder.toString();
			}
		}
		else
			strResult = null;
		return strResult;
	}

	/** convert a BYTE-array-ArrayList to a comma separated string<br>
	 * used byte.toString();
	 * @param array BYTE-array (can contain negative entries and null entries)
	 * @return comma separated string or null if input byte-array was null <br>
	 *         or the empty string if array.length is zero<br>
	 *         null entries are stored as "null"*/
	public static String byteArrayToString(ArrayList<Byte> array)
	{
		String strResult;
		if (array != null)
		{
			if (array.isEmpty())
				strResult = "";
			else
			{
				StringBuilder strBuilder = new StringBuilder();
				for (Byte b : array)
				{
					if (strBuilder.length() > 0)
						strBuilder.append(",");
					strBuilder.append((b != null)?b.toString():"null");
				}
				strResult = strBuilder.toString();
			}
		}
		else
			strResult = null;
		return strResult;
	}

	/** convert a comma separated string to a byte-array
	 * @param strByte comma separated string
	 * @return byte-array (can contain negative entries) or null if input string not valid or was null*/
	public static byte[] stringToByteArray(String strByte)
	{
		try
		{
			if (strByte != null)
			{
				// The empty string is the output of byteArrayToString for an empty array and maps
				// back to an empty array.
				if (strByte.length() == 0)
					return new byte[0];
				// split drops trailing empty parts, so "1,2," parses as two bytes; an inner empty
				// part such as "1,,2" fails parseByte and the method returns null.
				String[] byteStr = strByte.split(",");
				
				if (byteStr != null && byteStr.length > 0)
				{
					byte[] bytes = new byte[byteStr.length];
					for (int i=0;i<bytes.length;i++)
					{
						// Each part must be a byte in -128..127 without spaces; "200" or " 1"
						// makes the whole result null. A "null" part also fails here, unlike in
						// the Byte variants.
						bytes[i] = Byte.parseByte(byteStr[i]);
					}
					return bytes;
				}
			}
		}
		catch (NumberFormatException e)
		{
		}
		return null;
	}

	/** convert a comma separated string to a BYTE-array<br>
	 * used Byte.parseByte(String);
	 * @param strByte comma separated string
	 * @return BYTE-array (can contain negative entries and null entries) or null if input string not valid or was null*/
	public static Byte[] stringToBYTEArray(String strByte)
	{
		try
		{
			if (strByte != null)
			{
				if (strByte.length() == 0)
					return new Byte[0];
				String[] byteStr = strByte.split(",");
				if (byteStr != null && byteStr.length > 0)
				{
					Byte[] bytes = new Byte[byteStr.length];
					for (int i=0;i<bytes.length;i++)
					{
						// Exact match only; "NULL" or " null" goes to parseByte and makes the
						// result null.
						bytes[i] = (byteStr[i].equals("null"))?null:Byte.parseByte(byteStr[i]);
					}
					return bytes;
				}
			}
		}
		catch (NumberFormatException e)
		{
		}
		return null;
	}

	/** convert a comma separated string to a BYTE-array-ArrayList<br>
	 * used Byte.parseByte(String);
	 * @param strByte comma separated string
	 * @return BYTE-array (can contain negative entries and null entries) or null if input string not valid or was null*/
	public static ArrayList<Byte> stringToByteArrayList(String strByte)
	{
		try
		{
			if (strByte != null)
			{
				if (strByte.length() == 0)
					return new ArrayList<Byte>();
				String[] byteStr = strByte.split(",");
				if (byteStr != null && byteStr.length > 0)
				{
					ArrayList<Byte> bytes = new ArrayList<Byte>();
					for (int i=0;i<byteStr.length;i++)
					{
						bytes.add((byteStr[i].equals("null"))?null:Byte.parseByte(byteStr[i]));
					}
					return bytes;
				}
			}
		}
		catch (NumberFormatException e)
		{
		}
		return null;
	}

	/** remove the entry from the preferences
	 * @return removed okay*/
	public static boolean removeFromPreferences(SharedPreferences pref, String key)
	{
		Editor edit = pref.edit();
		edit.remove(key);
		return edit.commit();
	}
}
