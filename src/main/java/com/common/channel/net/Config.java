package com.common.channel.net;

/**
 * Basic abstract Config information
 * Connection configuration item
 **/
public abstract class Config {
}
