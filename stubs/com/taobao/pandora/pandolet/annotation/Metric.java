// Stand-in for the pandolet host's annotation.
package com.taobao.pandora.pandolet.annotation;

public @interface Metric {
    String name();
}
