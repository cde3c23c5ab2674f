/*
 * A video resource whose id, path, thumbnail and load state Database.loadVideo fills from its
 * table row.
 */
package unnamed;

public class ResourceVideo extends ItemInfo {
	
	/**
	 * -1 until Database.loadVideo sets the row id.
	 */
	private int id = -1;
	private String title;
	private String link;
	private String path;
	private String thumb;
	private LoadState state;
	
	public void setState(LoadState state){
		this.state = state;
	}

	/**
	 * Codes come from the status column; unknown codes count as NOT_LOADED.
	 */
	public void setStateFromCode(int code) {
		switch (code){
		case 0: state = LoadState.NOT_LOADED; break;
		case 1: state = LoadState.LOADING; break;
		case 2: state = LoadState.LOADED; break;
		default: state = LoadState.NOT_LOADED; break;
		}
	}
	
	/**
	 * Writes the same field getTitle returns.
	 */
	public void setDescription(String title) {
		this.title = title;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setPath(String path) {		
		// Null becomes empty, so isLoaded can take the length of any path set here.
		this.path = path == null ? "" : path;		
	}
	
	public String getLink() {
		return link;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getPath() {
		return path;
	}	
	
	public String getThumb() {
		return thumb;
	}

	public LoadState getState() {
		return state;
	}

	public boolean isLoaded() {
		return getState() == LoadState.LOADED && getPath().length() > 0;
		
	}
}
