/*
 * Resizes images and converts them between formats, writing the results to files. The set of
 * writable format names is built from ImageIO once and cached; both file-writing paths check the
 * target format against it before doing any work. Both paths then go through writeImage, which
 * turns a false result from ImageIO.write into an IOException.
 */
package com.ralsalor.common.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

public class ImageUtils {

	/**
	 * Filled lazily on first use. The same mutable set is handed to every caller.
	 */
	private static Set<String> supportedImageFormats = null;

	public synchronized static Set<String> getSupportedImageFormats() {

		// The synchronized method lets only one thread build the set; later calls return the
		// cached instance.
		if (supportedImageFormats == null) {
			supportedImageFormats = new HashSet<String>();
			String[] formats = ImageIO.getWriterFormatNames();
			for (String format : formats) {
				supportedImageFormats.add(format);
			}
		}
		return supportedImageFormats;
	}

	public static BufferedImage resizeImage(Image originalImage,
			int targetWidth, int targetHeight) {

		BufferedImage targetImage = new BufferedImage(targetWidth,
				targetHeight, BufferedImage.TYPE_INT_ARGB);

		Graphics2D destGraphics = targetImage.createGraphics();

		// Nearest-neighbour copies pixels without smoothing, so upscaled images look blocky.
		destGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		// Stretches the source to the full target size, so the aspect ratio is not kept unless the
		// caller passes proportional sizes.
		destGraphics.drawImage(originalImage, 0, 0, targetImage
				.getWidth(), targetImage.getHeight(), null);
		
		// Releases the graphics context; the pixels already drawn stay in targetImage.
		destGraphics.dispose();

		return targetImage;

	}

	/**
	 * Resize image and write it to the target path, in the format given by
	 * the target path's extension.
	 * 
	 * @param originalImage
	 * @param targetWidth
	 * @param targetHeight
	 * @param targetFilePath
	 * @return result resized image file
	 * @throws IOException if the target format is not supported, the file cannot be created or no writer of the format takes the image
	 */
	public static File resizeImageIntoFile(Image originalImage,
			int targetWidth, int targetHeight, String targetFilePath)
			throws IOException {

		// The extension is the format name, e.g. "out/icon.png" gives "png"; the lookup is an
		// exact, case-sensitive string match.
		String targetFileFormat = FilenameUtils.getExtension(targetFilePath);
		if (isTargetFormatSupported(targetFileFormat) == false) {
			throw new IOException("Target format: " + targetFileFormat + " is not supported.");
		}

		BufferedImage targetImage = resizeImage(originalImage, targetWidth,
				targetHeight);
		File targetFile = new File(targetFilePath);
		// createNewFile returns false for an existing file, so an old file is removed first.
		if (targetFile.exists() == true) {
			targetFile.delete();
		}

		File parentFolder = targetFile.getParentFile();
		if (parentFolder != null) {
			// Creates any missing parent folders so that createNewFile can succeed.
			parentFolder.mkdirs();
		}

		if (targetFile.createNewFile() == false) {
			throw new IOException("Unable to create file: " + targetFile);
		}

		writeImage(targetImage, targetFileFormat, targetFile);
		return targetFile;
	}

	public static File changeImageFormat(File originalFile,
			String targetFilePath, String targetFileFormat) throws IOException {
		File target = new File(targetFilePath);
		changeImageFormat(originalFile, target, targetFileFormat);
		return target;
	}

	/**
	 * Change image format
	 * 
	 * @param originalFile
	 * @param targetFile
	 * @param targetFileFormat
	 * @throws IOException
	 */
	public static void changeImageFormat(File originalFile,
			File targetFile, String targetFileFormat) throws IOException {
		if (isTargetFormatSupported(targetFileFormat) == false) {
			throw new IOException("Target format: " + targetFileFormat
					+ " is not supported.");
		}

		// ImageIO.read returns null when no registered reader recognizes the file.
		BufferedImage src = ImageIO.read(originalFile);
		writeImage(src, targetFileFormat, targetFile);
	}

	private static boolean isTargetFormatSupported(String targetFileFormat) {
		return getSupportedImageFormats().contains(targetFileFormat);
	}

	private static void writeImage(BufferedImage image, String targetFileFormat, File targetFile) throws IOException {
		// ImageIO.write returns false when no writer for the format accepts this image.
		if (!ImageIO.write(image, targetFileFormat, targetFile)) {
			throw new IOException("No writer for this image in format: " + targetFileFormat);
		}
	}

}
