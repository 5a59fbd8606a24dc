package cn.com.braviria.message.common.util;

import java.util.UUID;

/**
 * 
 * UUIDGenerator 主键生成工具类
 * 
 */
public class UUIDGenerator {

	/**
	 * 方法: getUUID 描述: 生成一个新的随机主键
	 * 
	 * @return String 主键
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
