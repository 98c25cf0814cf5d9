/*
 * Renders each PhotoInfo of a caller-owned list as a RecyclerView row. Each row shows either an
 * uploaded image fetched from the server or a background drawable for that photo slot.
 * onCreateViewHolder inflates a PhotoViewHolder, and onBindViewHolder hands the position to its
 * bind method, which does all the work: it picks the image by photoId and by whether photoNet is
 * empty, sets the delete button's visibility and wires the click callbacks. The list is held by
 * reference, so the delete button edits the caller's PhotoInfo objects directly and then rebinds
 * every row.
 */
package com.velmevia.yxtms.own.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.bean.PhotoInfo;
import com.velmevia.yxtms.own.DriverCarInfoFragment;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    /**
     * When false, the delete button stays hidden on every row. When true, it shows only on rows
     * that already have a network photo name. Rows already on screen pick up a change only after a
     * rebind, for example notifyDataSetChanged.
     */
    private boolean deletable = true;
    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    private Context context;
    /**
     * Stored as given, not copied: getItemCount and bind read it live, so the caller must notify
     * the adapter after changing its size.
     */
    private List<PhotoInfo> photos;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public PhotoAdapter(Context context, List<PhotoInfo> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Must be set before rows are bound, because bind attaches the row click handler only when
     * this is non-null at bind time.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(PhotoAdapter.PhotoViewHolder holder, View view, int position);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView idCardImage;
        private final ImageView deleteButton;

        PhotoViewHolder(View convertView) {
            super(convertView);
            idCardImage = (ImageView) convertView.findViewById(R.id.iv_id_card);
            deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
        }

        /**
         * position must lie within photos; getItemCount keeps RecyclerView's calls inside that
         * range.
         */
        public void bind(int position) {
            final PhotoInfo photoInfo = photos.get(position);

            // Example: with deletable true and photoNet "a.jpg" the button shows. With photoNet
            // empty, or with deletable false, it is set INVISIBLE, so the row keeps the button's
            // space.
            if (deletable) {
                if (EmptyUtils.hasEmptyValue(photoInfo.getPhotoNet())) {
                    deleteButton.setVisibility(View.INVISIBLE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
            // The handler is attached even while the button is hidden. Clearing photoNet and
            // rebinding every row makes this row fall back to its empty-slot drawable and hide the
            // button again.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoInfo.setPhotoNet(null);
                    PhotoAdapter.this.notifyDataSetChanged();
                }
            });
            // All four photo kinds follow the same pattern. With no network name, the slot's own
            // drawable is loaded with fitCenter; otherwise the server image is loaded, with that
            // drawable as placeholder and error image. A photoId matching none of the constants
            // leaves idCardImage as it was.
            if (photoInfo.getPhotoId() == DriverCarInfoFragment.PHOTO_ID_FRONT) {//身份证正面
                if (EmptyUtils.hasEmptyValue(photoInfo.getPhotoNet())) {
                    Glide.with(context)
                            .load(R.drawable.bg_id_card_front)
                            .fitCenter()
                            .placeholder(R.drawable.bg_id_card_front)
                            .error(R.drawable.bg_id_card_front)
                            .into(idCardImage);
                } else {
                    // For photoNet "a.jpg" this loads ApiConfig.baseUrl followed by "/" and
                    // "a.jpg", since File.separator is "/" on Android.
                    Glide.with(context)
                            .load(buildFilePath(photoInfo.getPhotoNet()))
                            .placeholder(R.drawable.bg_id_card_front)
                            .error(R.drawable.bg_id_card_front)
                            .into(idCardImage);
                }
            } else if (photoInfo.getPhotoId() == DriverCarInfoFragment.PHOTO_ID_BACK) {//身份证反面
                if (EmptyUtils.hasEmptyValue(photoInfo.getPhotoNet())) {
                    Glide.with(context)
                            .load(R.drawable.bg_id_card_back)
                            .fitCenter()
                            .placeholder(R.drawable.bg_id_card_back)
                            .error(R.drawable.bg_id_card_back)
                            .into(idCardImage);
                } else {
                    Glide.with(context)
                            .load(buildFilePath(photoInfo.getPhotoNet()))
                            .placeholder(R.drawable.bg_id_card_back)
                            .error(R.drawable.bg_id_card_back)
                            .into(idCardImage);
                }
            } else if (photoInfo.getPhotoId() == DriverCarInfoFragment.PHOTO_LICENSE) {//驾照
                if (EmptyUtils.hasEmptyValue(photoInfo.getPhotoNet())) {
                    Glide.with(context)
                            .load(R.drawable.bg_licence_img)
                            .fitCenter()
                            .placeholder(R.drawable.bg_licence_img)
                            .error(R.drawable.bg_licence_img)
                            .into(idCardImage);
                } else {
                    Glide.with(context)
                            .load(buildFilePath(photoInfo.getPhotoNet()))
                            .placeholder(R.drawable.bg_licence_img)
                            .error(R.drawable.bg_licence_img)
                            .into(idCardImage);
                }
            } else if (photoInfo.getPhotoId() == DriverCarInfoFragment.PHOTO_VEHICLE) {//车辆
                if (EmptyUtils.hasEmptyValue(photoInfo.getPhotoNet())) {
                    Glide.with(context)
                            .load(R.drawable.bg_car_img)
                            .fitCenter()
                            .placeholder(R.drawable.bg_car_img)
                            .error(R.drawable.bg_car_img)
                            .into(idCardImage);
                } else {
                    Glide.with(context)
                            .load(buildFilePath(photoInfo.getPhotoNet()))
                            .placeholder(R.drawable.bg_car_img)
                            .error(R.drawable.bg_car_img)
                            .into(idCardImage);
                }

            }
            //单击
            if (clickListener != null) {
                // The callback reports the position passed to this bind, together with the whole
                // itemView rather than the image.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(itemView, position);
                    }
                });
            }
            //长按
            if (longClickListener != null) {
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no ordinary click follows it.
                        longClickListener.onItemLongClick(PhotoViewHolder.this, itemView, position);
                        return true;
                    }
                });
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createPhotoViewHolder returns a PhotoViewHolder, and this cast relies on that.
        bindViewHolder(((PhotoViewHolder) holder), position);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; RecyclerView attaches the returned view to the list itself.
        View rootView = View.inflate(parent.getContext(), R.layout.item_pic_list, null);
        return new PhotoViewHolder(rootView);
    }

    public void bindViewHolder(final PhotoViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @NonNull
    private String buildFilePath(String fileName) {
        // bind calls this only after hasEmptyValue reports photoNet as non-empty, so fileName is a
        // real relative path here.
        return ApiConfig.baseUrl + File.separator + fileName;
    }
}
