/*
 * Pairs a display name with the StringCallback to run for it. Both are fixed at construction and
 * read only through the getters.
 */
package milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.model;

import milavel.perfect.selfie.makeup.camera.face.photoeditor.artbot.callback.StringCallback;

public class FilterHolder {

    private final String name;

    private final StringCallback callback;

    public FilterHolder(String name, StringCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public StringCallback getCallback() {
        return callback;
    }
}
