// Stand-in for the Facebook SDK's com.facebook.GraphResponse (type only).
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
