/*
 * Shows the mods as a shuffled two-column grid, where each tile opens that mod's page. onCreate
 * pairs names and images from App by position and tags each pair with its index, then shuffles the
 * list. onViewCreated, which runs after onCreate has set mods, attaches the grid and an adapter.
 * The adapter keeps only mods whose index has a page, so a tile's click always passes an existing
 * page index to PageActivity.
 */
package org.galsanix.sirenhead

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min

class ModListFragment : Fragment(R.layout.fragment_main)
{
    private inner class ModViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener
    {
        private val imageView: ImageView = itemView.findViewById(R.id.imageViewMod)
        private val nameView: TextView = itemView.findViewById(R.id.textViewMod)
        // The shown mod's index in App, kept from the last bind, because a recycled holder's click
        // must open the page of the mod it now shows.
        private var index = 0

        // Stores the mod's App index, not the adapter position, because the shuffle makes the two
        // differ.
        fun bind(mod: ModItem, index: Int)
        {
            imageView.setImageResource(mod.imageRes)
            nameView.text = mod.name
            this.index = index
        }

        init
        {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) { PageActivity.start(activity as Context, index) }
    }

    private inner class ModAdapter(mods: List<ModItem>) : RecyclerView.Adapter<ModViewHolder>()
    {
        /**
         * Capped at the page count, so every index passed to PageActivity.start is below
         * App.modPages().size.
         */
        private var visibleMods = mods.filter { it.index < App.modPages().size }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ModViewHolder
        {
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.mod, viewGroup, false)
            return ModViewHolder(view)
        }

        override fun onBindViewHolder(itemHolder: ModViewHolder, position: Int)
        {
            // position indexes the filtered list, while the second argument is the mod's original
            // index.
            itemHolder.bind(visibleMods[position], visibleMods[position].index)
        }

        override fun getItemCount(): Int { return visibleMods.size }
    }

    /**
     * Set in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var mods: List<ModItem>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        //recycler view
        val mainView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two columns, so the mods fill the grid two per row.
        mainView.layoutManager = GridLayoutManager(activity, 2)

        //adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = ModAdapter(mods)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        //actual creation
        super.onCreate(savedInstanceState)

        //mods items
        val imageList = App.modImages()
        val nameList = App.modNames()
        val itemList = mutableListOf<ModItem>()
        // Pairs only as many items as the shorter list holds; for example, 5 images and 4 names
        // give 4 mods with indexes 0 to 3.
        val maximumPossibleItems = min(imageList.size, nameList.size)
        for (i in 0 until maximumPossibleItems)
            itemList.add(ModItem(getString(nameList[i]), imageList[i], i))
        // A new random order on each onCreate, including when the fragment is recreated.
        mods = itemList.shuffled()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
