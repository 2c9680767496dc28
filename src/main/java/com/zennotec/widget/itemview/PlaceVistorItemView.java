/*
 * Row view for a place visitor. prepareItemView looks up the rank, photo, name and summary views,
 * and setObject fills them from a PlaceVistorItem. When the item has a signed user, the name,
 * summary and photo come from its UserLeader; otherwise they come from the item's own name,
 * content, ip and ns. Each bind starts a new AsyncPhotoTask for the photo.
 */
package com.zennotec.widget.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.model.UserLeader;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.widget.item.Item;
import com.zennotec.widget.item.PlaceVistorItem;

import java.text.NumberFormat;

import www.enjoysay.com.R;

public class PlaceVistorItemView extends RelativeLayout implements ItemView {

	private ImageView vistorImg;
	private TextView nameTv;
	private TextView contentTv;
	private TextView rankTv;

	private PlaceVistorItem vistorItem;
	private Context context;

	public PlaceVistorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void prepareItemView() {
		rankTv = (TextView) findViewById(R.id.visitor_rank);
		vistorImg = (ImageView) findViewById(R.id.visitor_photo);
		nameTv = (TextView) findViewById(R.id.visitor_name);
		contentTv = (TextView) findViewById(R.id.visitor_summary);
	}

	@Override
	public void setObject(Item item) {
		// A null item or another Item type leaves the row unchanged.
		if (item == null) {
			return;
		} else if (item instanceof PlaceVistorItem) {
			vistorItem = (PlaceVistorItem) item;
		} else {
			return;
		}

		// The first item's rank is red and every other rank is black.
		if (vistorItem.isFirst()) {
			rankTv.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			rankTv.setTextColor(context.getResources().getColor(R.color.black));
		}
		rankTv.setText(vistorItem.getId());

		if (vistorItem.getSignedUser() != null) {
			UserLeader leader = vistorItem.getSignedUser();
			nameTv.setText(leader.user.username);
			String content = "";
			// The summary starts from ti, or is empty when ti is null.
			if (leader.ti != null) {
				content = leader.ti;
			}
			// A non-blank wzc is parsed as an integer, which picks the plural form, and is
			// formatted with the default locale's grouping; for example "1234" becomes 1,234 and
			// is appended after a space. A non-numeric value throws NumberFormatException.
			if (leader.user.wzc != null && !leader.user.wzc.trim().equals("")) {
				content += " "
						+ context.getResources().getQuantityString(
								R.plurals.leader_board_summary_visited,
								Integer.valueOf(leader.user.wzc),
								NumberFormat.getIntegerInstance().format(
										Integer.valueOf(leader.user.wzc)));
			}

			contentTv.setText(content);

			new AsyncPhotoTask(context, leader.user.ip, leader.user.ns,
					vistorImg).onExcute();
		} else {
			nameTv.setText(vistorItem.getName());
			contentTv.setText(vistorItem.getContent());
			new AsyncPhotoTask(context, vistorItem.getIp(),
					vistorItem.getNs(), vistorImg).onExcute();

		}

	}
}
