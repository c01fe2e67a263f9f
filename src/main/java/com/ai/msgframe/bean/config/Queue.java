package com.ai.msgframe.bean.config;

/**
 * 集群目的地
 * 
 */
public class Queue extends MsgFDestination {
}
