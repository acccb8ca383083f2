/*
 * Names the two values, START and STOP, that a command takes.
 */
package com.dorneza.adblockerweb.logic.vpn;

public enum Command {
    START, STOP
}
