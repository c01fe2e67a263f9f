package com.ai.msgframe.bean.config;

/**
 * 广播目的地
 * 
 */
public class Topic extends MsgFDestination {
}
