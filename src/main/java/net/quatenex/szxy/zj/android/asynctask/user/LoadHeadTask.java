/*
 * Downloads a profile picture in the background, saves it on disk under a small or big profile
 * path keyed by user id, and notifies an optional listener. doHttpRequest passes the user id
 * through the Result message slot so that onPostExecute can build the file path. A listener set
 * with setUpdateUIListener after the task has finished is never called.
 */
package net.quatenex.szxy.zj.android.asynctask.user;

import android.content.Context;
import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import net.quatenex.szxy.zj.android.entity.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.zj.android.util.BitmapUtils;
import net.quatenex.szxy.zj.android.util.ImageUtils;

/**
 * 加载头像图片并保存到本地
 */
public class LoadHeadTask extends AbstractTask<Bitmap> {
    
    // 是否是小头像
    private boolean isSmall = true;
    
    /**
     * Optional. When null, the bitmap is still saved but no UI callback runs.
     */
    private UpdateUIListener updateUIListener;

    public LoadHeadTask(Context context, boolean needProgressDialog, boolean isSmall) {
        super(context, needProgressDialog);
        this.isSmall = isSmall;
    }

    @Override
    protected Result<Bitmap> doHttpRequest(Object... params) {
        // params[0] must be the image URL and params[1] the user id, both Strings.
        String headUrl = (String)params[0];
        String userId = (String)params[1];
        
        if (Validators.isEmpty(headUrl)) {
            return new Result<Bitmap>(false, "加载图片地址为空");
        }
        // 通过路径获取图片
        Bitmap bitmap = BitmapUtils.getHttpBitmap(headUrl);
        if (bitmap != null) {
            // On success the message slot holds the user id rather than text. onPostExecute reads
            // it back with getMessage().
            return new Result<Bitmap>(true, userId,  bitmap);
        } else {
            return new Result<Bitmap>(false, "图片加载失败");
        }

    }

    @Override
    protected void onPostExecute(Result<Bitmap> result) {
        if (result.isSuccess()) {
            // 保存图片
            if(isSmall) {
                // isSmall, fixed at construction, picks between the small and big profile paths
                // for the same user id.
                BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils.getProfilePathSmall(result.getMessage()));
            } else {
                BitmapUtils.saveBitmap2FileName(result.getValue(), ImageUtils.getProfilePathBig(result.getMessage()));
            }
        } 
        // The listener is called on both success and failure, with the Result's value in either
        // case.
        if(updateUIListener != null) {
            updateUIListener.doUpdate(result.isSuccess(), result.getValue());
        }
    }
    
    public void setUpdateUIListener(UpdateUIListener updateUIListener) {
        this.updateUIListener = updateUIListener;
    }

    public static interface UpdateUIListener {
        
        public void doUpdate(boolean success, Bitmap bitmap);
        
    }
}
