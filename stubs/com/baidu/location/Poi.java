// Stand-in for Baidu's com.baidu.location.Poi (no registry serves the Baidu location SDK): a place near a fix.
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
