/*
 * Forwards the section id that the details adapter reports as selected to the fragment as its new
 * filter.
 */
package unnamed;

class DetailsFilterListener implements OnSectionSelectedListener {
    final ReportsFragment fragment;

    DetailsFilterListener(ReportsFragment reportsFragment) {
        fragment = reportsFragment;
    }

    @Override
    public void onSectionSelected(long filter) {
        fragment.applyFilterId(filter);
    }
}
