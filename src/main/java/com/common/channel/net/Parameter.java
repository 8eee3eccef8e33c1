package com.common.channel.net;

/**
 * Basic abstract Parameter information
 * Connection parameters
 **/
public abstract class Parameter {
}
