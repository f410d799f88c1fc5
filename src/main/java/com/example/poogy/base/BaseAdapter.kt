/*
 * Generic RecyclerView adapter that inflates one layout per row and hands each row's view,
 * position and item to an OnBind listener. `list` holds what is displayed. When the first
 * constructor flag enables filtering, listFiltered keeps a full copy that each mutator updates
 * along with list, and filter rebuilds list from that copy using the OnFilter predicate. Each
 * mutation ends with notifyDataSetChanged, so the whole list is rebound rather than single items.
 */
package com.example.poogy.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

abstract class BaseAdapter<T>
constructor(
    val layout: Int = 0,
    vararg doFilter: Boolean
) : RecyclerView.Adapter<BaseAdapter.ViewHolder>() {

    private var mOnBind: OnBind<in T>? = null
    private lateinit var onFilter: OnFilter<T>
    /**
     * When false, the mutators leave listFiltered empty, so a call to filter then clears the
     * visible list.
     */
    private var doFilter = false

    var list: ArrayList<T> = ArrayList()//list use to store data
    private var listFiltered: ArrayList<T> = ArrayList()

    /**
     * list is still empty at this point, so the only lasting effect is setting the flag.
     */
    init {
        if (doFilter.isNotEmpty() && doFilter[0]) {
            listFiltered.addAll(list)
            this.doFilter = true
        }
    }

    fun setOnBinding(mOnBind: OnBind<in T>) {
        this.mOnBind = mOnBind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(layout, parent, false),
            parent.context
        )
    }

    /**
     * Without an OnBind listener, rows are inflated but never filled with data.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (mOnBind != null)
            mOnBind!!.onBind(holder.bindView, position, list[position])

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {

        // Empty payloads go to super, which calls the two-argument onBindViewHolder. Otherwise the
        // row gets a full rebind that ignores the payload contents.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        if (mOnBind != null)
            mOnBind!!.onBind(holder.bindView, position, list[position])


    }

    override fun getItemCount(): Int {
        return list.size // return size of list
    }


    /**
     * Replaces the current contents rather than appending to them.
     */
    fun addAll(dataList: ArrayList<T>) {//add all list to main list

        list.clear()
        list.addAll(
            dataList
        )

        if (doFilter) {
            listFiltered.clear()
            listFiltered.addAll(dataList)
        }

        notifyDataSetChanged()

    }

    fun getAll(): ArrayList<T> {//pass list
        return list
    }

    fun getItem(position: Int): T {//pass particular position item
        return list[position]
    }

    fun remove(position: Int) {//remove particular element
        val removed = list.removeAt(position)
        // Removes the first element equal to the removed item, so with duplicates the copy keeps
        // the other equal items.
        if (doFilter) listFiltered.remove(removed)
        notifyDataSetChanged()
    }

    fun removeAll() {//remove all data from list

        list.clear()
        if (doFilter) listFiltered.clear()

        notifyDataSetChanged()
    }

    fun add(data: T) {//add data to list
        list.add(data)
        if (doFilter) listFiltered.add(data)
        notifyDataSetChanged()
    }

    /**
     * "AB" becomes "ab", and each item in listFiltered is kept when doAdd(item, "ab") returns
     * true. Empty text restores every item, and non-empty text with no OnFilter set leaves the
     * list empty.
     */
    fun filter(charText: String) {
        var text = charText.lowercase(Locale.getDefault())
        list.clear()
        if (text.isNotEmpty()) {
            for (o in listFiltered) {
                if (::onFilter.isInitialized) {
                    if (onFilter.doAdd(o, text))
                        list.add(o)
                }
            }
        } else {
            list.addAll(listFiltered)
        }
        notifyDataSetChanged()
    }

    protected fun setOnFilter(onFilter: OnFilter<T>) {
        this.onFilter = onFilter
    }

    /**
     * Keeps the parent's context so binders can reach resources without going through the view.
     */
    class ViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {


        val bindView: View
            get() = view
    }

    //implement for bind data and get position
    interface OnBind<T> {
        fun onBind(view: View, position: Int, data: T)
    }

    interface OnFilter<T> {
        fun doAdd(item: T, charText: String): Boolean
    }


}
