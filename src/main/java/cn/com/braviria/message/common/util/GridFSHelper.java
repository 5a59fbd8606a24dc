/*
 * Stores local files in MongoDB GridFS and writes stored files back to disk, using the database
 * returned by MongoUtil.getConnection(). uploadFile returns one id string per input file, in input
 * order. downloadFileById takes such an id, finds the file by its _id, checks that the stored name
 * is a bare file name, and copies the content to downloadPath followed by that name.
 */
package cn.com.braviria.message.common.util;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.gridfs.GridFSFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.bson.types.ObjectId;

/***
 * Mongo数据库 文件上传下载
 */
public class GridFSHelper {

	/**
	 * 批量文件上传
	 * @param files
	 * @return 上传后的文件ID
	 * @throws Exception
	 */
	public static String[] uploadFile(File[] files) throws Exception {

		// An empty input gives an empty result, and a null array throws NullPointerException here.
		String[] fileIds = new String[files.length];
		GridFS gridFS = new GridFS(MongoUtil.getConnection());

		GridFSFile mongoFile = null;
		for (int i = 0; i < files.length; i++) {
			// 生成file文件
			mongoFile = gridFS.createFile(files[i]);

			fileIds[i] = mongoFile.getId().toString();

			// 设置文件名
			mongoFile.put("filename", mongoFile.getFilename());

			// 上传日期
			mongoFile.put("uploadDate", new Date());

			// 保存文件
			mongoFile.save();

		}

		return fileIds;
	}


	/**
	 * 文件下载
	 * @param fileId
	 * @param downloadPath
	 * @return 下载到本地的文件
	 * @throws Exception
	 */
	public static File downloadFileById(String fileId, String downloadPath)
			throws Exception {
		GridFS gridFS = new GridFS(MongoUtil.getConnection());
		DBObject query=new BasicDBObject();
		// The ObjectId constructor throws IllegalArgumentException when fileId is not a valid id
		// string.
		ObjectId objectId = new ObjectId(fileId);
		query.put("_id", objectId);
		GridFSDBFile gridFSDBFile = gridFS.findOne(query);
		if (gridFSDBFile == null) {
			throw new FileNotFoundException("No file stored for id: " + fileId);
		}
		
		String fileName = gridFSDBFile.getFilename();
		// Names with a separator, "." or ".." are rejected, so the output lands directly in
		// downloadPath.
		if (!isPlainFileName(fileName)) {
			throw new IOException("Invalid file name: " + fileName);
		}

		InputStream is = gridFSDBFile.getInputStream();

		String filePath = null;
		if (downloadPath != null) {
			// This is plain concatenation, so downloadPath needs a trailing separator: "out/" with
			// "a.txt" gives "out/a.txt", but "out" gives "outa.txt".
			filePath = downloadPath + fileName;
		} else {
			filePath = fileName;
		}
		FileOutputStream fos = null;
		int ch = 0;

		try {
			fos = new FileOutputStream(filePath);
			// Each read call copies one byte until read returns -1 at end of stream.
			while ((ch = is.read()) != -1) {
				fos.write(ch);
			}
		} finally {
			// Both streams are closed even when the copy throws.
			if (fos != null) {
				fos.close();
			}
			is.close();
		}
		return new File(filePath);
	}

	private static boolean isPlainFileName(String name) {
		if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		// getName() equals the name only when it has no parent path part.
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

}
