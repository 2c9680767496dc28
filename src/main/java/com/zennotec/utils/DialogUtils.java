/*
 * Builds and shows the app's standard dialogs on the Context passed to the constructor: spinner
 * progress, confirm/cancel alerts, single- and multi-choice lists, a date picker and a popup
 * window. Alert and list dialogs report clicks through DialogCallBack, echoing back a
 * caller-chosen resultCode so one callback can tell several dialogs apart. Most builders catch any
 * exception while building or showing, print it and carry on. A call may therefore return a dialog
 * that is not showing, or null from the list builders. keepDialog and distoryDialog work as a pair
 * on the same dialog.
 */
package com.zennotec.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.util.Calendar;

import www.enjoysay.com.R;

public class DialogUtils {

	protected final String TAG = DialogUtils.class.getSimpleName();

	private Context mContext;

	public DialogUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * which is the platform's button or row index; resultCode is whatever value the caller passed
	 * when showing the dialog, unchanged.
	 */
	public interface DialogCallBack {
		public void doPositiveClick(DialogInterface dialogInterface, int which, int resultCode);

		public void doNegativeClick(DialogInterface dialogInterface, int which, int resultCode);
	}

	public ProgressDialog showProgress(int resid) {
		return showProgress(resid, true);
	}

	/**
	 * The dialog is created before the try, so it is returned even when setMessage or show throws,
	 * for example on an unknown resid.
	 */
	public ProgressDialog showProgress(int resid, boolean cancelAble) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getString(resid));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(cancelAble);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * Reuses the given dialog when it is not null, so repeated calls update one spinner instead of
	 * stacking new ones; a null argument gets a fresh dialog, which the caller keeps from the
	 * return value.
	 */
	public ProgressDialog showProgress(ProgressDialog progressDialog, int resid, boolean cancelAble) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
		}
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(mContext.getString(resid));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(cancelAble);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * Here resid is the message text itself, and the dialog is always cancelable.
	 */
	public ProgressDialog showProgress(String resid) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		try {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(resid);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * @param titleId
	 *            标题
	 * @param contentId
	 *            内容
	 * @param view
	 *            自定义视图
	 * @param back
	 *            回调接口
	 * @param resultCode
	 *            返回码
	 * @param cancelAble
	 *            是否显示取消按钮
	 */
	public void showAlertDialog(int titleId, int contentId, View view, final DialogCallBack back, final int resultCode, boolean cancelAble) {
		showAlertDialog(titleId, contentId, R.string.confirm, R.string.cancel, view, back, resultCode, cancelAble);
	}

	/**
	 * Unlike the String overload, this sets title, message and view unconditionally; an invalid
	 * titleId throws inside the try, so the error is printed and no dialog appears.
	 */
	public void showAlertDialog(int titleId, int contentId, int confirmId, int cancelId, View view, final DialogCallBack back, final int resultCode,
			boolean cancelAble) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(mContext.getString(titleId));
			dialog.setMessage(contentId);
			dialog.setView(view);
			dialog.setPositiveButton(confirmId, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (back != null) {
						back.doPositiveClick(dialogInterface, which, resultCode);
					}
				}
			});

			// Without cancelAble there is only the positive button. A null back still lets the
			// buttons close the dialog but reports nothing.
			if (cancelAble) {
				dialog.setNegativeButton(cancelId, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (back != null) {
							back.doNegativeClick(dialogInterface, which, resultCode);
						}
					}
				});
			}
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlertDialog(String title, String msg, View view, final DialogCallBack back, final int resultCode, boolean cancelAble) {
		showAlertDialog(title, msg, mContext.getString(R.string.confirm), mContext.getString(R.string.cancel), view, back, resultCode, cancelAble);
	}

	/**
	 * An empty title or message, as judged by Tools.isEmpty, and a null view are left out of the
	 * dialog rather than shown blank.
	 */
	public void showAlertDialog(String title, String msg, String confirm, String cancel, View view, final DialogCallBack back, final int resultCode,
			boolean cancelAble) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			if (!Tools.isEmpty(title)) {
				dialog.setTitle(title);
			}
			if (!Tools.isEmpty(msg)) {
				dialog.setMessage(msg);
			}
			if (view != null) {
				dialog.setView(view);
			}
			dialog.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (back != null) {
						back.doPositiveClick(dialogInterface, which, resultCode);
					}
				}
			});

			if (cancelAble) {
				dialog.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (back != null) {
							back.doNegativeClick(dialogInterface, which, resultCode);
						}
					}
				});
			}
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Dialog showChoiceAlertDialog(int titleId, Context mcontext, String[] str, final DialogCallBack back, int resultCode) {
		return showChoiceAlertDialog(titleId, mcontext, str, back, resultCode, 0, false);
	}

	public Dialog showChoiceAlertDialog(int titleId, Context mcontext, String[] str, final DialogCallBack back, final int resultCode, int showObject,
			boolean showDesign) {
		ListAdapter adapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_list_item_1, str);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		// Title ids of 0 or below mean no title.
		if (titleId > 0) {
			builder.setTitle(titleId);
		}
		return buildSingleChoice(back, resultCode, showObject, showDesign, adapter, builder);
	}

	public Dialog showChoiceAlertDialog(String title, Context mcontext, String[] str, final DialogCallBack back, final int resultCode, int showObject,
			boolean showDesign) {
		ListAdapter adapter = new ArrayAdapter<String>(mcontext, android.R.layout.simple_list_item_1, str);
		AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
		if (!Tools.isEmpty(title)) {
			builder.setTitle(title);
		}
		return buildSingleChoice(back, resultCode, showObject, showDesign, adapter, builder);
	}

	/**
	 * Shared tail of both showChoiceAlertDialog overloads; -1 as the checked item means no row
	 * starts selected. Tapping a row dismisses the dialog first and then calls doPositiveClick
	 * with the row index as which, so the second row gives which 1. The negative button appears
	 * only when showDesign is true, with showObject used as its label string resource id. Returns
	 * null if create or show threw.
	 */
	private Dialog buildSingleChoice(final DialogCallBack back, final int resultCode, int showObject, boolean showDesign, ListAdapter adapter, AlertDialog.Builder builder) {
		Dialog dialog = null;
		try {
			builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					if (back != null) {
						back.doPositiveClick(dialogInterface, which, resultCode);
					}
				}
			});
			if (showDesign) {
				builder.setNegativeButton(showObject, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (null != back) {
							back.doNegativeClick(dialogInterface, which, resultCode);
						}
					}
				});
			}

			dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/**
	 * 多选对话框
	 * 
	 * @param contentId
	 *            标题
	 * @param str
	 *            选项
	 * @param booleans
	 *            选中状态
	 * @param multiClick
	 *            多选回调
	 * @param posListener
	 *            确定按钮回调
	 */
	public void showMultiChoiceAlertDialog(int contentId, String[] str, boolean[] booleans, DialogInterface.OnMultiChoiceClickListener multiClick,
			DialogInterface.OnClickListener posListener) {
		// booleans gives the starting checked state of each item in str. multiClick hears each
		// toggle and posListener the confirm button; there is no cancel button.
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(contentId);
			dialog.setMultiChoiceItems(str, booleans, multiClick);
			dialog.setPositiveButton(R.string.confirm, posListener);
			dialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDatePickerDialog(DatePickerDialog.OnDateSetListener dateSet) {
		// Opens on today's date; Calendar.MONTH is zero-based, which is the month form
		// DatePickerDialog takes.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog mPickerDialog = new DatePickerDialog(mContext, dateSet, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		mPickerDialog.show();
	}

	/*
	 * 修改Dialog 可以保持显示
	 */

	public void keepDialog(DialogInterface dialogInterface) {
		// Looks up a field named mShowing on the dialog's direct superclass and sets it to false
		// through reflection. If that superclass declares no such field, the exception is printed
		// and the dialog is left as is.
		try {
			Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void distoryDialog(DialogInterface dialogInterface) {
		try {
			Field field = dialogInterface.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// Sets the same mShowing field back to true, restoring what keepDialog cleared.
			field.set(dialogInterface, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sized to wrap its content, with outside touches and focus enabled; the caller still has to
	 * show the returned window.
	 */
	public PopupWindow initPopWindow(View view, int windowStyleId, int bgResourceId) {
		PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(bgResourceId));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(windowStyleId);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		return mPopupWindow;
	}
}
