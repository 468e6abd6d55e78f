/*
 * Base for grouped lists whose subclasses give the row count and fill each row's button, two icons
 * and two text views. getView inflates a fresh row, wraps its widgets in a ViewItem and hands that
 * to setupViewItem. It then picks the button background from the row's place in the group.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.R;

/**
 * 
 * 每一组第一个显示的列表
 * 
 * */
public abstract class BaseHeadListAdapter extends BaseAdapter {

	/** 上下文 */
	protected final Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BaseHeadListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 显示的条数
	 */
	@Override
	public abstract int getCount();

	/**
	 * 获取Item
	 */
	@Override
	public Object getItem(int position) {
		// Always null, and getItemId always returns 0; the position passed to setupViewItem is the
		// only link to a subclass's data.
		return null;
	}

	/**
	 * 获取ItemId
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 子项数据生成及处理位置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call builds a new row from the layout.
		View itemView = LayoutInflater.from(context).inflate(R.layout.listview_head_item, null);
		Button button = (Button) itemView.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
		TextView upTextView = (TextView) itemView.findViewById(R.id.t1);
		TextView downTextView = (TextView) itemView.findViewById(R.id.t2);
		ImageView rightIcon = (ImageView) itemView.findViewById(R.id.rightIcon);

		// The subclass runs before the backgrounds below, so on a single, first or last row any
		// button background it sets is replaced.
		setupViewItem(position, new ViewItem(button, leftIcon, upTextView, downTextView, rightIcon));

		// With three rows, row 0 gets the head background, row 2 the bottom one, and row 1 keeps
		// whatever the layout or subclass gave it; a lone row gets its own single-row background.
		if (getCount() == 1) {
			button.setBackgroundResource(R.drawable.btn_l_body1);
		} else if (position == 0) {
			button.setBackgroundResource(R.drawable.btn_l_head);
		} else if (position == getCount() - 1) {
			button.setBackgroundResource(R.drawable.btn_l_bottom);
		}

		return itemView;
	}

	/**
	 * 
	 * 设置选项项view信息(需要动态生成和处理的内容在此设置)
	 * 
	 * @param position
	 * @param viewItem
	 *            子项内容
	 */
	public abstract void setupViewItem(int position, ViewItem viewItem);

	/**
	 * 刷新列表
	 */
	@Override
	public void notifyDataSetChanged() {
		// Only forwards to the base class.
		super.notifyDataSetChanged();
	}

	/**
	 * 
	 * 选项项View
	 * 
	 */
	public static class ViewItem {

		/** 按钮 */
		private final Button button;

		/** 最左边图标 */
		private final ImageView leftIcon;

		/** 最右上边提示 */
		private final TextView upTextView;

		/** 最右下边提示 */
		private final TextView downTextView;

		/** 最右边图标 */
		private final ImageView rightIcon;

		/**
		 * 构造方法
		 * 
		 * @param button
		 * @param leftIcon
		 * @param upTextView
		 * @param downTextView
		 * @param rightIcon
		 */
		public ViewItem(Button button, ImageView leftIcon, TextView upTextView, TextView downTextView,
				ImageView rightIcon) {
			// Holds the five widgets found in one row so setupViewItem receives them as one
			// object.
			super();
			this.button = button;
			this.leftIcon = leftIcon;
			this.upTextView = upTextView;
			this.downTextView = downTextView;
			this.rightIcon = rightIcon;
		}

		/**
		 * 获取按钮
		 * 
		 * @return Button
		 */
		public Button getButton() {
			return button;
		}

		/**
		 * 获取左图标
		 * 
		 * @return ImageView
		 */
		public ImageView getLeftIcon() {
			return leftIcon;
		}

		/**
		 * 获取上TextView
		 * 
		 * @return TextView
		 */
		public TextView getUpTextView() {
			return upTextView;
		}

		/**
		 * 获取下TextView
		 * 
		 * @return TextView
		 */
		public TextView getDownTextView() {
			return downTextView;
		}

		/**
		 * 获取右图标
		 * 
		 * @return ImageView
		 */
		public ImageView getRightIcon() {
			return rightIcon;
		}

	}

}
