/*
 * Holds a named option whose enabled flag can be switched with enable and disable, and whose
 * visibility flag is fixed when it is constructed.
 */
package com.solbeto.demo.dotrapp;

class ToggleItem {
    private String name;
    private boolean enabled;
    private boolean visible;

    ToggleItem(String name, boolean enabled, boolean visible) {
        this.name = name;
        this.enabled = enabled;
        this.visible = visible;
    }

    String getName() {
        return name;
    }

    boolean isEnabled() {
        return enabled;
    }

    boolean isVisible() { return visible; }

    void enable() { enabled = true; }

    void disable() {
        enabled = false;
    }
}
