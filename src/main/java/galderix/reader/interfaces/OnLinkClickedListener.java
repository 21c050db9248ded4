package galderix.reader.interfaces;

/**
 * Receives the links clicked in the reader while it does not open them itself
 * (Reader.setOpenUrlsLocally(false)).
 */
public interface OnLinkClickedListener {
    /**
     * Returns true when the link has been handled, so the web view does not load it.
     */
    boolean linkClicked(String url);
}
