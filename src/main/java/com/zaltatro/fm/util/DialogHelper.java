/*
 * Builds the app's dialogs and popups: single-button and two-button dialogs wrapping custom dialog
 * classes, a bottom-anchored download-quality chooser, an overflow menu popup with background-play
 * and exit actions, and a full-screen countdown dialog. The alert and confirm helpers set text and
 * listeners, then call show() inside a try that swallows any exception, so the dialog is returned
 * even if showing failed. showMenuPopup, createPopupWindow and showTimerOffDialog return windows
 * that are not yet shown, and the caller must show them.
 */
package com.zaltatro.fm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.views.CommonDialog;
import com.zaltatro.fm.views.DownloadQualityDialog;
import com.zaltatro.fm.views.LoadingDialog;
import com.zaltatro.framework.component.debug.VoiceLog;

public class DialogHelper {

	private static String TAG = DialogHelper.class.getSimpleName();
	
    public static Dialog showDataFlowWarning(Activity context,
            OnClickListener onClickListener) {
        // Delegates to showAlertDialog, so this warning is cancelable and the listener is attached
        // to its single button.
        return showAlertDialog(context, onClickListener, "流量提醒", context
                .getString(R.string.network_flow_content), "继续");
    }
    
    /**
     * This listener is shared by both menu rows. It paints the touched row black while the finger
     * is down inside the row, and transparent on release, cancel, outside touch or when the finger
     * leaves the row. It then forwards the event to the view's own onTouchEvent, so click
     * listeners still fire.
     */
    static OnTouchListener highlightTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(android.R.color.transparent);
				break;
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(android.R.color.black);
				break;
			case MotionEvent.ACTION_MOVE:
				int x=(int) event.getX();	
				int y=(int) event.getY();
				int width=v.getWidth();
				int height=v.getHeight();
				// The bounds check uses view-local coordinates, so dragging off the row clears the
				// highlight before release.
				if(x>=0&&x<=width&&y>=0&&y<=height){
					v.setBackgroundResource(android.R.color.black);
				} else {
					v.setBackgroundResource(android.R.color.transparent);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				v.setBackgroundResource(android.R.color.transparent);
				break;
				
			}
			return v.onTouchEvent(event);
		}
	};
    
    public static PopupWindow showMenuPopup(final Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
	    View menuView = inflate.inflate(R.layout.menu, null, false);
	    final PopupWindow menu = new PopupWindow(menuView);
	    LinearLayout backgroundPlayLayout = (LinearLayout) menuView.findViewById(R.id.menu_backgroud_play);
	    backgroundPlayLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                menu.dismiss();
                // Only an Activity context can move its task to the background; with any other
                // context the menu just closes.
                if ((context instanceof Activity)) {
                	((Activity) context).moveTaskToBack(true);
                }
            }
        });
	    
	    LinearLayout exitLayout = (LinearLayout) menuView.findViewById(R.id.menu_exit);
	    exitLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                menu.dismiss();
                // 发送广播 退出
                if (KugouFMApplication.logEnabled) {
                	AppPreferences.getInstance().setExitFromPlayFragmentActivity(true);				
				} else {
	            	AppPreferences.getInstance().setExitFromPlayFragmentActivity(false);				
				}
                
                // Shutdown is left to receivers of this broadcast action; the popup itself only
                // dismisses.
                context.sendBroadcast(new Intent(
                        "com.zaltatro.fm.music.click_action_close"));
                VoiceLog.info(TAG, "发送广播 退出");
            }
        });
	    
	    backgroundPlayLayout.setOnTouchListener(highlightTouchListener);
	    exitLayout.setOnTouchListener(highlightTouchListener);
	    
	    // Focusable in touch mode so the content view can receive the key events handled below.
	    menuView.setFocusableInTouchMode(true);
	    menuView.setOnKeyListener(new View.OnKeyListener()
	    {
	      public boolean onKey(View v, int keyCode, KeyEvent event)
	      {
	        boolean isKeycodeMenu = false;
	        // Key code 82 closes a showing menu and is consumed; every other key is reported as
	        // unhandled.
	        if ((keyCode == 82) && (menu.isShowing()))
	        {
	          menu.dismiss();
	          isKeycodeMenu = true;
	        }
	        return isKeycodeMenu;
	      }
	    });
	    // PopupWindow reacts to outside touches only when it has a background drawable, so an
	    // empty one is set.
	    menu.setBackgroundDrawable(new BitmapDrawable());
	    menu.setOutsideTouchable(true);
	    // Focus is withheld at API level 14 and below and granted above it; focus decides whether
	    // the popup or the window beneath it receives key presses.
	    if (Build.VERSION.SDK_INT <= 14) {
	      menu.setFocusable(false);
	    } else {
	      menu.setFocusable(true);
	    }
	    menu.setAnimationStyle(R.style.popup_menu);
	    menu.setWidth(LayoutParams.FILL_PARENT);
	    menu.setHeight(context.getResources().getDimensionPixelSize(R.dimen.popu_menu_height));
		return menu;
	}
    
    public static DownloadQualityDialog showMenuDialog(Activity context,String high, 
    		String standard, View.OnClickListener downloadListener, 
    		boolean highEnable, boolean standardEnable) {
    	DownloadQualityDialog downDialog = new DownloadQualityDialog(context,R.style.menudialogStyle);
    	downDialog.setDownloadClickListener(downloadListener);
    	downDialog.setHighText(high);
    	downDialog.setStandardText(standard);
    	// The two flags pick the value passed to setQuality: both off gives 1, only high off gives
    	// 3, only standard off gives 2, and both on gives 4.
    	if(!highEnable && !standardEnable) {
    		downDialog.setHighEnabled(highEnable);
    		downDialog.setStandardEnabled(standardEnable);
    		downDialog.setQuality(1);
    	} else if(!highEnable) {
    		downDialog.setHighEnabled(highEnable);
    		downDialog.setQuality(3);
    	} else if(!standardEnable) { 		
    		downDialog.setStandardEnabled(standardEnable);
    		downDialog.setQuality(2);
    	} else {		
    		downDialog.setQuality(4);
    	}
    	// standardEnable is applied again after every branch, so the standard option always
    	// matches its flag. The high option is set only when highEnable is false.
    	downDialog.setStandardEnabled(standardEnable);
		// The window is anchored at the bottom centre with full width and wrapped height before
		// show(), so the first display already uses this layout.
		Window window = downDialog.getWindow();
		WindowManager.LayoutParams parm = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		parm.width = LayoutParams.FILL_PARENT;
		parm.height = LayoutParams.WRAP_CONTENT;
		window.setWindowAnimations(R.style.mystyle);
		window.setAttributes(parm);
		downDialog.show();
    	return downDialog;
    }

    public static Dialog showReloginDialog(Activity context,
            OnClickListener okListener, OnClickListener cancelListener) {
        // Fixed title and button texts with a message from resources, shown through the
        // non-cancelable showConfirmDialog.
        return showConfirmDialog(context, "您终于回来了!", "立即登录", "取消", context
                .getString(R.string.relogin_tip_message), okListener,
                cancelListener);
    }



	/**
	 * 创建一个PopupWindow
	 * 
	 * @param view
	 *            : 子view
	 * @param width
	 * @param height
	 * @return
	 */
	public static PopupWindow createPopupWindow(View view, int width, int height) {
		// Focusable, with a background and outside touch enabled, so taps outside the popup and
		// the back key dismiss it; the caller positions and shows it.
		PopupWindow popupWindow = new PopupWindow(view, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		return popupWindow;
	}

	public static PopupWindow createAnimatedPopupWindow(View view, int width,
			int height, int animationId) {
		PopupWindow popupWindow = createPopupWindow(view, width, height);
		popupWindow.setAnimationStyle(animationId);
		return popupWindow;
	}
    /**
     * 全组件弹窗
     * @param context
     * @param title
     * @param okBtnText
     * @param cancelBtnText
     * @param content
     * @param okListener
     * @param cancelListener
     * @return
     */
	public static Dialog showConfirmDialog(Activity context, String title,
			String okBtnText, String cancelBtnText, String content,
			OnClickListener okListener, OnClickListener cancelListener) {
		LoadingDialog loadDialog = new LoadingDialog(context);
		// Non-cancelable, so the back key and outside touches do not close it.
		loadDialog.setCancelable(false);
		loadDialog.setTitleText(title);
		loadDialog.setOkText(okBtnText);
		loadDialog.setCancelText(cancelBtnText);
		loadDialog.setContentText(content);
		loadDialog.setOkListener(okListener);
		loadDialog.setCancelListener(cancelListener);
		// show() can throw, for example when the activity's window is already gone; the exception
		// is dropped and the unshown dialog is still returned.
		try {
			loadDialog.show();
		} catch (Exception e) {
		}
		return loadDialog;
	}
    /**
     * 普通弹窗
     * @param context
     * @param sureListener
     * @param title
     * @param content
     * @param sureText
     * @return
     */
    public static Dialog showAlertDialog(Activity context,
            OnClickListener sureListener, String title, String content,
            String sureText) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setSureListener(sureListener);
        dialog.setCancelable(true);
        dialog.setTitleText(title);
        dialog.setSureText(sureText);
        dialog.setContentText(content);
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    public static Dialog showAlertDialogWithMode(Activity context,
            OnClickListener sureListener, String title, String content,
            String sureText , int gravity) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setSureListener(sureListener);
        // Unlike showAlertDialog, this dialog cannot be cancelled, and it also sets the content
        // gravity.
        dialog.setCancelable(false);
        dialog.setTitleText(title);
        dialog.setSureText(sureText);
        dialog.setContentText(content);
        dialog.setContentGravity(gravity);
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

    /**
     * Counts down once per second on the main looper, updating the text, and dismisses the dialog
     * when the count is used up. The cancel button stops the countdown, dismisses the dialog and
     * calls cancelListener if one is given. The first message is posted here, so the countdown
     * runs whether or not the caller has shown the dialog yet.
     */
    public static Dialog showTimerOffDialog(final Context context,
            final OnClickListener cancelListener , final int seconndTime) {
        final Dialog dialog = new Dialog(context , R.style.dialog_fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.timer_off_dialog, null, false);

        Button cancelBtn = (Button) view.findViewById(R.id.timer_off_btn_cancel);
        final TextView timerTextView = (TextView) view.findViewById(R.id.timer_off_text);
        timerTextView.setText("酷FM将在 " +  seconndTime + " 秒后关闭");
        // A one-element array lets the click listener and the handler share a mutable flag; once
        // it is set, the handler stops rescheduling.
        final boolean[] cancelled = {false};

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled[0] = true;
                dialog.dismiss();
                if (null != cancelListener){
                   cancelListener.onClick(v);
                }

            }
        });

        dialog.setContentView(view);

        Handler handler = new Handler(context.getMainLooper()){
            // The counter is decremented before each text update. With seconndTime 3 the text
            // reads 3, then 2, 1 and 0 at one-second steps, and the dismissal follows one second
            // after 0.
            int timerOffseconds = seconndTime;
            @Override
            public void handleMessage(Message msg) {
                if (cancelled[0]){
                    return;
                }
                if (timerOffseconds <= 0){
                    dialog.dismiss();
                    return;
                }
                timerOffseconds = timerOffseconds - 1;
                timerTextView.setText("酷FM将在 " +  timerOffseconds + " 秒后关闭");
                // The message re-posts itself with the same code until it is cancelled or the
                // count reaches zero.
                sendEmptyMessageDelayed(111 , 1000);
            }
        };

        handler.sendEmptyMessageDelayed(111 , 1000);

        LayoutParams lParams = dialog.getWindow().getAttributes();
        int[] params = StorageUtils.getScreenSize(context);
        // The window is sized to the values from StorageUtils.getScreenSize, with index 0 as width
        // and index 1 as height.
        lParams.width = params[0];
        lParams.height = params[1];
        dialog.getWindow().setAttributes(lParams);
        return dialog;
    }
}
