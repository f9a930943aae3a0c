/*
 * Draws an invitation progress bar made of three parts: a fill image sized to the current count as
 * a share of the last list value, a count label kept inside the background, and one dot for each
 * list value, marked reached or not. setCurrentInvitedNum only stores the count. setAwardNumList
 * stores the list and registers a pre-draw listener that does all the measuring and placing. The
 * count must therefore be set before that listener runs. Widths are read from the inflated child
 * views at that moment, when layout has already sized them.
 */
package com.qualevel.gamesdk.function.facebook.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.gamesdk.util.ResourceMan;

import java.util.List;

public class DotProgressBar extends RelativeLayout {

	Context mContext;
	RelativeLayout progressBarContainer;
	TextView reachText;
	ImageView loadingView;
	ImageView loadingViewbg;
	ImageView currentView;
	ImageView reachView;
	/**
	 * The last entry is taken as the full-scale value, so the list must not be empty and should
	 * end with its largest value.
	 */
	List<Double> mNumList;
	/**
	 * Stored as a double so the percent divisions below are not integer divisions.
	 */
	double mCurrentCount;
	
	public DotProgressBar(Context context) {
		this(context, null);
	}

	public DotProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// ViewGroups skip onDraw by default; clearing this flag lets the onDraw override below
		// run.
		setWillNotDraw(false);
		// Inflated into this layout itself, which must happen before initViewElement looks the
		// children up.
		LayoutInflater.from(context).inflate( ResourceMan.getLayoutId("i1_dot_progress_view") , this);
		initViewElement(context);
	}
	
	private void initViewElement(Context context){
		loadingView=(ImageView)findViewById(ResourceMan.getResourceId("view_progressbar_loading"));
		loadingViewbg = (ImageView)findViewById(ResourceMan.getResourceId("view_progressbar_bg"));
		currentView = (ImageView)findViewById(ResourceMan.getResourceId("view_progressbar_current"));
		reachView = (ImageView) findViewById(ResourceMan.getResourceId("view_progressbar_hover"));
		reachText = (TextView) findViewById(ResourceMan.getResourceId("progressbar_reach_text"));
		progressBarContainer = (RelativeLayout) findViewById(ResourceMan.getResourceId("progressbar_container"));
	}
	
	/**
	 * 设置当前邀请人數
	 * @param num 当前邀请人数
	 */
	public void setCurrentInvitedNum(int num){
		// Only stores the value; nothing is laid out again until the listener registered by
		// setAwardNumList runs.
		this.mCurrentCount=num;
	}
	
	/**
	 * 设置进度条上显示点的集合
	 */
	public void setAwardNumList(List<Double> awardNumList){
		this.mNumList = awardNumList;
		// Each call registers another pre-draw listener.
		updateProgressBarView();
		
	}
	
	/**
	 * 在绘制前根据当前数据刷新进度条、数字和点的显示
	 */
	private void updateProgressBarView(){
		ViewTreeObserver vtb = loadingView.getViewTreeObserver();
		vtb.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressLint("NewApi") public boolean onPreDraw() {
				
				if(mNumList!=null){
					boolean reachDot = false;
					int bgViewWith = loadingViewbg.getWidth();
					int dotViewWith = reachView.getWidth();
					int currentViewWith = currentView.getWidth();
					int reachTextWith = reachText.getWidth();
					// Example: with list [3, 5, 10], current 4 and a 300 px background, percent is
					// 0.4 and the fill becomes 120 px wide.
					double maxCount = mNumList.get(mNumList.size()-1);
					double percent = mCurrentCount/maxCount;
					//重设proress bar宽度
					ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
					layoutParams.width = (int) (bgViewWith * percent);
					loadingView.setLayoutParams(layoutParams);
					loadingView.setVisibility(View.VISIBLE);
					//邀请数量数字显示
					reachText.setText(String.valueOf((int)mCurrentCount));
					//控制邀请数字显示不能超出背景图
					double maxlength = bgViewWith * percent + reachTextWith / 2;
					// Centering the label on the fill end could push it past the right edge, so in
					// that case it is right-aligned instead. With a 40 px label and the fill
					// ending at 120, 140 < 300 gives x = 100. At current 10 the fill ends at 300,
					// and 320 >= 300 gives x = 260.
					if( maxlength >= bgViewWith) {
						reachText.setX(bgViewWith - reachTextWith);
					}else {
						reachText.setX((int)(bgViewWith * percent) - reachTextWith / 2);
					}
					
					//初始化dot集合
					for (double p : mNumList){
						// Dots use max+1 as their scale, unlike the fill. With max 10 and a 300 px
						// background, the dot for 10 lands at about 272 px before it is centred by
						// half the dot width.
						percent = p/(maxCount+1);//控制dot不能显示到背景图最后一个icon位置
						ImageView dotView = new ImageView(mContext);
						// Values below the count and a value equal to it get the reached image. An
						// equal value also records that the count sits exactly on a dot.
						if (p<mCurrentCount){
							dotView.setImageResource(ResourceMan.getDrawableId("i1_progressbar_dot_hover"));
						}else if(p>mCurrentCount){
							dotView.setImageResource(ResourceMan.getDrawableId("i1_progressbar_dot_unreach"));
						}else if(p==mCurrentCount){
							reachDot = true;
							dotView.setImageResource(ResourceMan.getDrawableId("i1_progressbar_dot_hover"));
						}
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						dotView.setLayoutParams(params);
						dotView.setX((int)(bgViewWith * percent) - dotViewWith / 2);
						// Inserted at child index 3, which needs at least three children already
						// in the container, so each dot is placed above the first three children.
						progressBarContainer.addView(dotView, 3);
					}

					//重设current位置
					if (mCurrentCount==0){
						currentView.setVisibility(View.INVISIBLE);
						reachText.setVisibility(View.INVISIBLE);
					}else {
						percent = mCurrentCount/(maxCount+1);
						currentView.setX((int)(bgViewWith * percent) - currentViewWith / 2);
						// The marker shows only when the count matches a dot value exactly;
						// otherwise it is GONE.
						if (reachDot){
							currentView.setVisibility(View.VISIBLE);
						}else{
							currentView.setVisibility(View.GONE);
						}
					}
					// The observer taken above is merged away once the view is attached.
					loadingView.getViewTreeObserver().removeOnPreDrawListener(this);
					
				}
				// Returning false cancels this drawing pass, so the frame is drawn again with the
				// new widths and positions.
				return false;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bgViewWith = loadingViewbg.getWidth();
		// Writes the background width to standard output on every draw.
		System.out.println("---------onDraw---------"+bgViewWith);
	}
}
