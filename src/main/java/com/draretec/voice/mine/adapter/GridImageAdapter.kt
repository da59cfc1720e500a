/*
 * Shows the picked media as rounded thumbnails in a RecyclerView, plus one trailing cell that asks
 * the caller for more while there is room. The caller supplies the list through setList and the
 * cap through setMaxSelectNum. Neither setter notifies the adapter, so the caller refreshes the
 * view after calling them.
 */
package com.draretec.voice.mine.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.draretec.voice.baselib.util.ImageLoader
import com.draretec.voice.mine.R
import com.luck.picture.lib.entity.LocalMedia

/**
 * The picked media of a new moment as thumbnails, followed by an "add" cell while fewer than
 * maxSelectNum are picked; a tap on a thumbnail goes to the item listener, on "add" to onAddPicClick.
 */
class GridImageAdapter(private val context: Context, private val addListener: OnAddPicClickListener)
    : RecyclerView.Adapter<GridImageAdapter.Holder>() {

    interface OnAddPicClickListener {
        fun onAddPicClick()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, v: View)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fiv)
    }

    private var list: List<LocalMedia> = emptyList()
    private var maxSelectNum = 9
    private var itemListener: OnItemClickListener? = null

    fun setList(list: List<LocalMedia>) {
        this.list = list
    }

    fun setMaxSelectNum(maxSelectNum: Int) {
        this.maxSelectNum = maxSelectNum
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemListener = listener
    }

    /**
     * The add cell is the slot just after the last thumbnail, and it exists only when getItemCount
     * added it: with 9 of 9 picked, position 9 never occurs.
     */
    private fun isAddCell(position: Int) = position == list.size

    /**
     * With maxSelectNum 9, 3 picked gives 4 cells (3 thumbnails and the add cell), 9 picked gives
     * 9 cells and no add cell, and an empty list gives only the add cell.
     */
    override fun getItemCount(): Int = if (list.size < maxSelectNum) list.size + 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(context).inflate(R.layout.mine_item_grid_image, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        if (isAddCell(position)) {
            holder.image.setImageResource(R.drawable.mine_moment_add_pic)
            holder.itemView.setOnClickListener { addListener.onAddPicClick() }
        } else {
            val media = list[position]
            // Uses the compressed file when the picker made one and otherwise the original path; 4
            // is the corner radius handed to the loader.
            ImageLoader.showRoundedCornerImg(media.compressPath ?: media.path, holder.image, 4)
            // Reads adapterPosition when the click happens rather than the bound position, so the
            // index stays right after rows move without being rebound.
            holder.itemView.setOnClickListener { itemListener?.onItemClick(holder.adapterPosition, it) }
        }
    }
}
