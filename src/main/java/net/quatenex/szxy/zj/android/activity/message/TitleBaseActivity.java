/*
 * Base activity that fills a shared title bar from whatever a subclass returns in initTitle.
 * Because setContentView is overridden, the title views are looked up and the hook is called right
 * after each layout is set, so subclasses need no extra call. returnBtn, rightBtn, title and
 * frameHead are assigned before initTitle runs, so subclasses can use them inside it. A null
 * wrapper, or isShowTitleBar set to false, leaves the bar as the layout defines it.
 */
package net.quatenex.szxy.zj.android.activity.message;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.activity.BaseActivity;

public class TitleBaseActivity extends BaseActivity {
    @Override
    public void setContentView(int layoutResID) {
        // The layout must be set first, or findViewById in initTitleBaseActivity will not find the
        // title views.
        super.setContentView(layoutResID);
        initTitleBaseActivity();
    }

    protected Button returnBtn;
    protected Button rightBtn;
    protected TextView title;

    protected RelativeLayout frameHead;

    protected void initTitleBaseActivity() {
        returnBtn = (Button)findViewById(R.id.returnBtn);
        title = (TextView)findViewById(R.id.title);
        rightBtn = (Button)findViewById(R.id.rightBtn);
        frameHead = (RelativeLayout)findViewById(R.id.frameHead);

        TitleBarWraper titleBarWrapper = initTitle();
        // Each part is applied only when supplied. The title text is set if non-null, the return
        // button is shown only with a listener, the right button is shown only with text, and its
        // listener is attached only if one is also given.
        if (titleBarWrapper != null && titleBarWrapper.isShowTitleBar) {
            if (titleBarWrapper.titleTxt != null) {
                title.setText(titleBarWrapper.titleTxt);
            }

            if (titleBarWrapper.returnBtnListener != null) {
                returnBtn.setVisibility(View.VISIBLE);
                returnBtn.setOnClickListener(titleBarWrapper.returnBtnListener);
            }

            if (titleBarWrapper.rightBtnTxt != null) {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setText(titleBarWrapper.rightBtnTxt);

                if (titleBarWrapper.rightBtnListener != null) {
                    rightBtn.setOnClickListener(titleBarWrapper.rightBtnListener);
                }
            }
        }
    }

    /**
     * The default hook returns null, so a subclass that does not override it keeps the layout's
     * title bar unchanged.
     */
    protected TitleBarWraper initTitle() {
        return null;
    }

    /**
     * This is an inner class, not a static one, so it can only be created with an activity
     * instance, as subclasses do in initTitle.
     */
    public class TitleBarWraper {
        public boolean isShowTitleBar = true;
        public String titleTxt = null;
        public View.OnClickListener returnBtnListener = null;
        public String rightBtnTxt = null;
        public View.OnClickListener rightBtnListener = null;

        /**
         * The shorter constructors all delegate here and pass null for the parts they leave out.
         * isShowTitleBar stays true unless it is changed after construction.
         */
        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener, String rightBtnTxt,
                View.OnClickListener rightBtnListener) {
            super();
            this.titleTxt = titleTxt;
            this.returnBtnListener = returnBtnListener;
            this.rightBtnTxt = rightBtnTxt;
            this.rightBtnListener = rightBtnListener;
        }

        public TitleBarWraper(String titleTxt, View.OnClickListener returnBtnListener) {
            this(titleTxt, returnBtnListener, null, null);
        }

        public TitleBarWraper(String titleTxt, String rightBtnTxt, View.OnClickListener rightBtnListener) {
            this(titleTxt, null, rightBtnTxt, rightBtnListener);
        }

        public TitleBarWraper(String titleTxt) {
            this(titleTxt, null, null, null);
        }
    }
}
