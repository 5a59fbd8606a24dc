/*
 * Holder for the Mongo host, port and database name, all kept as strings and null until set; the
 * tests pass one copy to both the batch producer and send-engine configs.
 */
package cn.com.braviria.message.common.util;

/**
 * 
 * MongoConfig Mongo数据库配置类
 * 
 */
public class MongoConfig {

	/**
	 * 数据库服务器地址
	 */
	private String host = null;

	/**
	 * 数据库服务器端口
	 */
	private String port = null;

	/**
	 * 数据库名
	 */
	private String database = null;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}
}
