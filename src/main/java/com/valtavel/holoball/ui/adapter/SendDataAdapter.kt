/*
 * Binds each MainImageInfo row: a circle-cropped thumbnail loaded by Glide, the file name, a
 * selection mark or order number, a type icon, and a duration for videos. The adapter changes no
 * state itself. Taps on the type icon, the edit area or the row body pass the item to the
 * SendDataView callbacks.
 */
package com.valtavel.holoball.ui.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tamsiree.rxkit.RxTool
import com.valtavel.holoball.R
import com.valtavel.holoball.bean.MainImageInfo
import com.valtavel.holoball.constant.CommonConstant
import com.valtavel.holoball.ext.onClick
import com.valtavel.holoball.ext.setVisible
import com.valtavel.holoball.presenter.SendDataView
import com.valtavel.holoball.utils.MyLog
import java.io.File

class SendDataAdapter(view: SendDataView) : BaseQuickAdapter<MainImageInfo, BaseViewHolder>(R.layout.adapter_send_data) {
    /**
     * This view receives every click from the rows.
     */
    val mView: SendDataView = view

    override fun convert(helper: BaseViewHolder, item: MainImageInfo) {
        MyLog.e("meixi", "item.path==" + item.path)

        // The tag holds the path already loaded into the view, so the image is only reloaded when it changes
        if (item.path != helper.getView<ImageView>(R.id.ivImage).getTag(R.id.ivImage)) {
            // Loading through the application context means the request is not tied to an
            // activity's lifecycle.
            Glide.with(RxTool.getContext())
                    .asDrawable()
                    .load(item.path)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.icon_image)
                    .dontAnimate()
                    .thumbnail(0.2f)
                    .into(object :SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            helper.getView<ImageView>(R.id.ivImage).setImageDrawable(resource)
                            // The tag is set only once the image is ready, so rebinding the row
                            // before the load finishes starts another load.
                            helper.getView<ImageView>(R.id.ivImage).setTag(R.id.ivImage, item.path)
                        }
                    })
        }
        // Only the last path segment is shown, for example "/sdcard/a/b.mp4" becomes "b.mp4".
        helper.setText(R.id.tvName, File(item.path).name)

        if (item.isSelect) {
            // A selected item with a position above 0 shows that number (position 2 shows "2")
            // instead of the check icon. A position of 0 or less shows the check icon. Every
            // branch sets both views, so recycled rows keep no stale state.
            if (item.position>0){
                setVisible(helper.getView(R.id.ivSelect),false)
                setVisible(helper.getView(R.id.tv),true)
                helper.setText(R.id.tv,item.position.toString())
            }else{
                setVisible(helper.getView(R.id.ivSelect),true)
                setVisible(helper.getView(R.id.tv),false)
            }

        } else {
            setVisible(helper.getView(R.id.ivSelect),false)
            setVisible(helper.getView(R.id.tv),false)

        }
        when(item.type){
            CommonConstant.type_img->{
                helper.setImageResource(R.id.ivType,R.drawable.icon_image)
                setVisible(helper.getView(R.id.tvDuration),false)
            }
            CommonConstant.type_gif->{
                helper.setImageResource(R.id.ivType,R.drawable.icon_gif)
                setVisible(helper.getView(R.id.tvDuration),false)
            }
            CommonConstant.type_video->{
                helper.setImageResource(R.id.ivType,R.drawable.icon_video)
                setVisible(helper.getView(R.id.tvDuration),true)
                // Only video rows show a duration, as seconds with an "s" suffix, for example 15
                // becomes "15s".
                helper.setText(R.id.tvDuration,item.duration.toString()+"s")
            }
        }

        // Listeners are set again on every bind, so each one captures the row's current item.
        helper.getView<ImageView>(R.id.ivType).onClick {
            mView.onGoEdit(item)
        }
        helper.getView<LinearLayout>(R.id.llEdit).onClick {
            mView.onEditName(item)
        }
        helper.getView<RelativeLayout>(R.id.rlContent).onClick{
            mView.onSelect(item)
        }
    }


}
