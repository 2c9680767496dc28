/*
 * Lists people with photo, name, group label and a checkbox, and tracks which of them are
 * selected. The selected list is the caller's own list object, matched by uid rather than
 * identity. Each bind derives the checkbox state from that list. The checkbox listeners add or
 * remove entries and report the list through the callback interface. Rows are grouped by
 * consecutive people type: a header label shows on the first row of each run and a divider on the
 * others.
 */
package com.zennotec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.HDialog;
import com.zennotec.act.PeopleSelectACT;
import com.zennotec.model.Constants;
import com.zennotec.parse.Download;
import com.zennotec.po.People;
import com.zennotec.task.AsyncPhotoTask;
import com.zennotec.utils.ImgProccess;
import com.zennotec.utils.Tools;
import com.zennotec.views.RoundedCornersImage;

import java.io.File;
import java.util.ArrayList;

import www.enjoysay.com.R;

public class PeopleSelectAdapter extends BaseAdapter {

	private final String TAG = PeopleSelectAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	private ArrayList<People> peoples;

	private CheckBoxCallBackListener checkBoxCallBackListener;

	/**
	 * Selected people, shared by reference with the caller, so changes made by the listeners are
	 * visible there. Only setSelectListData replaces a null list with an empty one.
	 */
	private ArrayList<People> flagList;

	private Context context;

	private ImgProccess imgProccess;

	public PeopleSelectAdapter(Context context, LayoutInflater inflater, ArrayList<People> peoples, ArrayList<People> selectPeople, CheckBoxCallBackListener checkBoxCallBackListener) {
		this.context = context;
		this.inflater = inflater;
		this.peoples = peoples;
		this.checkBoxCallBackListener = checkBoxCallBackListener;
		this.flagList = selectPeople;
		imgProccess = new ImgProccess();
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setListData(ArrayList<People> peoples) {
		this.peoples = peoples;
		this.notifyDataSetChanged();
	}

	public void setSelectListData(ArrayList<People> selectPeople) {
		this.flagList = selectPeople;
		if (flagList == null) {
			flagList = new ArrayList<People>();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.peoples.size();
	}

	@Override
	public Object getItem(int position) {
		return peoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			PeopleHolder peopleHolder = new PeopleHolder();
			convertView = inflater.inflate(R.layout.people_select_item, null);
			peopleHolder.photo = (RoundedCornersImage) convertView.findViewById(R.id.photo);
			peopleHolder.horizon_img = (ImageView) convertView.findViewById(R.id.horizon_img);
			peopleHolder.name = (TextView) convertView.findViewById(R.id.name);
			peopleHolder.lable = (TextView) convertView.findViewById(R.id.lable);
			peopleHolder.lableTextSize = peopleHolder.lable.getTextSize();
			peopleHolder.item_lable = convertView.findViewById(R.id.item_lable);
			peopleHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(peopleHolder);
		}
		PeopleHolder peopleHolder = (PeopleHolder) convertView.getTag();
		People people = this.peoples.get(position);
		// Shows an empty name when mName is empty; otherwise shows mTemName if it is non-empty,
		// else mName, both parsed as HTML.
		peopleHolder.name.setText(Tools.isEmpty(people.mName) ? "" : (Tools.isEmpty(people.mTemName) ? Html.fromHtml(people.mName) : Html.fromHtml(people.mTemName)));
		People.PeopleType peopleType = people.lable;
		// Resets the photo to the default image so a recycled row does not keep the previous
		// person's picture while a new one loads.
		peopleHolder.photo.setImageResource(R.drawable.people_friend_default);
		peopleHolder.photo.setTag(R.id.activity_photo, null);
		// NET people always load asynchronously. Other people use the embedded mPhoto bytes when
		// there is no photoName, and load asynchronously otherwise.
		if (peopleType == People.PeopleType.NET) {
			new AsyncPhotoTask(context,people.photoIp,people.photoName,peopleHolder.photo).onExcute();
		} else {
			if (Tools.isEmpty(people.photoName)) {
				if (people.mPhoto != null) {
					peopleHolder.photo.setImageBitmap(BitmapFactory.decodeByteArray(people.mPhoto, 0, people.mPhoto.length));
				}
			} else {
				new AsyncPhotoTask(context,people.photoIp,people.photoName,peopleHolder.photo).onExcute();
			}
		}
		// The listeners are attached before setChecked below, so restoring a recycled box fires
		// chechedChangeListener only when its state changes. Because the state comes from
		// flagList, this never adds a duplicate entry.
		peopleHolder.checkBox.setOnCheckedChangeListener(chechedChangeListener);
		peopleHolder.checkBox.setOnClickListener(clickListener);
		peopleHolder.checkBox.setTag(people);
		peopleHolder.checkBox.setId(position);
		setLabel(peopleHolder, people, position);
		Object item = getItem(position);
		if (item != null) {
			boolean isChecked = false;
			// Linear scan by uid, so each bind costs one pass over the selection.
			for (int i = 0; i < flagList.size(); i++) {
				if (Tools.stringEquals(flagList.get(i).uid, people.uid)) {
					isChecked = true;
					break;
				}
			}
			if (isChecked) {
				people.isChecked = true;
				peopleHolder.checkBox.setChecked(true);
			} else {
				people.isChecked = false;
				peopleHolder.checkBox.setChecked(false);
			}
		}
		peopleHolder.checkBox.setFocusable(true);
		return convertView;
	}

	/**
	 * CompoundButton toggles, firing chechedChangeListener, before this runs, so p.isChecked still
	 * holds the value from the last bind. If p was checked, its uid-matched entry is removed and
	 * the box forced off. The callbacks always run afterwards, onClickListener first.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			People p = (People) v.getTag();
			if (p.isChecked) {
				for (int i = 0; i < flagList.size(); i++) {
					People tp = flagList.get(i);
					if (Tools.stringEquals(tp.uid, p.uid)) {
						removePeople(tp);
						((CheckBox) v).setChecked(false);
						break;
					}
				}
			}
			checkBoxCallBackListener.onClickListener();
			checkBoxCallBackListener.onCheckedChanged(flagList);
		}
	};

	/**
	 * Checking adds p unless its uid is already selected. Unchecking removes by uid for SELECT
	 * rows, but removes the object p itself for other types.
	 */
	private CompoundButton.OnCheckedChangeListener chechedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			People p = (People) buttonView.getTag();
			if (isChecked) {
				boolean flag = false;
				for (int i = 0; i < flagList.size(); i++) {
					People tp = flagList.get(i);
					if (Tools.stringEquals(tp.uid, p.uid)) {
						flag = true;
						break;
					}
				}
				if (!flag) {
					flagList.add(p);
				}
			} else {
				if (p.lable == People.PeopleType.SELECT) {
					for (int i = 0; i < flagList.size(); i++) {
						People tp = flagList.get(i);
						if (Tools.stringEquals(tp.uid, p.uid)) {
							removePeople(tp);
							break;
						}
					}
				} else {
					removePeople(p);
				}
			}
		}
	};

	/**
	 * Picks a label text, defaulting to friend; REGIST_CONTANCT rows get a header with empty text.
	 * SELECT rows only ever show the divider. Otherwise row 0 shows the header, and a later row
	 * shows it only when its type differs from the row above. For example, types CONTACT, CONTACT,
	 * NET give a contact header, a divider, then a friend header.
	 */
	private void setLabel(PeopleHolder holder, People people, int position) {
		People.PeopleType peopleType = people.lable;
		String type = context.getString(R.string.friend);
		if (peopleType == People.PeopleType.LOCAL_CONTACT) {
			type = context.getString(R.string.contact);
		} else if (peopleType == People.PeopleType.NET) {
			type = context.getString(R.string.friend);
		} else if (peopleType == People.PeopleType.REGIST_CONTANCT) {
			type = "";
		} else if (peopleType == People.PeopleType.SELECT) {
			holder.horizon_img.setVisibility(View.VISIBLE);
			holder.item_lable.setVisibility(View.GONE);
			return;
		}
		// Restores the size saved at inflation, since an earlier bind of this recycled row may
		// have set it to 0.
		holder.lable.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.lableTextSize);
		if (position == 0) {
			holder.horizon_img.setVisibility(View.GONE);
			holder.item_lable.setVisibility(View.VISIBLE);
			holder.lable.setText(type);
		} else {
			People p = this.peoples.get(position - 1);
			People.PeopleType pType = p.lable;
			if (peopleType == pType) {
				holder.horizon_img.setVisibility(View.VISIBLE);
				holder.item_lable.setVisibility(View.GONE);
				// Same group as the row above: only the divider shows. The label text size is set
				// to 0 here and restored from the holder before each later bind.
				holder.lable.setTextSize(0);
			} else {
				holder.horizon_img.setVisibility(View.GONE);
				holder.item_lable.setVisibility(View.VISIBLE);
				holder.lable.setText(type);
			}
		}
	}

	/**
	 * Synchronized on the adapter; any exception from the removal is printed and swallowed.
	 */
	private synchronized void removePeople(People tp) {
		try {
			flagList.remove(tp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reqPhotoPic(People p, ImageView imageView) {
		if (p == null || Tools.isEmpty(p.photoName))
			return;
		String photoPath = "/sdcard/DCIM/Camera/.zennotec" + Tools.subString(p.photoName) + ".jpg";
		File f = new File(photoPath);
		if (!f.exists() || f.length() <= 0) {
			String url = "http://" + p.photoIp + "/api/real/pic?f=jpg&n=" + p.photoName + "&w=100&h=100";
			Download download = new Download(url, f.toString(), new PhotoDialog(f, imageView), context);
			((PeopleSelectACT) context).application.addTask(download.asTask(), Constants.TASKTYPE_DOWN);
		} else {
			imgProccess.showPhoto(f, imageView);
		}
	}

	private class PhotoDialog implements HDialog {

		File f;
		ImageView imageView;

		public PhotoDialog(File f, ImageView imageView) {
			this.f = f;
			this.imageView = imageView;
		}

		@Override
		public void show() {

		}

		@Override
		public void setPercent(int per) {

		}

		@Override
		public void hit() {
			imgProccess.showPhoto(f, imageView);
		}

		@Override
		public void error() {

		}
	}

	/**
	 * lableTextSize records the label's text size from inflation so setLabel can restore it.
	 */
	class PeopleHolder {
		RoundedCornersImage photo;
		ImageView horizon_img;
		TextView name;
		TextView lable;
		float lableTextSize;
		View item_lable;
		CheckBox checkBox;
	}

	/**
	 * Both methods are invoked on every checkbox click, onClickListener first. onCheckedChanged
	 * receives the live shared selection list.
	 */
	public interface CheckBoxCallBackListener {
		public void onCheckedChanged(ArrayList<People> peoples);

		public void onClickListener();
	}
}
