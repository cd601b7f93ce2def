/*
 * Shows a recipe's ingredients full-height, with tools split out from the other items. The
 * constructor moves entries whose type is "1" out of the passed list into toolList, then hands the
 * remaining list to FoodMaterialAdapter and adds one row per tool to ll_tools. The copy icon puts
 * the recipe name, a header, the tool names and one entry per remaining ingredient on the system
 * clipboard. recipeName stays null until setRecipeName is called, and string concatenation would
 * then write "null" into the copied text.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tokit.net.bean.RecipeIngredientInfo;
import tokit.recipe.R;
import tokit.recipe.adapter.FoodMaterialAdapter;
import tokit.recipe.utils.GlideUtils;

public class FoodMaterialPopup extends BasePopupWindow {

    private RecyclerView rv_food;
    private List<RecipeIngredientInfo> list;
    private Context context;
    private String recipeName;
    /**
     * Holds the entries of type "1"; it is filled once in the constructor.
     */
    private List<RecipeIngredientInfo> toolList = new ArrayList<>();
    private LinearLayout ll_tools;
    private ImageView iv_clip;
    private ImageView ih_close;

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }

    public FoodMaterialPopup(Activity context, List<RecipeIngredientInfo> data) {
        super(context, R.layout.recipe_popup_food_material);
        this.context=context;
        this.list = data;
        rv_food = (RecyclerView) view.findViewById(R.id.rv_food);
        rv_food.setLayoutManager(new LinearLayoutManager(context));
        // Iterator.remove is used so removing entries during the loop does not throw
        // ConcurrentModificationException. Because list is the same object as data, the caller's
        // list loses the tool entries too.
        Iterator<RecipeIngredientInfo> it = data.iterator();
        while (it.hasNext()){
            RecipeIngredientInfo info = it.next();
            if ("1".equals(info.type)){
              toolList.add(info);
              it.remove();
            }
        }

        // The adapter only sees the list left after tools are removed.
        FoodMaterialAdapter foodMaterialAdapter = new FoodMaterialAdapter(context);
        foodMaterialAdapter.setData(list);
        rv_food.setAdapter(foodMaterialAdapter);

        iv_clip = (ImageView) view.findViewById(R.id.iv_clip);
        ih_close = (ImageView) view.findViewById(R.id.ih_close);
        ll_tools = (LinearLayout) view.findViewById(R.id.ll_tools);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        iv_clip.setOnClickListener(onTouchAlphaClickListener);
        ih_close.setOnClickListener(onTouchAlphaClickListener);
        // Called last, once ll_tools has been found.
        addTools();
    }

    /**
     * Inflates one row per tool, with a circular image and the name.
     */
    private void addTools(){
        for (RecipeIngredientInfo info:toolList){
            View item = LayoutInflater.from(activity).inflate(R.layout.recipe_item_food_tool, null, false);
            ImageView iv_pic = (ImageView) item.findViewById(R.id.iv_pic);
            TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
            GlideUtils.showCircle(iv_pic,info.coverImg);
            tv_title.setText(String.valueOf(info.name));
            ll_tools.addView(item);
            Log.d("Foot", "name:"+info.name+"  pic:"+info.coverImg);
        }
    }

    /**
     * Each tool name is followed by a newline. For tools "Pot" and "Knife" this gives
     * "Pot\nKnife\n". With no tools it gives "".
     */
    public String getToolsStr(){
        String str = "";
        for (RecipeIngredientInfo info:toolList){
            str = str+info.name+"\n";
        }
        return str;
    }

    View.OnClickListener onTouchAlphaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_clip) {
                clipBorad(v);
            } else if (viewId == R.id.ih_close) {
                dismiss();
            }
        }
    };

    /**
     * Nothing is copied when list is null.
     */
    private void clipBorad(View v) {
        if (list!=null){
            // 获取系统剪贴板
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String header = context.getResources().getString(R.string.ih_need_food_material);
            // For recipe "Soup" with one tool "Pot", the first item is "Soup\n", then the header,
            // then "\nPot\n".
            String str = recipeName+"\n"+header+"\n"+getToolsStr();
            // 创建剪贴板数据 ClipData，每种食材一个条目
            ClipData clipData = new ClipData(new ClipDescription("label", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}), new ClipData.Item(str));
            // Each remaining ingredient becomes its own clip item, as name, three spaces, then
            // quality.
            for (int i=0;i<list.size();i++){
                RecipeIngredientInfo info = list.get(i);
                clipData.addItem(new ClipData.Item(info.name+"   "+info.quality));
            }
            // 保存 ClipData 对象到剪贴板中
            cm.setPrimaryClip(clipData);
            ToastUtils.showToast(v.getContext(), "已拷贝到“剪贴板”");
        }
    }

}
