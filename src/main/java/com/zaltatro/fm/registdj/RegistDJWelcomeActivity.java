/*
 * Shows the DJ sign-up welcome screen: a banner image and a register button whose label and click
 * target follow the user's phone verification status. onCreate builds the image options, binds the
 * views, then always queues worker request 2 for the banner and, for a logged-in user with stored
 * info, request 1 for the phone state. The worker calls RegisterDjRepository and posts replies
 * that onHandleMessage turns into button text or the banner image. The phoneState field is set by
 * the worker and read by onClick to choose where the register button leads, so until request 1
 * succeeds that button opens AccountVerificationActivity.
 */
package com.zaltatro.fm.registdj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.djspace.fragment.DjSpaceFragment;
import com.zaltatro.fm.entry.AuditEntity;
import com.zaltatro.fm.entry.PhoneStateEntity;
import com.zaltatro.fm.entry.RegisterDjEntity;
import com.zaltatro.fm.registdj.data.RegisterDjRepository;
import com.zaltatro.fm.share.ShareHelper;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.fm.util.ModelManager;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.List;

import com.zaltatro.fm.preference.AppPreferences;
public class RegistDJWelcomeActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageView ivBack;
	private ImageView ivDjImage;
	private TextView tvDjName;
	private ImageView ivShare;
	private Button btnRegister;
	private DisplayImageOptions imageOptions;
	/**
	 * Set only on the UI thread from reply 3. The worker's request 2 uses a local variable of the
	 * same name, so this field is never written off the UI thread.
	 */
	private AuditEntity auditEntity;
	private RegisterDjRepository registerRepository;
	private User user;
	/**
	 * Assigned on the worker thread as soon as getPhoneState returns, before any reply is posted.
	 * It stays null when request 1 is never queued, fails or returns null.
	 */
	private PhoneStateEntity phoneState; 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_registdj_welcome);
        // The banner drawable stands in while loading, on failure and for an empty URI. RGB_565
        // stores 2 bytes per pixel instead of the 4 of ARGB_8888, with no alpha channel.
        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.banner)
        .showImageOnFail(R.drawable.banner)
        .showImageForEmptyUri(R.drawable.banner)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisk(true)
        .cacheInMemory(true)
        .build();
        // initViews must run first because the replies to the requests queued by initData write to
        // btnRegister and ivDjImage.
        initViews();
        initData();
        initExtra();
    }

    private void initViews() {
    	ivBack = (ImageView) findViewById(R.id.back_image);
    	ivDjImage = (ImageView) findViewById(R.id.dj_img);
    	tvDjName = (TextView) findViewById(R.id.register_dj_name);
    	ivShare = (ImageView) findViewById(R.id.register_dj_share_img);
    	btnRegister = (Button) findViewById(R.id.register_dj);
    	ivShare.setOnClickListener(this);
    	ivBack.setOnClickListener(this);
    	btnRegister.setOnClickListener(this);
    }

    private void initData() {
        tvDjName.setText(getResources().getString(R.string.register_dj_name));
        // Captured once here. Request 1 and the register and DJ-space click paths all read the
        // user id from this object, so it must be set before request 1 is queued.
        user=UserSession.getCurrentUser();
        registerRepository = RegisterDjRepository.getInstance();
        // Both flags must be true for request 1 to be queued. Otherwise phoneState stays null and
        // the button keeps the text from the layout.
        if(AppPreferences.getInstance().hasUserInfo()&&AppPreferences.getInstance().getIsLogin()){
        	sendWorkerEmptyMessage(1);
        }
       // The banner request does not depend on login, so it is always queued.
       sendWorkerEmptyMessage(2);
    }

    private void initExtra() {
        
    }
    
    /**
     * Runs off the UI thread. Request 1 answers with what 1, and request 2 answers with what 3. On
     * ApiException, arg1 carries the error code and obj carries the exception.
     */
    @Override
    public void handleWorkerMessage(Message message) {
    	Message msg=null;
    	switch (message.what) {
    	case 1:
    		msg = new Message();
            msg.what =1;
            try {
                phoneState = registerRepository.getPhoneState(this,user.getUserId());
                VoiceLog.debug("mytest","手机号码验证状态-->"+phoneState);
                // A null result sends no reply, so the button text stays as it was, although
                // phoneState has already been assigned the null.
                if(phoneState!=null){
                msg.arg1 =HttpURLConnection.HTTP_OK;
                msg.obj=phoneState;
	                sendMessage(msg);
                }
            } catch (ApiException e) {
                msg.obj = e;
                msg.arg1 = e.getErrorCode();
                sendMessage(msg);
            }
    	break;
	case 2:
		msg = new Message();
        // The reply code 3 must match the case in onHandleMessage that shows the banner.
        msg.what =3;
        try {
            AuditEntity auditEntity=registerRepository.getAuditInfo(this);
            VoiceLog.debug("mytest","主播入驻页图片url-->"+auditEntity);
            if(auditEntity!=null){
            msg.arg1 =HttpURLConnection.HTTP_OK;
            msg.obj=auditEntity;
            sendMessage(msg);
            }
        } catch (ApiException e) {
            msg.obj = e;
            msg.arg1 = e.getErrorCode();
            sendMessage(msg);
        }
    	break;
		}
    }
    
    /**
     * Phone status 0 means apply, 1 means authenticated (also stored through setDjStatus), -1
     * means not passed and -2 means in review. Any other status leaves the button text unchanged.
     * Error code 0 shows a timeout toast, 1 shows a server error toast, and other codes show
     * nothing.
     */
    @Override
 	protected void onHandleMessage(Message message) {
     	super.onHandleMessage(message);
     	switch (message.what) {
     	case 1:
     		if (message.arg1 == HttpURLConnection.HTTP_OK) {
             if(message.obj!=null){
	 				PhoneStateEntity phoneEntity = (PhoneStateEntity) message.obj;
	 				if (phoneEntity.status==0) {
	 					btnRegister.setText(getResources().getString(R.string.apply_register));
	 				}else if (phoneEntity.status==1) {
	 					btnRegister.setText(getResources().getString(R.string.authenticated));
	 					AppPreferences.getInstance().setDjStatus(1);
	 				}else if (phoneEntity.status==-1) {
	 					btnRegister.setText(getResources().getString(R.string.no_pass));
	 				}else if (phoneEntity.status==-2) {
	 					btnRegister.setText(getResources().getString(R.string.in_review));
	 				}
 				}
				} else if (message.arg1 == 0) {
				showToast("网络连接超时，请稍后重试");
			}else if (message.arg1 == 1) {
				showToast(getResources().getString(R.string.server_error));
			}
 			break;
     	case 3:
     	if (message.arg1 == HttpURLConnection.HTTP_OK) {
			auditEntity=(AuditEntity) message.obj;
			// An entity with an empty or null image_url falls back to the same banner drawable
			// that the image options use.
			if (!TextUtils.isEmpty(auditEntity.image_url)) {
				ImageLoaderHelper.displayImage(auditEntity.image_url, ivDjImage, imageOptions, this);
			}else {
				ivDjImage.setImageDrawable(getResources().getDrawable(R.drawable.banner));
			}
		}
     		break;
     	}
     }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.register_dj_share_img:
			shareDj(v);
			break;
		case R.id.register_dj:
			// Without a login or a known phone state there is no status to route on, so the user
			// is sent to account verification first.
			if (!AppPreferences.getInstance().getIsLogin() || phoneState==null) {
				Intent intent = new Intent(KugouFMApplication.getAppContext(), AccountVerificationActivity.class);
				startActivity(intent);
				return;
			}
			VoiceLog.debug("mytest","主播入驻页手机号码状态-->"+phoneState.status);
			// Status 0 opens the information page only if the JSON cache holds a saved list under
			// these keys whose first entry is not null. With no cached content the user goes to
			// account verification instead.
			if (phoneState.status == 0) {
				// 主播信息页保存的资料
		        String content2 = JsonCache.getInstance().loadCache("json_object", "10");
		        if (null != content2) {
		        	VoiceLog.debug("mytest","资料页保存数据="+ content2.toString());
	        		List<RegisterDjEntity> localList = JsonUtil.fromJson(content2, new TypeToken<List<RegisterDjEntity>>() {}.getType());
	        		RegisterDjEntity registerDjEntity=localList.get(0);
	        		if (registerDjEntity!=null) {
	        			Intent intent = new Intent(KugouFMApplication.getAppContext(), InformationActivity.class);
	        			// The extra is named cell_phone but carries the user id.
	        			intent.putExtra("cell_phone", user.getUserId());
	    				startActivity(intent);
		        		MobclickAgent.onEvent(this, "V420_dj_settled_click_apply");
	        		}
				}else {
				Intent intent = new Intent(KugouFMApplication.getAppContext(), AccountVerificationActivity.class);
				startActivity(intent);
				}
			}else if (phoneState.status==1) {
				// Status 1 closes this screen and opens the DJ space for the current user.
				// Concatenating with "" turns both values into strings, and a null name becomes
				// the text "null".
				DjSpaceFragment djSapce = new DjSpaceFragment();
				Bundle bundle;
				bundle = new Bundle();
				bundle.putString("DJ_ID", user.getUserId()+"");
				bundle.putString("DJ_NAME", user.getUserName()+"");
				finish();
				ModelManager.getInstance().startFragment(djSapce, DjSpaceFragment.class, bundle);
				showToast("该账户已认证，无需重新申请");
			}else if (phoneState.status==-1||phoneState.status==-2) {
				Intent intent = new Intent(KugouFMApplication.getAppContext(), AuditStateActivity.class);
				startActivity(intent);
			}else {
				Intent intent = new Intent(KugouFMApplication.getAppContext(), AccountVerificationActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
    
 // 分享dj入驻
    private void shareDj(View view) {
		// ShareHelper is initialised with this activity and the root layout, and then shareImage
		// is called on its shared instance.
		ShareHelper.init(this, this.findViewById(R.id.register_dj_layout));
		ShareHelper.getInstance().shareImage(this, true, "http://www.media.example/s4/images/share.jpg");
	}
}
