package com.renrovex.cinepic.fragments.edit;

import com.renrovex.cinepic.fragments.BaseFragment;

/**
 * Base of the tools shown in the editor's tool bar.
 */
public abstract class ToolFragment extends BaseFragment {
    @Override
    protected void init() {
    }

    @Override
    public String getFragmentTag() {
        // Stays null unless a subclass overrides it with its own tag.
        return null;
    }
}
