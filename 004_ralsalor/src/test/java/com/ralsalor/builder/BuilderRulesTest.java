package com.ralsalor.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.common.lang.Version;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.ImageUtils;
import com.ralsalor.common.util.zip.UnZipper;

/**
 * The rules the builds rest on: versions, checksums, unpacking and images.
 */
public class BuilderRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void versionsCompareByNumberAndPlatformSourcesHaveOne() {
		assertTrue(new Version("5.0.10").isBiggerThan(new Version("5.0.9")));
		assertEquals(new Version("6.0"), new Version("6.0.0"));
		assertFalse(new Version("6.0").isBiggerThan(new Version("6.0.0")));
		assertEquals(new Version("6.0.0"), BuilderUtils.getPlatformSourcesVersion(Environment.IPAD));
	}

	@Test
	public void checksumsIgnoreTheLineEndsWhenAsked() throws IOException {
		File unix = tmp.newFolder("unix");
		File windows = tmp.newFolder("windows");
		FileUtils.writeStringToFile(new File(unix, "a/b.js"), "x\ny\n", "UTF-8");
		FileUtils.writeStringToFile(new File(windows, "a/b.js"), "x\r\ny\r\n", "UTF-8");
		assertEquals(BuilderUtils.calculateChecksum(unix, true).getValue(), BuilderUtils.calculateChecksum(windows, true).getValue());
		assertFalse(BuilderUtils.calculateChecksum(unix, false).getValue() == BuilderUtils.calculateChecksum(windows, false).getValue());
	}

	@Test
	public void unpacksOneFolderOfAZipWithoutExcludedNames() throws IOException {
		File target = tmp.newFolder();
		UnZipper.getInstance().unpack(new ByteArrayInputStream(zip("www/a.js", "www/deployment.data", "meta/m")), target, "www",
				Collections.singleton("deployment.data"), true);
		assertEquals("[a.js]", java.util.Arrays.toString(target.list()));
	}

	@Test
	public void anImageThatNoWriterTakesIsRefused() {
		try {
			ImageUtils.resizeImageIntoFile(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), 2, 2, new File(tmp.getRoot(), "small.jpg").getPath());
			fail();
		} catch (IOException expected) {
			// the resized image has an alpha channel, which no jpg writer takes
		}
	}

	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes("UTF-8"));
		}
		zip.close();
		return bytes.toByteArray();
	}
}
