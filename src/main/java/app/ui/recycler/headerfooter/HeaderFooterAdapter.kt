/*
 * Shows a list of rows with an optional header at position 0 and an optional footer at the last
 * position, all kept in one flat list. The header and footer slots exist unless their view class
 * is EmptyItemView. setItems builds the combined list and either diffs it against the current list
 * or replaces it outright. onCreateViewHolder builds views by reflection from the given classes,
 * and onBindViewHolder casts each row to its slot's model type. Stable ids come from
 * Item.getItemId, so these ids must stay unique and fixed per row.
 */
package app.ui.recycler.headerfooter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.model.Item
import java.lang.reflect.Constructor

class HeaderFooterAdapter<
        ITEM_MODEL : Item,
        ITEM_LISTENER : BaseItemView.ItemListener,
        ITEM_VIEW : BaseItemView<ITEM_MODEL, ITEM_LISTENER>,

        HEADER_MODEL : Item,
        HEADER_LISTENER : BaseItemView.ItemListener,
        HEADER_VIEW : BaseItemView<HEADER_MODEL, HEADER_LISTENER>,

        FOOTER_MODEL : Item,
        FOOTER_LISTENER : BaseItemView.ItemListener,
        FOOTER_VIEW : BaseItemView<FOOTER_MODEL, FOOTER_LISTENER>
        >(
    val itemViewClazz: Class<ITEM_VIEW>,
    val headerViewClazz: Class<HEADER_VIEW>,
    val footerViewClazz: Class<FOOTER_VIEW>,
    var itemListener: ITEM_LISTENER? = null,
    var headerListener: HEADER_LISTENER? = null,
    var footerListener: FOOTER_LISTENER? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var header: HEADER_MODEL? = null
    var footer: FOOTER_MODEL? = null

    //items contains header and footer if exists
    private val items = ArrayList<Item>()
    /**
     * Read only when a holder is created, so changing it affects new holders only.
     */
    var recyclable = true
    /**
     * Fixed at construction from the class alone, so a header model is required whenever this is
     * true.
     */
    private val hasHeader = headerViewClazz != EmptyItemView::class.java
    private val hasFooter = footerViewClazz != EmptyItemView::class.java

    init {
        setHasStableIds(true)
    }

    /**
     * Uses the first public constructor with exactly one parameter and passes it the parent's
     * Context. An unknown viewType, or a class with no such constructor, ends in the
     * RuntimeException below.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var constructors: Array<Constructor<*>>

        if (viewType == TYPE_ITEM) {
            constructors = itemViewClazz.constructors

            loop@ for (constructor in constructors) {
                if (constructor.parameterTypes.size == 1) {
                    val params = arrayOfNulls<Any>(1)
                    params[0] = parent.context
                    val itemView = constructor.newInstance(*params) as BaseItemView<*, ITEM_LISTENER>
                    itemView.listener = itemListener

                    return ItemViewHolder(itemView, recyclable)
                }
            }

        } else if (viewType == TYPE_HEADER) {
            constructors = headerViewClazz.constructors

            loop@ for (constructor in constructors) {
                if (constructor.parameterTypes.size == 1) {
                    val params = arrayOfNulls<Any>(1)
                    params[0] = parent.context
                    val itemView = constructor.newInstance(*params) as BaseItemView<*, HEADER_LISTENER>
                    itemView.listener = headerListener

                    return ItemViewHolder(itemView, recyclable)
                }
            }
        } else if (viewType == TYPE_FOOTER) {
            constructors = footerViewClazz.constructors

            loop@ for (constructor in constructors) {
                if (constructor.parameterTypes.size == 1) {
                    val params = arrayOfNulls<Any>(1)
                    params[0] = parent.context
                    val itemView = constructor.newInstance(*params) as BaseItemView<*, FOOTER_LISTENER>
                    itemView.listener = footerListener

                    return ItemViewHolder(itemView, recyclable)
                }
            }
        }


        throw RuntimeException("Fail construct item view")
    }

    fun clear() {
        // The old size is taken first so the removal notice still covers every row that was
        // cleared.
        val size = items.size
        items.clear()
        notifyItemRangeRemoved(0, size)
    }

    open fun updateItem(model: ITEM_MODEL) {
        // Rows are matched by isSameItem (the same id, whatever the content) and only the first
        // match is replaced. When nothing matches, indexOfFirst gives -1 and nothing happens.
        val index = items.indexOfFirst { it.isSameItem(model) }

        if (index in 0 until items.size) {
            items[index] = model
            notifyItemChanged(index)
        }
    }

    /**
     * When hasHeader or hasFooter is true, the matching argument must be non-null or the !!
     * throws. The return value is a copy of the combined list.
     */
    fun setItems(
        itemsParam: List<ITEM_MODEL>,
        header: HEADER_MODEL? = null,
        footer: FOOTER_MODEL? = null,
        force: Boolean = false
    ): List<Item> {
        var newItems = ArrayList<Item>()
        newItems.addAll(itemsParam)

        if (hasHeader) {
            newItems.add(0, header!!)
        }
        if (hasFooter) {
            newItems.add(footer!!)
        }


        // Diffing needs an earlier list to compare with, so an empty adapter or force always takes
        // the full-refresh path.
        if (items.isNotEmpty() && !force) {
            val result = DiffUtil.calculateDiff(
                DiffCallback(
                    items.toList(),
                    newItems
                )
            )

            items.clear()
            items.addAll(newItems)

            // Dispatched after items holds the new list, so the adapter already reports the new
            // contents when the notices arrive.
            result.dispatchUpdatesTo(this)
        } else {
            this.header = header
            this.footer = footer
            items.clear()
            items.addAll(newItems)

            notifyDataSetChanged()
        }

        return newItems.toList()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        val viewType = getItemViewType(position)

        return items[position].getItemId()
    }

    override fun getItemViewType(position: Int): Int {
        // With both slots and 5 rows, position 0 is the header, 4 is the footer and 1 to 3 are
        // items.
        return if (position == 0 && hasHeader) TYPE_HEADER
        else if (position == itemCount - 1 && hasFooter) TYPE_FOOTER
        else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_ITEM) {
            (holder.itemView as BaseItemView<ITEM_MODEL, ITEM_LISTENER>).bind(items[position] as ITEM_MODEL)
        } else if (viewType == TYPE_HEADER) {
            (holder.itemView as BaseItemView<HEADER_MODEL, HEADER_LISTENER>).bind(items[position] as HEADER_MODEL)
        } else if (viewType == TYPE_FOOTER) {
            (holder.itemView as BaseItemView<FOOTER_MODEL, FOOTER_LISTENER>).bind(items[position] as FOOTER_MODEL)
        }
    }


    class ItemViewHolder<VIEW : View>(itemView: VIEW, recyclable: Boolean) : RecyclerView.ViewHolder(itemView) {
        init {
            // With false, RecyclerView does not put this holder back into its recycled pool.
            setIsRecyclable(recyclable)
        }
    }

    companion object {
        /**
         * Distinct values that tell the three slots apart in create and bind.
         */
        const val TYPE_ITEM = 0x1
        const val TYPE_HEADER = 0x2
        const val TYPE_FOOTER = 0x3
    }
}
