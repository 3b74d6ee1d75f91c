/*
 * Shows the gallery of an event being created. Entries flagged base64 show an in-memory bitmap,
 * and the others load a 300x300 thumbnail from the server's gallery upload folder. The delete icon
 * removes the tapped image from the static structures on CreateEventActivityOne: the matching
 * upload response URL, the matching decoded image for base64 entries, and the gallery entry
 * itself. It then tells the RecyclerView which rows moved.
 */
package com.brimedor.adapter;

import android.content.Context;
import com.brimedor.utils.ApiConstant;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimedor.CreateEventActivityOne;
import com.brimedor.R;
import com.brimedor.utils.PicassoTrustAll;
import com.brimedor.vo.EventEditGallery;

import java.util.ArrayList;

public class CreateEventOneAdapter extends RecyclerView.Adapter<CreateEventOneAdapter.galleryView> {

    /**
     * Binding and the item count come from this list, while the delete handler removes from
     * CreateEventActivityOne.eventGallery.
     */
    ArrayList<EventEditGallery> staggerdArray;
    private Context context;

    @Override
    public galleryView onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_staggerd, parent, false);
        return new galleryView(itemView);

    }

    public CreateEventOneAdapter(Context context, ArrayList<EventEditGallery> staggerdArray) {
        this.context = context;
        this.staggerdArray=staggerdArray;
    }

    @Override
    public void onBindViewHolder(galleryView holder, final int position) {
        // Base64 entries already hold a decoded Bitmap, so no network load is needed.
        if (staggerdArray.get(position).isBase64()) {
            holder.ivImg.setImageBitmap(staggerdArray.get(position).getBmp());
        } else {
            // The server URL is built from BASE_URL, the gallery upload folder and the stored file
            // name.
            String url = ApiConstant.BASE_URL + "/web/uploads/eventGallery//" + staggerdArray.get(position).getImagerUrl();
            PicassoTrustAll.getInstance(context)
                    .load(url).resize(300, 300)
                    .placeholder(R.drawable.item_default).error(R.drawable.item_default)
                    .into(holder.ivImg);
        }
        // The key R.id.item_delete is also ivDelete's own id, so v.getTag(v.getId()) in the
        // handler reads back this position.
        holder.ivDelete.setTag(R.id.item_delete, position);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            // JSONArray.remove needs API 19
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {


                try {



                    // A missing tag or a non-Integer tag makes the click do nothing.
                    if (v.getTag(v.getId()) != null && v.getTag(v.getId()) instanceof Integer) {
                        int index = Integer.parseInt(v.getTag(v.getId()).toString().trim());
                        try {
                            // This removes only the first upload response whose text equals the
                            // image URL, ignoring letter case. Any failure here is logged and the
                            // rest of the deletion still runs.
                            for (int i = 0; i < CreateEventActivityOne.uploadResponseArray.length(); i++) {
                                String url = CreateEventActivityOne.uploadResponseArray.get(i).toString();
                                if (url.equalsIgnoreCase(CreateEventActivityOne.eventGallery.get(index).getImagerUrl())) {
                                    CreateEventActivityOne.uploadResponseArray.remove(i);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (CreateEventActivityOne.eventGallery.get(index).isBase64()) {
                            // The code treats imgDecodeList as having one entry per base64 gallery
                            // item, in gallery order. k counts the base64 entries before index.
                            // For a gallery of [url, b64, url, b64], deleting index 3 gives k = 1,
                            // so the second decoded entry is removed.
                            int k = 0;
                            for (int i = 0; i < index; i++) {
                                if (CreateEventActivityOne.eventGallery.get(i).isBase64()) {
                                    k++;
                                }
                            }
                            CreateEventActivityOne.imgDecodeList.remove(k);
                        }
                        CreateEventActivityOne.eventGallery.remove(index);
                        // After the removal, the range change rebinds the rows that follow, so
                        // their delete tags move down to match their new positions.
                        notifyItemRemoved(index);
                        notifyItemRangeChanged(index, CreateEventActivityOne.eventGallery.size());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return staggerdArray.size();

    }

    class galleryView extends RecyclerView.ViewHolder {

        ImageView ivImg ,ivDelete;

        public galleryView(View itemView) {
            super(itemView);
            ivImg = (ImageView) itemView.findViewById(R.id.item_staggerd_img);
            ivDelete = (ImageView) itemView.findViewById(R.id.item_delete);

        }
    }
}
