package com.ralsalor.ant.deployers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsalor.stubs.server.DeployServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the deploy task through Ant, from a build file that loads it by its taskdef resource,
 * against the Ralsalor server stand-in.
 */
public class ApplicationDeployerTaskTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private DeployServer server;

  private final List<LogRecord> records = new ArrayList<LogRecord>();

  private final Handler handler = new Handler() {
    public void publish(LogRecord record) { records.add(record); }
    public void flush() { }
    public void close() { }
  };

  @Before
  public void setUp() throws Exception {
    server = DeployServer.start();
    Logger.getLogger(ApplicationDeployerTask.class.getName()).addHandler(handler);
  }

  @After
  public void tearDown() {
    Logger.getLogger(ApplicationDeployerTask.class.getName()).removeHandler(handler);
    server.stop();
  }

  @Test
  public void deploysWlappAndLogsServerMessages() throws Exception {
    File wlapp = zip("app-android-1.2.wlapp", "meta/deployment.data", "applicationId=app\nversion=1.2\n");
    runAnt("deployable='" + wlapp + "' ralsalorServerHost='" + server.getServerHost() + "/'");
    assertEquals("1.2", server.getApplications().get("app"));
    LogRecord last = records.get(records.size() - 1);
    assertEquals(Level.INFO, last.getLevel());
    assertEquals("Application 'app' version '1.2' deployed.", last.getMessage());
  }

  @Test
  public void rejectedFileIsLoggedAtTheServerLevel() throws Exception {
    File notApp = zip("other.wlapp", "www/index.html", "<html/>");
    runAnt("deployable='" + notApp + "' ralsalorServerHost='" + server.getServerHost() + "'");
    LogRecord last = records.get(records.size() - 1);
    assertEquals(Level.SEVERE, last.getLevel());
    assertTrue(last.getMessage(), last.getMessage().contains("meta/deployment.data"));
    assertTrue(server.getApplications().isEmpty());
  }

  @Test
  public void missingOrUnsetDeployableFailsTheBuild() throws Exception {
    assertBuildFails("ralsalorServerHost='" + server.getServerHost() + "'", "The attribute 'deployable' must be set.");
    File missing = new File(folder.getRoot(), "missing.wlapp");
    assertBuildFails("deployable='" + missing + "'", "File " + missing + " not found.");
  }

  @Test
  public void malformedServerHostFailsTheBuild() throws Exception {
    File wlapp = zip("app.wlapp", "meta/deployment.data", "applicationId=app\n");
    assertBuildFails("deployable='" + wlapp + "' ralsalorServerHost='localhost:8080'", "Invalid Ralsalor server host.");
    assertBuildFails("deployable='" + wlapp + "' ralsalorServerHost='http://bad host'", "Invalid Ralsalor server host.");
    assertTrue(server.getApplications().isEmpty());
  }

  private void assertBuildFails(String attributes, String message) throws Exception {
    try {
      runAnt(attributes);
      fail("The build should fail with: " + message);
    } catch (BuildException e) {
      assertEquals(message, e.getMessage());
    }
  }

  private void runAnt(String attributes) throws Exception {
    File buildFile = new File(folder.getRoot(), "build.xml");
    Files.write(buildFile.toPath(), ("<project default='deploy'>"
        + "<taskdef resource='com/ralsalor/ant/deployers/defaults.properties'/>"
        + "<target name='deploy'><deploy-application " + attributes + "/></target></project>").getBytes(StandardCharsets.UTF_8));
    Project project = new Project();
    project.init();
    ProjectHelper.configureProject(project, buildFile);
    project.executeTarget(project.getDefaultTarget());
  }

  private File zip(String name, String entry, String content) throws Exception {
    File file = new File(folder.getRoot(), name);
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      out.putNextEntry(new ZipEntry(entry));
      out.write(content.getBytes(StandardCharsets.UTF_8));
    }
    return file;
  }
}
