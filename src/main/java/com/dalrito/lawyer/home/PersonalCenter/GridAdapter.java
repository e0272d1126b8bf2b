/*
 * Backs the picture grid on the user-info screen: one cell per picture in list plus a trailing add
 * cell. A shared isDelete flag switches cell taps between viewing and deleting. Tapping a picture
 * outside delete mode opens BigImageViewActivity at that index; inside delete mode it deletes the
 * picture on the server and then from the list. The add cell opens the activity's picture menu,
 * whose onImageSelected callback uploads the chosen file and appends the returned entry. Bound
 * holders are kept in views so editPic can show or hide delete icons without rebinding.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.utils.image.ImageUtil;
import com.dalrito.lawyerframe.utils.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    /**
     * The owning activity, used both as a Context and for its request, dialog and edit-button
     * helpers.
     */
    private UserInfoActivity mContext;
    private List<LawyerSpacePicEntity> list;
    /**
     * Value returned by getItemCount. It is recomputed as list.size()+1 after a delete and can be
     * set from outside with setCount. With 3 pictures it is 4: positions 0-2 are pictures and 3 is
     * the add cell.
     */
    private int count;
    private boolean isDelete=false;
    /**
     * Holders are appended on every bind; editPic walks this list to toggle delete icons.
     */
    private List<ViewHolder> views;

    public GridAdapter(UserInfoActivity context,List<LawyerSpacePicEntity> list) {
        this.mContext = context;
        this.list=list;
        this.count=list.size()+1;
        views=new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = View.inflate(mContext, R.layout.item_grid_pic,null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.imageView = (ImageView)v.findViewById(R.id.life_pic);
        viewHolder.delete_icon= (ImageView) v.findViewById(R.id.delete_icon);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Position equal to list.size() is the add cell: it shows the add_pic drawable instead of
        // loading a picture.
        if (position==list.size()){
            viewHolder.imageView.setImageResource(R.drawable.add_pic);
            viewHolder.delete_icon.setVisibility(View.GONE);
        }else{
            LawyerSpacePicEntity entity=list.get(position);
            // doImageRequest on the activity fills the cell from the entity's pic value.
            mContext.doImageRequest(entity.getPic(), viewHolder.imageView);
        }
        views.add(viewHolder);
        // The icon follows isDelete for every bound cell, the add cell included, so this overrides
        // the GONE set for that cell above.
        if(isDelete){
            viewHolder.delete_icon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.delete_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes delete icons on already bound holders from isDelete. With exactly 8 pictures every
     * tracked holder shows the icon; otherwise the last tracked holder is left as it was. Outside
     * delete mode all tracked icons are hidden.
     */
    public void editPic() {

        if(isDelete){
            if(list.size()==8){
                for(int i=0;i<views.size();i++){
                    views.get(i).delete_icon.setVisibility(View.VISIBLE);
                }
            }else{
                for(int i=0;i<views.size()-1;i++){
                    views.get(i).delete_icon.setVisibility(View.VISIBLE);
                }
            }
        }else{
            for(int i=0;i<views.size();i++){
                views.get(i).delete_icon.setVisibility(View.GONE);
            }
        }
    }

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * Only stores the flag; callers must then call editPic or rebind for the icons to change.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setCount(int count) {
        this.count=count;
    }

    /**
     * Each cell's whole view is its click target, dispatched through onClick below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ImageView delete_icon;
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {   //点击图片进入大图显示界面
            // getPosition() equal to list.size() marks the add cell; in delete mode a tap on it
            // does nothing.
            if (getPosition()==list.size()) {
                //添加图片
                if (!isDelete){
                    mContext.showDialog(mContext.getMenuDialog(onImageSelected));
                }
            }else{
                // Outside delete mode a picture tap opens the viewer. In delete mode it deletes
                // that picture at once, with no confirmation step.
                if (!isDelete){
                    goNext(getPosition());
                }else{
                    deletePic(getPosition());
                }
            }

        }

        /**
         * Sends lawyerId and the picture's personalSpaceId as query parameters. pos is captured at
         * click time and used after the reply to remove that same index.
         */
        private void deletePic(final int pos) {
            mContext.showWaitDialog();
            String lawyerId = LawyerDataManager.getInstance().getLawyerId(mContext);
            String url=Protocol.DELETESPACEPIC+"?lawyerId="+lawyerId+"&personalSpaceId="+list.get(pos).getPersonalSpaceId();
            mContext.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
                @Override
                public void onResponse(String response) {
                    // The response body is not inspected, so any reply reaching onResponse removes
                    // the item locally.
                    mContext.hideWaitDialog();
                    list.remove(pos);
                    GridAdapter.this.notifyItemRemoved(pos);
                    // count must be reset because getItemCount returns it and the removal notice
                    // expects the total to drop by one; e.g. 5 pictures (count 6) become 4
                    // pictures with count 5.
                    count=list.size()+1;
                    // Removing the last picture leaves nothing to delete, so delete mode is
                    // switched off before editPic hides the icons.
                    if(list.size()==0) isDelete=false;
                    mContext.showEdit(list.size());
                    editPic();
                    mContext.showEdit(list.size());
                }

                @Override
                public void onErrResponse(VolleyError error, String msg) {
                    mContext.hideWaitDialog();
                }
            });
        }

        /**
         * Passes every picture address in list order plus the tapped index, so the viewer opens on
         * the tapped picture and can page through the rest; e.g. tapping the third cell sends
         * position 2.
         */
        public void goNext(int pos) {
            ArrayList<String> imgList = new ArrayList<>();
            for(int i=0;i<list.size();i++){
                imgList.add(list.get(i).getPic());
            }
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("picUrls", imgList);//传递数据
            bundle.putInt("position",pos);
            Intent intent=new Intent(mContext, BigImageViewActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("lawyerName", "");
            mContext.startActivity(intent);
        }
    }

    private Bitmap verifyBitmap;// 照片的bitmap
    private String verifyFileAbsPath;// 照片的路径

    /**
     * Callback for the add-cell menu. It decodes the chosen file and, only if that yields a
     * bitmap, uploads it as the picData part along with lawyerId and type. It then appends the
     * entry the server returns.
     */
    private ImagePicker.OnImageSelected onImageSelected = new ImagePicker.OnImageSelected() {
        @Override
        public void onImageSelected(String filePath) {
            verifyBitmap = ImageUtil.getFolderPic(filePath);
            verifyFileAbsPath = filePath;
            String filePartName="picData";
            final Map<String, String> param = new HashMap<String, String>();
            param.put("lawyerId", LawyerDataManager.getInstance().getLawyerId(mContext));
            param.put("type", "1");
            mContext.showWaitDialog();
            // A null bitmap means nothing is uploaded; the wait dialog shown just before is closed
            // again.
            if (verifyBitmap == null) {
                mContext.hideWaitDialog();
            } else {
                mContext.doMultipartRequest(Protocol.WORKPLACEADDPIC, filePartName,new File(verifyFileAbsPath), param, new BaseFunctionActivity.RequestResult() {
                    @Override
                    public void onResponse(String response) {
                        mContext.hideWaitDialog();
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            // The new entry's id and address come from the reply's personalSpace
                            // object, not from the local file, so a later delete uses the
                            // server-assigned id.
                            JSONObject pictures = jsonobj.optJSONObject("personalSpace");
                            LawyerSpacePicEntity entity = new LawyerSpacePicEntity();
                            entity.setPersonalSpaceId(pictures.optInt("personalSpaceId"));
                            entity.setPic(pictures.optString("pic"));
                            // Adding at index list.size() appends, and the notified position is
                            // the new last index; e.g. with 3 pictures the new one is inserted at
                            // index 3.
                            list.add(list.size(), entity);
                            GridAdapter.this.notifyItemInserted(list.size()-1);
                            mContext.hideAddBtn();
                            mContext.showEdit(list.size());
                            editPic();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrResponse(VolleyError error, String msg) {
                        mContext.hideWaitDialog();
                    }
                });

            }
        }
    };
}
