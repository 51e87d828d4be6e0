package com.melsatia.androidlib;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/** class LocalBinder, hold only a weak-reference to avoid memory-leak<br>
 * for ServiceClass */
public final class LocalBinder<T extends Service> extends Binder 
{
	/** access object*/
	protected WeakReference<T> m_weakReference = null;

	public LocalBinder(T service)
	{
		// Only a weak reference is held, so the binder does not keep the service alive after it is
		// destroyed.
		m_weakReference = new WeakReference<T>(service);
	}

	/** access the object
	 * @return null if the object is garbage-collected*/
	public T getService() 
	{
		// Callers must handle null once the service has been collected.
		return m_weakReference.get();
	}
}
