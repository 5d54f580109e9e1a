/*
 * Tests FileUtil.unpack and FileUtil.move, AppConfig's properties file and
 * HttpDownloader.ValidateMD5 on files under a per-test temporary folder. The unpack tests build
 * small zips with the zip helper and check the outcomes the updater depends on: replaced files are
 * copied to a backup folder first, an entry that would land outside the root fails the whole
 * unpack with the old files put back, and a file whose backup cannot be made keeps its old
 * content. UpdaterJobsTest reuses the zip helper to build update archives.
 */
package com.wellarel.fastdraw.updater;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FileUtil's unpacking and moves, AppConfig's settings file and the MD5 check.
 */
public class FilesTest {

	@TempDir
	Path dir;

	/** Writes a zip whose entries are given as name, content pairs. */
	static File zip(Path file, String... entries) throws Exception {
		// Entries come as name, content pairs, so an odd count makes entries[i + 1] throw; names
		// are written as given, including ones that contain "..".
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file.toFile()))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		return file.toFile();
	}

	@Test
	public void unpackWritesEntriesAndBacksUpReplacedFiles() throws Exception {
		Path root = Files.createDirectories(dir.resolve("root"));
		Files.writeString(root.resolve("a.txt"), "old");
		File archive = zip(dir.resolve("u.zip"), "a.txt", "new", "lib/b.txt", "b");

		// unpack returns true, and the replaced a.txt is kept with its old content under the
		// backup folder at the same relative path.
		assertTrue(FileUtil.unpack(archive.getPath(), root.toString(), dir.resolve("backup").toString(), FastLogger.getLogger()));
		assertEquals("new", Files.readString(root.resolve("a.txt")));
		assertEquals("b", Files.readString(root.resolve("lib/b.txt")));
		assertEquals("old", Files.readString(dir.resolve("backup/a.txt")));
	}

	@Test
	public void unpackRefusesEntryOutsideRootAndRestores() throws Exception {
		Path root = Files.createDirectories(dir.resolve("root"));
		Files.writeString(root.resolve("a.txt"), "old");
		// The outside entry comes after a.txt has been written and before c.txt, so the assertions
		// check both that a.txt is put back and that c.txt is never written.
		File archive = zip(dir.resolve("u.zip"), "a.txt", "new", "../evil.txt", "x", "c.txt", "c");

		assertFalse(FileUtil.unpack(archive.getPath(), root.toString(), dir.resolve("backup").toString(), FastLogger.getLogger()));
		assertEquals("old", Files.readString(root.resolve("a.txt")));
		assertFalse(Files.exists(dir.resolve("evil.txt")));
		assertFalse(Files.exists(root.resolve("c.txt")));
	}

	@Test
	public void unpackKeepsAFileThatCannotBeBackedUp() throws Exception {
		Path root = Files.createDirectories(dir.resolve("root"));
		Files.writeString(root.resolve("a.txt"), "old");
		// a folder left where the backup of a.txt has to go
		Files.createDirectories(dir.resolve("backup/a.txt/left"));
		// With a folder at backup/a.txt, the backup copy of a.txt cannot be created as a file.
		File archive = zip(dir.resolve("u.zip"), "a.txt", "new");

		// Because the backup fails, unpack returns false and a.txt keeps its old content.
		assertFalse(FileUtil.unpack(archive.getPath(), root.toString(), dir.resolve("backup").toString(), FastLogger.getLogger()));
		assertEquals("old", Files.readString(root.resolve("a.txt")));
	}

	@Test
	public void unpackOfMissingArchiveFails() {
		// A missing archive yields false rather than an exception.
		assertFalse(FileUtil.unpack(dir.resolve("none.zip").toString(), dir.toString(), dir.resolve("backup").toString(), FastLogger.getLogger()));
	}

	@Test
	public void moveOfFolderCarriesItsFiles() throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(src.resolve("t.txt"), "t");
		// The folder moves with its nested folders and files, and the source no longer exists
		// afterwards.
		assertTrue(FileUtil.move(dir.resolve("src").toFile(), dir.resolve("dest").toFile()));
		assertEquals("t", Files.readString(dir.resolve("dest/sub/t.txt")));
		assertFalse(Files.exists(dir.resolve("src")));
	}

	@Test
	public void appConfigReadsAndSavesSettings() throws Exception {
		Path xml = dir.resolve("appConfig.xml");
		Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"currentVersion\">2.1</entry>"
				+ "<entry key=\"updateServer\">http://other.example/</entry></properties>");
		AppConfig cfg = new AppConfig(xml.toString());
		assertEquals("2.1", cfg.getCurrentRelease());
		// getUpdateServer returns the file's value when the key is present and the given default
		// otherwise.
		assertEquals("http://other.example/", cfg.getUpdateServer("http://default/"));
		cfg.setCurrentRelease("2.2");
		// save writes to the path the config was read from, so a new AppConfig over it reads 2.2.
		cfg.save();
		assertEquals("2.2", new AppConfig(xml.toString()).getCurrentRelease());
		// A file that does not exist gives defaults rather than an error: the server passed in and
		// AppConfig.DEFAULT_VERSION.
		AppConfig missing = new AppConfig(dir.resolve("none.xml").toString());
		assertEquals("http://default/", missing.getUpdateServer("http://default/"));
		assertEquals(AppConfig.DEFAULT_VERSION, missing.getCurrentRelease());
	}

	@Test
	public void validateMD5ComparesWithTheMd5File() throws Exception {
		Path file = dir.resolve("FastDraw.zip");
		Files.writeString(file, "abc");
		Path md5 = dir.resolve("FastDraw.md5");
		// The check must accept this digest in upper-case hex followed by a newline.
		Files.writeString(md5, "900150983CD24FB0D6963F7D28E17F72\n");
		assertTrue(HttpDownloader.ValidateMD5(file.toString(), md5.toString()));
		// A digest that does not match makes ValidateMD5 return false.
		Files.writeString(md5, "00000000000000000000000000000000");
		assertFalse(HttpDownloader.ValidateMD5(file.toString(), md5.toString()));
	}
}
