/*
 * Stand-in for the Adobe AIR SDK's packager, adt (not to be had here). It does
 * what the Ralsalor AIR build asks of it:
 *   adt -package -storetype pkcs12 -keystore FILE -storepass PASSWORD OUTPUT.air DESCRIPTOR.xml FILE_OR_FOLDER...
 * It writes an AIR package (a zip: the mimetype entry first, the descriptor as
 * META-INF/AIR/application.xml, the files given) signed with the key of the
 * PKCS#12 store: META-INF/signatures.xml lists the SHA-256 digest of each entry
 * and the SHA256withRSA signature of that list.
 */
package com.ralsalor.stubs.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Adt {

	private static final String MIMETYPE = "application/vnd.adobe.air-application-installer-package+zip";

	public static void main(String[] args) {
		try {
			run(args);
		} catch (Exception e) {
			System.err.println("adt: " + e.getMessage());
			System.exit(2);
		}
	}

	static void run(String[] args) throws Exception {
		if (args.length < 9 || !"-package".equals(args[0]) || !"-storetype".equals(args[1]) || !"pkcs12".equalsIgnoreCase(args[2])
				|| !"-keystore".equals(args[3]) || !"-storepass".equals(args[5])) {
			throw new IllegalArgumentException("usage: adt -package -storetype pkcs12 -keystore FILE -storepass PASSWORD OUTPUT.air DESCRIPTOR.xml FILES...");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[4])) {
			store.load(in, args[6].toCharArray());
		}
		PrivateKey key = null;
		for (Enumeration<String> aliases = store.aliases(); key == null && aliases.hasMoreElements();) {
			String alias = aliases.nextElement();
			if (store.isKeyEntry(alias)) {
				key = (PrivateKey) store.getKey(alias, args[6].toCharArray());
			}
		}
		if (key == null) {
			throw new IllegalArgumentException("no private key in " + args[4]);
		}
		Map<String, File> entries = new LinkedHashMap<String, File>();
		entries.put("META-INF/AIR/application.xml", new File(args[8]));
		for (int i = 9; i < args.length; i++) {
			File file = new File(args[i]);
			if (!file.exists()) {
				throw new IOException("no such file: " + args[i]);
			}
			collect(file, file.getName(), entries);
		}
		StringBuilder digests = new StringBuilder("<signatures>\n");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(args[7]))) {
			byte[] mimetype = MIMETYPE.getBytes(StandardCharsets.US_ASCII);
			ZipEntry first = new ZipEntry("mimetype");
			first.setMethod(ZipEntry.STORED);
			first.setSize(mimetype.length);
			CRC32 crc = new CRC32();
			crc.update(mimetype);
			first.setCrc(crc.getValue());
			zip.putNextEntry(first);
			zip.write(mimetype);
			for (Map.Entry<String, File> entry : entries.entrySet()) {
				byte[] content = Files.readAllBytes(entry.getValue().toPath());
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(content);
				String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content));
				digests.append("  <reference uri=\"").append(entry.getKey()).append("\" sha256=\"").append(digest).append("\"/>\n");
			}
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(key);
			signature.update(digests.toString().getBytes(StandardCharsets.UTF_8));
			digests.append("  <signatureValue>").append(Base64.getEncoder().encodeToString(signature.sign())).append("</signatureValue>\n</signatures>\n");
			zip.putNextEntry(new ZipEntry("META-INF/signatures.xml"));
			zip.write(digests.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void collect(File file, String path, Map<String, File> entries) {
		if (file.isDirectory()) {
			List<File> children = new ArrayList<File>();
			for (File child : file.listFiles()) {
				children.add(child);
			}
			children.sort(null);
			for (File child : children) {
				collect(child, path + "/" + child.getName(), entries);
			}
		} else {
			entries.put(path, file);
		}
	}
}
