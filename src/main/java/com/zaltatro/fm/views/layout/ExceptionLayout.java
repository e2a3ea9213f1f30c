/*
 * Holds four overlay panels (loading, retry, empty result and login prompt) and, after
 * construction, keeps exactly one of them visible, hiding an optional sibling content view while
 * any panel is up. The panels are inflated from layouts chosen by XML attributes, and the layout
 * starts in the loading state. Callers switch states with the show methods and go back to content
 * with hideShowSibling. The message handlers turn an ApiException carried in a Message into a
 * panel change, a toast or a call to showErrorDialog, which reuses one static MessageDialog per
 * activity across all instances.
 */
package com.zaltatro.fm.views.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.fm.R;
import com.zaltatro.fm.app.AppManager;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.djspace.api.DjFollowApi;
import com.zaltatro.fm.views.dialog.MessageDialog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.user.LoginActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
public class ExceptionLayout extends FrameLayout {

	/**
	 * Shared by all instances, so repeated errors reuse one dialog while it is still referenced. A
	 * new dialog is built after the old one has been collected or when the target activity changes.
	 */
	private static WeakReference<MessageDialog> dialogRef;

	/**
	 * Activity the cached dialog was built for; when it differs from the activity picked in
	 * showErrorDialog, a new dialog is built.
	 */
	private static WeakReference<Activity> dialogOwnerRef;

    /**
     * Panels inflated in initViews; each show method leaves exactly one of these and noLoginView
     * visible and sets the rest GONE.
     */
    public View refreshView, noDataView, loadingView;

    /**
     * tipsText sits inside refreshView and noDataText inside noDataView; the tip methods change
     * them only for non-empty input, otherwise the earlier text stays.
     */
    public TextView tipsText, noDataText;

    /**
     * No-network indicator inside refreshView, switched on or off only by showRefreshTipWithNet.
     */
    public View noNetView;
    
    private View noLoginView;
    
    private TextView noLoginText;

    /**
     * Content view swapped with this layout: every show method makes it INVISIBLE, so it keeps its
     * space, and hideShowSibling makes it VISIBLE again; it may be null.
     */
    public View siblingView;

    /**
     * Inflates nothing, so the panel fields stay null with this constructor.
     */
    public ExceptionLayout(Context context) {
        super(context);
    }

    public ExceptionLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ExceptionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(final Context context, AttributeSet attrs) {
        // Indices 0 to 3 follow the attribute order of the ExceptionLayout styleable; any
        // attribute left unset falls back to the default layout given here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExceptionLayout);
        int loadingLayoutId = a.getResourceId(0, R.layout.loading_layout);
        int refreshLayoutId = a.getResourceId(1, R.layout.refresh_layout);
        int noDataLayoutId = a.getResourceId(2, R.layout.no_filter_data_layout);
        int noLoginLayoutId = a.getResourceId(3, R.layout.exception_no_login);
        a.recycle();


        refreshView = inflate(context, refreshLayoutId, null);
        tipsText = (TextView) refreshView.findViewById(R.id.exception_tips);
        noNetView = refreshView.findViewById(R.id.no_net);
        noDataView = inflate(context, noDataLayoutId, null);
        noLoginView = inflate(context,noLoginLayoutId,null);
        noLoginText = (TextView) noLoginView.findViewById(R.id.tips);
        noDataText = (TextView) noDataView.findViewById(R.id.nodata_tip_txt);
        loadingView = inflate(context, loadingLayoutId, null);
        // The login button opens LoginActivity with the layout's own context.
        noLoginView.findViewById(R.id.fragment_focus_go_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,LoginActivity.class);
				context.startActivity(i);
			}
		});

        // FrameLayout stacks the panels in this order, but because the show methods set
        // visibility, only one panel shows at a time.
        addView(refreshView);
        addView(noDataView);
        addView(loadingView);
        addView(noLoginView);
        // Starts in the loading state, so a fresh layout shows the loading panel until a show or
        // hide call changes it.
        showLoading();
    }

    /**
     * Clicks anywhere on the retry panel go to this listener.
     */
    public void setRefreshClickListener(OnClickListener listener) {
        refreshView.setOnClickListener(listener);
    }

    /**
     * Same pattern as the other show methods: make this layout visible, hide the sibling, then
     * show one panel and set the other three GONE.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        if (siblingView != null) {
            siblingView.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
       
    }

    public void showRefresh() {
        setVisibility(View.VISIBLE);
        if (siblingView != null) {
            siblingView.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        noLoginView.setVisibility(View.GONE);
       
    }

    /**
     * A resId of 0 keeps whatever tip text was shown before.
     */
    public void showRefreshTipRes(int resId) {
        showRefresh();
        if (tipsText != null && resId != 0) {
            tipsText.setText(resId);
        }
    }

    /**
     * Tips that AppUtils.isEmpty rejects leave the previous text in place.
     */
    public void showRefreshTip(String tip) {
        showRefresh();
        if (tipsText != null && !AppUtils.isEmpty(tip)) {
            tipsText.setText(tip);
        }
    }

    /**
     * Shows the retry panel first and then sets the no-network indicator; with resId 0 the old tip
     * text stays.
     */
    public void showRefreshTipWithNet(int resId, boolean isNoNet) {
    	showRefreshTipRes(resId);
        if (noNetView != null) {
            if (isNoNet) {
                noNetView.setVisibility(VISIBLE);
            } else {
                noNetView.setVisibility(GONE);
            }
        }
    }

    public void showNoData() {
        setVisibility(View.VISIBLE);
        if (siblingView != null) {
            siblingView.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.GONE);
    }
    
    public void showNoDataTip(String hint){
    	showNoData();
    	if(noDataText != null && !AppUtils.isEmpty(hint)){
    		noDataText.setText(hint);
    	}
    }
    
    public void showNoLogin(){
    	setVisibility(View.VISIBLE);
        if (siblingView != null) {
            siblingView.setVisibility(View.INVISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.VISIBLE);
    }
    
    public void showNoLoginTip(String tip){
    	showNoLogin();
    	if(noLoginText != null && !AppUtils.isEmpty(tip)){
    		noLoginText.setText(tip);
    	}
    }

    /**
     * Leaves the panels' own visibility as it was, so the next show call only has to swap panels.
     */
    public void hideShowSibling() {
        setVisibility(View.GONE);
        if (siblingView != null) {
            siblingView.setVisibility(View.VISIBLE);
        }
    }

    public void setSiblingView(View v) {
        this.siblingView = v;
    }

    /**
     * Passes always as false: the panels stay as they are, and the error is reported only by
     * toast, dialog or showError.
     */
    public void handleErrorMessage(Message msg) {
        handleMessage(msg, false);
    }

    /**
     * Reports an error without touching any layout: 403 gives the session timeout toast, and any
     * other code goes to the exception's own showError.
     */
    public static void handleResultError(ApiException e) {
        if (e.getErrorCode() == 403){
            DjFollowApi.showToast(R.string.session_time_out);
        } else {
            e.showError(KugouFMApplication.getAppContext());
        }
    }

    public static void handleMessageError(Message msg) {
        // Messages without an ApiException in obj are ignored.
        if (msg != null && msg.obj != null && msg.obj instanceof ApiException) {
            ApiException ex = (ApiException) msg.obj;
            if (ex.getErrorCode() == 403){
                DjFollowApi.showToast(R.string.session_time_out);
            } else {
                ex.showError(KugouFMApplication.getAppContext());
            }
        }
    }

    /**
     * With always true, the retry panel shows first: error code 0 gives the no-network tip with
     * its indicator, and other codes give the exception's message. Then 403 shows the session
     * timeout toast and 412 or 415 open the error dialog; any other code calls showError only when
     * always is false. Example: code 500 with always true changes only the panel, while always
     * false leaves the panels and calls showError.
     */
    public void handleMessage(Message msg, boolean always) {
        if (msg != null && msg.obj != null && msg.obj instanceof ApiException) {
            ApiException ex = (ApiException) msg.obj;
            if (always) {
                if (ex.getErrorCode() == 0) {
                    showRefreshTipWithNet(R.string.no_network, true);
                } else {
                    showRefreshTip(ex.getErrorMessage());
                }
            }
            if (ex.getErrorCode() == 403){
                DjFollowApi.showToast(R.string.session_time_out);
            } else if (ex.getErrorCode() == 415 || ex.getErrorCode() == 412){
                showErrorToast(ex.getErrorMessage());
            } else if(!always){
            	ex.showError(KugouFMApplication.getAppContext());
            }
        }
    }

	/**
	 * Fills the shared dialog with errorMessage and shows it; a layoutId of 0 keeps the dialog's
	 * default content view. AppManager's activity list must hold at least one activity.
	 */
	public static void showErrorDialog(String errorMessage,
			final OnClickListener listener, int layoutId) {
		List<Activity> list = AppManager.getInstance().getActivities();
		// Builds against the last entry of AppManager's list. A dialog is reused only for the
		// activity it was created with.
		Activity ac = list.get(list.size() - 1);
		if (dialogRef == null)
			dialogRef = new WeakReference<MessageDialog>(new MessageDialog(
					ac));
		MessageDialog dialog = dialogRef.get();
		// Rebuilds the dialog when the cached one has been collected or belongs to another
		// activity, and records the new owner. Example: after moving from activity A to B,
		// dialogOwnerRef still points to A, so B gets a fresh dialog.
		if (dialog == null || dialogOwnerRef == null || dialogOwnerRef.get() != ac) {
			dialogRef = new WeakReference<MessageDialog>(new MessageDialog(
					ac));
			dialogOwnerRef = new WeakReference<Activity>(ac);
			dialog = dialogRef.get();
		}
		dialog.setContent(errorMessage);

		// Final copy for the listener below, so dismiss always acts on the dialog built or reused
		// in this call.
		final MessageDialog shown = dialog;
		OnClickListener dismiss = new OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.dismiss();
			}
		};
		// Cancel closes the dialog, and so does the sure button unless the caller gives it a listener.
		dialog.setSureButton(null, listener != null ? listener : dismiss);
		dialog.setCancelButton(null, dismiss);
		if (layoutId != 0) {
			dialog.setContentView(layoutId);
		}
		dialog.show();
	}

	/**
	 * Opens the error dialog rather than a toast, with no sure listener and the default layout, so
	 * both buttons only close it.
	 */
	public static void showErrorToast(String message) {
		showErrorDialog(message, null, 0);
	}
}
