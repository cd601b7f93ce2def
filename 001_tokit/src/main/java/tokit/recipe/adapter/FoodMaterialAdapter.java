/*
 * Shows a recipe's ingredients in a RecyclerView, one row each with name, quantity and an edit
 * icon. The list starts empty and setData replaces it; onCreateViewHolder inflates a row and
 * FoodMaterialVH looks up its three views once, which onBindViewHolder then fills from the item at
 * that position.
 */
package tokit.recipe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tokit.net.bean.RecipeIngredientInfo;
import tokit.recipe.R;

public class FoodMaterialAdapter extends RecyclerView.Adapter<FoodMaterialAdapter.FoodMaterialVH> {

    private Context mContext;
    private List<RecipeIngredientInfo> list;

    public FoodMaterialAdapter(Context context) {
        mContext = context;
        // Starts with an empty list so getItemCount returns 0 before setData is called.
        this.list = new ArrayList<>();
    }

    public void setData(List<RecipeIngredientInfo> list) {
        // A null argument is ignored and the previous list stays; a non-null one is kept by
        // reference, not copied.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }

    }

    @Override
    public FoodMaterialVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.recipe_item_food_material,
                parent, false);
        return new FoodMaterialVH(inflate);
    }

    @Override
    public void onBindViewHolder(FoodMaterialVH holder, int position) {
        RecipeIngredientInfo recipeIngredientInfo = list.get(position);
        holder.ih_tv_name.setText(recipeIngredientInfo.name);
        holder.ih_et_content.setText(recipeIngredientInfo.quality);
        // Both branches set the visibility because recycled rows keep the state of the item they
        // last showed.
        if (recipeIngredientInfo.allowedEdit) {
            holder.ih_iv_edit.setVisibility(View.VISIBLE);
        } else {
            holder.ih_iv_edit.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class FoodMaterialVH extends RecyclerView.ViewHolder {

        private TextView ih_tv_name;
        private EditText ih_et_content;
        private ImageView ih_iv_edit;

        public FoodMaterialVH(View itemView) {
            super(itemView);
            ih_tv_name = (TextView) itemView.findViewById(R.id.ih_tv_name);
            ih_et_content = (EditText) itemView.findViewById(R.id.ih_et_content);
            ih_iv_edit = (ImageView) itemView.findViewById(R.id.ih_iv_edit);
        }
    }
}
