package com.ralsalor.builder.environment;

import com.ralsalor.builder.common.GadgetProps;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.environment.type.DesktopBuildActionType;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.util.WinRegistry;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.widget.descriptor.schema.Certificate;

import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;

/**
 * Responsible for building Vista applications from a generic application. 
 * Building the binary is only possible on a Windows machine, and fails if the
 * relevant Windows specific executables (makecab.exe, signtool.exe) cannot be run.
 * 
 */
class VistaBuilder extends DesktopApplicationBuilder {

	private static final String LOGGER_MISSING_HOMEPAGE = "logger.missingHomepage";

	private static final String CAB_FILENAME = "windowsGadgetCab.cab";
	// path to Vista dock image
	private static final String SIDEBAR_DOCK_PATH_RELATIVE_TO_HTML = "images/dock.png";
	// path to Vista application icon, as should be described in Vista application descriptor
	private static final String SIDEBAR_ICON_PATH_RELATIVE_TO_MANIFEST = getImagesPathFor("icon.png");
	// Timestamp server used by the Vista sign tool
	private static final String TIMESTAMP_SERVER = "http://timestamp.verisign.com/scripts/timstamp.dll";

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(VistaBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * @param config
	 * @throws RalsalorBuildException 
	 */
	public VistaBuilder(BuildConfiguration config) throws RalsalorBuildException {
		this(config, false);
	}

	public VistaBuilder(BuildConfiguration config, boolean performUpgrade) throws RalsalorBuildException {
		super(Environment.VISTA, config, performUpgrade);
	}

	@Override
	public void buildBinaryApplication(File resources, File tempPackageDir) throws RalsalorBuildException {

		//Validate that we are running on Windows
		if (System.getProperty("os.name").toLowerCase().indexOf("win") < 0) {
			// Runs before the superclass build, so non-Windows hosts fail before any output. Any
			// os.name containing "win" in lower case passes.
			throw new RalsalorBuildException("Can only build Vista on Windows machines");
		}

		super.buildBinaryApplication(resources, tempPackageDir);

		try {

			// Packaging writes this file and signing then works on the same file in place, so the
			// two steps must run in this order.
			File unSignedCabFile = new File(tempPackageDir, getBinaryFileName());

			executePackageCommand(tempPackageDir, unSignedCabFile);
			executeSignCommand(tempPackageDir, unSignedCabFile);

		} catch (IOException e) {
			throw new RalsalorBuildException("Failed building Vista binaries", e);
		}
	}


	private void executePackageCommand(File tempPackageDir, File unSignedCabFile) throws RalsalorBuildException, IOException {

		File directiveFile = null;
		try {
			// The temp directive file is deleted in finally even when makecab fails. deleteQuietly
			// accepts null if the file was never created.
			File destCabFile = new File(tempPackageDir, CAB_FILENAME);
			//Some command statuses should be considered success, otherwise command executions is considered a failure and an exception is thrown
			List<Integer> validExitStatuses = new ArrayList<Integer>();
			// Exit statuses 0 and 1 both count as success for makecab; any other status throws.
			validExitStatuses.add(0);
			validExitStatuses.add(1);

			List<String> command = new ArrayList<String>();

			directiveFile = createMakecabDirectiveFile(tempPackageDir, destCabFile);

			command.add("makecab.exe");
			command.add("/F");
			command.add(directiveFile.getAbsolutePath());
			command.add("/L");
			command.add(destCabFile.getParent());

			executeCommandLine(command, validExitStatuses, tempPackageDir, DesktopBuildActionType.PACKAGE);

			//makecab writes the cabinet into the disk1 subdirectory,
			//so copy it from there to the unsigned cab file
			destCabFile = new File(destCabFile.getParent() + File.separator + "disk1", CAB_FILENAME);
			FileUtils.copyFile(destCabFile, unSignedCabFile);
		} finally {
			FileUtils.deleteQuietly(directiveFile);
		}

	}

	/**
	 * The directive file goes to the system temp folder, not tempPackageDir, so the directory walk
	 * that lists tempPackageDir never lists the directive file itself as a cabinet entry.
	 */
	private File createMakecabDirectiveFile(File tempPackageDir, File destCabFile) throws IOException {

		//create directive file in the system temp folder, prefixed with the package directory name
		File df = File.createTempFile(tempPackageDir.getName(), ".ddf");
		BufferedWriter writer = new BufferedWriter(new FileWriterWithEncoding(df, "UTF-8"));
		try {
			writer.write(".OPTION EXPLICIT");
			writer.newLine();
			writer.write(".Set CabinetNameTemplate=" + destCabFile.getName());
			writer.newLine();
			writer.write(".Set Cabinet=on");
			writer.newLine();
			writer.write(".Set Compress=on");
			writer.newLine();
			writer.write(".Set ReservePerCabinetSize=6144");
			writer.newLine();
			writer.newLine();

			writeFilenamesToDirectiveFile(tempPackageDir, writer, "");
		} finally {
			writer.close();
		}

		return df;
	}

	/**
	 * Writes one entry per file, with a DestinationDir line per subdirectory that has files.
	 * Example: a.html and images\dock.png give "a.html", a blank line, ".Set
	 * DestinationDir=images", "images\dock.png", a blank line.
	 */
	private void writeFilenamesToDirectiveFile(File currentDir, BufferedWriter writer, String pathInDir) throws IOException {

		File[] filesList = currentDir.listFiles((FileFilter)FileFilterUtils.fileFileFilter());
		File[] dirsList =  currentDir.listFiles((FileFilter)FileFilterUtils.directoryFileFilter());

		//if there are no files directly under the directory, there is no point in adding a DestinationDir
		//directive and and empty line. directory will be processed in the for loop below
		if (filesList.length != 0) {
			//the cab file will contain the subdirectory structure of the Widget directory
			if (!pathInDir.isEmpty()) {
				writer.write(".Set DestinationDir=" + pathInDir);
				writer.newLine();
			}

			//write all files directly under the current directory
			for(File file : filesList) {
				writer.write((pathInDir.isEmpty() ? "" : pathInDir + "\\") + file.getName());
				writer.newLine();
			}
			//close the file list
			writer.newLine();
		}

		//recursive call
		for(File dir : dirsList) {
			String dirName = dir.getName();
			writeFilenamesToDirectiveFile(dir, writer, pathInDir.isEmpty() ? dirName : pathInDir + "\\" + dirName);
		}
	}




	private void executeSignCommand(File tempPackageDir, File unSignedCabFile) throws RalsalorBuildException, IOException {

		List<Integer> validExitStatuses = new ArrayList<Integer>();
		// The sign tool is located before the certificate is fetched, so a missing SDK fails the
		// build first. Exit statuses 0 and 2 count as success.
		File signToolPath = findSignTool();
		validExitStatuses.add(0);
		validExitStatuses.add(2);
		Certificate certificate = getOrCreateCertificate();

		List<String> command = new ArrayList<String>();
		command.add(signToolPath.getAbsolutePath());
		command.add("sign");							//sign the specified file
		command.add("/f");								//follow with the path to the certificate file
		command.add(certificate.getPFXFilePath());
		// executeCommandLine masks the element right after "/p" in logs, so the password must stay
		// directly after this flag.
		command.add("/p");								//follow with the certificate password
		command.add(certificate.getPassword());
		command.add("/t");								//follow with url to a timestamp server
		command.add(TIMESTAMP_SERVER);
		command.add(unSignedCabFile.getAbsolutePath());	//finally, point to the app file :)

		executeCommandLine(command, validExitStatuses, tempPackageDir, DesktopBuildActionType.SIGN);
	}

	/**
	 * Vista specific implementation adds the dock image width, height and path
	 */
	@Override
	protected GadgetProps getMainFileStaticProperties(boolean preview) throws IOException {

		GadgetProps props = super.getMainFileStaticProperties(preview);

		File dockImage = new File(this.getEnvironmentFolder(), SIDEBAR_DOCK_PATH_RELATIVE_TO_HTML);

		Image img = null;
		try {
			img = new ImageIcon(FileUtils.readFileToByteArray(dockImage)).getImage();
		} catch (FileNotFoundException e) {
			// Rewrapped so the message carries the absolute path of the missing image.
			throw new IOException(MessageFormat.format("Failed reading image file: {0}", dockImage.getAbsolutePath()), e);
		}

		props.put("VISTA_DOCK_IMAGE_WIDTH", img.getWidth(null));
		props.put("VISTA_DOCK_IMAGE_HEIGHT", img.getHeight(null));
		props.put("VISTA_DOCK_IMAGE_PATH", SIDEBAR_DOCK_PATH_RELATIVE_TO_HTML);

		return props;
	}

	@Override
	protected String getMainHTMLEncoding() {
		// Java charset name for UTF-16 little-endian with a byte-order mark.
		return "UnicodeLittle";
	}

	/**
	 * Vista specific implementation also rejects empty files and requires the Vista dock image
	 */
	@Override
	protected void validate() throws BuildValidationException {
		super.validate();

		File environmentFolder = this.getEnvironmentFolder();

		// validate all files under environment folder and its sub folders are not empty files
		Collection<File> files = FileUtils.listFiles(environmentFolder, FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter());
		// add files in common folder 
		files.addAll(FileUtils.listFiles(new File(this.getConfig().getApplicationFolder(), "common"), FileFilterUtils.trueFileFilter(), FileFilterUtils.trueFileFilter()));
		
		// super.validate() runs first. Then the first empty file in the environment or common
		// folder, at any depth, aborts the build, reported relative to the application folder.
		for (File f : files) {

			if (f.length() == 0) {

				throw new BuildValidationException(BuildValidationException.BuildValidationError.EMPTY_FILE_EXISTS, "Unallowed empty file '" + FileUtilities.getRelativePath(this.getConfig().getApplicationFolder(), f) + "' exists in application package.");

			}

		}

		// The dock image is required here because getMainFileStaticProperties reads it to get its
		// width and height.
		File dockImage = new File(environmentFolder, SIDEBAR_DOCK_PATH_RELATIVE_TO_HTML);

		if (!dockImage.exists()) {

			throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_REQUIRED_IMAGE_FILE, MessageFormat.format("Missing required image from Vista application: {0}", dockImage.getAbsolutePath()));
		}

	}

	/**
	 * Executes a command line command and halts until the process returned, and then performs basic validations
	 * such as whether the return code is in the expected range
	 * 
	 * @param commands List of commands, such as makecab.exe, with all of its parameters
	 * @param validExitStatuses If execution result exit code is not in this list, {@link RalsalorBuildException} is thrown
	 * @param workingDir the working directory to run the process in
	 */
	private void executeCommandLine(List<String> commands, List<Integer> validExitStatuses, File workingDir, DesktopBuildActionType action) throws RalsalorBuildException, IOException {

		// mask the certificate password before the command is logged or reported
		List<String> loggedCommands = new ArrayList<String>(commands);
		// Only the element after the first "/p" is replaced, and only in the copy used for logging
		// and error text; the process still gets the real password. Renaming the sign flag would
		// stop the masking.
		int passwordIndex = loggedCommands.indexOf("/p");
		if (passwordIndex >= 0 && passwordIndex + 1 < loggedCommands.size()) {
			loggedCommands.set(passwordIndex + 1, "****");
		}
		String commandsString = StringUtils.join(loggedCommands.toArray(), " ");

		logger.debug("executeCommandLine", MessageFormat.format("Starting Vista {0} command ({1}): {2}", action, workingDir.getAbsolutePath(), commandsString));

		ProcessBuilder processBuilder = new ProcessBuilder(commands);
		processBuilder.directory(workingDir);
		processBuilder.redirectErrorStream(true);

		Process process = null;
		String output;
		int exitStatus;
		try {
			process = processBuilder.start();
			//may avoid duplicates from SignTool.exe
			output = IOUtils.toString(process.getInputStream()).replaceAll("\\s+", " ").replaceAll("SignTool Error: ", "");
			// The merged output is read to the end before waitFor, so the child cannot stall on a
			// full output pipe while this thread waits for it to exit.
			exitStatus = process.waitFor();
		}

		catch (Throwable t) {
			throw new RalsalorBuildException("Vista " + action + " failed.\ncommand: " + commandsString + (process != null ? "\noutput: " + IOUtils.toString(process.getInputStream(), "UTF-8") : ""), t);
		}

		if (!validExitStatuses.contains(exitStatus)) {
			throw new RalsalorBuildException(MessageFormat.format("Failed to {0} Vista application: {1}", action, output));
		}

		logger.debug("executeCommandLine", MessageFormat.format("Vista {0} for widget ''{1}'' completed successfully.", action, getConfig().getAppDescriptor().getId()));

	}

	/**
	 * Vista specific implementation provides special tokens
	 */
	@Override
	protected Map<String, String> getEnvironmentTokens() {

		Map<String, String> tokens = new HashMap<String, String>();
		BuildConfiguration config = this.getConfig();

		// Example: an id of "weather" gives "com.weather".
		tokens.put("${guid}", createIdentifier());
		tokens.put("${author}", config.getAuthor().getName());
		String homepage = config.getAuthor().getHomepage();
		// Only a null homepage is replaced; an empty string passes through unchanged.
		if (homepage == null) {
			logger.warn("getEnvironmentTokens", LOGGER_MISSING_HOMEPAGE, "application-descriptor.xml", "http://mycompany.com", getEnvironment());
			homepage = "http://mycompany.com";
		}
		tokens.put("${homepage}", homepage);
		// Both tokens resolve to the same path, "www/default/images/icon.png".
		tokens.put("${iconPath}", SIDEBAR_ICON_PATH_RELATIVE_TO_MANIFEST);
		tokens.put("${defaultImagePath}", SIDEBAR_ICON_PATH_RELATIVE_TO_MANIFEST);

		return tokens;
	}

	/**
	 * Always joins with "/", whatever the host OS. Example: "icon.png" gives
	 * "www/default/images/icon.png".
	 */
	private static String getImagesPathFor(String imageName) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("www");
		stringBuilder.append("/");
		stringBuilder.append("default");
		stringBuilder.append("/");
		stringBuilder.append("images");
		stringBuilder.append("/");
		stringBuilder.append(imageName);
		return stringBuilder.toString();
	}

	private String createIdentifier() {
		//according to Vista guideline we should have com as toplevel domain
		return MessageFormat.format("com.{0}", getConfig().getAppDescriptor().getId());
	}

	/**
	 * Looks for installation dir of Windows SDK 7.1 in the System registry,
	 * and returns with signtool.exe path.
	 * If not found, a {@link RalsalorBuildException} is thrown
	 * @return Absolute reference to the signtool.exe application
	 * @throws RalsalorBuildException
	 */
	private static File findSignTool() throws RalsalorBuildException {

		//Look for windows SDK 7.1 in registry
		String sdkInstallationDir = null;
		try {
			// Any failure reading the registry fails the build. A null or empty value fails with
			// the same message below.
			sdkInstallationDir = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\Microsoft\\Microsoft SDKs\\Windows\\v7.1\\WinSDKTools", "InstallationFolder");
		} catch(Exception e) {
			throw new RalsalorBuildException("You must have Windows SDK 7.1 installed. See Ralsalor Developer Reference Guide for details." ,e);
		}


		File signTool = null;
		//If found, file refernce
		if (!StringUtils.isEmpty(sdkInstallationDir)) {
			// The SDK folder is known but signtool.exe is absent there, so this gets its own
			// message.
			signTool = new File(sdkInstallationDir, "signtool.exe");
			if (!signTool.exists()) {
				throw new RalsalorBuildException("Failed to locate signing tool. Installation of Windows SDK v7.1 might be corrupt. See Ralsalor Developer Reference Guide for details.");
			}
		}
		//Else, build fails
		else {
			throw new RalsalorBuildException("You must have Windows SDK 7.1 installed. See Ralsalor Developer Reference Guide for details.");
		}

		return signTool;

	}
}
