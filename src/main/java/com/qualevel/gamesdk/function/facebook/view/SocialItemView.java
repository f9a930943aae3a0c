/*
 * Builds a selectable row of an icon, a radio-button label and a selection mark. The icon and the
 * label text come from the SocialItemView XML attributes, and changeDisplayItemView switches the
 * row between its highlighted and plain looks.
 */
package com.qualevel.gamesdk.function.facebook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.qualevel.gamesdk.util.ResourceMan;

public class SocialItemView extends LinearLayout{
	private ImageView itemIcon,itemSelectedIcon;
	private RadioButton itemButton;
	boolean selectedState = false;

	public SocialItemView(Context context, AttributeSet attrs){
		super(context, attrs);

		LayoutInflater.from(context).inflate( ResourceMan.getLayoutId("i1_social_item_view") , this);
		// Must follow the inflate call, since the child views are found in the layout just added.
		initViewElement(context);

		// Xml属性配置
		TypedArray ta = context.obtainStyledAttributes(attrs, ResourceMan.getStyleableIntArray("SocialItemView"));
		int resId = ta.getResourceId(ResourceMan.getStyleableIntId("SocialItemView_background"), -1);
		// -1 marks a missing background attribute, in which case the layout's own icon stays.
		if (resId != -1) {
			itemIcon.setImageResource(resId);
		}

		String buttonText = ta.getString(ResourceMan.getStyleableIntId("SocialItemView_text"));
		// With no text attribute this is null, which leaves the label empty.
		itemButton.setText(buttonText);
		// The TypedArray must be recycled once its values are read.
		ta.recycle();
	}

	public SocialItemView(Context context)
	{
		this(context, null);
	}

	private void initViewElement(Context context){
		itemIcon = (ImageView)findViewById(ResourceMan.getResourceId("icon_social_item"));
		itemButton = (RadioButton)findViewById(ResourceMan.getResourceId("button_item_text"));
		itemSelectedIcon = (ImageView)findViewById(ResourceMan.getResourceId("pic_item_selector"));
	}

	public void changeDisplayItemView(boolean show)
	{
		if(show){
			itemButton.setTextColor(this.getResources().getColor(ResourceMan.getColorId("color_325A9A")));

			itemSelectedIcon.setVisibility(VISIBLE);
		}else{
			itemButton.setTextColor(this.getResources().getColor(ResourceMan.getColorId("color_999999")));

			// INVISIBLE keeps the mark's space, so the row does not shift when the selection
			// changes.
			itemSelectedIcon.setVisibility(INVISIBLE);
		}
	}
}
