// Stand-in for the rapidui library's com.like.rapidui.base.DataParser: turns the "data" JSON of a
// list answer into the JSON array of the list's rows.
package com.like.rapidui.base;

public interface DataParser {
    String parse(String json);
}
