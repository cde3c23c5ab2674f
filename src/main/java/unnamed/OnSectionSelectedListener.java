/*
 * Receives the bundle key, a symptom id, of the tapped report row.
 */
package unnamed;

public interface OnSectionSelectedListener {
    void onSectionSelected(long sectionKey);
}
