/*
 * Overlay with three states, loading, error and empty, inflated from one layout into this layout.
 * Showing a state through setLoading, setLoadingError or setLoadingEmpty hides the other two, and
 * hide clears all three. A tap on the reload text is passed to the listener from
 * setReLoadingClick, if one is set.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.R;

public class LoadingView extends RelativeLayout {

    private LinearLayout loading ;
    private LinearLayout loadingError ;
    private TextView loadingEmpty ;
    private TextView reLoading ;
    private ReLoadingClick reLoadingClick;
    private View inflate;

    public LoadingView(Context context) {
        this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate = inflate(context, R.layout.loading_view, this);
        loading = (LinearLayout) inflate.findViewById(R.id.ll_loading);
        loadingError = (LinearLayout) inflate.findViewById(R.id.ll_loadingError);
        reLoading = (TextView) inflate.findViewById(R.id.tv_reLoading);
        loadingEmpty = (TextView) inflate.findViewById(R.id.tv_loading_empty);
        reLoading.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after construction or never; with none, the tap does
                // nothing.
                if(reLoadingClick!=null){
                    reLoadingClick.onClick();
                }
            }
        });
    }

    public void setReLoadingClick(ReLoadingClick reLoadingClick) {
        this.reLoadingClick = reLoadingClick;
    }

    /**
     * 0 可见   4 隐藏
     * @param visibility
     *   View.GONE : View.VISIBLE
     */
    public void setLoading(int visibility) {
        // Only showing hides the other states; hiding the loading panel leaves error and empty as
        // they are.
        if(visibility==View.VISIBLE){
            loadingError.setVisibility(View.GONE);
            loadingEmpty.setVisibility(View.GONE);
        }
        loading.setVisibility(visibility);
    }

    /**
     * 0 可见   4 隐藏
     * @param visibility
     *   View.GONE : View.VISIBLE
     */
    public void setLoadingError(int visibility) {
        if(visibility==View.VISIBLE){
            loading.setVisibility(View.GONE);
            loadingEmpty.setVisibility(View.GONE);
        }
        loadingError.setVisibility(visibility);
    }

    /**
     * res is a string resource id for the message.
     */
    public void setLoadingEmpty(int res){
        loadingEmpty.setText(res);
        loadingEmpty.setVisibility(View.VISIBLE);
        loadingError.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    public void hide(){
        loading.setVisibility(View.GONE);
        loadingError.setVisibility(View.GONE);
        loadingEmpty.setVisibility(View.GONE);
    }

    public interface ReLoadingClick{
        void onClick();
    }

    /**
     * isShown is also false when this view or an ancestor is hidden or detached, not only when the
     * loading panel is.
     */
    public boolean isLoading(){
        return loading.isShown();
    }

}
