package galderix.reader.interfaces;

import galderix.reader.theme.Theme;

public interface OnReaderChangesListener {
    /**
     * Called with the current theme when the listener is set, and again after every theme change.
     */
    void onThemeChanged(Theme theme);

    /**
     * Called when the web view has finished loading the text.
     */
    void onTextLoaded();
}
