package com.garrato.weight.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Holds MainActivity's tab fragments in the order they are added; each title becomes its tab's title.
 */
class ViewPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private val m_fragments = ArrayList<Fragment>()
    private val m_titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        m_fragments.add(fragment)
        m_titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return m_fragments[position]
    }

    override fun getCount(): Int {
        return m_fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return m_titles[position]
    }
}
