/*
 * Collects a host's profile, keeps a draft in a JSON cache, and submits it with two uploaded
 * photos. onCreate reads the draft, fills the edit texts and then wires listeners; focus loss on
 * most fields, leaving the screen, state saving and destroy all rewrite the draft through
 * saveProfile. Typing a radio name schedules a channel search whose results fill a dropdown and
 * set channelKey. Avatar and ID photos arrive from the gallery or camera through request codes 11,
 * 12, 13, 100 and 101, and are handed to handleWorkerMessage by message code for upload, which
 * records headUrl or verifyUrl for the final submission. Outcomes come back as message codes that
 * onHandleMessage turns into toasts, list updates or the next screen.
 */
package com.zaltatro.fm.registdj;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fm.R;
import com.zaltatro.fm.app.KugouFMApplication;
import com.zaltatro.fm.common.WebActivity;
import com.zaltatro.fm.db.JsonCache;
import com.zaltatro.fm.db.dao.UserDao;
import com.zaltatro.fm.db.entity.User;
import com.zaltatro.fm.discover.imageloader.ImageLoaderHelper;
import com.zaltatro.fm.entry.ChannelsEntity;
import com.zaltatro.fm.entry.RegisterDjEntity;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.registdj.adapter.ChannelAdapter;
import com.zaltatro.fm.registdj.data.RegisterDjRepository;
import com.zaltatro.fm.setting.UserInfoUpdater;
import com.zaltatro.fm.util.ImageUtil;
import com.zaltatro.fm.util.DisplayUtil;
import com.zaltatro.fm.util.FileUtils;
import com.zaltatro.fm.util.JsonUtil;
import com.zaltatro.fm.util.StoragePaths;
import com.zaltatro.fm.dialog.MenuDialog;
import de.hdodenhof.circleimageview.CircleImageView;
import com.zaltatro.fm.views.ConfirmDialog;
import com.zaltatro.framework.component.base.ApiException;
import com.zaltatro.framework.component.debug.VoiceLog;
import com.zaltatro.framework.component.user.UserSession;
import com.zaltatro.framework.component.user.ProfileSubmit;
import com.zaltatro.framework.component.user.VerifyResult;
import com.zaltatro.framework.device.NetworkUtil;
import com.zaltatro.framework.device.ImageUploader;
import com.zaltatro.framework.device.UploadResult;
import com.zaltatro.framework.imagecrop.CropImage;
import com.zaltatro.framework.swipebackactivity.SwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.zaltatro.fm.util.AppUtils;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.fm.preference.AppPreferences;
/**
 * 填写主播资料
 */
public class InformationActivity extends SwipeBackActivity implements OnClickListener {

	/**
	 * 头像图片
	 */
	public static final String headImagePath = StoragePaths.IMAGE_CACHE_DIR + "user_head_image.jpg";
	/**
	 * 压缩验证图片
	 */
	public static final String compressedVerifyImagePath = StoragePaths.IMAGE_CACHE_DIR + "compress_user_verify_image.jpg";
	/**
	 * 手持身份证照片
	 */
	public static final String verifyImagePath = StoragePaths.IMAGE_CACHE_DIR + "user_verify_image.jpg";
	/**
	 * Set just before the avatar camera intent starts and cleared once a crop is launched from the
	 * captured file, either in onActivityResult case 12 or in onResume; it is also kept across
	 * recreation by onSaveInstanceState.
	 */
	private boolean isCamera = false;// 是否是拍照
	/**
	 * The camera writes the avatar here through EXTRA_OUTPUT; this is not the file that is
	 * uploaded, which is headImagePath.
	 */
	public static final String cameraImagePath = StoragePaths.IMAGE_CACHE_DIR + "user_image.jpg";
    
	/**
	 * Same role as isCamera for the hand-held ID photo; it is saved under the key "isCamera2" and
	 * reset to false whenever the gallery route is chosen.
	 */
	private boolean isVerifyCamera = false;// 是否是拍照
	public static final String verifyCameraImagePath = StoragePaths.IMAGE_CACHE_DIR + "user_verifity_image.jpg";
	
	/**
	 * Both codes must stay compile-time constants, because handleWorkerMessage uses them as case
	 * labels. 201 only uploads a photo; 202 uploads the avatar and then pushes the new head URL to
	 * the user profile.
	 */
	private final int savePhotoWhat = 201;
	private final int uploadPhotoWhat = 202;
	private ImageView backImage;
	private ScrollView scrollView;
	private TextView titleText;
	private TextView tipText;
	private TextView contentText;
	private LinearLayout headInfoLayout;
	private LinearLayout nickNameLayout;
	private LinearLayout introductionLayout;
	private LinearLayout nameLayout;
	private LinearLayout radioLayout;
	private LinearLayout emailLayout;
	private LinearLayout qqLayout;
	private LinearLayout idCardLayout;
	private LinearLayout verifyImageLayout;
	private CircleImageView headImageView;
	private ImageView pictureView;
	private EditText nameEdit;
	private EditText nickNameEdit;
	private EditText introductionEdit;
	private EditText radioNameEdit;
	private EditText emailEdit;
	private EditText qqEdit;
	private EditText idCardEdit;
	private CheckBox agreeCheckBox;
	private DisplayImageOptions imageOptions;
	/**
	 * Draft values read from the cache by loadSavedProfile; in resubmit mode, updateCommitState
	 * compares the edit texts against these values to detect changes.
	 */
	private String djName;
	private String radioName;
	private String djNickname;
	private String introduction;
	private String email;
	private String qq;
	private String idCard;
	/**
	 * Zero means no channel chosen; saveProfile stores the key only when it is greater than zero.
	 * It is set from the first search result, or from the row the user taps.
	 */
	private int channelKey;
	private ConfirmDialog tipDialog;
	private ConfirmDialog exitDialog;
	private Button beforeButton;
	private Button commitButton;
	private ListView channelListView;
	private ChannelAdapter channelAdapter;
	private LinearLayout searchResultLayout;
	private List<ChannelsEntity> channels;
	private Bitmap headBitmap;
	private Bitmap verifyBitmap;
	private TextWatcher radioNameWatcher;
	private String searchKeyword;
	/**
	 * Both URLs are filled by uploadPhoto after a successful upload and read by the submit request
	 * (code 102); they stay null until then.
	 */
	private String headUrl;
	private String verifyUrl;
	/**
	 * Read from the "no_pass" extra, default 0. A value of 1 switches updateCommitState into
	 * resubmit mode.
	 */
	private int noPass;
	private User user;
	/**
	 * Set to true once the new avatar has been saved to the profile (message 5), and carried
	 * across recreation.
	 */
	private boolean isModified;// 是否修改过个人信息
	private RegisterDjRepository registerService;

	/**
	 * Posted 300 ms after each radio-name edit. It rereads the field when it runs, so the search
	 * uses the text as it stands at that moment rather than the text at the time of posting.
	 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			searchKeyword = radioNameEdit.getText().toString().trim();
			requestChannelSearch();
		}
	};
	
	private String cellPhone;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_fragment);
		// The phone number is sent with the submission and passed on to the audit screen. When it
		// is absent, the current user's id is used in its place.
		cellPhone=getIntent().getStringExtra("cell_phone");
		user=UserSession.getCurrentUser();//获取用户
		if(TextUtils.isEmpty(cellPhone)){
			cellPhone=user.getUserId();//没有手机号码，就用user的id
		}
		VoiceLog.debug("mytest", "拿到的手机号码-->" + cellPhone);
		noPass =getIntent().getIntExtra("no_pass", 0);
		// Order matters here: the draft must be loaded before fillFields copies it into the views.
		// Also, setListeners uses exitDialog and tipDialog, which only exist after fillFields has
		// run, and attaching the radio-name watcher last means the prefilled text does not start a
		// search.
		initViews();
		loadSavedProfile();
		fillFields();
		setListeners();
	}

	/**
	 * Reads the cached list stored under ("json_object", "10") and copies the fields of its first
	 * entry only. If the cache is null, or the list is empty or cannot be parsed, the draft fields
	 * keep their defaults.
	 */
	public void loadSavedProfile(){
	    	String savedJsonStr = JsonCache.getInstance().loadCache("json_object", "10");
	    	if(savedJsonStr!=null){
	    		VoiceLog.debug("mytest", "资料页保存数据=" + savedJsonStr.toString());
	    		List<RegisterDjEntity> djEntities = JsonUtil.fromJson(savedJsonStr, new TypeToken<List<RegisterDjEntity>>(){}.getType());
	    		if(djEntities!=null&&djEntities.size()>0){
	    			this.djName=djEntities.get(0).dj_name;
	    			this.radioName=djEntities.get(0).radio_name;
	    			this.djNickname=djEntities.get(0).dj_nickname;
	    			this.introduction=djEntities.get(0).introduction;
	    			this.email=djEntities.get(0).email;
	    			this.qq=djEntities.get(0).qq;
	    			this.idCard=djEntities.get(0).id_card;
	    			this.channelKey=djEntities.get(0).channel_key;
	    		}
	    	}
	    }
	
	/**
	 * Binds the views, sets up the avatar display options and the channel dropdown, and routes
	 * every clickable row and button to onClick.
	 */
	private void initViews() {
		backImage = (ImageView) findViewById(R.id.common_title_back_image);
		pictureView = (ImageView) findViewById(R.id.picture);
		titleText = (TextView) findViewById(R.id.common_title_txt);
		tipText = (TextView) findViewById(R.id.tip);
		contentText = (TextView) findViewById(R.id.content);
		headInfoLayout = (LinearLayout) findViewById(R.id.dj_head_info_ll);
		nickNameLayout = (LinearLayout) findViewById(R.id.dj_nick_name_ll);
		introductionLayout = (LinearLayout) findViewById(R.id.dj_introduction_ll);
		nameLayout = (LinearLayout) findViewById(R.id.dj_name_ll);
		radioLayout = (LinearLayout) findViewById(R.id.radio_ll);
		emailLayout = (LinearLayout) findViewById(R.id.dj_email_info_ll);
		qqLayout = (LinearLayout) findViewById(R.id.dj_qq_info_ll);
		idCardLayout = (LinearLayout) findViewById(R.id.verified_id_ll);
		verifyImageLayout = (LinearLayout) findViewById(R.id.verified_image_ll);
		nameEdit = (EditText) findViewById(R.id.username_txt);
		radioNameEdit = (EditText) findViewById(R.id.radio_name);
		nickNameEdit = (EditText) findViewById(R.id.nickname);
		introductionEdit = (EditText) findViewById(R.id.introducation);
		emailEdit = (EditText) findViewById(R.id.email);
		qqEdit = (EditText) findViewById(R.id.qq);
		idCardEdit = (EditText) findViewById(R.id.verified_id);
		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		headImageView = (CircleImageView) findViewById(R.id.dj_head_portrait_image);
		headImageView.setBorderColor(0xffe6e6e6);
		headImageView.setBorderWidth(AppUtils.dpToPx(this, 1));
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_user_normal)
				.showImageForEmptyUri(R.drawable.img_user_normal)
				.cacheOnDisk(true).cacheInMemory(true).build();
		beforeButton = (Button) findViewById(R.id.before);
		commitButton = (Button) findViewById(R.id.commit);
		channels = new ArrayList<ChannelsEntity>(); 
		scrollView = (ScrollView) findViewById(R.id.information_scrollView);
		// The dropdown is placed at the radio field's on-screen position (see showSearchResults),
		// so once the page scrolls that position is stale; any drag therefore hides the list.
		// Returning false lets the ScrollView still scroll.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_MOVE) {
					searchResultLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		searchResultLayout = (LinearLayout) findViewById(R.id.search_radio_name_result);
		channelListView = (ListView) searchResultLayout
				.findViewById(R.id.login_user_listview);
		channelAdapter = new ChannelAdapter(this, channels);
		channelListView.setAdapter(channelAdapter);
		channelListView.setSelection(0);
		// The watcher is removed while the chosen channel name is written into the field, so that
		// setText does not start another search and reopen the list; it is then re-added.
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						ChannelsEntity channel = (ChannelsEntity) channelAdapter.getItem(position);
						radioNameEdit.removeTextChangedListener(radioNameWatcher);
						radioNameEdit.setText(channel.channel_name);
						channelKey = channel.channel_key;
						radioNameEdit.setSelection(radioNameEdit.length());
						radioNameEdit.addTextChangedListener(radioNameWatcher);
						searchResultLayout.setVisibility(View.GONE);
					}
				});
		backImage.setOnClickListener(this);
		headInfoLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		introductionLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		radioLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		idCardLayout.setOnClickListener(this);
		verifyImageLayout.setOnClickListener(this);
		beforeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		tipText.setOnClickListener(this);
		contentText.setOnClickListener(this);
	}

	/**
	 * Copies the draft into the edit texts, computes the commit button state, and creates the
	 * service and both dialogs that setListeners configures next.
	 */
	private void fillFields(){
		titleText.setText("填写资料");
		nameEdit.setText(this.djName);
		radioNameEdit.setText(this.radioName);
		nickNameEdit.setText(this.djNickname);
		introductionEdit.setText(this.introduction);
		emailEdit.setText(this.email);
		qqEdit.setText(this.qq);
		idCardEdit.setText(this.idCard);
		updateCommitState();
		registerService = RegisterDjRepository.getInstance();
		exitDialog = new ConfirmDialog(this);
		exitDialog.setMessage(R.string.issave);
        tipDialog = new ConfirmDialog(this);
		tipDialog.setCanceledOnTouchOutside(true);
		tipDialog.setCancelable(true);
	}
	
	/**
	 * When noPass is 1, the button is enabled as "重新提交" only if some field differs from its loaded
	 * draft value or either photo view holds an image; otherwise it is disabled. In any other
	 * mode, the button is always enabled as "提交". The agreement checkbox listener sets the enabled
	 * state on its own, so whichever of the two runs last wins.
	 */
	private void updateCommitState() {
		VoiceLog.debug("mytest", "no_pass-->"+noPass);
		if(noPass==1){
			if (!nameEdit.getText().toString().equals(this.djName)
					|| !radioNameEdit.getText().toString().equals(this.radioName)
					|| !nickNameEdit.getText().toString().equals(this.djNickname)
					|| !introductionEdit.getText().toString().equals(this.introduction)
					|| !emailEdit.getText().toString().equals(this.email)
					|| !qqEdit.getText().toString().equals(this.qq)
					|| !idCardEdit.getText().toString().equals(this.idCard)
					|| headImageView.getDrawable()!=null
					|| pictureView.getDrawable()!=null) {
				commitButton.setEnabled(true);
				commitButton.setText("重新提交");
			} else {
				commitButton.setEnabled(false);
			}
		}else{
			commitButton.setEnabled(true);
			commitButton.setText("提交");
		}
	}

	/**
	 * Configures the exit dialog and tip dialog, the radio-name watcher, the agreement checkbox,
	 * and a focus listener per field that saves the draft whenever the field loses focus.
	 */
	private void setListeners() {
		// "是" saves the current fields as the draft before closing; "否" closes without saving.
		// Note that onDestroy still saves the fields on the way out.
		exitDialog.setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveProfile(nameEdit.getText().toString(),
						nickNameEdit.getText().toString(),
						emailEdit.getText().toString(),
						qqEdit.getText().toString(),
						idCardEdit.getText().toString(),
						introductionEdit.getText().toString(),
						radioNameEdit.getText().toString(),
						channelKey);
				exitDialog.dismiss();
				finish();
			}
		});
		exitDialog.setNegativeButton("否", new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});
		
		tipDialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		radioNameWatcher = new TextWatcher() {
			private String previousText;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captures the text before the edit, so an edit can be undone below.
				previousText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An edit that did not shorten the text and leaves the whole text matching
				// invalidCharPattern is reverted to the previous text. That setText re-enters this
				// watcher; deletions are never reverted.
				if (previousText.length() <= s.length() && DisplayUtil.invalidCharPattern.matcher(s).matches()) {
					radioNameEdit.setText(previousText);
				} else {
					// Blank or whitespace-only text hides the dropdown; anything else shows it at
					// once and schedules a search.
					if (s == null || (s.length() == 0)
							|| TextUtils.isEmpty(s.toString().trim())) {
						searchResultLayout.setVisibility(View.GONE);
					} else {
						showSearchResults();
						searchKeyword = s.toString().trim();
						channelListView.postDelayed(searchRunnable,300);
					}
					updateCommitState();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a single trailing newline is removed. For example, "FM1\n" becomes "FM1"; a
				// newline in the middle of the text is left alone.
				if (s.length() > 0) {
					int len = s.length() - 1;
					if (s.charAt(len) == '\n') {
						s.delete(len, len + 1);
					}
				}
			}
		};

		radioNameEdit.addTextChangedListener(radioNameWatcher);
		// Checking the box enables the commit button with the active background, and unchecking it
		// disables the button, whatever updateCommitState decided before.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					commitButton.setEnabled(true);
					commitButton.setBackgroundResource(R.drawable.download_btn_selector);
				} else {
					commitButton.setEnabled(false);
					commitButton.setBackgroundResource(R.drawable.dater_btn_submit_not);
				}
			}
		});

		// On focus, the cursor moves to the end of the text. On blur, the draft is saved, the
		// button state is recomputed, and message 106 asks the UI to check the name length.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nameEdit.setSelection(nameEdit.length());
					nameEdit.requestFocus();
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					updateCommitState();
					sendEmptyMessage(106);
				}
			}
		});
		
		idCardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					idCardEdit.setSelection(idCardEdit.length());
					idCardEdit.requestFocus();
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					updateCommitState();
				}
			}
		});

		radioNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					searchResultLayout.setVisibility(View.GONE);
				}
			}
		});

		// On blur, djNickname is also updated to the trimmed text, so resubmit-mode comparisons
		// treat the edited nickname as the baseline. Message 104 triggers the nickname length
		// check.
		nickNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					nickNameEdit.setSelection(nickNameEdit.length());
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					djNickname=nickNameEdit.getText().toString().trim();
					updateCommitState();
					sendEmptyMessage(104);
				}
			}
		});

		// Message 105 runs the introduction length check once the field loses focus.
		introductionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					introductionEdit.setSelection(introductionEdit.length());
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					updateCommitState();
					sendEmptyMessage(105);
				}
			}
		});

		emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					emailEdit.setSelection(emailEdit.length());
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					updateCommitState();
				}
			}
		});

		qqEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					qqEdit.setSelection(qqEdit.length());
				} else {
					saveProfile(nameEdit.getText().toString(),
							nickNameEdit.getText().toString(),
							emailEdit.getText().toString(),
							qqEdit.getText().toString(),
							idCardEdit.getText().toString(),
							introductionEdit.getText().toString(),
							radioNameEdit.getText().toString(),
							channelKey);
					updateCommitState();
				}
			}
		});
	}

	/**
	 * Shows the dropdown with its top margin set to the radio field's on-screen y coordinate;
	 * location[0], the x coordinate, is only logged. The layout params are RelativeLayout ones, so
	 * the list is positioned within a RelativeLayout parent.
	 */
	private void showSearchResults() {
		searchResultLayout.setVisibility(View.VISIBLE);
		radioNameEdit.setSelection(radioNameEdit.length());
		int[] location = new int[2];
		radioNameEdit.getLocationOnScreen(location);
		VoiceLog.debug("mytest", "高度=" + location[1] + " " + location[0]);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = location[1];
		searchResultLayout.setLayoutParams(params);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onActivityResult, and case 12 there clears isCamera, so this branch
		// only starts a crop when the camera result did not go through case 12, for example when
		// it did not come back as RESULT_OK but the file was still written.
		if (isCamera && FileUtils.exists(cameraImagePath)) {
			Intent intent = buildCropIntent(InformationActivity.this);
			intent.setData(Uri.fromFile(new File(cameraImagePath)));
			startActivityForResult(intent, 13);
			isCamera = false;
		}
	}

	/**
	 * Builds a single RegisterDjEntity in which empty strings leave their field unset and
	 * channelKey is kept only when positive. It stores a one-element JSON list under the same
	 * cache keys that loadSavedProfile reads, fully replacing the previous draft each time.
	 */
	public void saveProfile(String name,String nickName,String email,String qq,String idcard,String introduction,String radioName,int channelKey ){
		List<RegisterDjEntity> djEntitys=new ArrayList<RegisterDjEntity>();
		RegisterDjEntity djEntity=new RegisterDjEntity();
		if(!TextUtils.isEmpty(name)){
			djEntity.dj_name=name;
		}
		if(!TextUtils.isEmpty(nickName)){
			djEntity.dj_nickname=nickName;
		}
		if(!TextUtils.isEmpty(email)){
			djEntity.email=email;
		}
		if(!TextUtils.isEmpty(qq)){
			djEntity.qq=qq;
		}
		if(!TextUtils.isEmpty(idcard)){
			djEntity.id_card=idcard;
		}
		if(!TextUtils.isEmpty(introduction)){
			djEntity.introduction =introduction;
		}
		if(!TextUtils.isEmpty(radioName)){
			djEntity.radio_name=radioName;
		}
		if(channelKey>0){
			djEntity.channel_key=channelKey;
		}
		djEntitys.add(djEntity);
		String saveStr = JsonUtil.toJson(djEntitys);
		JsonCache.getInstance().saveCache("json_object",
				"10", saveStr);
		VoiceLog.debug("mytest", "资料保存数据-->" + saveStr.toString());
	}
	
	/**
	 * Request codes: 11 is a gallery avatar and 12 a camera avatar, both forwarded to a crop with
	 * code 13. Code 13 delivers the cropped avatar, 100 a gallery ID photo and 101 a camera ID
	 * photo. Any result other than RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 11: {
				//图库选择照片
				if (data != null) {
					Intent intent = buildCropIntent(InformationActivity.this);
					intent.setData(data.getData());
					startActivityForResult(intent, 13);
				}
				break;
			}
			case 13: {
				//裁剪照片
				if (data == null) {
					showToast("图片不可用");
					break;
				} else {
					// An empty or "inline-data" action means the crop returned the bitmap in the
					// "data" extra. Any other action is parsed as the URI of the cropped image.
					String action = data.getAction();
					if (TextUtils.isEmpty(action)
							|| "inline-data".equals(action)) {
						// The bitmap returned in the "data" extra is used directly.
						headBitmap = (Bitmap) data.getExtras().get("data");
					} else {
						// In this case the action string is used as the URI of the cropped image.
						// A failed read leaves headBitmap null, so no upload is queued and the
						// view is not changed.
						Uri outUri = Uri.parse(action);
						headBitmap = null;
						try {
							headBitmap = MediaStore.Images.Media.getBitmap(
									getContentResolver(), outUri);
						} catch (FileNotFoundException ex) {
							VoiceLog.error(ex.getMessage());
						} catch (IOException ex) {
							VoiceLog.error(ex.getMessage());
						}
					}
					if (headBitmap != null) {
						Message msg = Message.obtain();
						// arg1 = 0 marks the avatar for uploadPhoto. The code depends on two
						// preferences: when upload is enabled and verify is disabled, code 202
						// uploads the photo and updates the profile; in both other combinations,
						// code 201 only uploads it.
						msg.arg1=0;
						if (AppPreferences.getInstance().isPhotoUploadEnabled()) {
							if (AppPreferences.getInstance().isPhotoVerifyEnabled()) {
								msg.what = savePhotoWhat;
							} else {
							    msg.what = uploadPhotoWhat;
							}
						} else {
							msg.what = savePhotoWhat;
						}
						msg.obj = headBitmap;
						sendWorkerMessage(msg);
						headImageView.setImageBitmap(headBitmap);
						updateCommitState();
					}
					break;
				}
			}
			case 100: {
				//图库选择身份证照片
				if (data != null) {
					String filePath = null;
					// The gallery URI is queried for a file path in the DATA column. If the cursor
					// is null, the column is missing or there is no row, filePath stays empty and
					// the image is decoded through a file descriptor opened on the URI instead.
					String[] proj = { MediaStore.Images.Media.DATA };
					Uri uri=data.getData();
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (column_index != -1 && cursor.moveToFirst()){
							filePath = cursor.getString(column_index);
						}
						cursor.close();
					}
					if(TextUtils.isEmpty(filePath)){
						decodePhotoFromUri(uri, isCamera);
					}else{
						decodePhotoFromPath(filePath, isVerifyCamera);
					}
				}
				
				break;
			}
			// The camera wrote to verifyCameraImagePath through EXTRA_OUTPUT, so the image is read
			// from that file; if the file does not exist, nothing happens.
			case 101: {
				//照相选择身份证照片
				if (FileUtils.exists(verifyCameraImagePath)) {
					decodePhotoFromPath(verifyCameraImagePath, isVerifyCamera);
				}
				break;
			}
			// The file existence check matters because takePhoto deletes the old file before
			// launching the camera, so only a fresh capture passes; isCamera is cleared so that
			// onResume does not launch the same crop a second time.
			case 12: {
				//照相选择头像
				if (isCamera && FileUtils.exists(cameraImagePath)) {
					Intent intent = buildCropIntent(InformationActivity.this);
					intent.setData(Uri.fromFile(new File(cameraImagePath)));
					startActivityForResult(intent, 13);
					isCamera = false;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Opens the URI read-only, decodes a downscaled bitmap with the sampling options, closes the
	 * descriptor and queues the ID photo for upload with arg1 = 1. If the URI cannot be opened, it
	 * shows a toast and returns without changing anything.
	 */
	@SuppressLint("NewApi")
	private void decodePhotoFromUri(Uri uri,boolean isCamera) {
		VoiceLog.debug("mytest", "拍照-->"+isCamera);
		AssetFileDescriptor afd = null;
		FileDescriptor fd = null;
		try {
			afd = getContentResolver().openAssetFileDescriptor(uri, "r", null);
			fd = afd.getParcelFileDescriptor().getFileDescriptor();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showToast("图片不可用");
			return;
		}
		// createDecodeOptions reads the image bounds from the same descriptor before this full
		// decode happens.
		verifyBitmap = BitmapFactory.decodeFileDescriptor(fd, null,
				createDecodeOptions(fd));
		try {
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = savePhotoWhat;
		msg.obj = verifyBitmap;
		// arg1 = 1 makes uploadPhoto treat the bitmap as the ID photo: it compresses the image and
		// stores the resulting URL in verifyUrl.
		msg.arg1 = 1;
		sendWorkerMessage(msg);
		pictureView.setImageBitmap(verifyBitmap);
		updateCommitState();
	}

	/**
	 * Follows the same steps as decodePhotoFromUri, but decodes straight from a file path, either
	 * the camera file or a path resolved through the gallery.
	 */
	private void decodePhotoFromPath(String verifyImagePath,boolean isCamera) {
		VoiceLog.debug("mytest", "拍照-->"+isCamera);
		VoiceLog.debug("mytest", "拍照path-->"+verifyImagePath);
		verifyBitmap = BitmapFactory.decodeFile(verifyImagePath,
				createDecodeOptions(verifyImagePath));
		Message msg = Message.obtain();
		msg.what = savePhotoWhat;
		msg.obj = verifyBitmap;
		msg.arg1 = 1;
		sendWorkerMessage(msg);
		pictureView.setImageBitmap(verifyBitmap);
		updateCommitState();
	}

	/**
	 * First reads only the image bounds, then picks inSampleSize as the smaller of two ratios.
	 * ratio1 is the shorter side divided by 61 dp in pixels, with a minimum of 1. ratio2 is the
	 * smallest power of two that brings the size at 4 bytes per pixel to 1 MB or below. For
	 * example, a 3000x4000 image is 48,000,000 bytes, and ratio2 steps through 2, 4, 8, giving
	 * 750,000 bytes at 8; if 61 dp were 122 px, ratio1 would be 24, so the sample size is 8.
	 */
	private BitmapFactory.Options createDecodeOptions(FileDescriptor fd) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		verifyBitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
		// If the bounds could not be read, outWidth and outHeight are -1. Both ratios then come
		// out as 1, and the image is decoded at full scale.
		int w = options.outWidth / DisplayUtil.dpToPx(61.0F);
		int h = options.outHeight / DisplayUtil.dpToPx(61.0F);
		int ratio1 = Math.max(1, Math.min(w, h));
		double originalSize = options.outWidth * options.outHeight * 4;
		double size = originalSize;
		int ratio2 = 1;
		// 按内存占用不超过1M计算采样率
		while (size > 1024 * 1024) {
			ratio2 *= 2;
			size = originalSize / ((double) ratio2 * ratio2);
		}
		options.inSampleSize = Math.min(ratio1, ratio2);
		// RGB_565 uses 2 bytes per pixel, so the decoded bitmap takes half the memory that the 1
		// MB estimate assumed.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Same sampling rule as the descriptor version, applied to a file path.
	 */
	private BitmapFactory.Options createDecodeOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth / DisplayUtil.dpToPx(61.0F);
		int h = options.outHeight / DisplayUtil.dpToPx(61.0F);
		int ratio1 = Math.max(1, Math.min(w, h));
		double originalSize = options.outWidth * options.outHeight * 4;
		double size = originalSize;
		int ratio2 = 1;
		// 按内存占用不超过1M计算采样率
		while (size > 1024 * 1024) {
			ratio2 *= 2;
			size = originalSize / ((double) ratio2 * ratio2);
		}
		options.inSampleSize = Math.min(ratio1, ratio2);
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * Besides the camera flags, mode and phone number, this also writes the current fields to the
	 * draft cache, so a recreated activity gets them back through loadSavedProfile in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("isCamera", isCamera);
		savedInstanceState.putBoolean("isCamera2", isVerifyCamera);
		savedInstanceState.putBoolean("isModifyUserInfo", isModified);
		savedInstanceState.putString("cell_phone", cellPhone);
		savedInstanceState.putInt("no_pass", noPass);
		saveProfile(nameEdit.getText().toString(), nickNameEdit.getText().toString(), emailEdit.getText().toString(), qqEdit.getText().toString(),
				idCardEdit.getText().toString(), introductionEdit.getText().toString(), radioNameEdit.getText().toString(), channelKey);
	}

	/**
	 * These values overwrite the ones onCreate read from the intent. The camera flags restored
	 * here are what allow onActivityResult and onResume to continue a capture after the activity
	 * has been recreated.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			this.cellPhone=savedInstanceState.getString("cell_phone");
			this.noPass=(savedInstanceState.getInt("no_pass"));
			isCamera = savedInstanceState.getBoolean("isCamera");
			isVerifyCamera = savedInstanceState.getBoolean("isCamera2");
			isModified = savedInstanceState.getBoolean("isModifyUserInfo");
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		// Background codes: 100 search channels, 102 submit the registration, 201 save and upload
		// a photo, 202 upload the avatar and update the profile. Results go back to the UI through
		// sendMessage, with arg1 = 200 on success or the ApiException error code on failure.
		switch (msg.what) {
		// The channel search reads searchKeyword as set by searchRunnable or the watcher. It
		// replies with 101, carrying the list on success or the exception on failure.
		case 100: {
			Message resultMsg = new Message();
			resultMsg.what=101;
			try {
				List<ChannelsEntity> entities=registerService.searchChannels(this, searchKeyword);
				resultMsg.obj = entities;
				resultMsg.arg1 = 200;
			} catch (ApiException exception) {
				exception.printStackTrace();
				resultMsg.obj = exception;
				resultMsg.arg1 = exception.getErrorCode();
			}
			sendMessage(resultMsg);
			break;
		}
		// The submit request sends the field values, channelKey, and whichever headUrl and
		// verifyUrl have been uploaded by then. It replies with 103.
		case 102: {
			Message resultMsg = new Message();
			resultMsg.what=103;
			try {
				resultMsg.obj = registerService.submitRegistration(this, cellPhone, nameEdit.getText().toString(), 
						nickNameEdit.getText().toString(), channelKey,introductionEdit.getText().toString(),
						qqEdit.getText().toString(), emailEdit.getText().toString(), headUrl,idCardEdit.getText().toString(),verifyUrl);
				VoiceLog.debug("mytest", "channel_key -- >"+channelKey);
				resultMsg.arg1 = 200;
			} catch (ApiException exception) {
				exception.printStackTrace();
				resultMsg.obj = exception;
				resultMsg.arg1 = exception.getErrorCode();
			}
			sendMessage(resultMsg);
			break;
		}
		// Only uploads the photo; any failure has already been reported by uploadPhoto through a
		// message code.
		case savePhotoWhat: {
			Bitmap bitmap = (Bitmap) msg.obj;
			uploadPhoto(bitmap, msg.arg1);
			break;
		}
		case uploadPhotoWhat: {
			Bitmap bitmap = (Bitmap) msg.obj;
			// If the avatar upload fails, both profile calls are skipped. An ApiException from the
			// first call also skips the second, which leaves setting null and produces message
			// 109.
			boolean res = uploadPhoto(bitmap, 0);
			if (res) {
				VerifyResult result = null;
				VerifyResult setting=null;
				try {
					// 更新资料
					result = new UserInfoUpdater().update(
							user.getUserId(), NetworkUtil.getIpAddress(), headUrl,
							user.getUserName(), user.getSessionId());
					setting=new ProfileSubmit().submitProfile(user.getUserId(), user.getUserName(), headUrl, user.getSex(), user.getSessionId());
				} catch (ApiException exception) {
					exception.printStackTrace();
				}
				if (result != null && result.isSuccess()&&setting!=null&&setting.isSuccess()) {
					user.setHeadUrl(headUrl);
					
					// Only when both profile calls succeed is the new head URL displayed (message
					// 5) and the local user row saved.
					sendEmptyMessage(5);
					saveUser(user);
				} else {
					sendEmptyMessage(109);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Turns the message codes sent from the worker into UI work. Message 101 refreshes the
	 * dropdown, 103 handles the submit outcome, 104 to 106 run length checks, and 107 to 110 show
	 * error toasts.
	 */
	@Override
	protected void onHandleMessage(Message message) {
		super.onHandleMessage(message);
		switch (message.what) {
		case 5: {
			ImageLoaderHelper.displayImage(headUrl, headImageView, imageOptions, this);
			isModified = true;
			break;
		}
		// A non-200 search result is dropped without any message to the user.
		case 101: {
			if (message.arg1 == 200) {
				List<ChannelsEntity> entitys=(List<ChannelsEntity>) message.obj;
				if(entitys!=null&&entitys.size()>0){
					// channelKey is taken from the first search result as soon as results arrive;
					// picking a row afterwards takes that row's key.
					channelKey=entitys.get(0).channel_key;
					saveProfile(nameEdit.getText().toString(), nickNameEdit.getText().toString(), emailEdit.getText().toString(), qqEdit.getText().toString(),
				    idCardEdit.getText().toString(), introductionEdit.getText().toString(), radioNameEdit.getText().toString(), channelKey);
					channels.clear();
					channels.addAll(entitys);
					channelAdapter.notifyDataSetChanged();
					showSearchResults();
				}else{
					// An empty result hides the dropdown and shows a toast asking the user to
					// contact support.
					searchResultLayout.setVisibility(View.GONE);
					showToast("暂未收录该电台，请联系客服QQ：123456789");
				}
			}
			break;
		}
		// On success, the audit screen opens with the phone number, and an analytics event is
		// recorded. Error code 0 shows a timeout message and 1 a server error; any other code
		// shows nothing.
		case 103: {// 收到服务器返回结果
			if (message.arg1 == 200) {
				Toast.makeText(KugouFMApplication.getAppContext(),"提交成功",Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(KugouFMApplication.getAppContext(),AuditStateActivity.class);
				intent.putExtra("phoneNumString", cellPhone);
				startActivity(intent);
				MobclickAgent.onEvent(this, "V420_dj_settled_upload_data");
			}else if(message.arg1 == 0){
				showToast("网络连接超时，请稍后重试");
			}else if(message.arg1 == 1){
				showToast(getResources().getString(R.string.server_error));
			}
			break;
		}
		// The limits of 20, 100 and 40 are in units of StorageUtils.calculateLength and match the
		// ones checked on commit. These checks only warn; they do not change the text.
		case 104: {
			if (StorageUtils.calculateLength(nickNameEdit.getText().toString()) > 20) {
				showToast("主播昵称不能超过10个字");
			}
			break;

		}
		case 105: {
			if (StorageUtils.calculateLength(introductionEdit.getText().toString()) > 100) {
				showToast("个人简介不能超过50个字");
			}
			break;
		}
		case 106: {
			if (StorageUtils.calculateLength(nameEdit.getText().toString()) > 40) {
				showToast("姓名不能超过20个字");
			}
			break;
		}
		case 107: {// 没有网络
			showToast(R.string.no_network);
			break;
		}
		case 108: {// 服务器开小差了
			showToast(R.string.server_error);
			break;
		}
		case 109: {
			showToast(R.string.server_error);
			break;
		}
		case 110: {
			showToast("上传头像失败");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Inserts the user when no row matches userId and otherwise updates the existing row. The
	 * insert passes the User object, while the update writes the ContentValues built from it.
	 */
	private void saveUser(User user) {
		ContentValues values = toContentValues(user);
		if (UserDao.getInstance().queryUser("userId = ?",
				new String[] { "" + user.getUserId() }) == null) {
			UserDao.getInstance().insertUser(user);
		} else {
			UserDao.getInstance().updateUser(values,
					"userId=" + user.getUserId(), null);
		}
	}

	/**
	 * Maps the User fields onto their column names, including the head URL that was just set.
	 */
	private ContentValues toContentValues(User user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("appID", user.getAppIdOrDefault());
		values.put("userName", user.getUserName());
		values.put("userHeadUrl", user.getHeadUrl());
		values.put("sex", user.getSex());
		values.put("sessionId", user.getSessionId());
		values.put("createTime", user.getCreateTime());
		values.put("mail", user.getMail());
		values.put("mobile", user.getMobile());
		return values;
	}

	/**
	 * Type 0 saves the bitmap as a JPEG at headImagePath and uploads that file. Type 1 saves it to
	 * verifyImagePath, writes a compressed copy to compressedVerifyImagePath and uploads the copy.
	 * Both types use the same upload URL. A null bitmap, an exception or a null result sends 110;
	 * a failed upload sends 108 if its status is 400 or above, or 107 otherwise. Returns true only
	 * on success.
	 */
	private boolean uploadPhoto(Bitmap bitmap,int type) {
		boolean result = false;
		UploadResult usResult=null;
		if (bitmap != null) {
			// Old files are deleted before the new bitmap is saved. Any type other than 0 or 1
			// saves and uploads nothing, so it ends in 110.
			if(type==0){
				FileUtils.delete(headImagePath);
				ImageUtil.saveBitmap(bitmap, headImagePath, Bitmap.CompressFormat.JPEG);
			}else if(type==1){
				FileUtils.delete(verifyImagePath);
				ImageUtil.saveBitmap(bitmap, verifyImagePath, Bitmap.CompressFormat.JPEG);
				//压缩图片大小，然后将byte转成图片保存起来
				byte[] tempbytes = ImageUtil.compressToBytes(verifyImagePath, Bitmap.CompressFormat.JPEG, 300);
				FileUtils.writeBytes(compressedVerifyImagePath, tempbytes);
			}
			try {
				if(type==0){
					usResult = ImageUploader.uploadImage(headImagePath,
						UrlPreference.getInstance().getUploadUserHeadUrl());
				}else if(type==1){
					usResult = ImageUploader.uploadImage(compressedVerifyImagePath,
							UrlPreference.getInstance().getUploadUserHeadUrl());
				}
				
			} catch (ApiException exception) {
				exception.printStackTrace();
				sendEmptyMessage(110);
				return false;
			}
			if (usResult != null) {
				if (usResult.getSuccess()) {// 上传成功
					if(type==0){
						headUrl=usResult.getImageUrl();
						VoiceLog.debug("mytest", "上传头像url-->"+headUrl);
					}else if(type==1){
						verifyUrl=usResult.getImageUrl();
						VoiceLog.debug("mytest", "上传身份证照片url-->"+verifyUrl);
					}
					// On success, the URL is stored for the type and the toast is posted through
					// handler instead of calling showToast directly from this method.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showToast("上传成功！");
						}
					});
					result = true;
				} else {// 上传不成功
					if (usResult.getStatus() >= 400) {
						sendEmptyMessage(108);
					} else {
						sendEmptyMessage(107);
					}
				}
			} else {
				sendEmptyMessage(110);
			}
		} else {
			sendEmptyMessage(110);
		}
		return result;
	}

	/**
	 * Opens a menu of cancel, album and camera choices for the avatar. Each choice closes the menu
	 * before starting its action.
	 */
	private void showPhotoChooser() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_layout, null);
		final MenuDialog dialog = MenuDialog.createMenuDialog(this, view);

		TextView cancel = (TextView) view.findViewById(R.id.cancel_txt);
		TextView album = (TextView) view.findViewById(R.id.album_txt);
		TextView camera = (TextView) view.findViewById(R.id.camera_txt);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				pickPhotoFromGallery();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				takePhoto();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * Offers the same menu as showPhotoChooser, but its choices lead to the ID photo requests 100
	 * and 101.
	 */
	private void showVerifyPhotoChooser() {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_layout, null);
		final MenuDialog dialog = MenuDialog.createMenuDialog(this, view);

		TextView cancel = (TextView) view.findViewById(R.id.cancel_txt);
		TextView album = (TextView) view.findViewById(R.id.album_txt);
		TextView camera = (TextView) view.findViewById(R.id.camera_txt);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				pickVerifyFromGallery();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				takeVerifyPhoto();
			}
		});
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 从图库选择
	 */
	private void pickPhotoFromGallery() {
		// If no app can handle the intent, nothing starts and the user gets no message.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (StorageUtils.isIntentAvailable(this, intent)) {
			startActivityForResult(intent, 11);
		}
	}

	/**
	 * 照相
	 */
	private void takePhoto() {
		// The old capture is deleted first, so the existence checks in case 12 and onResume only
		// pass once the camera has written a new file.
		FileUtils.delete(cameraImagePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cameraImagePath)));
		isCamera = true;
		startActivityForResult(intent, 12);
	}
	
	/**
	 * 从图库选择
	 */
	private void pickVerifyFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (StorageUtils.isIntentAvailable(this, intent)) {
			startActivityForResult(intent, 100);
		}
		// This runs even when no gallery app is found, clearing any earlier camera choice.
		isVerifyCamera=false;
	}

	/**
	 * 照相
	 */
	private void takeVerifyPhoto() {
		// Works like takePhoto but writes to verifyCameraImagePath, and its result comes back
		// under code 101 with no crop step.
		FileUtils.delete(verifyCameraImagePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(verifyCameraImagePath)));
		isVerifyCamera = true;
		startActivityForResult(intent, 101);
	}

	/**
	 * Asks CropImage for a square 400x400 result with scaling on and face detection off; the
	 * caller sets the source URI and uses request code 13.
	 */
	private Intent buildCropIntent(Context context) {
		Intent intent = new Intent(context, CropImage.class);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back_image: // 返回
			// The back arrow saves the draft only when some field has text, then leaves. onDestroy
			// saves again in either case.
			if ((!TextUtils.isEmpty(idCardEdit.getText().toString()))
					|| (!TextUtils.isEmpty(nameEdit.getText().toString()))
					|| (!TextUtils.isEmpty(radioNameEdit.getText().toString()))
					|| (!TextUtils.isEmpty(nickNameEdit.getText().toString()))
					|| (!TextUtils.isEmpty(introductionEdit.getText().toString()))
					|| (!TextUtils.isEmpty(emailEdit.getText().toString()))
					|| (!TextUtils.isEmpty(qqEdit.getText().toString()))) {
				saveProfile(nameEdit.getText().toString(),
						nickNameEdit.getText().toString(),
						emailEdit.getText().toString(),
						qqEdit.getText().toString(),
						idCardEdit.getText().toString(),
						introductionEdit.getText().toString(),
						radioNameEdit.getText().toString(), channelKey);
			}
			if(tipDialog!=null){
				tipDialog.dismiss();
			}
			finish();
			break;
		case R.id.dj_head_info_ll:
			// 头像
			showPhotoChooser();
			break;
		case R.id.dj_nick_name_ll:
			// 主播昵称
			nickNameEdit.requestFocus();
			break;
		case R.id.dj_name_ll:
			// 真实姓名
			nameEdit.requestFocus();
			break;
		case R.id.dj_introduction_ll:
			// 主播简介
			introductionEdit.requestFocus();
			break;
		case R.id.radio_ll:
			// 电台信息
			radioNameEdit.requestFocus();
			break;
		case R.id.dj_email_info_ll:
			// 邮箱
			emailEdit.requestFocus();
			break;
		case R.id.dj_qq_info_ll:
			// qq
			qqEdit.requestFocus();
			break;
		case R.id.verified_id_ll:
			// 身份证号
			idCardEdit.requestFocus();
			break;
		case R.id.verified_image_ll:
			showVerifyPhotoChooser();
			break;
		case R.id.tip:
            tipDialog.show();
			break;
		case R.id.before:
			// 上一步，有填写内容时询问是否保存
			if (!TextUtils.isEmpty(nameEdit.getText().toString())
					|| !TextUtils.isEmpty(radioNameEdit.getText().toString())
					|| !TextUtils.isEmpty(nickNameEdit.getText().toString())
					|| !TextUtils.isEmpty(introductionEdit.getText().toString())
					|| !TextUtils.isEmpty(emailEdit.getText().toString())
					|| !TextUtils.isEmpty(qqEdit.getText().toString())
					|| !TextUtils.isEmpty(idCardEdit.getText().toString())) {
				// When every field is empty, this button does nothing at all.
				exitDialog.show();
			}
			break;
		// The checks run in a fixed order and only the first failure shows a toast; submission is
		// queued as message 102 only after all of them pass. Both photos are checked by whether
		// their views hold an image, not by whether the upload succeeded.
		case R.id.commit:
			// 提交
			if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				showToast("真实姓名不可为空");
			} else if (TextUtils.isEmpty(idCardEdit.getText().toString())) {
				showToast("身份证号码不可为空");
			}else if (!DisplayUtil.isValidIdCard(idCardEdit.getText().toString())) {
				  showToast("请输入正确的身份证号码");
			}else if (pictureView.getDrawable()==null) {
				  showToast("手持身份证照片不可为空");
			}else if (StorageUtils.calculateLength(nameEdit.getText().toString()) > 40) {
				showToast("姓名不能超过20个字");
			}else if (headImageView.getDrawable()==null) {
				  showToast("主播头像不可为空");
			} else if (TextUtils.isEmpty(nickNameEdit.getText().toString())) {
				showToast("主播昵称不可为空");
			} else if (TextUtils.isEmpty(introductionEdit.getText().toString())) {
				showToast("主播简介不可为空");
			} else if (StorageUtils.calculateLength(nameEdit.getText().toString()) > 40) {
				showToast("姓名不能超过20个字");
			} else if (StorageUtils.calculateLength(nickNameEdit.getText().toString()) > 20) {
				showToast("主播昵称不能超过10个字");
			} else if (StorageUtils.calculateLength(introductionEdit.getText().toString()) > 100) {
				showToast("个人简介不能超过50个字");
			} else {
				sendWorkerEmptyMessage(102);
			}
			break;
		// Opens the agreement page in WebActivity using the "url" extra.
		case R.id.content:
			Intent webintent=new Intent(KugouFMApplication.getAppContext(),WebActivity.class);
			webintent.putExtra("url", "http://www.radio.example/s4/index.html");
			startActivity(webintent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy(); the views are still referenced here, so their text can
		// still be read and saved as the draft.
		saveProfile(nameEdit.getText().toString(), nickNameEdit.getText().toString(),
				emailEdit.getText().toString(), qqEdit.getText().toString(),
				idCardEdit.getText().toString(), introductionEdit.getText().toString(),
				radioNameEdit.getText().toString(), channelKey);
	}

	/**
	 * Queues message 100 for the worker, which searches using whatever searchKeyword holds at the
	 * time it handles the message.
	 */
	private void requestChannelSearch() {
		Message msg=Message.obtain();
		msg.what=100;
		sendWorkerMessage(msg);
	}
}
