package com.melsatia.audioplayer;

import android.content.Context;

/*!
 * A playservice command interface for playservice commands.
 *
 */
interface IPlayServiceInterface {

	/*!
	 * Called to execute a playservice command.
	 * 
	 * @param context
	 * @param playService
	 *            is the reference to the playservice which called this command.
	 */
	public void run(Context context , JPlayService playService);
}
