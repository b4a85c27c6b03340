/*
 * Subclass whose single override supplies the name written in the register failure log.
 */
package com.zk.push.vivo;

import com.zk.push.oppo.OppoPushChannel;

/**
 * vivo push channel. No vivo push service is part of this build either: it behaves as the OPPO
 * channel does, under its own name.
 */
public class VivoPushChannel extends OppoPushChannel {

    @Override
    protected String name() {
        return "vivo";
    }
}
