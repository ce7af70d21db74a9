/*
 * Stand-in for the remote interface of the navigator app, another program that is not part of this
 * one. BrilabexSettings only holds a reference of this type and calls none of its members.
 */
package com.brilabex.sdk.remoteapi;

public class Api {
}
