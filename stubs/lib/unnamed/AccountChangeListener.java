package unnamed;

/**
 * Stand-in for the tab library's tab-change listener (ru.telepuzinator.tabs), under the name the
 * app uses: told the new tab index after every tab switch.
 */
public interface AccountChangeListener {
	void onAccountChanged(int tab);
}
