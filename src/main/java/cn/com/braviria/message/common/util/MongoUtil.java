package cn.com.braviria.message.common.util;

import cn.com.braviria.message.common.Constants;

import com.mongodb.DB;
import com.mongodb.MongoClient;

public class MongoUtil {
	/**
	 * One client is shared by both getConnection methods, and whichever runs first fixes the host
	 * and port.
	 */
	private static MongoClient mongoClient = null;

	private MongoUtil() {
	}

	/**
	 * 获取Mongo连接
	 * 
	 * @return DB 连接
	 * @throws Exception
	 */
	public static DB getConnection() throws Exception {

		if (mongoClient == null) {
			// 实例化MongoClient，只需配置服务器地址和端口
			mongoClient = new MongoClient(System.getProperty("message.db.host", Constants.DB_HOST_ADDRESS), Integer.parseInt(Constants.DB_HOST_PORT));
		}
		return mongoClient.getDB(Constants.DB_NAME);
	}

	/**
	 * 获取Mongo连接
	 * 
	 * @param host
	 * @param port
	 * @param database
	 * @return DB 连接
	 * @throws Exception
	 */
	public static DB getConnection(String host, String port, String database)
			throws Exception {

		// Host and port are used only here; later calls just pick a database on the existing
		// client.
		if (mongoClient == null) {
			mongoClient = new MongoClient(host, Integer.parseInt(port));
		}
		return mongoClient.getDB(database);
	}

}
