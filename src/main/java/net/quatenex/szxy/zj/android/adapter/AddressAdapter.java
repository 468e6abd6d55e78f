/*
 * Builds rows of an address-book list from a list of menu entries, picking the row by the entry's
 * runtime type. An activity entry gets a launch button plus call and SMS icons. A selection entry
 * gets a checkbox tied to a shared list of selected users. A split entry becomes a plain
 * section-title view. Every getView call goes through drawItem, which inflates a fresh row and
 * ignores convertView; selection clicks add to or remove from the selected-user list in place,
 * then notify the two optional listeners, and the notifyDataSetChanged overloads swap in new lists
 * before the list redraws.
 */
package net.quatenex.szxy.zj.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.ActivityMenuDto;
import net.quatenex.szxy.zj.android.entity.BaseMenuDto;
import net.quatenex.szxy.zj.android.entity.EtohUser;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.SelectionMenuDto;
import net.quatenex.szxy.zj.android.entity.SplitMenuDto;
import net.quatenex.szxy.zj.android.util.AnBitmapUtilsFace;

/**
 * 
 * 
 * 通讯录数据加载类
 * 
 * */
public class AddressAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private final Context context;
	/**
	 * 数据源
	 */
	private List<BaseMenuDto> baseMenuDtoList;
	/**
	 * 已选中的用户列表
	 */
	private List<EtohUser> selectedUserList;
	/**
	 * 已选中用户数目变化监听
	 */
	private SelectedUsersNumChangeListener selectedUserNumChangeListener;
	
	/**
	 * 全选监听
	 */
	private IsAllSelectedChangeListener isAllSelectedChangeListener;
	/**
	 * 登录用户信息
	 */
	private LoginedUser loginedUser;

	/**
	 * Each constructor stores only what it is given, and any field it skips stays null. The code
	 * below null-checks the login user and both listeners but not selectedUserList, so a list
	 * holding selection entries needs a constructor that supplies that list.
	 */
	public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
	}

	public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
	}

	public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
	        SelectedUsersNumChangeListener selectedUserNumChangeListener) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
	}
	
	public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList,
	        SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener) {
		super();
		this.context = context;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		this.isAllSelectedChangeListener = isAllSelectedChangeListener;
	}

	public AddressAdapter(Context context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList,
	        List<EtohUser> selectedUserList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
	}

	public AddressAdapter(Context context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
	}

	public AddressAdapter(Context context, LoginedUser loginedUser, List<BaseMenuDto> baseMenuDtoList,
	        List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
	}
	
	public AddressAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, LoginedUser loginedUser,
	        List<EtohUser> selectedUserList, SelectedUsersNumChangeListener selectedUserNumChangeListener, IsAllSelectedChangeListener isAllSelectedChangeListener) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;
		this.baseMenuDtoList = baseMenuDtoList;
		this.selectedUserList = selectedUserList;
		this.selectedUserNumChangeListener = selectedUserNumChangeListener;
		this.isAllSelectedChangeListener = isAllSelectedChangeListener;
	}
	
	@Override
	public int getCount() {
		// The row count is the size of the current list; a null list makes this throw.
		return baseMenuDtoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so anything asking the adapter for an item gets nothing back; entries are
		// only read inside drawItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		return drawItem(position, convertView, parent);
	}


	/**
	 * 画子项
	 * 
	 * @param position
	 * @return
	 */
	private View drawItem(final int position, View convertView, final ViewGroup parent) {
		// A new row is inflated on every call with no parent, so no widget state carries over
		// between calls and each branch below sets up its own widgets from the layout defaults.
		View itemView = LayoutInflater.from(context).inflate(R.layout.listview_txl_item, null);

		final CheckBox selectCheckBox = (CheckBox) itemView.findViewById(R.id.selectCheckBox);
		Button button = (Button) itemView.findViewById(R.id.btn);
		ImageView portraitImageView = (ImageView) itemView.findViewById(R.id.portraitImageView);
		TextView nameText = (TextView) itemView.findViewById(R.id.nameText);
		TextView phoneText = (TextView) itemView.findViewById(R.id.phoneText);
		ImageView phoneIcon = (ImageView) itemView.findViewById(R.id.phoneIcon);
		ImageView sendSmsIcon = (ImageView) itemView.findViewById(R.id.sendSmsIcon);

		final BaseMenuDto dto = baseMenuDtoList.get(position);
		
		// Entry types are tested in this order; an entry matching none of the three falls through
		// and returns the unfilled row from the common layout.
		if (dto instanceof ActivityMenuDto) {
			
			final ActivityMenuDto activityMenuDto = (ActivityMenuDto) dto;
			nameText.setText(activityMenuDto.getUser().getName());
			// Users who are neither parents nor students see a masked phone number, while parents
			// and students see the contact's subject instead; with no logged-in user the phone
			// text keeps its layout value.
			if (loginedUser != null && !loginedUser.isParent() && !loginedUser.isStudent()) {
				// The mask covers characters 3 to 7: for "13812345678", substring(3, 8) is "12345"
				// and the text becomes "138*****678". replace swaps every place those five
				// characters occur, and numbers of eight characters or fewer are shown unmasked.
				if(activityMenuDto.getUser().getPhone() != null && activityMenuDto.getUser().getPhone().length() > 8){
				//隐藏电话号码的5位数为“*****”
				phoneText.setText(activityMenuDto.getUser().getPhone().replace(activityMenuDto.getUser().getPhone()
						.substring(3, 8), "*****"));
				}else{
				// Reached when the number is null or at most eight characters long; a null number
				// shows as empty text.
				phoneText.setText(activityMenuDto.getUser().getPhone() == null ? "" : activityMenuDto.getUser().getPhone());
				}
			} else if (loginedUser != null && (loginedUser.isParent() || loginedUser.isStudent())) {

				// A null subject leaves the phone text at its layout value.
				if (activityMenuDto.getUser().getSubject() != null) {
					phoneText.setText(activityMenuDto.getUser().getSubject());
				}
			}
			
			
			//1.下载用户头像
			if (activityMenuDto.getUser().getHeadIconUrl() != null && !"".equals(activityMenuDto.getUser().getHeadIconUrl())) {
				
				// The default portrait drawable is decoded once and passed as both bitmap
				// arguments of AnBitmapUtilsFace.display.
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);
				AnBitmapUtilsFace.display(portraitImageView, activityMenuDto.getUser().getHeadIconUrl(), 
				        bitmap, bitmap, true);
				
			//2.若没有则显示默认头像
			} else {
				// With no URL the default picture is set as the view's background, not its image.
				portraitImageView.setBackgroundResource(R.drawable.photo_default_imassgelist);
			}

			// The button opens the entry's activity class through an explicit intent, and adds the
			// entry's bundle as extras only when there is one.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, activityMenuDto.getActivityClass());
					// setFlags replaces any flags already on the intent with this single flag.
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					if (activityMenuDto.getBundle() != null) {
						intent.putExtras(activityMenuDto.getBundle());
					}
					context.startActivity(intent);
				}
			});
			
			phoneIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.setAction(Intent.ACTION_CALL);
					// The call and SMS intents use the full unmasked phone number, not the masked
					// text shown in the row; ACTION_CALL dials at once and needs the call-phone
					// permission.
					intent.setData(Uri.parse("tel:" + activityMenuDto.getUser().getPhone()));
					context.startActivity(intent);
					
				}
			});
			
			sendSmsIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + activityMenuDto.getUser().getPhone()));
					context.startActivity(intent);
					
				}
			});
			
		} else if(dto instanceof SelectionMenuDto) {
			
			final SelectionMenuDto selectionMenuDto = (SelectionMenuDto) dto;
			
			// Selection rows show the checkbox and hide the call and SMS icons.
			selectCheckBox.setVisibility(View.VISIBLE);
			phoneIcon.setVisibility(View.GONE);
			sendSmsIcon.setVisibility(View.GONE);
			
			nameText.setText(selectionMenuDto.getUser().getName());
			if (loginedUser != null && !loginedUser.isParent() && !loginedUser.isStudent()) {
				if(selectionMenuDto.getUser().getPhone() != null && selectionMenuDto.getUser().getPhone().length() > 8){
				//隐藏电话号码的5位数为“*****”
				phoneText.setText(selectionMenuDto.getUser().getPhone().replace(selectionMenuDto.getUser().getPhone()
						.substring(3, 8), "*****"));
				}else{
				phoneText.setText(selectionMenuDto.getUser().getPhone() == null ? "" : selectionMenuDto.getUser().getPhone());
				}
			} else if (loginedUser != null && (loginedUser.isParent() || loginedUser.isStudent())) {

				if (selectionMenuDto.getUser().getSubject() != null) {
					phoneText.setText(selectionMenuDto.getUser().getSubject());
				}
			}
			
			
			//1.下载用户头像
			if (selectionMenuDto.getUser().getHeadIconUrl() != null && !"".equals(selectionMenuDto.getUser().getHeadIconUrl())) {
				
				Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);
				AnBitmapUtilsFace.display(portraitImageView, selectionMenuDto.getUser().getHeadIconUrl(), 
						defaultBitmap, defaultBitmap, true);
				
			//2.若没有则显示默认头像
			} else {
				portraitImageView.setBackgroundResource(R.drawable.photo_default_imassgelist);
			}
			
			// The starting check state comes from contains on the shared list, which compares
			// users with equals, and the checked or unchecked drawable is set to match.
			if (selectedUserList.contains(selectionMenuDto.getUser())) {
				selectCheckBox.setChecked(true);
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
			} else {
				selectCheckBox.setChecked(false);
				selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
			}
			
			selectCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox ch = (CheckBox) v;
					// By the time onClick runs the checkbox has already toggled itself, so
					// isChecked gives the new state.
					if (ch.isChecked()) {
						// The contains checks keep the list free of duplicates and make a repeated
						// add or remove do nothing, yet both listeners below are still called.
						if (!selectedUserList.contains(selectionMenuDto.getUser())) {
							selectedUserList.add(selectionMenuDto.getUser());
							selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_h);
						}
					} else {
						if (selectedUserList.contains(selectionMenuDto.getUser())) {
							selectedUserList.remove(selectionMenuDto.getUser());
							selectCheckBox.setButtonDrawable(R.drawable.msp_check_box_normal_n);
						}
					}
					
					if (selectedUserNumChangeListener != null) {
						// The listener gets the single user whose box changed and that box's new
						// state.
						selectedUserNumChangeListener.changeSelectedUserNum(selectionMenuDto.getUser(), ch.isChecked());
					}
					
					if (isAllSelectedChangeListener != null) {
						// This listener gets the shared selected list itself, the same object this
						// adapter adds to and removes from, plus the clicked box's new state.
						isAllSelectedChangeListener.changeIsAllSelected(selectedUserList, ch.isChecked());
					}
				}
			});
			
		} else if(dto instanceof SplitMenuDto) {
			
			final SplitMenuDto splitMenuDto = (SplitMenuDto) dto;
			// Split entries use a separate layout whose root is cast to TextView, so that layout's
			// root must stay a TextView; the row inflated above is dropped.
			TextView splitTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.listview_item_split, null);
			splitTextView.setText(splitMenuDto.getName());
			return splitTextView;
			
		}
		
		// Activity rows, selection rows and rows for any other entry type are returned here.
		return itemView;
	}
	
	
	/**
	 * 更新数据源并刷新列表
	 */
	public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList) {
	    
	    // Only the entry list reference is swapped; the selected-user list and listeners stay as
	    // they were.
	    this.baseMenuDtoList = baseMenuDtoList;
	    super.notifyDataSetChanged();
	}
	
	/**
     * 更新数据源及已选中用户列表并刷新列表
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList, List<EtohUser> selectedUserList) {
        
        this.baseMenuDtoList = baseMenuDtoList;
        // Later checkbox clicks change this new list, and the old one is no longer touched by the
        // adapter.
        this.selectedUserList = selectedUserList;
        super.notifyDataSetChanged();
    }

	/**
	 * 定义已选中用户数量变化通知监听接口
	 *
	 */
	public interface SelectedUsersNumChangeListener {
		
		/**
		 * 更新已选中用户数量
		 */
		public void changeSelectedUserNum(EtohUser user, boolean isSelected);
	}
	
	/**
     * 定义全选选择按钮监听接口
     *
     */
    public interface IsAllSelectedChangeListener {
        
        /**
         * 更新是否全部选中
         */
        public void changeIsAllSelected(List<EtohUser> selectList, boolean isSelected);
    }

}
