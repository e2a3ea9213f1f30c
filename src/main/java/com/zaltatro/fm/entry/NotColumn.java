/*
 * A marker annotation with no members, kept at runtime so reflection can find it.
 */
package com.zaltatro.fm.entry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NotColumn {

}
