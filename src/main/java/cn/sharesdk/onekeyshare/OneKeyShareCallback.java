/*
 * Turns share-result callbacks into a short on-screen notice. Each of onComplete, onError and
 * onCancel builds a ToastHanler on the main looper of the platform's context. It then posts a
 * message whose what is 1 for success, 2 for failure or 3 for cancel, with the platform as obj.
 * handleMessage maps the platform name to a display label and shows an AlarmDialog through the
 * static PlayFragmentActivity.instance, storing it in PlayFragmentActivity.toastDialog.
 */
package cn.sharesdk.onekeyshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zaltatro.fm.view.AlarmDialog;
import com.zaltatro.fm.main.MainActivity;
import com.zaltatro.fm.play.PlayFragmentActivity;
import com.zaltatro.framework.component.debug.VoiceLog;

import java.util.HashMap;

/**
 * 分享结果回调接口
 */
@SuppressLint("HandlerLeak")
public class OneKeyShareCallback implements PlatformActionListener {
	public static PopupWindow mPopupWindow;
	/**
	 * Replaced on every callback, so it refers to the handler of the latest result.
	 */
	Handler handler;
	private Context mContext;
	public  OneKeyShareCallback(Context mContext) {
		this.mContext = mContext;
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        VoiceLog.debug("xhc", res.toString());
		// Posting to the main looper lets a callback that arrives on another thread show its
		// dialog on the UI thread.
		handler = new ToastHanler(platform.getContext().getMainLooper());
		Message msg = Message.obtain();
		msg.obj = platform;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		handler = new ToastHanler(platform.getContext().getMainLooper());
        Message msg = Message.obtain();
        msg.obj = platform;
        msg.what = 2;
        handler.sendMessage(msg);
        // This empty message has a null obj, so handleMessage skips it; only the message above
        // shows a notice.
        handler.sendEmptyMessage(2);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler = new ToastHanler(platform.getContext().getMainLooper());
        Message msg = Message.obtain();
        msg.obj = platform;
        msg.what = 3;
        handler.sendMessage(msg);
        // As in onError, only the message carrying the platform produces a notice.
        handler.sendEmptyMessage(3);
	}
	
	/**
	 * 弹出分享结果提示
	 */
	public class ToastHanler extends Handler {
		public ToastHanler(Looper mainLooper) {
			super(mainLooper);
		}
		@Override
		public void handleMessage(Message msg) {
			Platform plat =  (Platform) msg.obj;
			if ( plat != null ) {
					String platName =plat.getName();
				// Four known platforms get a Chinese label; any other name is shown unchanged.
				if ( platName.equals(SinaWeibo.NAME) ){
					platName = "新浪微博";
				} else if( platName.equals(QQ.NAME) ){
					platName = "QQ客户端";
				}else if( platName.equals(Wechat.NAME) ){
					platName = "微信";
				}else if( platName.equals(WechatMoments.NAME) ){
					platName = "微信朋友圈";
				}
				
				switch (msg.what){
					case 1:
					    // On success the previous PlayFragmentActivity.toastDialog is dismissed
					    // before the new one replaces it.
					    if (PlayFragmentActivity.toastDialog != null) {
					        PlayFragmentActivity.toastDialog.dismiss();
                        }
						PlayFragmentActivity.toastDialog = AlarmDialog.show(PlayFragmentActivity.instance,platName + "分享成功", 2000, false);
						break;
					case 2:
					    // Failure and cancel dismiss MainActivity.dialog instead, then overwrite
					    // PlayFragmentActivity.toastDialog without dismissing it.
					    if (MainActivity.dialog != null) {
                            MainActivity.dialog.dismiss(); 
                        }
                        PlayFragmentActivity.toastDialog = AlarmDialog.show(PlayFragmentActivity.instance,platName + "分享失败", 2000, true);
						break;
					case 3:
					    if (MainActivity.dialog != null) {
                            MainActivity.dialog.dismiss(); 
                        }
                        PlayFragmentActivity.toastDialog = AlarmDialog.show(PlayFragmentActivity.instance,platName + "取消分享", 2000, true);
						break;
				}
			}
		}
	}
}
