/*
 * Builds a bottom-anchored menu dialog around a view supplied by the caller. The dialog fills the
 * screen width and takes its content's height. On creation it adds the menu-key window flag and
 * allows dismissal by touching outside.
 */
package com.zaltatro.fm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fm.R;

import java.lang.reflect.Field;

public class MenuDialog extends Dialog {

	public MenuDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_NEEDS_MENU_KEY is read by reflection
		try {
			// The flag is looked up at run time. Where the field does not exist, the catch blocks
			// log and onCreate ends, and outside-touch cancel is not set either, because that call
			// sits inside the try.
			Field field = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(field.getInt(null));
			setCanceledOnTouchOutside(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static MenuDialog createMenuDialog(Context context, View v) {

		MenuDialog mDialog = new MenuDialog(context, R.style.menudialogStyle);
		// Android requires requestWindowFeature to come before setContentView, or it throws.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(v);
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setWindowAnimations(R.style.mystyle);
		w.setAttributes(params);

		return mDialog;

	}

}
