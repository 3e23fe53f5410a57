/*
 * Holds one drawer web-link entry (id, link, title); each getter returns an empty string instead
 * of null, so callers can compare and display values without null checks.
 */
package com.valdano.source;

class WebMenu {
    private String _id;
    private String _link;
    private String _title;

    void set_id(String id) {
        this._id = id;
    }

    String get_id() {
        return (this._id == null) ? "" : this._id;
    }

    void set_link(String link) {
        this._link = link;
    }

    String get_link() {
        return (this._link == null) ? "" : this._link;
    }

    void set_title(String title) {
        this._title = title;
    }

    String get_title() {
        return (this._title == null) ? "" : this._title;
    }
}
