// Stands in for the host editor's API: a non-visual part of the application.
package com.obdelio.xmleditapp.kit;

/**
 * A part the application holds under an id (see App.addPart).
 */
public interface AppPart
{
    /**
     * Called once, when the part is added to app.
     */
    void initApp(App app);

    /**
     * Applies the application's current preferences to this part.
     */
    void applyPreferences();
}
