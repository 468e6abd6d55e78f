/*
 * Single-method callback that passes its implementer a boolean state on each invocation.
 */
package net.quatenex.szxy.zj.android.view.listener;

public interface OnChangedListener {
    
    /**
     * 状态变化
     * @param CheckState
     */
    public void OnChanged(boolean CheckState);
}
