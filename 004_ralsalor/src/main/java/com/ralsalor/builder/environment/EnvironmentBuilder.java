/*
 * Builds one environment's deployable archive for an application. `build()` validates, creates a
 * temporary folder and lays out `www`, `preview` and `meta` output in it. For each skin it runs
 * Ant build extensions, merges jslib, shell and application folders through a `SkinBuilder`, and
 * rewrites the main HTML file with injected CSS, JS, static properties and shell fragments. It
 * then checksums the skin's output into `DeploymentData`, saves the metadata, zips the folder into
 * the configured output folder and deletes the temporary copy. The static initializer resolves the
 * shared jslib roots and the constructor resolves the per-environment folders. Subclasses adjust
 * the build through protected hooks and by implementing `HTMLOptimizer` or
 * `OfflineWebResourceCaching`.
 */
package com.ralsalor.builder.environment;

import com.ibm.json.java.JSONObject;
import com.ralsalor.builder.api.HTMLOptimizer;
import com.ralsalor.builder.api.OfflineWebResourceCaching;
import com.ralsalor.builder.common.GadgetProps;
import com.ralsalor.builder.common.HTMLHeader;
import com.ralsalor.builder.common.JavascriptHeader;
import com.ralsalor.builder.common.StylesheetHeader;
import com.ralsalor.builder.config.BuildConfiguration;
import com.ralsalor.builder.exception.BuildValidationException;
import com.ralsalor.builder.exception.ChecksumCalculationException;
import com.ralsalor.builder.exception.HTMLOptimizationException;
import com.ralsalor.builder.exception.RalsalorBuildException;
import com.ralsalor.builder.exception.RalsalorBuildRuntimeException;
import com.ralsalor.builder.skins.SkinBuilder;
import com.ralsalor.builder.skins.SkinDirectory;
import com.ralsalor.builder.skins.impl.SkinBuilderImpl;
import com.ralsalor.builder.skins.utils.HTMLResourceOptimizer;
import com.ralsalor.builder.util.BuilderUtils;
import com.ralsalor.builder.util.JSLibResourcesComparator;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.type.DeploymentData;
import com.ralsalor.common.type.Environment;
import com.ralsalor.common.util.FileTemplate;
import com.ralsalor.common.util.FileUtilities;
import com.ralsalor.common.util.GeneralUtil;
import com.ralsalor.common.util.ImageUtils;
import com.ralsalor.common.util.zip.Zipper;
import com.ralsalor.widget.descriptor.schema.AppDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins;
import com.ralsalor.widget.descriptor.schema.EnvironmentWithSkinDescriptor.Skins.Skin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.helper.ProjectHelper2;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * Declared abstract yet has no abstract methods; each subclass stands for one environment and
 * changes behaviour by overriding the protected hooks, such as `getSkinBuilder`,
 * `isSupportsDirectUpdate`, `getExcludedFilenames` and `getMainFileStaticProperties`.
 */
public abstract class EnvironmentBuilder {
    
    /**
     * These are message keys, not literal text; they are passed to the logger together with their
     * format arguments.
     */
    private static final String LOGGER_DIR_EMPTY = "logger.dirEmpty"; //$NON-NLS-1$
    private static final String LOGGER_HTML_OPTI_FAILED = "logger.HTMLOptiFailed"; //$NON-NLS-1$
    private static final String LOGGER_THUMBNAIL_INVALID = "logger.thumbnailInvalid"; //$NON-NLS-1$
    private static final String LOGGER_TEMP_FOLDER_DELETE_FAILED = "logger.tempFolderDeleteFailed"; //$NON-NLS-1$
    
    /**
     * Indent width handed to `writeDOM` when the rewritten main HTML file is saved.
     */
    private static final int HTML_INDENT_SPACES = 4;
    // Separator placed between injected head entries
    private static final String HTML_INDENT_JSLIB_STRING = "\n\t\t";
    /**
     * Protected so subclasses can locate the single head element with the same tag name.
     */
    protected static final String HEAD_TAG = "head";
    private static final String BODY_TAG = "body";
    
    private static final RalsalorServerLogger logger = new RalsalorServerLogger(
        EnvironmentBuilder.class, RalsalorLogger.MessagesBundles.BUILDER);
    
    /**
     * Classpath resource holding the template whose "properties" token receives the JSON of the
     * static app properties.
     */
    private static final String WLCLIENT_STATIC_APP_PROPS =
        "wlclient.templates/staticAppProps.template.javascript"; //$NON-NLS-1$
    
    public static final String JSLIB_DIR = "jslib";
    
    /**
     * Resolves to "jslib/common" under the resources root; `appendHTMLFragment` also uses it as a
     * substring test to decide which root a file's relative path is taken from.
     */
    private static final String COMMON_JSLIB_DIR = JSLIB_DIR + "/common";
   
    private static final String PREVIEW_JSLIB_DIR = JSLIB_DIR + "/preview";
    
    /**
     * Static and set once in the static initializer, so every builder instance shares the same
     * common and preview jslib roots.
     */
    private static File commonJSLibDir = null;
   
    private static File previewJSLibDir = null;

    /**
     * By default, `getExcludedFilenames` keeps these three names out of both the skin copy and the
     * head injection.
     */
    protected static final String FILE_NAME_CHECKSUM_JS = "checksum.js";
    protected static final String FILE_NAME_GADGET_COMMUNICATION_API_JS = "gadgetCommunicationAPI.js";
    protected static final String FILE_NAME_CONTAINER_COMMUNICATION_API_JS = "containerCommunicationAPI.js";
    
    /**
     * Final and set only in the constructor.
     */
    private final Environment environment;
    private final BuildConfiguration config;
    
    /**
     * Each of these three is null when its folder did not exist at construction time, so the code
     * that reads them checks for null or only uses them in that case.
     */
    private final File envJSLibDir;
    private final File envPreviewJSLibDir;
    private final File commonEnvPreviewJSLibDir;
    
    
    /**
     * Each constant names a shell fragment file that may be injected at the top or bottom of head
     * or body; the begin/end comments mark the injected region in the output HTML.
     */
    private enum InjectionFragments{
        HEAD_TOP, HEAD_BOTTOM, BODY_TOP, BODY_BOTTOM;
        
        /**
         * The static strings used here are compile-time constants, so they are inlined and can be
         * read by instance initializers even though they are declared later. For example,
         * `BODY_BOTTOM` becomes "body-bottom" plus ".wlfragment".
         */
        private final String filename = name().toLowerCase().replaceAll("_", "-") + SUFFIX;
        /**
         * In `MessageFormat`, a doubled single quote yields one quote, so `HEAD_TOP` produces
         * "Begin fragment from 'head-top.wlfragment'".
         */
        private String beforeComment =
            MessageFormat.format(FRAGMENT_FROM_HTML_COMMENT, BEGIN, filename);
        private String afterComment =
            MessageFormat.format(FRAGMENT_FROM_HTML_COMMENT, END, filename);
        
        private static final String SUFFIX = ".wlfragment"; //$NON-NLS-1$
        private static final String BEGIN = "Begin"; //$NON-NLS-1$
        private static final String END = "End"; //$NON-NLS-1$
        private static final String FRAGMENT_FROM_HTML_COMMENT =
            "{0} fragment from ''{1}''"; //$NON-NLS-1$

        private String fileName(){
            return filename;
        }

        public String getBeforeComment() {
            return beforeComment;
        }
        
        public String getAfterComment() {
            return afterComment;
        }

        /**
         * Resolves to <outputFolder>/fragments/<filename>, for example
         * skinFolder/fragments/head-top.wlfragment.
         */
        private File getFile(File outputFolder){
            StringBuilder sb = new StringBuilder();
            sb.append("fragments");
            sb.append(File.separator);
            sb.append(fileName());
            return new File(outputFolder, sb.toString());
        }
    }

    /**
     * Assigned in the static block below. If that fails, class initialization fails and the class
     * cannot be used at all.
     */
    protected static File resourcesRootFolder;

    static {
        try {
            resourcesRootFolder = BuilderUtils.initResourcesFolder();
        } catch (IOException e) {
            // An unchecked exception thrown from a static initializer surfaces as
            // `ExceptionInInitializerError`. Later attempts to use the class then get
            // `NoClassDefFoundError`.
            throw new RuntimeException("Failed creating resourcesRootFolder", e);
        }

        // Only paths are computed here; existence is not checked for these two roots.
        commonJSLibDir = new File(resourcesRootFolder, COMMON_JSLIB_DIR);
        previewJSLibDir = new File(resourcesRootFolder, PREVIEW_JSLIB_DIR);
        
    }

    /**
     * Non-null only when the configuration is in developer mode; otherwise the getter returns
     * null.
     */
    private RalsalorDeveloperHandler ralsalorDeveloperHandler;

    /**
     * Resolves the three optional jslib folders once, keeping null for any that does not exist. It
     * also creates the developer handler when the configuration asks for it.
     */
    protected EnvironmentBuilder(Environment environment, BuildConfiguration config, boolean performUpgrade) {
        super();
        this.environment = environment;
        this.config = config;  
        // Resolves to jslib/<folder name>, a sibling of jslib/common.
        // `getJSLibEnvironmentFolderName` is overridable and is called during construction, so an
        // override must not depend on subclass fields that are not yet initialized.
        File envJs = new File(commonJSLibDir.getParentFile(), getJSLibEnvironmentFolderName());
        logger.debug("EnvironmentBuilder", "envJs: " + envJs.getAbsolutePath());

        if (!envJs.exists()) {
            envJSLibDir = null;
        } else {
            envJSLibDir = envJs;
        }
        // Resolves to jslib/preview/<folder name> for this environment.
        File envPreviewJs = new File(previewJSLibDir, getJSLibEnvironmentFolderName());
        if(envPreviewJs.exists()){
        	envPreviewJSLibDir = envPreviewJs;
        }else{
        	envPreviewJSLibDir = null;
        }
        
        // Always the preview folder named after the COMMON environment id, whatever this builder's
        // environment is.
        File commonEnvPreviewJs = new File(previewJSLibDir, Environment.COMMON.getId());
        if (commonEnvPreviewJs.exists()) {
            commonEnvPreviewJSLibDir = commonEnvPreviewJs;
        } else {
            commonEnvPreviewJSLibDir = null;
        }
        if (config.isRalsalorDev()) {
            // The handler receives `this` while the constructor is still running, so subclass
            // construction has not finished at this point.
            ralsalorDeveloperHandler = new RalsalorDeveloperHandler(this);
        }
    }

    public EnvironmentBuilder(Environment environment, BuildConfiguration config) {
       this(environment, config, false);
    }

    /**
     * Validation runs before any temporary folder exists, so a validation error leaves nothing to
     * clean up. `RalsalorBuildException` from the build steps propagates unchanged, and
     * `IOException` and unchecked exceptions are wrapped into one.
     */
    public void build() throws RalsalorBuildException{
        validate();
        File tempOutput = null;
        try {
            // The folder name prefix includes the environment id so that temporary folders of
            // different environments can be told apart.
            tempOutput = FileUtilities.createTemporaryDirectory("ralsalorBuild" + getEnvironment().getId()); //$NON-NLS-1$
            
            buildDeployableResources(tempOutput);
            // Zipping must follow resource building because it packs the whole temporary folder,
            // including the saved metadata.
            zipDeployable(tempOutput);
        } catch (IOException e) {
            throw new RalsalorBuildException(e.getMessage(), e);
        } catch (IllegalArgumentException e){
            throw new RalsalorBuildException(e.getMessage(), e);
        } catch (RuntimeException e){
            throw new RalsalorBuildException(e.getMessage(), e);
        } finally {
            // The temporary folder is removed on success and on failure alike. A failed delete
            // only logs a warning, so the build result is not affected.
            if (!FileUtils.deleteQuietly(tempOutput)) {
                logger.warn("build", LOGGER_TEMP_FOLDER_DELETE_FAILED, tempOutput);
            }
        }
    }
    
    protected Environment getEnvironment(){
        return environment;
    }
    
    protected BuildConfiguration getConfig(){
        return config;
    }

    /**
     * Resolves to <application folder>/<environment id>; `validate` requires this folder to exist.
     */
    protected File getEnvironmentFolder(){
        return new File (getConfig().getApplicationFolder(),
                getEnvironment().getId());
    }

    /**
     * Default factory for skin building: resources are minified when the configuration asks for
     * it, and the two filters decide which files and directories are copied. Subclasses override
     * this to supply another builder.
     */
    protected SkinBuilder getSkinBuilder(
            List<SkinDirectory> skinsDirs, File outputFolder,
            IOFileFilter fileFilter, IOFileFilter dirFilter) {

        return new SkinBuilderImpl(skinsDirs, outputFolder, null,
                getConfig().isMinifyResources(),
                null, fileFilter, dirFilter);
    }

    /**
     * Hook that defaults to false. When a subclass returns true, `createSkinResources` writes
     * wlclient/js/checksum.js into each skin and records the skinLoader.js checksum.
     */
    protected boolean isSupportsDirectUpdate() {
        return false;
    }
    
    /**
     * Performs two checks: the environment folder must exist, and skin names must be unique. For
     * example, with skins named "dark", "light" and "dark", the second "dark" triggers
     * `DUPLICATE_SKIN_NAME`.
     */
    protected void validate() throws BuildValidationException{
        logger.debug("validate", "Validating build is possible: " + getEnvironment() + " application"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (!getEnvironmentFolder().exists()){
            throw new BuildValidationException(
                BuildValidationException.BuildValidationError.MISSING_OPTIMIZATION_FOLDER,
                MessageFormat.format("A request to build a {0} was made but there is no optimization folder for it.", //$NON-NLS-1$
                    getEnvironment()));
        }
        EnvironmentDescriptor environmentDescriptor = getEnvironmentDescriptor();
        if (environmentDescriptor instanceof EnvironmentWithSkinDescriptor) {
            EnvironmentWithSkinDescriptor envWithSkinDescriptor = (EnvironmentWithSkinDescriptor) environmentDescriptor;
            Set<String> skinNames = new HashSet<String>();
            Skins skins = envWithSkinDescriptor.getSkins();
            // A descriptor without a skins element passes; `createSkinList` then falls back to the
            // generated default skin.
            if (skins != null) {
                for (Skins.Skin skin : skins.getSkin()) {
                    String name = skin.getName();
                    if (skinNames.contains(name)){
                        throw new BuildValidationException(BuildValidationException.BuildValidationError.DUPLICATE_SKIN_NAME,
                            MessageFormat.format("There are multiple skins for {0} with the same name: {1}", getEnvironment().getId(), name)); //$NON-NLS-1$
                    }
                    skinNames.add(name);
                }
            }
        }
    }

    /**
     * Produces the layout tempOutput/www/<skin>, tempOutput/preview/<skin> and tempOutput/meta.
     */
    protected void buildDeployableResources(File tempOutput) throws IOException, RalsalorBuildException{
        logger.debug("buildDeployableResources", MessageFormat.format("Building {0} deployable resource.", getEnvironment())); //$NON-NLS-1$ //$NON-NLS-2$
        File tempWebOutput = new File(tempOutput, "www"); //$NON-NLS-1$
        File tempPreviewOutput = new File(tempOutput, "preview"); //$NON-NLS-1$
        File tempMetaOutput = new File(tempOutput, "meta"); //$NON-NLS-1$
        // The deployment data is bound to the meta folder and filled in stages: checksums per
        // skin, then the descriptor fields, then saved once at the end.
        DeploymentData deploymentData = DeploymentData.get(tempMetaOutput);
        List<Skin> skinList = createSkinList();
        for(Skin skin : skinList){
            // Skin folders are validated one skin at a time just before that skin is built, so an
            // error on a later skin stops the build after earlier skins have already been written.
            validateSkinFolders(skin);
            //The common environment gets only preview resources
            if( getEnvironment() != Environment.COMMON){
            	createSkinResources(skin, tempWebOutput, deploymentData, false);	
            }
            
            // The preview output is built for every skin, including in the COMMON environment.
            createSkinResources(skin, tempPreviewOutput, deploymentData, true);
        }
        updateDeploymentData(deploymentData);
        copyThumbnail(tempMetaOutput);
        // Saved last so that the checksums and descriptor fields written above are all included.
        deploymentData.save();
    }
    
    /**
     * Optional step: an empty path or a missing file is skipped silently. The image is always
     * converted to meta/thumbnail.png, and a conversion error only logs a warning that lists the
     * supported formats.
     */
    private void copyThumbnail(File outputFolder) {
        String thumbnailImagePath = getConfig().getThumbnailImage();
        if (!StringUtils.isEmpty(thumbnailImagePath)){
            File thumbnailFile = new File (getConfig().getApplicationFolder(), thumbnailImagePath);
            if (thumbnailFile.exists()){
                File deployThumbnail = new File(outputFolder, "thumbnail.png");
                try {
                    ImageUtils.changeImageFormat(thumbnailFile, deployThumbnail, "png");
                } catch (IOException e) {
                    logger.warn(e, "copyThumbnail", LOGGER_THUMBNAIL_INVALID, StringUtils.join(ImageUtils.getSupportedImageFormats().toArray(), ", "), e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * The archive name comes from the output folder, application id, environment and environment
     * version.
     */
    private void zipDeployable(File deployableResourcesFolder) throws IOException, FileNotFoundException, IllegalArgumentException {
        logger.debug("zipDeployable", MessageFormat.format("Packaging deployable for the {0} application.", getEnvironment())); //$NON-NLS-1$ //$NON-NLS-2$
        AppDescriptor appDescriptor = getConfig().getAppDescriptor();
        File outputFolder = getConfig().getOutputFolder();
        File deployableFile = GeneralUtil.getDeployableFile(outputFolder, appDescriptor.getId(), getEnvironment(), getEnvironmentVersion());
        Zipper zipper = null;
        try {
            zipper = new Zipper(new BufferedOutputStream(new FileOutputStream(deployableFile)));
            zipper.addFolder(deployableResourcesFolder);
            // Closing explicitly inside the try lets a failure while flushing the archive surface
            // as the wrapped `IOException`; the quiet close in finally covers failures earlier on.
            zipper.close();
        } catch (IOException e) {
            throw new IOException("Failed packaging deployable.", e);
        }finally{
            IOUtils.closeQuietly(zipper);
        }
    }
    
    /**
     * Copies descriptor and configuration values into the deployment data. The login display type
     * is stored by its enum `name()`, while the static app properties use its `value()`.
     */
    protected void updateDeploymentData(DeploymentData deploymentData) {
        logger.debug("updateDeploymentData", MessageFormat.format("Updating deployment data for the {0} application.", getEnvironment())); //$NON-NLS-1$ //$NON-NLS-2$
        BuildConfiguration config = getConfig();
        AppDescriptor appDescriptor = config.getAppDescriptor();
        deploymentData.setVersion(getEnvironmentVersion());
        deploymentData.setEnvironment(getEnvironment());
        AppDescriptor.Author author = config.getAuthor();
        // `getAuthor()` is dereferenced directly, so the configuration is expected to provide an
        // author.
        deploymentData.setAuthorName(author.getName());
        deploymentData.setAuthorEmail(author.getEmail());
        deploymentData.setDescription(config.getDescription());
        deploymentData.setDisplayName(config.getDisplayName());
        deploymentData.setApplicationId(appDescriptor.getId());
        deploymentData.setMainFile(appDescriptor.getMainFile());
        deploymentData.setHeight(appDescriptor.getHeight());
        deploymentData.setWidth(appDescriptor.getWidth());
        deploymentData.setLoginPopupHeight(config.getLoginPopupHeight());
        deploymentData.setLoginPopupWidth(config.getLoginPopupWidth());
        deploymentData.setLoginDisplayType(config.getLoginDisplayType(getEnvironment()).name());
        deploymentData.setSecurityTest(BuilderUtils.getSecurityTests(getEnvironment(), appDescriptor));
    }

    /**
     * Runs each configured Ant build file against the skin output folder before the skin resources
     * are copied. The build file path is relative to the application folder, and the target name
     * is fixed.
     */
    private void handleSkinBuildExtensions(Skins.Skin skin, File outputFolder) throws RalsalorBuildException {
        BuildConfiguration config = getConfig();
        
        // No build files
        if (config.getSkinBuildExtensions() == null) {
            return;
        }
        
        // All extensions have only one target.
        String target = "copy-resources";
        File appFolder = config.getApplicationFolder();
        String envId = getEnvironment().getId();
        String envVersion = getEnvironmentVersion();
        String skinId = skin.getName();
        Iterator<String> it = config.getSkinBuildExtensions().iterator();
        // The extensions execute one by one, all on the same output folder.
        while (it.hasNext()) {
            String buildFilename = it.next();
            logger.debug("handleSkinBuildExtensions",
                MessageFormat.format("Running the build target {0}:{1} for skin {2}, environment {3} {4}.",
                    buildFilename, target, skinId, envId, envVersion));
            File buildFile = new File(appFolder.getAbsolutePath() + File.separator + buildFilename);
            if (!buildFile.exists()) {
                throw new RalsalorBuildException(MessageFormat.format("The build file ''{0}'' does not exist.", buildFilename));
            }
            Project p = new Project();
            // User properties cannot be overridden by properties defined in the build file, so the
            // environment id, version, skin id and output folder stay as set here.
            p.setUserProperty("ant.file", buildFile.getAbsolutePath());
            p.setUserProperty("env.id", envId);
            p.setUserProperty("env.version", envVersion);
            p.setUserProperty("skin.id", skin.getName());
            p.setUserProperty("build.dir", outputFolder.getAbsolutePath());
            try {
                // The listeners are told the build started before `init`, and each path ends with
                // `fireBuildFinished`: null on success and the exception on failure.
                p.fireBuildStarted();
                p.init();
                ProjectHelper helper = new ProjectHelper2();
                // The helper is registered under this reference before parsing so that nested
                // imports in the build file can find it.
                p.addReference("ant.projectHelper", helper);
                helper.parse(p, buildFile);
                p.executeTarget(target);
                p.fireBuildFinished(null);
                logger.debug("handleSkinBuildExtensions", MessageFormat.format("The build target {0}:{1} ran successfully.", buildFilename, target));
            } catch (BuildException e) {
                p.fireBuildFinished(e);
                throw new RalsalorBuildException(e);
            }
        }
    }
    
    
    /**
     * The order matters. Extensions write first, then the skin resources are merged, then the main
     * HTML is rewritten, and only then is the checksum taken, so the value covers the injected
     * HTML. Shell fragment files are deleted by then and are not counted.
     */
    private void createSkinResources(Skin skin,
            File outputFolder, DeploymentData deploymentData, boolean preview)
            throws IOException,
            ChecksumCalculationException, RalsalorBuildException {
        
        File applicationFolder = getConfig().getApplicationFolder();
        // Each skin gets its own subfolder named after the skin, for example www/dark or
        // preview/dark.
        File skinOutputFolder = new File(outputFolder, skin.getName());
        
        handleSkinBuildExtensions(skin, skinOutputFolder);
        buildSkin(skin, applicationFolder, skinOutputFolder, preview);
        handleMainHTML(skinOutputFolder, skin, preview);
        logger.debug("createSkinResources", MessageFormat.format("Calculating checksum for the {0}({1}) application(skin).", getEnvironment(), skin.getName())); //$NON-NLS-1$ //$NON-NLS-2$
        // The filter matches by file name only, so any file called skinLoader.js in any subfolder
        // is left out of the skin checksum.
        Checksum checksum = BuilderUtils.calculateChecksum(skinOutputFolder, true, new AbstractFileFilter() {
            @Override
            public boolean accept(File file) {
                // skinLoader.js has its own checksum
                if(file.getName().equals("skinLoader.js")){ //$NON-NLS-1$
                    return false;
                } else {
                    return true;
                }
            }
        });
        
        logger.debug("createSkinResources", MessageFormat.format("Checksum value for the {0}({1}) application(skin) is {2}.", getEnvironment(), skin.getName(), Long.toString(checksum.getValue()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Checksum skinLoaderChecksum = null;
        if (isSupportsDirectUpdate()) {
	        // The path is built from the parent output folder plus "default", so the skin loader
	        // checksum always comes from the default skin's js folder, whichever skin is being
	        // built.
	        File skinLoaderJsFile = new File(outputFolder, "default" + File.separator + "js" + File.separator + "skinLoader.js");
	        if (skinLoaderJsFile.exists()) {
	        	skinLoaderChecksum = BuilderUtils.checksum(skinLoaderJsFile, new CRC32());
	        } 
	        //For direct update, generate wlclient/js/checksum.js file
	        //to provide checksum value for client side:
	        updateChecksumFile(skinOutputFolder, checksum, skinLoaderChecksum);
        }
        //Of the preview build, only the common environment's checksum
        //is written to the deployment data
        if(!preview || getEnvironment() == Environment.COMMON){
        	// For a non-COMMON environment, only the www pass records values. COMMON has no www
        	// pass, so its preview pass records them. The checksum is keyed by skin name.
        	deploymentData.setChecksum(skin.getName(), checksum.getValue());
        	if (skinLoaderChecksum != null) {
        		deploymentData.setSkinLoaderChecksum(skinLoaderChecksum.getValue());
	        }
        }
    }
    
    /**
     * Writes a small script defining `WL_CHECKSUM` with the checksum, host name and build time in
     * milliseconds. When a skin loader checksum is given it also defines `WL_SKINLOADER_CHECKSUM`,
     * and a date comment closes the file.
     */
    private void updateChecksumFile(File skinFolder, Checksum checksum, Checksum skinLoaderChecksum) throws ChecksumCalculationException {
        try {
            JSONObject checksumJson = new JSONObject();
            checksumJson.put("checksum", checksum.getValue());
            // Failure to resolve the local host is an `IOException` and ends up as
            // `ChecksumCalculationException`.
            checksumJson.put("machine", InetAddress.getLocalHost().getHostName());
            checksumJson.put("date", System.currentTimeMillis()); //$NON-NLS-1$
            StringBuilder contents = new StringBuilder("var WL_CHECKSUM = ");
            contents.append(checksumJson.toString()).append(";\n");
            if (skinLoaderChecksum != null) {
	            JSONObject skinLoaderChecksumJson = new JSONObject();
	            skinLoaderChecksumJson.put("checksum", skinLoaderChecksum.getValue());
	            contents.append("var WL_SKINLOADER_CHECKSUM = ");
	            contents.append(skinLoaderChecksumJson.toString()).append(";\n");
            }
            // The comment reuses the same millisecond value stored in the JSON. The cast from
            // `get("date")` is why `ClassCastException` is caught below.
            contents.append("/* Date: ").append(new Date((Long)(checksumJson.get("date"))).toString()).append(" */");
            File checksumFile = new File(skinFolder, "wlclient/js/checksum.js"); //$NON-NLS-1$
            // Commons IO creates missing parent folders, so wlclient/js need not exist in the skin
            // output beforehand.
            FileUtils.writeStringToFile(checksumFile, contents.toString(), "UTF-8"); //$NON-NLS-1$
        } catch (IOException e) {
            throw new ChecksumCalculationException(e);
        } catch (ClassCastException ex){
            throw new ChecksumCalculationException(ex);
        }
    }

    /**
     * Parses the main file and applies the edits in a fixed order: framework resources, shell
     * fragments, offline manifest, then optional optimization. It then writes the document back
     * over the same file. The optimizer runs last so it sees every injected tag.
     */
    private void handleMainHTML(File skinOutputFolder, Skin skin, boolean preview) throws IOException, RalsalorBuildException {
        File mainFile = new File (skinOutputFolder, getConfig().getAppDescriptor().getMainFile());
        try {
            Document document = HTMLResourceOptimizer.parseFileAsDom(mainFile);
            // Passing true always keeps skinLoader.js out of the head, even for the default skin
            // that does ship the file.
            List<File> jslibFiles = getJSLibFiles(getExcludeFileFilter(skin, true, preview));
            injectRalsalorResources(preview, document, jslibFiles);
            
            // Shell fragments are only looked for when a shell resources folder is configured.
            if (getConfig().getShellResourcesDir() != null){
                injectShellFragments(document, skinOutputFolder);
            }
            
            if(this instanceof OfflineWebResourceCaching)
            	((OfflineWebResourceCaching)this).addManifestToHTML(document);
            if (this instanceof HTMLOptimizer) {
                try {
                    ((HTMLOptimizer)this).optimizeHTML(document, skinOutputFolder, preview);
                } catch (HTMLOptimizationException e) {
                    // An optimization failure only logs a warning; the unoptimized document is
                    // still written.
                    logger.warn("handleMainHTML", LOGGER_HTML_OPTI_FAILED, e.getLocalizedMessage());
                }
            }
            // The doctype is read from the original file while evaluating the arguments, before
            // `writeDOM` overwrites it.
            HTMLResourceOptimizer.writeDOM(mainFile, document, HTMLResourceOptimizer.getDocType(mainFile), HTML_INDENT_SPACES);
        } catch (TransformerException e) {
            throw new RalsalorBuildException(MessageFormat.format("Failed to update main HTML file ''{0}''", mainFile), e);//$NON-NLS-1$
        } catch (SAXException e){
            throw new RalsalorBuildException(MessageFormat.format("Failed to parse main HTML file ''{0}''", mainFile), e);//$NON-NLS-1$
        }
    }

    /**
     * Both lookups of link and script tags are scoped to the single head element. Injected CSS
     * goes before the page's first link and injected JS before its first script, so the framework
     * entries precede the page's own. With no such tag they go at the end of head.
     */
    private void injectRalsalorResources(boolean preview, Document document,
            List<File> jslibFiles) throws IOException, RalsalorBuildException, TransformerConfigurationException,
            TransformerFactoryConfigurationError, TransformerException {
        // Load CSS
        Element headElement = getSingleElementByTagName(HEAD_TAG, document);
        DocumentFragment cssFragment = document.createDocumentFragment();
        appendRalsalorCSSFragment(jslibFiles, cssFragment, document);
        
        // Inject CSS at the first <link> tag, or simply the end
        NodeList linkElements = headElement.getElementsByTagName("link"); //$NON-NLS-1$
        if(linkElements.getLength() > 0)
        	headElement.insertBefore(cssFragment, linkElements.item(0));
        else
        	headElement.appendChild(cssFragment);

        // Load static app properties and JS
        DocumentFragment jsLibFragment = document.createDocumentFragment();
        // The static properties script is added to the fragment before the jslib scripts, so it is
        // the first injected script in the head.
        appendStaticAppProps(preview, document, jsLibFragment);
        appendRalsalorJSFragment(jslibFiles, jsLibFragment, document);
        
        // Inject JS at the first <script> tag, or simply the end
        NodeList scriptElements = headElement.getElementsByTagName("script"); //$NON-NLS-1$
        if(scriptElements.getLength() > 0)
        	headElement.insertBefore(jsLibFragment, scriptElements.item(0));
        else
        	headElement.appendChild(jsLibFragment);
    }

    /**
     * Adds an inline script holding the static properties, followed by a separator. When the
     * subclass supplies no properties, nothing is added.
     */
    private void appendStaticAppProps(boolean preview, Document document,
            DocumentFragment jsLibFragment) throws IOException {
        String staticProperties = createMainFileStaticPropertiesString(preview);
        // Without static app properties the fragment is left untouched
        if(staticProperties != null){
        	Element element =  document.createElement("script"); //$NON-NLS-1$
            element.setAttribute("type", "text/javascript"); //$NON-NLS-1$ //$NON-NLS-2$
            element.setTextContent(staticProperties);
            jsLibFragment.appendChild(element);
            jsLibFragment.appendChild(document.createTextNode(HTML_INDENT_JSLIB_STRING));
        }
        
    }

    private void injectShellFragments(Document document, File skinOutputFolder)
            throws IOException, RalsalorBuildException {
        // Inject head fragments if exist
        injectFragmentsToElement(HEAD_TAG, InjectionFragments.HEAD_TOP, InjectionFragments.HEAD_BOTTOM, document, skinOutputFolder);
        // Inject body fragments if exist
        injectFragmentsToElement(BODY_TAG, InjectionFragments.BODY_TOP, InjectionFragments.BODY_BOTTOM, document, skinOutputFolder);
    }

    /**
     * The top fragment is inserted by repeatedly putting nodes before the first child. For head
     * this yields: newline, "Begin fragment from 'head-top.wlfragment'" comment, newline, fragment
     * nodes, newline, end comment, newline, and then the original children.
     */
    private void injectFragmentsToElement(String parentElementTag,
            InjectionFragments topFragment, InjectionFragments bottomFragment,
            Document document, File skinOutputFolder)
            throws RalsalorBuildException {
        
        // A missing or repeated parent tag aborts the build before any fragment file is read.
        Element parentElement = getSingleElementByTagName(parentElementTag, document);
        DocumentFragment fragment = null;
        
        // Inject top: each node goes before the first child, so the nodes
        // are inserted in reverse order (end comment first).
        if ((fragment = parseFragmentFile(topFragment, skinOutputFolder, document)) != null) {
            insertBeforeFirstChild(createNewLineNode(document), parentElement);
            insertBeforeFirstChild(document.createComment(topFragment.getAfterComment()), parentElement);
            insertBeforeFirstChild(createNewLineNode(document), parentElement);
            // Inserting a `DocumentFragment` moves all its children into place in their original
            // order, leaving the fragment empty.
            insertBeforeFirstChild(fragment, parentElement);
            insertBeforeFirstChild(createNewLineNode(document), parentElement);
            insertBeforeFirstChild(document.createComment(topFragment.getBeforeComment()), parentElement);
            insertBeforeFirstChild(createNewLineNode(document), parentElement);
        }
        
        // Inject bottom, appended in natural order.
        if ((fragment = parseFragmentFile(bottomFragment, skinOutputFolder, document)) != null) {
            parentElement.appendChild(createNewLineNode(document));
            parentElement.appendChild(document.createComment(bottomFragment.getBeforeComment()));
            parentElement.appendChild(createNewLineNode(document));
            parentElement.appendChild(fragment);
            parentElement.appendChild(createNewLineNode(document));
            parentElement.appendChild(document.createComment(bottomFragment.getAfterComment()));
            parentElement.appendChild(createNewLineNode(document));
        }
    }
    
    private void insertBeforeFirstChild(Node node, Element parentElement) {
        // When the element has no children, the reference node is null and DOM `insertBefore`
        // appends instead.
        parentElement.insertBefore(node, parentElement.getFirstChild());
    }
    
    private Text createNewLineNode(Document document) {
        return document.createTextNode("\n"); //$NON-NLS-1$
    }
    
    /**
     * Searches the whole document and demands exactly one match. Zero matches and more than one
     * both throw, naming the tag in the message.
     */
    private Element getSingleElementByTagName(String elementName, Document document) throws RalsalorBuildException {
        NodeList nodes = document.getElementsByTagName(elementName);
        if (nodes == null || nodes.getLength() == 0) {
            throw new RalsalorBuildException(MessageFormat.format("Cannot find the <{0}> element in main HTML file", elementName)); //$NON-NLS-1$
        } else if (nodes.getLength() > 1) {
            throw new RalsalorBuildException(MessageFormat.format("Too many <{0}> elements in main HTML file", elementName)); //$NON-NLS-1$
        }
        return (Element) nodes.item(0);
    }

    /**
     * Returns null only when the fragment file is absent, which the caller reads as nothing to
     * inject. Any other read or parse error becomes a build exception.
     */
    private DocumentFragment parseFragmentFile(InjectionFragments injectionFragment,
            File skinOutputFolder, Document document) throws RalsalorBuildException {
        
        DocumentFragment fragment = document.createDocumentFragment();
        File fragmentFile = null;
        try {
            fragmentFile = injectionFragment.getFile(skinOutputFolder);
            HTMLResourceOptimizer.parseFileAsDomFragment(fragmentFile, fragment);
        } catch(FileNotFoundException | java.nio.file.NoSuchFileException e){
            return null;
        } catch (Exception e) {
            throw new RalsalorBuildException(MessageFormat.format("Failed reading from fragment file ''{0}''", fragmentFile.getAbsolutePath()), e); //$NON-NLS-1$
        }
        // The fragment file is removed after a successful parse, so it is not shipped in the skin
        // output and is not counted in the checksum taken afterwards.
        FileUtils.deleteQuietly(fragmentFile);
        return fragment;
    }
    
    protected String getMainHTMLEncoding(){
        return "UTF-8";
    }
    
    /**
     * The set from `getExcludedFilenames` must be mutable, since four fixed names are added to it
     * here.
     */
    private IOFileFilter getExcludeFileFilter(Skins.Skin skin, boolean alwaysExcludeSkinLoader, boolean preview) {
        Set<String> excludedFileNames = getExcludedFilenames(preview);
        excludedFileNames.add("skinLoader.js"); //$NON-NLS-1$
        excludedFileNames.add(".jazzignore"); //$NON-NLS-1$
        excludedFileNames.add(".gitignore"); //$NON-NLS-1$
        excludedFileNames.add(".gitattributes"); //$NON-NLS-1$
        return getExcludeFilter(skin, alwaysExcludeSkinLoader, excludedFileNames);
    }
    
    /**
     * Directory names skipped while copying skin resources; they are matched by name at any depth
     * where the builder applies the filter.
     */
    private IOFileFilter getExcludeDirFilter(Skins.Skin skin, boolean alwaysExcludeSkinLoader) {
        Set<String> excludedDirNames = new HashSet<String>();
        excludedDirNames.add("native"); //$NON-NLS-1$
        excludedDirNames.add("nativeResources"); //$NON-NLS-1$
        excludedDirNames.add("package"); //$NON-NLS-1$
        excludedDirNames.add("preview"); //$NON-NLS-1$
        excludedDirNames.add("nativeEmptyApp"); //$NON-NLS-1$
        return getExcludeFilter(skin, alwaysExcludeSkinLoader, excludedDirNames);
    }

    /**
     * The filter matches by file name only. For example, with `alwaysExcludeSkinLoader` false,
     * skinLoader.js is rejected in skin "dark" but accepted in skin "default"; with it true, the
     * file is rejected in every skin.
     */
    private IOFileFilter getExcludeFilter(final Skins.Skin skin, final boolean alwaysExcludeSkinLoader, final Set<String> excludedFileNames) {
        final boolean isDefaultSkin = skin.getName().equals("default"); //$NON-NLS-1$
        return new AbstractFileFilter(){
            @Override
            public boolean accept(File file) {
                if(alwaysExcludeSkinLoader){
                    return !excludedFileNames.contains(file.getName());
                }
                boolean isSkinLoaderFile = file.getName().equals("skinLoader.js"); //$NON-NLS-1$
                return !excludedFileNames.contains(file.getName()) || (isSkinLoaderFile && isDefaultSkin);
            }};
    }
    
    /**
     * The filter matches by exact name only, so it rejects files and folders named CVS or .svn as
     * well as the listed ignore files.
     */
    public FileFilter getExcludeSourceControlFilter(){
        final Set<String> excludedNames = new HashSet<String>();
        excludedNames.add("CVS");
        excludedNames.add(".svn");
        excludedNames.add(".gitattributes");
        excludedNames.add(".gitignore");
        excludedNames.add(".jazzignore");
        return new AbstractFileFilter(){
            @Override
            public boolean accept(File file) {
                    return !excludedNames.contains(file.getName());
            }};
    }

    /**
     * The directories are gathered in a fixed order: common jslib, environment jslib, preview
     * jslib, then shell resources and finally the skin's application folders. That list and the
     * two exclusion filters then go to the skin builder.
     */
    private void buildSkin(Skins.Skin skin, File applicationFolder, File outputFolder, boolean preview) {
        List<SkinDirectory> skinDirs = getEnvJSLibSkinDirectory(preview);
        
        if (getConfig().getShellResourcesDir() != null){
            addShellAppDirs(skinDirs, preview);
        }
        addAppSourcesDir(skin, applicationFolder, skinDirs);
        SkinBuilder skinBuilder = getSkinBuilder(skinDirs, outputFolder, 
                getExcludeFileFilter(skin, false, preview),
                getExcludeDirFilter(skin, false));
        skinBuilder.buildSkin();        
    }

    private void addAppSourcesDir(Skins.Skin skin, File applicationFolder, List<SkinDirectory> skinDirs) {
        // Each folder name is resolved against the application folder; `validateSkinFolders` has
        // already required it to be an existing directory.
        for (Skins.Skin.Folder folder : skin.getFolder()){
            File skinOptimizationDir = new File(applicationFolder, folder.getName());
            skinDirs.add(new SkinDirectory(skinOptimizationDir, "folder " + skinOptimizationDir.getName())); 
        }
    }

    /**
     * Adds the shared shell folder and, outside COMMON, the environment's own shell folder. For
     * preview it also adds each of their "preview" subfolders.
     */
    private void addShellAppDirs(List<SkinDirectory> skinDirs, boolean preview) {
        File commonDir = new File(getConfig().getShellResourcesDir(), "common");
        File envDir = new File(getConfig().getShellResourcesDir(), getEnvironment().getId());
        skinDirs.add(new SkinDirectory(commonDir, "Environment Shell Resources"));
        if (getEnvironment() != Environment.COMMON){
            skinDirs.add(new SkinDirectory(envDir, getEnvironment().getId() + " Common Shell Resources"));
        }
        if (preview){
            skinDirs.add(new SkinDirectory(new File (commonDir, "preview"), getEnvironment().getId() + "Environment Shell Preview Resources"));
            if (getEnvironment() != Environment.COMMON){
                skinDirs.add(new SkinDirectory(new File (envDir, "preview"), "Common Shell Preview Resources"));
            }
        }
    }
    
    /**
     * COMMON gets only the common jslib root plus its own preview folder. Any other environment
     * also gets its environment jslib, the shared common preview folder and its environment
     * preview folder when preview is set.
     */
    private List<SkinDirectory> getEnvJSLibSkinDirectory(boolean preview) {
        List<SkinDirectory> skinDirs = new ArrayList<SkinDirectory>();
        //Always include Common JS Lib Dir
        skinDirs.add(new SkinDirectory(commonJSLibDir,"Common Resources")); //$NON-NLS-1$
        
        if (envJSLibDir != null & getEnvironment() != Environment.COMMON) {
            skinDirs.add(new SkinDirectory(envJSLibDir,
                getEnvironment().getId() + " Common Resources")); //$NON-NLS-1$
        }
        if(preview){

        	if(getEnvironment() != Environment.COMMON){
	        	skinDirs.add(new SkinDirectory(commonEnvPreviewJSLibDir,
                        "Common Preview Resources"));
        	}        		
           
            
            if(envPreviewJSLibDir != null){
            	skinDirs.add(new SkinDirectory(envPreviewJSLibDir,
                        getEnvironment().getId() + " Preview Resources")); //$NON-NLS-1$	
            }
            
        }
        return skinDirs;
    }
    
    /**
     * Hook for the jslib and preview subfolder name; the constructor calls it, and the default is
     * the environment id.
     */
    protected String getJSLibEnvironmentFolderName(){
        return getEnvironment().getId();
    }
    
    /**
     * Adds one head element per file with the given suffix, using paths relative to the file's
     * jslib root with forward slashes. For example, jslib/common/js/a.js becomes "js/a.js". If the
     * common and environment roots both contain the same relative path, only the first in sort
     * order is emitted.
     */
    private void appendHTMLFragment(List<File> jslibFiles, String suffix,
            DocumentFragment jsLibFragment, Document document) {
        HashSet<String> paths = new HashSet<String>();
        boolean added = false;
        for(File file : jslibFiles){
            if(file.getName().endsWith(suffix)){
            	final String absolutePath = file.getAbsolutePath().replace("\\", "/");
            	// Paths are normalised to forward slashes first, so the "jslib/common" substring
            	// test also works on Windows paths.
            	final File rootDir  = absolutePath.contains(COMMON_JSLIB_DIR) ? commonJSLibDir : envJSLibDir;
                String relativePath =  FileUtilities.getRelativePath(rootDir, file).replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
                if(!paths.contains(relativePath)){
                    jsLibFragment.appendChild(createJSLibElement(relativePath, document));
                    jsLibFragment.appendChild(document.createTextNode(HTML_INDENT_JSLIB_STRING));//All entries are indented with 2 tabs                
                    added = true;
                    paths.add(relativePath);
                }
            }
        }
        // Each entry is followed by a separator, so the trailing one is dropped. Three files give
        // three elements and two separators.
        if (added) {
        	// Drop the separator that follows the last entry
        	jsLibFragment.removeChild(jsLibFragment.getLastChild());
        }
    }

    /**
     * The tag kind is chosen from the path alone: a script with src, or a stylesheet link with
     * href. Any other type throws an unchecked exception, which `build()` wraps as a build
     * exception.
     */
    protected Element createJSLibElement(String sourcePath, Document document) {
        Element element;
        if (JavascriptHeader.isJavascript(sourcePath)) {
            element = document.createElement("script"); //$NON-NLS-1$
            element.setAttribute("src", sourcePath);    //$NON-NLS-1$
        } else if (StylesheetHeader.isStylesheet(sourcePath)) {
            element = document.createElement("link");   //$NON-NLS-1$
            element.setAttribute("rel", "stylesheet");  //$NON-NLS-1$ //$NON-NLS-2$
            element.setAttribute("href", sourcePath);   //$NON-NLS-1$
        } else {
        	// Not supported type (e.g. GadgetHeader) -> throw exception
            throw new RalsalorBuildRuntimeException("Unsupport source type for auto creation: " + sourcePath);
        }
        return element;
    }


    private void appendRalsalorJSFragment(List<File> jslibFiles,
            DocumentFragment jsLibFragment, Document document) {
        appendHTMLFragment(jslibFiles, ".js", jsLibFragment, document);
    }
    
    private void appendRalsalorCSSFragment(List<File> jslibFiles,
            DocumentFragment jsLibFragment, Document document) {
        appendHTMLFragment(jslibFiles, ".css", jsLibFragment, document);
    }
 
    /**
     * Recursively lists files under the common jslib root and, when present, the environment jslib
     * root. It keeps files that belong in the HTML head and pass the exclusion filter, then sorts
     * them with the comparator, which fixes the order of the injected tags.
     */
    private List<File> getJSLibFiles(IOFileFilter ioFileFilter) {
       
    	IOFileFilter headerFilesFilter = new AbstractFileFilter() {  
    	        @Override  
    	        public boolean accept(File file) {  
    	            return HTMLHeader.isIncludeResourceInHTMLHead(file.getName());  
    	        }  
    	    };  

    	IOFileFilter filter = FileFilterUtils.and(headerFilesFilter, ioFileFilter);
       
        Collection<File> commonJSLibFiles = FileUtils.listFiles(commonJSLibDir,
                filter, TrueFileFilter.INSTANCE);
        List<File> jslibFiles = new ArrayList<File>(commonJSLibFiles);
        if (envJSLibDir != null && envJSLibDir.exists()) {
            Collection<File> envJSLibFiles = FileUtils.listFiles(envJSLibDir,
                    filter, TrueFileFilter.INSTANCE);
            jslibFiles.addAll(envJSLibFiles);
        }
        Collections.sort(jslibFiles, JSLibResourcesComparator.INSTANCE);
        return jslibFiles;
    }

    /**
     * Hook for subclasses. It returns a new mutable set on each call because callers add more
     * names to it.
     */
    protected Set<String> getExcludedFilenames(boolean preview) {
        HashSet<String> filenames = new HashSet<String>();
        filenames.add(FILE_NAME_CHECKSUM_JS);
        filenames.add(FILE_NAME_GADGET_COMMUNICATION_API_JS);
        filenames.add(FILE_NAME_CONTAINER_COMMUNICATION_API_JS);
        return filenames;
    }
    
    /**
     * Every folder of the skin must be an existing directory under the application folder, or
     * validation fails. An existing folder with no files at any depth only logs a warning,
     * labelled Environment when its name is an environment id and Skin otherwise.
     */
    private void validateSkinFolders(Skin skin) throws BuildValidationException {
        for(Skin.Folder folder : skin.getFolder()){
            File file = new File(getConfig().getApplicationFolder(), folder.getName());
            if(file.isDirectory() && file.exists()){
                // A null extension array means every file, searched recursively; a tree with only
                // empty subfolders therefore counts as empty.
                Iterator<File> iterateFiles = FileUtils.iterateFiles(file, null, true);
                if(!iterateFiles.hasNext()){
                    String type;
                    if(Environment.get(file.getName()) != null){
                        type = "Environment"; //$NON-NLS-1$
                    }else{
                        type = "Skin"; //$NON-NLS-1$
                    }
                    logger.warn("validateSkinFolders", LOGGER_DIR_EMPTY, type, file.getName());
                }
            }else {
                throw new BuildValidationException(BuildValidationException.BuildValidationError.MISSING_OPTIMIZATION_FOLDER,
                        "Skin '" + skin.getName() + "' requires a folder '" + file.getName() + "' which does not exist.");
            }
        }
    }
    
    /**
     * COMMON always builds just the generated default skin. Other environments take the
     * descriptor's skins in order and append a generated "default" skin unless one of them is
     * already named "default".
     */
    protected List<Skin> createSkinList() {
        ArrayList<Skin> skinList = new ArrayList<Skin>();
        boolean hasCustomDefault = false;
        if(getEnvironment() != Environment.COMMON){
            EnvironmentDescriptor descriptor = getEnvironmentDescriptor();
            if (descriptor instanceof EnvironmentWithSkinDescriptor) {
                EnvironmentWithSkinDescriptor envWithSkinDescriptor = (EnvironmentWithSkinDescriptor)descriptor;
                if(envWithSkinDescriptor.getSkins() != null){
                    for(Skin skin : envWithSkinDescriptor.getSkins().getSkin()){
                        if(skin.getName().equals("default")){ //$NON-NLS-1$
                            hasCustomDefault = true;
                        }
                        skinList.add(skin);
                    }
                }
            }
        }
        if(!hasCustomDefault){
            skinList.add(createDefaultSkinDescription());
        }
        return skinList;
    }

    /**
     * The generated default skin uses the "common" folder plus, outside COMMON, the folder named
     * after the environment id.
     */
    private Skin createDefaultSkinDescription() {
        Skin defaultSkin = new Skin();
        defaultSkin.setName("default"); //$NON-NLS-1$
        Skin.Folder commonOptimizationFolder = new Skin.Folder();
        commonOptimizationFolder.setName("common"); //$NON-NLS-1$
        defaultSkin.getFolder().add(commonOptimizationFolder);
        if(getEnvironment() != Environment.COMMON){
            Skin.Folder envOptimizationFolder = new Skin.Folder();
            envOptimizationFolder.setName(getEnvironment().getId());
            defaultSkin.getFolder().add(envOptimizationFolder);
        }
        return defaultSkin;
    }

    /**
     * Fills the static properties template. The template is loaded before the properties are asked
     * for, and null is returned when the subclass supplies none, which leaves the head without
     * that script.
     */
    private String createMainFileStaticPropertiesString(boolean preview) throws IOException {
        FileTemplate template;
        {
            InputStream stream = null;
            try {
                stream = getClass().getClassLoader().getResourceAsStream(WLCLIENT_STATIC_APP_PROPS);
                template = new FileTemplate(IOUtils.toString(stream));
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
        GadgetProps props = getMainFileStaticProperties(preview);
        if (props == null) {
            return null;
        }
        boolean usePrettyPrint = true;
        String jsonString = props.toJSONObject().serialize(usePrettyPrint);
        // The pretty-printed JSON replaces the template's "properties" token.
        template.replaceToken("properties", jsonString);
        return template.getContent();
    }

    protected GadgetProps getMainFileStaticProperties(boolean preview) throws IOException {
        GadgetProps props = new GadgetProps();
        BuildConfiguration config = getConfig();
        AppDescriptor appDescriptor = config.getAppDescriptor();
        props.put("APP_VERSION", getEnvironmentVersion()); //$NON-NLS-1$
        props.put("RALSALOR_ROOT_URL", getRalsalorRootUrl(appDescriptor, preview, preview)); //$NON-NLS-1$
        props.put("LOGIN_DISPLAY_TYPE", config.getLoginDisplayType(getEnvironment()).value()); //$NON-NLS-1$
        props.put("APP_DISPLAY_NAME", config.getDisplayName()); //$NON-NLS-1$
        props.put("APP_SERVICES_URL", getAppServicesUrl(preview, preview)); //$NON-NLS-1$

        String environmentId = getEnvironment().getId();
        // Preview builds report "preview" as the environment and keep the real id under
        // `PREVIEW_ENVIRONMENT`.
        props.put("ENVIRONMENT", preview ? "preview" : environmentId); //$NON-NLS-1$ //$NON-NLS-2$
        if (preview) {
            props.put("PREVIEW_ENVIRONMENT", environmentId); //$NON-NLS-1$
        }
        return props;
    }

    /**
     * The suffix is appended with no separator, so the prefix is expected to end with a slash.
     */
    protected String getAppServicesUrl(boolean excludeHost, boolean includeContext) {
        return getUrlPrefix(excludeHost, includeContext) + "apps/services/"; //$NON-NLS-1$
    }

    protected String getUrlPrefix(boolean excludeHost, boolean includeContext) {
        String prefix = getConfig().getRalsalorServerHost();
        if (excludeHost) {
            if (!includeContext) {
                return "/";
            }
            URL ralsalorServerUrl;
            try {
                ralsalorServerUrl = new URL(getConfig().getRalsalorServerHost());
            } catch (MalformedURLException e) {
                throw new RalsalorBuildRuntimeException(e);
            }
            prefix = ralsalorServerUrl.getPath();
        }
        return prefix;
    }
    
    /**
     * Appends "api/<app id>/<environment id>/" to the services URL; in preview this gives, for
     * example, "/ctx/apps/services/api/<app id>/<environment id>/".
     */
    protected String getRalsalorRootUrl(AppDescriptor appDescriptor, boolean excludeHost, boolean includeContext){
        String applicationId = appDescriptor.getId();
        String environmentId = getEnvironment().getId();
        StringBuilder url = new StringBuilder(getAppServicesUrl(excludeHost, includeContext));
        url.append("api/"); //$NON-NLS-1$
        url.append(applicationId).append("/"); //$NON-NLS-1$
        url.append(environmentId).append("/"); //$NON-NLS-1$
        return url.toString();
    }

    
    /**
     * Called by `validate` and `createSkinList`; the descriptor is looked up on each call.
     */
    protected EnvironmentDescriptor getEnvironmentDescriptor() {
        return BuilderUtils.getEnvironmentDescriptor(getEnvironment(),
            getConfig().getAppDescriptor());
    }
    
    /**
     * The same version value names the archive, fills the deployment data and the `APP_VERSION`
     * property, and is passed to the Ant extensions.
     */
    protected String getEnvironmentVersion() {
        return BuilderUtils.getEnvironmentVersion(getEnvironment(),
            getConfig().getAppDescriptor());
    }

    /**
     * Returns null unless developer mode was set in the configuration when the builder was
     * constructed.
     */
    public RalsalorDeveloperHandler getRalsalorDeveloperHandler() {
        return ralsalorDeveloperHandler;
    }
}
