// Stand-in: part of the in-process stand-in for the communication engine (see the README).
package com.mivetec.omcs.communicate.common;

/**
 * What a broadcast does when the channel is busy. The stand-in server never is.
 */
public enum ActionTypeOnChannelIsBusy {
    CONTINUE
}
