/*
 * Shows one picture full screen, chosen by the show-type extra: a bundled resource, an enlarged
 * profile photo loaded by URL, or a chat message image read from local storage and downloaded on a
 * worker thread when it is not there yet. onCreate picks the layout, makes a tap close the screen,
 * and hands off to one loader. Only the message-image case adds a long-press save menu. The worker
 * touches the views only through posts to the handler, and onDestroy interrupts it, which the
 * worker checks once its download call returns.
 */
package net.quatenex.szxy.zj.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import net.quatenex.szxy.zj.android.util.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.common.Constants;
import net.quatenex.szxy.zj.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zj.android.dialog.ChooseDialog;
import net.quatenex.szxy.zj.android.entity.MsgDetail;
import net.quatenex.szxy.zj.android.socket.MsgClient;
import net.quatenex.szxy.zj.android.socket.OnProgressListener;
import net.quatenex.szxy.zj.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.DisplayUtils;
import net.quatenex.szxy.zj.android.util.FileUtils;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ImageActivity extends BaseActivity{
	
	public static final String PARAM_MSG_ID = "param.msg.id";
	public static final String PARAM_PIC_RESID = "param.pic.resid";
	public static final String PARAM_PIC_URL = "param.pic.url";
	public static final String PARAM_SHOW_TYPE = "param.show.type";
	public static final String PARAM_TO_TYPE = "param.toType";
	
	/**
	 * Values for PARAM_SHOW_TYPE; any other value, including the -1 default when the extra is
	 * missing, loads no picture.
	 */
	public static final int PARAM_SHOW_TYPE_BY_RESID = 1;
	public static final int PARAM_SHOW_TYPE_BY_PROFILEPIC = 2;
	public static final int PARAM_SHOW_TYPE_BY_WXMSGPIC = 3;
	
	@InjectView(R.id.image)
	private ImageView image;
	@InjectView(R.id.progressBar)
	private ProgressBar progressBar;
	@InjectView(R.id.progressTextView)
	private TextView progressTextView;
	
	/**
	 * Download worker started by loadWxPic; it stays null for the other show types, hence the null
	 * check in onDestroy.
	 */
	private Thread imageGetThread;
	
	private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	/**
	 * Created on the main thread, so runnables posted from the worker run there and may update
	 * views.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// API level 4 or lower gets the image_l4 layout, and every later level gets image_h4.
		if(4 >= Build.VERSION.SDK_INT){
			setContentView(R.layout.image_l4);
		}else{
			setContentView(R.layout.image_h4);
		}
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		switch(getIntent().getIntExtra(PARAM_SHOW_TYPE, -1)){
		case PARAM_SHOW_TYPE_BY_RESID:
			
			loadResidPic();
			break;
		case PARAM_SHOW_TYPE_BY_PROFILEPIC:
			
			loadProfilePic();
			break;
		case PARAM_SHOW_TYPE_BY_WXMSGPIC:
			image.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					List<String> items = new ArrayList<String>();
					items.add("保存图片");
					ChooseDialog.Builder builder = new ChooseDialog.Builder(ImageActivity.this);
					builder.setItems(items,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The timestamp makes each save a new file, e.g. a click at
							// millisecond 1500 writes IMAGE_DOWNLOAD_PATH + "1500.jpg"; the bitmap
							// is reloaded through FileUtils by message id, not taken from the
							// ImageView.
							String path=Constants.IMAGE_DOWNLOAD_PATH+new Date().getTime()+".jpg";
							Bitmap bitmap=BitmapUtils.convertDrawable2BitmapSimple(FileUtils.getDrawable(getIntent().getStringExtra(PARAM_MSG_ID)));
							BitmapUtils.saveBitmap2FileName(bitmap, path);
							MediaScannerConnection.scanFile(ImageActivity.this, new String[]{path}, null, null); //更新图库
							ToastUtils.displayTextShort(ImageActivity.this,  "图片已保存至"+Constants.IMAGE_DOWNLOAD_PATH);
						}
					});
					Dialog dialog=builder.create();
					dialog.show();
					// The width is set after show(), once the dialog window exists, to 600 units
					// converted by DisplayUtils.getRealPx.
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					params.width = DisplayUtils.getRealPx(ImageActivity.this, 600);
					dialog.getWindow().setAttributes(params);
					// Returning true consumes the long press, so no tap follows on release.
					return true;
				}
			});
			loadWxPic();
			break;
		default:
			break;
		}
	}
	
	private void loadResidPic(){
		int picResid = getIntent().getIntExtra(PARAM_PIC_RESID, -1);
		
		// -1 is the fallback when the extra is absent, so the image view keeps whatever the layout
		// set.
		if(-1 == picResid){
			return;
		}
		
		image.setImageResource(picResid);
	}
	
	private void loadProfilePic(){
		String picUrl = getIntent().getStringExtra(PARAM_PIC_URL);
		
		if(Validators.isEmpty(picUrl)){
			return ;
		}
		
		// The already cached small photo serves as both placeholder and error image; if it is not
		// cached, a bundled default is decoded instead.
		Bitmap defaultBitmap = AnBitmapUtilsFace.getBitmapFromCache(picUrl, null);
		
		if(defaultBitmap == null){
			defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_default_imassgelist);
		}
		
		// Requests the larger variant by swapping the suffix, e.g. "u_60.jpg" becomes "u_160.jpg";
		// a URL without that suffix is loaded as given.
		AnBitmapUtilsFace.display(image, picUrl.replace("_60.jpg", "_160.jpg"), defaultBitmap, defaultBitmap, false);
	}
	
	private void loadWxPic(){
		
		final String msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		// A missing extra falls back to 0 before conversion.
		final ToType toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
		
		MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(msgId);
		// The stored content is shown at once; a download starts only when its file is not present
		// and the message is not outgoing.
		boolean isExists = FileUtils.isDrawableExists(msgDetail.getContent());
		image.setImageDrawable(FileUtils.getDrawable(msgDetail.getContent()));
		if(isExists || msgDetail.isOut()){
			return ;
		}
		
		// Progress starts at 0%, and each listener update is reposted to the main thread as
		// percentage text.
		progressBar.setVisibility(View.VISIBLE);
		progressTextView.setText("0%");
		imageGetThread = new Thread(){
			public void run(){
				boolean success = MsgClient.getInstance().sendImageGetMessage(null, new ImageMessage(toType, msgId), new OnProgressListener() {
					
					@Override
					public void onProgressChanged(final int progress){
						
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressTextView.setText(progress + "%");
								
							}
						});
					}
				});
				
				// The interrupt from onDestroy is only noticed here, after sendImageGetMessage has
				// returned; the result is then dropped and the progress views are cleared.
				if(Thread.currentThread().isInterrupted()){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							progressTextView.setText("");
							
						}
					});
					return;
				}
				
				// On failure the progress views are cleared and a short toast is shown; the image
				// keeps what was set before the download.
				if(!success){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
							progressTextView.setText("");
							ToastUtils.displayTextShort(ImageActivity.this, "下载图片失败，请稍后重试");
							
						}
					});
				}else{
					// The drawable is loaded by message id on the worker thread, so only the view
					// update is posted.
					final Drawable drawable = FileUtils.getDrawable(msgId);
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							image.setImageDrawable(drawable);
							progressBar.setVisibility(View.GONE);
							progressTextView.setText("");
							
						}
					});
				}
				
			}
		};
		imageGetThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting only sets the flag that the worker checks after its download call.
		if(imageGetThread != null){
			imageGetThread.interrupt();
		}
		super.onDestroy();
	}
}
