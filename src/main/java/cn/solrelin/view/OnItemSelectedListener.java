package cn.solrelin.view;

/**
 * Told the page of a {@link ScrollLayout} whenever it is selected.
 */
public interface OnItemSelectedListener {

    /**
     * @param view the ScrollLayout whose page was selected
     * @param position index of the selected page (child), 0-based
     */
    void onItemSelected(ScrollLayout view, int position);
}
