/*
 * Base for data sources that can be read from local storage, bundled assets or a remote location,
 * with a Builder that creates subclasses by reflection. With a non-null context, the Builder calls
 * the subclass's (Context) constructor; otherwise it needs exactly three path strings for a
 * (String, String, String) constructor. getUpdate returns the instance only when readFromRemote
 * succeeds. getLocal tries readFromLocal first, then readFromAssets.
 */
package com.jy.library.update;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class Updatable {
	protected Context context;

	protected Updatable(Context context) {
		this.context = context;
	}

	public abstract boolean hasUpdate();

	public abstract boolean readFromLocal();

	public abstract boolean readFromAssets();

	public abstract boolean readFromRemote();

	public static class Builder {
		public static <T extends Updatable> T getUpdate(Class<T> clazz, Context context, String... paths) {
			try {
				T updatable = null;
				if (context == null) {
					// With any other number of paths, updatable stays null and the method returns
					// null.
					if (paths.length == 3) {
						Constructor<T> c = clazz.getDeclaredConstructor(String.class, String.class, String.class);
						// setAccessible lets the Builder call a subclass constructor that is
						// private or protected.
						c.setAccessible(true);
						updatable = c.newInstance(paths[0], paths[1], paths[2]);
					}
				}
				else {
					Constructor<T> c = clazz.getDeclaredConstructor(Context.class);
					c.setAccessible(true);
					updatable = c.newInstance(context);
				}
				if (updatable != null && updatable.readFromRemote()) {
					return updatable;
				} else {
					return null;
				}
			}
			catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// InvocationTargetException wraps an exception thrown by the subclass constructor;
				// every reflection failure ends with a null result.
				e.printStackTrace();
			} 

			return null;
		}

		public static <T extends Updatable> T getLocal(Class<T> clazz, Context context, String... paths) {
			try {
				T updatable = null;
				if (context == null) {
					if (paths.length == 3) {
						Constructor<T> c = clazz.getDeclaredConstructor(String.class, String.class, String.class);
						c.setAccessible(true);
						updatable = c.newInstance(paths[0], paths[1], paths[2]);
					}
				}
				else {
					Constructor<T> c = clazz.getDeclaredConstructor(Context.class);
					c.setAccessible(true);
					updatable = c.newInstance(context);
				}

				if (updatable == null) {
					return null;
				}

				if (updatable.readFromLocal()){
					return updatable;
				}else if (updatable.readFromAssets()){
					return updatable;
				}

			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
