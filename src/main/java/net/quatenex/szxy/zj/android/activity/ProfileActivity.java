/*
 * Shows the logged-in account's profile as a five-row list and lets the user change the password,
 * sex, email and portrait. The account comes from a per-account cache entry or, on a miss, from a
 * background network fetch whose result is posted back to the UI thread and then cached. Tapping
 * the portrait row opens an overlay where the user picks the camera or the album. onActivityResult
 * then routes by request code: pick, crop into the big profile file, scale into the small file,
 * refresh and upload. A successful upload repoints the user's head icon at the small local file,
 * evicts the old and new bitmap cache keys, and refreshes the list.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.HashMap;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.adapter.BaseListAdapter;
import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.model.ModuleMiningModel;
import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.CacheUtils;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.ImageContextUtils;
import net.quatenex.szxy.zj.android.util.ImageUtils;
import net.quatenex.szxy.zj.android.util.LogUtils;
import net.quatenex.szxy.zj.android.util.ProgressDialogUtil;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zj.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	/**
	 * Set to true after a successful portrait upload; nothing in this file resets or reads it.
	 */
	public static boolean updatePortraitFlag = false;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.profileListView)
	private ListView profileListView;
	@InjectView(R.id.btnPassword)
	private Button btnPassword;
	@InjectView(R.id.loseFocusBg)
	private View loseFocusBg;
	@InjectView(R.id.editPhotoBg)
	private View editPhotoBg;
	@InjectView(R.id.takePicBtn)
	private Button takePicBtn;
	@InjectView(R.id.localPicBtn)
	private Button localPicBtn;
	@InjectView(R.id.cancelBtn)
	private Button cancelBtn;

	/**
	 * Stays null until setAdapter runs, and most branches of onActivityResult call
	 * notifyDataSetChanged on it, so those branches assume the account has already been loaded.
	 */
	private BaseListAdapter profileAdapter;
	/**
	 * Starts as an empty Account and is replaced by the cached or fetched one; the sex and email
	 * results change this same instance in place.
	 */
	private Account account = new Account();

	private Handler handler;
	private ProgressDialog progressDialog;

	/**
	 * Wraps the URI returned by the camera helper; only its value is kept in captureResultUri.
	 */
	private Result<Uri> captureResultUriResult;
	private Uri captureResultUri;

	/**
	 * Request codes; each has a distinct value so onActivityResult can tell the image pick, crop
	 * and sub-screen results apart.
	 */
	private static final int LOAD_IMAGE_FROM_ALBUM = 1;
	private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
	private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
	private static final int REQUEST_SEX = 11;
	private static final int REQUEST_EMAIL = 12;
	private static final int REQUEST_WATCH_BIND = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);

		// Restores the camera URI if the activity was recreated while the camera app was in front;
		// without it the camera branch of onActivityResult would pass a null URI to the crop step.
		if (savedInstanceState != null) {
			captureResultUri = savedInstanceState.getParcelable("captureResultUri");
		}

		handler = new Handler();
		progressDialog = new ProgressDialog(ProfileActivity.this);

		initWidgits();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("captureResultUri", captureResultUri);
	}

	private void initWidgits() {
		title.setText("个人信息");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		// The cache key is "profile.account" plus the account id, so each logged-in account gets
		// its own entry; the fetch below writes to the same key.
		Object cachedAccount = CacheUtils.getObjectFromCache("profile.account"
				+ getLoginedUser().getAccountId());
		if (cachedAccount != null) {
			account = (Account) cachedAccount;
			setAdapter(account);
		} else {
			// With no cached account and no network, the user sees a toast and no adapter is set,
			// so the list stays empty.
			if (!ContextUtils.hasNetwork(this)) {
				ToastUtils.displayTextShort(this, "请确认网络");
			} else {
				final ProgressDialog loadingDialog = ProgressDialogUtil.createAndShow(this);

				// The fetch runs on a plain thread, and its result is handled through the handler
				// created in onCreate, so the account and adapter are only touched on the UI
				// thread.
				new Thread() {
					public void run() {
						try {
							final Result result = SzxyHttpUtils.getAccount(getLoginedUser());
							handler.post(new Runnable() {
								public void run() {
									if (result.isSuccess()) {
										account = (Account) result.getValue();
										CacheUtils.setObjectToCache("profile.account"
												+ getLoginedUser().getAccountId(), account);
										setAdapter(account);
									} else {
										ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
									}
								}
							});
						} finally {
							// The dialog is dismissed in the finally block, so it closes even when
							// getAccount throws.
							ProgressDialogUtil.dismis(loadingDialog, handler);
						}
					}
				}.start();
			}
		}

		// The password change reuses BindActivity in change-password mode and passes the currently
		// loaded phone number.
		btnPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProfileActivity.this, BindActivity.class);
				intent.putExtra("isChangePwd", true);
				intent.putExtra("isNeedBack", true);
				intent.putExtra("phone", account.getPhone());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
			}
		});

		takePicBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The overlay is hidden before the camera starts so it is gone when the user
				// returns.
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);

				captureResultUriResult = ImageContextUtils.getImageFromCamera(ProfileActivity.this,
						LOAD_IMAGE_FROM_CAMERA);
				// Camera capture goes through a cached URI so the crop step has a source to read;
				// the URI is saved with the instance state so it survives activity recreation.
				captureResultUri = captureResultUriResult.getValue();
			}
		});

		localPicBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);

				// The album result arrives under LOAD_IMAGE_FROM_ALBUM, and its data URI is what
				// gets cropped.
				ImageContextUtils.getMediaStoreImage(ProfileActivity.this, LOAD_IMAGE_FROM_ALBUM);
			}
		});

		// Cancelling and tapping the dimmed background both just hide the overlay pair.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
			}
		});

		loseFocusBg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loseFocusBg.setVisibility(View.GONE);
				editPhotoBg.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds a fresh adapter whose rows are filled by position; the final account parameter is
	 * captured by the click listeners. Callers pass the account field itself, so in-place edits
	 * show up on the next notifyDataSetChanged.
	 */
	private void setAdapter(final Account account) {
		profileAdapter = new BaseListAdapter(this) {
			@Override
			public int getCount() {
				// Fixed row count: positions 0 to 4 are the only ones the list requests.
				return 5;
			}

			@Override
			public void setupViewItem(int position, ViewItem viewItem) {
				Button button = viewItem.getButton();
				TextView leftTextView = viewItem.getLeftTextView();
				TextView rightTextView = viewItem.getRightTextView();
				ImageView rightIcon2 = viewItem.getRightIcon2();
				ImageView rightIcon = viewItem.getRightIcon();
				// One Intent is made per row, and the sex and email listeners reuse it, setting
				// only the target class and extras at click time.
				final Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				switch (position) {
				case 0:
					leftTextView.setText("头像：");
					rightTextView.setVisibility(View.GONE);
					rightIcon.setVisibility(View.VISIBLE);
					rightIcon2.setVisibility(View.VISIBLE);

					// The portrait comes from the logged-in user's head icon, not from account;
					// after an upload it points at the small local file.
					if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
						BitmapUtils.loadImg4Url(context, rightIcon2, getLoginedUser().getHeadIcon());
					}

					// The overlay opens only when there is both a network and an SD card; each
					// missing one produces its own toast and an early return.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!ContextUtils.hasNetwork(ProfileActivity.this)) {
								ToastUtils.displayTextShort(ProfileActivity.this, "请先连接Wifi或蜂窝网络");
								return;
							} else {
								if (!ContextUtils.hasSdCard()) {
									ToastUtils.displayTextShort(ProfileActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
									return;
								}
							}

							// 公众号场景数据跟踪 头像点击事件
							ModuleMiningModel.instance(context).addMpModuleMining(
									ModuleType.MODIFY_HEADICON,
									getLoginedUser());

							loseFocusBg.setVisibility(View.VISIBLE);
							editPhotoBg.setVisibility(View.VISIBLE);

						}
					});

					// A preview listener is attached only when a head icon exists; it opens
					// ImageActivity with show type 2 and the icon path as the URL.
					if (!StringUtils.isEmpty(getLoginedUser().getHeadIcon())) {
						rightIcon2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(ProfileActivity.this, ImageActivity.class);
								intent.putExtra("param.show.type", 2);

								intent.putExtra("param.pic.url",
										getLoginedUser().getHeadIcon());

								startActivity(intent);
							}
						});
					}
					break;
				case 1:
					leftTextView.setText("帐号：");
					rightTextView.setText(account.getUsername());
					// The account row and the phone row are disabled buttons and have no arrow
					// icon, so they are read-only.
					button.setEnabled(false);
					rightIcon.setVisibility(View.GONE);
					break;
				case 2:
					leftTextView.setText("性别：");
					rightTextView.setText(account.getSexStr());
					// The sex and email rows open SubContentActivity with a title, the current
					// value and the whole account; the edited value comes back as the "content"
					// extra.
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent.setClass(context, SubContentActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("title", "性别");
							bundle.putString("content", account.getSexStr());
							bundle.putSerializable("account_str", account);
							intent.putExtras(bundle);

							startActivityForResult(intent, REQUEST_SEX);
						}
					});
					break;
				case 3:
					leftTextView.setText("邮箱：");
					rightTextView.setText(account.getEmail());
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent.setClass(context, SubContentActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("title", "邮箱");
							bundle.putString("content", account.getEmail());
							bundle.putSerializable("account_str", account);
							intent.putExtras(bundle);

							startActivityForResult(intent, REQUEST_EMAIL);
						}
					});
					break;
				case 4:
					leftTextView.setText("手机：");
					rightTextView.setText(account.getPhone());
					button.setEnabled(false);
					rightIcon.setVisibility(View.GONE);
					break;
				case 5:
					leftTextView.setText("开心熊宝手表绑定：");
					rightTextView
							.setText(!Validators.isEmpty(getLoginedUser().getWatchId()) ? getLoginedUser()
									.getWatchId() : "未绑定");
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							intent.setClass(context, WatchBindActivity.class);

							startActivityForResult(intent, REQUEST_WATCH_BIND);
						}
					});
					break;
				default:
					break;
				}
			}
		};

		profileListView.setAdapter(profileAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK is dropped before routing, including a cancelled pick or crop.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (LOAD_IMAGE_FROM_ALBUM == requestCode) {
			Uri uri = data.getData();
			ImageContextUtils.getCutImage(this, uri, REQUEST_CUT_IMAGE_4_ALBUM,
					ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
		} else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
			Uri uri = this.captureResultUri;
			ImageContextUtils.getCutImage(this, uri, REQUEST_CUT_IMAGE_4_CAMERA,
					ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
		} else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {

			// The crop wrote to the big profile path; decoding it confirms the crop produced an
			// image before the scaled copies are written to the small profile path (160 then 60
			// pixels square).
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeFile(ImageUtils.getProfilePathBig(getLoginedUser()
						.getAccountId()));
				if (bitmap != null) {

					BitmapUtils.saveBitmap2FileName(bitmap,
							ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 160,
							160);

					BitmapUtils.saveBitmap2FileName(bitmap,
							ImageUtils.getProfilePathSmall(getLoginedUser().getAccountId()), 60, 60);

				}
			} catch (Exception e) {
				LogUtils.error(e);
			}

			if (bitmap != null) {
				profileAdapter.notifyDataSetChanged();

				uploadHead();
			}

			// After a camera crop, the captured source file is deleted whether or not decoding
			// succeeded.
			if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
				new File(captureResultUri.getPath()).delete();
			}
		} else {
			if (REQUEST_SEX == requestCode) {
				if (data != null) {
					String content = data.getStringExtra("content");
					// Only a changed value is applied: "男" maps to sex 1 and "女" to 2, and any
					// other text leaves sex unset but still refreshes. For example, current "男"
					// with returned "女" calls setSex(2).
					if (!StringUtils.equals(content, account.getSexStr())) {
						if ("男".equals(content)) {
							account.setSex(1);
						} else if ("女".equals(content)) {
							account.setSex(2);
						}

						profileAdapter.notifyDataSetChanged();
					}
				}
			} else if (REQUEST_EMAIL == requestCode) {
				if (data != null) {
					String content = data.getStringExtra("content");
					// A null content with a null email counts as equal, so nothing changes.
					if (!StringUtils.equals(content, account.getEmail())) {
						account.setEmail(content);
						profileAdapter.notifyDataSetChanged();
					}
				}
			} else if (REQUEST_WATCH_BIND == requestCode) {
				// The watch binding state is read from the logged-in user when rows are drawn, so
				// refreshing is enough here.
				profileAdapter.notifyDataSetChanged();
			}
			// Only the non-image branches pass the result on to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 上传大头像
	 */
	private void uploadHead() {
		String accountId = getLoginedUser().getAccountId();
		// The upload goes to the site's configured base URL plus a fixed path, with accountId as a
		// form field and the big cropped image under "fileItem".
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadHeadIcon.htm";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("accountId", accountId);
		HashMap<String, File> uploadFiles = new HashMap<String, File>();
		uploadFiles.put("fileItem", new File(ImageUtils
				.getProfilePathBig(accountId)));
		final ProgressDialog uploadDialog = ProgressDialogUtil.createAndShow(ProfileActivity.this, "正在玩命上传中，请耐心等候...");
		HttpUtils.uploadFile(url, params, accountId, uploadFiles,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(String respValue) {
						LogUtils.debug(respValue);
						boolean success = false;
						try {
							JSONObject obj = new JSONObject(respValue);
							// The upload succeeds only when the JSON field "success" is the string
							// "1"; a parse error leaves success false and shows the failure toast.
							if ("1".equals(obj.getString("success"))) {
								success = true;
							}
						} catch (Exception e) {
							LogUtils.error(e);
						}
						if (success) {
							ProfileActivity.updatePortraitFlag = true;
							ToastUtils.displayTextShort(ProfileActivity.this,
									"头像已上传");
							
							// The old path is kept so its cached bitmaps can be evicted after the
							// head icon is repointed.
							String oldPath = getLoginedUser().getHeadIcon();
							
							// The head icon now names the small local file, so row 0 loads the new
							// portrait from disk.
							getLoginedUser().setHeadIcon(
									ImageUtils
											.getProfilePathSmall(getLoginedUser()
													.getAccountId()));
							
							if (oldPath != null) {
								BitmapUtils.clearByKey(ProfileActivity.this, oldPath, null);
							}
							
							// A path ending in "_60.jpg" also has a larger cached variant; for
							// example ".../a_60.jpg" also clears ".../a_160.jpg".
							if (oldPath != null && oldPath.endsWith("_60.jpg")) {
								BitmapUtils.clearByKey(ProfileActivity.this, oldPath.replace("_60.jpg", "_160.jpg"), null);
							}
							
							BitmapUtils.clearByKey(ProfileActivity.this, getLoginedUser().getHeadIcon(), null);
							
							// Only this last eviction has a listener; it refreshes the list once
							// the big image key is cleared, so row 0 reloads.
							BitmapUtils.clearByKey(ProfileActivity.this, ImageUtils
									.getProfilePathBig(getLoginedUser().getAccountId()), new AfterClearCacheListener() {
										@Override
										public void afterClearCache(int flag) {
											profileAdapter.notifyDataSetChanged();
										}
										
									});
						} else {
							ToastUtils.displayTextShort(ProfileActivity.this,
									"头像上传失败，请检查网络是否稳定");
						}
						// The dialog closes on both the success and failure callbacks.
						uploadDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable t, int strMsg,
							String respValue) {
						uploadDialog.dismiss();
						ToastUtils.displayTextShort(ProfileActivity.this,
								"头像上传失败");
					}
				});
	}
}
