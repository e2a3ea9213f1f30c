package com.zaltatro.framework.component.db;

/**
 * Marks a class that names one provider table: its content URI and its columns.
 */
public interface TableContract {
}
