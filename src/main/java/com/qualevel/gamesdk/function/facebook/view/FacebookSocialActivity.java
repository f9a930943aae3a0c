/*
 * Shows a social rewards screen that ties a Facebook account, a game server, and the Facebook and
 * LINE share and invite actions together. onCreate reads the intent extras into a bundle, asks the
 * server for its clock and fetches the Facebook account; success posts a handler message that
 * loads the social info and the share content. Each server call except the clock request copies
 * that bundle and adds a timestamp corrected by the stored clock difference, and most replies go
 * through one parser that shows failures as a toast. A tab selector swaps one container between
 * inviting friends, the gift center and the user's reward record, and callbacks post what-codes to
 * the handler to refresh those lists.
 */
package com.qualevel.gamesdk.function.facebook.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.HttpRequestEntity;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.facebook.FacebookWrapper;
import com.qualevel.gamesdk.function.facebook.ImageLoader;
import com.qualevel.gamesdk.function.facebook.SocialApi;
import com.qualevel.gamesdk.function.facebook.adapter.CommonAdapter;
import com.qualevel.gamesdk.function.facebook.adapter.FriendsListAdapter;
import com.qualevel.gamesdk.function.facebook.adapter.ViewHolder;
import com.qualevel.gamesdk.function.facebook.bean.AwardRecordItem;
import com.qualevel.gamesdk.function.facebook.bean.Friend;
import com.qualevel.gamesdk.function.facebook.bean.GiftItem;
import com.qualevel.gamesdk.function.facebook.bean.ShareContent;
import com.qualevel.gamesdk.function.facebook.bean.SocialInfo;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;
import com.qualevel.gamesdk.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as the click listener for the fixed buttons and for the invite and select-all controls
 * added when the invite tab is built.
 */
public class FacebookSocialActivity extends Activity implements View.OnClickListener{
	public static final String TAG=FacebookSocialActivity.class.getName();
	/**
	 * View fields are bound in initViewElements, except awardsView and inviteFriendsView, which
	 * are bound each time their tab is inflated.
	 */
	ImageView userAvtar;
	TextView userName;
	TextView invitedInfo;
	FrameLayout containerArea;
	SingleCheckLayout singleCheckContainer;
	Button presentAwards;
	Button awardsCenter;
	Button awardsInfo;
	Button inviteFriends;
	ListView awardsView;
	GridView inviteFriendsView;
	
	Button btnFacebookShare;
	Button btnLineShare;

	/**
	 * Set in onCreate before any click can arrive; onActivityResult forwards results to it, so it
	 * must be set by the time the account request returns.
	 */
	FacebookWrapper facebookWrapper=null;
	
	/**
	 * Starts as the intent extras, then gains the Facebook account fields and the clock
	 * DIFFERENCE; every request entity is built from it.
	 */
	Bundle socialInitBundle;
	/**
	 * Created only when the social-init reply succeeds; click handlers and updateShareBtnView read
	 * it without a null check, so they rely on that reply having come first.
	 */
	SocialInfo socialInfo;
	/**
	 * Stays null until the share-content reply arrives; both share buttons do nothing for a new
	 * share while it is null.
	 */
	ShareContent shareContent;

	CustomProgressDialog progressDialog=null;
	FriendsListAdapter friendsAdapter=null;
	
	/**
	 * Shared with friendsAdapter, which is built on this same list object, so it is changed in
	 * place and never replaced once the adapter exists.
	 */
	List<Friend> friendsList=null;
	List<GiftItem> giftsList=null;
	List<AwardRecordItem> awardsList=null;
	
	/**
	 * Invite tokens of the ticked friends, in click order; kept apart from the adapter's
	 * per-position selected state, and both are cleared together after a successful invite.
	 */
	List<String> inviteFriendsToken=null;
	
	/**
	 * These codes are Message.what values for socialHandler, not activity request codes.
	 */
	public static final int REQUEST_SOCIAL_INIT=70001;
	public static final int REQUEST_UPDATE_FRIENDS=70002;
	public static final int REQUEST_FRIENDS_LIST=70003;
	public static final int REQUEST_INVITE_FRIENDS=70004;
	public static final int REQUEST_UPDATE_GIFTS=70005;
	public static final int REQUEST_UPDATE_RECORD=70006;
	/**
	 * DIFFERENCE holds server time minus device time in seconds; the remaining keys are request or
	 * reply field names.
	 */
	public static final String DIFFERENCE="difference";
	public static final String TIMESTAMP="timestamp";
	public static final String REQUESTID="requestId";
	public static final String INVITEES="invitees";
	public static final String REWARD_ID="rewardId";
	public static final String REWARD_TYPE="rewardType";
	public static final String RECORD_LIST="record_list";
	public static final String REWARD_LIST="reward_list";
	public static final String POST_ID="postId";
	public static final String SHARE_TYPE="shareType";
	
	/**
	 * Set just before the LINE app is launched, so that the next onResume, when the user comes
	 * back, reports the LINE share once.
	 */
	boolean lineShareStatus=false;
	
    /**
     * The no-argument Handler binds to the looper of the thread that runs the field initializers,
     * which for an activity is the main thread, so every case below may touch views.
     */
    Handler socialHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// The progress dialog shown here is dismissed by the social-init reply, not by the
			// share-content reply.
			case REQUEST_SOCIAL_INIT:
				progressDialog.show();
				requestServerSocialInitial();
				requestServerShareContent();
				break;
			// Shows the empty-text view when there are no friends; otherwise shows the grid and
			// redraws it from the shared friendsList.
			case REQUEST_UPDATE_FRIENDS:
				TextView emptyView=(TextView)findViewById(ResourceMan.getResourceId("tv_firends_empty"));
                if(friendsList!=null&&!friendsList.isEmpty()){
                	emptyView.setVisibility(View.GONE);
                	inviteFriendsView.setVisibility(View.VISIBLE);
                	friendsAdapter.notifyDataSetChanged();
                }else{
                	emptyView.setVisibility(View.VISIBLE);
                	inviteFriendsView.setVisibility(View.GONE);
                }
				break;
			case REQUEST_FRIENDS_LIST:
				loadFacebookFriends();
				break;
			case REQUEST_INVITE_FRIENDS:
				requestFacebookInviteFriends();
				break;
			// msg.obj carries the target counts built by requestServerAwardList, one per gift in
			// giftsList, in the same order.
			case REQUEST_UPDATE_GIFTS:
				@SuppressWarnings("unchecked")
				List<Double> numList=(List<Double>)msg.obj;
				initGiftCenterElement(numList);
				break;
			// Relies on awardsView already holding the adapter set by initGiftMyselfElement; the
			// record reply filled that adapter's list in place.
			case REQUEST_UPDATE_RECORD://更新获取礼物记录
				progressDialog.dismiss();
				@SuppressWarnings("unchecked")
				CommonAdapter<AwardRecordItem> recordAdapter=(CommonAdapter<AwardRecordItem>)awardsView.getAdapter();
				recordAdapter.notifyDataSetChanged();
				break;
			}
		}    	
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// With no extras the method returns before any layout, SDK or server setup, so the
		// activity shows nothing.
		socialInitBundle=parseIntent(getIntent());
		if(socialInitBundle==null||socialInitBundle.isEmpty())
			return;
		setContentView(ResourceMan.getLayoutId("i1_sdk_activity_facebook_social"));
		// The clock request is sent before the account fetch; until its reply stores DIFFERENCE,
		// getLong returns 0 and later requests send plain device time.
		requestServerTimestamp();
		
	    facebookWrapper=FacebookWrapper.getInstance();
	    facebookWrapper.initFacebookSDK(this);
		initViewElements();
		facebookWrapper.facebookGetAccountInfo(this, new FacebookWrapper.FBCallback<Integer, Bundle>(){

			@Override
			public void onResult(Integer code, Bundle result) {
				// Every account field is copied into socialInitBundle as a string, so it travels
				// with each later request; the picture value is also loaded into the avatar view.
				if(code==FacebookWrapper.SUCCESS){
					System.out.println("----------callbackSuccess------------"+result.toString());
                   for(String key:result.keySet()){
                	   socialInitBundle.putString(key, result.getString(key));
                	   if("picture".equals(key))
                		   ImageLoader.getInstance(FacebookSocialActivity.this).load(result.getString(key), userAvtar);
                   }
                   Message msg=Message.obtain(socialHandler);
                   msg.what=REQUEST_SOCIAL_INIT;
                   socialHandler.sendMessage(msg);
				 }else if(code==FacebookWrapper.CANCEL){
					 dispose();
				 }
			}
			
		});	
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
		// The flag is cleared before the request, so the report is sent once per LINE launch even
		// if the activity resumes again. The request has no post id, which requestServerShared
		// then leaves out.
		if(lineShareStatus){
			lineShareStatus=false;
			requestServerShared(null,"LINE");
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK receive the results of the login, share and invite screens it
		// started from this activity.
		facebookWrapper.onActivityResult(requestCode, resultCode,data);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==ResourceMan.getResourceId("btn_social_invite")){
			Message msg=Message.obtain(socialHandler);
			msg.what=REQUEST_INVITE_FRIENDS;
			socialHandler.sendMessage(msg);
		}else if(id==ResourceMan.getResourceId("btn_facebook_social_close")){
			 dispose();
		}else if(id==ResourceMan.getResourceId("btn_facebook_social_question")){
			// Needs socialInfo, so this button only works after the social-init reply.
			SocialDialog  socialDialog=new SocialDialog(this,socialInfo.getNoticeTitle(),socialInfo.getNoticeMessage());
			socialDialog.show();
		}else if(id==ResourceMan.getResourceId("btn_facebook_share")){
			// A share status of 1 means shared but not yet claimed, so the button claims the gift.
			// Any other value starts a new share, once the share content has come. A reward id of
			// 0 leaves rewardId out of the request.
			if(1==socialInfo.getShareStatusF()){//领取礼物
				requestServerGetGift("FACEBOOK",0);
			}else if(shareContent!=null){//分享
				 ShareContent.Facebook facebook=shareContent.getFacebookContent();
				 // Only result code 1 counts as a completed share, and then the server is told
				 // with the post id taken from the result bundle.
				 facebookWrapper.facebookShare(this,facebook.getTitle(),facebook.getDescription(), facebook.getThumb(),facebook.getLink(),new FacebookWrapper.FBCallback<Integer, Bundle>(){
						@Override
						public void onResult(Integer code, Bundle result) {
							if(code==1){
								requestServerShared(result.getString(POST_ID),"FACEBOOK");
							}
						}
				 });
			}
		}else if(id==ResourceMan.getResourceId("btn_line_share")){
			if(1==socialInfo.getShareStatusL()){//领取礼物
				requestServerGetGift("LINE",0);
			}else if(shareContent!=null){//分享
				Intent intent = new Intent(); 
				intent.setAction(Intent.ACTION_VIEW); 
				intent.setData(Uri.parse("line://msg/text/"+Uri.encode(shareContent.getLineContent().getDescription()+"  "+shareContent.getLineContent().getLink()))); 
				// startActivity throws when no app handles the URI, so the flag is set first and
				// reset in the catch to avoid a false report on resume.
				try { 
					lineShareStatus=true;
					startActivity(intent);
				} catch (Exception e) {
					lineShareStatus=false;
					Toast.makeText(this, "未偵測到LINE應用程式!",Toast.LENGTH_SHORT).show();
				}
			}
		}else if(id==ResourceMan.getResourceId("checkbox_select_all")){
			CheckedTextView checkedView=(CheckedTextView)v;
			if(inviteFriendsToken==null)
				inviteFriendsToken=new ArrayList<String>();
			// Unticking select-all clears every token and every selected state, including friends
			// ticked one by one.
			if(checkedView.isChecked()){
				checkedView.setChecked(false);			    
			    inviteFriendsToken.clear();
			    friendsAdapter.clearSelectedState();
			}else{
				checkedView.setChecked(true);
				// Select-all takes at most the first 50 friends. Example: 120 friends gives 50
				// tokens and 50 checked positions, and 30 friends gives all 30. A friend ticked
				// before keeps its one token.
				int iterRang=friendsList.size()<50?friendsList.size():50;
				for(int i=0;i<iterRang;i++){
					if(!friendsAdapter.getIsSelected(i))
						inviteFriendsToken.add(friendsList.get(i).getTokenId());
					friendsAdapter.setIsSelected(i,true);
				}
			}
			// The refresh message redraws the grid so the checkboxes show the new selected states.
			Message msg=Message.obtain(socialHandler);
			msg.what=REQUEST_UPDATE_FRIENDS;
			socialHandler.sendMessage(msg);
		}else if(id==ResourceMan.getResourceId("btn_facebook_like")){
			// The like is reported to the server before the fan page opens; the request does not
			// wait for the page, and the page opens whatever the reply.
			requestServerLiked();
    	    String fansPage= socialInfo.getFansPage();
    	    AtlasGameSDK.startWebViewActivity(this,fansPage,IntentType.BROWERS_TYPE,WebViewUtil.WebType.CUSTOM);
		}
	}
 
	
	/**
	 * Binds the fixed views and listeners; the tab content is built later by checkContainerHandler
	 * when the selector changes.
	 */
	private void initViewElements(){
		containerArea=(FrameLayout)findViewById(ResourceMan.getResourceId("container_area_social"));
		ImageView socialQuestion=(ImageView)findViewById(ResourceMan.getResourceId("btn_facebook_social_question"));
		ImageView closeSocialCnter=(ImageView)findViewById(ResourceMan.getResourceId("btn_facebook_social_close"));
		singleCheckContainer=(SingleCheckLayout)findViewById(ResourceMan.getResourceId("area_item_selector"));
		btnFacebookShare=(Button)findViewById(ResourceMan.getResourceId("btn_facebook_share"));
		btnLineShare=(Button)findViewById(ResourceMan.getResourceId("btn_line_share"));
		ImageView btnFacebookLike=(ImageView)findViewById(ResourceMan.getResourceId("btn_facebook_like"));
		socialQuestion.setOnClickListener(this);
		btnFacebookShare.setOnClickListener(this);
		closeSocialCnter.setOnClickListener(this);
		btnLineShare.setOnClickListener(this);
		btnFacebookLike.setOnClickListener(this);
		userAvtar=(ImageView)findViewById(ResourceMan.getResourceId("image_user_avtar"));
		userName=(TextView)findViewById(ResourceMan.getResourceId("text_username"));
		invitedInfo=(TextView)findViewById(ResourceMan.getResourceId("text_invited_info"));
		// The selector is checked programmatically after the social-init reply, which fires this
		// listener and opens the invite tab first.
		singleCheckContainer.setOnCheckedChangeListener(new SingleCheckLayout.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(SingleCheckLayout group, int checkedId) {
				System.out.println("-----------onCheckedChanged--------------"+checkedId);
                checkContainerHandler(checkedId);			
			}
			
		});
		// One dialog instance is shared by all requests, so overlapping requests show and dismiss
		// the same dialog.
		progressDialog=new CustomProgressDialog(this);
	}
	
	 
	private Bundle parseIntent(Intent intent){
		// Returns null for a null intent and otherwise the extras, which are null when none were
		// put.
		return intent==null?null:intent.getExtras();
	}
	
	/**
	 * Fetches friends only when the list is empty; later visits to the tab just redraw the list
	 * already held, and friends invited before stay removed.
	 */
	private void loadFacebookFriends(){
		if(friendsList==null||friendsList.size()==0){
			progressDialog.show();
			facebookWrapper.facebookGetInvitableFriendsInfo(new FacebookWrapper.FBCallback<Integer, Bundle[]>(){
				@Override
				public void onResult(Integer code, Bundle[] result) {
                    // Code 1 is success. Each bundle becomes a Friend appended to the shared list,
                    // and a refresh is posted only when the result array is not null.
                    if(code==1){
                    	if(friendsList==null)
                    		friendsList=new ArrayList<>();
                    	if(result!=null){
                    		for(Bundle bundle:result){
                    			Friend friend=new Friend();
                    			friend.setToken(bundle.getString("inviteToken"));
                    			friend.setName(bundle.getString("name"));
                    			friend.setPicture(bundle.getString("picture"));
                    			friendsList.add(friend);
                    		}
                    		Message msg=Message.obtain(socialHandler);
                			msg.what=REQUEST_UPDATE_FRIENDS;
                			socialHandler.sendMessage(msg);
    					}
                    }
                    // Dismissed whatever the result code, so a failed fetch still clears the
                    // dialog.
                    progressDialog.dismiss();
				}
			});
	   }else{
		   Message msg=Message.obtain(socialHandler);
		   msg.what=REQUEST_UPDATE_FRIENDS;
		   socialHandler.sendMessage(msg);
	   }
	}
	
	/**
	 * Maps the checked tab id to its action. The record tab sends its request before building its
	 * list view; the request callback fills awardsList, which initGiftMyselfElement has just bound
	 * to the adapter.
	 */
	private void checkContainerHandler(int resId){
		System.out.println("--------------checkContainerHandler:"+resId+" --------:"+ResourceMan.getResourceId("btn_awards_center"));
		if(resId==ResourceMan.getResourceId("btn_awards_center")){
			requestServerAwardList();
		}else if(resId==ResourceMan.getResourceId("btn_awards_myself")){
			 requestServerGiftRecord();
			 initGiftMyselfElement();
		}else if(resId==ResourceMan.getResourceId("btn_invite_friends")){
			initInviteViewElements();
			Message msg=Message.obtain(socialHandler);
			msg.what=REQUEST_FRIENDS_LIST;
			socialHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Inflates a fresh grid each time the tab opens, but the adapter is created once and reused,
	 * so selected states and tokens survive switching tabs.
	 */
	private void initInviteViewElements(){
		containerArea.removeAllViews();
		if(friendsList==null)
		    friendsList=new ArrayList<>();
		LinearLayout inviteFriendsArea=(LinearLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId("i1_invitable_friends_layout"), null);
        containerArea.addView(inviteFriendsArea);	
        inviteFriendsView=(GridView)inviteFriendsArea.findViewById(ResourceMan.getResourceId("gridview_invitable_firends"));
        if(friendsAdapter==null)
        	friendsAdapter=new FriendsListAdapter(this,friendsList,ResourceMan.getLayoutId("i1_friends_item_view")){
			@Override
			public void convert(ViewHolder helper, final Friend item, int position) {
				TextView friendName=helper.getView(ResourceMan.getResourceId("friends_name_text"));
				ImageView friendAvtar=helper.getView(ResourceMan.getResourceId("img_friends_item"));
				ImageLoader.getInstance(FacebookSocialActivity.this).load(item.getPicture(),friendAvtar);
				friendName.setText(item.getName());
				final int inviteCheckId=ResourceMan.getResourceId("btn_friends_selector");
				final CheckBox inviteCheck=helper.getView(inviteCheckId);
				// The checkbox state is reset from the adapter on each bind, so a recycled row
				// does not keep the tick of the friend it showed before.
				inviteCheck.setChecked(getIsSelected(position));
				inviteCheck.setTag(item);
				inviteCheck.setTag(inviteCheckId, position);
				inviteCheck.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						System.out.println("----------inviteCheck.setOnClickListener----"+inviteCheck.isChecked());
						Friend friend=(Friend)v.getTag();
						int position=(Integer)v.getTag(inviteCheckId);
						// isChecked already reflects the new state when the click listener runs,
						// so ticking adds the token and unticking removes one copy of it.
						if(inviteCheck.isChecked()){
							 updateInvitableFriendsList(true,friend.getTokenId());
							 setIsSelected(position,true);
						}else{
							 updateInvitableFriendsList(false,friend.getTokenId());
							 setIsSelected(position,false);
						}
					}
				});
			}
			};
		inviteFriendsView.setAdapter(friendsAdapter);
		Button inviteButton=(Button)findViewById(ResourceMan.getResourceId("btn_social_invite"));
	    CheckedTextView checkedAll=(CheckedTextView) findViewById(ResourceMan.getResourceId("checkbox_select_all"));
		inviteButton.setOnClickListener(this);
		checkedAll.setOnClickListener(this);
	}
	
	/**
	 * Rebuilds the gift center each time a gift list arrives; the progress bar gets the current
	 * accepted-invite count and the target counts so it can place the gifts along it.
	 */
	private void initGiftCenterElement(List<Double> list){
		containerArea.removeAllViews();
		RelativeLayout awardCenterArea=(RelativeLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId("i1_awards_center_layout"), null);	
	    containerArea.addView(awardCenterArea);  
	    DotProgressBar progressBar=(DotProgressBar)findViewById(ResourceMan.getResourceId("progressbar_dot"));
	    progressBar.setCurrentInvitedNum(socialInfo.getAcceptNum());
	    progressBar.setAwardNumList(list);
	    progressBar.invalidate();
	    GridView awardView=(GridView)findViewById(ResourceMan.getResourceId("gridview_awards_center"));
	    // The adapter wraps the live giftsList, which requestServerAwardList cleared and refilled
	    // before posting, so the grid shows the newest reply.
	    awardView.setAdapter(new CommonAdapter<GiftItem>(FacebookSocialActivity.this,giftsList,ResourceMan.getLayoutId("i1_award_item_view")){
				@Override
				public void convert(ViewHolder helper, GiftItem item, int position) {
					TextView awardContent=helper.getView(ResourceMan.getResourceId("text_award_content"));
					TextView targetContent=helper.getView(ResourceMan.getResourceId("text_target_content"));
					ImageView awardChecked=helper.getView(ResourceMan.getResourceId("image_award_checked"));
					ImageView awardGot=helper.getView(ResourceMan.getResourceId("image_award_got"));
					// Whitespace is turned into line breaks so each word sits on its own line, for
					// example "Gold Coin" shows as "Gold" above "Coin".
					String name=item.getName().replaceAll("\\s", "\n") ;
					awardContent.setText(name);
					String reward=item.getRewardText().replaceAll("\\s", "\n");
					targetContent.setText(reward);
					// State 0 hides both marks, 1 shows only the check mark and 2 shows both; any
					// other value leaves the marks as the recycled row had them.
					switch(item.getRewardState()){
					case 0:
						awardChecked.setVisibility(View.GONE);
						awardGot.setVisibility(View.GONE);
						break;
					case 1:
						awardChecked.setVisibility(View.VISIBLE);
						awardGot.setVisibility(View.GONE);
						break;
					case 2:
						awardChecked.setVisibility(View.VISIBLE);
						awardGot.setVisibility(View.VISIBLE);
						break;
					}	
				}
			});
		awardView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               GiftItem item=giftsList.get(position);
 			   System.out.println("requestServerAwardList:------awardsList.size="+item.toString());

              // Asks the server to grant this gift by its id under the INVITE type; the server
              // reply decides whether it is granted.
              requestServerGetGift("INVITE",item.getID());
			}
		});
	}
	
	/**
	 * Creates a new empty awardsList bound to the new adapter, so the list stays empty until the
	 * record reply fills it.
	 */
	private void initGiftMyselfElement(){
		containerArea.removeAllViews();
		LinearLayout awardMyselfArea=(LinearLayout) getLayoutInflater().inflate(ResourceMan.getLayoutId("i1_awards_myself_layout"), null);
       	containerArea.addView(awardMyselfArea);
       	awardsList=new ArrayList<>();
       	awardsView=(ListView)findViewById(ResourceMan.getResourceId("listview_award_myself"));
		awardsView.setAdapter(new CommonAdapter<AwardRecordItem>(FacebookSocialActivity.this,awardsList,ResourceMan.getLayoutId("i1_gift_item_view")){
			@Override
				public void convert(ViewHolder helper, AwardRecordItem item, int position) {
					TextView awardTime=helper.getView(ResourceMan.getResourceId("text_award_time"));
					TextView awardName=helper.getView(ResourceMan.getResourceId("text_award_name"));
					TextView awardGotType=helper.getView(ResourceMan.getResourceId("text_award_gottype"));
					TextView awardStatus=helper.getView(ResourceMan.getResourceId("text_award_status"));
					awardTime.setText(item.getDate());
					awardName.setText(item.getName());
					awardGotType.setText(item.getGotAwardType());
					awardStatus.setText(item.getStateDisplay());
				}		
			});
		awardsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AwardRecordItem item=awardsList.get(position);
				// Only award type 2 reacts to a click: its state text is copied to the clipboard
				// and a toast confirms the copy.
				if(2==item.getAwardType()){
					String serial=item.getStateDisplay();
					// ClipData and the content ClipboardManager exist from API 11, so older
					// systems use the deprecated text ClipboardManager instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboardManager;
					     clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				     	 ClipData clipData = ClipData.newPlainText("text label", serial);
					     clipboardManager.setPrimaryClip(clipData);
					}else{
						android.text.ClipboardManager clipboardManager;
						clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboardManager.setText(serial);
					}
					Toast.makeText(FacebookSocialActivity.this,"已複製序列號",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Stores how far the device clock is from the server's, in seconds. Example: server 1000 and
	 * device 990 give a difference of 10, and a request made when the device reads 995 sends 1005.
	 */
	private void requestServerTimestamp(){
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onServerError(String message) {
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();		
			}

			@Override
			public void onNetworkError() {				
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){
                	long sTimestamp=data.optLong(TIMESTAMP);
                	long mTimestamp=System.currentTimeMillis()/1000;
                	long difference=sTimestamp-mTimestamp;
                	System.out.println("--------------------mTimestamp:"+mTimestamp+" ----difference:"+difference);
                    socialInitBundle.putLong(DIFFERENCE,difference);
                }
			}	
		});
		 socialApi.compatiblePost(Constant.REQUEST_SERVER_TIMESTAMP_URL, requestEntity);		 
	}
	
	/**
	 * On success, shows the name from the account fields and the accepted-invite count, sets both
	 * share buttons from their statuses, reveals the action area and opens the invite tab.
	 */
	private void requestServerSocialInitial(){
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		// Device seconds plus the stored difference give the server's time; every later request
		// adds its timestamp the same way.
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
		SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onServerError(String message) {
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();		
			}

			@Override
			public void onNetworkError() {	
				progressDialog.dismiss();
				System.out.println("0-----------onNetworkError------------");
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
                JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){		                	
                	socialInfo=new SocialInfo(data);
	                userName.setText(socialInitBundle.getString("name"));
	                String invitedFormat=getResources().getString(ResourceMan.getStringId("invited_string"));
	                String sInvitedText=String.format(invitedFormat,socialInfo.getAcceptNum());
	                String acceptNum=String.valueOf(socialInfo.getAcceptNum());
	                SpannableStringBuilder style=new SpannableStringBuilder(sInvitedText);
	                // Colours the count red from index 6, which relies on the formatted string
	                // putting the number there. Example: a count of 12 colours characters 6 to 7,
	                // the end index 8 being exclusive.
	                style.setSpan(new ForegroundColorSpan(Color.RED),6,6+acceptNum.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	                invitedInfo.setText(style);
	                updateShareBtnView("FACEBOOK",socialInfo.getShareStatusF());
	                updateShareBtnView("LINE",socialInfo.getShareStatusL());
	                findViewById(ResourceMan.getResourceId("social_handle_area")).setVisibility(View.VISIBLE);
	                singleCheckContainer.check(ResourceMan.getResourceId("btn_invite_friends"));
                }
                progressDialog.dismiss();
			}
			
		});
		 socialApi.compatiblePost(Constant.REQUEST_SERVER_SOCIALINITIAL_URL, requestEntity);		 
	}
	
	/**
	 * Fills shareContent from the FACEBOOK and LINE objects of the reply; the share buttons use it
	 * only after it arrives.
	 */
	private void requestServerShareContent(){
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onServerError(String message) {
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onNetworkError() {
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){
                	ShareContent.Facebook facebookContent=new ShareContent.Facebook(data.optJSONObject("FACEBOOK"));
                	ShareContent.Line lineContent=new ShareContent.Line(data.optJSONObject("LINE"));
                	shareContent=new ShareContent(facebookContent,lineContent);
                	System.out.println("requestServerShareContent:------"+shareContent);
                }                
			}
    	});
        socialApi.compatiblePost(Constant.REQUEST_SERVER_SHARE_CONTENT_URL, requestEntity);			 
	}
	
	/**
	 * Dismisses the dialog only when it is showing, because this request never shows it itself.
	 */
	private void requestServerLiked(){
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onServerError(String message) {
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onNetworkError() {
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				if(progressDialog!=null&&progressDialog.isShowing())
					progressDialog.dismiss();
				paraseJsonData(jsonObject);
			}
    	});
        socialApi.compatiblePost(Constant.REQUEST_SERVER_LIKED_URL, requestEntity);			 
	}
	
	
	
	/**
	 * Joins the invited ids with commas and drops the last comma, for example ["a","b"] becomes
	 * "a,b"; the list is expected to hold at least one id.
	 */
	private void requestServerInvited(String requestId,List<String> friendsId){
		progressDialog.show();
		StringBuilder friends=new StringBuilder();
		for(String id:friendsId)
			friends.append(id).append(",");
		String ids=friends.substring(0, friends.length()-1);
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		requestEntity.put(REQUESTID, requestId);
		requestEntity.put(INVITEES, ids);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){
			@Override
			public void onNetworkError() {	
				progressDialog.dismiss();
			}
			@Override
			public void onServerError(String message) {	
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				progressDialog.dismiss();
				// Removes from friendsList every friend whose token was selected, then clears the
				// tokens, selected states and select-all tick, so the grid shows only friends not
				// yet invited.
				for(String token:inviteFriendsToken){
					Iterator<Friend> iter=friendsList.iterator();
					while(iter.hasNext()){
						Friend item=iter.next();
						if(token.equals(item.getTokenId()))
						  iter.remove();
					}
				}
				inviteFriendsToken.clear();
				Log.d("FacebookSocialActivity", "--------------friendsList.size:"+friendsList.size()+"----invitedFriends.size:");
				friendsAdapter.clearSelectedState();
				CheckedTextView checkedAll=(CheckedTextView) findViewById(ResourceMan.getResourceId("checkbox_select_all"));
			    checkedAll.setChecked(false);
			    Message msg=Message.obtain(socialHandler);
				msg.what=REQUEST_UPDATE_FRIENDS;
				socialHandler.sendMessage(msg);	//更新传递界面
			}		
		});
		 socialApi.compatiblePost(Constant.REQUEST_SERVER_INVITED_URL, requestEntity);		
	}
	
	/**
	 * The gift list is cleared even when the reply carries no data, so the grid empties while the
	 * gift center view stays on screen.
	 */
	private void requestServerAwardList(){
		progressDialog.show();
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onNetworkError() {	
				progressDialog.dismiss();
			}

			@Override
			public void onServerError(String message) {
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
                 if(giftsList==null)
                	giftsList=new ArrayList<GiftItem>();
                 else
                	giftsList.clear();
                 JSONObject data=paraseJsonData(jsonObject);
                 if(data!=null){                	
                	try {
						// getJSONArray throws when reward_list is missing; the catch then skips
						// the refresh, and the dialog is still dismissed below.
						JSONArray rewardList=data.getJSONArray(REWARD_LIST);
						List<Double> numList=new ArrayList<Double>();
						for(int i=0;i<rewardList.length();i++){
							GiftItem item=new GiftItem(rewardList.getJSONObject(i));
							giftsList.add(item);
							numList.add(item.getTargetCount());
						}
	 			        System.out.println("requestServerAwardList:------awardsList.size="+giftsList.size());
						Message msg=Message.obtain(socialHandler);
						msg.what=REQUEST_UPDATE_GIFTS;
						msg.obj=numList;
						socialHandler.sendMessage(msg);		
					} catch (JSONException e) {
						e.printStackTrace();
					}
                 }
                 progressDialog.dismiss();
			}
    	});
         socialApi.compatiblePost(Constant.REQUEST_SERVER_AWARDLIST_URL, requestEntity);		
	}
	
	/**
	 * A rewardId of 0 leaves the id out of the request, which is how the share gifts are claimed.
	 */
	private void requestServerGetGift(String rewardType,int rewardId){
		progressDialog.show();
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        requestEntity.put(REWARD_TYPE, rewardType);
        if(rewardId!=0)
        	requestEntity.put(REWARD_ID, rewardId);
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onNetworkError() {	
				progressDialog.dismiss();
			}

			@Override
			public void onServerError(String message) {
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				progressDialog.dismiss();
                // The server message is shown before the result is checked; a reply with data then
                // marks its rewardType as claimed (state 2) through updateShareBtnView.
                String message=jsonObject.optString("msg");
                Toast.makeText(FacebookSocialActivity.this,message, Toast.LENGTH_SHORT).show();
                JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){
                	String type=data.optString("rewardType");
                	updateShareBtnView(type,2);
                }
			}
    	});
         socialApi.compatiblePost(Constant.REQUEST_SERVER_GET_GIFT_URL, requestEntity);		
    }
	
	/**
	 * The reply refills awardsList in place when it exists, keeping the same object the record
	 * adapter holds, then posts REQUEST_UPDATE_RECORD to redraw it.
	 */
	private void requestServerGiftRecord(){
		progressDialog.show();
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){

			@Override
			public void onNetworkError() {	
				progressDialog.dismiss();
			}

			@Override
			public void onServerError(String message) {
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){
                    if(awardsList==null)
                    	awardsList=new ArrayList<AwardRecordItem>();
                    else
                    	awardsList.clear();
					try {
						JSONArray recordList=data.getJSONArray(RECORD_LIST);
						for(int i=0;i<recordList.length();i++){
							AwardRecordItem item=new AwardRecordItem(recordList.getJSONObject(i));
							awardsList.add(item);
						}
						Message msg=Message.obtain(socialHandler);
						msg.what=REQUEST_UPDATE_RECORD;
						socialHandler.sendMessage(msg);		
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
                progressDialog.dismiss();
			}
    	});
         socialApi.compatiblePost(Constant.REQUEST_SERVER_GIFT_RECORD_URL, requestEntity);		
    }
	
	/**
	 * An empty or null postId, as for LINE, is left out; on success the share type named in the
	 * reply is set to state 1, shared but not claimed.
	 */
	private void requestServerShared(String postId,String shareType){
		progressDialog.show();
		HttpRequestEntity requestEntity=new HttpRequestEntity(socialInitBundle);
		long mTimestamp=System.currentTimeMillis()/1000;
        long diff=socialInitBundle.getLong(DIFFERENCE);
        requestEntity.put(TIMESTAMP, String.valueOf(mTimestamp+diff));
        if(!TextUtils.isEmpty(postId))
           requestEntity.put(POST_ID, postId);
        requestEntity.put(SHARE_TYPE, shareType);
        SocialApi socialApi=new SocialApi(new SocialApi.SocialCallback(){
			@Override
			public void onNetworkError() {
				progressDialog.dismiss();
			}

			@Override
			public void onServerError(String message) {
				progressDialog.dismiss();
				Toast.makeText(FacebookSocialActivity.this, message, Toast.LENGTH_SHORT).show();	
			}

			@Override
			public void onSocialSuccess(JSONObject jsonObject) {
				JSONObject data=paraseJsonData(jsonObject);
                if(data!=null){
                	String type=data.optString(SHARE_TYPE);
                	updateShareBtnView(type,1);
                }
                progressDialog.dismiss();
			}
         });
        socialApi.compatiblePost(Constant.REQUEST_SERVER_SHARE_URL, requestEntity);				
	}
	
	/**
	 * A result of 1 returns the data object, which may be null when absent; any other value,
	 * including a missing result read as 0, shows the message and returns null.
	 */
	private JSONObject paraseJsonData(JSONObject paramObject){
		JSONObject object=null;
		int result=paramObject.optInt("result");
		if(1==result){
			object=paramObject.optJSONObject("data");
		}else{
			String message=paramObject.optString("msg");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
		return object;
	}
	
	/**
	 * Type matching ignores case and the new state is stored in socialInfo first. State 1 loads
	 * "<prefix>_get_btn", for example "i1_line_get_btn"; state 2 loads "<prefix>_got_btn" and
	 * disables the button. Other states keep the old look, and an unknown type changes nothing.
	 */
	private void updateShareBtnView(String type,int state){
		 Button shareBtn;
		 String resourceName;
		 if("LINE".equalsIgnoreCase(type)){
		     shareBtn=btnLineShare;
		     socialInfo.setShareStatusL(state);
		     resourceName="i1_line";
		}else if("FACEBOOK".equalsIgnoreCase(type)){
		     shareBtn=btnFacebookShare;
			 socialInfo.setShareStatusF(state);
			 resourceName="i1_facebook";
		}else
			return;
		 Drawable background;
		switch(state){
		case 1:
			resourceName+="_get_btn";
			background=getResources().getDrawable(ResourceMan.getDrawableId(resourceName));
			shareBtn.setBackgroundDrawable(background);
			break;
		case 2:
			resourceName+="_got_btn";
			background=getResources().getDrawable(ResourceMan.getDrawableId(resourceName));
			shareBtn.setClickable(false);
			shareBtn.setBackgroundDrawable(background);
			break;
		}     
	}
	
	/**
	 * Finds the award marks by id in the current layout, which gives the first matching views
	 * only, and sets them by status the way the gift grid does.
	 */
	private void updateGiftBtnView(int rewardId,int status){
		ImageView awardChecked=(ImageView)findViewById(ResourceMan.getResourceId("image_award_checked"));
		ImageView awardGot=(ImageView)findViewById(ResourceMan.getResourceId("image_award_got"));
		switch(status){
		case 1:
			awardChecked.setVisibility(View.VISIBLE);
			awardGot.setVisibility(View.GONE);
			break;
		case 2:
			awardChecked.setVisibility(View.VISIBLE);
			awardGot.setVisibility(View.VISIBLE);
			break;
		}		
	}
	

	/**
	 * Adds the token on a tick and removes its first copy on an untick; the list is created on
	 * first use.
	 */
	private void updateInvitableFriendsList(boolean state,String item){
		if(inviteFriendsToken==null)
			inviteFriendsToken=new ArrayList<String>();
		if(state)
		   inviteFriendsToken.add(item);
		else
		   inviteFriendsToken.remove(item);
		System.out.println("updateInvitableFriendsList:------invitableFriendsList.size="+inviteFriendsToken.size());

	}
	
	/**
	 * With nothing selected it only shows a toast; otherwise it sends the selected tokens with the
	 * invite title and message from socialInfo.
	 */
	private void  requestFacebookInviteFriends(){
		if(inviteFriendsToken==null||inviteFriendsToken.size()==0){
			Toast.makeText(FacebookSocialActivity.this,"未選取Facebook好友", Toast.LENGTH_SHORT).show();	
		}else{
			String msg=socialInfo.getInviteMessage();
			String title=socialInfo.getInviteTitle();
			String[] friendsToken=new String[inviteFriendsToken.size()];
			for(int i=0;i<inviteFriendsToken.size();i++){
				friendsToken[i]=inviteFriendsToken.get(i);
			}
			facebookWrapper.facebookInviteFriends(this, msg, title, friendsToken, new FacebookWrapper.FBCallback<Integer,Bundle>(){
				@Override
				public void onResult(Integer code, Bundle result) {
					// Code 1 means the invite dialog finished; the request id and the friend ids
					// returned by the SDK are reported to the server.
					if(code==1){
						 requestServerInvited(result.getString("request"),result.getStringArrayList("friendsId"));
					}
				}
			});
		}
	}
	
	/**
	 * Checking isFinishing keeps a second close, such as a cancel after the close button, from
	 * calling finish again.
	 */
	private void dispose(){
		if(!isFinishing())
		    finish();
	}
	
	/**
	 * These lifecycle overrides only log or defer to the superclass; no state is saved or
	 * restored, so a recreated activity starts over from onCreate.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "onRestart");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "onRestoreInstanceState");
	}
}
