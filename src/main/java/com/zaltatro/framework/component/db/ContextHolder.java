package com.zaltatro.framework.component.db;

import android.content.Context;

/**
 * Base of the DAOs: keeps the application context their content resolver calls go through.
 *
 * @param <T> the entity the DAO reads and writes
 */
public class ContextHolder<T> {

	protected Context context;

	public ContextHolder(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
