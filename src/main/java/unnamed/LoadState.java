/*
 * Download states of a resource video, stored as codes 0, 1, 2.
 */
package unnamed;

public enum LoadState {
	
	NOT_LOADED,
	LOADING,
	LOADED
}
