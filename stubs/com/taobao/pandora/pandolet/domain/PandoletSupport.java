// Stand-in for the pandolet host's base class of pandolets.
package com.taobao.pandora.pandolet.domain;

public abstract class PandoletSupport {
    public abstract String getName();
}
