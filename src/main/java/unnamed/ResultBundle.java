/*
 * Plain serializable holder: an untyped item list with a label, key and count.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultBundle implements Serializable {
	public ArrayList items = new ArrayList();
	public String label;
	public long key;
	public int count;
}
