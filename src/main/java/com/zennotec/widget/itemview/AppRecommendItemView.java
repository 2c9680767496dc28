/*
 * Row view for an app recommendation. prepareItemView looks up the icon, title, content and
 * install button once, and setObject fills them from an AppRecommendItem. The button's listener
 * reads whichever AppRecommend setObject stored last, so a click follows the current item and
 * opens its URL through ZennoTecUtils.
 */
package com.zennotec.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotec.parse.pojo.AppRecommend;
import com.zennotec.utils.ZennoTecUtils;
import com.zennotec.widget.AsyncImageRoundCornerView;
import com.zennotec.widget.item.AppRecommendItem;
import com.zennotec.widget.item.Item;

import www.enjoysay.com.R;

public class AppRecommendItemView extends LinearLayout implements ItemView {
private Context mContext;
	private AppRecommend recomment;
	private AppRecommendItem recommentItem;
	private AsyncImageRoundCornerView iconImg;
	private TextView titleTv;
	private TextView contentTv;
	private Button installBtn;

	public AppRecommendItemView(Context context) {
		super(context);
		this.mContext = context;
	}

	public AppRecommendItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	public void prepareItemView() {
		iconImg = (AsyncImageRoundCornerView) findViewById(R.id.icon_img);
		// Starts with no icon URL until setObject supplies one.
		iconImg.setUrl(null);

		titleTv = (TextView) findViewById(R.id.title_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);
		installBtn = (Button) findViewById(R.id.install_btn);
		installBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recomment != null && recomment.getUrl() != null) {
					ZennoTecUtils.openUrl(recomment.getUrl(), mContext);
				}
			}
		});
	}

	@Override
	public void setObject(Item item) {
		// Items of any other type are ignored, and the row keeps what it showed before.
		if (item instanceof AppRecommendItem) {
			recommentItem = (AppRecommendItem) item;
			recomment = recommentItem.recommend;
		} else {
			return;
		}
		// With no AppRecommend only the icon is cleared; the title, content and button keep their
		// earlier values.
		if (recomment == null) {
			iconImg.setUrl(null);
			return;
		}
		// The icon URL is built from getNs and asks for a 200 by 200 PNG; without getNs the icon
		// is cleared.
		if (recomment.getNs() != null) {
			iconImg.setUrl("http://img.photo-host.example/api/real/pic?f=png&n=" + recomment
					.getNs()
					+ "&w=200&h=200&p=80");
		} else {
			iconImg.setUrl(null);
		}

		// A null title or content leaves the previous text in place.
		if (recomment.getW() != null) {
			titleTv.setText(recomment.getW());
		}

		if (recomment.getW2() != null) {
			contentTv.setText(recomment.getW2());
		}
		// Installed apps get a pressed, unclickable button labelled installed; otherwise the
		// button is clickable and labelled install.
		if(recommentItem.isInstall){
			installBtn.setClickable(false);
			installBtn.setPressed(true);
			installBtn.setText(R.string.installed);
		} else {
			installBtn.setClickable(true);
			installBtn.setPressed(false);
			installBtn.setText(R.string.install);
		}
	}
}
