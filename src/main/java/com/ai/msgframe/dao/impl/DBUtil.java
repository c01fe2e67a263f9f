/*
 * Supplies JDBC connections configured from jdbc.properties and runs parameterised updates. Each
 * update uses a fresh connection that is closed afterwards.
 */
package com.ai.msgframe.dao.impl;

import com.ai.msgframe.exception.MsgFrameClientException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * 数据库连接工具，连接参数取自classpath下的jdbc.properties
 * 
 */
public class DBUtil {

	/**
	 * Cached after the first successful load. It stays null if loading fails, so the next call
	 * tries again.
	 */
	private static Properties jdbc;

	/**
	 * 获取新的数据库连接
	 * @return Connection
	 * @throws MsgFrameClientException
	 */
	public static synchronized Connection getConnection() throws MsgFrameClientException {
		try {
			// The synchronized method keeps threads from loading concurrently, and only the first
			// successful call reads the file.
			if (jdbc == null) {
				Properties properties = new Properties();
				try (InputStream in = DBUtil.class.getClassLoader().getResourceAsStream("jdbc.properties")) {
					if (in == null) {
						throw new MsgFrameClientException("数据库配置文件jdbc.properties不存在");
					}
					properties.load(in);
				}
				// Loads the driver class named by the driver property before the properties are
				// cached.
				Class.forName(properties.getProperty("driver"));
				jdbc = properties;
			}
			return DriverManager.getConnection(jdbc.getProperty("url"), jdbc.getProperty("user"), jdbc.getProperty("password"));
		} catch (MsgFrameClientException e) {
			throw e;
		} catch (Exception e) {
			throw new MsgFrameClientException("获取数据库连接出现异常", e);
		}
	}

	/**
	 * 执行带参数的更新语句
	 * @param sql 更新语句
	 * @param params 参数
	 * @return 更新的记录数
	 * @throws MsgFrameClientException
	 */
	public static int update(String sql, Object... params) throws MsgFrameClientException {
		// Parameters are bound in order starting at index 1, so their count must match the
		// placeholders.
		try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (Exception e) {
			throw new MsgFrameClientException("执行数据库更新出现异常:" + sql, e);
		}
	}
}
