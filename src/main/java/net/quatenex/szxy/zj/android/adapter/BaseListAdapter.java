/*
 * Base for list rows with a button, left icon and text, a red-dot icon, right text, two right
 * icons and a checkbox; subclasses give the count and fill each row through setupViewItem. Each
 * getView inflates a new row, collects those eight widgets into a ViewItem, lets the subclass set
 * them, and then sets the button background for the first, last or only row. The layout must hold
 * every id looked up here, since findViewById gives null for a missing one.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.R;

/**
 * 
 * 列表显示控制类
 * 
 * */
public abstract class BaseListAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	protected final Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public BaseListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 列表总条目
	 */
	@Override
	public abstract int getCount();

	/**
	 * 获取List指定条目中内容
	 */
	@Override
	public Object getItem(int position) {
		// Always null, and ids are always 0; subclasses reach their own data only through the
		// position given to setupViewItem.
		return null;
	}

	/**
	 * 获取List条目id(未用到)
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 每个条目的View实现，由此处定义
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Not reusing convertView means every widget starts from the layout's defaults on each
		// call.
		View itemView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
		Button button = (Button) itemView.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
		TextView leftTextView = (TextView) itemView.findViewById(R.id.t1);
		ImageView redPoint = (ImageView) itemView.findViewById(R.id.redPoint);
		ImageView rightIcon = (ImageView) itemView.findViewById(R.id.rightIcon);
		TextView rightTextView = (TextView) itemView.findViewById(R.id.t2);
		ImageView rightIcon2 = (ImageView) itemView.findViewById(R.id.rightIcon2);
		CheckBox checkbox = (CheckBox)itemView.findViewById(R.id.checkbox);

		// The constructor order differs from the lookup order above: right text comes before the
		// right icon, then the checkbox, then the second right icon, so new widgets must be placed
		// to match.
		setupViewItem(position, new ViewItem(button, leftIcon, leftTextView, redPoint, rightTextView, rightIcon,checkbox,rightIcon2));

		// Backgrounds are set after the subclass, so they win on the only, first and last rows;
		// with two rows, row 0 gets the head and row 1 the bottom background.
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
	 * 设置项View细节（需由子类自行实现）
	 * 
	 * @param position
	 * @param viewItem
	 */

	public abstract void setupViewItem(int position, ViewItem viewItem);

	/**
	 * 
	 * 选项项View，此为子项下单个元素，因包含多个元素，故做此封装
	 * 
	 * 
	 */
	public static class ViewItem {

		/** 按钮 */
		private final Button button;

		/** 左图标 */
		private final ImageView leftIcon;

		/** 左文字显示 */
		private final TextView leftTextView;

		/** 中红点提示 */
		private final ImageView redPoint;

		/** 右文字提示 */
		private final TextView rightTextView;

		/** 右图标 */
		private final ImageView rightIcon;
		
		/** 选择按钮 */
		private final CheckBox checkbox;
		
		/** 右图标2*/
		private final ImageView rightIcon2;


		/**
		 * 构造方法
		 * 
		 * @param button
		 * @param leftIcon
		 * @param leftTextView
		 * @param redPoint
		 * @param rightTextView
		 * @param rightIcon
		 */
		protected ViewItem(Button button, ImageView leftIcon, TextView leftTextView, ImageView redPoint,
				TextView rightTextView, ImageView rightIcon, CheckBox checkbox, ImageView rightIcon2) {
			// Protected, so outside this package only subclasses can build one; every field is
			// final and set once here.
			super();
			this.button = button;
			this.leftIcon = leftIcon;
			this.leftTextView = leftTextView;
			this.redPoint = redPoint;
			this.rightTextView = rightTextView;
			this.rightIcon = rightIcon;
			this.checkbox = checkbox;
			this.rightIcon2=rightIcon2;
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
		 * 获取选择框
		 * 
		 * @return CheckBox
		 */
		public CheckBox getCheckbox() {
			// No click handling is attached to the checkbox here; any listener has to be added in
			// setupViewItem.
			return checkbox;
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
		 * 获取左文字
		 * 
		 * @return TextView
		 */
		public TextView getLeftTextView() {
			return leftTextView;
		}

		/**
		 * 获取红点图标
		 * 
		 * @return ImageView
		 */
		public ImageView getRedPoint() {
			return redPoint;
		}

		/**
		 * 获取右文字
		 * 
		 * @return TextView
		 */
		public TextView getRightTextView() {
			return rightTextView;
		}

		/**
		 * 获取右侧图标
		 * 
		 * @return ImageView
		 */
		public ImageView getRightIcon() {
			return rightIcon;
		}
		/**
		 * 获取右侧图标2
		 * 
		 * @return ImageView
		 */
		public ImageView getRightIcon2(){
			return rightIcon2;
		}

	}

}
