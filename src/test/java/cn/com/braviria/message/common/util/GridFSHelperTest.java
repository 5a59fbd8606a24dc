/*
 * Checks GridFSHelper's upload and download round trip against the local Mongo host. It also
 * checks two refusals: an id that is not an ObjectId, and a stored filename that would reach
 * outside the target folder. Every download goes into a TemporaryFolder directory, so each test
 * starts from an empty folder.
 */
package cn.com.braviria.message.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.braviria.message.hosts.LocalHosts;

import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSInputFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GridFSHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startHosts() throws Exception {
		System.setProperty("message.db.host", "localhost");
		LocalHosts.start();
	}

	@Test
	public void uploadedFilesComeBackByTheirIds() throws Exception {
		File[] files = { write("a.txt", "alpha"), write("b.bin", "beta") };
		String[] ids = GridFSHelper.uploadFile(files);
		assertEquals(2, ids.length);
		// The download target is a folder path ending in the separator, and each result must keep
		// the uploaded file's name and bytes.
		String out = folder.newFolder("out").getPath() + File.separator;
		for (int i = 0; i < files.length; i++) {
			File got = GridFSHelper.downloadFileById(ids[i], out);
			assertEquals(files[i].getName(), got.getName());
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), Files.readAllBytes(got.toPath()));
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void idThatIsNoObjectIdIsRefused() throws Exception {
		GridFSHelper.downloadFileById("not-an-id", folder.getRoot().getPath() + File.separator);
	}

	@Test
	public void storedNameOutsideTheFolderIsRefused() throws Exception {
		// The file is saved directly through GridFS, not through uploadFile, so that its stored
		// name can point to the parent folder.
		GridFSInputFile stored = new GridFS(MongoUtil.getConnection()).createFile("x".getBytes());
		stored.setFilename("../x");
		stored.save();
		File out = folder.newFolder("out");
		try {
			GridFSHelper.downloadFileById(stored.getId().toString(), out.getPath() + File.separator);
			fail("../x was written");
		} catch (IOException expected) {
		}
		// After the refusal, the temporary root holds only "out" and "out" is empty, so no file
		// was written on either side.
		assertArrayEquals(new String[] { "out" }, folder.getRoot().list());
		assertEquals(0, out.list().length);
	}

	private File write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
