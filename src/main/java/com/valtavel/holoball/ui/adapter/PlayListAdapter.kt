/*
 * Binds each PlayListInfo row: a type icon and a name, both styled by whether the item is playing.
 * A playing row gets the select icon and blue text, and other rows get the normal icon and grey
 * text.
 */
package com.valtavel.holoball.ui.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valtavel.holoball.R
import com.valtavel.holoball.bean.PlayListInfo
import com.valtavel.holoball.constant.CommonConstant

class PlayListAdapter : BaseQuickAdapter<PlayListInfo, BaseViewHolder>(R.layout.adapter_play_list) {
    override fun convert(helper: BaseViewHolder, item: PlayListInfo) {
        // Any type other than type_video gets the image icon.
        if (item.type == CommonConstant.type_video) {
            helper.setImageResource(R.id.ivType, if (item.isPlay) R.drawable.icon_type_video_select else R.drawable.icon_type_video_normal)
        } else {
            helper.setImageResource(R.id.ivType, if (item.isPlay) R.drawable.icon_type_img_select else R.drawable.icon_type_img_normal)
        }
        helper.setText(R.id.tvName, item.name)
        // Both branches set a color, so a recycled row never keeps the color of its previous item.
        helper.setTextColor(R.id.tvName, if (item.isPlay) Color.parseColor("#2196F3") else Color.parseColor("#818181"))
    }
}
