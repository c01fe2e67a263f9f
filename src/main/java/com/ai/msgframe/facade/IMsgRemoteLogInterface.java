/*
 * Sink for remote log records, implemented by the configured logimplclass.
 */
package com.ai.msgframe.facade;

import com.ai.msgframe.bean.BOMsgRemoteLogBean;

/**
 * 统一日志中心接口，由配置的logimplclass实现
 * 
 */
public interface IMsgRemoteLogInterface {

	public void work(BOMsgRemoteLogBean bean);

}
